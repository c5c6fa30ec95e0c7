package com.lenovo.pushservice.message.protocol;

/**
 * Receives each validated packet that LPProtoParser cuts from the stream.
 */
public interface LPParseProto {
	void onParseProto(LPWrapProtocol proto);
}
