package jp.velvaro.mdbooks.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * {@link ContentReader} の新たなインスタンスを作成するファクトリークラスです。
 */
@Keep
@KeepPublicClassMembers
public class ContentReaderFactory {

	/**
	 * キーを利用して ZIP 形式のファイルを読み込む ContentReader のインスタンスを作成します。
	 * @param file 読み込み対象の ZIP ファイル
	 * @param key キー
	 * @return 新たな ContentReader のインスタンス
	 */
	public static ContentReader createReader(final File file, final byte[] key)
			throws IOException {
		// The File overload only wraps the file in a FileContentStream, so the reader gets change
		// notifications from a FileObserver.
		return createReader(createStream(file), key);
	}

	/**
	 * キーを利用して指定したストリームを読み込む ContentReader のインスタンスを作成します。
	 * @param source 読み込み対象の ZIP ストリーム
	 * @param key キー
	 * @return 新たな ContentReader のインスタンス
	 */
	public static ContentReader createReader(final InputStream source, final byte[] key)
			throws IOException {
		// An InputStream source goes through InputStreamContentStream, which needs mark and reset
		// support on that stream.
		return createReader(createStream(source), key);
	}

	/**
	 * キーを利用して指定したストリームを読み込む ContentReader のインスタンスを作成します。
	 * @param source 読み込み対象の ZIP ストリーム
	 * @param key キー
	 * @return 新たな ContentReader のインスタンス
	 */
	public static ContentReader createReader(final ContentStream source, final byte[] key)
			throws IOException {
		// A null key selects the plain ZIP reader, and any non-null key selects the decrypting
		// reader, even an empty array.
		return (key == null) ?
				new ZipContentReader(source) : new DecryptingContentReader(source, key);
	}

	/**
	 * 指定した ZIP ファイルを読み込む ContentStream のインスタンスを作成します。
	 * @param file 読み込み対象の ZIP ファイル
	 * @return 新たな ContentStream のインスタンス
	 */
	public static ContentStream createStream(final File file)
			throws IOException {
		return new FileContentStream(file);
	}

	/**
	 * 指定した ZIP ストリームを読み込む ContentStream のインスタンスを作成します。
	 * @param source 読み込み対象の ZIP ストリーム
	 * @return 新たな ContentStream のインスタンス
	 */
	public static ContentStream createStream(final InputStream source)
			throws IOException {
		return new InputStreamContentStream(source);
	}
}
