package com.pridalio.android.logncrash.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turns the entries of a FileQueue into bytes and back.
 */
interface FileSerializer {
	/**
	 * Must accept exactly the bytes serialize wrote for one entry.
	 */
	Object deserialize(byte[] bytes) throws IOException;

	void serialize(Object data, ByteArrayOutputStream baos) throws IOException;
}
