package snippet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class SnippetTest {

	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void getTbsDataPrintsTheSampleSerialAndContent() {
		String printed = run(() -> GetTBSdata.main(new String[0]));
		assertTrue(printed, printed.startsWith("2000001244" + System.lineSeparator() + "test"));
	}

	@Test
	public void encryptDecryptGivesTheMessageBack() {
		String printed = run(() -> {
			try {
				EncryptDecrypt.main(new String[0]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(printed, printed.contains("Decrypted: PasswordToEncrypt"));
	}

	@Test
	public void pbkdf2MatchesRfc6070() throws Exception {
		assertArrayEquals(Hex.decodeHex("0c60c80f961f0e71f3a9b524af6012062fe037a6".toCharArray()),
				PBKDF2.deriveKey(bytes("password"), bytes("salt"), 1, 20));
		// 25 bytes: longer than one 20-byte HMAC-SHA1 block
		assertArrayEquals(Hex.decodeHex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038".toCharArray()),
				PBKDF2.deriveKey(bytes("passwordPASSWORDpassword"), bytes("saltSALTsaltSALTsaltSALTsaltSALTsalt"), 4096, 25));
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
