/*
 * Checks the two token stores and the PKCS#7 signer. LinuxStore and LinuxStore_b must load the
 * token with the right PIN, fail with a wrong one on every init, and list the Signer alias;
 * PKCS7Generator signs either the tbs characters or their hex-decoded bytes with the token key.
 */
package emas.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import emas.WebsignerRequest;

/**
 * The token stores behind jobs 2 and 3, and the signature that job 2 sends back.
 */
public class TokenStoresTest {

    static final Logger LOG = WebsignerRequest.getMyLogger();

    /**
     * The alias list and the table model share row indexes, so the alias's index must pick the row
     * whose column 0 shows "Signer".
     */
    static void assertListsSigner(TableEntriesBean entries) {
        assertTrue(entries.getAliases().contains("Signer"));
        int row = entries.getAliases().indexOf("Signer");
        assertEquals("Signer", entries.getTableModel().getValueAt(row, 0));
    }

    @Test
    public void bothStoresLoadTheTokenOnlyWithTheRightPin() throws Exception {
        TestToken.keyStore();
        // Each wrong-PIN attempt comes after a logout, so the failure comes from the PIN and not
        // from a session left open by an earlier login.
        TestToken.logout();
        assertEquals("load failed", new LinuxStore().init("0000".toCharArray(), LOG));
        // LinuxStore_b takes the driver library path as an argument.
        assertEquals("load failed", new LinuxStore_b().init("0000".toCharArray(), TestToken.LIBRARY, LOG));

        // Each init asks the token again, also on a store that loaded before.
        LinuxStore builtIn = new LinuxStore();
        assertEquals("success", builtIn.init(TestToken.PIN.toCharArray(), LOG));
        // Arguments as in Util.getTableEntries: expiry check on, no issuer filter, type DSC, class
        // 0.
        assertListsSigner(builtIn.getTableEntries(true, null, "DSC", "0"));
        TestToken.logout();
        assertEquals("load failed", builtIn.init("0000".toCharArray(), LOG));

        LinuxStore_b configured = new LinuxStore_b();
        // The path still loads with a trailing "\n", as a line read from a file would carry.
        assertEquals("success", configured.init(TestToken.PIN.toCharArray(), TestToken.LIBRARY + "\n", LOG));
        assertListsSigner(configured.getTableEntries(true, null, "DSC", "0"));
        TestToken.logout();
        assertEquals("load failed", configured.init("0000".toCharArray(), TestToken.LIBRARY, LOG));
    }

    @Test
    public void pkcs7GeneratorSignsTextOrDecodedHexWithTheTokenKey() throws Exception {
        TestToken.keyStore();
        Security.addProvider(new BouncyCastleProvider());
        LinuxStore store = new LinuxStore();
        assertEquals("success", store.init(TestToken.PIN.toCharArray(), LOG));
        KeystoreEntry entry = store.getKeyStoreEntry(null, "Signer", null);

        // true signs the tbs characters as given; false hex-decodes them first, so the signed
        // content is "Hello".
        String text = new PKCS7Generator("Signer", "48656c6c6f", entry, true).generator(LOG);
        assertArrayEquals("48656c6c6f".getBytes(StandardCharsets.UTF_8), TokenSigningTest.verifiedContent(text));
        String file = new PKCS7Generator("Signer", "48656c6c6f", entry, false).generator(LOG);
        assertArrayEquals("Hello".getBytes(StandardCharsets.UTF_8), TokenSigningTest.verifiedContent(file));
        // Input that is not valid hex gives null rather than an exception.
        assertNull(new PKCS7Generator("Signer", "not hex", entry, false).generator(LOG));
        // The empty tbs plays no part; datevalid reads only the entry, whose expected answer is
        // 365.
        assertEquals(365, new PKCS7Generator("Signer", "", entry, true).datevalid(entry));
    }
}
