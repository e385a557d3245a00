package com.lormelia.motiereader.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores cached chapter text encrypted: AES/CBC with a key made from the SHA-256 of the given key
 * string. The file holds a random 16-byte IV followed by the cipher text of the UTF-8 text.
 */
public class EncryptUtils {

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Writes content encrypted to file, replacing whatever is there (a file or the empty folder
	 * the callers create at that path). Errors are printed, never thrown.
	 */
	public static void encrypt(File file, String key, String content) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes("UTF-8"));
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(iv);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back the text encrypt wrote with the same key; null when the file cannot be read or
	 * decrypted.
	 */
	public static String decrypt(File file, String key) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			try {
				while ((len = in.read(buf)) != -1) {
					bytes.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			byte[] all = bytes.toByteArray();
			byte[] iv = new byte[16];
			System.arraycopy(all, 0, iv, 0, 16);
			byte[] text = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 16, all.length - 16);
			return new String(text, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
