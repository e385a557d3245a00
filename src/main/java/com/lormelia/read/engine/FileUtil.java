/*
 * Static helpers for reading and writing whole text files and for checking for mounted external
 * storage. readFileString returns the file's UTF-8 text with its lines joined, or null if the file
 * is missing or any read error occurs. writeFile replaces the file with the given text, and errors
 * are only logged.
 */
package com.lormelia.read.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

    public FileUtil() {
    }

    public static String readFileString(String pathname) {
        File file = new File(pathname);
        String str = null;
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                // readLine strips line terminators, so "a\nb" reads back as "ab".
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                str = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
			}finally{
	            if (in != null){
					try {
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
        }
		return str;
    }

    public static void writeFile(String pathname, String content) {
        File file = new File(pathname);
        // An existing file is deleted before writing.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
			out = new FileOutputStream(file);
			// Writes with the platform default charset, while readFileString reads as UTF-8.
			OutputStreamWriter writer = new OutputStreamWriter(out);

            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(content);
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
    }
    
	public static boolean isHaveSDCard() {
		// True only for MEDIA_MOUNTED; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
}
