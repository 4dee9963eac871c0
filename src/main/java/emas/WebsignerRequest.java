/*
 * Carries the parameters of one signing request as plain mutable properties: emsignerParser fills
 * them one "key = value" line at a time and hands the object to the Websigner constructor. The
 * class also owns the static logger that emsignerParser and ServerUI write through.
 */
package emas;

import org.apache.log4j.Logger;

/**
 * One signing request as the web page sent it. Fields that the page did not give stay null.
 */
public class WebsignerRequest {

    /**
     * Created once when the class loads; getMyLogger hands this same instance to every caller.
     */
    private static final Logger myLogger = Logger.getLogger(WebsignerRequest.class);

    /**
     * emsignerParser trims each value, so spaces around a value never reach this or the other
     * string fields.
     */
    private String tbs;
    private String action;
    private String filePath;
    private String panNumberParam;
    private String tokenType;
    private String certificateType;
    private String certificateClass;
    /**
     * A primitive, so it is false rather than null when the request omits it; emsignerParser sets
     * it with Boolean.parseBoolean, so any value but "true" in any letter case also gives false.
     */
    private boolean enableExpiryCheck;
    private String regexFilterIssuerName;

    /**
     * The one logger of the program, configured by log4j.properties.
     */
    public static Logger getMyLogger() {
        return myLogger;
    }

    public String getTbs() {
        return tbs;
    }

    public void setTbs(String tbs) {
        this.tbs = tbs;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPanNumberParam() {
        return panNumberParam;
    }

    public void setPanNumberParam(String panNumberParam) {
        this.panNumberParam = panNumberParam;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public boolean isEnableExpiryCheck() {
        return enableExpiryCheck;
    }

    public void setEnableExpiryCheck(boolean enableExpiryCheck) {
        this.enableExpiryCheck = enableExpiryCheck;
    }

    public String getRegexFilterIssuerName() {
        return regexFilterIssuerName;
    }

    public void setRegexFilterIssuerName(String regexFilterIssuerName) {
        this.regexFilterIssuerName = regexFilterIssuerName;
    }
}
