package com.lormelia.motiereader.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers for the app's cache under the storage root (external storage when present,
 * otherwise the data directory). Reading, writing and the SD card test follow
 * com.lormelia.read.engine.FileUtil.
 */
public class FileUtil {

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount gives false.
	 */
	public static boolean isHaveSDCard() {
		return com.lormelia.read.engine.FileUtil.isHaveSDCard();
	}

	/**
	 * Returns null when the file is missing or reading fails. Line breaks are dropped.
	 */
	public static String readFileString(String pathname) {
		return com.lormelia.read.engine.FileUtil.readFileString(pathname);
	}

	/**
	 * Creates the missing parent folders, then replaces whatever is at pathname (a file or an
	 * empty folder) with a file holding content.
	 */
	public static void writeFile(String pathname, String content) {
		File parent = new File(pathname).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		com.lormelia.read.engine.FileUtil.writeFile(pathname, content);
	}

	/**
	 * Downloads url on a background thread into relPath under the storage root, e.g.
	 * "/LormeliaReader/data/cache/mt_splash_bg.png". Errors are printed, never thrown.
	 */
	public static void downloadFile(final String url, final String relPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File root = isHaveSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
				File file = new File(root.getPath() + relPath);
				file.getParentFile().mkdirs();
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					out = null;
				} catch (Exception e) {
					e.printStackTrace();
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
						file.delete();
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Deletes everything inside a folder; a plain file is deleted itself.
	 */
	public static void delFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		} else {
			file.delete();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			delFile(file);
		}
		file.delete();
	}
}
