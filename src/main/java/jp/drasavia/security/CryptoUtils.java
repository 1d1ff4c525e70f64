/*
 * Encrypts and decrypts short strings with AES/CBC/PKCS5Padding under a 128-bit key taken from the
 * first 16 bytes of the SHA-256 digest of a seed. encrypt draws a fresh random 16-byte IV and
 * returns it as 32 hex digits ahead of the hex cipher text. decrypt splits those 16 bytes off
 * again to use as the IV, so both calls must be given the same seed.
 */
package jp.drasavia.security;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short strings with a key made from a seed; the cipher text is hex, led by the
 * random IV of its encryption.
 */
public class CryptoUtils {

	/** A seed tied to this app on this device */
	public static String getAppSeed(Context context) {
		return context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return toHex(iv) + toHex(cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] bytes = toBytes(encrypted);
		return new String(cipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(bytes, 16)).doFinal(bytes, 16, bytes.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff makes a negative byte such as -1 print as FF.
		for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	private static byte[] toBytes(String hex) {
		// Two hex digits make one byte, and an odd trailing digit is dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
