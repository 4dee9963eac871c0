/*
 * Opens the current user's Windows certificate store and serves its entries to the signing dialog.
 * init must run first: it puts the loaded keystore in loadedKeyStore, which every method but
 * getAliasesList reads. Each getTableEntries overload passes more or fewer filters to
 * Util.getTableEntries and remembers the aliases it returns, so getAliasesList matches the rows of
 * the table last built. Failures are printed and end in null, or in an entry without a key.
 */
package emas.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * The Windows certificate store (SunMSCAPI "Windows-MY"), listed like LinuxStore lists a token.
 * Only Windows JDKs have this keystore type.
 */
public class WindowsStore {

    private static String keyStoreType = "Windows-MY";

    /**
     * Null until a getTableEntries call succeeds; a failed call leaves the earlier list in place.
     */
    private List<String> aliasesList = null;

    private KeyStore loadedKeyStore = null;

    /**
     * The store needs no password: both arguments are unused. Returns "success" or null.
     */
    public String init(char[] password, Logger myLogger) {
        try {
            KeyStore keystore = KeyStore.getInstance(keyStoreType);
            // This store type is opened from no stream and with no password.
            keystore.load(null, null);
            loadedKeyStore = keystore;
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType) {
        try {
            return keepAliases(Util.getTableEntries(loadedKeyStore, enableExpiryCheck, regexFilterIssuerName, certType));
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType, String certClass) {
        try {
            return keepAliases(Util.getTableEntries(loadedKeyStore, enableExpiryCheck, regexFilterIssuerName, certType, certClass));
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType, String certClass,
            String tokenDetails, Logger myLogger) {
        try {
            return keepAliases(Util.getTableEntries(loadedKeyStore, enableExpiryCheck, regexFilterIssuerName, certType, certClass,
                    tokenDetails, myLogger));
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    private TableEntriesBean keepAliases(TableEntriesBean tableEntries) {
        // Remembering the aliases here keeps getAliasesList in step with the table the caller is
        // about to show.
        aliasesList = tableEntries.getAliases();
        return tableEntries;
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    public Certificate getCertificate(String alias) {
        try {
            // Null when the store has no entry under the alias, or when the lookup throws.
            return loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            return null;
        }
    }

    /**
     * The key is read with a null password; the store asks the user itself when it needs one.
     */
    public KeystoreEntry getKeyStoreEntry(String alias, JDialog parentFrame) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        try {
            keystoreEntry.setPrivateKey((PrivateKey) loadedKeyStore.getKey(alias, null));
        } catch (Exception e) {
            // On failure the entry keeps a null key, so its isReady answers false.
            e.printStackTrace();
        }
        return keystoreEntry;
    }
}
