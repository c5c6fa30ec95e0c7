package com.google.protobuf;

/**
 * Growable-free byte buffer with separate reader and writer indexes over one backing array, as
 * the frame decoder, the length prepender and the protocol parser use it.
 */
public class Buf {
	private byte[] array;
	private int readerIndex;
	private int writerIndex;
	private int markedReaderIndex;

	private Buf(byte[] array, int readerIndex, int writerIndex) {
		this.array = array;
		this.readerIndex = readerIndex;
		this.writerIndex = writerIndex;
	}

	public static Buf allocate(int capacity) {
		return new Buf(new byte[capacity], 0, 0);
	}

	public static Buf wrappedBuffer(byte[] data) {
		return new Buf(data, 0, data.length);
	}

	public byte[] array() {
		return array;
	}

	public int capacity() {
		return array.length;
	}

	public int readerIndex() {
		return readerIndex;
	}

	public int writerIndex() {
		return writerIndex;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public boolean isReadable() {
		return writerIndex > readerIndex;
	}

	public void markReaderIndex() {
		markedReaderIndex = readerIndex;
	}

	public void resetReaderIndex() {
		readerIndex = markedReaderIndex;
	}

	public byte readByte() {
		if (readerIndex >= writerIndex) {
			throw new IndexOutOfBoundsException("no readable bytes");
		}
		return array[readerIndex++];
	}

	/** Copies the next length bytes into a new buffer and advances the reader index. */
	public Buf readBytes(int length) {
		if (length > readableBytes()) {
			throw new IndexOutOfBoundsException("length " + length + " > " + readableBytes());
		}
		byte[] copy = new byte[length];
		System.arraycopy(array, readerIndex, copy, 0, length);
		readerIndex += length;
		return wrappedBuffer(copy);
	}

	public void writeByte(int b) {
		ensureWritable(1);
		array[writerIndex++] = (byte) b;
	}

	public void writeBytes(byte[] src, int srcIndex, int length) {
		ensureWritable(length);
		System.arraycopy(src, srcIndex, array, writerIndex, length);
		writerIndex += length;
	}

	/** Writes length bytes of src from srcIndex on; src's indexes are left as they are. */
	public void writeBytes(Buf src, int srcIndex, int length) {
		writeBytes(src.array, srcIndex, length);
	}

	/** Transfers all readable bytes of src, advancing src's reader index. */
	public void writeBytes(Buf src) {
		int length = src.readableBytes();
		writeBytes(src.array, src.readerIndex, length);
		src.readerIndex += length;
	}

	/** Moves the unread bytes to the front of the array. */
	public void discardReadBytes() {
		if (readerIndex == 0) {
			return;
		}
		int length = readableBytes();
		System.arraycopy(array, readerIndex, array, 0, length);
		markedReaderIndex = Math.max(0, markedReaderIndex - readerIndex);
		writerIndex = length;
		readerIndex = 0;
	}

	private void ensureWritable(int length) {
		if (writerIndex + length > array.length) {
			throw new IndexOutOfBoundsException("writerIndex(" + writerIndex + ") + length(" + length
					+ ") exceeds capacity(" + array.length + ")");
		}
	}
}
