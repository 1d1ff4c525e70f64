/*
 * Builds zip archives in memory and reads them back through ContentReaderFactory: one plain
 * archive from a file, and one from a stream whose single entry is AES/CBC encrypted with the
 * fixed IV and flagged as encrypted. The plain test checks the item names in archive order and a
 * lookup that ignores case. The encrypted test passes in the complement of the encryption key, so
 * it only passes if the reader recovers the key and decrypts the entry. zip writes data only to
 * the first entry, and read drains a stream in small chunks.
 */
package jp.velvaro.mdbooks.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentReaderFactoryTest {

	/** The fixed IV of DecryptingContentReader. */
	private static final byte[] IV = {
		0x06, (byte)0x9A, (byte)0xBA, (byte)0xF7, 0x68, 0x65, 0x50, (byte)0xA1,
		(byte)0xA7, (byte)0x8C, (byte)0x9B, (byte)0xDE, 0x60, (byte)0xB8, 0x13, (byte)0xE4,
	};

	@Test
	public void readsThePlainItemsOfAZipFile() throws Exception {
		final byte[] page = "<html>page one</html>".getBytes(StandardCharsets.UTF_8);
		final File file = File.createTempFile("book", ".epub");
		Files.write(file.toPath(), zip(page, "OEBPS/Page1.xhtml", "mimetype"));

		// A null key is passed for an archive with no encrypted entries.
		final ContentReader reader = ContentReaderFactory.createReader(file, null);
		assertTrue(reader.open());
		assertTrue(reader.isCompletion());
		// Names come back in archive order with their case kept.
		assertEquals(Arrays.asList("OEBPS/Page1.xhtml", "mimetype"), reader.getItemNames());
		// The lowercase name still finds the entry, so the lookup ignores case.
		assertArrayEquals(page, read(reader.getItemStream("oebps/page1.xhtml")));
		reader.close();
	}

	@Test
	public void decryptsTheEncryptedItemsWithTheInvertedKey() throws Exception {
		final byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		final byte[] page = "thirty-two bytes of page image!!".getBytes(StandardCharsets.US_ASCII);
		// NoPadding needs whole 16-byte blocks; the page is 32 bytes, two blocks, so the
		// ciphertext is 32 bytes too.
		final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
		final byte[] zip = zip(cipher.doFinal(page), "image/1.jpg");
		// ZipOutputStream cannot mark an entry encrypted: set bit 0 of the central header's flags.
		final ByteBuffer end = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
		// Without an archive comment, the end record is the last 22 bytes; its offset 16 holds
		// where the central directory starts, and the flags sit 8 bytes into the only central
		// header.
		zip[end.getInt(zip.length - 22 + 16) + 8] |= 1;

		final byte[] inverted = new byte[key.length];
		for (int index = 0; index < key.length; index++) {
			// Each key byte is bitwise complemented, so the character 0, which is 0x30, becomes
			// 0xCF; the reader must complement it back to decrypt.
			inverted[index] = (byte)~key[index];
		}
		final ContentReader reader =
				ContentReaderFactory.createReader(new ByteArrayInputStream(zip), inverted);
		assertTrue(reader.open());
		assertTrue(reader.containsItem("image/1.jpg"));
		assertArrayEquals(page, read(reader.getItemStream("image/1.jpg")));
		reader.close();
	}

	/** A zip whose first entry holds data (deflated) and whose other entries are empty. */
	private static byte[] zip(final byte[] data, final String... names) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (final String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// Only the entry named like the first one gets the data; the other entries are
				// written empty.
				if (name.equals(names[0])) {
					out.write(data);
				}
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] read(final InputStream in) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 7-byte buffer forces several reads; the 21-byte plain page takes three.
		final byte[] buffer = new byte[7];
		for (int length; (length = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}
}
