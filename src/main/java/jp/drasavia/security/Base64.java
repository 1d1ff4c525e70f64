package jp.drasavia.security;

/**
 * Base64 (standard alphabet, no line breaks) over byte arrays.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		// The MIME decoder skips line breaks and other non-alphabet characters, so wrapped input
		// decodes too; encode never emits line breaks.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
