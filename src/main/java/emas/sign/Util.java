/*
 * Builds read-only Swing tables that list the certificates of key entries in a KeyStore, and
 * records the alias of each listed row, in the same order, in a TableEntriesBean. Each
 * getTableEntries overload makes one pass over the aliases. For each certificate it reads the
 * subject CN, issuer CN, hex serial and expiry date, then applies optional validity, issuer-regex,
 * key-usage and certificate-class filters, adding a table row and its alias together. The
 * seven-argument overload also lists a certificate only when its getPattern string matches a
 * regeneratePattern string built from the caller's token details. Every table is padded with blank
 * rows up to six, and the first two overloads report through the static aliascheck whether any
 * alias was kept.
 */
package emas.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

public class Util {

	/**
	 * The first two getTableEntries overloads set this to "nonzero" on entry and to "zero" when
	 * they list no alias, so it reflects the latest of those calls. The seven-argument overload
	 * never writes it, and being static it is shared by all callers.
	 */
	public static String aliascheck;

	/**
	 * Purpose of this method is to create a single column DefaultTableModel with the
	 * message title as column header and the message as its only row
	 * 
	 * @param messageTitle
	 * @param message
	 * @return DefaultTableModel
	 * @see DefaultTableModel
	 */
	public static TableModel getMessageDefaultTableModel(final String messageTitle, final String message) {
		// The 2-D array holds one row with one cell, matching the single header. Unlike the
		// certificate tables below, this model keeps DefaultTableModel's default of editable
		// cells.
		return new DefaultTableModel(new String[][] { { message } }, new String[] { messageTitle });
	}

	/**
	 * Purpose of this method is to get the Image icon
	 * 
	 * @param filename
	 * @param description
	 * @return ImageIcon, or null if the resource is not found
	 */
	public static ImageIcon getImageIcon(final String filename, final String description) {
		// ClassLoader.getResource resolves the name from the classpath root, so filename takes no
		// leading slash. A missing resource gives null rather than an exception.
		final URL resource = Util.class.getClassLoader().getResource(filename);
		if (resource == null) {
			System.err.println("Util getImage : resource not found:" + filename);
			return null;
		}
		return new ImageIcon(resource, description);
	}

	/**
	 * Purpose of this method is to get the table entries from the given keystore.
	 * 
	 * @param keystore
	 * @param isCheckCertExpiryDate
	 * @param regexFilterIssuerName
	 * @param certificateType
	 * @return TableEntriesBean
	 * @throws KeyStoreException
	 */
	public static TableEntriesBean getTableEntries(final KeyStore keystore,
			boolean isCheckCertExpiryDate, String regexFilterIssuerName, String certificateType)
			throws KeyStoreException {
		List<String> aliasesList = null;
		final Enumeration<String> aliases = keystore.aliases();
		// Reset on each call so that a "zero" left by an earlier call does not survive a scan that
		// finds entries.
		aliascheck = "nonzero";
		// Overriding isCellEditable makes every cell read-only, including the blank padding rows
		// added at the end.
		final DefaultTableModel tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		// The column order must stay the same as the order in which certificateVector is filled:
		// CN, issuer, serial, expiry.
		final List<String> columnNames = new ArrayList<String>();
		columnNames.add("Common Name");
		columnNames.add("Issuer Name");
		columnNames.add("Serial No");
		columnNames.add("Expiry Date");

		for (final String string : columnNames) {
			tableModel.addColumn(string);
		}
		if (aliases != null) {
			if (aliasesList == null) {
				aliasesList = new ArrayList<String>();
			}
			while (aliases.hasMoreElements()) {
				System.out.println("inside loop...");
				final String alias = aliases.nextElement();
				System.out.println("Aliases - " + alias);
				System.out.println("Key entry - " + alias + "" + "\t"
						+ keystore.isKeyEntry(alias));
				// Only key entries are considered, so trusted-certificate entries never appear.
				if (keystore.isKeyEntry(alias)) {

					// For a key entry, getCertificate returns the first certificate of its chain.
					// A secret-key entry has no certificate, gives null and is skipped by the next
					// check.
					final X509Certificate certificate = (X509Certificate) keystore
							.getCertificate(alias);
					if (certificate == null) {
						continue;
					}
					final List<String> certificateVector = new ArrayList<String>();
					final String subjectCN = new X500Parser(certificate.getSubjectX500Principal())
							.getCN();

					certificateVector.add(subjectCN);
					final String issuerCN = new X500Parser(certificate.getIssuerX500Principal())
							.getCN();
					certificateVector.add(issuerCN);
					final BigInteger serial = certificate.getSerialNumber();
					// toString(16) gives lowercase hex without leading zeros, e.g. serial 4095
					// becomes "fff".
					final String hex = serial.toString(16);
					certificateVector.add(hex);
					// Day-month-year with zero-padded day and month, formatted in the default time
					// zone.
					final String expiryDate = new SimpleDateFormat("dd-MM-yyyy")
							.format(certificate.getNotAfter());
					certificateVector.add(expiryDate);

					// The row is built before filtering but added only if it passes. Each addRow
					// is paired with an alias add, so real row i corresponds to alias i.
					try {
						if (isCheckCertExpiryDate) {
							// checkValidity throws CertificateExpiredException or
							// CertificateNotYetValidException. Both are caught below and drop the
							// entry, so the issuer and usage filters never see an out-of-date
							// certificate.
							certificate.checkValidity(new Date());
						}

						if (regexFilterIssuerName != null) {
							// String.matches needs the whole issuer CN to match. The filter "Class
							// 2" therefore rejects an issuer named "Sub Class 2 CA", while
							// ".*Class 2.*" accepts it.
							if (!issuerCN.matches(regexFilterIssuerName)) {
								continue;
							}
						}

						boolean[] keyUsage = null;
						if ((certificateType != null)
								&& (certificateType.equalsIgnoreCase("ENC"))) {
							// getKeyUsage returns null when the certificate has no key-usage
							// extension, so such certificates are never listed as ENC or DSC.
							keyUsage = certificate.getKeyUsage();
							// If key usage is keyEncipherment(2) or dataEncipherment(3) the certificate is for encryption
							if ((keyUsage != null) && (keyUsage[2] || keyUsage[3])) {
								aliasesList.add(alias);
								tableModel.addRow(certificateVector.toArray());
							}
						} else if ((certificateType != null)
								&& (certificateType.equalsIgnoreCase("DSC"))) {
							keyUsage = certificate.getKeyUsage();
							// If key usage is digitalSignature(0) or nonRepudiation(1) the certificate is for signing
							if ((keyUsage != null) && (keyUsage[0] || keyUsage[1])) {
								aliasesList.add(alias);
								tableModel.addRow(certificateVector.toArray());
							}
						} else {
							// A null or unrecognised certificateType lists the entry with no
							// key-usage check.
							aliasesList.add(alias);
							tableModel.addRow(certificateVector.toArray());
						}
					} catch (final CertificateExpiredException ex) {
						System.out.println("Certificate Expired :: alias is " + alias);
						continue;
					} catch (final CertificateNotYetValidException ex) {
						System.out.println("Certificate is not yet valid :: alias is " + alias);
						continue;
					}
				}
			}
		}
		final TableEntriesBean tableEntries = new TableEntriesBean();
		int rowCount = 0;
		final int minVisibleRows = 6;
		// Pads the table to six rows: with two matches, four empty rows are added; with six or
		// more, none are. Padding rows have no alias, so only rows below aliases.size() map to an
		// alias.
		if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
			for (int i = rowCount; i < minVisibleRows; i++) {
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}
		tableEntries.setTableModel(tableModel);
		tableEntries.setAliases(aliasesList);
		// The alias list is tested rather than the table's row count, because padding means the
		// table always has at least six rows.
		if (aliasesList.size() == 0) {
			aliascheck = "zero";
		}
		return tableEntries;
	}

	/**
	 * Follows the same flow as the public four-argument version and adds a certificate class
	 * filtered by certClass. Two rules differ. A match of regexFilterIssuerName excludes the entry
	 * instead of keeping it. certificateType must be ENC, DSC or ALL, and any other value, null
	 * included, lists nothing.
	 */
	static TableEntriesBean getTableEntries(final KeyStore keystore,
			final boolean isCheckCertExpiryDate, final String regexFilterIssuerName,
			final String certificateType, final String certClass) throws KeyStoreException {
		List<String> aliasesList = null;
		final Enumeration<String> aliases = keystore.aliases();
		aliascheck = "nonzero";
		final DefaultTableModel tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		final List<String> columnNames = new ArrayList<String>();
		columnNames.add("Common Name");
		columnNames.add("Issuer Name");
		columnNames.add("Serial No");
		columnNames.add("Expiry Date");

		for (final String string : columnNames) {
			tableModel.addColumn(string);
		}

		if (aliases != null) {
			if (aliasesList == null) {
				aliasesList = new ArrayList<String>();
			}
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				// Each entry starts without a class: one whose policy OID does not end in 1, 2 or 3
				// keeps none, and no class filter other than "0" lists it.
				String certificateClass = "";
				if (keystore.isKeyEntry(alias)) {
					final X509Certificate certificate = (X509Certificate) keystore
							.getCertificate(alias);
					if (certificate == null) {
						continue;
					}
					final List<String> certificateVector = new ArrayList<String>();
					final String subjectCN = new X500Parser(certificate.getSubjectX500Principal())
							.getCN();

					certificateVector.add(subjectCN);
					final String issuerCN = new X500Parser(certificate.getIssuerX500Principal())
							.getCN();
					certificateVector.add(issuerCN);
					final BigInteger serial = certificate.getSerialNumber();
					final String hex = serial.toString(16);
					certificateVector.add(hex);
					final String expiryDate = new SimpleDateFormat("dd-MM-yyyy")
							.format(certificate.getNotAfter());
					certificateVector.add(expiryDate);

					// getExtensionValue returns the DER OCTET STRING that wraps the extension,
					// hence two reads below. The outer read unwraps the octets, and the inner read
					// parses the CertificatePolicies sequence.
					final byte[] extvalue = certificate
							.getExtensionValue(X509Extensions.CertificatePolicies.getId());

					if (extvalue != null) {
						try {
							final DEROctetString oct = (DEROctetString) new ASN1InputStream(
									new ByteArrayInputStream(extvalue))
									.readObject();

							final ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(
									new ByteArrayInputStream(oct.getOctets()))
									.readObject();
							int pos = 0;

							if (seq.size() < (pos + 1)) {
								System.out.println("NULL AGAIN");
							}
							// Only the first policy in the sequence is used, so later policies
							// never affect the class.
							final PolicyInformation pol = new PolicyInformation(
									(ASN1Sequence) seq.getObjectAt(pos));

							final String id = pol.getPolicyIdentifier().getId();
							System.out.println("id::" + id);

							// The class is taken from the last character of the first policy OID,
							// e.g. an OID ending in ".2" gives class "2"; a last digit other than
							// 1, 2 or 3 gives none.
							final String tempChar = id.substring(id.length() - 1, id.length());
							if (tempChar.equals("1")) {
								certificateClass = "1";
							}
							if (tempChar.equals("2")) {
								certificateClass = "2";
							}
							if (tempChar.equals("3")) {
								certificateClass = "3";
							}
						} catch (final IOException e) {
							e.printStackTrace();
						}
					} else {
						// Without a policy extension the issuer CN decides: "Class 1"/"Class I"
						// gives 1, "Class 2"/"Class II" gives 2, everything else 3. "Class I" and
						// "Class II" count only when no further "I" follows, so "Class II" and
						// "Class III" issuers are not taken for a lower class.
						if ((!issuerCN.contains("Class 1")) && (!issuerCN.matches(".*Class I(?!I).*"))) {
							if ((!issuerCN.contains("Class 2")) && (!issuerCN.matches(".*Class II(?!I).*"))) {
								if ((!issuerCN.contains("Class 3"))
										&& (!issuerCN.contains("Class III"))) {
									certificateClass = "3";
								} else {
									certificateClass = "3";
								}
							} else {
								certificateClass = "2";
							}
						} else {
							certificateClass = "1";
						}
					}
					// The validity check runs before the issuer and usage filters, so an
					// out-of-date certificate is reported as expired or not yet valid even when a
					// filter would have excluded it.
					try {
						if (isCheckCertExpiryDate) {
							certificate.checkValidity(new Date());
						}

						if (regexFilterIssuerName != null) {
							// Here a non-null filter names issuers to exclude. The match is
							// against the whole CN, as with String.matches elsewhere.
							if (issuerCN.matches(regexFilterIssuerName)) {
								continue;
							}
						}

						boolean[] keyUsage = null;
						if ((certificateType != null)
								&& (certificateType.equalsIgnoreCase("ENC"))) {
							keyUsage = certificate.getKeyUsage();
							// If key usage is keyEncipherment(2) or dataEncipherment(3) the certificate is for encryption
							if ((keyUsage != null) && (keyUsage[2] || keyUsage[3])) {
								// certClass is used as a regular expression against the derived
								// class. "0" turns the class filter off, "2" accepts only class 2,
								// and "[23]" accepts classes 2 and 3; an empty class matches
								// neither.
								if (!certClass.equals("0")) {
									if (certificateClass.matches(certClass)) {
										aliasesList.add(alias);
										tableModel.addRow(certificateVector.toArray());
									}
								} else {
									aliasesList.add(alias);
									tableModel.addRow(certificateVector.toArray());
								}
							}
						} else if ((certificateType != null)
								&& (certificateType.equalsIgnoreCase("DSC"))) {
							keyUsage = certificate.getKeyUsage();
							// If key usage is digitalSignature(0) or  nonRepudiation(1) the certificate is for signing
							if ((keyUsage != null) && (keyUsage[0] || keyUsage[1])) {
								if (!certClass.equals("0")) {
									if (certificateClass.matches(certClass)) {
										aliasesList.add(alias);
										tableModel.addRow(certificateVector.toArray());
									}
								} else {
									aliasesList.add(alias);
									tableModel.addRow(certificateVector.toArray());
								}
							}
						} else if ((certificateType != null)
								&& (certificateType.equalsIgnoreCase("ALL"))) {
							// ALL skips the key-usage check. With no final else, any
							// certificateType other than ENC, DSC or ALL adds nothing.
							if (!certClass.equals("0")) {
								if (certificateClass.matches(certClass)) {
									aliasesList.add(alias);
									tableModel.addRow(certificateVector.toArray());
								}
							} else {
								aliasesList.add(alias);
								tableModel.addRow(certificateVector.toArray());
							}
						}
					} catch (final CertificateExpiredException ex) {
						System.out.println("Certificate Expired :: alias is " + alias);
						continue;
					} catch (final CertificateNotYetValidException ex) {
						System.out.println("Certificate is not yet valid :: alias is " + alias);
						continue;
					}
				}
			}
		}

		final TableEntriesBean tableEntries = new TableEntriesBean();
		int rowCount = 0;
		final int minVisibleRows = 6;
		// Same six-row padding as in the four-argument version. The aliascheck update below is
		// likewise driven by the alias list, not by the row count.
		if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
			for (int i = rowCount; i < minVisibleRows; i++) {
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}
		tableEntries.setTableModel(tableModel);
		tableEntries.setAliases(aliasesList);
		if (aliasesList.size() == 0) {
			aliascheck = "zero";
		}
		return tableEntries;
	}

	/**
	 * Public seven-argument version that lists an entry only when its CN#issuer#serial pattern
	 * equals one of the "~"-separated entries in tokendetails. Here a null or empty
	 * regexFilterIssuerName, or an issuer CN that matches it, keeps the entry. tokendetails must
	 * be non-null because it is split at once, and progress is logged through myLogger.
	 */
	public static TableEntriesBean getTableEntries(final KeyStore keystore,
			final boolean isCheckCertExpiryDate, final String regexFilterIssuerName,
			final String certificateType, final String certClass,
			final String tokendetails, final Logger myLogger) throws KeyStoreException {

		System.out.println("Windows store details : " + tokendetails);
		// For example, "A#CA 1#0a1f~B#CA 1#ff" yields two entries. An empty string yields a single
		// empty element, which the isEmpty check below keeps from being parsed.
		final String certDetails[] = tokendetails.split("~");

		List<String> aliasesList = null;
		final Enumeration<String> aliases = keystore.aliases();

		final DefaultTableModel tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		final List<String> columnNames = new ArrayList<String>();
		columnNames.add("Common Name");
		columnNames.add("Issuer Name");
		columnNames.add("Serial No");
		columnNames.add("Expiry Date");

		for (final String string : columnNames) {
			tableModel.addColumn(string);
		}

		if (aliases != null) {
			if (aliasesList == null) {
				aliasesList = new ArrayList<String>();
			}
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				// Each entry starts without a class: one whose policy OID does not end in 1, 2 or 3
				// keeps none, and no class filter other than "0" lists it.
				String certificateClass = "";
				if (keystore.isKeyEntry(alias)) {
					final X509Certificate certificate = (X509Certificate) keystore
							.getCertificate(alias);
					if (certificate == null) {
						continue;
					}
					final List<String> certificateVector = new ArrayList<String>();
					final String subjectCN = new X500Parser(certificate.getSubjectX500Principal())
							.getCN();
					final String issuerCN = new X500Parser(certificate.getIssuerX500Principal())
							.getCN();

					// Skip certificates whose subject CN equals the issuer CN
					if (subjectCN.equalsIgnoreCase(issuerCN)) {
						continue;
					}
					certificateVector.add(subjectCN);
					certificateVector.add(issuerCN);
					final String serialNumber = certificate.getSerialNumber().toString(16);
					certificateVector.add(serialNumber);
					final String expiryDate = new SimpleDateFormat("dd-MM-yyyy")
							.format(certificate.getNotAfter());
					certificateVector.add(expiryDate);
					final byte[] extvalue = certificate
							.getExtensionValue(X509Extensions.CertificatePolicies.getId());

					// The class is derived exactly as in the five-argument overload: from the last
					// digit of the first policy OID, or else from the issuer CN.
					if (extvalue != null) {
						try {
							final DEROctetString oct = (DEROctetString) new ASN1InputStream(
									new ByteArrayInputStream(extvalue))
									.readObject();

							final ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(
									new ByteArrayInputStream(oct.getOctets()))
									.readObject();
							int pos = 0;

							if (seq.size() < (pos + 1)) {
								System.out.println("NULL AGAIN");
							}
							final PolicyInformation pol = new PolicyInformation(
									(ASN1Sequence) seq.getObjectAt(pos));

							final String id = pol.getPolicyIdentifier().getId();
							final String tempChar = id.substring(id.length() - 1, id.length());
							if (tempChar.equals("1")) {
								certificateClass = "1";
							}
							if (tempChar.equals("2")) {
								certificateClass = "2";
							}
							if (tempChar.equals("3")) {
								certificateClass = "3";
							}
						} catch (final IOException e) {
							e.printStackTrace();
						}
					} else {
						if ((!issuerCN.contains("Class 1")) && (!issuerCN.matches(".*Class I(?!I).*"))) {
							if ((!issuerCN.contains("Class 2")) && (!issuerCN.matches(".*Class II(?!I).*"))) {
								if ((!issuerCN.contains("Class 3"))
										&& (!issuerCN.contains("Class III"))) {
									certificateClass = "3";
								} else {
									certificateClass = "3";
								}
							} else {
								certificateClass = "2";
							}
						} else {
							certificateClass = "1";
						}
					}
					try {

						// An empty tokendetails lists nothing, leaving the table with only the six
						// blank padding rows.
						if (!tokendetails.isEmpty()) {

							// getPattern reads the CNs through X509Name from the DN strings, not
							// through the X500Parser values shown in the table, so the table and
							// the pattern can show the CN differently.
							final String certificatePattern = getPattern(certificate);

							myLogger.info("certificatePattern:" + certificatePattern);
							// Every token entry is tried, so a pattern that appears twice in
							// tokendetails adds the alias and row twice. The validity check runs
							// only after a match, so an expired certificate that matches no entry
							// is skipped without the expiry message.
							for (int i = 0; i < certDetails.length; i++) {
								final String regeneratedPattern = regeneratePattern(certDetails[i]);
								myLogger.info("regeneratedPattern:" + regeneratedPattern);
								// Compared ignoring case, so hex written in upper case in
								// tokendetails still matches after regeneratePattern lowercases
								// it.
								if (regeneratedPattern.equalsIgnoreCase(certificatePattern)) {
									myLogger.info("Success : " + certificatePattern + "F - "
											+ regexFilterIssuerName);

									System.out.println("Success : " + certificatePattern + "F - "
											+ regexFilterIssuerName);
									if (isCheckCertExpiryDate) {
										certificate.checkValidity(new Date());
									}

									// A null or empty filter accepts every issuer; otherwise the
									// whole issuer CN must match the expression.
									if ((regexFilterIssuerName == null)
											|| (regexFilterIssuerName.isEmpty())
											|| (issuerCN.matches(regexFilterIssuerName))) {

										boolean[] keyUsage = null;
										if ((certificateType != null)
												&& (certificateType.equalsIgnoreCase("ENC"))) {
											keyUsage = certificate.getKeyUsage();
											// If key usage is keyEncipherment(2) or dataEncipherment(3)
											// the certificate is for encryption
											if ((keyUsage != null) && (keyUsage[2] || keyUsage[3])) {
												if (!certClass.equals("0")) {
													if (certificateClass.matches(certClass)) {
														aliasesList.add(alias);
														tableModel.addRow(certificateVector
																.toArray());
													}
												} else {
													aliasesList.add(alias);
													tableModel.addRow(certificateVector.toArray());
												}
											}
										} else if ((certificateType != null)
												&& (certificateType.equalsIgnoreCase("DSC"))) {
											keyUsage = certificate.getKeyUsage();
											// If key usage is digitalSignature(0) or
											// nonRepudiation(1) the certificate is for signing
											if ((keyUsage != null) && (keyUsage[0] || keyUsage[1])) {
												if (!certClass.equals("0")) {
													if (certificateClass.matches(certClass)) {
														aliasesList.add(alias);
														tableModel.addRow(certificateVector
																.toArray());
													}
												} else {
													aliasesList.add(alias);
													tableModel.addRow(certificateVector.toArray());
												}
											}
										} else {
											if (!certClass.equals("0")) {
												if (certificateClass.matches(certClass)) {
													aliasesList.add(alias);
													tableModel.addRow(certificateVector.toArray());
												}
											} else {
												aliasesList.add(alias);
												tableModel.addRow(certificateVector.toArray());
											}
										}
									}
								}
							}
						}
					} catch (final CertificateExpiredException ex) {
						System.out.println("Certificate Expired :: alias is " + alias);
						continue;
					} catch (final CertificateNotYetValidException ex) {
						System.out.println("Certificate is not yet valid :: alias is " + alias);
						continue;
					}
				}
			}
		}

		final TableEntriesBean tableEntries = new TableEntriesBean();
		int rowCount = 0;
		final int minVisibleRows = 6;
		// Same six-row padding as the other overloads. This version leaves aliascheck unchanged
		// even when nothing is listed.
		if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
			for (int i = rowCount; i < minVisibleRows; i++) {
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}

		tableEntries.setTableModel(tableModel);
		tableEntries.setAliases(aliasesList);
		return tableEntries;
	}

	/**
	 * The suppression covers getSubjectDN, getIssuerDN and the X509Name constructor and CN lookup.
	 */
	@SuppressWarnings("deprecation")
	public static String getPattern(final X509Certificate cert) {
		String pattern = "";

		// The DN string from getSubjectDN is re-parsed by X509Name so the CN can be picked out by
		// attribute type.
		final X509Name subjectName = new X509Name(cert.getSubjectDN().getName());

		// A missing subject CN gives the fixed text "Could not be retrieved". A missing issuer CN
		// gives null, which the concatenation below prints as "null".
		final String commonName = subjectName.getValues(X509Name.CN).size() > 0
				? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";

		final String serialNumber = cert.getSerialNumber().toString(16);

		final X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());
		final String issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0
				? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;

		// Example: subject CN "A", issuer CN "CA 1" and serial 2591 give "A#CA 1#a1f".
		// toString(16) already yields lowercase hex without leading zeros, which is the form
		// regeneratePattern produces.
		pattern = commonName + "#" + issuerCommonName + "#" + serialNumber.toLowerCase();
		return pattern;
	}

	/**
	 * Normalises one tokendetails entry into getPattern's form. The first two fields are trimmed;
	 * the third has its leading zeros removed and is lowercased but is not trimmed, so spaces
	 * around it prevent a match. Example: " A # CA 1 #00A1F" gives "A#CA 1#a1f". The (?!$)
	 * lookahead keeps one zero, so "000" becomes "0", the same as BigInteger prints for zero. An
	 * entry with fewer than three fields throws ArrayIndexOutOfBoundsException, and fields after
	 * the third are ignored.
	 */
	public static String regeneratePattern(final String data) {
		String output = "";

		final String[] details = data.split("#");
		output = details[0].trim() + "#"
				+ details[1].trim()
				+ "#"
				+ details[2].replaceFirst("^0+(?!$)", "").toLowerCase();
		return output;
	}
}
