/*
 * Reads and writes whole text files in the update folder as UTF-8, and copies files; failures come
 * back as "" or false instead of exceptions. All streams move data through a Constant.IO_BUF_SIZE
 * buffer and are closed by closeQuietly in finally blocks, so a failure partway through still
 * releases the file handles.
 */
package com.landalio.voice_assistant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files kept under the app's update folder on the SD card (FilePathConstant.UPDATE_INFO_PATH_STR),
 * such as the offline copy of the official blog ("sina.txt"), and a plain file copy.
 */
public class FileUpdateUtils {

	/**
	 * The whole file as UTF-8 text, or "" when it does not exist or cannot be read.
	 */
	public static String getFileContent(String name) {
		File file = new File(FilePathConstant.UPDATE_INFO_PATH_STR, name);
		// isFile is false both for a missing path and for a directory, so both read as empty text.
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes content over the file, creating the folder when needed.
	 */
	public static boolean saveUpdateFile(String name, String content) {
		File dir = new File(FilePathConstant.UPDATE_INFO_PATH_STR);
		// The folder is created only when it is missing; if that fails, false is returned before
		// any file is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// Null content writes an empty file instead of failing.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Copies fromFile to toFile, creating the target folder. An existing target is replaced only
	 * when rewrite is true. Returns whether the copy was made.
	 */
	public static boolean copyfile(File fromFile, File toFile, boolean rewrite) {
		if (!fromFile.isFile() || !fromFile.canRead()) {
			return false;
		}
		if (toFile.exists()) {
			if (!rewrite) {
				return false;
			}
			toFile.delete();
		}
		File parent = toFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[Constant.IO_BUF_SIZE];
			int count;
			// FileInputStream returns -1 at end of file, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed on its own, and closeQuietly catches IOException, so a failure
			// closing one still lets the other close.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[Constant.IO_BUF_SIZE];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
