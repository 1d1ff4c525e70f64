/*
 * Extends the ZIP reader so entries flagged as encrypted are returned through AES/CBC decryption
 * without padding. It uses a stored bit-inverted copy of the caller's key and a fixed IV.
 * Unencrypted entries, or any entry when no key was given, fall through to the parent's plain
 * stream.
 */
package jp.velvaro.mdbooks.io;

import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 復号を行う {@link ContentReader} の実装です。
 */
final class DecryptingContentReader extends ZipContentReader {

	/**
	 * AES/CBC 用のデフォルトの 128 bit 初期化ベクター
	 */
	private final byte[] iv = new byte[] {
		0x06, (byte)0x9A, (byte)0xBA, (byte)0xF7, 0x68, 0x65, 0x50, (byte)0xA1,
		(byte)0xA7, (byte)0x8C, (byte)0x9B, (byte)0xDE, 0x60, (byte)0xB8, 0x13, (byte)0xE4,
	};

	private byte[] key;

	/**
	 * 指定したストリームから ZIP ファイルの展開を行い復号の処理を加えた新たなインスタンスを作成します。
	 * @param stream 復号対象の ZIP ファイルのストリーム
	 * @param key 復号に利用するキー(ビット反転して利用される)
	 */
	DecryptingContentReader(final ContentStream stream, final byte[] key) {
		super(stream);

		if (key != null) {
			this.key = new byte[key.length];
			for (int index = 0; index < key.length; index++) {
				// Each byte is inverted before use, so 0x0F becomes 0xF0; the AES key size follows
				// the caller's key length.
				this.key[index] = (byte)(~key[index] & 0xFF);
			}
		}
	}

	@Override
	public final InputStream getItemStream(final String name) {
		final ZipContentReader.ZipEntry entry = findEntry(name);
		if (entry == null) {
			return null;
		}

		if (!entry.encrypted || key == null) {
			return super.getItemStream(name);
		}

		try {
			final SecretKey secret = new SecretKeySpec(key, "AES");
			final AlgorithmParameterSpec spec = new IvParameterSpec(iv);
			final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secret, spec);
			return new DecryptingInputStream(super.getItemStream(name), cipher);
		} catch (final Exception error) {
			// 無視
		}
		// Any failure while building the cipher, such as an unsupported key length, yields null,
		// the same result as a missing entry.
		return null;
	}
}
