/*
 * Persists events in one file as a FIFO queue. add serializes an event through the FileSerializer
 * and appends one length-prefixed record, peek decodes the first record, and remove rewrites the
 * file without it. Each of these re-reads the whole file through readEntries, so the file is the
 * only shared state; size, add, peek and remove are synchronized on the queue. IOExceptions become
 * NeloException, except in size, which logs the error and reports 0.
 */
package com.pridalio.android.logncrash.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * FIFO of events kept in one file, each entry written as its length and then its serialized
 * bytes. An add that would grow the file past maxFileSize is refused.
 */
public final class FileQueue {

	private final File file;
	private final FileSerializer serializer;
	private final boolean debug;
	/**
	 * 1048576 bytes (1 MiB) until setMaxFileSize changes it.
	 */
	private int maxFileSize = 1048576;

	FileQueue(File file, FileSerializer serializer, boolean debug) throws IOException {
		this.file = file;
		this.serializer = serializer;
		this.debug = debug;
		// Creates an empty file when none exists, so the first readEntries has something to open.
		file.createNewFile();
	}

	private LinkedList<byte[]> readEntries() throws IOException {
		LinkedList<byte[]> entries = new LinkedList<byte[]>();
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			// Each record is a 4-byte length followed by that many bytes; readFully throws
			// EOFException if the file ends in the middle of a record.
			while (in.available() > 0) {
				byte[] entry = new byte[in.readInt()];
				in.readFully(entry);
				entries.add(entry);
			}
		}
		finally {
			StringUtil2.closeQuietly(in);
		}
		return entries;
	}

	/**
	 * With append true the records go after the existing ones; with false the file is truncated
	 * and holds only these records.
	 */
	private void write(LinkedList<byte[]> entries, boolean append) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file, append));
		try {
			for (byte[] entry : entries) {
				out.writeInt(entry.length);
				out.write(entry);
			}
		}
		finally {
			StringUtil2.closeQuietly(out);
		}
	}

	final void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public final synchronized int size() {
		try {
			return readEntries().size();
		}
		catch (IOException e) {
			android.util.Log.e("LOGNCRASH", "[FileQueue] size : " + e.getMessage());
			return 0;
		}
	}

	final String header() {
		return "file : " + file.getName() + " / length : " + file.length() + " / max : " + maxFileSize;
	}

	final synchronized void add(NeloEvent event) throws NeloException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			serializer.serialize(event, baos);
			// A record costs 4 length bytes plus its payload; for example, a 1048000-byte file and
			// a 600-byte event give 1048604 > 1048576, so the add is refused.
			if (file.length() + 4 + baos.size() > maxFileSize) {
				throw new NeloException("[FileQueue] add : file is full, " + header());
			}
			LinkedList<byte[]> entries = new LinkedList<byte[]>();
			entries.add(baos.toByteArray());
			write(entries, true);
			if (debug) {
				android.util.Log.d("LOGNCRASH", "[FileQueue] add : " + header());
			}
		}
		catch (IOException e) {
			throw new NeloException("[FileQueue] add : " + e.getMessage());
		}
	}

	/**
	 * The oldest event, or null when the queue is empty.
	 */
	final synchronized NeloEvent peek() throws NeloException {
		try {
			LinkedList<byte[]> entries = readEntries();
			return entries.isEmpty() ? null : (NeloEvent) serializer.deserialize(entries.getFirst());
		}
		catch (IOException e) {
			throw new NeloException("[FileQueue] peek : " + e.getMessage());
		}
	}

	final synchronized void remove() throws NeloException {
		try {
			LinkedList<byte[]> entries = readEntries();
			if (!entries.isEmpty()) {
				entries.removeFirst();
				// Rewrites every remaining record, so the cost of a remove grows with the length
				// of the queue.
				write(entries, false);
			}
		}
		catch (IOException e) {
			throw new NeloException("[FileQueue] remove : " + e.getMessage());
		}
	}
}
