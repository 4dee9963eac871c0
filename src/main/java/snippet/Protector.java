/*
 * Decrypts fixed Base64 AES ciphertexts and prints the plaintext; main runs only Decrypt_1.
 * customDecrypt gets its key from the PBKDF2 class. Decrypt_1 hashes a salt and password with
 * SHA-1, keeps the leading bytes as a 128-bit key and decrypts in CBC mode with a fixed 16-byte
 * IV.
 */
package snippet;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

public class Protector {

	private static final String ALGORITHM = "AES";
	private static final int ITERATIONS = 2;
	private static final byte[] keyValue = "YOUR_KEY_HERE".getBytes();

	private Key generateKey() throws Exception {
		SecureRandom sr = new SecureRandom();
		KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
		kgen.init(sr);
		kgen.init(128);
		SecretKey skey = kgen.generateKey();
		
		return skey;
		
	
	}
	
	public void customDecrypt() {
		
		try{
			
			String cipherText = "vOWrfdN69gYSw6xO7OzpQg==";
			String salt = "YOUR_SALT_HERE";
			String password = "YOUR_PASSWORD_HERE";
			
			// Asks for 32 bytes after 32 HMAC-SHA1 rounds, so AES runs with a 256-bit key.
			byte[] decoded = PBKDF2.deriveKey(password.getBytes(), salt.getBytes(), 32, 32);
			// Only the key's length is shown; the key itself is secret.
			System.out.println("Derived key: " + decoded.length + " bytes");
			SecretKeySpec secretKey = new SecretKeySpec(decoded, 0, decoded.length, ALGORITHM);	
			// The bare "AES" transformation takes the provider's default mode and padding, so init
			// below is given only the key.
			Cipher c = Cipher.getInstance(ALGORITHM);
		    byte[] iv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		    
		    IvParameterSpec ivspec = new IvParameterSpec(iv);
			c.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decodedValue = Base64.decode(cipherText);
			byte[] decValue = c.doFinal(decodedValue);
			
			String output = new String(decValue);
			System.out.println(output);			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public static void Decrypt_1() throws Exception {
		
		String saltString = "YOUR_SALT_HERE";
	    String deviceId = "YOUR_PASSWORD_HERE";
	    String toBeDecoded = "vOWrfdN69gYSw6xO7OzpQg==";
	    int keyLength = 128;
	    String iv = "SampleIV12345678";
			
	     byte[] data;
	    // Combine the two strings into one
	    String concatenated = saltString + deviceId;
	    MessageDigest messageDigest;
	    
	    messageDigest = MessageDigest.getInstance("SHA-1");
	    messageDigest.update(concatenated.getBytes("UTF-8"));
	    // SHA-1 yields 20 bytes; with keyLength 128 the key takes the first 128/8 = 16 of them.
	    byte[] digest = messageDigest.digest();
	    
	    // The first keyLength/8 bytes of the digest form the key
	    SecretKey secretKeySpec = new SecretKeySpec(digest, 0, keyLength/8, "AES");

	    // The IV string has 16 ASCII characters, matching the 16-byte block that CBC requires.
	    IvParameterSpec initialisationVector = new IvParameterSpec(iv.getBytes("UTF-8"));
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

	    data = Base64.decode(toBeDecoded);
	    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, initialisationVector);
	    // doFinal also strips the PKCS5 padding; a wrong key or IV usually ends in
	    // BadPaddingException, which goes to main.
	    data = cipher.doFinal(data, 0, data.length);
	    String temp=new String(data, "UTF-8");
	    System.out.println(temp);
	}

	public static void main(String[] args) {
		try {
			Protector.Decrypt_1();
		} catch (Exception e) {			
			e.printStackTrace();
		}

	}

}
