/*
 * Opens a modal dialog that lists eight fields of one X.509 certificate, read once in the
 * constructor into a table whose cells cannot be edited.
 */
package emas.certviewer;

import java.awt.Frame;
import java.security.cert.X509Certificate;

import javax.swing.table.DefaultTableModel;

/**
 * Shows the main fields of one certificate in a read-only two-column table.
 */
public class CertViewer extends javax.swing.JDialog {

    public CertViewer(Frame owner, X509Certificate certificate) {
        // Modal, so once the caller shows it, that call blocks until the dialog closes.
        super(owner, "Certificate", true);
        initComponents();
        // The model starts with no rows; overriding isCellEditable to return false is what keeps
        // the table read-only.
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Field", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        model.addRow(new Object[]{"Version", "V" + certificate.getVersion()});
        // Printed in base 16 with no leading zeros; for example, a serial of 255 shows as "ff".
        model.addRow(new Object[]{"Serial Number", certificate.getSerialNumber().toString(16)});
        model.addRow(new Object[]{"Signature Algorithm", certificate.getSigAlgName()});
        model.addRow(new Object[]{"Issuer", certificate.getIssuerX500Principal().toString()});
        model.addRow(new Object[]{"Valid From", certificate.getNotBefore().toString()});
        model.addRow(new Object[]{"Valid To", certificate.getNotAfter().toString()});
        model.addRow(new Object[]{"Subject", certificate.getSubjectX500Principal().toString()});
        model.addRow(new Object[]{"Public Key Algorithm", certificate.getPublicKey().getAlgorithm()});
        jTableFields.setModel(model);
        // pack sizes the dialog first, so centring on the screen (what the null reference asks
        // for) uses the real size.
        pack();
        setLocationRelativeTo(null);
    }

    private void initComponents() {

        jScrollPaneFields = new javax.swing.JScrollPane();
        jTableFields = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jTableFields.getTableHeader().setReorderingAllowed(false);
        jScrollPaneFields.setViewportView(jTableFields);
        jScrollPaneFields.setPreferredSize(new java.awt.Dimension(560, 170));

        getContentPane().add(jScrollPaneFields, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JScrollPane jScrollPaneFields;
    private javax.swing.JTable jTableFields;
}
