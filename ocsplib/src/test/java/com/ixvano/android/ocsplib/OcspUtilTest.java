/*
 * Robolectric tests that drive OcspUtil's static API against TestPki's local OCSP responder.
 * TestPki.requests counts responder hits, which shows whether an answer came from the cache or
 * from a fresh query. The methods run in name order: a_ must see OcspUtil before init, and later
 * tests rely on the pins loaded there. reset restores plain answers, zeroes the counter and
 * empties the cache after each test, but serials added to TestPki.REVOKED stay for the rest of the
 * run.
 */
package com.ixvano.android.ocsplib;

import static com.ixvano.android.ocsplib.TestPki.CA;
import static com.ixvano.android.ocsplib.TestPki.CA_KEYS;
import static com.ixvano.android.ocsplib.TestPki.LEAF_KEYS;
import static com.ixvano.android.ocsplib.TestPki.OCSP_URL;
import static com.ixvano.android.ocsplib.TestPki.OTHER_CA;
import static com.ixvano.android.ocsplib.TestPki.OTHER_KEYS;
import static com.ixvano.android.ocsplib.TestPki.certificate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

/** One class, run in name order: OcspUtil's state is static and the first test needs it uninitialized. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OcspUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Serial 10, issued and signed by CA, with an AIA entry that points at the local responder; it
     * is built again for each test instance.
     */
    private final X509Certificate good = certificate(10, "CN=good", LEAF_KEYS, CA, CA_KEYS, false, OCSP_URL);

    /**
     * Needed because mode, requests and the cache are static and would otherwise leak into the
     * next test.
     */
    @After
    public void reset() {
        TestPki.mode = TestPki.ANSWER;
        TestPki.requests = 0;
        OcspUtil.deleteCache();
    }

    @Test
    public void a_initAndParameters() throws Exception {
        // Called before any init, verifyUrl must throw; this is why the class fixes the method
        // order.
        assertThrows(OcspParameterException.class, () -> OcspUtil.verifyUrl("https://127.0.0.1/", false));
        assertThrows(OcspParameterException.class, () -> OcspUtil.init(null));
        assertThrows(OcspParameterException.class, () -> OcspUtil.init(context, R.xml.bad_pins));
        // An unknown resource id is rejected the same way as a malformed pins file, and neither
        // one enables pinning.
        assertThrows(OcspParameterException.class, () -> OcspUtil.init(context, 0x7f0affff));
        assertFalse(OcspUtil.isPinningCertificatesEnabled());
        OcspUtil.init(context, R.xml.pins);
        assertTrue(OcspUtil.isPinningCertificatesEnabled());

        assertThrows(OcspParameterException.class, () -> OcspUtil.setConnectTimeout(-1));
        assertThrows(OcspParameterException.class, () -> OcspUtil.setReadTimeout(-1));
        // A plain http URL reports STATUS_GOOD, while a URL with no scheme is rejected as a
        // parameter error.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyUrl("http://127.0.0.1:1/", false));
        assertThrows(OcspParameterException.class, () -> OcspUtil.verifyUrl("127.0.0.1/page", false));
    }

    @Test
    public void b_verifyCertAsksResponderOrCache() throws Exception {
        X509Certificate revoked = certificate(11, "CN=revoked", LEAF_KEYS, CA, CA_KEYS, false, OCSP_URL);
        TestPki.REVOKED.add(BigInteger.valueOf(11));
        // With the cache on, the second query for the same certificate is answered without the
        // responder, so the count stays at 1.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(good, CA, true));
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(good, CA, true));
        assertEquals(1, TestPki.requests);
        // A revoked answer is cached too: two calls add only one request, bringing the count to 2.
        assertEquals(OcspUtil.STATUS_REVOKED, OcspUtil.verifyCert(revoked, CA, true));
        assertEquals(OcspUtil.STATUS_REVOKED, OcspUtil.verifyCert(revoked, CA, true));
        assertEquals(2, TestPki.requests);
        // With useCache false the responder is asked even though a cached answer exists: 3.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(good, CA, false));
        assertEquals(3, TestPki.requests);

        OcspUtil.deleteCache();
        // After deleteCache the same certificate needs a new query: 4.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(good, CA, true));
        assertEquals(4, TestPki.requests);

        // The responder now leaves out nextUpdate, so the answer is not cached and both calls
        // reach it: 4 + 2 = 6.
        TestPki.mode = TestPki.NO_NEXT_UPDATE;
        X509Certificate once = certificate(12, "CN=once", LEAF_KEYS, CA, CA_KEYS, false, OCSP_URL);
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(once, CA, true));
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(once, CA, true));
        assertEquals(6, TestPki.requests);

        X509Certificate noAia = certificate(13, "CN=no-aia", LEAF_KEYS, CA, CA_KEYS, false, null);
        // A certificate without an AIA URL is reported good without any query, so the count stays
        // at 6.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(noAia, CA, false));
        assertEquals(6, TestPki.requests);
    }

    @Test
    public void c_badResponsesThrow() throws Exception {
        TestPki.mode = TestPki.HTTP_ERROR;
        // A transport failure (HTTP 500) becomes OcspRequestException, while the cases below,
        // where a response arrived but was wrong, become OcspResponseException.
        assertThrows(OcspRequestException.class, () -> OcspUtil.verifyCert(good, CA, false));
        // The responder answers for the requested serial plus 10, so no single response matches
        // the certificate that was asked about.
        TestPki.mode = TestPki.WRONG_SERIAL;
        assertThrows(OcspResponseException.class, () -> OcspUtil.verifyCert(good, CA, false));
        // thisUpdate is two hours old and nextUpdate already passed an hour ago.
        TestPki.mode = TestPki.STALE;
        assertThrows(OcspResponseException.class, () -> OcspUtil.verifyCert(good, CA, true));
        // The response is signed with OTHER_KEYS, which do not match the responder certificate it
        // carries.
        TestPki.mode = TestPki.BAD_SIGNATURE;
        assertThrows(OcspResponseException.class, () -> OcspUtil.verifyCert(good, CA, false));
        // The responder sleeps 1500 ms, well past the 300 ms read timeout; the finally block puts
        // the timeout back to 5000 ms for the tests that follow.
        TestPki.mode = TestPki.SLOW;
        OcspUtil.setReadTimeout(300);
        try {
            assertThrows(OcspRequestException.class, () -> OcspUtil.verifyCert(good, CA, false));
        } finally {
            OcspUtil.setReadTimeout(5000);
        }
    }

    @Test
    public void d_chainIsCutAtKnownRootAndEachLinkChecked() throws Exception {
        // The intermediate reuses LEAF_KEYS, which is the key TestPki's responder signs with for
        // certificates not issued by CA, so answers about the leaf verify.
        KeyPair intermediateKeys = LEAF_KEYS;
        X509Certificate intermediate = certificate(20, "CN=intermediate", intermediateKeys, CA, CA_KEYS, true, OCSP_URL);
        X509Certificate leaf = certificate(21, "CN=leaf", LEAF_KEYS, intermediate, intermediateKeys, false, OCSP_URL);
        // The root is not passed in but is found in the CA store, so two links (leaf and
        // intermediate) are checked: 2 requests.
        assertEquals(OcspUtil.STATUS_GOOD, OcspUtil.verifyCert(new Certificate[] {leaf, intermediate}, null, false));
        assertEquals(2, TestPki.requests);
        TestPki.REVOKED.add(BigInteger.valueOf(20));
        // Appending CA adds no query because the chain is cut at the known root. Both links are
        // still asked (2 + 2 = 4), and the revoked intermediate makes the whole chain REVOKED.
        assertEquals(OcspUtil.STATUS_REVOKED, OcspUtil.verifyCert(new Certificate[] {leaf, intermediate, CA}, null, false));
        assertEquals(4, TestPki.requests);

        X509Certificate stranger = certificate(22, "CN=stranger", LEAF_KEYS, OTHER_CA, OTHER_KEYS, false, OCSP_URL);
        // A chain whose root is not in the CA store returns STATUS_UNKNOWN before any query, so
        // the count stays at 4.
        assertEquals(OcspUtil.STATUS_UNKNOWN, OcspUtil.verifyCert(new Certificate[] {stranger, OTHER_CA}, null, false));
        assertEquals(4, TestPki.requests);
    }

    @Test
    public void e_verifyUrlChecksServerChain() throws Exception {
        X509Certificate revoked = certificate(31, "CN=127.0.0.1", LEAF_KEYS, CA, CA_KEYS, false, OCSP_URL);
        TestPki.REVOKED.add(BigInteger.valueOf(31));
        for (X509Certificate leaf : Arrays.asList(good, revoked)) {
            // Each server also installs a default socket factory that trusts CA for later HTTPS
            // connections.
            HttpsServer server = TestPki.httpsServer(leaf);
            try {
                int expected = leaf == good ? OcspUtil.STATUS_GOOD : OcspUtil.STATUS_REVOKED;
                // The status follows the revocation state of the leaf that the server presents.
                assertEquals(expected, OcspUtil.verifyUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/", false));
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void f_checkPins() throws Exception {
        // the key whose SubjectPublicKeyInfo hash is pinned for pinned.example in res/xml/pins.xml
        KeyPair pinned = new KeyPair(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEzfKrNgnhjIIAA17TlXzkulA2GfBCF6iDqqDPOw5"
                        + "DitsZmhmUVXrEGfPj0aL/dMqEyb94jrMa+IGQzBZ9LqL86g=="))), null);
        // Only the public key is needed here, because the certificate is signed with CA_KEYS.
        X509Certificate pinnedCert = certificate(40, "CN=pinned", pinned, CA, CA_KEYS, false, null);
        // The chain holds the pinned key, and the host name is matched even though its case
        // differs from the pins file.
        assertTrue(OcspUtil.checkPins(Arrays.asList(good, pinnedCert, CA), "Pinned.example"));
        // The same host fails when no certificate in the chain carries the pinned key.
        assertFalse(OcspUtil.checkPins(Arrays.asList(good, CA), "pinned.example"));
        // A host with no pins passes for any chain.
        assertTrue(OcspUtil.checkPins(Arrays.asList(good, CA), "other.example"));
    }
}
