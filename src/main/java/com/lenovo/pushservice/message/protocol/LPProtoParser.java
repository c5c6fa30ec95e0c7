/*
 * Reassembles wrapper packets from bytes that arrive in arbitrary chunks. onRead merges each chunk
 * with bytes left over from earlier calls in the shared buffer. decodeFrames then cuts out each
 * complete frame and turns it into an LPWrapProtocol through LPProtobufDecoder. The packets are
 * validated and handed to the callback in arrival order. Buffer access is serialized on the
 * instance monitor, which reset shares, and reset drops any partial data.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.Buf;
import com.google.protobuf.FrameDecoder;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.util.LPLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * protobuff解析器
 */
public class LPProtoParser {
	private final String TAG = LPProtoParser.class.getSimpleName();

	/**
	 * Bytes not yet consumed, kept between calls, with null meaning nothing is pending; it can be
	 * the caller's own Buf from an earlier call rather than a copy.
	 */
	private Buf buffer;

	public void onRead(Buf in, LPParseProto proto) throws IOException {
		List<LPWrapProtocol> protoList = new ArrayList<LPWrapProtocol>();
		try {
			// Only the buffer handling is locked; validation and callbacks run after the lock is
			// released.
			synchronized (this) {
				// With nothing pending, the incoming Buf is decoded in place without copying.
				if (this.buffer == null) {
					this.buffer = in;
					try {
						decodeFrames(this.buffer, protoList);
					} finally {
						// A fully consumed buffer is dropped so the next call starts fresh; a
						// partial frame keeps the reference to the caller's Buf.
						if (this.buffer != null && !this.buffer.isReadable()) {
							this.buffer = null;
						}
					}
				} else {
					try {
						// Appends in place when the new bytes fit after writerIndex, otherwise
						// copies both into a buffer of exact size; for example, capacity 100,
						// writerIndex 90 and 20 incoming bytes give 110 > 100, so with 30 unread
						// old bytes a 50-byte buffer is allocated.
						if ((this.buffer.writerIndex() + in.readableBytes()) <= this.buffer.capacity()) {
							this.buffer.writeBytes(in);
							decodeFrames(this.buffer, protoList);
						} else {

							Buf autoBuffer = this.buffer;
							this.buffer = Buf.allocate(autoBuffer.readableBytes() + in.readableBytes());
							this.buffer.writeBytes(autoBuffer);

							this.buffer.writeBytes(in);
							decodeFrames(this.buffer, protoList);
						}
					} finally {
						if (this.buffer != null) {
							if (!this.buffer.isReadable()) {
								this.buffer = null;
							} else {
								// Moves the leftover bytes to the start so later appends have the
								// most room before capacity.
								this.buffer.discardReadBytes();
							}
						}
					}
				}
			}
		} finally {
			// Runs in finally, so frames decoded before an exception are still delivered before
			// the exception propagates.
			for (LPWrapProtocol p : protoList) {
				if (!LPMessageUtil.validate(p)) {
					LPLogUtil.error(TAG, "\u6821\u9a8c\u5931\u8d25\u7684\u534f\u8bae\u5305:" + LPProtobufUtil.getStringProtoid(p.getId()));
					// The first packet that fails validation is logged, and neither it nor any
					// later packet from this call reaches the callback.
					break;
				}

				if (proto != null) {
					proto.onParseProto(p);
				}
			}
		}
	}

	/**
	 * Loops until the buffer is empty or a pass neither yields a frame nor consumes bytes, which
	 * is how an incomplete trailing frame is left for the next read.
	 */
	private void decodeFrames(Buf buffer, List<LPWrapProtocol> out)
			throws IOException {
		long oldReadableBytes;
		long newReadableBytes;
		while (buffer.isReadable()) {
			int outSize = out.size();
			oldReadableBytes = buffer.readableBytes();
			FrameDecoder protoBufVarint32FrameDecoder = new FrameDecoder();
			List<Object> tempOut = new ArrayList<Object>();
			protoBufVarint32FrameDecoder.decode(buffer, tempOut);

			LPWrapProtocol proto = null;
			for (Object o : tempOut) {
				proto = LPProtobufDecoder.decode((Buf) o);
				out.add(proto);
			}
			newReadableBytes = buffer.readableBytes();
			if (outSize != out.size()) {
				// A frame produced without consuming input would make the loop spin forever, so it
				// is raised as an error.
				if (oldReadableBytes == newReadableBytes) {
					throw new IllegalStateException(String.valueOf(getClass())
							+ ".decode() did not read anything but decoded a message.");
				}
				continue;
			}
			if (oldReadableBytes == newReadableBytes) {
				break;
			}
		}
	}

    /**
     * Uses the same monitor as the block in onRead, so the buffer cannot be cleared in the middle
     * of a decode.
     */
    public synchronized void reset() {
    	this.buffer = null;
    }

}
