package com.lenovo.pushservice.message.protocol;

/**
 * How a protocol packet's body is carried: no body, or a protobuf-encoded map of tagged fields.
 */
public enum LPBodyType {
	none, protobuf
}
