package jp.drasavia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OthersUtil {

	/**
	 * Reads the stream to its end; closing it is left to the caller.
	 */
	public static byte[] getInputStreamToBytes(InputStream is) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		// This blocks until the stream ends and holds all of its bytes in memory at once.
		while((length = is.read(buffer)) != -1){
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}
}
