/*
 * Helpers for files on external storage: checking whether the card is mounted and how much space
 * is free, writing bitmaps and streams into files, copying, deleting by age or to trim a cache
 * folder, and keeping one text value in a fixed file. The write methods (saveBmpToSDCard,
 * saveFileToSDCard, copyFile) first call getFreeSpaceOnSDCard and compare its kilobyte figure with
 * the shared static minFreeSpaceKb, so changing that field changes when all three refuse to write;
 * delCacheFiles also reads cacheLimitKb. Most methods report failure through a return code, null
 * or false and log through Logger rather than throwing.
 */
package com.ixvivel.libs.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/** 
 * 文件操作的帮助类
 */ 
public class FileUtils {
	/**
	 * Free-space threshold in kilobytes (15360 KB = 15 MB) that the write and cache-trim methods
	 * compare with getFreeSpaceOnSDCard; it is public and mutable, so one assignment changes the
	 * rule for all of them.
	 */
	public static int minFreeSpaceKb = 15360; // 15M
	/**
	 * Cache folder limit in kilobytes; delCacheFiles multiplies it by 1024 to compare with summed
	 * file lengths in bytes, so the default 10240 means 10485760 bytes.
	 */
	public static int cacheLimitKb = 10240;   // 10M

	/**
	 * SD卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检查是否有足够的空间用于下载
	 * 
	 * @param maxSize
	 *            文件的最大长度
	 * @return
	 */
	public static boolean isEnoughForDownload(long maxSize) {
		// maxSize is compared in bytes here, unlike getFreeSpaceOnSDCard, which reports kilobytes.
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Both factors are widened to long before multiplying so large cards do not overflow int;
		// e.g. 2,000,000 blocks of 4096 bytes is 8,192,000,000, beyond int range.
		if ((long) fs.getAvailableBlocks() * (long) fs.getBlockSize() >= maxSize) {
			return true;
		}

		return false;
	}

	/**
	 * 空闲的SD卡的空间大小（单位KB）
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static float getFreeSpaceOnSDCard() {
		// Returns -1 when the card is not mounted; since -1 is also below minFreeSpaceKb, an
		// unmounted card fails every low-space check that does not test for -1 first.
		if (isSDCardAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// The long product is divided with integer division, so the result is truncated to
			// whole kilobytes before the float cast; e.g. 1000 blocks of 4096 bytes gives 4096000
			// / 1024 = 4000.
			return (float)(availableBlocks * blockSize / 1024);
		}
		return -1;
	}
	
	/**
	 * 创建下载缓存文件
	 */
	public static File createCacheFile(String filePath, String fileName) {
		// Returns null when the card is not mounted; the folder is created first so a
		// FileOutputStream opened on the returned File can succeed, but the file itself is not
		// created here.
		if (isSDCardAvailable()) {
			File dirf = new File(filePath);
			if (!dirf.exists()){
				dirf.mkdirs();	
			}
			
			File file;
			try {
				file = new File(filePath, fileName);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 保存图片
	 * 
	 * @param bmp
	 * @param quality
	 * @param filePath
	 * @param fileName
	 * @return 成功:0, 保存失败:-1， 空间不足:-2, fileNotFound:-3, IOException:-4
	 */
	public static int saveBmpToSDCard(Bitmap bmp, int quality,
			String filePath, String fileName) {
		// Return codes: -1 card not mounted, -2 free space below minFreeSpaceKb, 0 written, -3 and
		// -4 open or write failures. The -1 test must come first, because -1 is also below the
		// threshold and would otherwise be reported as -2.
		float freeSpace = getFreeSpaceOnSDCard();
		if (freeSpace == -1) {
			return -1;
		} else if (freeSpace < minFreeSpaceKb) {
			Logger.i("FileHelper", "saveBmpToSDCard: Low free space on sdcard, do not cache");
			
			return -2;
		}
	
		try {
			// The bitmap is always written as JPEG whatever extension fileName has, with quality
			// passed straight to Bitmap.compress (0 to 100).
			FileOutputStream out = new FileOutputStream(createCacheFile(filePath, fileName));
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
	
			return 0;
		} catch (FileNotFoundException e) {
			Logger.i("FileHelper", "FileNotFoundException: " + filePath + fileName);
			return -3;
		} catch (IOException e) {
			Logger.i("FileHelper", "IOException: " + filePath + fileName);
			return -4;
		}
	}
	
	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isExistFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	
	/**
	 * 保存文件
	 * 
	 * @param inputStream
	 * @param filePath
	 * @param fileName
	 */
	public static void saveFileToSDCard(InputStream inputStream, String filePath, String fileName) {
		// A null stream is ignored; the method returns nothing, so a skipped, failed or finished
		// save look the same to the caller.
		if (inputStream == null) {
			return;
		}
		
		float freeSpace = getFreeSpaceOnSDCard();
		// An unmounted card gives -1, which is below the threshold, so that case also returns
		// here.
		if (freeSpace < minFreeSpaceKb) {
			Logger.i("FileHelper", "saveFileToSDCard: Low free space on sdcard, do not cache");
			
			return;
		}
		Logger.i("FileHelper", "saveFileToSDCard: " + filePath + fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(createCacheFile(filePath, fileName));
			// Copies in 1 KB chunks, writing only the count just read so the last partial chunk
			// adds no leftover buffer bytes.
			byte[] buff = new byte[1024];
		    while(true){
		        int readed = inputStream.read(buff);
		        if(readed == -1) 
		        	break;
		        out.write(buff, 0 ,readed);
		    }
		} catch (FileNotFoundException e) {
			Logger.i("FileHelper", "saveFileToSDCard: FileNotFoundException");
			Logger.i("FileHelper", filePath + fileName);
		} catch (IOException e) {
			Logger.i("FileHelper", "saveFileToSDCard: IOException");
			Logger.i("FileHelper", filePath + fileName);
		} finally {
			// The caller's input stream is closed in every outcome, so it must not be reused after
			// this call; the output is flushed and closed only if it was opened.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 复制文件
	 * 
	 * @param filePath
	 * @param newFilePath
	 * @param newFileName
	 * @return 成功:0, 保存失败:-1，fileNotFound:-2
	 */
	public static int copyFile(String filePath, String newFilePath, String newFileName) {
		// Returns -1 when free space (or the card's mount state) fails the threshold, -2 for any
		// open, read or write failure, and 0 on success.
		float freeSpace = getFreeSpaceOnSDCard();
		if (freeSpace < minFreeSpaceKb) {
			
			Logger.i("FileHelper", "saveFileToSDCard: Low free space on sdcard, do not cache");
			return -1;
		}
		
		Logger.i("FileHelper", "copy file <<" + filePath + ">> to <<" + newFilePath + "/" + newFileName + ">>");
		
		FileOutputStream fos;
		try {
			// The destination folder is created before opening, so newFilePath need not exist yet.
			File dirFile = new File(newFilePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File newFile = new File(dirFile, newFileName);
			fos = new FileOutputStream(newFile);
			InputStream in = new FileInputStream(new File(filePath));
			byte[] buff = new byte[1024];
			while (true) {
				int readed = in.read(buff);
				if (readed == -1) {
					break;
				}
				
				fos.write(buff, 0, readed);
			}
			
			fos.flush();
			fos.close();
			in.close();
			
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
	}
	
	
	/**
	 * 删除单独的文件
	 * 
	 * @param filePath
	 */
	public static boolean delFile(String filePath, String fileName) {

		// Stays true unless an exception is thrown: a missing folder or file, or a File.delete
		// that returns false, still yields true.
		boolean isDel = true;
		try {
			File dirf = new File(filePath);
			if (dirf.exists()) {
				File file = new File(filePath, fileName);
				if(file.exists()){
					file.delete();
				}
			}
		} catch (Exception e) {
			isDel = false;
		}

		return isDel;
	}
	
	/**
	 * Age limit 0 makes every entry whose lastModified lies in the past qualify, so this clears
	 * the folder's direct entries.
	 */
	public static boolean delFiles(String filePath) {
		return delExpiredFiles(filePath, 0);
	}
	
	/**
	 * 删除过期文件：当前时间 - 文件的lastModified 大于 <code>lastModified</code> 的文件，<code>lastModified</code>为0，则删除所有文件
	 * 
	 * @param filePath
	 */
	public static boolean delExpiredFiles(String filePath, final long lastModified) {
		// Returns true once the listing has been processed, and false when the folder is missing
		// or any exception is caught during listing or deleting.
		final boolean isDel = false;
		try {
			File folder = new File(filePath);
			if (!folder.exists()) {
				Logger.i("FileHelper", "delTimeoutFiles fail: " + filePath + " not exist.");
			} else {
				File[] files = folder.listFiles(new FileFilter() {
					public boolean accept(File f) {
						// The clock is read per file, and a file qualifies when its age in
						// milliseconds is strictly greater than lastModified; e.g. with 86400000 a
						// file changed 25 hours ago is deleted and one changed 23 hours ago is
						// kept.
						long cur = System.currentTimeMillis();
						return (cur - f.lastModified()) > lastModified;
					}
				});
				
				int len = files.length;
				for (int i = 0; i < len; i++) {
					Logger.i("FileHelper", "del file: " + files[i].getAbsolutePath());
					
					// File.delete removes files and empty folders only; a non-empty subfolder
					// stays.
					files[i].delete();
				}
				
				return true;
			}
		} catch (Exception e) {
			Logger.i("FileHelper", "delTimeoutFiles fail");
			Logger.i("FileHelper", e.toString());
		}

		return isDel;
	}

	/**
	 * 是否有过大的文件
	 * 
	 * @param filePath
	 */
	public static boolean hasOverlimitedFiles(String filePath, long limitMb) {
		// Sums the lengths of direct entries only and compares in bytes; e.g. limitMb 10 gives
		// 10485760. Returns false when the card is unmounted or the folder cannot be listed.
		boolean hasOverLimit = false;
		if (isSDCardAvailable()) {
			File[] files = new File(filePath).listFiles();
			if (files != null) {
				long dirSize = 0;
				for (File f : files) {
					dirSize += f.length();
				}

				if (dirSize > limitMb * 1024 * 1024) { // 单位B

					hasOverLimit = true;
				}
			}
		}

		return hasOverLimit;
	}
	
	/**
	 * 删除比较旧的缓存文件
	 * 
	 * @param filePath
	 */
	public static boolean delCacheFiles(String filePath) {
		// Trims when the folder's total size exceeds cacheLimitKb or free space is below
		// minFreeSpaceKb, deleting the oldest 40% of entries plus one; returns true only when a
		// trim ran.
		boolean isDel = false;

		if (isSDCardAvailable()) {
			try {
				File[] files = new File(filePath).listFiles();
				if (files != null) {
					long dirSize = 0;
					for (File f : files) {
						dirSize += f.length();
					}

					if (dirSize > cacheLimitKb * 1024 ||
							minFreeSpaceKb > getFreeSpaceOnSDCard()) { // 单位K

						// Truncated after adding one: 10 files give (int)(4.0 + 1) = 5, 3 files
						// give (int)(1.2 + 1) = 2, 1 file gives 1, so for a non-empty listing
						// count never exceeds files.length.
						int count = (int) (files.length * 0.4 + 1);

						// Ascending lastModified order puts the oldest first, so the loop deletes
						// from the oldest end.
						Arrays.sort(files, new ModifiedTimeComparator());

						Logger.i("FileHelper", "clear cache files.");
						
						for (int i = 0; i < count; i++) {
							Logger.i("FileHelper", "delele file: " + files[i].getName());
							files[i].delete();
						}
						isDel = true;
					}
				}

			} catch (Exception e) {
				Logger.i("FileHelper", "delele file fail -->"+e);
			}
		}

		return isDel;
	}

	/**
	 * Orders files by lastModified ascending, returning -1, 0 or 1 by explicit comparison, since
	 * casting a long difference to int could flip its sign.
	 */
	private static class ModifiedTimeComparator implements Comparator<File> {

		@Override
		public int compare(File arg0, File arg1) {
			return arg0.lastModified() > arg1.lastModified() ? 1
					: (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
		}

	};
	
	
	/**
	 * 创建文件夹
	 * @param path
	 */
	public static void createDirFile(String path){
		File targetDirFile = new File(path);
		if(!targetDirFile.exists()){
			targetDirFile.mkdirs();
		}
	}
	
	/**
	 * Returns the existing File when present, a newly created empty file otherwise, or null if
	 * createNewFile throws, for example when the parent folder does not exist.
	 */
	public static File createNewFile(String path){
		File newFile = new File(path);
		if(!newFile.exists()){
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				newFile = null;
			}
		}
		return newFile;
	}

	/**
	 * 把流写到文件（上传前的图片等），写失败时返回null
	 * @param inputStream
	 * @param filePath 文件完整路径
	 * @return File
	 */
	public static File Stream2File(InputStream inputStream, String filePath) {
		// Parent folders are created when the path has a parent; a null stream returns null
		// without touching the file.
		if (inputStream == null) {
			return null;
		}
		File file = new File(filePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1; any IOException returns null, and a
			// partly written file may remain.
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			// The caller's stream is closed in every outcome, including failure, and errors while
			// closing are ignored.
			try {
				inputStream.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** 线上接口切换链接的保存文件 */
	private static final String DNS_FILE = Environment.getExternalStorageDirectory().getPath() + "/jky/dns";

	/**
	 * 保存线上接口切换链接到SD卡
	 * @param str
	 */
	public static void writeToSDFromStr(String str) {
		// Overwrites the fixed file each time; null is stored as an empty file, which
		// readFromSDCard reads back as "", the same as a missing file.
		File file = new File(DNS_FILE);
		// The mkdirs result is not checked; if the folder cannot be made, opening the stream
		// throws and the error is only logged.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(str == null ? new byte[0] : str.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Logger.e("FileHelper", "writeToSDFromStr: " + e.getMessage());
		}
	}

	/**
	 * 读取SD卡上保存的线上接口切换链接，没有时为空串
	 * @return String
	 */
	public static String readFromSDCard() {
		File file = new File(DNS_FILE);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length; the loop keeps reading because one read
			// may return fewer bytes, and stops early at end of stream, so only the bytes actually
			// read are decoded as UTF-8. Any IOException gives "".
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n == -1) {
					break;
				}
				read += n;
			}
			in.close();
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
