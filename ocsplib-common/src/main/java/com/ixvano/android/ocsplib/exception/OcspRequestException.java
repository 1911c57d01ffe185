package com.ixvano.android.ocsplib.exception;

/**
 * In the stub flavour (ocsplib-stub):
 * Thrown only by the verify methods, and only when sStubModeCert is STUB_MODE_EXCEPTION_REQUEST
 * (-2).
 */
public class OcspRequestException extends OcspLibraryException {
    public OcspRequestException() {
        super();
    }
    public OcspRequestException(String msg) {
        super(msg);
    }
    public OcspRequestException(Throwable throwable) {
        super(throwable);
    }
    public OcspRequestException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
