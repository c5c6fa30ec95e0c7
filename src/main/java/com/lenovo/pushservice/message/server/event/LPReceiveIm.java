package com.lenovo.pushservice.message.server.event;

/**
 * A packet whose id has no protocol class: handed to IM clients as raw bytes.
 */
public class LPReceiveIm extends LPReceiveObject {
	public int protoid;
	public byte[] data;
}
