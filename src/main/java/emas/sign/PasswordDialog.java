/*
 * Asks for a token password in a modal dialog and records which button ended it. The caller builds
 * it with a message, shows it, and reads getSelectedOption and getPassword once the modal wait
 * ends. The OK handler copies the field's characters and disposes the dialog. Cancel, or closing
 * the window, leaves the option at "CANCEL". The layout stacks the message, a 260-pixel password
 * field and two equal-width buttons aligned right.
 */
package emas.sign;

import javax.swing.JDialog;

/**
 * Modal prompt for a token password. Enter is OK; closing the window counts as Cancel.
 */
public class PasswordDialog extends JDialog {

    /**
     * Starts at "CANCEL" so that a dialog closed from its title bar, which runs neither handler,
     * reports a cancel.
     */
    private String selectedOption = "CANCEL";
    /**
     * Starts empty rather than null, so callers can read it without a null check.
     */
    private char[] password = new char[0];

    public PasswordDialog(JDialog owner, String message) {
        super(owner, "Web Signer", true);
        initComponents();
        jLabelMessage.setText(message);
        getRootPane().setDefaultButton(jButtonOK);
        pack();
        // Centred over the owner, after pack has given the dialog its size.
        setLocationRelativeTo(owner);
    }

    /**
     * The typed characters; an empty array when none were typed or the prompt was cancelled.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * "OK" or "CANCEL".
     */
    public String getSelectedOption() {
        return selectedOption;
    }

    private void initComponents() {

        jLabelMessage = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Disposing on close ends the modal wait just as the buttons do.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelMessage)
                                .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 260, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(jButtonOK)
                                        .addGap(10, 10, 10)
                                        .addComponent(jButtonCancel)))
                        .addContainerGap())
        );
        // Gives OK and Cancel the same width, the wider of the two.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelMessage)
                        .addGap(8, 8, 8)
                        .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonOK)
                                .addComponent(jButtonCancel))
                        .addContainerGap())
        );
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        selectedOption = "OK";
        // The field is read only here, so after a cancel the password stays the empty array.
        password = jPasswordField.getPassword();
        // dispose ends the modal wait, so the code that showed the dialog resumes and reads both
        // results.
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        selectedOption = "CANCEL";
        dispose();
    }

    // Variables declaration
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JPasswordField jPasswordField;
}
