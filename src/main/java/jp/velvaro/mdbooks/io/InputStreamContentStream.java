/*
 * Gives random access over a sequential InputStream. It marks the start once, and on every call
 * resets to that mark and moves forward. The source must support mark over its whole content.
 * length is whatever available reports right after the reset.
 */
package jp.velvaro.mdbooks.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

/**
 * {@link InputStream} を元とする {@link ContentStream} の実装です。
 */
final class InputStreamContentStream extends AbstractContentStream {

	private InputStream stream;

	/**
	 * 指定したストリームから読み取りを行う新たなインスタンスを作成します。
	 * @param stream 読み取り元のストリーム
	 */
	public InputStreamContentStream(final InputStream stream) {
		this.stream = stream;
		stream.mark(Integer.MAX_VALUE);
	}

	@Override
	public final long length() throws IOException {
		synchronized (this) {
			if (stream == null) {
				throw new ClosedChannelException();
			}
			stream.reset();
			return stream.available();
		}
	}

	@Override
	public final int read(final ByteBuffer result, final long position) throws IOException {
		synchronized (this) {
			if (stream == null) {
				throw new ClosedChannelException();
			}
			stream.reset();
			// Skipping is repeated until the requested offset is reached or the stream ends.
			long remaining = position;
			// skip may return 0 before the end, so a single read() then decides between advancing
			// one byte and stopping at end of stream.
			while (remaining > 0) {
				final long skipped = stream.skip(remaining);
				if (skipped > 0) {
					remaining -= skipped;
				} else if (stream.read() < 0) {
					break;
				} else {
					remaining--;
				}
			}
			final int length =
					stream.read(result.array(), result.position(), result.remaining());
			if (length > 0) {
				((Buffer) result).position(result.position() + length);
			}
			return length;
		}
	}

	@Override
	public final void close() {
		synchronized (this) {
			if (stream == null) {
				return;
			}
			try {
				stream.close();
			} catch (final IOException error) {
				// 無視
			} finally {
				stream = null;
			}
		}
	}
}
