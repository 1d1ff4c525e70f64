/*
 * Reads a local file by absolute position through a FileChannel. It also watches the same path for
 * modifications, so a file still being written can be read again as it grows. Each modify event
 * reaches the listener as onStreamExtended. length, read and close share the instance lock, and
 * after close both length and read throw ClosedChannelException.
 */
package jp.velvaro.mdbooks.io;

import android.os.FileObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

/**
 * ローカルファイルを読み取り元とする {@link ContentStream} の実装です。
 */
final class FileContentStream extends AbstractContentStream {

	private FileChannel channel;
	private FileObserver observer;

	/**
	 * 指定したファイルから読み取りを行う新たなインスタンスを作成します。
	 * @param file 読み取り対象となるファイル
	 */
	public FileContentStream(final File file) throws FileNotFoundException {
		channel = new RandomAccessFile(file, "r").getChannel();
		observer = new GrowthObserver(file.getAbsolutePath());
		observer.startWatching();
	}

	@Override
	public final long length() throws IOException {
		synchronized (this) {
			if (channel == null) {
				throw new ClosedChannelException();
			}
			return channel.size();
		}
	}

	@Override
	public final int read(final ByteBuffer result, final long position) throws IOException {
		synchronized (this) {
			if (channel == null) {
				throw new ClosedChannelException();
			}
			return channel.read(result, position);
		}
	}

	@Override
	public final void close() {
		synchronized (this) {
			// Dropping the listener first stops extension callbacks from reaching a reader that is
			// closing.
			setListener(null);

			if (observer != null) {
				observer.stopWatching();
				observer = null;
			}
			if (channel == null) {
				return;
			}
			try {
				channel.close();
			} catch (final IOException error) {
				// 無視
			} finally {
				// Nulling in finally marks the stream closed even if close failed, so later reads
				// throw and a second close returns early.
				channel = null;
			}
		}
	}


	/**
	 * ファイルの変更を監視するクラスです。
	 */
	final class GrowthObserver extends FileObserver {

		/**
		 * 指定したパスを監視する新たなインスタンスを作成します。
		 * @param path ファイルの絶対パス
		 */
		GrowthObserver(final String path) {
			super(path, FileObserver.MODIFY);
		}

		@Override
		public final void onEvent(final int event, final String path) {
			synchronized (this) {
				if (listener != null) {
					listener.onStreamExtended();
				}
			}
		}
	}
}
