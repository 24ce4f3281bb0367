/*
 * Builds and manages paths for recorded voice files under a fixed external-storage directory.
 * There is one subdirectory per user id, and each file is named by its recorder id plus ".amr".
 * Path lookups create the user directory as a side effect, and the rename methods move a file to a
 * new id within its directory. checkAvailableSpaceOnDisk returns the status code that the download
 * and record code check before writing.
 */
package com.ixvivel.libs.voice;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceFileUtils {
	private static final String voiceRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LookDoctor" + "/voice" ;

	/**
	 * For example, uid "u1" and id "r9" give root + "/u1/r9.amr"; the user directory is created
	 * first if absent.
	 */
	public static String getRecorderFilePath(String uid, String recorderId) {
		String fileName;
		makeRecordDirIfNotExist(uid);
		fileName = voiceRootDir + File.separator + uid + File.separator + recorderId + ".amr";
		return fileName;
	}

	/**
	 * Reverses the path format by cutting everything up to the last separator and the
	 * four-character ".amr" suffix, so ".../u1/r9.amr" yields "r9"; it assumes the suffix is
	 * present.
	 */
	public static String getRecorderIdByFilePath(String filePath) {
		String recorderId;
		recorderId = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length() - ".amr".length());
		return recorderId;
	}

	public static void makeRecordDirIfNotExist(String uid) {
		// temp.amr only supplies a File whose parent is the user directory; no file is created.
		String recordDir = voiceRootDir + File.separator + uid + File.separator + "temp.amr";
		File file = new File(recordDir);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Returns the new absolute path, or null when the old file is missing or renameTo fails.
	 */
	public static String renameRecorderFileById(String uid, String newRecorderId, String oldRecorderId) {

		String newFilePath = null;
		String oldFilePath = null;
		File oldFile = null;
		File newFile = null;

		oldFilePath = getRecorderFilePath(uid, oldRecorderId);
		oldFile = new File(oldFilePath);
		if (oldFile.exists()) {
			newFilePath = getRecorderFilePath(uid, newRecorderId);
			newFile = new File(newFilePath);

			if (oldFile.renameTo(newFile)) {
				return newFile.getAbsolutePath();
			}
		}

		return null;
	}

	public static String renameRecorderFileById(String oldPath, String newRecorderId) {

		String newFilePath = null;
		File oldFile = null;
		File newFile = null;
		oldFile = new File(oldPath);
		if (oldFile.exists()) {
			String fileName = oldFile.getName();
			// The new name replaces the old file name's text within the absolute path; the method
			// returns null when the file is missing or the rename fails.
			newFilePath = oldFile.getAbsolutePath().replace(fileName, newRecorderId + ".amr");
			newFile = new File(newFilePath);

			if (oldFile.renameTo(newFile)) {
				return newFile.getAbsolutePath();
			}
		}

		return null;
	}

	/**
	 * Returns 1 when storage is mounted with at least 10 * 1024 * 1024 bytes free, -4 when it is
	 * mounted with less, and -3 when it is not mounted.
	 */
	public static int checkAvailableSpaceOnDisk() {
		int stateCode = 1;
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isSDCardExist) {
			long availSize = 0L;
			String path = null;
			StatFs fs = null;

			path = Environment.getExternalStorageDirectory().getAbsolutePath(); // 取SDCard根目录
			fs = new StatFs(path);
			// The cast to long comes before the multiply, so the block count times the block size
			// cannot overflow int on large volumes.
			availSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();

			if (availSize < 1024 * 1024 * 10) {
				stateCode = -4;
			}
		} else {
			stateCode = -3;
		}

		return stateCode;
	}

	/**
	 * Reads the whole source into memory in 4 KB chunks, then writes it to targetPath in one go;
	 * errors are only printed, so an unreadable source still yields an empty target if it can be
	 * created.
	 */
	public void copyMeidaRecorderFile(String oldPath, String targetPath) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		FileInputStream fileInput = null;
		File file = new File(oldPath);
		int count;
		byte buf[] = new byte[1024 * 4];
		try {
			fileInput = new FileInputStream(file);
			while ((count = fileInput.read(buf)) != -1) {

				byteArrayOutputStream.write(buf, 0, count);
			}

			byteArrayOutputStream.flush();
			fileInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File outputFile = new File(targetPath);
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			outputStream.write(byteArrayOutputStream.toByteArray());
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
