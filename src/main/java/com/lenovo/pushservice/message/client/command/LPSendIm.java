package com.lenovo.pushservice.message.client.command;

/**
 * A raw IM packet from a client: the protocol id and body bytes go on the wire as they are.
 */
public class LPSendIm extends LPSendObject {
	public int protoid;
	public byte[] data;
	public String pkg;
	public String userid;
}
