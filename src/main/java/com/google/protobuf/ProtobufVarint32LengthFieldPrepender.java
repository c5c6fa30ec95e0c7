/*
 * Builds a new buffer holding msg's readable bytes, preceded by their count as a varint32: the
 * frame layout that FrameDecoder reads.
 */
package com.google.protobuf;

import java.io.IOException;

public class ProtobufVarint32LengthFieldPrepender {
	public static Buf encode(Buf msg) throws IOException {
		final int bodyLen = msg.readableBytes();
		final int headerLen = CodedOutputStream.computeRawVarint32Size(bodyLen);
		// The buffer is sized exactly: a 300-byte body needs a 2-byte header, so 302 bytes.
		Buf returnBuf = Buf.allocate(headerLen + bodyLen);
		CodedOutputStream headerOut = CodedOutputStream.newInstance(new BufOutputStream(returnBuf));
		headerOut.writeRawVarint32(bodyLen);
		headerOut.flush();
		returnBuf.writeBytes(msg, msg.readerIndex(), bodyLen);
		return returnBuf;
	}
}
