/*
 * On load, each entry in the folder becomes a certificate keyed by its file name, the given stream
 * and password are ignored, and every write is refused.
 */
package stubs.castore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the device CA store, which the Android host has and Robolectric lacks: a security
 * provider whose read-only KeyStore "AndroidCAStore" holds the CA certificates of the files (PEM or DER) in
 * the folder named by the system property {@value #DIR_PROPERTY}, as a device reads its CA folder.
 * Install it with {@code Security.addProvider(new CaStoreProvider())}.
 */
public class CaStoreProvider extends Provider {

    public static final String DIR_PROPERTY = "stubs.castore.dir";

    public CaStoreProvider() {
        super("StubCAStore", "1.0", "Device CA store stand-in");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    public static class Spi extends KeyStoreSpi {

        private final Map<String, Certificate> mCertificates = new TreeMap<>();

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException, CertificateException {
            // Aliases are bare file names, unlike Android's AndroidCAStore, whose aliases carry a
            // system: or user: prefix; a file that does not parse as a certificate makes the load
            // fail.
            File[] files = new File(System.getProperty(DIR_PROPERTY, "")).listFiles();
            if (files == null) {
                throw new IOException("No CA folder in " + DIR_PROPERTY);
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    mCertificates.put(file.getName(), factory.generateCertificate(in));
                }
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return mCertificates.get(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(mCertificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return mCertificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return mCertificates.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return mCertificates.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            // This always returns null, whereas Android's store returns the alias of a matching
            // certificate.
            return null;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException("read-only");
        }
    }
}
