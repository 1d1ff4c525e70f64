/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The key is the raw bytes of a
 * string, and the IV is decoded from a fixed hex constant, so the same key and text always give
 * the same ciphertext. encryptAes and decryptAes are the string pair, carrying ciphertext as
 * Base64 text through the package's Base64 class. decryptByteAes works on raw bytes and returns
 * null on failure. getEncryptAes and getDecryptAes wrap the throwing pair and return "" on any
 * failure.
 */
package jp.drasavia.security;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class Aes128CryptUtil {

	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CIPHER_ALGORITHM = "AES";
	/**
	 * Decoded from hex into the IV bytes. CBC needs a 16-byte IV, so this must stay 32 hex digits.
	 */
	private static final String IV_EMPTY_STRING = "00000000000000000000000000000000";

	public static String encryptAes(String a_encKeyStr, String a_target)throws Exception {
		try {
			byte[] input = a_target.getBytes();
			// getBytes uses the platform default charset. The key must come to 16, 24 or 32 bytes,
			// otherwise init throws and the error is wrapped below.
			byte[] keyBytes = a_encKeyStr.getBytes();
			SecretKeySpec key = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			AlgorithmParameterSpec paramSpec;
			final char[] initializationVector = IV_EMPTY_STRING.toCharArray();
			paramSpec = new IvParameterSpec(Hex.decodeHex(initializationVector));
			cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			// The buffer is sized by getOutputSize. update and doFinal then write back to back,
			// with ctLength tracking the end, so a 5-byte input pads out to 16 bytes.
			byte[] ciphertext = new byte[cipher.getOutputSize(input.length)];
			int ctLength = cipher.update(input, 0, input.length, ciphertext, 0);
			ctLength += cipher.doFinal(ciphertext, ctLength);
			return new String(Base64.encode(ciphertext));
		} catch (Exception e) {
			// Any failure is rethrown as a checked Exception with the original as its cause.
			throw new Exception(e);
		}
	}

	public static String decryptAes(String a_decKeyStr, String a_ecryptString)throws Exception {
		try {
			// Reverses the Base64 step of encryptAes. A wrong key typically fails in doFinal with
			// a padding error, which is wrapped below.
			byte[] bytesFromEncryptedString = Base64.decode(a_ecryptString.getBytes());
			byte[] keyBytes = a_decKeyStr.getBytes();
			SecretKeySpec key = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
			AlgorithmParameterSpec paramSpec;
			final char[] initializationVector = IV_EMPTY_STRING.toCharArray();
			paramSpec = new IvParameterSpec(Hex.decodeHex(initializationVector));
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			byte[] ciphertext = cipher.doFinal(bytesFromEncryptedString);   // 暗号文を復号し平文取得
			return new String(ciphertext);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * common aes decrypt.
	 * 基本となるAES復号化の共通部品
	 * @param a_decKeyStr key.
	 * @param bytesFromEncryptedString data.
	 * @return byte[].
	 */
	public static byte[] decryptByteAes(String a_decKeyStr, byte[] bytesFromEncryptedString) {
		// Stays null when any step fails, so callers must check for null.
		byte[] ciphertext = null;
		try {
			byte[] keyBytes = a_decKeyStr.getBytes();
			SecretKeySpec key = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
			AlgorithmParameterSpec paramSpec;
			final char[] initializationVector = IV_EMPTY_STRING.toCharArray();
			paramSpec = new IvParameterSpec(Hex.decodeHex(initializationVector));
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			ciphertext = cipher.doFinal(bytesFromEncryptedString);   // 暗号文を復号し平文取得
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * encrypt string safe acquisition method.
	 *
	 * 暗号化文字列を安全に取得するメソッド
	 * @param a_keyStr key.
	 * @param a_encryptStr encrypt string.
	 * @return string.
	 */
	public static String getEncryptAes(String a_keyStr, String a_encryptStr) {
		// Stays "" when encryption throws.
		String ret = "";
		try {
			ret = Aes128CryptUtil.encryptAes(a_keyStr,a_encryptStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * AES decrypt.
	 * @param a_decKeyStr key
	 * @param a_bytesFromEncryptedString data
	 * @return data
	 */
	public static String getDecryptAes(String a_decKeyStr, String a_bytesFromEncryptedString) {
		// Stays "" when decryption throws, for example on a wrong key or malformed input.
		String ret = "";
		try {
			ret = Aes128CryptUtil.decryptAes(a_decKeyStr,a_bytesFromEncryptedString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
