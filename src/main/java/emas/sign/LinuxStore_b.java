/*
 * Finds a PKCS#11 token on Linux through the platform's SunPKCS11 provider, then reads its
 * entries, certificates and private keys. Call init first: it stores the PIN and library path,
 * then tries a fixed sequence of inline provider configurations. It keeps the provider and
 * keystore from the first configuration that loads. getTableEntries reloads a keystore from that
 * provider, lists its entries through Util and replaces the shared loadedKeyStore. The key, entry
 * and certificate getters all read loadedKeyStore, so they see whichever load happened last.
 * Failures are printed and become null returns or a status string, not thrown exceptions.
 */
package emas.sign;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * Each instance carries mutable state from init into the later getters, so one instance serves one
 * token session, and callers must order their calls: init, then optionally getTableEntries, then
 * the readers.
 */
public class LinuxStore_b {

    /**
     * Keystore type passed to every KeyStore.getInstance call here, always paired with the
     * configured SunPKCS11 provider instance.
     */
    private static String keyStoreType = "PKCS11";
    /**
     * Stays null until getTableEntries succeeds, and is replaced on each later success.
     */
    private List<String> aliasesList = null;
    /**
     * The one keystore that getPrivateKey, getKeyStoreEntry and getCertificate read. A successful
     * init attempt sets it first; getTableEntries replaces it with a freshly loaded store.
     */
    private KeyStore loadedKeyStore = null;
    /**
     * Written only by getTableEntries; init loads into a local of the same name and publishes its
     * result through loadedKeyStore only.
     */
    KeyStore keystore = null;
    /**
     * Set by init and reused by getTableEntries for its reload. The caller's array reference is
     * stored without copying, so later changes to that array by the caller show up here.
     */
    char pin[] = null;
    /**
     * True while the current attempt is running or after one has loaded; each failure sets it back
     * to false so the next configuration block runs.
     */
    boolean tokenpresent = false;
    Provider initProvider = null;
    /**
     * Inline configuration text of the most recent attempt; after a success it holds the text that
     * worked.
     */
    String pkcs11ConfigSettings;
    /**
     * Provider from the most recent attempt. After a success, later blocks are skipped, so it
     * stays the provider getTableEntries needs. It is null if the last configure call threw.
     */
    Provider pkcs11Provider = null;
    /**
     * "success" after a load, null after a failure; init returns it unless a "load failed" message
     * ends the search early.
     */
    String status = null;
    String so_path = null;

    public Provider getInitProvider() {
        return initProvider;
    }

    /**
     * Reloads the token with the provider and PIN kept by init, so init must have succeeded first.
     * The four filter arguments go unchanged to Util.getTableEntries. Any exception, including one
     * from a provider left null, ends in a null return.
     */
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType,
            String certClass) {
        TableEntriesBean tableEntries = null;

        try {
            System.out.println("++++++++++++++ Added provider - " + pkcs11Provider + " ++++++++++++++");
            // Registers the configured provider globally before the keystore is built from it.
            Security.addProvider(pkcs11Provider);
            // Builds a new keystore instead of reusing loadedKeyStore, so the listing reflects the
            // token's contents at this moment.
            keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
            try {
                // A PKCS11 keystore takes no input stream; the PIN alone logs in to the token.
                keystore.load(null, pin);
            } catch (CertificateException ex) {
                // Returns without printing, and leaves aliasesList and loadedKeyStore as they
                // were.
                return null;
            }
            tableEntries = Util.getTableEntries(keystore, enableExpiryCheck, regexFilterIssuerName, certType,
                    certClass);
            // If Util returns null, this call throws; the exception is caught below and the method
            // returns null.
            aliasesList = tableEntries.getAliases();
            // The shared store is replaced only after listing succeeded, so a failed reload keeps
            // the store from the earlier load.
            loadedKeyStore = keystore;
            return tableEntries;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes a null key password, relying on the login already done when the keystore was loaded.
     * Returns null in three cases: no key under the alias, a key that is not a PrivateKey (the
     * cast throws and is caught), or no keystore loaded yet.
     */
    public PrivateKey getPrivateKey(String alias) {
        PrivateKey privateKey = null;
        try {
            Key key = loadedKeyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            privateKey = (PrivateKey) key;
            return privateKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Tries each known token vendor configuration in turn until a keystore loads
    public String init(char[] password, String soPath, Logger myLogger) {
        System.out.println("inside init");
        myLogger.info("inside init");
        // Kept for getTableEntries, which loads the token again with the same PIN.
        this.pin = password;
        // Every configuration below uses this one library path, including the attempts that also
        // name a slot.
        this.so_path = soPath;
        // Every init asks the token again, also after an earlier one loaded it.
        tokenpresent = false;
        // Shadows the field of the same name; only loadedKeyStore is updated on success.
        KeyStore keystore = null;
        // Holds the message of the latest failure and is never cleared by a later success. A
        // success is still returned, because only the exact text "load failed" triggers an early
        // return.
        String errormsg = null;

        System.out.println("--Loading inside Linux Store--");
        myLogger.info("--Loading inside Linux Store--");

        // Always true here after the reset above, so the first configuration is always tried.
        if (tokenpresent == false) {
            // Set before the attempt so that, on success, every later tokenpresent == false guard
            // skips its block.
            tokenpresent = true;
            System.out.println("Loading Certificate store inside Linux for Watchdata");
            myLogger.info("Loading Certificate store inside Linux for Watchdata");

            // For so_path /opt/p11.so this gives "name = SmartCard\nlibrary =/opt/p11.so", which
            // is passed as "--name = SmartCard\nlibrary =/opt/p11.so". No slot is given, so the
            // provider picks the slot.
            pkcs11ConfigSettings = "name = SmartCard\n" + "library =" + so_path;
            System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            // Cleared first, so a failing configure call leaves null here instead of the previous
            // attempt's provider.
            pkcs11Provider = null;

            try {
                // SunPKCS11 is configured with the settings inline ("--" prefix). A library load
                // failure at this point lands in the catch below like any other failure, so the
                // next configuration is tried.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                // Published only after load returned, so a failed attempt never replaces a store
                // loaded earlier.
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                // The reset of status and tokenpresent lets the next block run. An exception with
                // no message leaves errormsg null, which never equals "load failed", so the search
                // continues.
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Watchdata check in Linux - " + e);
                System.out.println("Failed for Watchdata check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg =>" + errormsg);
            }
        }

        // An exact, case-sensitive "load failed" message stops the whole search and is returned
        // instead of status. Any other message falls through to the next configuration.
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        } else if (tokenpresent == false) {
            tokenpresent = true;
            System.out.println("Loading Certificate store inside Linux for Trustkey");
            myLogger.info("Loading Certificate store inside Linux for Trustkey");

            // Produces the same text as the first attempt, so the identical configuration is tried
            // again.
            pkcs11ConfigSettings = "name = SmartCard" + "\nlibrary =" + so_path;
            System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Trustkey check in Linux - " + e);
                System.out.println("Failed for Trustkey check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg =>" + errormsg);
            }
        }

        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        } else if (tokenpresent == false) {
            tokenpresent = true;
            System.out.println("Loading Certificate store for epass2003");
            myLogger.info("Loading Certificate store inside Linux for epass2003");

            String pkcs11LibName = "libcastle.so.1.0.0";
            String name = "ePass2003";
            String PKCS11Library = "/usr/lib/redist/" + pkcs11LibName;
            // Wildcard attribute template for every object class and key type, setting CKA_TOKEN
            // and CKA_LOCAL to true.
            String ext = "attributes(*,*,*)=\n" + "{\n" + "CKA_TOKEN=true\n" + "CKA_LOCAL=true\n" + "}";

            // The name has no spaces, so replace(' ', '_') leaves it as is. Unlike the earlier
            // attempts, this configuration fixes slot 1 and adds compatibility attributes followed
            // by the template above.
            pkcs11ConfigSettings = "name = " + name.replace(' ', '_') + "\n" + "library = " + so_path + "\n slot = 1 "
                    + "\n attributes = compatibility \n" + ext;
            System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for epass2003 check in Linux - " + e);
                System.out.println("Failed for epass2003 check in Linuxstore - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg => " + errormsg);
            }
        }
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        } else if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Gemalto");
            System.out.println("Loading Certificate store inside Linux for Gemalto");

            // Same text as the first and second attempts.
            pkcs11ConfigSettings = "name = SmartCard" + "\nlibrary =" + so_path;
            System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Gemalto check in Linux - " + e);
                System.out.println("Failed for Gemalto check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg => " + errormsg);
            }
        }

        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        } else if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Moserbaer");
            System.out.println("Loading Certificate store inside Linux for Moserbaer");

            // Same text again; with this block, the plain name-and-library configuration has been
            // tried four times.
            pkcs11ConfigSettings = "name = SmartCard" + "\nlibrary =" + so_path;
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Moserbaer check in Linux - " + e);
                System.out.println("Failed for Moserbaer check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg => " + errormsg);
            }
        }

        // This is the last top-level check; the slot sequence below runs only if all five earlier
        // configurations failed.
        if ("load failed".equals(errormsg)) {
            System.out.println("Returning status");
            return errormsg;
        } else if (tokenpresent == false) {
            tokenpresent = true;
            // Tracks the slot sequence on its own. It stays true after a slot loads, which skips
            // every remaining slot block.
            boolean alpresent = true;

            // Slot-specific configuration: compatibility attributes, a wildcard template setting
            // CKA_TOKEN to true, and slot 0. The following blocks differ only in the slot number.
            pkcs11ConfigSettings = "name = eToken\n" + "library = "
                    + so_path + "\n" + "attributes = compatibility\n"
                    + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                    + "}\n" + "slot = 0";

            myLogger.info("Loading Certificate store inside Linux for Aladdin slot 0 ...");
            System.out.println("Loading Certificate store inside Linux for Aladdin slot 0 ...");
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";
                System.out.println("Keystore load status - " + status);
            } catch (Exception e) {
                System.out.println("Exception inside Linuxstore" + e);
                myLogger.error("Exception inside Linuxstore - " + e);
                alpresent = false;
                tokenpresent = false;
                status = null;
                errormsg = e.getMessage();

                System.out.println("error msg =>" + errormsg);
            }
            // Still case-sensitive here; the later slot checks use equalsIgnoreCase.
            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 1";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                    System.out.println("Keystore load status - " + status);
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }

            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 2";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                    System.out.println("Keystore load status - " + status);
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }
            // Unlike the earlier checks, this one ignores case. Any exception
            // whose message reads "load failed" ends the remaining Aladdin slot attempts and
            // returns that message instead of the status.
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 3";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                    System.out.println("Keystore load status - " + status);
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");

                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 0";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 0 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 0 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    // From here on, a successful load sets status without printing it.
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg => " + errormsg);
                }
            }
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 1";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 2";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            } else if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n" + "library = "
                        + so_path + "\n" + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n" + "CKA_TOKEN = true\n"
                        + "}\n" + "slot = 3";

                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Configuration settings - \n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - \n" + pkcs11ConfigSettings);

                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";
                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore..." + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
            }

            // Final early exit; if it does not apply, control reaches the status return below.
            if ("load failed".equalsIgnoreCase(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }
        }
        // Returns "success" if any attempt loaded. If all 13 attempts fail with messages other
        // than "load failed", status was last set to null, and null is returned.
        return status;
    }

    /**
     * Null until getTableEntries has succeeded.
     */
    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Builds the entry around the shared keystore and alias, then attaches the key from
     * getPrivateKey. The entry may therefore carry a null key when the alias has no private key.
     */
    public KeystoreEntry getKeyStoreEntry(String password, String alias, JDialog parentFrame) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry == null) {
            return null;
        }
        keystoreEntry.setPrivateKey(getPrivateKey(alias));
        return keystoreEntry;
    }

    /**
     * Does the same as the overload above: the same keystore and alias, with the key attached
     * through getPrivateKey.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry == null) {
            return null;
        }
        keystoreEntry.setPrivateKey(getPrivateKey(alias));
        return keystoreEntry;
    }

    /**
     * Returns null when the alias has no certificate or when the keystore throws
     * KeyStoreException.
     */
    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
        }
        return certificate;
    }

}
