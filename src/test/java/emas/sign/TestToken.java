/*
 * Builds a throwaway SoftHSM2 token for the signing tests and exposes it as a PKCS#11 keystore.
 * keyStore wipes the token directory and writes the config file. It then initialises a token with
 * a fixed PIN, logs in through SunPKCS11, stores a key and certificate per alias and logs out,
 * caching the result for the JVM. certificate makes test certificates with a chosen validity, key
 * usage and optional policy. run stops the setup when an external command fails.
 */
package emas.sign;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * A SoftHSM2 token under target/softhsm (where surefire's SOFTHSM2_CONF points) holding two
 * signing keys: "Signer", whose subject serialNumber is the SHA-256 hex of PAN, and "NoPan".
 */
@SuppressWarnings("deprecation")
public final class TestToken {

    /**
     * The tests need SoftHSM2 installed at this path.
     */
    public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String PIN = "1234";
    public static final String PAN = "ABCDE1234F";
    /**
     * Generated when the class loads, one pair per alias, before keyStore stores them.
     */
    public static final KeyPair KEYS = keyPair();
    public static final KeyPair NO_PAN_KEYS = keyPair();

    private static KeyStore keyStore;

    /** Creates the token once per test JVM and returns it as a logged-out keystore. */
    public static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File home = new File("target/softhsm").getAbsoluteFile();
            File tokens = new File(home, "tokens");
            // Clearing the token directory drops tokens left by earlier runs, so --free gets a
            // fresh slot.
            run("rm", "-rf", tokens.getPath());
            tokens.mkdirs();
            // Written before softhsm2-util runs, since that tool finds it through SOFTHSM2_CONF.
            Files.write(new File(home, "softhsm2.conf").toPath(),
                    ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes(StandardCharsets.UTF_8));
            run("softhsm2-util", "--init-token", "--free", "--label", "websigner", "--pin", PIN, "--so-pin", "5678");
            // A configuration string starting with "--" is read inline rather than as a file path.
            KeyStore token = KeyStore.getInstance("PKCS11", Security.getProvider("SunPKCS11").configure("--name = TestToken\nlibrary = " + LIBRARY));
            token.load(null, PIN.toCharArray());
            // Hex of a SHA-256 digest, 64 characters, which becomes the Signer subject's
            // serialNumber.
            String pan = Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(PAN.getBytes()));
            // Each certificate is signed with the entry's own private key, so no key stands behind
            // the issuer name.
            put(token, "Signer", KEYS, certificate(KEYS, "CN=Signer, SERIALNUMBER=" + pan, "CN=Websigner Test CA", 365, KeyUsage.digitalSignature, null));
            put(token, "NoPan", NO_PAN_KEYS, certificate(NO_PAN_KEYS, "CN=NoPan", "CN=Websigner Test CA", 365, KeyUsage.digitalSignature, null));
            keyStore = token;
            // Tests start from a logged-out token, so the first load must supply the PIN.
            logout();
        }
        return keyStore;
    }

    /** Ends the token login that this JVM holds, so the next load asks the PIN again. */
    public static void logout() throws Exception {
        ((AuthProvider) keyStore.getProvider()).logout();
    }

    /** A token keeps one entry per key, so each alias there needs its own key pair. */
    public static void put(KeyStore store, String alias, KeyPair keys, X509Certificate certificate) throws Exception {
        store.setKeyEntry(alias, keys.getPrivate(), "x".toCharArray(), new Certificate[]{certificate});
    }

    /** A certificate for the keys, valid from yesterday for the given days (negative: expired). */
    public static X509Certificate certificate(KeyPair keys, String subject, String issuer, int days, int keyUsage, String policy) throws Exception {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(now));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setSubjectDN(new X500Principal(subject));
        // For days = 365, the certificate is valid from one day ago until 365.5 days from now,
        // which PKCS7Generator.datevalid rounds down to 365. For days = -5, it is valid from ten
        // days ago until five days ago.
        generator.setNotBefore(new Date(now - (days < 0 ? 10 * day : day)));
        generator.setNotAfter(new Date(now + days * day + (days < 0 ? 0 : day / 2)));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
        if (policy != null) {
            generator.addExtension(X509Extensions.CertificatePolicies, false,
                    new DERSequence(new PolicyInformation(new DERObjectIdentifier(policy))));
        }
        byte[] encoded = generator.generate(keys.getPrivate()).getEncoded();
        // Re-parsing the encoding yields the platform's own X509Certificate class.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // A static initialiser cannot throw a checked exception, so any failure is wrapped.
            throw new IllegalStateException(e);
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the command's output to the test log; a non-zero exit code stops the
        // setup.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
    }
}
