/*
 * A growable byte buffer. add appends at pos and enlarges the array when needed, reset rewinds pos
 * without shrinking the array, and the getters read unsigned little-endian values at any index.
 */
package util;

/**
 * Bafer bajtova koji raste po potrebi; visebajtne vrednosti cita little-endian, kao Command.
 */
public class BufferByte {

	private byte[] buffer;
	private int grow;
	private int pos;

	public BufferByte() {
		this(256, 256);
	}

	public BufferByte(int initial, int grow) {
		this.buffer = new byte[initial];
		this.grow = grow;
	}

	public void reset() {
		pos = 0;
	}

	public void add(byte[] src, int off, int len) {
		if (pos + len > buffer.length) {
			// The array grows by at least grow bytes, or to exactly the size needed when one
			// append is larger than that.
			byte[] b = new byte[Math.max(pos + len, buffer.length + grow)];
			System.arraycopy(buffer, 0, b, 0, pos);
			buffer = b;
		}
		System.arraycopy(src, off, buffer, pos, len);
		pos += len;
	}

	public int getValueAt(int p) {
		return buffer[p] & 0xFF;
	}

	public int getShort(int p) {
		return (int) getLong(p, 2);
	}

	public int getInt(int p) {
		return (int) getLong(p, 4);
	}

	public long getLong(int p) {
		return getLong(p, 8);
	}

	private long getLong(int p, int n) {
		long t = 0;
		for (int i = 0; i < n; i++) {
			// Byte i is shifted left by 8*i bits, so the bytes 34 12 at p give 0x1234.
			t |= (long) getValueAt(p + i) << (i << 3);
		}
		return t;
	}

	public byte[] getBuffer() {
		return buffer;
	}
}
