/*
 * Looks under the directory named by the APPDATA environment variable for browser profile folders.
 * At the first profile folder found, it parses an X.509 certificate file and then loads six native
 * libraries by absolute path. main runs this once and prints the stack trace of any exception.
 */
package snippet;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;

public class FireFoxStore {

	public void addtoFFStore() throws Exception {
		String appData = System.getenv("APPDATA"); 
		File profilesDir = new File(appData+"/Mozilla/Firefox/Profiles"); 
		System.out.println(profilesDir);
		// If APPDATA is unset, getenv returns null and the path starts with the text "null", so
		// this check fails and the abort message prints.
		if (profilesDir.exists() && profilesDir.isDirectory()) { 
		         System.out.println("Firefox profiles found");		      
		        
		        System.out.println("" +
		        		"Browsing for firefox profile");
		        // listFiles gives entries in no set order, so which profile counts as first can
		        // differ between runs.
		        for(File file1 : profilesDir.listFiles()) {
		            if(file1.isDirectory()) {		            	
		                System.out.println("Found firefox profile {}" + file1.getName());
		                CertificateFactory cf = CertificateFactory.getInstance("X.509");
						
						// The stream is closed once read, also when reading fails.
						try (FileInputStream fis = new FileInputStream("C:\\Users\\exampleuser\\Desktop\\signer_OF16\\store_Files\\signer.cer")) {
							cf.generateCertificate(fis);
						}

						// Load the bundled NSS libraries
		                System.load("C:/Users/exampleuser/Desktop/nsslib/libnspr4.dll");
		                System.load("C:/Users/exampleuser/Desktop/nsslib/libplc4.dll");
		                System.load("C:/Users/exampleuser/Desktop/nsslib/libplds4.dll");
		                System.load("C:/Users/exampleuser/Desktop/nsslib/nss3.dll");
		                System.load("C:/Users/exampleuser/Desktop/nsslib/smime3.dll");
		                System.load("C:/Users/exampleuser/Desktop/nsslib/softokn3.dll");

		            	
		            	// Only the first profile directory is handled, so the libraries are loaded
		            	// at most once per call.
		            	break;
		            }
		        } 
			} else {
				System.out.println("Firefox profiles not found, abort");
			}
	}
	public static void main(String[] args) {
		try {
			new FireFoxStore().addtoFFStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
