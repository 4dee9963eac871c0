package emas.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;

/**
 * One alias of a loaded keystore: its certificate, its private key and the keystore's provider.
 */
public class KeystoreEntry {

    private final KeyStore keyStore;
    private final String alias;
    /**
     * Not final and set after construction. It stays null, and isReady stays false, until
     * setPrivateKey is called.
     */
    private PrivateKey privateKey;

    public KeystoreEntry(KeyStore keyStore, String alias) {
        this.keyStore = keyStore;
        this.alias = alias;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * The alias's certificate, or null when the keystore has none for it.
     */
    public X509Certificate getCertificate() {
        try {
            // A certificate of another type makes this cast throw ClassCastException, which is not
            // caught here.
            return (X509Certificate) keyStore.getCertificate(alias);
        } catch (KeyStoreException e) {
            return null;
        }
    }

    public Provider getProvider() {
        return keyStore.getProvider();
    }

    /**
     * True when both the private key and the certificate are there.
     */
    public boolean isReady() {
        // The certificate is read from the keystore on every call, so the result follows the
        // store's current contents.
        return privateKey != null && getCertificate() != null;
    }
}
