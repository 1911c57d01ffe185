/*
 * Reads pins per domain from an XML resource and decides whether a certificate chain matches the
 * pins of a domain. init walks the start tags and accepts only pin-set, domain and pin at depths
 * 1, 2 and 3, storing trimmed pin strings under the lowercased domain name. checkPins looks the
 * domain up the same way, hashes each certificate's encoded public key with SHA-256, and compares
 * the Base64 form with the stored pins. mPins is filled by init and only read by checkPins. A
 * later init adds to it, and a domain name seen again replaces the earlier set.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Pins per domain, read from the app's XML resource:
 * {@code <pin-set><domain name="host"><pin>base64 SHA-256 of SubjectPublicKeyInfo</pin></domain></pin-set>}
 */
class PinningCertificates {

    private static final String TAG_PIN_SET = "pin-set";
    private static final String TAG_DOMAIN = "domain";
    private static final String TAG_PIN = "pin";
    private static final String ATTR_NAME = "name";

    /**
     * Keys are lowercased with Locale.US in both init and checkPins, so domain lookup ignores
     * case. A fixed locale keeps the mapping the same on devices set to any language.
     */
    private final Map<String, Set<String>> mPins = new HashMap<String, Set<String>>();

    /**
     * @throws RuntimeException when the resource is missing or is no pin configuration.
     */
    void init(Context context, int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            Set<String> domainPins = null;
            // The first next() moves past START_DOCUMENT. Text, end tags and other events are
            // skipped.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // The name attribute is read for every tag but only used for domain. A domain
                // without one falls through to the else branch and throws.
                String name = parser.getAttributeValue(null, ATTR_NAME);
                // The pin-set root is only accepted. Its children are told apart by depth.
                if (parser.getDepth() == 1 && TAG_PIN_SET.equals(tag)) {
                    continue;
                } else if (parser.getDepth() == 2 && TAG_DOMAIN.equals(tag) && name != null) {
                    domainPins = new HashSet<String>();
                    // A second domain with the same lowercased name replaces the earlier set
                    // instead of merging with it.
                    mPins.put(name.toLowerCase(Locale.US), domainPins);
                } else if (parser.getDepth() == 3 && TAG_PIN.equals(tag)) {
                    // nextText returns the element's text and leaves the parser on the end tag, so
                    // the loop continues after </pin>. trim drops whitespace around the value.
                    domainPins.add(parser.nextText().trim());
                } else {
                    // Any other tag or depth is rejected, for example a pin placed directly under
                    // pin-set at depth 2.
                    throw new IllegalArgumentException("Unexpected <" + tag + "> in pin configuration.");
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and read errors are rethrown unchecked with the cause kept. Both this and the
            // exception above reach the caller.
            throw new IllegalArgumentException("Cannot read pin configuration. " + e.getMessage(), e);
        } finally {
            // The parser is closed in finally, so it is released even when init throws.
            parser.close();
        }
    }

    /**
     * @return true when the domain has no pins or a certificate of the chain matches one of them.
     */
    boolean checkPins(List<X509Certificate> chain, String domainName) {
        // domainName must not be null. The lookup lowercases it with the same locale used when
        // storing.
        Set<String> pins = mPins.get(domainName.toLowerCase(Locale.US));
        if (pins == null) {
            // A domain with no configured pins is not pinned, so any chain passes.
            return true;
        }
        try {
            // One MessageDigest serves the whole chain, since digest() resets it after each hash.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (X509Certificate certificate : chain) {
                // getEncoded on a public key gives its X.509 SubjectPublicKeyInfo encoding. Its
                // 32-byte SHA-256 becomes a 44-character Base64 string ending in one "=".
                byte[] hash = digest.digest(certificate.getPublicKey().getEncoded());
                if (pins.contains(Base64.encodeToString(hash, Base64.NO_WRAP))) {
                    // A match on any certificate of the chain is enough, whether it is the leaf or
                    // a CA.
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on the Java platform, so the checked exception is
            // only wrapped.
            throw new IllegalStateException(e);
        }
        return false;
    }
}
