package com.ixvano.android.ocsplib.exception;

/**
 * In the stub flavour (ocsplib-stub):
 * Thrown by init, both timeout setters, and the verify methods when their stub mode is -1.
 */
public class OcspParameterException extends OcspLibraryException {
    public OcspParameterException() {
        super();
    }
    public OcspParameterException(String msg) {
        super(msg);
    }
    public OcspParameterException(Throwable throwable) {
        super(throwable);
    }
    public OcspParameterException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
