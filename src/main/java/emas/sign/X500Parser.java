package emas.sign;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads attributes out of an X.500 name.
 */
public class X500Parser {

    private final X500Principal principal;

    public X500Parser(X500Principal principal) {
        this.principal = principal;
    }

    /**
     * The value of the name's CN attribute, or "" when it has none.
     */
    public String getCN() {
        try {
            // getRdns lists RDNs in reverse of the RFC 2253 text, so when a name has several CNs
            // the last one written is returned.
            for (Rdn rdn : new LdapName(principal.getName(X500Principal.RFC2253)).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            e.printStackTrace();
        }
        return "";
    }
}
