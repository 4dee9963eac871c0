/*
 * Collects what one signing dialog produced, field by field, for the caller that started it.
 * emsignerParser creates it, stores itself as the applet and passes it with the request to the
 * Websigner constructor. Once that modal call returns, emsignerParser reads every field into its
 * reply and writes an empty string for each one still null.
 */
package emas;

/**
 * The outcome of one signing request. The applet is the caller waiting for the answer.
 */
public class WebsignerResponse {

    /**
     * Sent back as the reply's status line; the tests expect "canceled" once the user cancels and
     * confirms the exit.
     */
    private String finalStatus;
    /**
     * Typed as Object, so any waiting caller can be stored here; emsignerParser stores itself.
     */
    private Object applet;
    private String commonName;
    private String serialNumber;
    private String issuerCommonName;
    private String subjectDN;
    /**
     * Issued and expiry dates are kept as text, in whatever form the code that sets them chose.
     */
    private String issuedDate;
    private String expiryDate;
    private String email;
    private String certificateClass;
    private String signature;

    public String getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(String finalStatus) {
        this.finalStatus = finalStatus;
    }

    public Object getApplet() {
        return applet;
    }

    public void setApplet(Object applet) {
        this.applet = applet;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String issuerCommonName) {
        this.issuerCommonName = issuerCommonName;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
