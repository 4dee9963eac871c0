/*
 * Checks the listing rules of Util.getTableEntries on a PKCS12 store of four certificates that
 * differ in issuer, key usage, policy OID and expiry. The four-argument form keeps only entries
 * from the given issuer and picks by key usage; the form that adds a class drops that issuer's
 * entries and filters by the class read from the policy; with token details added, only
 * certificates named in the details are listed. fillStore must run first, since the listing tests
 * share its store.
 */
package emas.sign;

import static org.junit.Assert.assertEquals;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Test;

import emas.WebsignerRequest;

/**
 * The listing rules behind the dialog's certificate table (jobs 2, 3 and 7).
 */
public class UtilTest {

    static KeyStore store;
    static X509Certificate dscTwo;
    static X509Certificate self;

    @BeforeClass
    public static void fillStore() throws Exception {
        store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store, which must happen before any entry is set.
        store.load(null, null);
        // Arguments are subject, issuer, days valid, key usage and policy OID; the OID's last arc
        // (2 here, 3 for "expired") is what the class tests filter on.
        dscTwo = TestToken.certificate(TestToken.KEYS, "CN=Dsc Two", "CN=Alpha CA", 365, KeyUsage.digitalSignature, "2.16.356.100.2.2");
        put("dsctwo", dscTwo);
        put("enc", TestToken.certificate(TestToken.KEYS, "CN=Enc", "CN=Beta Class 1 CA", 365, KeyUsage.keyEncipherment, null));
        // A validity of -1 days makes this certificate already expired, so it drops out whenever
        // the expiry check is on.
        put("expired", TestToken.certificate(TestToken.KEYS, "CN=Old", "CN=Alpha CA", -1, KeyUsage.digitalSignature, "2.16.356.100.2.3"));
        self = TestToken.certificate(TestToken.KEYS, "CN=Self", "CN=Self", 365, KeyUsage.digitalSignature, null);
        put("self", self);
    }

    static void put(String alias, X509Certificate certificate) throws Exception {
        TestToken.put(store, alias, TestToken.KEYS, certificate);
    }

    static Set<String> listed(TableEntriesBean entries) {
        // The table model keeps six rows however many aliases pass, even none, so the row count is
        // checked apart from the alias set.
        assertEquals(6, entries.getTableModel().getRowCount());
        return new HashSet<String>(entries.getAliases());
    }

    static Set<String> set(String... aliases) {
        return new HashSet<String>(Arrays.asList(aliases));
    }

    @Test
    public void publicListingKeepsMatchingIssuersAndChoosesByKeyUsage() throws Exception {
        assertEquals(set("dsctwo", "expired"), listed(Util.getTableEntries(store, false, "Alpha CA", "DSC")));
        // aliascheck is static and set by the latest call: "nonzero" after a non-empty listing and
        // "zero" after an empty one, so it must be read right after the call it describes.
        assertEquals("nonzero", Util.aliascheck);
        assertEquals(set("dsctwo"), listed(Util.getTableEntries(store, true, "Alpha CA", "DSC")));
        // ENC picks keyEncipherment, so only "enc" passes; "any" on the next line skips the
        // key-usage choice.
        assertEquals(set("enc"), listed(Util.getTableEntries(store, false, null, "ENC")));
        assertEquals(set("dsctwo", "enc", "expired", "self"), listed(Util.getTableEntries(store, false, null, "any")));
        assertEquals(set(), listed(Util.getTableEntries(store, false, "Nobody", "DSC")));
        assertEquals("zero", Util.aliascheck);
    }

    @Test
    public void classListingDropsMatchingIssuersAndFiltersByClass() throws Exception {
        // With a class given, the issuer argument excludes: "dsctwo" and "expired", both from
        // Alpha CA, drop out.
        assertEquals(set("enc", "self"), listed(Util.getTableEntries(store, false, "Alpha CA", "ALL", "0")));
        assertEquals(set("dsctwo"), listed(Util.getTableEntries(store, false, null, "ALL", "2")));
        // "enc" has no policy, yet class 1 lists it.
        assertEquals(set("enc"), listed(Util.getTableEntries(store, false, null, "ALL", "1")));
        assertEquals(set("expired", "self"), listed(Util.getTableEntries(store, false, null, "DSC", "3")));
        // With the expiry check on, "expired" drops out of the class-0 DSC listing.
        assertEquals(set("dsctwo", "self"), listed(Util.getTableEntries(store, true, null, "DSC", "0")));
        assertEquals(set("enc"), listed(Util.getTableEntries(store, false, null, "ENC", "0")));
        // Unlike the four-argument form, type "any" with a class lists nothing.
        assertEquals(set(), listed(Util.getTableEntries(store, false, null, "any", "0")));
    }

    @Test
    public void aClassFilterLeavesOutEntriesWhosePolicyGivesNoClass() throws Exception {
        // Policy OIDs ending in 5 give no class, whichever entry comes before them.
        KeyStore classes = KeyStore.getInstance("PKCS12");
        classes.load(null, null);
        String details = "";
        for (String entry : new String[]{"first.5", "two.2", "last.5"}) {
            // "two.2" gives the name "two" and the OID "2.16.356.100.2.2".
            String name = entry.substring(0, entry.indexOf('.'));
            X509Certificate certificate = TestToken.certificate(TestToken.KEYS, "CN=" + name, "CN=Alpha CA", 365,
                    KeyUsage.digitalSignature, "2.16.356.100.2" + entry.substring(entry.indexOf('.')));
            TestToken.put(classes, name, TestToken.KEYS, certificate);
            // Builds one token detail per certificate: its pattern tagged "#pattern", with '~'
            // closing each entry.
            details += Util.getPattern(certificate) + "#pattern~";
        }
        assertEquals(set("two"), listed(Util.getTableEntries(classes, false, null, "DSC", "2")));
        // The result is the same with and without the details string.
        assertEquals(set("two"), listed(Util.getTableEntries(classes, false, null, "DSC", "2", details, WebsignerRequest.getMyLogger())));
    }

    @Test
    public void tokenDetailListingTakesOnlyTheTokensCertificates() throws Exception {
        // The detail carries the serial as uppercase hex with a leading "00".
        String serial = dscTwo.getSerialNumber().toString(16).toUpperCase();
        String detail = "Dsc Two # Alpha CA #00" + serial + "#pattern";
        // Spaces around '#' are removed, the leading "00" is dropped and the hex is lowercased: "a
        // # b #00FF" becomes "a#b#ff".
        assertEquals("a#b#ff", Util.regeneratePattern("a # b #00FF"));
        assertEquals(Util.getPattern(dscTwo), Util.regeneratePattern(detail));
        // The second entry, for "self", is tagged "#other" instead of "#pattern", and "self" is
        // not listed.
        String details = detail + "~" + Util.getPattern(self) + "#other";
        assertEquals(set("dsctwo"), listed(Util.getTableEntries(store, false, null, "ALL", "0", details, WebsignerRequest.getMyLogger())));
    }
}
