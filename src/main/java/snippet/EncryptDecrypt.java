package snippet;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.util.encoders.Base64;

public class EncryptDecrypt {
	private static String salt;
    private static int iterations = 65536;//-- Number of PBKDF2 iterations used to derive the key
    
    private static int keySize = 128; //-- Size of the derived key in bits
    private static byte[] ivBytes;
    private static SecretKey secretKey;

	public static void main(String[] args) throws Exception {

		// Get the Salt.
		salt = getSalt();
		// The AES key is derived from a random password of this run, not from the text itself.
		byte[] passwordBytes = new byte[20];
		new SecureRandom().nextBytes(passwordBytes);
		char[] password = DatatypeConverter.printBase64Binary(passwordBytes).toCharArray();
		char[] message = "PasswordToEncrypt".toCharArray();
		
		System.out.println("Message: " + String.valueOf(message));
		System.out.println("Encrypted: " + encrypt(password, message));  // encryption
		// Each encrypt call replaces secretKey and ivBytes, so the decrypt below uses the key and
		// IV from this second call, not the one printed above.
		String data = encrypt(password, message);
		System.out.println("data--" + data);
		System.out.println("Decrypted: "+decrypt(DatatypeConverter.parseBase64Binary(data))); // decryption
		
		String b = "MsmcnmwUiSXvBzWAdcxjgw==";
		String c = "YOUR_SALT_HERE";
		String d = "YOUR_PASSWORD_HERE";
	}

	public static String encrypt(char[] password, char[] message) throws Exception
    {
        // salt must be set before encrypt is called; getBytes uses the platform default charset.
        byte[] saltBytes = salt.getBytes(); 
        
        System.out.println("SaltBytes---"+saltBytes);
        
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(password, saltBytes, iterations, keySize);

        secretKey= factory.generateSecret(spec);
       
        // With keySize 128 the PBKDF2 output is 16 bytes, which makes this an AES-128 key.
        SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
        
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        
        cipher.init(Cipher.ENCRYPT_MODE, secret); 
        
        // init was given no IV, so the cipher generates a random one; it is kept here because
        // decrypt cannot rebuild it.
        ivBytes = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
        byte[] encryptedTextBytes = cipher.doFinal(String.valueOf(message).getBytes("UTF-8"));
       
        
        return DatatypeConverter.printBase64Binary(encryptedTextBytes);   
    }
	
	public static String decrypt(byte[] data) throws Exception
    {    	              
        // Relies on encrypt having run first to set secretKey and ivBytes.
        SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
                
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        
        // Decrypt with the IV produced by the last encryption
        cipher.init(Cipher.DECRYPT_MODE, secret,new IvParameterSpec(ivBytes));
        
        byte[] decryptedTextBytes = null;
        
        try
        {
            // On a block size or padding failure the trace is printed and the exception goes on
            // to the caller.
            decryptedTextBytes = cipher.doFinal(data);
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
            throw e;
        }
       
        return new String(decryptedTextBytes);
    }
	
	public void generateKeyandDecrypt(String cipherB64, String ivB64, byte[] strToDecrypt) throws Exception {
		 
	    // Decode the caller's base64 key and IV to byte arrays
	    byte[] encryptKey = Base64.decode(cipherB64);
	    // AES/CBC accepts only a 16-byte IV; any other decoded length makes init throw.
	    byte[] IV = Base64.decode(ivB64);
	     
	    // Generate the SecretKey object from the byte array
	    SecretKeySpec skeySpec = new SecretKeySpec(encryptKey,"AES");
	        
	    // Generate IV
	    IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
	     
	    // Generate the cipher object
	    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
	     
	    // Decrypt the data
	    byte[] original = cipher.doFinal(strToDecrypt);
	     
	    // Convert the byte[] to string
	    String decrypted = new String(original);
	     
	    System.out.println(decrypted);
	     
	}
	
 
    /**
     *  Returns a random salt built from 20 random bytes.
     * */
    public static String getSalt() throws Exception
    {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");        
        // The 20 random bytes become a String through the default charset.
        byte[] salt = new byte[20];        
        sr.nextBytes(salt);
        
        return new String(salt);
    }

}
