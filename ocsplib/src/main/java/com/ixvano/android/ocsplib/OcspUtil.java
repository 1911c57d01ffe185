package com.ixvano.android.ocsplib;

import android.content.Context;
import android.os.Build;

import com.ixvano.android.ocsplib.bouncycastle.asn1.ASN1InputStream;
import com.ixvano.android.ocsplib.bouncycastle.asn1.ASN1Primitive;
import com.ixvano.android.ocsplib.bouncycastle.asn1.ASN1Sequence;
import com.ixvano.android.ocsplib.bouncycastle.asn1.DERIA5String;
import com.ixvano.android.ocsplib.bouncycastle.asn1.DEROctetString;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.AccessDescription;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.AuthorityInformationAccess;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.Extension;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.GeneralName;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import com.ixvano.android.ocsplib.bouncycastle.cert.X509CertificateHolder;
import com.ixvano.android.ocsplib.bouncycastle.cert.jcajce.SHA1DigestCalculator;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.BasicOCSPResp;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.CertificateID;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.CertificateStatus;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPException;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPReq;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPReqBuilder;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.OCSPResp;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.RevokedStatus;
import com.ixvano.android.ocsplib.bouncycastle.cert.ocsp.SingleResp;
import com.ixvano.android.ocsplib.bouncycastle.operator.OperatorCreationException;
import com.ixvano.android.ocsplib.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Performs OCSP checking.
 * To perform OCSP checking, initialize the OcspUtil class using the init() method first.
 * verifyUrl() is the main method which performs OCSP check for given URL.
 * Other methods are provided for special purposes.
 *
 */
public class OcspUtil {

    /**
     * Verification result : Good.
     */
    public static final int STATUS_GOOD = 0;
    /**
     * Verification result : Revoked.
     */
    public static final int STATUS_REVOKED = 1;
    /*
     * Verification result : Unknown.
     * Cannot detect status of the certificate or OCSP response is not available.
     */
    public static final int STATUS_UNKNOWN = 2;

    /**
     * Verification result : Pin verification failed.
     */
    public static final int STATUS_PIN_VERIFICATION_FAILED = 3;

    /* Security provider name */
    private static final String PROVIDER_NAME = "BC";
    /* Message digest name */
    private static final String MESSAGE_DIGEST_NAME = "SHA1";
    /* KeyStore provider name for Android 4.0 or higher */
    private static final String CA_PROVIDER_NAME_AFTER_ICS = "AndroidCAStore";
    /* KeyStore provider name for Android versions below 4.0 */
    private static final String CA_PROVIDER_NAME_BEFORE_ICS = "BKS";
    /* Property name of key store path */
    private static final String KEYSTORE_PATH_PROPERTY_NAME = "javax.net.ssl.trustStore";
    /* Default key store path */
    private static final String KEYSTORE_PATH_DEFAULT = "/system/etc/security/cacerts.bks";
    /* Distinguished name replacement : regex */
    private static final String DN_REPLACE_FROM = "[^\\\\], +";
    /* Distinguished name replacement : replace to */
    private static final String DN_REPLACE_TO = ",";
    /* Response reading buffer size */
    private static final int RESPONSE_BUFFER_SIZE = 4096;
    /* Extended key usage : OCSP signing (id-kp-OCSPSigning) */
    private static final String OCSP_SIGNING_KEY_PURPOSE = "1.3.6.1.5.5.7.3.9";
    /* Default timeout value (msec) for HttpUrlConnection */
    private static int sConnectTimeout = 5 * 1000;
    private static int sReadTimeout = 5 * 1000;

    /* map of root certificate DN and it's alias */
    private static HashMap<String, String> sCertNameMap = null;
    /* key store */
    private static KeyStore sKeyStore = null;
    /* pinning certificates */
    private static PinningCertificates sPinningCertificates = null;
    /* locks */
    private static final Object sLockCert = new Object();
    private static final Object sLockPinning = new Object();

    /**
     * Initialize OcspUtil and pinning certificate configuration.
     *
     * Before use this library, call this method to initialize library and configuration.
     * Pinning certificates are initialized only once; later calls keep the existing instance.
     *
     * @param context - Context which is used by this application
     * @param resourceId - Configuration file (R.xml.*****) resource Id.
     * @throws OcspParameterException 
     */
    public static void init(Context context, int resourceId) throws OcspParameterException {
        LogUtil.d("init() with PinningCertificates start");
        init(context);

        synchronized (sLockPinning) {
            if(sPinningCertificates == null){
                sPinningCertificates = new PinningCertificates();
                try{
                    sPinningCertificates.init(context, resourceId);
                } catch(RuntimeException e) {
                    LogUtil.d("PinningCertificates initialization failed. " + e.getMessage());
                    sPinningCertificates = null;
                    throw new OcspParameterException("PinningCertificates initialization failed. " + e.getMessage());
                }
            } else {
                LogUtil.d("PinningCertificates instance already initialized.");
            }
        }

        LogUtil.d("init() with PinningCertificates end");
    }

    /**
     * Initialize OcspUtil library.
     *
     * Before use this library, call this method to initialize library and configuration.
     *
     * @param context - Context which is used by this application
     * @throws OcspParameterException 
     */
    public static void init(Context context) throws OcspParameterException {

        LogUtil.d("init() start");

        if(isInitialized()){
            LogUtil.d("Already initialized.");
            LogUtil.d("init() end");
            return;
        }

        if(context != null) {
            CacheUtil.init(context.getCacheDir());
            LogUtil.d("init() end");
            return;
        }

        LogUtil.d("Failed to initialize library.");
        throw new OcspParameterException("Failed to initialize library.");
    }

    static boolean isInitialized(){
        return CacheUtil.isInitialized();
    }

    static boolean isPinningCertificatesEnabled(){
        return sPinningCertificates != null;
    }

    /**
     * Set timeout value (msec) which is used for establish communication links during an OCSP request.
     * For details refer to java.net.URLConnection.setConnectTimeout(int timeout) method document.
     *
     * Default timeout value is 5 seconds.
     *
     * @param timeout - Connect timeout value in msec
     * @throws OcspParameterException 
     */
    public static void setConnectTimeout(int timeout) throws OcspParameterException {

        LogUtil.d("setConnectTimeout() start");

        LogUtil.d("Timeout : " + timeout);
        if(timeout < 0){
            LogUtil.d("Connect timeout must be zero or higher.");
            throw new OcspParameterException("Connect timeout must be zero or higher.");
        }

        sConnectTimeout = timeout;
        LogUtil.d("setConnectTimeout() end");
    }

    /**
     * Set timeout value (msec) which is used to read an OCSP response from resource when no data has been received during the OCSP request.
     * For details refer to java.net.URLConnection.setReadTimeout(int timeout) method document.
     *
     * Default timeout value is 5 seconds.
     *
     * @param timeout - Read timeout value in msec
     * @throws OcspParameterException 
     */
    public static void setReadTimeout(int timeout) throws OcspParameterException {

        LogUtil.d("setReadTimeout() start");

        LogUtil.d("Timeout : " + timeout);
        if(timeout < 0){
            LogUtil.d("Read timeout must be zero or higher.");
            throw new OcspParameterException("Read timeout must be zero or higher.");
        }

        sReadTimeout = timeout;
        LogUtil.d("setReadTimeout() end");
    }

    /**
     * Verify OCSP status of given URL.
     *
     * Specified URL must include valid protocol name.
     * If given URL does not use https protocol, verification is not performed and STATUS_GOOD is returned.
     *
     * If useCache is true and OCSP verification result for specified URL is cached,
     * method will return verification result using cache information.
     * If no cache information exists or cached information is not available(e.g. cache time out), new OCSP verification will be performed.
     *
     * If useCache is false, new OCSP verification will be performed.
     *
     * This method may return one of the following verification results.
     *    - @link OcspUtil#STATUS_GOOD
     *    - @link OcspUtil#STATUS_REVOKED
     *    - @link OcspUtil#STATUS_UNKNOWN
     *   - @link OcspUtil#STATUS_PIN_VERIFICATION_FAILED
     *
     * @param urlString - Target URL
     * @param useCache - Cache disable flag with the following effect;
     *                            false : Ignore cache and send OCSP request
     *                            true  : Verify status using cache information or send OCSP request if no valid cache exists
     * @return verification result (OcspUtil.STATUS_*)
     *           OcspUtil.STATUS_GOOD                     : Certificate is good
     *           OcspUtil.STATUS_REVOKED             : Certificate is revoked
     *           OcspUtil.STATUS_UNKNOWN             : Status is unknown
     *           OcspUtil.STATUS_PIN_VERIFICATION_FAILED : Pin verification failed
     * @throws OcspParameterException 
     * @throws OcspRequestException 
     * @throws OcspResponseException 
     */
    public static int verifyUrl(String urlString, boolean useCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        LogUtil.d("verifyUrl() start");
        LogUtil.d("Target URL : " + urlString);
        LogUtil.d("useCache : " + useCache);

        if(!isInitialized()){
            LogUtil.d("OcspUtil has not been initialized.");
            throw new OcspParameterException("OcspUtil has not been initialized.");
        }

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            LogUtil.d("URL is malformed. " + e.getMessage());
            throw new OcspParameterException("URL is malformed.", e);
        }

        if(url.getProtocol().equals("https") == false){
            LogUtil.d("Target protocol is " + url.getProtocol() + ". Skip verify.");
            return OcspUtil.STATUS_GOOD;
        }

        Certificate[] chain = getServerCertificates(url);

        if(chain == null || chain.length == 0){
            LogUtil.d("Failed to get server certificates. (chain is null or length 0)");
            throw new OcspRequestException("Failed to get server certificates. (chain is null or length 0)");
        }

        int ret = verifyCert(chain, url.getHost(), useCache);

        LogUtil.d("verifyUrl() end");

        return ret;
    }

    private static Certificate[] getServerCertificates(URL url) throws OcspRequestException {
        Certificate[] certs = null;
        HttpsURLConnection con = null;
        try{
            con = (HttpsURLConnection) url.openConnection();

            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(sConnectTimeout);
            LogUtil.d("Get server certificates connect timeout : " + con.getConnectTimeout());
            con.setReadTimeout(sReadTimeout);
            LogUtil.d("Get server certificates read timeout : " + con.getReadTimeout());

            LogUtil.d("Connect to server to get certificates. (HttpsURLConnection)");
            con.connect();

            /*
             * WORKAROUND CODE
             * Android 4.0.x needs the response code to be read before the server certificates are available
             */
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                con.getResponseCode();
            }

            certs = con.getServerCertificates();
        } catch(IOException e) {
            LogUtil.d("Failed to get server certificates. " + e.getMessage());
            throw new OcspRequestException("Failed to get server certificates.", e);
        } finally {
            if(con != null){
                con.disconnect();
                con = null;
            }
        }
        return certs;
    }

    /**
     * Verify OCSP status of given Java X.509 certificate.
     *
     * If useCache is true and cache information for specified certificate exists,
     * method will return verification result using cache information.
     * If no cache information exists or cached information is not available(e.g. cache time out), new OCSP verification will be performed.
     *
     * If useCache is false, new OCSP verification will be performed.
     *
     * This method may return one of the following verification results.
     *    - @link OcspUtil#STATUS_GOOD
     *    - @link OcspUtil#STATUS_REVOKED
     *    - @link OcspUtil#STATUS_UNKNOWN
     *
     * @param peerCertificate - Target certificate
     * @param issuerCertificate - Issuer certificate of the target certificate
     * @param useCache - Cache disable flag with the following effect;
     *                            false : Ignore cache and send OCSP request
     *                            true  : Verify status using cache information or send OCSP request if no valid cache exists
     * @return verification result (OcspUtil.STATUS_*)
     *            OcspUtil.STATUS_GOOD                     : Certificate is good
     *            OcspUtil.STATUS_REVOKED             : Certificate is revoked
     *            OcspUtil.STATUS_UNKNOWN             : Status is unknown
     * @throws OcspParameterException 
     * @throws OcspRequestException 
     * @throws OcspResponseException 
     */
    @Deprecated
    public static int verifyCert(X509Certificate peerCertificate, X509Certificate issuerCertificate, boolean useCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        LogUtil.d("verifyCert() start");
        LogUtil.d("Issuer : " + issuerCertificate.getSubjectX500Principal().getName());
        LogUtil.d("Target : " + peerCertificate.getSubjectX500Principal().getName());
        LogUtil.d("Target serial : " + peerCertificate.getSerialNumber().toString(16));
        LogUtil.d("useCache : " + useCache);

        if(!isInitialized()){
            LogUtil.d("OcspUtil has not been initialized.");
            throw new OcspParameterException("OcspUtil has not been initialized.");
        }

        String key = CacheUtil.generateCacheKey(peerCertificate);

        if(useCache == true && key != null){
            int status = CacheUtil.verifyCertFromCache(key);
            switch(status){
            case OcspUtil.STATUS_GOOD:
                LogUtil.d("verifyCert() end");
                return OcspUtil.STATUS_GOOD;
            case OcspUtil.STATUS_REVOKED:
                LogUtil.d("verifyCert() end");
                return OcspUtil.STATUS_REVOKED;
            default:
                LogUtil.d("No valid cache found.");
                break;
            }
        }

        String url = getOcspServerUrl(peerCertificate);
        if(url == null){
            LogUtil.d("No OCSP responder URL. Skip verify.");
            LogUtil.d("verifyCert() end");
            return OcspUtil.STATUS_GOOD;
        }
        LogUtil.d("OCSP responder URL : " + url);

        OCSPReq req = generateOCSPRequest(peerCertificate, issuerCertificate);
        OCSPResp ocspResp = sendOCSPRequest(req, url);
        int ret = analyseResponse(ocspResp, issuerCertificate.getPublicKey(), peerCertificate.getSerialNumber().toString(16), key);

        LogUtil.d("verifyCert() end");
        return ret;
    }

    /**
     * Verify OCSP status of given Java X.509 certificate chain.
     *
     * Given chain must be at least one entry that represent peer certificate.
     * Certificates are processed in the given order, starting with the peer certificate.
     *
     * The chain is cut at the first certificate whose issuer is a root certificate found in device keystore,
     * and this root certificate is used as trusted issuer for OCSP checking.
     * If no root certificate is found in keystore, STATUS_UNKNOWN is returned.
     *
     * Given domainName is used for pin verification.
     * If pinning certificates has not been enabled during initialization, domainName parameter can be null.
     *
     * If useCache is true and cache information for specified certificate chain exists,
     * method will return verification result using cache information.
     * If no cache information exists or cached information is not available(e.g. cache time out), new OCSP verification will be performed.
     *
     * If useCache is false, new OCSP verification will be performed.
     *
     * This method may return one of the following verification results.
     *    - @link OcspUtil#STATUS_GOOD
     *    - @link OcspUtil#STATUS_REVOKED
     *    - @link OcspUtil#STATUS_UNKNOWN
     *    - @link OcspUtil#STATUS_PIN_VERIFICATION_FAILED
     *
     * @param certificateChain - Target Java X.509 certificate chain
     * @param domainName - domain name (host name) of server certificate. If pinning certificates has not been enabled, this value can be null.
     * @param useCache - Cache disable flag with the following effect;
     *                            false : Ignore cache and send OCSP request
     *                            true  : Verify status using cache information or send OCSP request if no valid cache exists
     * @return verification result (OcspUtil.STATUS_*)
     *          OcspUtil.STATUS_GOOD                     : Certificate is good
     *          OcspUtil.STATUS_REVOKED             : Certificate is revoked
     *          OcspUtil.STATUS_UNKNOWN             : Status is unknown
     *          OcspUtil.STATUS_PIN_VERIFICATION_FAILED : Pin verification failed
     * @throws OcspParameterException 
     * @throws OcspRequestException 
     * @throws OcspResponseException 
     */
    public static int verifyCert(Certificate[] certificateChain, String domainName, boolean useCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        LogUtil.d("verifyCert(chain) start");
        LogUtil.d("useCache : " + useCache);

        if(!isInitialized()){
            LogUtil.d("OcspUtil has not been initialized.");
            throw new OcspParameterException("OcspUtil has not been initialized.");
        }

        if(certificateChain == null || certificateChain.length == 0){
            LogUtil.d("Certificate chain is null or length 0.");
            throw new OcspParameterException("Certificate chain is null or length 0.");
        }

        // convert to X509Certificate list ending with the trusted root certificate
        List<X509Certificate> trustedChain = getTrustedChain(certificateChain);
        if(trustedChain == null){
            LogUtil.d("Failed to generate certificate chain.");
            return OcspUtil.STATUS_UNKNOWN;
        }

        int ret = OcspUtil.STATUS_GOOD;

        for(int i = 0; i < trustedChain.size() - 1 && ret == OcspUtil.STATUS_GOOD; i++){
            ret = verifyCert(trustedChain.get(i), trustedChain.get(i+1), useCache);
        }

        // Pinning check is only performed below Android 7.0
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if(domainName != null && sPinningCertificates != null){
                if(ret == OcspUtil.STATUS_GOOD){
                    // check chain for pinning
                    boolean checkPinsResult = checkPins(trustedChain, domainName);
                    if(checkPinsResult == false){
                        LogUtil.d("Pin verification failed");
                        ret= OcspUtil.STATUS_PIN_VERIFICATION_FAILED;
                    }
                }
            }
        }

        LogUtil.d("verifyCert(chain) end");
        return ret;
    }

    static boolean checkPins(List<X509Certificate> trustedChain, String domainName) throws OcspParameterException{

        LogUtil.d("checkPins start.");

        boolean ret = true;

        if(domainName == null || sPinningCertificates == null){
            LogUtil.d("Pinning certificates is disabled or no hostname found. Skip checkPins.");
            return true;
        }

        try{
            ret = sPinningCertificates.checkPins(trustedChain, domainName);
        } catch(RuntimeException e) {
            throw new OcspParameterException(e.getMessage());
        }

        LogUtil.d("checkPins end. ret : " + ret);

        return ret;
    }

    private static void ensureCertNameMapGenerated(){
        synchronized(sLockCert){
            if(sCertNameMap == null){
                // load cacert name map
                sCertNameMap = new HashMap<String, String>();

                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        sKeyStore =  KeyStore.getInstance(CA_PROVIDER_NAME_AFTER_ICS);
                        sKeyStore.load(null, null);
                    } else {
                        sKeyStore =  KeyStore.getInstance(CA_PROVIDER_NAME_BEFORE_ICS);
                        String path = System.getProperty(KEYSTORE_PATH_PROPERTY_NAME);
                        if(path == null){
                            LogUtil.d("TrustStore path not found. set default.");
                            path = KEYSTORE_PATH_DEFAULT;
                        }
                        LogUtil.d("TrustStore path : " + path);
                        try(FileInputStream in = new FileInputStream(path)) {
                            sKeyStore.load(in, null);
                        }
                    }

                    Enumeration<String> alias = sKeyStore.aliases();

                    LogUtil.d("Load root certificate list ...");

                    while (alias.hasMoreElements()) {
                        String storeAlias = alias.nextElement();

                        X509Certificate rootCert = (X509Certificate)sKeyStore.getCertificate(storeAlias);
                        String name = rootCert.getSubjectX500Principal().getName();
                        name = name.replaceAll(DN_REPLACE_FROM, DN_REPLACE_TO);

                        sCertNameMap.put(name, storeAlias);
                        LogUtil.d("  " + name);
                    }
                } catch (KeyStoreException e) {
                    LogUtil.d("Failed to get root certificate. KeyStoreException : " + e.getMessage());
                    sCertNameMap = null;
                } catch (CertificateException e) {
                    LogUtil.d("Failed to get root certificate. CertificateException : " + e.getMessage());
                    sCertNameMap = null;
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.d("Failed to get root certificate. NoSuchAlgorithmException : " + e.getMessage());
                    sCertNameMap = null;
                } catch (IOException e) {
                    LogUtil.d("Failed to get root certificate. IOException : " + e.getMessage());
                    sCertNameMap = null;
                }
            }
        }
    }

    static List<X509Certificate> getTrustedChain(Certificate[] chain){

        List<X509Certificate> ret = new ArrayList<X509Certificate>();

        X509Certificate rootCert = null;
        for(Certificate cert : chain){
            X509Certificate x509Cert = (X509Certificate)cert;
            ret.add(x509Cert);
            rootCert = getRootCertificate(x509Cert);
            if(rootCert != null){
                LogUtil.d("Root certificate found. DN : " + rootCert.getSubjectX500Principal().getName());
                ret.add(rootCert);
                return ret;
            }
        }

        // no root certificate in chain. no valid certificate chain.
        return null;
    }

    private static X509Certificate getRootCertificate(X509Certificate targetCert){
        String issuerDN = targetCert.getIssuerX500Principal().getName();
        issuerDN = issuerDN.replaceAll(DN_REPLACE_FROM, DN_REPLACE_TO);

        ensureCertNameMapGenerated();

        if(sCertNameMap == null || sKeyStore == null){
            return null;
        }

        try {
            String alias = sCertNameMap.get(issuerDN);
            if(alias == null){
                // no alias found
                return null;
            }
            return (X509Certificate) sKeyStore.getCertificate(alias);
        } catch (KeyStoreException e) {
            LogUtil.d("Failed to get root certificate. KeyStoreException : " + e.getMessage());
        }

        return null;
    }

    private static OCSPReq generateOCSPRequest(X509Certificate peerCert, X509Certificate issuerCert) throws OcspRequestException  {
        try {
            OCSPReqBuilder req = new OCSPReqBuilder();
            CertificateID id = new CertificateID(new SHA1DigestCalculator(MessageDigest.getInstance(MESSAGE_DIGEST_NAME)), new X509CertificateHolder(issuerCert.getEncoded()), peerCert.getSerialNumber());
            req.addRequest(id);
            return req.build();
        } catch (Exception e) {
            LogUtil.d("Failed to generate OCSP request. " + e.getMessage());
            throw new OcspRequestException("Failed to generate OCSP request. ", e);
        }
    }

    private static OCSPResp sendOCSPRequest(OCSPReq req, String urlString) throws OcspRequestException {
        OCSPResp resp = null;

        HttpURLConnection con = null;

        try {
            URL url = new URL(urlString);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Content-Type","application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            con.setDoOutput(true);
            con.setConnectTimeout(sConnectTimeout);
            LogUtil.d("OCSP request connect timeout : " + con.getConnectTimeout());
            con.setReadTimeout(sReadTimeout);
            LogUtil.d("OCSP request read timeout : " + con.getReadTimeout());

            LogUtil.d("Send OCSP request.");
            DataOutputStream os = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));
            os.write(req.getEncoded());
            os.flush();
            os.close();

            LogUtil.d("OCSP response responseCode : " + con.getResponseCode());
            LogUtil.d("OCSP response Content-Length : " + con.getContentLength());
            LogUtil.d("OCSP response Content-Type : " + con.getContentType());

            if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
                LogUtil.d("Failed to send OCSP request. response code : " + con.getResponseCode());
                throw new OcspRequestException("Failed to send OCSP request. response code : " + con.getResponseCode());
            }

            InputStream is = con.getInputStream();
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            while(true){
                byte[] buf = new byte[RESPONSE_BUFFER_SIZE];
                int len = is.read(buf);
                if(len < 0){
                    // EOF
                    break;
                }
                byteout.write(buf, 0, len);
            }
            is.close();

            resp = new OCSPResp(byteout.toByteArray());
            LogUtil.d("OCSP response status : " + resp.getStatus());
        } catch (IOException e) {
            LogUtil.d("Failed to send OCSP request. " + e.getMessage());
            throw new OcspRequestException("Failed to send OCSP request.", e);
        } finally {
            if(con != null){
                con.disconnect();
                con = null;
            }
        }

        return resp;
    }

    private static int analyseResponse(OCSPResp resp, PublicKey issuerPublicKey, String serialHex, String cacheKey) throws OcspResponseException {

        int ret = STATUS_UNKNOWN;

        // confirm OCSP request was successful
        if(resp.getStatus() == OCSPResp.SUCCESSFUL) {
            // Get basic OCSP response
            BasicOCSPResp basicResp;

            try {
                basicResp = (BasicOCSPResp) resp.getResponseObject();

                // Confirm a valid signature is included in BasicOCSPResp
                boolean validSig = false;

                // Get response attached certificates and validate signature using public key in attached certificate
                // (if it is a responder certificate issued by the issuer for OCSP signing)
                X509CertificateHolder[] certs = basicResp.getCerts();
                if(certs != null && certs.length != 0) {
                    for(X509CertificateHolder holder : certs) {
                        if(!isAuthorizedResponder(holder, issuerPublicKey)) {
                            continue;
                        }
                        validSig = basicResp.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(PROVIDER_NAME).build(holder));
                        if(validSig == true) {
                            break;
                        }
                    }
                }
                if(validSig == false) {
                    // Validate signature using public key given as parameter
                    validSig = basicResp.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(PROVIDER_NAME).build(issuerPublicKey));
                }

                if(validSig == true) {

                    SingleResp[] responses = basicResp.getResponses();

                    if(responses == null || responses.length == 0){
                        LogUtil.d("No OCSP response found.");
                        throw new OcspResponseException("No OCSP response found.");
                    }

                    // find response with target certificate
                    SingleResp targetResp = null;

                    if(responses.length == 1){
                        // single OCSP response
                        targetResp = responses[0];

                        // confirm serial number
                        if(!serialHex.equals(targetResp.getCertID().getSerialNumber().toString(16))){
                            LogUtil.d("No valid OCSP response found.");
                            throw new OcspResponseException("No valid OCSP response found.");
                        }
                    } else {
                        // multiple response found
                        LogUtil.d("Number of OCSP responses : " + responses.length);

                        for(SingleResp singleResp : responses){
                            // find certificate serial number
                            String singleSerialHex = singleResp.getCertID().getSerialNumber().toString(16);
                            if(serialHex.equals(singleSerialHex)){
                                // OCSP response for target certificate found
                                targetResp = singleResp;
                                break;
                            }
                        }

                        if(targetResp == null){
                            // remote host may be fake or wrong response is returned
                            LogUtil.d("No valid OCSP response found.");
                            throw new OcspResponseException("No valid OCSP response found.");
                        }
                    }

                    LogUtil.d("OCSP response target certificate serial number : " + targetResp.getCertID().getSerialNumber().toString(16));

                    Date thisUpdate = targetResp.getThisUpdate();
                    LogUtil.d("thisUpdate : " + thisUpdate.toString());
                    Date nextUpdate = targetResp.getNextUpdate();
                    if(nextUpdate != null) {
                        LogUtil.d("nextUpdate : " + nextUpdate.toString());
                    } else {
                        LogUtil.d("nextUpdate : not set");
                    }
                    if(nextUpdate != null && nextUpdate.before(new Date())) {
                        LogUtil.d("OCSP response is out of date.");
                        throw new OcspResponseException("OCSP response is out of date.");
                    }

                    // Get certificate status (good, revoked, unknown)
                    if(targetResp.getCertStatus() == CertificateStatus.GOOD) {
                        LogUtil.d("OCSP status : GOOD");
                        CacheUtil.createCache(cacheKey, STATUS_GOOD, thisUpdate, nextUpdate);

                        ret = STATUS_GOOD;
                    } else if (targetResp.getCertStatus() instanceof RevokedStatus) {
                        LogUtil.d("OCSP status : Revoked");
                        CacheUtil.createCache(cacheKey, STATUS_REVOKED, thisUpdate, nextUpdate);

                        ret = STATUS_REVOKED;
                    } else {
                        LogUtil.d("OCSP status : " + targetResp.getCertStatus());
                    }
                } else {
                    LogUtil.d("OCSP response signature is incorrect.");
                    throw new OcspResponseException("OCSP response signature is incorrect.");
                }
            } catch (CertificateException | OperatorCreationException e) {
                LogUtil.d("Failed to validate OCSP response signature. " + e.getMessage());
                throw new OcspResponseException("Failed to validate OCSP response signature.", e);
            } catch (OCSPException e) {
                LogUtil.d("OCSP response is not valid or signature validation failed. " + e.getMessage());
                throw new OcspResponseException("OCSP response is not valid or signature validation failed.", e);
            }
        } else {
            LogUtil.d("OCSP response exception found. Status : " + resp.getStatus());
            throw new OcspResponseException("OCSP response exception found. Status : " + resp.getStatus());
        }

        return ret;
    }

    private static boolean isAuthorizedResponder(X509CertificateHolder holder, PublicKey issuerPublicKey) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate responderCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
            responderCert.verify(issuerPublicKey);
            List<String> usage = responderCert.getExtendedKeyUsage();
            return usage != null && usage.contains(OCSP_SIGNING_KEY_PURPOSE);
        } catch (GeneralSecurityException | IOException e) {
            LogUtil.d("Attached certificate is not an OCSP responder of the issuer. " + e.getMessage());
            return false;
        }
    }

    private static String getOcspServerUrl(X509Certificate certificate){

        final byte[] aiaExtension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
        if(aiaExtension == null){
            LogUtil.d("Certificate doesn't have authority information access points.");
            return null;
        }

        AuthorityInformationAccess aia;
        try {
            ASN1InputStream aiaStream = new ASN1InputStream(aiaExtension);
            DEROctetString oct = (DEROctetString) aiaStream.readObject();

            ASN1Sequence aiaSequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(oct.getOctets()));

            aia = AuthorityInformationAccess.getInstance(aiaSequence);

        } catch (IOException e) {
            LogUtil.d("Cannot read authority information access points.");
            return null;
        }

        AccessDescription[] accessors = aia.getAccessDescriptions();

        for(AccessDescription acc : accessors) {
            GeneralName location = acc.getAccessLocation();
            if(location.getTagNo() == GeneralName.uniformResourceIdentifier){
                if(X509ObjectIdentifiers.ocspAccessMethod.getId().equals(acc.getAccessMethod().getId())){
                    return DERIA5String.getInstance(location.getName()).getString();
                }
            }
        }

        LogUtil.d("Cannot find OCSP responder URL from certificate.");
        return null;
    }

    /**
     * Delete all OcspUtil certificate verification cache files.
     */
    public static void deleteCache(){
        LogUtil.d("deleteCache() start");

        if(!isInitialized()){
            LogUtil.d("OcspUtil has not been initialized. No cache file deleted.");
            return;
        }

        CacheUtil.deleteCache();

        LogUtil.d("deleteCache() end");
    }

}
