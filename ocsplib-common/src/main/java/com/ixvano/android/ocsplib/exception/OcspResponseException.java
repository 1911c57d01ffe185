package com.ixvano.android.ocsplib.exception;

/**
 * In the stub flavour (ocsplib-stub):
 * Thrown only by the verify methods, and only when sStubModeCert is STUB_MODE_EXCEPTION_RESPONSE
 * (-3).
 */
public class OcspResponseException extends OcspLibraryException {
    public OcspResponseException() {
        super();
    }
    public OcspResponseException(String msg) {
        super(msg);
    }
    public OcspResponseException(Throwable throwable) {
        super(throwable);
    }
    public OcspResponseException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
