package com.ixvano.android.ocsplib;

import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.AccessDescription;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.AuthorityInformationAccess;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.BasicConstraints;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.CRLReason;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.ExtendedKeyUsage;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.Extension;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.GeneralName;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.GeneralNames;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.KeyPurposeId;
import com.ixvano.android.ocsplib.bouncycastle.cert.X509CertificateHolder;
import com.ixvano.android.ocsplib.bouncycastle.cert.X509v3CertificateBuilder;
import com.ixvano.android.ocsplib.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import com.ixvano.android.ocsplib.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import com.ixvano.android.ocsplib.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.CertificateID;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.CertificateStatus;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPReq;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPRespBuilder;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.Req;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.RespID;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.RevokedStatus;
import com.ixvano.android.ocsplib.bouncycastle.operator.DigestCalculatorProvider;
import com.ixvano.android.ocsplib.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import com.ixvano.android.ocsplib.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import stubs.castore.CaStoreProvider;

/**
 * The test's host: a CA in the device CA store stand-in, certificates, and an OCSP responder on
 * 127.0.0.1 answering with BouncyCastle's OCSP response builder.
 */
class TestPki {

    /**
     * Responder behaviours; each mode other than ANSWER changes one thing in the answer or the
     * transport.
     */
    static final int ANSWER = 0, HTTP_ERROR = 1, WRONG_SERIAL = 2, BAD_SIGNATURE = 3, NO_NEXT_UPDATE = 4, SLOW = 5, STALE = 6;

    /**
     * Static fields start in textual order, so the keys and certificates exist before responder()
     * needs RESPONDER and before the static block writes out CA.
     */
    static final KeyPair CA_KEYS = keyPair(), RESPONDER_KEYS = keyPair(), LEAF_KEYS = keyPair(), OTHER_KEYS = keyPair();
    /**
     * CA and OTHER_CA both use serial 1; they differ only in subject and key.
     */
    static final X509Certificate CA = certificate(1, "CN=Test CA", CA_KEYS, null, CA_KEYS, true, null);
    static final X509Certificate OTHER_CA = certificate(1, "CN=Other CA", OTHER_KEYS, null, OTHER_KEYS, true, null);
    /**
     * Issued by CA with the OCSPSigning extended key usage and no AIA, so it can sign answers on
     * the CA's behalf.
     */
    static final X509Certificate RESPONDER = certificate(2, "CN=Test OCSP", RESPONDER_KEYS, CA, CA_KEYS, false,
            null, KeyPurposeId.id_kp_OCSPSigning);

    /**
     * Must be created before OCSP_URL, which reads its port; binding to port 0 lets the system
     * pick a free one.
     */
    private static final HttpServer RESPONDER_SERVER = responder();
    static final String OCSP_URL = "http://127.0.0.1:" + RESPONDER_SERVER.getAddress().getPort() + "/";
    static final Set<BigInteger> REVOKED = new HashSet<>();
    /**
     * Volatile because the responder runs on the server's own thread while the tests write these
     * values from the test thread.
     */
    static volatile int mode = ANSWER;
    static volatile int requests = 0;

    static {
        try {
            // The CA's DER encoding goes into a new temporary directory, and that directory's path
            // is published through DIR_PROPERTY for CaStoreProvider.
            File caDir = Files.createTempDirectory("cas").toFile();
            Files.write(new File(caDir, "test-ca.der").toPath(), CA.getEncoded());
            System.setProperty(CaStoreProvider.DIR_PROPERTY, caDir.getPath());
            if (Security.getProvider("StubCAStore") == null) {
                Security.addProvider(new CaStoreProvider());
            }
        } catch (Exception e) {
            // Any failure here surfaces as an initialization error of TestPki itself.
            throw new IllegalStateException(e);
        }
    }

    static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 2048-bit RSA, matching the SHA256withRSA signatures used throughout.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate of keys, signed by signer (self-signed when issuer is null), its AIA naming ocspUrl. */
    static X509Certificate certificate(long serial, String subject, KeyPair keys, X509Certificate issuer,
            KeyPair signer, boolean isCa, String ocspUrl, KeyPurposeId... usages) {
        try {
            // Validity runs from one minute in the past (60000 ms) to one day ahead (86400000 ms),
            // so a new certificate is already valid when it is checked.
            long now = System.currentTimeMillis();
            X500Principal subjectName = new X500Principal(subject);
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                    issuer == null ? subjectName : issuer.getSubjectX500Principal(), BigInteger.valueOf(serial),
                    new Date(now - 60000), new Date(now + 86400000), subjectName, keys.getPublic());
            // Basic constraints are marked critical and carry isCa.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
            // Without an AIA extension OcspUtil has no responder URL to ask, which OcspUtilTest
            // relies on for its no-aia case.
            if (ocspUrl != null) {
                builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                        AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
            }
            // The extended key usage extension is added only when usages are given; so far only
            // RESPONDER passes one.
            if (usages.length > 0) {
                builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(usages));
            }
            // The signature uses signer's private key; callers must pass the issuer's keys
            // themselves for the chain to verify.
            X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()));
            return new JcaX509CertificateConverter().getCertificate(holder);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpServer responder() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Counted before the body is parsed, so requests that fail or time out are counted
                // too.
                requests++;
                try {
                    // The request is parsed even in HTTP_ERROR mode, so a malformed body ends in
                    // the catch without any response.
                    OCSPReq request = new OCSPReq(exchange.getRequestBody().readAllBytes());
                    if (mode == HTTP_ERROR) {
                        // A length of -1 sends the status with no body.
                        exchange.sendResponseHeaders(500, -1);
                        return;
                    }
                    if (mode == SLOW) {
                        // 1500 ms is longer than the 300 ms read timeout OcspUtilTest sets, so the
                        // client gives up and the later write fails into the catch.
                        Thread.sleep(1500);
                    }
                    DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
                    // The responder is identified by its subject name, not by a key hash.
                    BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(
                            new JcaX509CertificateHolder(RESPONDER).getSubject()));
                    long now = System.currentTimeMillis();
                    // One response is built for each certificate ID in the request.
                    for (Req req : request.getRequestList()) {
                        CertificateID id = req.getCertID();
                        BigInteger serial = id.getSerialNumber();
                        // Revocation is decided from the requested serial even in WRONG_SERIAL
                        // mode, where the ID carries that serial plus 10 (10 becomes 20).
                        // thisUpdate is one second ago, or two hours ago in STALE. nextUpdate is
                        // one hour ahead, one hour past in STALE, and absent in NO_NEXT_UPDATE.
                        builder.addResponse(mode == WRONG_SERIAL ? CertificateID.deriveCertificateID(id, serial.add(BigInteger.TEN)) : id,
                                REVOKED.contains(serial) ? new RevokedStatus(new Date(now - 1000), CRLReason.keyCompromise)
                                        : CertificateStatus.GOOD,
                                new Date(now - (mode == STALE ? 7200000 : 1000)),
                                mode == NO_NEXT_UPDATE ? null : new Date(now + (mode == STALE ? -3600000 : 3600000)));
                    }
                    // the delegated responder answers for the CA's certificates, LEAF_KEYS' own key for those it issued
                    PrivateKey key = mode == BAD_SIGNATURE ? OTHER_KEYS.getPrivate()
                            : request.getRequestList()[0].getCertID().matchesIssuer(new JcaX509CertificateHolder(CA), digests)
                            ? RESPONDER_KEYS.getPrivate() : LEAF_KEYS.getPrivate();
                    // The RESPONDER certificate is attached whichever key signed the response, and
                    // producedAt is the current time.
                    byte[] body = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                            new JcaContentSignerBuilder("SHA256withRSA").build(key),
                            new X509CertificateHolder[] {new JcaX509CertificateHolder(RESPONDER)}, new Date())).getEncoded();
                    // The exact body length is sent as Content-Length before the stream is
                    // written.
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } catch (Exception e) {
                    // the client gave up waiting (SLOW): nothing to answer
                } finally {
                    // Closing in finally ends every exchange, including the error and timeout
                    // paths that send nothing.
                    exchange.close();
                }
            });
            // The server is started once when the class loads and is never stopped.
            server.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An HTTPS server on 127.0.0.1 presenting leaf and the CA; the JVM is made to trust the CA. */
    static HttpsServer httpsServer(X509Certificate leaf) throws Exception {
        // An in-memory PKCS12 store with an empty password serves as both the key source and the
        // trust source.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        // The key entry is LEAF_KEYS' private key, so leaf must have been made with LEAF_KEYS. The
        // server presents leaf followed by CA.
        keys.setKeyEntry("leaf", LEAF_KEYS.getPrivate(), new char[0], new Certificate[] {leaf, CA});
        keys.setCertificateEntry("ca", CA);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes from the same store, so CA is trusted as an anchor.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // A process-wide change that every later HttpsURLConnection picks up, including
        // OcspUtil's; it is not restored when the server stops.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // The handler answers 204 with no body, since the tests only need the TLS handshake
            // and the status.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
