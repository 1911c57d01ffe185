package com.ixvano.android.ocsplib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Keeps OCSP answers as files in a folder of the app's cache directory, one file a certificate,
 * each valid until the nextUpdate of its answer.
 */
class CacheUtil {

    /* cache folder under the app's cache directory */
    private static final String CACHE_DIR_NAME = "ocsplib";
    /* verifyCertFromCache result when there is no valid answer */
    private static final int NO_CACHE = -1;

    private static File sCacheDir = null;

    static synchronized void init(File cacheDir) {
        sCacheDir = new File(cacheDir, CACHE_DIR_NAME);
    }

    static synchronized boolean isInitialized() {
        return sCacheDir != null;
    }

    /**
     * @return hex SHA-256 of the encoded certificate, or null when it cannot be encoded.
     */
    static String generateCacheKey(X509Certificate certificate) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            return String.format("%064x", new BigInteger(1, hash));
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            LogUtil.d("Cannot generate cache key. " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the cached status (OcspUtil.STATUS_GOOD or STATUS_REVOKED), or -1 when no answer is
     *         valid now.
     */
    static synchronized int verifyCertFromCache(String key) {
        File file = new File(sCacheDir, key);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int status = in.readInt();
            if (System.currentTimeMillis() < in.readLong()) {
                return status;
            }
        } catch (IOException e) {
            return NO_CACHE;
        }
        LogUtil.d("Cache expired.");
        file.delete();
        return NO_CACHE;
    }

    /**
     * Stores an answer until its nextUpdate. Without a nextUpdate there is no time until which
     * the answer may be trusted, so it is not stored.
     */
    static synchronized void createCache(String key, int status, Date thisUpdate, Date nextUpdate) {
        if (key == null || nextUpdate == null) {
            return;
        }
        sCacheDir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(sCacheDir, key)))) {
            out.writeInt(status);
            out.writeLong(nextUpdate.getTime());
        } catch (IOException e) {
            LogUtil.d("Failed to create cache. " + e.getMessage());
        }
    }

    static synchronized void deleteCache() {
        File[] files = sCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
