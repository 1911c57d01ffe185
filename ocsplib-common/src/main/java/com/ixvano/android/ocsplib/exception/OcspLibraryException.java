package com.ixvano.android.ocsplib.exception;

/**
 * Shared by both ocsplib flavours.
 * Common base of the three OCSP exceptions. Catching it covers every checked exception these stubs
 * throw.
 */
public class OcspLibraryException extends Exception {
    public OcspLibraryException() {
        super();
    }
    public OcspLibraryException(String msg) {
        super(msg);
    }
    public OcspLibraryException(Throwable throwable) {
        super(throwable);
    }
    public OcspLibraryException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
