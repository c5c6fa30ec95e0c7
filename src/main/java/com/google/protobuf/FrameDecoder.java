/*
 * Splits input into frames that start with a varint32 length and adds each complete body to out.
 * On a partial frame it rewinds to the mark and returns, so the call can be repeated once more
 * bytes arrive.
 */
package com.google.protobuf;

import java.io.IOException;
import java.util.List;

public class FrameDecoder {
	public void decode(Buf in, List<Object> out) throws IOException {
		in.markReaderIndex();

		final byte buf[] = new byte[5];
		for (int i = 0; i < buf.length; i++) {
			if (!in.isReadable()) {
				in.resetReaderIndex();
				return;
			}

			buf[i] = in.readByte();
			// A byte with its top bit clear ends the varint. For example, 300 arrives as 0xAC
			// 0x02, the loop stops at i = 1, and the two bytes decode to 300.
			if (buf[i] >= 0) {
				int length = CodedInputStream.newInstance(buf, 0, i + 1).readRawVarint32();
				if (length < 0) {
					throw new IllegalStateException("negative length: " + length);
				}

				if (in.readableBytes() < length) {
					in.resetReaderIndex();
				} else {
					out.add(in.readBytes(length));
				}
				return;
			}
		}
		throw new IllegalStateException("length wider than 32-bit");
	}
}
