/*
 * Decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key made from a fixed
 * string and a fixed 16-byte IV. decrypt passes DECRYPT_MODE to crypt, which builds a fresh Cipher
 * through createCipher on each call, so no cipher state carries over between calls.
 */
package kr.co.d2.jitong.wifi.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 클라이언트 및 서버간 데이터 <br>
 * 복호화 클래스
 * 
 */
public class CryptoService {
	/**
	 * Its UTF-8 bytes become the AES key; Cipher.init throws InvalidKeyException unless that byte
	 * count is 16, 24 or 32.
	 */
	private final String key = "PLACEHOLDER_AES_KEY_32_BYTES_XXX"; // 32자 (256bit)
	/**
	 * The IV must be 16 bytes, the AES block size, or init throws
	 * InvalidAlgorithmParameterException; the same array serves every call.
	 */
	private final byte[] ivBytes = new byte[16];

	public CryptoService() {
	}

	private Cipher createCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		cipher.init(mode, keySpec, ivSpec);
		return cipher;
	}

	private byte[] crypt(int mode, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		Cipher cipher = createCipher(mode);
		// doFinal throws IllegalBlockSizeException if the input length is not a multiple of 16 and
		// BadPaddingException if the padding check fails, for instance with a wrong key; a 32-byte
		// input yields 16 to 31 bytes.
		byte[] ret = cipher.doFinal(src);
		return ret;
	}

	public byte[] decrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		byte[] decrypted = crypt(Cipher.DECRYPT_MODE, encrypted);
		return decrypted;
	}
}
