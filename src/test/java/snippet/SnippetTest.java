/*
 * Runs the snippet programs and checks what they print. run swaps System.out for a buffer around a
 * call and restores it afterwards; the tests then match the sample output, an AES-CBC round trip,
 * the absence of a derived key in Protector's output, and PBKDF2 results against fixed vectors.
 */
package snippet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class SnippetTest {

	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			// Restored even when the snippet throws, so later tests print to the console again.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void getTbsDataPrintsTheSampleSerialAndContent() {
		String printed = run(() -> GetTBSdata.main(new String[0]));
		// The serial and the content must be the first two printed lines.
		assertTrue(printed, printed.startsWith("2000001244" + System.lineSeparator() + "test"));
	}

	@Test
	public void encryptDecryptGivesTheMessageBack() {
		String printed = run(() -> {
			try {
				EncryptDecrypt.main(new String[0]);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped to fail the test.
				throw new AssertionError(e);
			}
		});
		assertTrue(printed, printed.contains("Decrypted: PasswordToEncrypt"));
	}

	@Test
	public void generateKeyandDecryptUsesTheGivenKeyAndIv() throws Exception {
		byte[] key = bytes("0123456789abcdef");
		byte[] iv = bytes("fedcba9876543210");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A 16-byte key and 16-byte IV give AES-128 in CBC mode with PKCS5 padding.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(bytes("Hello"));
		String printed = run(() -> {
			try {
				new EncryptDecrypt().generateKeyandDecrypt(Base64.encodeBase64String(key), Base64.encodeBase64String(iv), data);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The exact match means the method prints the plaintext and nothing else.
		assertEquals("Hello" + System.lineSeparator(), printed);
	}

	@Test
	public void protectorPrintsNoDerivedKey() throws Exception {
		String printed = run(() -> new Protector().customDecrypt());
		// The third argument is the iteration count and the fourth the key length in bytes, as the
		// vector test below shows: 32 iterations, 32 bytes.
		byte[] key = PBKDF2.deriveKey(bytes("YOUR_PASSWORD_HERE"), bytes("YOUR_SALT_HERE"), 32, 32);
		assertFalse(printed, printed.contains(Base64.encodeBase64String(key)));
	}

	@Test
	public void pbkdf2MatchesRfc6070() throws Exception {
		// One iteration and a 20-byte key, which fits in a single HMAC-SHA1 block.
		assertArrayEquals(Hex.decodeHex("0c60c80f961f0e71f3a9b524af6012062fe037a6".toCharArray()),
				PBKDF2.deriveKey(bytes("password"), bytes("salt"), 1, 20));
		// 25 bytes: longer than one 20-byte HMAC-SHA1 block
		assertArrayEquals(Hex.decodeHex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038".toCharArray()),
				PBKDF2.deriveKey(bytes("passwordPASSWORDpassword"), bytes("saltSALTsaltSALTsaltSALTsaltSALTsalt"), 4096, 25));
	}

	/**
	 * ASCII bytes keep the inputs byte-exact for the fixed vectors.
	 */
	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
