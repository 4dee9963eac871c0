/*
 * Finds a PKCS#11 hardware token on Linux by trying a fixed list of driver libraries through the
 * SunPKCS11 provider, then serves certificates, aliases and private keys from the keystore that
 * opened. init must run first: it stores the PIN, configures a provider for each candidate library
 * in turn and keeps the first keystore that loads in loadedKeyStore, with its provider in
 * pkcs11Provider. getTableEntries reuses that provider and PIN to open a fresh keystore, builds
 * the table entries and records their aliases, replacing loadedKeyStore when it succeeds. The key,
 * certificate and entry lookups all read loadedKeyStore, so they see whichever of those two calls
 * last succeeded.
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
import java.util.List;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * The fields below carry the PIN, the chosen provider and the open keystore from init into the
 * later lookups, so one instance works with one token at a time.
 */
public class LinuxStore {

    /**
     * KeyStore type requested from each configured SunPKCS11 provider; that provider exposes the
     * token's objects under this type name.
     */
    private static String keyStoreType = "PKCS11";

    /**
     * Aliases from the last successful getTableEntries; null until then, and left unchanged when
     * that call fails.
     */
    private List<String> aliasesList = null;

    /**
     * The keystore every lookup reads; set by a successful init attempt or a successful
     * getTableEntries, and null before either succeeds.
     */
    private KeyStore loadedKeyStore = null;

    /**
     * Working keystore for getTableEntries only; init declares a local of the same name and never
     * writes this field.
     */
    KeyStore keystore = null;

    /**
     * PIN stored by init and passed as the load password on every keystore load, including the
     * reload in getTableEntries; the caller's array is kept by reference.
     */
    char[] pin = null;

    /**
     * Stop flag for the driver search in init: each attempt sets it before trying and its catch
     * clears it, so it stays true only after a load succeeds and all later attempts are then
     * skipped.
     */
    boolean tokenpresent = false;

    Provider initProvider = null;

    /**
     * Inline SunPKCS11 configuration text of the most recent attempt, whether it succeeded or not.
     */
    String pkcs11ConfigSettings;
    /**
     * Provider from the most recent init attempt; after a success it is the provider behind
     * loadedKeyStore, which getTableEntries reopens, and it is null when configure itself threw.
     */
    Provider pkcs11Provider = null;
    /**
     * Outcome of the latest init, either "success" or null; init returns it when no attempt ended
     * the search early.
     */
    String status = null;
    String so_path = null;

    public Provider getInitProvider() {
        return initProvider;
    }

    /**
     * Reopens the token through the provider chosen by init, so init must have succeeded first. It
     * loads a new keystore with the stored PIN, passes it and the four filters to
     * Util.getTableEntries, then records the aliases and makes this keystore the one the lookups
     * read. Any failure returns null and leaves aliasesList and loadedKeyStore as they were.
     */
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType, String certClass) {
        try {
            System.out.println("++++++++++++++ Added provider - "+pkcs11Provider+" ++++++++++++++");
            // Security.addProvider returns -1 without adding when a provider of the same name is
            // already installed, so repeated calls do not stack copies.
            Security.addProvider(pkcs11Provider);
            keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
            try {
                // A PKCS11 keystore is loaded from no stream; the PIN is what logs in to the
                // token.
                keystore.load(null, pin);
            } catch (java.security.cert.CertificateException ex) {
                // A certificate error during load returns null at once, without the stack trace
                // the other failures print.
                return null;
            }
            TableEntriesBean tableEntries = Util.getTableEntries(keystore, enableExpiryCheck, regexFilterIssuerName, certType, certClass);
            // The fields change only after the entries were built, so an exception in
            // Util.getTableEntries or a null result from it leaves the earlier aliases and
            // keystore in place.
            aliasesList = tableEntries.getAliases();
            loadedKeyStore = keystore;
            return tableEntries;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } // KeyStoreException ke throws when a new instance is created for the keystore
        catch (Exception e) {
            e.printStackTrace();
        }
        // Every caught exception ends here, including the one thrown when init never set a
        // provider, so callers must treat null as failure.
        return null;
    }

    /**
     * Looks up the alias in loadedKeyStore with no key password, relying on the PIN login done
     * when the keystore was loaded. Returns null when the alias has no key, when the key is not a
     * private key (the failed cast is caught), or when the lookup throws, for example before any
     * keystore is loaded.
     */
    public PrivateKey getPrivateKey(String alias) {
        try {
            Key key = loadedKeyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            return (PrivateKey) key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the fixed driver list in order and stops at the first library whose keystore loads
     * with password as PIN. Returns "success" when one loads, null when every attempt fails, or
     * the text "load failed" as soon as any attempt fails with exactly that message, in which case
     * no further drivers are tried. myLogger must be non-null, as it is used before any attempt.
     */
    public String init(char[] password, Logger myLogger) {
        System.out.println("inside init");
        myLogger.info("inside init");
        // Stored before any attempt so getTableEntries can reuse the same PIN later.
        pin = password;
        // Every init asks the token again, also after an earlier one loaded it.
        tokenpresent = false;
        // This local shadows the field; init publishes its result only through loadedKeyStore and
        // pkcs11Provider.
        KeyStore keystore = null;
        // Holds the message of the latest failed attempt and is never reset, so after a later
        // success it still carries an earlier message, which the checks below have already let
        // through.
        String errormsg = null;
        System.out.println("--Loading inside Linux Store--");
        myLogger.info("--Loading inside Linux Store--");

// watchdata certificate store 
        if (tokenpresent == false) {
            // Set before trying so that a success leaves it true and skips every later block; the
            // catch clears it so the next driver runs.
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Watchdata");
            System.out.println("Loading Certificate store inside Linux for Watchdata");
            // Minimal inline configuration: only a provider name and the driver library path.
            pkcs11ConfigSettings = "name = SmartCard\n" + "library =" + "/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";
            System.out.println("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);

            // Cleared before each attempt so that a failing configure leaves null here rather than
            // the previous driver's provider.
            pkcs11Provider = null;

            try {
                // The registered SunPKCS11 provider is configured with the settings inline ("--"
                // prefix). If the driver library cannot be loaded, the exception counts as a failed
                // attempt and the next driver is tried.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                // Loading is where the token is actually reached; a driver that finds no token or
                // rejects the PIN throws here and the catch moves on.
                keystore.load(null, pin);

                // Only a load that returned normally becomes the keystore the lookups use.
                loadedKeyStore = keystore;
                status = "success";

            } catch (Exception e) {
                // status is reset so that a "success" left by an earlier init call cannot become
                // this call's result.
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Watchdata check in Linux - " + e);
                System.out.println("Failed for Watchdata check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg =>" + errormsg);
            }
        }

        // A failure whose message is exactly "load failed" ends the search and becomes the return
        // value; any other message, or a null one, falls through to the next driver.
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }

        // Second driver, same minimal configuration with another library path; reached only when
        // the first attempt failed with some other message.
        if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Trustkey");
            System.out.println("Loading Certificate store inside Linux for Trustkey");
            pkcs11ConfigSettings = "name = SmartCard\n" + "library =/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";
            System.out.println("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";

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
        }

// epass2003
        if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for epass2003");
            System.out.println("Loading Certificate store for epass2003");
            String pkcs11LibName = "libcastle.so.1.0.0";
            String name = "ePass2003";
            String PKCS11Library = "/usr/lib/redist/" + pkcs11LibName;
            // Template for every object class, key type and key algorithm (the three wildcards)
            // that sets CKA_TOKEN and CKA_LOCAL to true.
            String ext = "attributes(*,*,*)=\n{\nCKA_TOKEN=true\n" + "CKA_LOCAL=true\n" + "}";
            // Spaces in the name become underscores; this name has none, so it passes through
            // unchanged. The text lists the name, the library, slot 1, the compatibility line and
            // the template above.
            pkcs11ConfigSettings
                    = (new StringBuilder()).append("name = ").append(name.replace(' ', '_')).append("\n").append("library = ").append(PKCS11Library).append("\n slot = 1 ").append("\n attributes = compatibility \n").append(ext).toString();
            System.out.println("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";

            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for epass2003 check in Linux - " + e);
                System.out.println("Failed for epass2003 check in Linuxstore - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg => " + errormsg);
            }
        }
        // Same early exit as after the earlier drivers, so a "load failed" here prevents the
        // remaining drivers from being tried.
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }

        // gemalto		
        if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Gemalto");
            System.out.println("Loading Certificate store inside Linux for Gemalto");
            pkcs11ConfigSettings = "name = SmartCard\n" + "library =/usr/lib/pkcs11/libgtop11dotnet.so";
            System.out.println("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);

            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";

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
        }

        //Moser Baer
        if (tokenpresent == false) {
            tokenpresent = true;
            myLogger.info("Loading Certificate store inside Linux for Moserbaer");
            System.out.println("Loading Certificate store inside Linux for Moserbaer");
            pkcs11ConfigSettings = "name = SmartCard\n" + "library =/usr/lib/libaetpkss.so.3.0.2510";
            System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";

            } catch (Exception e) {
                status = null;
                tokenpresent = false;
                myLogger.error("Failed for Moserbaer check in Linux - " + e);
                System.out.println("Failed for Moserbaer check in Linux - " + e);
                errormsg = e.getMessage();
                System.out.println("error msg => " + errormsg);
            }
        }

        if ("load failed".equals(errormsg)) {
            System.out.println("Returning status");
            return errormsg;
        }

        //Aladdin
        if (tokenpresent == false) {
            tokenpresent = true;
            // alpresent gates the slot retries inside this block the way tokenpresent gates the
            // blocks: set before an attempt and cleared by its catch.
            boolean alpresent = true;
            // Besides the library path, this configuration adds the compatibility attributes, a
            // CKA_TOKEN template for all objects and an explicit slot; only the slot and the
            // library path change across the eight attempts.
            pkcs11ConfigSettings
                    = "name = eToken\n"
                    + "library = /usr/lib/libeTPkcs11.so\n"
                    + "attributes = compatibility\n"
                    + "attributes(*, *, *) = {\n"
                    + "CKA_TOKEN = true\n"
                    + "}\n"
                    + "slot = 0";
            myLogger.info("Loading Certificate store inside Linux for Aladdin slot 0 ...");
            System.out.println("Loading Certificate store inside Linux for Aladdin slot 0 ...");
            System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
            myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
            pkcs11Provider = null;

            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                loadedKeyStore = keystore;
                status = "success";

            } catch (Exception e) {
                // catch the exception and get the status
                System.out.println("Exception inside Linuxstore" + e);
                myLogger.error("Exception inside Linuxstore - " + e);
                alpresent = false;
                tokenpresent = false;
                status = null;
                errormsg = e.getMessage();
                System.out.println("error msg =>" + errormsg);
            }
            // Each slot attempt is followed by the same "load failed" check, so such a failure on
            // any slot ends init immediately.
            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }
            // Slot 1 is tried only when slot 0 failed; a slot 0 success leaves alpresent true and
            // skips this and every later retry.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 1";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 1 ...");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    // catch the exception and get the status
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
            }

            // Slot 2 under the same path, reached only after slots 0 and 1 both failed with other
            // messages.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 2";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 2 ...");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    // catch the exception and get the status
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
            }

            // Slot 3 under the same path, the last try with the first library location.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 3";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 3 ...");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    // catch the exception and get the status
                    System.out.println("Exception inside Linuxstore - " + e);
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
            }

            // After all four slots under the first path fail, the same four slots are tried with
            // the library from the lib64 directory, starting again at slot 0.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib64/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 0";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 0");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 0...");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore - " + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg => " + errormsg);
                }
            }
            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }

            // Slot 1 under the lib64 path, reached only when its slot 0 failed.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib64/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 1";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 1");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 1");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore - " + e);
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
            }

            // Slot 2 under the lib64 path.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib64/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 2";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 2");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 2");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore - " + e);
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
            }

            // Slot 3 under the lib64 path, the final attempt of the whole search.
            if (alpresent == false) {
                alpresent = true;
                pkcs11ConfigSettings
                        = "name = eToken\n"
                        + "library = /usr/lib64/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 3";
                myLogger.info("Loading Certificate store inside Linux for Aladdin slot 3");
                System.out.println("Loading Certificate store inside Linux for Aladdin slot 3");
                System.out.println("Configuration settings. " + "\n" + pkcs11ConfigSettings);
                myLogger.info("Configuration settings - " + "\n" + pkcs11ConfigSettings);
                pkcs11Provider = null;

                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    loadedKeyStore = keystore;
                    status = "success";

                } catch (Exception e) {
                    System.out.println("Exception inside Linuxstore - " + e);
                    myLogger.error("Exception inside Linuxstore - " + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = null;
                    errormsg = e.getMessage();
                    System.out.println("error msg =>" + errormsg);
                }
                // This final check sits inside the last retry, so it runs only when that retry
                // ran.
                if ("load failed".equals(errormsg)) {
                    System.out.println("returning status");
                    return errormsg;
                }

            }

            
        }
        // Reached only when no attempt failed with "load failed": "success" when the last attempt
        // made succeeded, otherwise null because every attempt failed.
        return status;
    }

    /**
     * Null until getTableEntries succeeds.
     */
    public List<String> getAliasesList() {
        return aliasesList;
    }

  
    /**
     * Wraps loadedKeyStore and the alias in a KeystoreEntry and attaches the key from
     * getPrivateKey, which is null when the alias holds no private key or the lookup failed.
     */
    public KeystoreEntry getKeyStoreEntry(String password, String alias,  JDialog parentFrame) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));
            return keystoreEntry;
        } else {
            return null;
        }
    }

    /**
     * Builds the same entry as the overload above from loadedKeyStore and the alias, with the
     * private key from getPrivateKey.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));
            return keystoreEntry;
        } else {
            return null;
        }
    }
    
    /**
     * Returns the certificate stored under the alias in loadedKeyStore, or null when the alias has
     * none or the keystore throws a KeyStoreException.
     */
    public Certificate getCertificate(String alias){
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            
        }
        return certificate;
    }
}
