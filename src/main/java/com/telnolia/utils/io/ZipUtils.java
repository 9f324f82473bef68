package com.telnolia.utils.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Simple utilities to compress and decompress data as
 * byte-streams.
 *
 * <p>Each method contains comments on how they handle
 * compression on regular, non-compressed data, so each
 * method is self-described.</p>
 *
 */
public final class ZipUtils {

	/**
	 * Make sure no instances are created.
	 */
	private ZipUtils() {
	}

	/**
	 * Compress the byte-array, generating a ZIP file
	 * in a byte-array.
	 *
	 * @param data the data to compress
	 * @param filename the name of the file being compressed
	 * @return compressed data
	 * @throws IOException on I/O failures
	 */
	public static byte[] compress(final byte[] data, final String filename)
	throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		try {
			return compress(bais, filename);
		} finally {
			bais.close();
		}
	}

	/**
	 * Compress all data from a data stream, generating a
	 * ZIP file in a byte-array.
	 *
	 * @param data the data to compress
	 * @param filename the name of the file being compressed
	 * @return compressed data
	 * @throws IOException on IO related errors
	 */
	public static byte[] compress(final InputStream data, final String filename)
	throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ZipOutputStream zos = new ZipOutputStream(baos);
			zos.setLevel(Deflater.BEST_COMPRESSION);

			ZipEntry entry = new ZipEntry(filename);
			// The archive always holds exactly one entry, even for empty input.
			zos.putNextEntry(entry);

			byte[] buf = new byte[4096];
			int len;
			// The caller's stream is read to its end but not closed here.
			while ((len = data.read(buf)) > -1) {
				zos.write(buf, 0, len);
			}

			zos.flush();
			zos.closeEntry();
			zos.finish();
			// close finishes the archive; toByteArray must come after it or the ZIP is incomplete.
			zos.close();

			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	/**
	 * Decompresses the stream if it is a valid ZIP stream.
	 * Otherwise, it returns it unmodified.
	 *
	 * <p>The return value may be the {@code data} stream itself, or a
	 * buffered stream reading from it.</p>
	 *
	 * @param data the stream in question
	 * @return a stream from the zip file, if valid, or original stream
	 * @throws IOException on IO related errors
	 */
	public static InputStream decompress(final InputStream data)
	throws IOException {
		// marked, so that what getNextEntry reads of a non-ZIP stream can be given back
		InputStream in = data.markSupported() ? data : new BufferedInputStream(data);
		in.mark(4096);
		ZipInputStream zis = new ZipInputStream(in);

		// Only the first entry is used; the returned stream ends where that entry ends.
		ZipEntry entry = zis.getNextEntry();
		if (entry == null) {
			// not a zip - return the stream as is
			in.reset();
			return in;
		}

		return zis;
	}

	/**
	 * Decompresses the byte-array stream if it is a valid ZIP file.
	 * Otherwise, it returns it unmodified.
	 *
	 * @param data the data in question
	 * @return a byte-array from the zip file, if valid, or original array
	 * @throws IOException on IO related errors
	 */
	public static byte[] decompress(final byte[] data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));

			ZipEntry entry = zis.getNextEntry();
			// Non-ZIP input is returned as the same array, not a copy.
			if (entry == null) {
				// not a zip
				return data;
			}

			byte[] buf = new byte[4096];
			int len;
			// Reads the first entry only; later entries are ignored.
			while ((len = zis.read(buf)) > -1) {
				baos.write(buf, 0, len);
			}
			zis.close();

			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}
}
