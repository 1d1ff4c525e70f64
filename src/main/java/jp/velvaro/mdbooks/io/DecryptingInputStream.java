package jp.velvaro.mdbooks.io;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * 初期化済みの {@link Cipher} で読み取り元のストリームを順次復号する {@link InputStream} です。
 */
final class DecryptingInputStream extends CipherInputStream {

	/**
	 * 指定したストリームを指定した暗号で復号する新たなインスタンスを作成します。
	 * @param source 暗号化されたデータのストリーム
	 * @param cipher 復号モードで初期化された暗号
	 */
	DecryptingInputStream(final InputStream source, final Cipher cipher) {
		// The cipher is used as given and not initialised here. Closing this stream also closes
		// source.
		super(source, cipher);
	}
}
