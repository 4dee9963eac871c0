package emas.sign;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * Builds the PKCS#7 signature of the data to be signed with the selected keystore entry.
 */
public class PKCS7Generator {

    private final String alias;
    private final String tbs;
    private final KeystoreEntry keystoreEntry;
    private final boolean textOrFile;

    /**
     * textOrFile true signs the text itself; false signs the bytes that the hex text encodes.
     */
    public PKCS7Generator(String alias, String tbs, KeystoreEntry keystoreEntry, boolean textOrFile) {
        this.alias = alias;
        this.tbs = tbs;
        this.keystoreEntry = keystoreEntry;
        this.textOrFile = textOrFile;
    }

    /**
     * Whole days from now until the certificate expires; 0 or less once it has expired.
     */
    public int datevalid(KeystoreEntry entry) {
        long left = entry.getCertificate().getNotAfter().getTime() - System.currentTimeMillis();
        // Integer division truncates toward zero. 36 hours left gives 1, 12 hours left gives 0,
        // and 12 hours past expiry also gives 0.
        return (int) (left / (24L * 60 * 60 * 1000));
    }

    /**
     * Base64 of a SignedData with the content encapsulated, SHA-1 with RSA, signed attributes and
     * the signer certificate, signed through the entry's provider. Null on failure.
     */
    @SuppressWarnings("deprecation")
    public String generator(Logger myLogger) {
        try {
            // Hex mode needs an even count of hex digits. Any other text makes decodeHex throw,
            // which ends in the null return below.
            byte[] content = textOrFile ? tbs.getBytes(StandardCharsets.UTF_8) : Hex.decodeHex(tbs.toCharArray());
            X509Certificate certificate = keystoreEntry.getCertificate();
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSigner(keystoreEntry.getPrivateKey(), certificate, CMSSignedDataGenerator.DIGEST_SHA1);
            generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(Collections.singletonList(certificate))));
            // true encapsulates the content in the SignedData, so the output carries the signed
            // bytes, not a detached signature.
            CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(content), true,
                    keystoreEntry.getProvider());
            return Base64.encodeBase64String(signedData.getEncoded());
        } catch (Exception e) {
            // Callers must check for null; the error goes only to the given logger.
            myLogger.error("Signing failed for " + alias + ": " + e);
            return null;
        }
    }
}
