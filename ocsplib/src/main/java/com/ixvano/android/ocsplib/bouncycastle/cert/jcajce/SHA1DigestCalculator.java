/*
 * Wraps a MessageDigest supplied by the caller in the DigestCalculator interface. Bytes written to
 * any stream from getOutputStream feed that digest, and getDigest finishes it. The algorithm
 * identifier is fixed to SHA-1 and is not read from the digest itself.
 */
package com.ixvano.android.ocsplib.bouncycastle.cert.jcajce;

import com.ixvano.android.ocsplib.bouncycastle.asn1.DERNull;
import com.ixvano.android.ocsplib.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import com.ixvano.android.ocsplib.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.ixvano.android.ocsplib.bouncycastle.operator.DigestCalculator;

import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * DigestCalculator over the given SHA-1 MessageDigest, used to build OCSP certificate IDs.
 */
public class SHA1DigestCalculator implements DigestCalculator {

    /**
     * One identifier shared by every instance, with an explicit DER NULL as its parameters.
     */
    private static final AlgorithmIdentifier SHA1 =
            new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);

    private final MessageDigest mDigest;

    public SHA1DigestCalculator(MessageDigest digest) {
        mDigest = digest;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return SHA1;
    }

    @Override
    public OutputStream getOutputStream() {
        // Each call returns a new stream, but all of them update the same mDigest, so bytes from
        // several streams add up into one digest until getDigest is called.
        return new OutputStream() {
            @Override
            public void write(int b) {
                mDigest.update((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                mDigest.update(b, off, len);
            }
        };
    }

    @Override
    public byte[] getDigest() {
        // MessageDigest.digest() completes the hash and resets the digest, so a second call with
        // no writes in between returns the hash of empty input.
        return mDigest.digest();
    }
}
