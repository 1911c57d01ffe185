/*
 * Drives the stub build of ocsplib, where the outcome of each call is chosen by a static stub mode
 * set beforehand rather than by a real check. It first switches init and timeout calls to their
 * failure modes. It then runs both verify forms under four certificate modes, and finally wraps
 * connections to a local HTTP server in OcspURLConnection. print writes the label and then either
 * ends the line or reports the exception's class and message. The modes are static, so each one
 * stays in effect for all later calls in the process.
 */
package com.ixvano.android.ocsplib.example;

import com.ixvano.android.ocsplib.OcspURLConnection;
import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.exception.OcspLibraryException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * Example: an app's test drives the stub flavour of ocsplib through its stub modes, and wraps a
 * connection to a server on 127.0.0.1 in the stub OcspURLConnection. Runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class OcspStubExample {

    public static void main(String[] args) {
        JUnitCore.main(OcspStubExample.class.getName());
    }

    @Test
    public void run() throws Exception {
        // This call is not wrapped in print, so if it throws, run stops here and "ok" is never
        // printed.
        OcspUtil.init(RuntimeEnvironment.getApplication());
        System.out.println("init: ok");
        OcspUtil.setInitStubMode(OcspUtil.STUB_MODE_INIT_FAILED);
        // With STUB_MODE_INIT_FAILED set, init throws OcspParameterException, as StubTest expects.
        print("init in failure mode", () -> OcspUtil.init(RuntimeEnvironment.getApplication()));
        OcspUtil.setTimeStubMode(OcspUtil.STUB_MODE_TIME_FAILED);
        print("setConnectTimeout in failure mode", () -> OcspUtil.setConnectTimeout(3000));

        int[] modes = {OcspUtil.STUB_MODE_STATUS_GOOD, OcspUtil.STUB_MODE_STATUS_REVOKED,
                OcspUtil.STUB_MODE_STATUS_PIN_VERIFICATION_FAILED, OcspUtil.STUB_MODE_EXCEPTION_REQUEST};
        // StubTest shows the expected outcome of each mode. GOOD returns 0 and REVOKED returns 1.
        // PIN_VERIFICATION_FAILED returns 3 from verifyUrl but STATUS_GOOD from the peer/issuer
        // form. EXCEPTION_REQUEST throws OcspRequestException, which print catches.
        for (int mode : modes) {
            OcspUtil.setCertStubMode(mode);
            print("cert mode " + mode + ": verifyUrl", () -> System.out.print(
                    OcspUtil.verifyUrl("https://www.example.com/", true)));
            print("cert mode " + mode + ": verifyCert(peer, issuer)", () -> System.out.print(
                    OcspUtil.verifyCert((X509Certificate) null, null, true)));
        }

        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 204 status with length -1 sends no body, so the response code is the only thing
            // the client reads.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            HttpURLConnection wrapped = (HttpURLConnection) url.openConnection();
            // In the default connection mode connect goes through. getResponseCode on the wrapped
            // connection then reports the server's 204.
            new OcspURLConnection(wrapped).connect(OcspURLConnection.FLAG_IGNORE_OCSP_ERROR);
            System.out.println("OcspURLConnection success mode: HTTP " + wrapped.getResponseCode());
            OcspURLConnection failing = new OcspURLConnection((HttpURLConnection) url.openConnection());
            // This mode makes connect throw SSLHandshakeException. That is an IOException, so
            // print catches it and reports it.
            failing.setStubMode(OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLHANDSHAKE);
            print("OcspURLConnection handshake mode", failing::connect);
        } finally {
            // Stopping in finally releases the port even when a call above throws.
            server.stop(0);
        }
    }

    /**
     * A custom interface is used instead of Runnable so the lambdas can throw the checked
     * OcspLibraryException and IOException.
     */
    private interface Call {
        void run() throws OcspLibraryException, IOException;
    }

    private static void print(String label, Call call) {
        System.out.print(label + ": ");
        try {
            call.run();
            // Ends the line that the call may have started with System.out.print.
            System.out.println();
        } catch (OcspLibraryException | IOException e) {
            System.out.println(e.getClass().getSimpleName() + " (" + e.getMessage() + ")");
        }
    }
}
