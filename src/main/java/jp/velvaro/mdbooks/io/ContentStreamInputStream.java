/*
 * Exposes a window of a ContentStream as a markable InputStream: a fixed start offset and a fixed
 * length. A relative position counts the bytes consumed inside the window. Each bulk read turns
 * that position into an absolute stream position and delegates to ContentStream.read. skip, mark
 * and reset only move the counter.
 */
package jp.velvaro.mdbooks.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * {@link ContentStream} を読み取ることのできる {@link InputStream} の実装です。
 */
final class ContentStreamInputStream extends InputStream {

	private ContentStream stream;
	private long offset;
	private long length;
	private long position;
	private long markPosition = -1;

	/**
	 * 指定したストリームから読み取りを行う新たなインスタンスを作成します。
	 * @param stream 読み取り元のストリーム
	 * @param offset ストリームを読み取る位置(バイト)
	 * @param length ストリーム内の読み取り範囲(バイト)
	 */
	public ContentStreamInputStream(final ContentStream stream, final long offset, final long length) {
		this.stream = stream;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public final int available() throws IOException {
		// Bytes left in the window. For example, length 100 with position 40 gives 60. A result of
		// 0 makes both read methods report end of data.
		return (int)(length - position);
	}

	@Override
	public final void close() throws IOException {
		// Only the counters are reset; the shared ContentStream is not closed here.
		position = 0;
		markPosition = -1;
	}

	@Override
	public final void mark(final int readlimit) {
		markPosition = position;
	}

	@Override
	public final boolean markSupported() {
		return true;
	}

	@Override
	public final int read() throws IOException {
		if (available() == 0) {
			return -1;
		}
		final byte[] single = new byte[1];
		read(single, 0, 1);
		return single[0] & 0xff;
	}

	@Override
	public final int read(final byte[] buffer, final int offset, final int count) throws IOException {
		if (offset < 0 || count < 0 || offset + count > buffer.length) {
			throw new IndexOutOfBoundsException();
		}

		final int available = available();
		if (available == 0) {
			return -1;
		}
		if (count == 0) {
			return 0;
		}

		// Clamps the request to the remaining window so a read never goes past length bytes; for
		// example, count 50 with 20 available reads at most 20.
		final ByteBuffer result =
				ByteBuffer.wrap(buffer, offset, Math.min(count, available));

		final long position = this.offset + this.position;
		final int read = stream.read(result, position);

		// A read returning -1 at the end leaves the position as it is.
		if (read > 0) {
			this.position += read;
		}
		return read;
	}

	@Override
	public final synchronized void reset() throws IOException {
		if (markPosition < 0) {
			throw new IOException();
		}
		position = markPosition;
	}

	@Override
	public final long skip(final long byteCount) throws IOException {
		final long skipped = Math.min(byteCount, available());
		position += skipped;
		return skipped;
	}
}
