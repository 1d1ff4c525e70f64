/*
 * Lists and opens the entries of a ZIP archive held in a ContentStream. open first searches the
 * tail for the end record; when it finds one, it fills the entry map from the central directory at
 * once. Otherwise it registers as the stream listener and runs a background LoadTask. That task
 * walks local headers from the start and runs again on each stream extension. Entries are keyed by
 * lower-cased name in archive order. getItemStream resolves a data offset lazily, then returns the
 * stored bytes or an inflated in-memory copy.
 */
package jp.velvaro.mdbooks.io;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * {@link ContentStream} から展開した内容を読み取るための {@link ContentReader} の実装です。
 */
class ZipContentReader implements ContentReader, ContentStream.Listener {

	private ContentStream stream;
	private boolean opened;
	private boolean complete;
	/**
	 * Set when a local header carries the data-descriptor flag. Such a header need not hold the
	 * sizes needed to reach the next header, so later loads try the central directory instead.
	 */
	private boolean endReached;
	/**
	 * Offset of the next local header to parse during sequential loading.
	 */
	private long nextOffset;
	/**
	 * Synchronized so LoadTask can add entries while other threads query them; insertion order
	 * fixes the order of getItemNames.
	 */
	private final Map<String, ZipEntry> entries =
			Collections.synchronizedMap(new LinkedHashMap<String, ZipEntry>());

	private ContentReader.Listener listener;

	ZipContentReader(final ContentStream source) {
		stream = source;
	}

	@Override
	public boolean open() throws IOException {
		if (stream == null) {
			return false;
		}
		// A repeated open returns at once, so no second listener registration or LoadTask starts.
		if (opened) {
			return true;
		}

		// 中央ディレクトリの見付かったアーカイブである場合
		if (findCentralDirectory()) {
			opened = true;
			return true;
		}

		// 中央ディレクトリが見付からない場合はストリームの拡大を監視しながら順次読み込む
		stream.setListener(this);
		// Loading is asynchronous, so open returns before any entries may be known; callers learn
		// of them through onAddItem.
		startLoading();

		opened = true;
		return true;
	}

	@Override
	public void close() throws IOException {
		synchronized (this) {
			if (stream == null) {
				return;
			}
			stream.close();
			stream = null;
			entries.clear();
		}
	}

	public boolean isCompletion() {
		return complete;
	}

	public int getItemCount() {
		return entries.size();
	}

	public List<String> getItemNames() {
		synchronized (entries) {
			final List<String> list = new ArrayList<String>(entries.size());
			for (final ZipEntry entry : entries.values()) {
				list.add(entry.name);
			}
			return list;
		}
	}

	public boolean containsItem(final String name) {
		return (findEntry(name) != null);
	}

	public InputStream getItemStream(final String name) {
		final ZipEntry entry = findEntry(name);
		if (entry == null) {
			return null;
		}

		try {
			// dataOffset 0 marks an entry built from the central directory. Its data starts after
			// the local header's variable-length name and extra fields, so that header is read
			// once here and the offset is cached.
			if (entry.dataOffset == 0) {
				final ZipEntry localEntry = readEntryAt(entry.localHeaderOffset);
				if (localEntry == null) {
					return null;
				}
				entry.dataOffset = localEntry.dataOffset;
			}

			// The window spans compressedSize bytes from the data start; stored entries are
			// returned as this window directly.
			final InputStream cacheInputStream =
					new ContentStreamInputStream(stream, entry.dataOffset, entry.compressedSize);
			// Stored
			if (!entry.compressed) {
				return cacheInputStream;
			}

			// Deflate
			return inflate(cacheInputStream, entry.uncompressedSize);
		} catch (final IOException error) {
			// 無視
		}
		return null;
	}

	@Override
	public void setListener(final Listener value) {
		listener = value;
	}

	@Override
	public void onStreamExtended() {
		// Called by the stream each time it grows; it only schedules another scan.
		startLoading();
	}

	private void startLoading() {
		// A new task is created each time, since an AsyncTask instance can execute only once.
		new LoadTask().execute();
	}

	private boolean findCentralDirectory()
			throws IOException {
		final long length = stream.length();

		Pair<Integer, Integer> result = null;
		EndRecord endRecord = null;
		// 22 is the fixed size of the end record. maxSize adds the largest comment, 0xFFFF, which
		// bounds the search to the file's tail.
		if (length >= 22) {
			final long maxSize = 22 + 0xFFFF;
			// Lowest position where the record may start; for example, a 100000-byte stream gives
			// 100000 - 65557 = 34443.
			long scanRemaining = length - Math.min(length, maxSize);
			long scanUpTo = length;

			SCANLOOP:
			while (scanRemaining < scanUpTo) {
				final long chunkSize;
				// The first pass checks only the last 22 bytes, the case with no comment. Later
				// passes step back by up to 4096 bytes, and the added 21 overlaps the earlier
				// chunk so a record spanning both chunks is still tested.
				if (scanUpTo == length) {
					chunkSize = 22;
				} else {
					scanUpTo += 21;
					chunkSize = Math.min(4096, scanUpTo - scanRemaining);
				}

				scanUpTo -= chunkSize;

				final ByteBuffer buffer =
						ByteBuffer.allocate((int)chunkSize).order(ByteOrder.LITTLE_ENDIAN);
				stream.read(buffer, scanUpTo);
				((Buffer) buffer).flip();

				final int scanEnd = buffer.limit();
				for (int offset = scanEnd; offset >= 22; offset--) {
					((Buffer) buffer).position(offset - 22);
					endRecord = new EndRecord(buffer);
					// A candidate counts only if its signature matches and its comment length
					// exactly fills the bytes after it. For example, in a 1000-byte file a record
					// at 970 ends at 992 and needs commentLength 8.
					if ((endRecord.commentLength == (int)(length - (offset + scanUpTo)))
							&& (endRecord.signature == 0x6054B50)) {
						result = new Pair<Integer, Integer>(endRecord.directoryOffset, endRecord.directorySize);
						break SCANLOOP;
					}
				}
			}
		}

		// Without a valid record, or with a directory that cannot be parsed, false makes open fall
		// back to sequential loading.
		if (result == null || !readCentralDirectory(result.first, result.second)) {
			return false;
		}

		return true;
	}

	private boolean readCentralDirectory(final int offset, final int size)
			throws IOException {
		// The range is checked against the current length first, so a directory that has not fully
		// arrived is rejected rather than read short.
		if (offset < 0 || size < 0 || (long)offset + size > stream.length()) {
			return false;
		}
		final ByteBuffer buffer =
				ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		stream.read(buffer, offset);
		((Buffer) buffer).flip();
		// 46 bytes is the fixed part of a central header. A parse error or wrong signature
		// abandons the rest, but entries already put stay in the map and complete stays false.
		while (buffer.remaining() >= 46) {
			final CentralHeader header;
			try {
				header = new CentralHeader(buffer);
			} catch (final BufferUnderflowException error) {
				return false;
			} catch (final IllegalArgumentException error) {
				return false;
			}
			if (header.signature != 0x2014B50) {
				return false;
			}
			// Names ending in a slash are directories and are not listed.
			if (!header.name.endsWith("/")) {
				final ZipEntry entry = new ZipEntry();
				entry.name = header.name;
				entry.encrypted = (header.flags & 1) != 0;
				entry.hasDataDescriptor = (header.flags & 8) != 0;
				entry.compressed = header.method != 0;
				entry.compressedSize = header.compressedSize;
				entry.uncompressedSize = header.uncompressedSize;
				entry.localHeaderOffset = header.localHeaderOffset;
				// Lower-cased keys let findEntry ignore case; a later duplicate name replaces the
				// earlier entry.
				entries.put(entry.name.toLowerCase(), entry);
			}
		}
		// Only a fully parsed directory sets complete, which also stops any further sequential
		// scans.
		complete = true;
		return true;
	}

	private ZipEntry readEntryAt(final long offset) throws IOException {
		final ByteBuffer buffer =
				ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
		stream.read(buffer, offset);
		((Buffer) buffer).flip();

		// Fewer than 4 bytes means the signature has not arrived yet, so null leaves nextOffset
		// unchanged.
		if (buffer.limit() < 4) {
			// continue reading from offset
			return null;
		}

		final LocalHeader header = new LocalHeader(buffer);
		// Any other signature, such as the central directory that follows the last entry, ends
		// sequential loading permanently.
		if (header.signature != 0x4034B50) {
			complete = true;
			return null;
		}
		// A header cut short at the current stream end is retried on a later load instead of
		// ending the scan.
		if (header.truncated) {
			return null;
		}

		final int nameLength = header.nameLength & 0xFFFF;
		final int extraLength = header.extraLength & 0xFFFF;

		// Example: a header at 0 with a 9-byte name, no extra field and compressedSize 100 needs
		// the stream to reach 139. Until then the entry is not accepted, so partly written data is
		// never listed.
		final long calculatedOffset = offset
			+ 30
			+ nameLength
			+ extraLength
			+ header.compressedSize;

		if (stream.length() < calculatedOffset) {
			return null;
		}

		final ByteBuffer nameBuffer =
				ByteBuffer.allocate(nameLength);
		stream.read(nameBuffer, offset + 30);

		final ZipEntry entry = new ZipEntry();
		// The name is decoded with the platform default charset, as in CentralHeader.
		entry.name = new String(nameBuffer.array(), 0, nameBuffer.limit());
		entry.encrypted = (header.flags & 1) != 0;
		entry.hasDataDescriptor = (header.flags & 8) != 0;
		entry.compressed = header.method != 0;
		entry.compressedSize = header.compressedSize;
		entry.uncompressedSize = header.uncompressedSize;
		entry.localHeaderOffset = offset;
		// Known here from the local header itself, so getItemStream needs no second header read
		// for these entries.
		entry.dataOffset = offset + 30 + nameLength + extraLength;
		return entry;
	}

	private void readEntries() throws IOException {
		if (stream == null || complete) {
			return;
		}

		// The sequential walk cannot continue past a data-descriptor entry. Each later load
		// instead retries the central directory, which succeeds once the archive's tail exists.
		if (endReached) {
			findCentralDirectory();
			return;
		}

		// New entries collect in a local map and are published by one putAll, which the
		// synchronized map performs under its lock.
		Map<String, ZipEntry> backup = null;
		while (!complete) {
			final ZipEntry entry = readEntryAt(nextOffset);
			if (entry == null) {
				break;
			}
			if (entry.hasDataDescriptor) {
				endReached = true;
				break;
			}
			// The next header starts right after this entry's data; for example, dataOffset 39
			// plus compressedSize 100 gives 139.
			nextOffset = entry.dataOffset + entry.compressedSize;
			if (!entry.name.endsWith("/")) {
				if (backup == null) {
					backup = new HashMap<String, ZipEntry>();
				}
				backup.put(entry.name.toLowerCase(), entry);
			}
		}
		if (backup != null) {
			entries.putAll(backup);
		}
	}

	/**
	 * Null returns null; the lookup ignores case to match the lower-cased keys.
	 * DecryptingContentReader shares it.
	 */
	protected final ZipEntry findEntry(final String name) {
		if (name == null) {
			return null;
		}
		return entries.get(name.toLowerCase());
	}

	private static InputStream inflate(final InputStream inputStream, final long uncompressedSize) throws IOException {
		// The whole entry is decompressed into one byte array, so a negative size is refused.
		if (uncompressedSize < 0 || uncompressedSize > Integer.MAX_VALUE) {
			throw new IOException();
		}
		// nowrap is true because ZIP entries hold raw deflate data without a zlib header.
		final Inflater inflater = new Inflater(true);
		final InflaterInputStream deflate = new InflaterInputStream(inputStream, inflater, 65536);
		final ByteArrayOutputStream bytes =
				new ByteArrayOutputStream((int)Math.min(uncompressedSize, 65536));
		final byte[] chunk = new byte[65536];

		try {
			long remaining = uncompressedSize;
			// Stops after uncompressedSize bytes or when nothing more comes; a truncated entry
			// yields a shorter result instead of an error.
			while (remaining > 0) {
				final int readLength =
						deflate.read(chunk, 0, (int)Math.min(chunk.length, remaining));
				if (readLength <= 0) {
					break;
				}
				bytes.write(chunk, 0, readLength);
				remaining -= readLength;
			}
		} catch (final EOFException error) {
			// 無視
		}
		// This also closes the window stream beneath it, which only resets its counters.
		deflate.close();

		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/**
	 * ZIP 内のファイルの一覧を更新するタスクです。
	 */
	private final class LoadTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected final void onProgressUpdate(final Integer[] values) {
			// Runs on the main thread, passing the new total entry count to the listener.
			final int itemCount = values[0];
			if (listener != null) {
				listener.onAddItem(itemCount);
			}
		}

		@Override
		protected final Object doInBackground(final Object... params) {
			// The reader's lock serializes overlapping tasks started by rapid extensions and keeps
			// close from running during a scan.
			synchronized (ZipContentReader.this) {
				final int lastItemCount = getItemCount();
				try {
					readEntries();
				} catch (final IOException error) {
					// A failed pass ends quietly; the next stream extension starts another one.
					return null;
				} catch (final OutOfMemoryError error) {
					return null;
				}
				final int newItemCount = getItemCount();
				// Reports only growth; for example, going from 3 to 5 entries publishes 5.
				if (lastItemCount < newItemCount) {
					publishProgress(newItemCount);
				}
			}
			return null;
		}
	}

	/**
	 * ZIP 内のファイル情報を格納するクラスです。
	 */
	protected static final class ZipEntry {
		String name;
		boolean encrypted;
		boolean hasDataDescriptor;
		boolean compressed;
		/**
		 * Raw 32-bit header values; a dataOffset of 0 means the offset is not yet resolved from
		 * the local header.
		 */
		int compressedSize;
		int uncompressedSize;
		long localHeaderOffset;
		long dataOffset;
	}

	/**
	 * 中央ディレクトリ内のファイル情報を格納するクラスです。
	 */
	private static final class CentralHeader {
		int signature;
		short versionMadeBy;
		short versionNeeded;
		short flags;
		short method;
		short modTime;
		short modDate;
		int crc32;
		int compressedSize;
		int uncompressedSize;
		short nameLength;
		short extraLength;
		short commentLength;
		short diskStart;
		short internalAttributes;
		int externalAttributes;
		int localHeaderOffset;
		String name;

		CentralHeader(final ByteBuffer buffer) {
			signature = buffer.getInt();
			versionMadeBy = buffer.getShort();
			versionNeeded = buffer.getShort();
			flags = buffer.getShort();
			method = buffer.getShort();
			modTime = buffer.getShort();
			modDate = buffer.getShort();
			crc32 = buffer.getInt();
			compressedSize = buffer.getInt();
			uncompressedSize = buffer.getInt();
			nameLength = buffer.getShort();
			extraLength = buffer.getShort();
			commentLength = buffer.getShort();
			diskStart = buffer.getShort();
			internalAttributes = buffer.getShort();
			externalAttributes = buffer.getInt();
			localHeaderOffset = buffer.getInt();

			// Lengths are unsigned, so & 0xFFFF turns a short of -1 into 65535. A skip past the
			// limit throws IllegalArgumentException, which readCentralDirectory treats as a broken
			// directory.
			final byte[] fileNameBytes = new byte[nameLength & 0xFFFF];
			buffer.get(fileNameBytes);
			name = new String(fileNameBytes);

			((Buffer) buffer).position(buffer.position()
					+ (extraLength & 0xFFFF) + (commentLength & 0xFFFF));
		}
	}

	/**
	 * ZIP ファイルの末尾に格納された ZIP 全体の情報を格納するクラスです。
	 */
	private static final class EndRecord {
		int signature;
		short diskNumber;
		short diskWithDirectory;
		short entriesOnDisk;
		short totalEntries;
		int directorySize;
		int directoryOffset;
		short commentLength;

		/**
		 * Reads the 22-byte record in field order from a little-endian buffer positioned at the
		 * record's start.
		 */
		EndRecord(final ByteBuffer buffer) {
			signature = buffer.getInt();
			diskNumber = buffer.getShort();
			diskWithDirectory = buffer.getShort();
			entriesOnDisk = buffer.getShort();
			totalEntries = buffer.getShort();
			directorySize = buffer.getInt();
			directoryOffset = buffer.getInt();
			commentLength = buffer.getShort();
		}
	}

	/**
	 * 各ファイルの先頭に格納された ファイルの情報を解析するクラスです。
	 */
	private static final class LocalHeader {
		int signature;
		short versionNeeded;
		short flags;
		short method;
		short modTime;
		short modDate;
		int crc32;
		int compressedSize;
		int uncompressedSize;
		short nameLength;
		short extraLength;
		boolean truncated;

		/**
		 * Parses up to 30 bytes. A short buffer sets truncated instead of throwing, and any field
		 * not reached stays zero.
		 */
		LocalHeader(final ByteBuffer buffer) {
			try {
				signature = buffer.getInt();
				versionNeeded = buffer.getShort();
				flags = buffer.getShort();
				method = buffer.getShort();
				modTime = buffer.getShort();
				modDate = buffer.getShort();
				crc32 = buffer.getInt();
				compressedSize = buffer.getInt();
				uncompressedSize = buffer.getInt();
				nameLength = buffer.getShort();
				extraLength = buffer.getShort();
			} catch (final BufferUnderflowException error) {
				truncated = true;
			}
		}
	}
}
