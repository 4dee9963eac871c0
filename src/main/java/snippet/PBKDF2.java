package snippet;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 key derivation based on an HMAC pseudo random function.
 */
public class PBKDF2 {

	public static byte[] deriveKey(
	                               byte[] password,
	                               byte[] toHash,
	                               int iterations,
	                               int dkLen)
	                               throws NoSuchAlgorithmException,
	                               InvalidKeyException {
		// The two-argument-short overload always uses HmacSHA1, with a 20-byte block.
		return deriveKey("HmacSHA1",
	        password, toHash, iterations, dkLen);
	}

	public static byte[] deriveKey(
	                               String algorithm,
	                               byte[] password,
	                               byte[] msg,
	                               int c,
	                               int dkLen)
	                               throws NoSuchAlgorithmException,
	                               InvalidKeyException {
		// The password bytes are the HMAC key, so every U_j below is keyed by them.
		SecretKeySpec prf = new SecretKeySpec(password, algorithm);
		Mac digestAlgorithm = Mac.getInstance(algorithm);
		digestAlgorithm.init(prf); // now it's ready to run as a random
										// function

		int hLen = digestAlgorithm.getMacLength();
		// number of blocks computed; the result is truncated to dkLen below
		int l = Math.max(dkLen, hLen);

		// number of octets beyond the full blocks
		int r = dkLen - (l - 1) * hLen;

		// Example with HmacSHA1, dkLen 32: hLen is 20 and l is 32, so 640 bytes are computed here.
		byte[] derivedKey = new byte[l * hLen];
		int offset = 0;
		for (int i = 1; i <= l; i++) {
			F(derivedKey, offset, digestAlgorithm, msg, c, i);
			offset += hLen;
		}

		// In that example r is 32 - 31*20 = -588, so the result is cut to the first 32 bytes.
		if (r < hLen) {
			// We need to truncate the derived key.
			byte[] derivedKeyClipped = new byte[dkLen];
			System.arraycopy(derivedKey, 0, derivedKeyClipped, 0, dkLen);
			return derivedKeyClipped;
		}
		return derivedKey;
	}

	/**
	 * Computes one PBKDF2 block F = U_1 xor U_2 xor ... xor U_c, where
	 * U_1 = PRF(Password, Salt || INT(blockIndex)) and U_j = PRF(Password, U_j-1),
	 * and writes it into dest at offset.
	 */
	private static void F(byte[] dest, int offset, Mac digestAlgorithm, byte[] data, int itersCount, int blockIndex) {

		int hLen;
		byte[] U_j;

		int i;
		hLen = digestAlgorithm.getMacLength();

		byte[] U_j_minus_1;

		byte[] F;
		// F starts as U_1 and collects the XOR of every later U_j.
		F = new byte[hLen];

		// U_1 = PRF(Password, Salt || INT (i))
		byte[] data_and_intBE_i;

		// The four extra bytes hold the block index as a big-endian 32-bit number.
		data_and_intBE_i = new byte[data.length + 4]; // Salt plus 32 bits
		System.arraycopy(data, 0, data_and_intBE_i, 0, data.length);
		INT(data_and_intBE_i, data.length, blockIndex); // in memory: Salt||INT(i)
		U_j_minus_1 = digestAlgorithm.doFinal(data_and_intBE_i);
		System.arraycopy(U_j_minus_1, 0, F, 0, hLen); // write first hLen
														// bytes

		// we have calculated U_1 now
		// iterate from 2 to c
		for (i = 2; i <= itersCount; i++) {
			// Each U_j is the MAC of the previous U, not of the salt.
			U_j = digestAlgorithm.doFinal(U_j_minus_1);
			U_j_minus_1 = U_j;

			// F = F xor U_j
			xor(F, U_j);
		}
		// ok, now copy F to the derived key
		System.arraycopy(F, 0, dest, offset, hLen);
	}

	private static void xor(
	                        byte[] dest,
	                        byte[] src) {
		// xors src into dest
		for (int i = 0; i < dest.length; i++) {
			// Both arrays are hLen bytes long, the MAC output length.
			dest[i] ^= src[i];
		}
	}

	/**
	 * Writes i at offset of the array as a BigEndian 32 bit number
	 * 
	 * @param dest
	 * @param offset
	 * @param i
	 */
	private static void INT(
	                        byte[] dest,
	                        int offset,
	                        int i) {
		// The byte cast keeps the low 8 bits of each quotient; blockIndex 1 gives 00 00 00 01.
		dest[offset + 0] = (byte) (i / (256 * 256 * 256)); // BigEndian
		dest[offset + 1] = (byte) (i / (256 * 256));
		dest[offset + 2] = (byte) (i / (256));
		dest[offset + 3] = (byte) (i);
	}

	private PBKDF2() {
	}
}
