package emas.sign;

/**
 * PKCS#12 file store. Websigner keeps a field of this type; nothing calls it yet.
 */
public class P12Store {
}
