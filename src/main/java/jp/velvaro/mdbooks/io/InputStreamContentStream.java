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
		// Every read resets to this mark and then skips forward, which emulates random access; the
		// stream must support mark and reset.
		stream.mark(0);
	}

	@Override
	public final long length() throws IOException {
		synchronized (this) {
			if (stream == null) {
				throw new ClosedChannelException();
			}
			stream.reset();
			// The length is whatever available() reports from the start, which can be less than
			// the full size for streams that don't know it.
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
			// The return value of skip is ignored, so a short skip would read from the wrong
			// offset.
			stream.skip(position);
			final int length =
					stream.read(result.array(), result.position(), result.remaining());
			((Buffer) result).position(result.position() + length);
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
