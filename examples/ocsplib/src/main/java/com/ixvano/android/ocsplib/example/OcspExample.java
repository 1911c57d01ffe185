/*
 * Runs the real ocsplib checks against an OCSP responder and TLS servers outside this process. The
 * file directory and the good and revoked URLs come from the environment variables
 * OCSP_EXAMPLE_DIR, OCSP_EXAMPLE_GOOD and OCSP_EXAMPLE_REVOKED. Setup points CaStoreProvider at
 * the cas folder and makes HTTPS trust only ca.pem. After that, a fixed sequence of calls covers
 * use before init, bad and good init and timeouts, malformed and plain-HTTP URLs, the good and
 * revoked servers, certificates given directly, and a repeat after the cache is deleted. Init,
 * timeouts and cache carry over from call to call, so the order of the sequence matters.
 */
package com.ixvano.android.ocsplib.example;

import android.content.Context;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.exception.OcspLibraryException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.castore.CaStoreProvider;

/**
 * Example: an app checks server certificates with ocsplib against the OCSP responder and TLS
 * servers that run.sh starts on this machine. Runs under Robolectric (the Android host).
 */
@RunWith(RobolectricTestRunner.class)
public class OcspExample {

    /**
     * This is null when the variable is unset. new File(null, name) then resolves the name against
     * the working directory.
     */
    private static final String DIR = System.getenv("OCSP_EXAMPLE_DIR");

    public static void main(String[] args) {
        JUnitCore.main(OcspExample.class.getName());
    }

    private interface Call {
        /**
         * The return type is Object so verify results (ints) and the "ok" strings of void calls
         * both print.
         */
        Object run() throws OcspLibraryException;
    }

    /**
     * Prints the call's result, or, when it throws OcspLibraryException, that exception's simple
     * class name and message.
     */
    private static void print(String label, Call call) {
        try {
            System.out.println(label + " -> " + call.run());
        } catch (OcspLibraryException e) {
            System.out.println(label + " -> " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private static X509Certificate load(String name) throws Exception {
        try (InputStream in = new FileInputStream(new File(DIR, name))) {
            // generateCertificate reads the first certificate in the file. The cast assumes an
            // X.509 certificate, which the X.509 factory produces.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void run() throws Exception {
        // The host's part: the device CA store holds the example CA, and TLS trusts it.
        System.setProperty(CaStoreProvider.DIR_PROPERTY, new File(DIR, "cas").getPath());
        // addProvider appends the provider at the lowest priority, and returns -1 without changing
        // anything if a provider with that name is already installed.
        Security.addProvider(new CaStoreProvider());
        X509Certificate ca = load("ca.pem");
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore. setCertificateEntry throws
        // KeyStoreException on a keystore that was never loaded.
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is offered. The null SecureRandom
        // selects the default source.
        tls.init(null, trust.getTrustManagers(), null);
        // This applies to every HttpsURLConnection created afterwards that does not set its own
        // socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        Context context = RuntimeEnvironment.getApplication();
        String good = System.getenv("OCSP_EXAMPLE_GOOD");
        String revoked = System.getenv("OCSP_EXAMPLE_REVOKED");
        // Runs before any init, so the output shows how verifyUrl behaves on an uninitialised
        // library.
        print("verifyUrl before init", () -> OcspUtil.verifyUrl(good, true));
        print("init(null)", () -> { OcspUtil.init(null); return "ok"; });
        print("init(context, R.xml.pins)", () -> { OcspUtil.init(context, R.xml.pins); return "ok"; });
        // A negative timeout is passed to show how the library reacts. Valid timeouts are then set
        // for the network calls below.
        print("setConnectTimeout(-1)", () -> { OcspUtil.setConnectTimeout(-1); return "ok"; });
        print("setConnectTimeout(3000), setReadTimeout(3000)", () -> {
            OcspUtil.setConnectTimeout(3000);
            OcspUtil.setReadTimeout(3000);
            return "ok";
        });
        print("verifyUrl(http://www.example.com/)", () -> OcspUtil.verifyUrl("http://www.example.com/", true));
        // The URL lacks the colon after the scheme, so the output shows how verifyUrl treats a
        // malformed URL.
        print("verifyUrl(https//missing-colon)", () -> OcspUtil.verifyUrl("https//missing-colon", true));
        print("verifyUrl(" + good + ")", () -> OcspUtil.verifyUrl(good, true));
        print("verifyUrl(" + revoked + ")", () -> OcspUtil.verifyUrl(revoked, true));
        X509Certificate goodCert = load("good.pem");
        X509Certificate revokedCert = load("revoked.pem");
        print("verifyCert(good, ca, true)", () -> OcspUtil.verifyCert(goodCert, ca, true));
        print("verifyCert(revoked, ca, false)", () -> OcspUtil.verifyCert(revokedCert, ca, false));
        X509Certificate stranger = load("stranger.pem");
        // A one-element chain issued by a CA that is not in the cas folder, checked for the given
        // host name.
        print("verifyCert(chain of a CA not in the store)", () -> OcspUtil.verifyCert(
                new X509Certificate[] {stranger}, "www.example.com", true));
        // Empties the answer cache, so the repeated check of goodCert can be compared with the one
        // made above while the cache was filled.
        OcspUtil.deleteCache();
        print("after deleteCache, verifyCert(good, ca, true)", () -> OcspUtil.verifyCert(goodCert, ca, true));
    }
}
