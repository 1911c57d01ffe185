/*
 * Checks that each ocsplib stub call gives the outcome selected by its static stub mode: init, the
 * two timeout setters, the verify methods and OcspURLConnection.connect. Each test sets a mode,
 * makes calls, and asserts the returned value or the exact exception class thrown. The modes are
 * static and carry over into later tests, so the init, time and certificate tests end by restoring
 * the success or good mode. Each test also sets a value outside the named modes after a named one
 * (7, 2, 4, 9), and the assertions that follow expect the named mode's outcome.
 */
package com.ixvano.android.ocsplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

@RunWith(RobolectricTestRunner.class)
public class StubTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initModeChoosesOutcome() throws Exception {
        OcspUtil.setInitStubMode(OcspUtil.STUB_MODE_INIT_SUCCESS);
        OcspUtil.init(context);
        // Both init overloads follow the same init mode. The resource id 1 is never read in
        // success mode.
        OcspUtil.init(context, 1);
        OcspUtil.setInitStubMode(OcspUtil.STUB_MODE_INIT_FAILED);
        // The asserts below still expect the failure outcome of STUB_MODE_INIT_FAILED after this
        // value.
        OcspUtil.setInitStubMode(7);
        assertThrows(OcspParameterException.class, () -> OcspUtil.init(context));
        assertThrows(OcspParameterException.class, () -> OcspUtil.init(context, 1));
        OcspUtil.setInitStubMode(OcspUtil.STUB_MODE_INIT_SUCCESS);
    }

    @Test
    public void timeModeChoosesOutcome() throws Exception {
        OcspUtil.setTimeStubMode(OcspUtil.STUB_MODE_TIME_SUCCESS);
        // A negative timeout passes in success mode, so the mode alone decides the outcome, not
        // the argument.
        OcspUtil.setConnectTimeout(-5);
        OcspUtil.setReadTimeout(1000);
        OcspUtil.setTimeStubMode(OcspUtil.STUB_MODE_TIME_FAILED);
        // The asserts below still expect the failure outcome of STUB_MODE_TIME_FAILED after this
        // value.
        OcspUtil.setTimeStubMode(2);
        assertThrows(OcspParameterException.class, () -> OcspUtil.setConnectTimeout(1000));
        assertThrows(OcspParameterException.class, () -> OcspUtil.setReadTimeout(1000));
        OcspUtil.setTimeStubMode(OcspUtil.STUB_MODE_TIME_SUCCESS);
    }

    @Test
    public void certModeChoosesVerifyResults() {
        Certificate[] chain = new Certificate[0];
        X509Certificate none = null;
        // Each row holds a mode followed by the expected results of verifyUrl, verifyCert(peer,
        // issuer) and verifyCert(chain). In PIN_VERIFICATION_FAILED mode the peer/issuer form
        // returns STATUS_GOOD while the other two return 3.
        int[][] expected = {
                // mode, verifyUrl, verifyCert(peer, issuer), verifyCert(chain)
                {OcspUtil.STUB_MODE_STATUS_GOOD, 0, 0, 0},
                {OcspUtil.STUB_MODE_STATUS_REVOKED, 1, 1, 1},
                {OcspUtil.STUB_MODE_STATUS_UNKNOWN, 2, 2, 2},
                {OcspUtil.STUB_MODE_STATUS_PIN_VERIFICATION_FAILED, 3, OcspUtil.STATUS_GOOD, 3},
        };
        // The verify methods declare checked exceptions, so any that escapes is rethrown as an
        // AssertionError.
        try {
            for (int[] row : expected) {
                OcspUtil.setCertStubMode(row[0]);
                assertEquals(row[1], OcspUtil.verifyUrl("https://example.com/", true));
                assertEquals(row[2], OcspUtil.verifyCert(none, none, false));
                assertEquals(row[3], OcspUtil.verifyCert(chain, "example.com", true));
            }
            OcspUtil.setCertStubMode(OcspUtil.STUB_MODE_STATUS_REVOKED);
            // After REVOKED, the call with value 4 is followed by an assert that expects
            // STATUS_REVOKED.
            OcspUtil.setCertStubMode(4);
            assertEquals(OcspUtil.STATUS_REVOKED, OcspUtil.verifyUrl("https://example.com/", false));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Class<?>[] thrown = {OcspParameterException.class, OcspRequestException.class,
                OcspResponseException.class};
        int[] modes = {OcspUtil.STUB_MODE_EXCEPTION_PARAMETER, OcspUtil.STUB_MODE_EXCEPTION_REQUEST,
                OcspUtil.STUB_MODE_EXCEPTION_RESPONSE};
        for (int i = 0; i < modes.length; i++) {
            OcspUtil.setCertStubMode(modes[i]);
            // assertThrows with Exception.class catches any exception, and the exact class is then
            // compared, so a subclass of the expected class fails the test.
            assertEquals(thrown[i], assertThrows(Exception.class,
                    () -> OcspUtil.verifyUrl("https://example.com/", true)).getClass());
            assertEquals(thrown[i], assertThrows(Exception.class,
                    () -> OcspUtil.verifyCert(none, none, true)).getClass());
            assertEquals(thrown[i], assertThrows(Exception.class,
                    () -> OcspUtil.verifyCert(chain, null, true)).getClass());
        }
        OcspUtil.setCertStubMode(OcspUtil.STUB_MODE_STATUS_GOOD);
    }

    @Test
    public void connectionModesConnectOrThrow() throws Exception {
        // Port 0 picks a free port, the backlog is 5, and the socket listens only on loopback.
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            // accept waits at most 5 seconds, so a connect that never reaches the server fails
            // with SocketTimeoutException instead of hanging.
            server.setSoTimeout(5000);
            URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");

            OcspURLConnection connection = new OcspURLConnection((HttpURLConnection) url.openConnection());
            connection.connect(OcspURLConnection.FLAG_NO_OCSP_CHECK);
            try (Socket accepted = server.accept()) {
                assertEquals("127.0.0.1", accepted.getInetAddress().getHostAddress());
            }

            int[] modes = {OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_IO,
                    OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLPEERUNVERIFIED,
                    OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLHANDSHAKE};
            Class<?>[] thrown = {IOException.class, SSLPeerUnverifiedException.class,
                    SSLHandshakeException.class};
            for (int i = 0; i < modes.length; i++) {
                HttpURLConnection wrapped = (HttpURLConnection) url.openConnection();
                connection = new OcspURLConnection(wrapped);
                connection.setStubMode(modes[i]);
                // Value 9 is set after each named mode, yet a different exception class is
                // expected on each pass. So 9 leaves the earlier mode in effect.
                connection.setStubMode(9);
                assertEquals(thrown[i], assertThrows(IOException.class, connection::connect).getClass());
                // still unconnected: request properties may only be set before connecting
                wrapped.setRequestProperty("Accept", "*/*");
            }
        }
    }
}
