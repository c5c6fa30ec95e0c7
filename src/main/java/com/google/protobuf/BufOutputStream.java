package com.google.protobuf;

import java.io.OutputStream;

/**
 * OutputStream that appends to a Buf at its writer index.
 */
public class BufOutputStream extends OutputStream {
	private final Buf buffer;

	public BufOutputStream(Buf buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int b) {
		buffer.writeByte(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.writeBytes(b, off, len);
	}
}
