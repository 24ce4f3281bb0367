/*
 * Encrypts bytes with an RSA public key. loadPublicKey turns a Base64 X.509 key into a PublicKey,
 * and encryptData applies it with PKCS#1 v1.5 padding.
 */
package com.ixvivel.libs.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RsaUtils {

	/** 由Base64编码的X.509公钥生成PublicKey */
	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
	}

	/** 用公钥加密（RSA/ECB/PKCS1Padding） */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The padding takes 11 bytes, so a 2048-bit key accepts at most 245 bytes of data, and
		// longer input throws.
		return cipher.doFinal(data);
	}
}
