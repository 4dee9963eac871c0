package org.emudhra;

import emas.WebsignerRequest;
import emas.WebsignerResponse;
import emas.sign.Websigner;

/**
 * Turns one request from the web page into a signing dialog and the dialog's outcome into the
 * reply. Requests and replies are lines of "key = value".
 */
public class emsignerParser {

	/**
	 * Lines without '=' and unknown keys are ignored, and a repeated key keeps its last value.
	 * Only the first '=' splits, so values may contain '='.
	 */
	public String ParseRequest(String message) {
		try {
			WebsignerRequest request = new WebsignerRequest();
			// Keys and values are trimmed, so a trailing "\r" from CRLF input is removed.
			for (String line : message.split("\n")) {
				int separator = line.indexOf('=');
				if (separator < 0) {
					continue;
				}
				String key = line.substring(0, separator).trim();
				String value = line.substring(separator + 1).trim();
				if (key.equals("tbs")) {
					request.setTbs(value);
				} else if (key.equals("action")) {
					request.setAction(value);
				} else if (key.equals("filePath")) {
					request.setFilePath(value);
				} else if (key.equals("panNumberParam")) {
					request.setPanNumberParam(value);
				} else if (key.equals("tokenType")) {
					request.setTokenType(value);
				} else if (key.equals("certificateType")) {
					request.setCertificateType(value);
				} else if (key.equals("certificateClass")) {
					request.setCertificateClass(value);
				} else if (key.equals("enableExpiryCheck")) {
					// Anything but a case-insensitive "true" gives false.
					request.setEnableExpiryCheck(Boolean.parseBoolean(value));
				} else if (key.equals("regexFilterIssuerName")) {
					request.setRegexFilterIssuerName(value);
				}
			}
			WebsignerResponse response = new WebsignerResponse();
			// This parser is the caller that waits for the answer.
			response.setApplet(this);
			// The dialog is modal: the constructor returns once it is closed.
			Websigner websigner = new Websigner(request, response);
			websigner.dispose();
			// Null fields become empty values, so the reply always carries every key.
			return "status = " + text(response.getFinalStatus())
					+ "\nsignature = " + text(response.getSignature())
					+ "\ncommonName = " + text(response.getCommonName())
					+ "\nserialNumber = " + text(response.getSerialNumber())
					+ "\nissuerCommonName = " + text(response.getIssuerCommonName())
					+ "\nsubjectDN = " + text(response.getSubjectDN())
					+ "\nissuedDate = " + text(response.getIssuedDate())
					+ "\nexpiryDate = " + text(response.getExpiryDate())
					+ "\nemail = " + text(response.getEmail())
					+ "\ncertificateClass = " + text(response.getCertificateClass());
		} catch (Exception e) {
			// An exception out of onMessage would stop the server, so it becomes the answer.
			WebsignerRequest.getMyLogger().error("Request failed", e);
			// A null message appears as the text "null".
			return "status = failed\nerror = " + e.getMessage();
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
