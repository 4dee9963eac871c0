/*
 * Lists hardware-token certificates and checks a token PIN on Windows through a native library
 * that the constructor copies from the classpath into a temporary file and loads, so the native
 * methods work only after construction has succeeded. getDetails returns the native certificate
 * list as one string. authenticateLogin first tries a PKCS#11 route for aliases naming the
 * minidriver provider: it takes a hex certificate serial from the alias, scans installed PKCS#11
 * libraries for the token holding that certificate, and logs in there. Only when that route
 * returns null does the native TokenLogin check decide.
 */
package mscapi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class GetTokenCertificates {
	/**
	 * Result of the last getDetails call, set to null when that call threw.
	 */
	String tokendetails;
	private native String GetHardwareCertList(); 
	private native String TokenLogin(String alias,String pin); 
	
	/**
	 * An IOException while unpacking is only printed, so the object can exist without the native
	 * library loaded.
	 */
	public GetTokenCertificates() {
		try {
			LoadDll("Crypt.dll");
		} catch (IOException e) {
			e.printStackTrace();
		};
	}
	
	 public String getDetails()
	 {
		    try {
		    	tokendetails = GetHardwareCertList();}
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	tokendetails = null;
		    }
	        return tokendetails;
	 }
	
	 private void LoadDll(String libName) throws IOException 
	  {
		 // The path is relative to this class's package, so it resolves to mscapi/resources/ plus
		 // the library name.
		 InputStream inputStream =  GetTokenCertificates.class.getResourceAsStream("resources/"+libName);
		 byte[] buffer = new byte[10240]; 
	     int l = -1; 

	     // A new file of this process's own, under a name no one can know beforehand, so only the
	     // library written here is loaded.
	     File libfile = File.createTempFile("crypt", ".dll");
	     libfile.deleteOnExit();
	     
	      FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(libfile);
		
	      // Only l bytes are written because the last read may be partial, e.g. a 25000-byte
	      // library arrives as 10240, 10240 and 4520 bytes.
	      while ((l = inputStream.read(buffer)) != -1) {
	            fos.write(buffer, 0, l);
	            }
	        }
		finally {
			// The output stream is closed before System.load so the whole library is on disk when
			// it is read.
			if (fos != null) fos.close();
			inputStream.close();
		}
	    if (libfile.exists()) { 
	           // System.load needs an absolute path, unlike System.loadLibrary.
	           System.load(libfile.getAbsolutePath()); 
	        } 
    }
	  
	  /**
	   * A TRUE or FALSE from PKCS#11 is final; null from that route, or an alias naming another
	   * provider, leads to the native check.
	   */
	  public boolean authenticateLogin(String alias,String pin)
	  {
		  // For smart-card certificates of the Microsoft Base Smart Card Crypto Provider
		  // the PIN is first checked through an installed PKCS#11 library; if that gives
		  // no answer, the native check is used.
		  if (isMinidriverProvider(alias)) {
		      System.out.println("PIN check via PKCS#11 for: " + alias);
		      // The same alias serves as the provider test and as the source of the serial; a null
		      // serial makes pkcs11Login return null at once.
		      Boolean fromP11 = pkcs11Login(serialOf(alias), pin);
		      if (fromP11 != null) {
		          System.out.println("PKCS#11 PIN check result: " + fromP11);
		          return fromP11;
		      }
		      System.out.println("No PKCS#11 library holds this certificate - using native check");
		  }
	     
	        boolean logincheck = false;
	        // Any native answer other than "success", in any letter case, counts as a failed
	        // login.
	        if(TokenLogin(alias,pin).equalsIgnoreCase("success"))
	        	logincheck =true;
	        return logincheck;
	  }
	  
	  // PKCS#11 libraries looked up in the Windows System32 directory, in this order.
	  private static final String[] P11_LIBS = {
	      "cryptoida_pkcs11_f3.dll",
	      "cryptoida_pkcs11.dll"
	  };
	  
	  /**
	   * The provider name may appear anywhere in the string; a null string gives false.
	   */
	  private static boolean isMinidriverProvider(String provider) {
	      return provider != null && provider.indexOf("Microsoft Base Smart Card Crypto Provider") >= 0;
	  }
	  
	  // The third '#'-separated part of the alias as a hex serial number, or null.
	  private static BigInteger serialOf(String alias) {
	      try {
	          String[] parts = alias.split("#");
	          if (parts.length < 3) return null;
	          // Non-hex characters are stripped, e.g. a third part "01:A3 ff" becomes "01A3ff",
	          // parsed as 107519.
	          String hex = parts[2].replaceAll("[^0-9A-Fa-f]", "");
	          if (hex.length() == 0) return null;
	          return new BigInteger(hex, 16);
	      } catch (Exception e) {
	          // Also covers a null alias, whose split throws, so the caller always gets a serial
	          // or null.
	          return null;
	      }
	  }
	  
	  // Logs in with the PIN on the token that holds the certificate with the given serial.
	  // Returns:
	  //   TRUE / FALSE  - result of the PKCS#11 login;
	  //   null          - no serial was given, no single token could be chosen, or the login
	  //                   failed with an error.
	  private static Boolean pkcs11Login(BigInteger serial, String pin) {
	      if (pin == null) return null; // nothing to verify - leave it to the caller
	      if (serial == null) return null; // holder cannot be identified - leave it to the caller
	      // If WINDIR is unset the path begins with "null", no library file exists, and the method
	      // returns null.
	      String windir = System.getenv("WINDIR");
	      String dir = windir + File.separator + "System32" + File.separator;
	      PKCS11 p11 = null;
	      long slot = -1;
	      String lib = null;
	      Set<String> tokens = new HashSet<String>();
	      // Libraries are tried in P11_LIBS order and the first one whose token holds the
	      // certificate wins.
	      for (int i = 0; i < P11_LIBS.length; i++) {
	          File f = new File(dir + P11_LIBS[i]);
	          if (!f.exists()) continue;
	          try {
	              PKCS11 p = PKCS11.getInstance(
	                      f.getAbsolutePath(), "C_GetFunctionList", null, false);
	              // Passing true lists only slots that have a token present.
	              long[] slots = p.C_GetSlotList(true);
	              for (int si = 0; si < slots.length; si++) {
	                  long candidate = -1;
	                  try {
	                      CK_TOKEN_INFO ti = p.C_GetTokenInfo(slots[si]);
	                      // The token serial is a fixed-length char field padded with blanks,
	                      // hence the trim.
	                      String token = new String(ti.serialNumber).trim();
	                      // A serial session without the read-write flag is read-only, which is
	                      // enough for finding certificate objects without login.
	                      candidate = p.C_OpenSession(slots[si],
	                              PKCS11Constants.CKF_SERIAL_SESSION,
	                              null, null);
	                      // This continue still runs the finally block, so the probe session is
	                      // closed before the next slot.
	                      if (!holdsCertificate(p, candidate, serial)) {
	                          continue;
	                      }
	                      p11 = p;
	                      slot = slots[si];
	                      lib = P11_LIBS[i];
	                      tokens.clear();
	                      tokens.add(token);
	                      // Setting i past the end stops the outer loop once the break below
	                      // leaves the slot loop.
	                      i = P11_LIBS.length; // holder found - stop scanning libraries
	                  } catch (Throwable t) {
	                      System.out.println(P11_LIBS[i] + " slot " + slots[si] + ": " + t);
	                      continue;
	                  } finally {
	                      // candidate stays -1 when opening the session failed or was never
	                      // reached, so only opened sessions are closed.
	                      if (candidate != -1) {
	                          try { p.C_CloseSession(candidate); } catch (Throwable ignored) { }
	                      }
	                  }
	                  // Reached only on a match, because every other path continues.
	                  break;
	              }
	          } catch (Throwable t) {
	              System.out.println(P11_LIBS[i] + " unavailable: " + t);
	          }
	      }
	      // tokens holds at most one serial here, so this rejects the case where no holder was
	      // found.
	      if (p11 == null || tokens.size() != 1) {
	          System.out.println("PKCS#11 token candidates: " + tokens.size()
	                  + " - not choosing");
	          return null;
	      }
	      System.out.println("Logging in via " + lib + " slot " + slot + " token " + tokens);
	      long session = -1;
	      try {
	          // A new session is opened because the probe session was already closed.
	          session = p11.C_OpenSession(slot,
	                  PKCS11Constants.CKF_SERIAL_SESSION, null, null);
	          try {
	              p11.C_Login(session, PKCS11Constants.CKU_USER,
	                      pin.toCharArray());
	          } catch (PKCS11Exception e) {
	              // already logged in: log out and try once more
	              if (e.getErrorCode() != PKCS11Exception.CKR_USER_ALREADY_LOGGED_IN) {
	                  System.out.println("C_Login rejected: " + e);
	                  return Boolean.FALSE;
	              }
	              // A throw from this logout falls to the outer catch and yields null.
	              p11.C_Logout(session);
	              try {
	                  p11.C_Login(session, PKCS11Constants.CKU_USER,
	                          pin.toCharArray());
	              } catch (PKCS11Exception again) {
	                  System.out.println("C_Login rejected: " + again);
	                  return Boolean.FALSE;
	              }
	          }
	          // Logging out right away leaves the token unlocked no longer than the check needs; a
	          // logout failure does not change the verdict.
	          try { p11.C_Logout(session); } catch (Throwable ignored) { }
	          return Boolean.TRUE;
	      } catch (Throwable t) {
	          // Failures other than a rejected login, such as opening the session, return null so
	          // the caller falls back to the native check.
	          System.out.println("PKCS#11 login error: " + t);
	          return null;
	      } finally {
	          // Runs on every exit, including the early FALSE returns.
	          if (session != -1) {
	              try { p11.C_CloseSession(session); } catch (Throwable ignored) { }
	          }
	      }
	  }
	  
	  // True when any certificate object on the session has the given serial number.
	  private static boolean holdsCertificate(PKCS11 p11,
	          long session, BigInteger serial) throws Exception {
	      CertificateFactory cf =
	              CertificateFactory.getInstance("X.509");
	      // The template matches certificate objects only.
	      p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] {
	              new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
	                      PKCS11Constants.CKO_CERTIFICATE)
	      });
	      try {
	          // One call returns at most 64 handles, so only the first 64 certificates are
	          // compared.
	          long[] objects = p11.C_FindObjects(session, 64);
	          for (int i = 0; i < objects.length; i++) {
	              CK_ATTRIBUTE[] values = new CK_ATTRIBUTE[] {
	                      new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)
	              };
	              p11.C_GetAttributeValue(session, objects[i], values);
	              X509Certificate cert =
	                      (X509Certificate) cf.generateCertificate(
	                              new ByteArrayInputStream(values[0].getByteArray()));
	              if (serial.equals(cert.getSerialNumber())) {
	                  return true;
	              }
	          }
	          return false;
	      } finally {
	          // Ends the search even when a match returns early, so the session can start another
	          // search.
	          p11.C_FindObjectsFinal(session);
	      }
	  }
	  
	  /**
	   * Prints the native certificate list, or null if the native call threw.
	   */
	  public static void main(String[] args) { 
	     GetTokenCertificates gethardwarecert = new GetTokenCertificates();
	     String result = gethardwarecert.getDetails();
	     System.out.println(result);
	    
	  }
}
