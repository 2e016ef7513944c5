/*
 * File and stream helpers for copying, moving, deleting, hashing, and reading or writing files on
 * Android. The copy helpers stream 1 KB at a time and report success as a Boolean, logging
 * failures rather than throwing, and moveFile builds on copyFile and deleteFile. The hashing
 * helpers produce SHA-256 as lowercase hex, either from a path or from an InputStream the caller
 * owns. The whole-file read and write helpers pass IOException to the caller. cacheBitmapAsPNG
 * writes a bitmap under a random name in the app cache directory.
 */
package com.solravel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FileUtils {

	private static final String TAG = "AffinityFileUtils";

	public static Boolean copyFile(String sFrom, String sTo) {
		Boolean bReturn = false;
		InputStream in = null;
		OutputStream out = null;

		// Opening the output would truncate a source at the same path before it is read, so
		// identical paths return false at once.
		if (sTo != null && sTo.equals(sFrom)) {
			Log.w(TAG, "Origin and destination paths are identical");
			return bReturn;
		}

		try {
			in = new FileInputStream(sFrom);
			out = new FileOutputStream(sTo);
			byte[] buffer = new byte[1024]; // buffer size is 1k bytes
			int read;
			// read returns -1 at end of stream; only the bytes actually read are written.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			out = null;

			// Reached only after both streams closed without an exception.
			bReturn = true;

			Log.i(TAG, "Wrote file " + sFrom + " to " + sTo);
		} catch (FileNotFoundException e) {
			// A missing source, or a destination that cannot be opened, ends up here and the
			// method returns false.
			Log.w(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bReturn;
	}

	public static Boolean moveFile(String sFrom, String sTo) {
		Boolean bReturn = false;
		if (copyFile(sFrom, sTo)) {
			// Deletion happens only after copyFile reports success, so a failed copy leaves the
			// source in place.
			deleteFile(sFrom);
			bReturn = true;
		}
		return bReturn;
	}

	public static Boolean deleteFile(String sFrom) {
		Boolean bReturn = false;
		File oMyFile = new File(sFrom);
		// Returns false only when nothing exists at the path.
		if (oMyFile.exists()) {
			oMyFile.delete();
			bReturn = true;
		}
		return bReturn;
	}

	public static Boolean copyAsset(Context context, String assetPath, String toPath) {
		Boolean bReturn = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetPath);
			out = new FileOutputStream(toPath);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			bReturn = true;
			Log.i(TAG, "Wrote asset " + assetPath + " to " + toPath);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bReturn;
	}

	/**
	 *
	 * Provide the SHA-256 hash of the file at the given path.
	 *
	 */
	public static String getSHAEncryptedString(String path){
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Exception while encrypting to sha-256");
			e.printStackTrace();
		}

		StringBuffer bhash = null;

		try {
			FileInputStream fis = new FileInputStream(path);

			byte[] dataBytes = new byte[1024];

			int nread = 0;

			while ((nread = fis.read(dataBytes)) != -1)
			{
				// The digest is fed in 1 KB chunks, so the whole file is never held in memory.
				digest.update(dataBytes, 0, nread);
			}
			;
			byte[] mdbytes = digest.digest();

			bhash = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++)
			{
				// Masking with 0xff turns the signed byte into 0..255, so each byte prints as
				// exactly two hex digits; byte -1 gives ff.
				bhash.append(String.format("%02x", 0xff & mdbytes[i]));
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		// null when the file could not be opened or read.
		return bhash == null ? null : bhash.toString();
	}

	/**
	 * Reads and calculates the SHA-256 checksum for a given inputStream
	 */
	public static byte[] createChecksum(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[2048];
		MessageDigest complete = MessageDigest.getInstance("SHA256");
		int numRead;

		do {
			numRead = inputStream.read(buffer);
			// Zero-length reads are skipped and only -1 ends the loop; the stream is left open for
			// the caller.
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}

		} while (numRead != -1);

		return complete.digest();
	}

	/**
	 *
	 * Get a SHA-256 digest as a lowercase hex string
	 *
	 */
	public static String getDigestString(InputStream inputStream) throws Exception {

		//Calculate checksum of the stream
		byte[] getChecksum = createChecksum(inputStream);
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< getChecksum.length ;i++)
		{
			// Formatting a Byte with %x treats a negative value as unsigned, so -1 still prints as
			// ff without a mask.
			sb.append(String.format("%02x", getChecksum[i]));
		}

		return sb.toString();
	}

	public static String loadJSONAsset(String file, Context context) {
		String json = null;
		try {
			InputStream is = context.getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Decoded as UTF-8; any IOException leads to a null return instead.
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 *
	 * Convert a file to a string.
	 *
	 */
	public static String readCompleteFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		// The whole file goes into one array sized from its length and is decoded with the
		// platform default charset, the same one writeCompleteFile encodes with.
		byte[] data = new byte[(int) raf.length()];
		raf.readFully(data);
		raf.close();
		String s = new String(data);
		return s;
	}

	public static void writeCompleteFile(File file, String data) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		// Replaces any existing content, encoding with the platform default charset.
		fos.write(data.getBytes());
		fos.close();
	}

    public static String cacheBitmapAsPNG(Bitmap b, Context context) {

		File file = null;

		//get the folder where the file should be saved
		//inside the phone's internal storage (this folder is hidden to the user).
		File cacheDir = context.getCacheDir();

		//log if the cache directory can't be accessed
		if (!cacheDir.exists()) {
			Log.e(TAG, "Could not find cache directory");
		}

		//create a unique filename for the picture as a PNG file
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		file = new File(cacheDir.getAbsolutePath(), uuid + ".png");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}

		return file.getAbsolutePath();
	}
}
