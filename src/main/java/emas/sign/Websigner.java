/*
 * Shows a modal dialog in which the user picks a certificate from a platform key store and signs
 * the request's data into a Base64 PKCS#7 value, reporting the outcome through a response object.
 * The constructor copies the request and fills the certificate table. On Windows it uses the
 * Windows store, filtered by a native token listing for "prod". Elsewhere it uses one of two Linux
 * token stores, and the contents of a configuration file decide which. The view and sign handlers
 * reach the same store through the shared fields osName, bosslinuxstore and the store references.
 * The sign handler checks the certificate's subject serial number against a hash of the PAN
 * parameter, may check a token PIN, and then calls PKCS7Generator. Callers read the result from
 * the response's final status: "start", "canceled", "failed" or "success".
 */
package emas.sign;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;
import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import emas.WebsignerRequest;
import emas.WebsignerResponse;
import emas.certviewer.CertViewer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

import mscapi.GetTokenCertificates;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.util.DerValue;
import sun.security.x509.X500Name;

/**
 * Because the dialog is modal, setVisible(true) blocks until it is hidden or disposed. The
 * constructor therefore returns only after the user finishes, and the caller can then read the
 * response.
 */
public class Websigner extends JDialog {

    /**
     * The data to sign as received in the request. It is shown in the text area and passed
     * unchanged to PKCS7Generator. For "fdata" only the displayed copy is hex-decoded.
     */
    private String toBeSignedData;
    /**
     * Set by PKCS7Generator.generator in the sign handler. A non-null, non-empty value is the only
     * condition under which the response is marked "success".
     */
    private String pkcs7Base64Encoded;
    /**
     * Trimmed and hashed with SHA-256 during signing. If it is null, the trim throws inside the
     * sign handler's try block, signing is skipped and the status becomes "failed".
     */
    private String panNumberParam;
    private WebsignerRequest websignerRequest;
    private WebsignerResponse websignerResponse;
    private P12Store p12Store;
    private WindowsStore windowsStore;
    /**
     * Chooses the sign button label and, for "fsign" and "fdata", the file-style signing mode. It
     * is compared case-insensitively, so a null action throws in the constructor.
     */
    private String action = null;
    CertViewer certViewer = null;
    String certificateType = null;
    /**
     * Passed to PKCS7Generator as its mode flag. It stays true for every action except "fsign" and
     * "fdata", which set it to false.
     */
    private boolean textOrFile = true;
    String filePath = null;
    String osName = null;
    KeystoreEntry keystoreEntry = null;
    /**
     * True once a Linux setup path has failed or been canceled. The constructor then skips showing
     * the dialog. Each new password attempt resets it to false.
     */
    boolean statuscheck = false;
    private LinuxStore linuxStore;
    /**
     * Used only when the configuration file holds a config without the text "null". Once it fills
     * the table, bosslinuxstore routes the handlers to it.
     */
    private LinuxStore_b linuxStore_boss;
    String currentline = null;
    String config = null;
    BufferedReader br = null;
    FileReader fileReader = null;
    StringBuilder stringBuffer = null;
    /**
     * Password read from the Linux password prompt and handed to the store's init. It is
     * overwritten on each retry.
     */
    char pass[];
    /**
     * Set to true only in bosslinux after its table has been filled. The view and sign handlers
     * use it to pick linuxStore_boss over linuxStore on non-Windows systems.
     */
    boolean bosslinuxstore = false;
    boolean viewcertificate = false;
    /**
     * Compared case-insensitively against "uat" and "prod" on Windows. Any other value builds no
     * store, and the dialog is never shown.
     */
    String tokenType = null;
    /**
     * The native token listing, made of '~'-separated entries. The sign handler indexes it with
     * the selected table row, so row i is taken to match entry i.
     */
    String tokenDetails = null;
    GetTokenCertificates nativeCall = null;
    /**
     * Token PIN read from the Windows hard-token prompt. It is converted to a String for the
     * native login call.
     */
    char pin[] = null;
    /**
     * Static, and reassigned from WebsignerRequest on every construction, so every instance logs
     * through the most recently fetched logger.
     */
    static Logger myLogger = null;

    /**
     * Creates new form Websigner
     */
    public Websigner(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        // Modal is set before any setVisible(true) below, so that showing the dialog blocks the
        // constructor until the user is done.
        setModal(true);
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;
        // The initial status. A path that returns without changing it, such as a failed Windows
        // store init, leaves "start" for the caller.
        websignerResponse.setFinalStatus("start");

        this.toBeSignedData = websignerRequest.getTbs();

        this.action = websignerRequest.getAction();
        this.filePath = websignerRequest.getFilePath();
        this.panNumberParam = websignerRequest.getPanNumberParam();
        this.tokenType = websignerRequest.getTokenType();
        myLogger = WebsignerRequest.getMyLogger();
        // A null TBS in the request throws here, before any UI is built.
        System.out.println("TBS length ::"+this.toBeSignedData.length());
        System.out.println("tokenType " + this.tokenType);
        myLogger.info("TBS::"+toBeSignedData);
        myLogger.info("tokenType " + this.tokenType);
        this.certificateType = websignerRequest.getCertificateType();
        boolean tokenpresent = true;

        this.osName = System.getProperty("os.name");
        myLogger.info("osName " + this.osName);
        // The look and feel is set before initComponents, so the components created there pick it
        // up.
        if (this.osName.startsWith("Windows")) {
            try {
                UIManager.setLookAndFeel(
                        new WindowsLookAndFeel());
            } catch (UnsupportedLookAndFeelException ex) {
                this.myLogger.error("Exception in setting look and feel " + ex);
            }
        }
        // Close requests are ignored by default and routed to close() instead, which asks for
        // confirmation before marking the response canceled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent windowEvent) {
                close();
            }
        });
        // This must run before the lines below, because it creates jPanelLogo, logoLabel,
        // jButtonSign, jTextAreaTBS and jTableWindows.
        initComponents();
        // The window icon is loaded through Util's class loader. A missing resource leaves the
        // default icon.
        URL url = Util.class.getClassLoader().getResource("images/e_icon.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        // Replaces the GroupLayout that initComponents gave the logo panel, so the single logo
        // label fills the panel.
        GridLayout logoLayout = new GridLayout(1, 1);
        this.jPanelLogo.setLayout(logoLayout);

        Icon logoIcon = Util.getImageIcon("images/logo3.png", "logo");
        Util.getImageIcon("images/newlogo.png", "logo");
        if (logoIcon != null) {
            this.logoLabel.setIcon(logoIcon);
        }

        // Each branch sets the button label and a read-only copy of the data. Actions other than
        // the four named ones fall through to a plain "Sign".
        if (this.action.equalsIgnoreCase("register")) {
            this.jButtonSign.setText("Register");
            this.jTextAreaTBS.setText(this.toBeSignedData);
            this.jTextAreaTBS.setEditable(false);
        } else if (this.action.equalsIgnoreCase("authenticate")) {
            this.jButtonSign.setText("Authenticate");
            this.jTextAreaTBS.setText(this.toBeSignedData);
            this.jTextAreaTBS.setEditable(false);
        } else if (this.action.equalsIgnoreCase("fsign")) {
            this.jButtonSign.setText("FileSign");
            this.jTextAreaTBS.setText(this.toBeSignedData);
            this.jTextAreaTBS.setEditable(false);
            this.textOrFile = false;
        } else if (this.action.equalsIgnoreCase("fdata")) {
            this.jButtonSign.setText("Sign");
            String temp = null;
            try {
                temp = new String(Hex.decodeHex(this.toBeSignedData.toCharArray()));
            } catch (Exception ex) {
                temp = this.toBeSignedData;
            }
            this.jTextAreaTBS.setText(temp);
            this.jTextAreaTBS.setEditable(false);
            this.textOrFile = false;
        } else {
            this.jButtonSign.setText("Sign");
            this.jTextAreaTBS.setText(this.toBeSignedData);
            this.jTextAreaTBS.setEditable(false);
        }
        if (this.osName.startsWith("Windows")) {
            // The soft-token path lists certificates straight from the Windows store, with no
            // token check or PIN prompt later on.
            if (this.tokenType.equalsIgnoreCase("uat")) {
                myLogger.info("Entered inside uat/softtoken ");
                this.windowsStore = new WindowsStore();
                TableEntriesBean tableEntries = null;
                // A null status from init means failure. The table then shows a message row, the
                // dialog is never made visible, and the status stays "start".
                String initStatus = this.windowsStore.init(null, null);
                if (initStatus == null) {
                    this.jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                    return;
                }
                // The class filter is passed only when the request carries one. Otherwise the
                // three-argument overload is used.
                if (this.websignerRequest.getCertificateClass() == null) {
                    tableEntries = this.windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType());
                } else {
                    tableEntries = this.windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
                }
                // An alias check of "zero", or no table from the store, is treated as no usable
                // certificates. The dialog is disposed and the status is set to "canceled".
                if (tableEntries != null && Util.aliascheck != "zero") {
                    this.jTableWindows.setModel(tableEntries.getTableModel());
                } else if (Util.aliascheck == "zero" || tableEntries == null) {
                    dispose();
                    myLogger.error("Certificate not found. Please install the certificate.");
                    JOptionPane.showMessageDialog(this, "Certificate not found. Please install the certificate.", "emSigner", JOptionPane.INFORMATION_MESSAGE);
                    this.websignerResponse.setFinalStatus("canceled");
                    return;
                }

                // getWidth and getHeight are already valid here because initComponents packed the
                // dialog. This path offsets by a third of the size, while the hard-token path
                // below centers by half.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation((screenSize.width / 2) - (getWidth() / 3), (screenSize.height / 2) - (getHeight() / 3));
                pack();
                setVisible(true);
            } else if (this.tokenType.equalsIgnoreCase("prod")) {
                System.out.println("inside hardtoken");
                myLogger.info("Entered inside prod/hardtoken");
                this.nativeCall = new GetTokenCertificates();
                this.tokenDetails = this.nativeCall.getDetails();
                System.out.println("token details : " + this.tokenDetails);
                myLogger.info("token details : " + this.tokenDetails);

                if (this.tokenDetails.isEmpty()) {
                    tokenpresent = false;
                }

                if (!tokenpresent) {
                    myLogger.error("Token not found. Please insert the Token.");
                    JOptionPane.showMessageDialog(this, "Token not found. Please insert the Token.", "Acme Signing", JOptionPane.ERROR_MESSAGE);
                    dispose();
                    this.websignerResponse.setFinalStatus("canceled");
                    return;
                }

                this.windowsStore = new WindowsStore();
                TableEntriesBean tableEntries = null;
                String initStatus = this.windowsStore.init(null, null);
                if (initStatus == null) {
                    this.jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                    return;
                }
                if (this.websignerRequest.getCertificateClass() == null) {
                    // With no class in the request, the literal "0" is passed as the class,
                    // together with the token details that restrict the listing to that token.
                    tableEntries = this.windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), "0", this.tokenDetails, this.myLogger);
                } else {
                    tableEntries = this.windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass(), this.tokenDetails, this.myLogger);
                }
                // This follows the same rule as the soft-token path: an alias check of "zero", or
                // no table, ends the flow as "canceled" with a token-specific message.
                if (tableEntries != null && Util.aliascheck != "zero") {
                    this.jTableWindows.setModel(tableEntries.getTableModel());
                } else if (Util.aliascheck == "zero" || tableEntries == null) {
                    dispose();
                    myLogger.error("Certificate not found. Please import the certificate in Token.");
                    JOptionPane.showMessageDialog(this, "Certificate not found. Please import the certificate in Token.", "emSigner", JOptionPane.INFORMATION_MESSAGE);
                    this.websignerResponse.setFinalStatus("canceled");
                    return;
                }
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation((screenSize.width / 2) - (getWidth() / 2), (screenSize.height / 2) - (getHeight() / 2));
                // No pack here. The size from initComponents is used as is before the blocking
                // setVisible.
                setVisible(true);
            }
        } else {
            // On non-Windows systems the presence of this configuration file selects between the
            // config-driven token store and the default one.
            this.myLogger.info("--entering into linux--");
            System.out.println("--entering into linux--");
            if (new File("/etc/etoken.conf").exists()) {
                try {
                    System.out.println("--Into etc folder--");
                    this.myLogger.info("--Into etc folder--");
                    File file = new File("/etc/etoken.conf");
                    this.fileReader = new FileReader(file);
                    this.br = new BufferedReader(fileReader);
                    this.stringBuffer = new StringBuilder();
                    // Every line is read and a newline is appended after each, so the config text
                    // ends with "\n" and is passed on whole, not as a path.
                    while ((this.currentline = br.readLine()) != null) {
                        this.stringBuffer.append(currentline);
                        this.stringBuffer.append("\n");
                    }
                    this.fileReader.close();
                    System.out.println("contents of file - " + this.stringBuffer.toString());
                    this.myLogger.info("contents of file - " + this.stringBuffer.toString());
                    this.config = stringBuffer.toString();
                    System.out.println("pkcs11 config path - " + this.config);
                    this.myLogger.info("pkcs11 config path - " + this.config);
                    // If the text "null" appears anywhere in the file, the default linux() path is
                    // used. For example, a file reading "library=null" selects linux().
                    if (!this.config.contains("null")) {
                        bosslinux(this.config);
                    } else {
                        linux();
                    }
                } catch (IOException e) {
                    // Without the configuration no token store is set up, so the dialog is not shown.
                    statuscheck = true;
                    this.myLogger.error("Error in reading file - " + e.getLocalizedMessage());
                    System.out.println("Error in reading file - " + e.getLocalizedMessage());
                    JOptionPane.showMessageDialog(Websigner.this, "Token loading failed");
                }

            } else {
                linux();
            }

            // The dialog is shown only when neither Linux path flagged a failure. Otherwise the
            // constructor returns with whatever status those paths set.
            if (statuscheck == false) {
                System.out.println("Applet is opened ");
                setVisible(true);
            }

        }

    }

    /**
     * Asks for the token password, initialises LinuxStore_b with the config text, and fills the
     * table from it. A wrong password (after OK) or an empty password calls this method again
     * recursively. Cancel, a failed init or a missing token set statuscheck, and any outcome but
     * success also disposes the dialog or marks it canceled.
     */
    private void bosslinux(String config) {

        myLogger.info("Inside boss linux");
        keystoreEntry = null;
        linuxStore = new LinuxStore();
        linuxStore_boss = new LinuxStore_b();
        // The password and the chosen option are read right after setVisible returns, so the
        // prompt must have finished by then.
        PasswordDialog Pwd = new PasswordDialog(Websigner.this, "Enter password if token is inserted");
        Pwd.setVisible(true);
        pass = Pwd.getPassword();
        // Three outcomes are handled: OK with a non-empty password, CANCEL, and OK with an empty
        // password.
        if (Pwd.getSelectedOption().equalsIgnoreCase("OK") && pass != null && pass.length != 0) {
            statuscheck = false;
            System.out.println("PKCS11 Config path - " + config);
            myLogger.info("PKCS11 Config path - " + config);
            // A null return means the store could not start. Otherwise the returned status text is
            // checked for known substrings below.
            String initStatus = this.linuxStore_boss.init(pass, config, myLogger);
            if (initStatus == null) {
                statuscheck = true;
                myLogger.error("Token Store init failed");
                System.out.println("Token Store init failed");
                JOptionPane.showMessageDialog(Websigner.this, "Token loading failed");
                dispose();
                return;
            }
            // The substring "load failed" in the status is treated as a wrong password.
            if (initStatus.contains("load failed")) {

                myLogger.error("Wrong password. Please enter correct password");
                int result = JOptionPane.showConfirmDialog(Websigner.this, "Wrong password. Please enter correct password", "Password Error", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                // OK prompts again recursively. Cancel marks the flow as ended and canceled.
                if (result == JOptionPane.OK_OPTION) {
                    System.out.println("--Again calling linux--");
                    bosslinux(config);
                } else if (result == JOptionPane.CANCEL_OPTION) {
                    Pwd.setVisible(false);
                    Pwd.dispose();
                    statuscheck = true;
                    this.websignerResponse.setFinalStatus("canceled");
                }

            }
            // The substring "PKCS11 not found" means no token was found. The dialog is disposed
            // and statuscheck stays true.
            if (initStatus.contains("PKCS11 not found")) {
                statuscheck = true;
                System.out.println("Token not plugged in");
                myLogger.error("Token not plugged-in. Please plug-in and continue");
                JOptionPane.showMessageDialog(Websigner.this, "Token not plugged-in. Please plug-in and continue");
                dispose();
            }
            TableEntriesBean tableEntries = null;
            System.out.println("reaching tableEntries");
            // The table model is applied only while statuscheck is still false. A null table
            // produces a message and sets statuscheck, which keeps the constructor from showing
            // the dialog.
            tableEntries = linuxStore_boss.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
            if (statuscheck == false) {
                if (tableEntries != null) {
                    bosslinuxstore = true;
                    this.jTableWindows.setModel(tableEntries.getTableModel());
                } else {

                    JOptionPane.showMessageDialog(this, "Could't get the certificate from Token store");
                    myLogger.error("Could't get the certificate from Token store");
                    statuscheck = true;
                }

            }

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screenSize.width / 2) - (getWidth() / 2), (screenSize.height / 2) - (getHeight() / 2));
        } else if (Pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            Pwd.setVisible(false);
            statuscheck = true;
            myLogger.error("Password prompt cancelled");
            JOptionPane.showMessageDialog(Websigner.this, "Password prompt cancelled");
            dispose();
            this.websignerResponse.setFinalStatus("canceled");

        } else if ((Pwd.getSelectedOption().equalsIgnoreCase("OK")) && (pass.length == 0)) {
            Pwd.setVisible(false);
            statuscheck = true;
            myLogger.info("Password cannot be empty");
            JOptionPane.showMessageDialog(Websigner.this, "Password cannot be empty");
            System.out.println("--Again calling linux--");
            bosslinux(config);
        }

    }

    /**
     * Works like bosslinux, but initialises LinuxStore with only the password and logger. It never
     * sets bosslinuxstore, so the view and sign handlers use linuxStore after this path.
     */
    private void linux() {
        myLogger.info("Inside linux");
        keystoreEntry = null;
        linuxStore = new LinuxStore();

        PasswordDialog Pwd = new PasswordDialog(Websigner.this, "Enter password if token is inserted");
        Pwd.setVisible(true);
        pass = Pwd.getPassword();
        if (Pwd.getSelectedOption().equalsIgnoreCase("OK") && pass != null && pass.length != 0) {
            statuscheck = false;
            // Here too a null status means failure, and the substrings "load failed" and "PKCS11
            // not found" mean a wrong password and no token.
            String initStatus = this.linuxStore.init(pass, this.myLogger);
            System.out.println("initStatus--" + initStatus);
            myLogger.info("initStatus--" + initStatus);

            if (initStatus == null) {
                statuscheck = true;
                myLogger.error("Token Store init failed");
                System.out.println("Token Store init failed");
                JOptionPane.showMessageDialog(Websigner.this, "Token loading failed");
                dispose();
                return;
            }
            if (initStatus.contains("load failed")) {
                myLogger.error("Wrong password. Please enter correct password");
                int result = JOptionPane.showConfirmDialog(Websigner.this, "Wrong password. Please enter correct password", "Password Error", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                // OK re-prompts through a recursive call. Cancel ends the flow as canceled without
                // showing the dialog.
                if (result == JOptionPane.OK_OPTION) {
                    System.out.println("--Again calling linux--");
                    linux();
                } else if (result == JOptionPane.CANCEL_OPTION) {

                    Pwd.setVisible(false);
                    Pwd.dispose();
                    statuscheck = true;
                    this.websignerResponse.setFinalStatus("canceled");

                }

            }
            // On a missing token the dialog is disposed. The table fetch below still runs, but its
            // result is not applied because statuscheck is true.
            if (initStatus.contains("PKCS11 not found")) {
                statuscheck = true;
                myLogger.error("Token not inserted. Please plug-in and continue");
                System.out.println("Token Not Found");
                JOptionPane.showMessageDialog(Websigner.this, "Token not inserted. Please plug-in and continue");
                dispose();
            }
            TableEntriesBean tableEntries = null;
            System.out.println("reaching tableEntries");
            tableEntries = linuxStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
            if (statuscheck == false) {
                if (tableEntries != null) {
                    this.jTableWindows.setModel(tableEntries.getTableModel());
                } else {

                    JOptionPane.showMessageDialog(this, "Could't get the certificate from Token store");
                    myLogger.error("Could't get the certificate from Token store");
                    statuscheck = true;
                }

            }

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screenSize.width / 2) - (getWidth() / 2), (screenSize.height / 2) - (getHeight() / 2));
        } else if (Pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            Pwd.setVisible(false);
            statuscheck = true;
            myLogger.error("Password prompt cancelled");
            JOptionPane.showMessageDialog(Websigner.this, "Password prompt cancelled");
            dispose();
            this.websignerResponse.setFinalStatus("canceled");

        } else if ((Pwd.getSelectedOption().equalsIgnoreCase("OK")) && (pass.length == 0)) {
            Pwd.setVisible(false);
            statuscheck = true;
            myLogger.info("Password cannot be empty");
            JOptionPane.showMessageDialog(Websigner.this, "Password cannot be empty");
            System.out.println("--Again calling linux--");
            linux();
        }

    }

    /**
     * Set websigner request.
     *
     * @param websignerRequest
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        // The constructor has already copied the TBS, action, token type and other request values,
        // and this does not refresh them. It replaces only the object the Linux paths read filters
        // from.
        this.websignerRequest = websignerRequest;

    }

    /**
     * Set websigner response.
     *
     * @param websignerResponse
     */
    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        // Replaces the object that the cancel, close and sign handlers write their status and
        // results into.
        this.websignerResponse = websignerResponse;

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        viewCertificate = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonSign = new javax.swing.JButton();
        jLabelTBS = new javax.swing.JLabel();
        jPanelLogo = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        jScrollPaneTBS = new javax.swing.JScrollPane();
        jTextAreaTBS = new javax.swing.JTextArea();
        jTabbedPane = new javax.swing.JTabbedPane();

        jLayeredPaneWindows = new javax.swing.JLayeredPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableWindows = new javax.swing.JTable();

        // The same close policy is set again by the constructor, which also adds the listener that
        // calls close().
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("emSigner");

        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        // The three buttons are wired to the view, cancel and sign handlers. The constructor later
        // relabels the sign button according to the action.
        viewCertificate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonSign.setText("Sign");
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jLabelTBS.setFont(new java.awt.Font("Courier New", 1, 12)); // NOI18N
        jLabelTBS.setText(" Content to Sign:");

        jPanelLogo.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanelLogoLayout = new javax.swing.GroupLayout(jPanelLogo);
        jPanelLogo.setLayout(jPanelLogoLayout);
        jPanelLogoLayout.setHorizontalGroup(
                jPanelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanelLogoLayout.createSequentialGroup()
                        .addGap(152, 152, 152)
                        .addComponent(logoLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 263, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(162, Short.MAX_VALUE))
        );
        jPanelLogoLayout.setVerticalGroup(
                jPanelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(logoLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
        );

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(5);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });

        //addingListener for Windows
        jTableWindows.setFocusable(false);
        // Column reordering is turned off. The handlers use the selected view row directly as an
        // index into the store's alias list, so the row order must match that list.
        jTableWindows.getTableHeader().setReorderingAllowed(false);

        jTableWindows.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });

        jScrollPane3.setViewportView(jTableWindows);
        // JLayeredPane has no layout manager, so the scroll pane needs explicit bounds. Without
        // them it would have zero size and the table would not show.
        jScrollPane3.setBounds(0, 0, 550, 110);
        jLayeredPaneWindows.add(jScrollPane3, javax.swing.JLayeredPane.DEFAULT_LAYER);
        // This is the only tab, and it holds the certificate table for whichever store was loaded.
        jTabbedPane.addTab("Certificate Store", this.jLayeredPaneWindows);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(viewCertificate)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jButtonSign, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jButtonCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(16, 16, 16))
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelTBS)
                                                .addComponent(jScrollPaneTBS, javax.swing.GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jTabbedPane)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanelLogo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(jLabelTBS)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPaneTBS, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(13, 13, 13)
                        .addComponent(jTabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(viewCertificate)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSign)
                                        .addComponent(jButtonCancel)))
                        .addContainerGap(16, Short.MAX_VALUE))
        );

        jTabbedPane.getAccessibleContext().setAccessibleName("Certificate Store");

        // The packed size is what the constructor uses when it positions the dialog on screen.
        pack();
    }// </editor-fold>

    /**
     * Opens a certificate viewer for the selected row. The store is chosen the same way the sign
     * handler chooses it: Windows first, then the config-driven Linux store if bosslinuxstore is
     * set, otherwise the default Linux store. With no selection, or an index past the alias list,
     * the user is asked to pick a certificate. Exceptions from fetching or showing the certificate
     * are only logged.
     */
    private void viewCertificateActionPerformed(java.awt.event.ActionEvent evt) {
        String alias = null;
        if (this.osName.startsWith("Windows")) {
            int selectedRow = this.jTableWindows.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, so the lower bound check covers
            // the empty selection.
            if (selectedRow < this.windowsStore.getAliasesList().size() && selectedRow >= 0) {
                alias = this.windowsStore.getAliasesList().get(selectedRow);

                Certificate certificate = null;
                try {
                    certificate = this.windowsStore.getCertificate(alias);
                    if (certificate != null) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        this.certViewer = new CertViewer(null, x509Certificate);
                        // Closing the viewer only hides it. The signing dialog and its state are
                        // not affected.
                        this.certViewer.addWindowListener(new WindowAdapter() {
                            public void windowClosing(WindowEvent e) {
                                certViewer.setVisible(false);
                            }
                        });
                        // Only the Windows branch keeps the viewer above other windows.
                        this.certViewer.setAlwaysOnTop(true);
                        this.certViewer.setVisible(true);
                    }
                } catch (Exception ex) {
                    this.myLogger.error("Exception in certificate viewer: " + ex.getLocalizedMessage());
                }
            } else {
                System.out.println("Please select a certificate");
                this.myLogger.info("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
        } else if (this.bosslinuxstore) {
            
            int selectedRow = this.jTableWindows.getSelectedRow();
            if (selectedRow < this.linuxStore_boss.getAliasesList().size() && selectedRow >= 0) {
                alias = this.linuxStore_boss.getAliasesList().get(selectedRow);

                Certificate certificate = null;
                try {
                    certificate = this.linuxStore_boss.getCertificate(alias);
                    if (certificate != null) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        this.certViewer = new CertViewer(null, x509Certificate);
                        this.certViewer.addWindowListener(new WindowAdapter() {
                            public void windowClosing(WindowEvent e) {
                                certViewer.setVisible(false);
                            }
                        });
                        this.certViewer.setVisible(true);
                    }
                } catch (Exception ex) {
                    this.myLogger.error("Exception in certificate viewer: " + ex.getLocalizedMessage());
                }
            } else {
                System.out.println("Please select a certificate");
                this.myLogger.info("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
        } else {
            int selectedRow = this.jTableWindows.getSelectedRow();
            if (selectedRow < this.linuxStore.getAliasesList().size() && selectedRow >= 0) {
                alias = this.linuxStore.getAliasesList().get(selectedRow);

                Certificate certificate = null;
                try {
                    certificate = this.linuxStore.getCertificate(alias);
                    if (certificate != null) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        this.certViewer = new CertViewer(null, x509Certificate);
                        this.certViewer.addWindowListener(new WindowAdapter() {
                            public void windowClosing(WindowEvent e) {
                                certViewer.setVisible(false);
                            }
                        });
                        this.certViewer.setVisible(true);
                    }
                } catch (Exception ex) {
                    this.myLogger.error("Exception in certificate viewer: " + ex.getLocalizedMessage());
                }

            } else {
                System.out.println("Please select a certificate");
                this.myLogger.info("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

        }
    }

    /**
     * Asks for confirmation. On "Yes" the response is marked "canceled" and the dialog closed, but
     * only when the response has an applet attached. Otherwise the dialog stays open. A null
     * response returns without any change.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println(this.getSize());
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            System.out.println("wsin resp-->" + this.websignerResponse);
            if (this.websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }
            if (this.websignerResponse.getApplet() != null) {
                this.websignerResponse.setFinalStatus("canceled");
                this.myLogger.info("Signing canceled");
                setVisible(false);
                dispose();

            }

        }
    }
    /**
     * Signs with the selected certificate. It resolves the row to an alias and a key store entry
     * through the active store, reads the certificate details, and requires the subject serial
     * number to match the PAN hash. For Windows "prod" tokens it also requires a correct PIN. Then
     * it checks the validity days and generates the PKCS#7 value. Most rejections return with the
     * dialog still open, so the user can try again. Only a successful signature or a declined
     * retry hides it.
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt) {
        String alias = null;
        // This local variable shadows the field of the same name. The field is not read anywhere
        // in this method.
        KeystoreEntry keystoreEntry = null;
        int selectedRow = 0;
        if (this.osName.startsWith("Windows")) {
            System.out.println("Windows Tab Selected");
            this.myLogger.info("Windows Tab Selected");
            selectedRow = this.jTableWindows.getSelectedRow();
            // A row of -1 (no selection) or a row past the alias list is rejected before any store
            // lookup.
            if (selectedRow >= this.windowsStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                this.myLogger.info("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            } else {
                alias = this.windowsStore.getAliasesList().get(selectedRow);
            }
            // The dialog is passed as the owner, which the store may use for any prompt it shows
            // while opening the entry.
            keystoreEntry = this.windowsStore.getKeyStoreEntry(alias, this);
        }  else {
            System.out.println("Linux Tab Selected");
            this.myLogger.info("Windows Tab Selected");
            selectedRow = this.jTableWindows.getSelectedRow();
            // The Linux store is picked by bosslinuxstore, which is true only if the config-driven
            // path filled the table.
            if (this.bosslinuxstore) {

                if (selectedRow >= this.linuxStore_boss.getAliasesList().size() || selectedRow < 0) {
                    System.out.println("Please select a valid certificate");
                    this.myLogger.info("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                } else {
                    alias = this.linuxStore_boss.getAliasesList().get(selectedRow);
                }

                keystoreEntry = this.linuxStore_boss.getKeyStoreEntry(null, alias, this);
            } else {
                if (selectedRow >= this.linuxStore.getAliasesList().size() || selectedRow < 0) {
                    System.out.println("Please select a valid certificate");
                    this.myLogger.info("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                } else {
                    alias = this.linuxStore.getAliasesList().get(selectedRow);
                }
                keystoreEntry = this.linuxStore.getKeyStoreEntry(null, alias, this);
            }

        }
        // A missing entry, or one that is not ready, stops the handler with a message. The status
        // is left unchanged.
        if (keystoreEntry == null) {
            this.myLogger.error("Unable to get the Keystore");
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }
        if (keystoreEntry.isReady() == false) {
            this.myLogger.error("Unable to get the Keystore");
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }

        String commonName = null;
        String serialNumber = null;
        String subjectDN = null;
        String expiryDate = null;
        String issuedDate = null;
        String issuerCommonName = null;
        String country = null;
        String email = null;
        String certificateClass = null;

        // Issue and expiry dates are formatted as day, abbreviated month name and four-digit year,
        // using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String panCertSerialNumber = null;
        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {

            try {
                X509Certificate cert = keystoreEntry.getCertificate();

                Principal principal = cert.getSubjectX500Principal();
                // The subject's SERIALNUMBER attribute holds the value compared with the PAN hash.
                // If the attribute is absent, derValue is null, getAsString throws, and
                // panCertSerialNumber stays null. The certificate is then rejected as not PAN
                // based.
                X500Name name = new X500Name(principal.getName());
                DerValue derValue = name.findMostSpecificAttribute(X500Name.SERIALNUMBER_OID);
                try {
                    panCertSerialNumber = derValue.getAsString();
                } catch (Exception ee) {
                    myLogger.info("serial no not available for PAN No verification");
                }
                // The subject and issuer are parsed with BouncyCastle's X509Name, which gives
                // per-attribute value lists for CN, C and E.
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                // A missing CN is reported with placeholder text rather than null, and a missing
                // issuer CN as an empty name. A missing country or email stays null.
                commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";

                serialNumber = cert.getSerialNumber().toString();
                System.out.println("serialNumber-------" + serialNumber);
                issuedDate = sdf.format(cert.getNotBefore());
                expiryDate = sdf.format(cert.getNotAfter());

                System.out.println(issuedDate + "subjectName" + expiryDate);
                X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());

                issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : "";

                country = subjectName.getValues(X509Name.C).size() > 0
                        ? subjectName.getValues(X509Name.C).get(0).toString() : null;

                email = subjectName.getValues(X509Name.E).size() > 0
                        ? subjectName.getValues(X509Name.E).get(0).toString() : null;

                // getExtensionValue returns the extension wrapped in a DER OCTET STRING. It is
                // therefore read twice: first to unwrap the octets, then to parse the
                // CertificatePolicies sequence.
                byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());
                if (extvalue != null) {
                    try {
                        DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());
                        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(
                                new ByteArrayInputStream(oct.getOctets())).readObject();

                        // The class is taken from the last digit of the first policy identifier
                        int pos = 0;
                        if (seq.size() < pos + 1) {
                            System.out.println("NULL AGAIN");
                        }
                        PolicyInformation pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(pos));
                        String id = pol.getPolicyIdentifier().getId();
                        System.out.println("id::" + id);
                        // Only the last character of the policy OID is looked at. An OID ending in
                        // ".2" gives class "2", and so does one ending in ".12". Any last digit
                        // other than 1, 2 or 3 leaves the class null.
                        String tempChar = id.substring(id.length() - 1, id.length());
                        if (tempChar.equals("1")) {
                            certificateClass = "1";
                        }
                        if (tempChar.equals("2")) {
                            certificateClass = "2";
                        }
                        if (tempChar.equals("3")) {
                            certificateClass = "3";
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    // With no CertificatePolicies extension, the class is guessed from the issuer
                    // common name ("Class I" not followed by another I, and so on). Anything
                    // unmatched is reported as class "3".
                    if (issuerCommonName.contains("Class 1") || issuerCommonName.matches(".*Class I(?!I).*")) {
                        certificateClass = "1";
                    } else if (issuerCommonName.contains("Class 2") || issuerCommonName.matches(".*Class II(?!I).*")) {
                        certificateClass = "2";
                    } else if (issuerCommonName.contains("Class 3") || issuerCommonName.contains("Class III")) {
                        certificateClass = "3";
                    } else {
                        certificateClass = "3";
                    }

                }
                System.out.println("certificateClass::" + certificateClass);
                this.myLogger.info("certificateClass::" + certificateClass);
                String panHash = "";
                MessageDigest md = null;
                try {
                    // A failure to get the digest is swallowed, so md may stay null. The digest
                    // call below would then throw into the outer catch, and the result is
                    // "failed".
                    md = MessageDigest.getInstance("SHA-256");
                } catch (Exception sd) {
                }
                // The PAN is a personal identifier, so neither the log nor the console shows it.
                this.myLogger.info("panNumberParam received");
                System.out.println("panNumberParam received");
                // The certificate's subject serial number holds the SHA-256 hex of the PAN
                panHash = HexBin.encode(md.digest(this.panNumberParam.trim().getBytes()));
                System.out.println("panHash : " + panHash);
                System.out.println("panCertSerialNumber : " + panCertSerialNumber);

                System.out.println("isEqual : "
                        + MessageDigest.isEqual(serialNumber.getBytes(),
                                panHash.getBytes()));
                System.out.println("Same : "
                        + serialNumber.trim().equalsIgnoreCase(panHash.trim()));

                this.myLogger.info("panHash : " + panHash);
                this.myLogger.info("panCertSerialNumber : " + panCertSerialNumber);

                this.myLogger.info("isEqual : "
                        + MessageDigest.isEqual(serialNumber.getBytes(),
                                panHash.getBytes()));
                this.myLogger.info("Same : "
                        + serialNumber.trim().equalsIgnoreCase(panHash.trim()));

                // A certificate without a subject serial number is refused with a message. The
                // handler returns without changing the status, so the user can pick another row.
                if (panCertSerialNumber == null) {
                    JOptionPane
                            .showMessageDialog(
                                    this,
                                    "Selected certificate is not a PAN based certificate, Please select the valid certificate to sign.");
                    this.myLogger.info(
                            "Selected certificate is not a PAN based certificate, Please select the valid certificate to sign. \n");
                    return;
                } else if (!(MessageDigest.isEqual(panCertSerialNumber.trim().toLowerCase().getBytes(),
                        panHash.trim().toLowerCase().getBytes())
                        && panCertSerialNumber.trim().equalsIgnoreCase(panHash.trim()))) {

                    this.myLogger.error("PAN HASH Doesn't match");
                    System.out.println("PAN HASH Doesn't match");
                    this.myLogger.error(
                            "Digital Signature Certificate credentials are invalid due to Pan mismatch");
                    int result = JOptionPane
                            .showConfirmDialog(
                                    this,
                                    "Digital Signature Certificate credentials are invalid due to Pan mismatch. Do you want to try again?",
                                    "Error", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
                    // "Yes" keeps the dialog open for another try. "No" hides it and reports
                    // "canceled".
                    if (result == JOptionPane.YES_OPTION) {
                        return;
                    } else {
                        this.websignerResponse.setFinalStatus("canceled");
                        setVisible(false);
                        return;
                    }
                }

                System.out
                        .println("Hash is correct and document can be signed now");
                this.myLogger
                        .info("Hash is correct and document can be signed now");

                // signCheck starts true, so every case except a Windows "prod" token skips the PIN
                // step. For "prod" it is reset to false and becomes true only when OK was clicked
                // and the native login returned true.
                boolean authenticate = true;
                boolean okclicked = false;
                boolean signCheck = true;
                if (this.tokenType.equalsIgnoreCase("prod") && this.osName.startsWith("Windows")) {
                    System.out.println("Windows hardtoken password check");
                    this.myLogger.info("Windows hardtoken password check \n");
                    signCheck = false;
                    try {
                        // The token entry whose fourth field is passed to the native login is
                        // picked with the same row index as the certificate.
                        String pattern = this.getSelectedPattern(this.tokenDetails, selectedRow);

                        String enteredPassword = "";
                        PasswordDialog tokenAuthenticationDialog = new PasswordDialog(this, "Enter the Token Password");
                        tokenAuthenticationDialog.setVisible(true);

                        // If the prompt is left with anything but OK, okclicked stays false.
                        // Signing is then skipped, and the handler falls through to the "failed"
                        // status.
                        if (tokenAuthenticationDialog.getSelectedOption().equalsIgnoreCase("OK")) {
                            okclicked = true;
                            this.pin = tokenAuthenticationDialog.getPassword();

                            enteredPassword = new String(pin);
                            authenticate = this.nativeCall.authenticateLogin(pattern, enteredPassword);
                            System.out.println("Authentication status " + authenticate);
                            this.myLogger.info("Authentication status " + authenticate + "\n");

                        }
                    } catch (Exception e) {
                        // A PIN check that could not run has not verified the PIN.
                        authenticate = false;
                        e.printStackTrace();
                        this.myLogger.error(e + "\n");
                    }

                    if (authenticate == true && okclicked == true) {
                        signCheck = true;
                        this.myLogger.info("signCheck status " + signCheck + "\n");
                    }
                }

                if (signCheck) {
                    System.out.println("SignType - " + textOrFile);
                    this.myLogger.info("SignType - " + textOrFile);
                    PKCS7Generator pKCS7Generator = new PKCS7Generator(alias, this.toBeSignedData,
                            keystoreEntry, textOrFile);
                    // datevalid gives the days left on the certificate. At 15 or more the
                    // signature is made silently. At 0 or less the handler refuses and returns.
                    // From 1 to 14 it warns and still signs; for example, 7 days shows "will
                    // expire in 7 days" and then signs.
                    int days = pKCS7Generator.datevalid(keystoreEntry);
                    // BouncyCastle is registered before generation. The entry's own provider is
                    // added next and removed by name after signing, so it does not stay installed
                    // between signatures.
                    Security.addProvider(new BouncyCastleProvider());
                    System.out.println("provider: " + new BouncyCastleProvider().getName());
                    try {
                        Security.addProvider(keystoreEntry.getProvider());
                    } catch (Exception ex) {
                        this.myLogger.error("Error in adding provider: " + ex.getLocalizedMessage());
                        System.out.println(ex.getLocalizedMessage());
                    }
                    if (days >= 15) {
                        this.pkcs7Base64Encoded = pKCS7Generator.generator(this.myLogger);
                    } else if (days <= 0) {
                        this.myLogger.info("Your certificate is expired");
                        JOptionPane.showMessageDialog(this, "Your certificate is expired");
                        return;
                    } else {
                        this.myLogger.info("Your certificate will expire in " + days + " days");
                        JOptionPane.showMessageDialog(this, "Your certificate will expire in " + days + " days");
                        this.pkcs7Base64Encoded = pKCS7Generator.generator(this.myLogger);
                    }
                    try {
                        Security.removeProvider(keystoreEntry.getProvider().getName());
                    } catch (Exception ex) {
                        this.myLogger.error("Error in removing provider: " + ex.getLocalizedMessage());
                        System.out.println(ex.getLocalizedMessage());
                    }
                } else if (authenticate == false && okclicked == true) {

                    JOptionPane.showMessageDialog(this, "Password is incorrect, Please enter the correct password.", "Acme Signing", JOptionPane.ERROR_MESSAGE);
                    System.out.println("Entered password is incorrect");
                    this.myLogger.error("Entered password is incorrect \n");
                    return;
                } else {
                    System.out.println("signCheck failed");
                    this.myLogger.error("signCheck failed \n");
                }
            } catch (Exception sd) {
                this.myLogger.error("Error : " + sd);
                System.out.println("Error : " + sd);
                sd.printStackTrace();
            }
        }

        // The certificate details are copied into the response on every path that reaches this
        // point, whether or not a signature was produced.
        this.websignerResponse.setCommonName(commonName);
        this.websignerResponse.setSerialNumber(serialNumber);

        this.websignerResponse.setIssuerCommonName(issuerCommonName);
        this.websignerResponse.setSubjectDN(subjectDN);
        this.websignerResponse.setIssuedDate(issuedDate);
        this.websignerResponse.setExpiryDate(expiryDate);
        this.websignerResponse.setEmail(email);
        this.websignerResponse.setCertificateClass(certificateClass);

        // The response is marked "success" only when the generator returned a non-empty value.
        if (this.pkcs7Base64Encoded != null
                && this.pkcs7Base64Encoded.length() != 0) {

            if (this.websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
                return;
            }
            if (this.pkcs7Base64Encoded != null) {
                this.websignerResponse.setFinalStatus("success");
                this.websignerResponse.setSignature(this.pkcs7Base64Encoded);
                System.out.println("Signed Data Length::"
                        + this.pkcs7Base64Encoded.length());
                this.myLogger.info("Signed Data Length::"
                        + this.pkcs7Base64Encoded.length());
            }

            System.out.println("freeing objects");
            // After success the references are dropped and the dialog is hidden. Hiding ends the
            // blocking setVisible in the constructor and hands control back to the caller.
            this.websignerRequest = null;
            this.websignerResponse = null;
            this.pkcs7Base64Encoded = null;
            this.toBeSignedData = null;
            this.keystoreEntry = null;
            this.windowsStore = null;
            this.linuxStore = null;

            this.jTableWindows = null;

            System.out.println("calling gc");
            System.gc();
            System.out.println("disposing websigner");
            setVisible(false);
        } else {
            this.myLogger.error("Signature Process Cancelled/Failed");
            JOptionPane.showMessageDialog(this, "Signature Process Cancelled/Failed");
            this.websignerResponse.setFinalStatus("failed");
            
        }
    }

     /**
      * Called by the window-closing listener. It asks the same confirmation question as the Cancel
      * button and applies the same rule: with a null response, or with no applet attached, the
      * dialog stays open.
      */
     public void close() {
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        // On "Yes" the response is marked "canceled", but only when it has an applet attached.
        if (result == JOptionPane.YES_OPTION) {
            if (this.websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
            } else {
                if (this.websignerResponse.getApplet() != null) {
                    this.websignerResponse.setFinalStatus("canceled");
                    this.myLogger.info("Signing canceled");
                    setVisible(false);
                    dispose();
                }
            }
        }
    }

    /**
     * Token details are '~'-separated entries of '#'-separated fields; the
     * fourth field of the selected entry is returned.
     */
    public String getSelectedPattern(String details, int selection) {
        // For example, details "a#b#c#d~e#f#g#h" with selection 1 return "h". An index past the
        // entries or fields throws, and the sign handler's PIN block turns that into a failed
        // authentication.
        String pattern = "";
        String[] splittedDetails = details.split("~");
        String[] SplittedCSP = splittedDetails[selection].split("#");
        pattern = SplittedCSP[3];
        return pattern;
    }

    private static class P12Filter extends FileFilter {

        /**
         * Directories are accepted so the user can navigate folders. Files are accepted only when
         * the name ends in ".p12", ".P12", ".pfx" or ".PFX"; a mixed-case name such as ".Pfx" is
         * rejected.
         */
        public boolean accept(File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12")
                    || f.getName().endsWith(".pfx")
                    || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * The table mouse events are wired in initComponents but have empty bodies. Selection alone
     * drives the view and sign handlers.
     */
    private void jTableWindowsMouseClicked(java.awt.event.MouseEvent evt) {
    }
    private void jTableWindowsMousePressed(java.awt.event.MouseEvent evt) {
    }
    private void jTableWindowsMouseReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * Tab changes are ignored, since the tabbed pane holds a single tab.
     */
    private void jTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
    }

    /**
     * Switches to Nimbus if it is installed and logs any failure to do so. It creates no dialog,
     * so the class is meant to be constructed by other code with a request and a response.
     */
    public static void main(String args[]) {

        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
                    .getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Websigner.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Websigner.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Websigner.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Websigner.class.getName())
                    .log(Level.SEVERE, null, ex);
        }

    }
    // Variables declaration
    private javax.swing.JButton jButtonCancel;
    /**
     * These components are created in initComponents. jTableWindows is set to null after a
     * successful signature, so the dialog is not meant to be reused after success.
     */
    private javax.swing.JButton jButtonSign;
    private javax.swing.JLabel jLabelTBS;
    private javax.swing.JLayeredPane jLayeredPaneWindows;
    private javax.swing.JPanel jPanelLogo;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPaneTBS;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JTable jTableWindows;
    private javax.swing.JTextArea jTextAreaTBS;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JButton viewCertificate;

}
