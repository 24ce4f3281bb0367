/*
 * Compresses one file or a whole directory tree into a single zip at the given path and reports
 * success as a boolean. zipFile opens the output streams, and the recursion in addToZip writes one
 * entry per file and per directory. Every exception and OutOfMemoryError is caught and printed,
 * leaving the result false.
 */
package com.ixvivel.libs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	public static boolean syncZip(String path, String fileName) {
		return zipFile(path, fileName);
	}

	private static boolean zipFile(String sourceFileName, String saveFileName) {
		boolean isSuc = false;
		ZipOutputStream out = null;
		FileOutputStream fos = null;
		CheckedOutputStream csum = null;
		try {
			File sourceFile = new File(sourceFileName);
			File saveFile = new File(saveFileName);
			// An existing target is replaced by an empty file before the source is checked, so a
			// missing source returns false and leaves that file empty.
			if (saveFile.exists()) {
				saveFile.delete();
				saveFile.createNewFile();
			} 
			if (sourceFile.exists()) {
				fos = new FileOutputStream(saveFile);
				csum = new CheckedOutputStream(fos, new CRC32());
				out = new ZipOutputStream(csum);
				addToZip(out, sourceFile, sourceFile.getName());
				out.flush();
				isSuc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (csum != null) {
					csum.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}

	private static void addToZip(ZipOutputStream out, File file, String path) throws IOException {
		if (!file.isDirectory()) {
			ZipEntry entry = new ZipEntry(path);
			FileInputStream fi = new FileInputStream(file);
			out.putNextEntry(entry);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fi.read(buf)) != -1) {
				out.write(buf, 0, len);
				out.flush();
			}
			out.flush();
			fi.close();
			out.closeEntry();
		} else {
			String[] sonPath = file.list();
			// Directory entries end with the separator, and children are named under them. Zipping
			// a directory "logs" holding "a.txt" yields the entries "logs/" and "logs/a.txt" when
			// the separator is "/".
			path += File.separator;
			ZipEntry entry = new ZipEntry(path);
			out.putNextEntry(entry);
			out.closeEntry();
			for (String string : sonPath) {
				addToZip(out, new File(file, string), path + string);
			}
		}
	}
}
