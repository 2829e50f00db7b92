/*
 * Thin wrapper over one java.nio ByteBuffer that subclasses use to build and parse binary
 * messages. Relative put and get calls share the buffer's position, so callers must write or read
 * fields in order. allocate and the setters replace the buffer. The string helpers write
 * fixed-width, zero-padded fields and read NUL-terminated ones, using the platform default
 * charset.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

public class Packet {

	/**
	 * Null until a constructor, allocate or a setter supplies a buffer; until then every accessor
	 * throws NullPointerException.
	 */
	private ByteBuffer buffer;

	public Packet() {
	}

	public Packet(byte[] bytes) {
		buffer = ByteBuffer.wrap(bytes);
	}

	public Packet(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public byte[] getBytes() {
		// Returns the whole backing array, including bytes past the position, and throws for
		// buffers without an accessible array, such as read-only or direct ones.
		return buffer.array();
	}

	public ByteBuffer getByteBuffer() {
		// The view shares content with this buffer but has its own position and limit.
		return buffer.asReadOnlyBuffer();
	}

	/**
	 * 创建指定长度的ByteBuffer
	 * 
	 * @param capacity
	 *            ByteBuffer的长度
	 * @return ByteBuffer
	 */
	protected ByteBuffer allocate(int capacity) {
		// Replaces any earlier buffer; the new one is zero-filled, starts at position 0 and is
		// big-endian by default.
		buffer = ByteBuffer.allocate(capacity);
		return buffer;
	}

	protected void setBytes(byte[] bytes) {
		this.buffer = ByteBuffer.wrap(bytes);
	}

	protected void setByteBuffer(ByteBuffer bytes) {
		this.buffer = bytes;
	}

	protected ByteBuffer put(byte b) {
		return buffer.put(b);
	}

	protected ByteBuffer put(byte[] src) {
		return buffer.put(src);
	}

	protected ByteBuffer put(byte[] src, int offset, int length) {
		return buffer.put(src, offset, length);
	}

	protected ByteBuffer put(ByteBuffer src) {
		return buffer.put(src);
	}

	protected ByteBuffer put(int index, byte b) {
		return buffer.put(index, b);
	}

	protected ByteBuffer putChar(char value) {
		return buffer.putChar(value);
	}

	protected ByteBuffer putChar(int index, char value) {
		return buffer.putChar(index, value);
	}

	protected ByteBuffer putDouble(double value) {
		return buffer.putDouble(value);
	}

	protected ByteBuffer putDouble(int index, double value) {
		return buffer.putDouble(index, value);
	}

	protected ByteBuffer putFloat(float value) {
		return buffer.putFloat(value);
	}

	protected ByteBuffer putFloat(int index, float value) {
		return buffer.putFloat(index, value);
	}

	protected ByteBuffer putInt(int value) {
		return buffer.putInt(value);
	}

	protected ByteBuffer putInt(int index, int value) {
		return buffer.putInt(index, value);
	}

	protected ByteBuffer putLong(long value) {
		return buffer.putLong(value);
	}

	protected ByteBuffer putLong(int index, long value) {
		return buffer.putLong(index, value);
	}

	protected ByteBuffer putShort(short value) {
		return buffer.putShort(value);
	}

	protected ByteBuffer putShort(int index, short value) {
		return buffer.putShort(index, value);
	}

	protected ByteBuffer putString(String value) {
		// Writes value.getBytes(), whose length in bytes can differ from the string length for
		// non-ASCII text.
		return buffer.put(value.getBytes());
	}

	protected ByteBuffer putString(String value, int beginIndex, int endIndex) {
		return buffer.put(value.substring(beginIndex, endIndex).getBytes());
	}

	/**
	 * 将字符串放到缓冲区。
	 * 根据要放置字符串的长度右对齐，前面补0。如果字符串的长度超过指定的长度会截尾
	 * 
	 * @param value
	 *            String
	 * @param len
	 *            int
	 * @return ByteBuffer
	 */
	protected ByteBuffer putStringLeftPad(String value, int len) {
		// Example: "abc" with len 5 writes two zero bytes and then abc, and with len 2 it writes
		// only "ab". Null or an empty string writes len zero bytes. In every case exactly len
		// bytes are written.
		if (len <= 0)
			return this.buffer;
		int add = 0; // 要加补的0数量
		byte[] bytes = value == null ? null : value.getBytes();
		if (value == null)
			add = len;
		else if (len <= bytes.length)
			add = 0;
		else
			add = (len - bytes.length);
		if (add == 0)
			buffer.put(bytes, 0, len);
		else if (add == len)
			buffer.put(new byte[len]);
		else {
			buffer.put(new byte[add]);
			buffer.put(bytes);
		}
		return buffer;
	}

	/**
	 * 将字符串放到缓冲区。
	 * 根据要放置字符串的长度左对齐，后面补0。如果字符串的长度超过指定的长度会截尾
	 * 
	 * @param value
	 *            String
	 * @param len
	 *            int
	 * @return ByteBuffer
	 */
	protected ByteBuffer putStringRightPad(String value, int len) {
		if (len <= 0)
			return this.buffer;
		int add = 0; // 要加补的0数量
		byte[] bytes = value == null ? null : value.getBytes();
		if (value == null)
			add = len;
		else if (len <= bytes.length)
			add = 0;
		else
			add = (len - bytes.length);
		if (add == 0)
			buffer.put(bytes, 0, len);
		else if (add == len)
			buffer.put(new byte[len]);
		else {
			// Example: "abc" with len 5 writes abc and then two zero bytes; longer input is cut to
			// its first len bytes.
			buffer.put(bytes);
			buffer.put(new byte[add]);
		}
		return buffer;
	}

	protected byte get() {
		return buffer.get();
	}

	protected ByteBuffer get(byte[] desc) {
		return buffer.get(desc);
	}

	protected ByteBuffer get(byte[] dst, int offset, int length) {
		return buffer.get(dst, offset, length);
	}

	protected byte get(int index) {
		return buffer.get(index);
	}

	protected char getChar() {
		return buffer.getChar();
	}

	protected char getChar(int index) {
		return buffer.getChar(index);
	}

	protected double getDouble() {
		return buffer.getDouble();
	}

	protected double getDouble(int index) {
		return buffer.getDouble(index);
	}

	protected float getFloat() {
		return buffer.getFloat();
	}

	protected float getFloat(int index) {
		return buffer.getFloat(index);
	}

	protected int getInt() {
		return buffer.getInt();
	}

	protected int getInt(int index) {
		return buffer.getInt(index);
	}

	protected long getLong() {
		return buffer.getLong();
	}

	protected long getLong(int index) {
		return buffer.getLong(index);
	}

	protected short getShort() {
		return buffer.getShort();
	}

	protected short getShort(int index) {
		return buffer.getShort(index);
	}

	/**
	 * 从缓冲区获得文本的方法。在取回字符数组后，检查其中是否出现的NULL字符。如出现，则截尾到NULL。
	 * 
	 * @param length
	 *            int
	 * @return String
	 */
	protected String getString(int length) {
		// Always consumes length bytes, even when the text ends earlier: bytes a, b, 0, 0 with
		// length 4 yield "ab" and advance the position by 4. If fewer than length bytes remain,
		// this throws BufferUnderflowException.
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		String tmp = new String(bytes);
		int index = tmp.indexOf(0);
		if (index != -1)
			tmp = tmp.substring(0, index);
		return tmp;
	}

}
