/*
 * Converts NeloEvent objects to and from bytes with Java object serialization, as the
 * FileSerializer for a file-backed queue.
 */
package com.pridalio.android.logncrash.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class EventSerializer implements FileSerializer {

	EventSerializer(LogFileSaver logFileSaver) {

	}

	/**
	 * A class that cannot be loaded, or an object that is not a NeloEvent, yields null instead of
	 * an exception, but a bad stream header still throws IOException from the ObjectInputStream
	 * constructor.
	 */
	private static NeloEvent readEvent(byte[] bytes) throws IOException {

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		NeloEvent event = null;
		try {
			event = (NeloEvent) ois.readObject();
		}
		catch (Exception e) {
		}

		return event;
	}

	@Override
	public final Object deserialize(byte[] bytes) throws IOException {
		return readEvent(bytes);
	}

	@Override
	public final void serialize(Object data, ByteArrayOutputStream baos) throws IOException {
		NeloEvent event = (NeloEvent) data;

		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(event);
		}
		catch (Exception e) {
		}

	}
}
