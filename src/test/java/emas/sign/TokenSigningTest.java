/*
 * Drives the signing service end to end: a shared web-socket page sends a key = value request, the
 * test types the token PIN and works the Websigner dialog, and the reply is parsed and its CMS
 * signature checked against the token's Signer certificate. startService runs first; it starts the
 * service on a free port, connects the page and takes the greeting off its queue, so each later
 * next() returns the reply to that test's own request. Each test sends one request and reads one
 * reply, which keeps the shared queue in step between tests.
 */
package emas.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import emas.WebsignerRequest;
import emas.certviewer.CertViewer;
import server.ChatServerTest;
import server.ChatServerTest.Page;

/**
 * Jobs 2 to 6: a web page's request over the socket, signed on the token through the dialogs.
 */
public class TokenSigningTest {

    static final String ETOKEN_CONF = "/etc/etoken.conf";
    /**
     * Shared by both tests over one connection; a test that left a reply unread would hand it to
     * the next test's next().
     */
    static Page page;

    @BeforeClass
    public static void startService() throws Exception {
        // An assertion, not an assumption, so a missing PKCS#11 library fails the class instead of
        // skipping it.
        assertTrue("SoftHSM2 must be linked at /usr/lib/pkcs11/libgtop11dotnet.so (see README)",
                new File("/usr/lib/pkcs11/libgtop11dotnet.so").exists());
        // The second test writes this file and deletes it in its finally, so an existing one would
        // be overwritten and then removed; the whole class is skipped instead.
        Assume.assumeFalse(ETOKEN_CONF + " is present", new File(ETOKEN_CONF).exists());
        TestToken.keyStore();
        // verifiedContent verifies with the "BC" provider name, which needs this registration;
        // adding the provider again later is ignored rather than an error.
        Security.addProvider(new BouncyCastleProvider());
        int port = ChatServerTest.freePort();
        ChatServerTest.startService(port);
        page = Page.connect(port);
        // Discards the greeting the server sends on connect ("status = success", the port and the
        // version).
        page.next();
    }

    /**
     * Builds the newline-separated key = value request the page sends; for example request("sign",
     * "x") starts "tbs = x\naction = sign". Certificate type DSC, class 0 and the expiry check are
     * fixed for every request.
     */
    static String request(String action, String tbs) {
        return "tbs = " + tbs + "\naction = " + action + "\npanNumberParam = " + TestToken.PAN
                + "\ntokenType = uat\ncertificateType = DSC\ncertificateClass = 0\nenableExpiryCheck = true";
    }

    /**
     * Splits each line at its first '=' and trims both sides, so a Base64 signature ending in '='
     * keeps its padding. A line with no '=' makes substring throw, and a repeated key keeps its
     * last value.
     */
    static Map<String, String> reply(String text) {
        Map<String, String> reply = new HashMap<String, String>();
        for (String line : text.split("\n")) {
            reply.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
        return reply;
    }

    /** Checks the signature against the Signer certificate and returns the signed content. */
    static byte[] verifiedContent(String signature) throws Exception {
        CMSSignedData signedData = new CMSSignedData(Base64.decodeBase64(signature));
        // Only the first signer is checked.
        SignerInformation signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify((X509Certificate) TestToken.keyStore().getCertificate("Signer"), "BC"));
        // The signature must carry its content inside; for a detached one getSignedContent() is
        // null and this line throws.
        return (byte[]) signedData.getSignedContent().getContent();
    }

    /** Records each message logged to the logger, a line each, until "record" is removed. */
    static StringBuffer record(Logger logger) {
        // StringBuffer synchronizes its appends, which matters if events are logged from a thread
        // other than the test's.
        StringBuffer written = new StringBuffer();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // The rendered message is the formatted text without any layout, which is why
                // requiresLayout returns false.
                written.append(event.getRenderedMessage() + "\n");
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        // The name lets the test's finally remove the appender from the shared logger; left
        // attached, it would keep collecting into this buffer.
        appender.setName("record");
        logger.addAppender(appender);
        return written;
    }

    @Test
    public void signsARequestFromTheSocket() throws Exception {
        StringBuffer logged = record(WebsignerRequest.getMyLogger());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Capture starts before the request is sent, so everything the service prints during the
        // exchange is caught; autoflush writes each println at once.
        System.setOut(new PrintStream(printed, true));
        Map<String, String> reply;
        try {
            page.send(request("sign", "Pay 100 to Acme"));
            // The PIN prompt is answered before the dialog is looked up.
            Gui.typePassword(TestToken.PIN);
            Websigner dialog = Gui.showing(Websigner.class);
            Gui.selectRow(dialog, "Signer");

            Gui.click(dialog, "View Certificate");
            CertViewer viewer = Gui.showing(CertViewer.class);
            JTable fields = Gui.table(viewer);
            // The viewer's row 1, column 1 should hold the serial in BigInteger's lowercase hex,
            // without leading zeros.
            assertEquals(((X509Certificate) TestToken.keyStore().getCertificate("Signer")).getSerialNumber().toString(16),
                    fields.getValueAt(1, 1));
            viewer.dispose();

            Gui.click(dialog, "Sign");
            // next() gives null after its 60-second wait, and reply() then fails on the null.
            reply = reply(page.next());
        } finally {
            // Restoring the console and removing the appender happen even when a dialog step or
            // the wait fails.
            System.setOut(console);
            WebsignerRequest.getMyLogger().removeAppender("record");
        }
        // The PAN is a personal identifier: neither the log nor the console shows it.
        assertFalse(logged.toString().contains(TestToken.PAN));
        assertFalse(printed.toString().contains(TestToken.PAN));
        assertEquals("success", reply.get("status"));
        assertEquals("Signer", reply.get("commonName"));
        assertEquals("Websigner Test CA", reply.get("issuerCommonName"));
        assertArrayEquals("Pay 100 to Acme".getBytes(StandardCharsets.UTF_8), verifiedContent(reply.get("signature")));
    }

    @Test
    public void signsTheDecodedFileDataThroughTheConfiguredDriver() throws Exception {
        // Skipped where /etc cannot be written.
        Assume.assumeTrue(new File("/etc").canWrite());
        // The configuration file holds the driver library path.
        Files.write(new File(ETOKEN_CONF).toPath(), TestToken.LIBRARY.getBytes(StandardCharsets.UTF_8));
        try {
            // fdata carries hex; the dialog shows the decoded text and the signature covers the
            // decoded bytes, not the hex characters.
            page.send(request("fdata", "48656c6c6f"));
            Gui.typePassword(TestToken.PIN);
            Websigner dialog = Gui.showing(Websigner.class);
            assertNotNull(Gui.find(dialog, javax.swing.JTextArea.class, area -> area.getText().equals("Hello")));
            Gui.selectRow(dialog, "Signer");
            Gui.click(dialog, "Sign");
            Map<String, String> reply = reply(page.next());
            assertEquals("success", reply.get("status"));
            assertArrayEquals("Hello".getBytes(StandardCharsets.UTF_8), verifiedContent(reply.get("signature")));
        } finally {
            // Deleted in every case, so the next run's startService assumption does not skip the
            // class.
            new File(ETOKEN_CONF).delete();
        }
    }
}
