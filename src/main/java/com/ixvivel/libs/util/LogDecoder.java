package com.ixvivel.libs.util;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogDecoder {
	
    public static synchronized boolean writerStringToFile(String encrptyKey, String log, String filePath){
    	boolean isOk = false;
		BufferedWriter writer = null;
		CipherOutputStream encrptWriter = null;
		FileOutputStream fileWriter = null;
		try {
			if(!TextUtils.isEmpty(log) && !TextUtils.isEmpty(filePath)){
				if(TextUtils.isEmpty(encrptyKey)){
					writer = new BufferedWriter(new FileWriter(filePath, true));
					writer.write(log);
					writer.flush();
					isOk = true;
				}else{
					SecretKey secretKey = new SecretKeySpec(encrptyKey.getBytes(), "DES");
					Cipher encrypter = Cipher.getInstance("DES");
					encrypter.init(Cipher.ENCRYPT_MODE, secretKey); 
					fileWriter = new FileOutputStream(filePath, true);
					encrptWriter = new CipherOutputStream(fileWriter, encrypter);
					encrptWriter.write(log.getBytes());
					isOk = true;
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {}
		close(writer);
		close(encrptWriter);
		close(fileWriter);
		return isOk;
    }
    
	public static void decodeFile(String originLogFile, String decodeLogFile, String dkey) {
		FileInputStream fileReader = null;
		CipherInputStream encrptReader = null;
		FileOutputStream fileWriter = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(dkey.getBytes());  
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
			SecretKey securekey = keyFactory.generateSecret(dks);  
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
			byte[] buffer = new byte[1024];
			fileReader = new FileInputStream(originLogFile);
			fileWriter = new FileOutputStream(decodeLogFile);
			encrptReader = new CipherInputStream(fileReader, cipher);
			int i;
	        while((i = encrptReader.read(buffer)) != -1){
	        	String tmp = new String(buffer, 0, i);
				tmp = tmp.replaceAll("[\\u0000-\\u0009\\u000E-\\u001F\\u007F\\u0080-\\u009F]", ""); 
	            byte[] cleaned = tmp.getBytes();
	            fileWriter.write(cleaned);
	        }
	        fileWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		close(encrptReader);
		close(fileReader);
		close(fileWriter);
	}
	
	public synchronized static void subFile(String originFile){
		 try {
			 File logFile = new File(originFile);
			 if(logFile.length() >= 1024 * 1024 * 8){
				 if(logFile.length() > Integer.MAX_VALUE){
					 logFile.delete();
				 }else{
					 File tmpFile = new File(originFile + "_tmp");
					 FileInputStream fileReader = null;
					 FileOutputStream fileWriter = null;
					 try {
						 fileReader = new FileInputStream(logFile);
						 fileWriter = new FileOutputStream(tmpFile);
						 fileReader.getChannel().position(logFile.length() - (1024 * 1024 * 4));
						 fileWriter.getChannel().transferFrom(fileReader.getChannel(), 0, (1024 * 1024 * 4));
					 } catch (Exception e) {
						e.printStackTrace();
					 } finally {
						 close(fileReader);
						 close(fileWriter);
					 }
					 if(tmpFile.exists()){
						 if(logFile.delete()){
							 tmpFile.renameTo(logFile);
						 }
					 }
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	public synchronized static boolean mergeFile(String desAbsPath, List<String> sourceFileList){
		FileInputStream fileReader = null;
		FileOutputStream fileWriter = null;
		try {
			File desFile = new File(desAbsPath);
			File parentFile = desFile.getParentFile();
			if(!parentFile.exists()){
				parentFile.mkdirs();
			}
			if(desFile.exists()){
				desFile.delete();
				desFile.createNewFile();
			}
			fileWriter = new FileOutputStream(desFile);
			for (String sourceAbsPath : sourceFileList) {
				if(!TextUtils.isEmpty(sourceAbsPath)){
					File sourceFile = new File(sourceAbsPath);
					if(sourceFile.exists()){
						fileReader = new FileInputStream(sourceFile);
						FileChannel fileChannel = fileReader.getChannel();
						fileChannel.transferTo(0, sourceFile.length(), fileWriter.getChannel());
					}
				}
			}
			close(fileReader);
			close(fileWriter);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		close(fileReader);
		close(fileWriter);
		return false;
	}
	
	public static void close(Closeable closeable){
		try {
			if(closeable != null){
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
