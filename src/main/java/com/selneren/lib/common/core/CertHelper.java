/*
 * Loads a BKS key store from a stream and its password.
 */
package com.selneren.lib.common.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class CertHelper
{
    public static KeyStore initTrustedKeyStore(InputStream is, String secret) throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException
    {
        KeyStore ks = KeyStore.getInstance("BKS");
        // A null secret throws here; the stream is closed only after load succeeds, so if load
        // throws, the caller still has to close it.
        ks.load(is, secret.toCharArray());
        is.close();
        return ks;
    }
}
