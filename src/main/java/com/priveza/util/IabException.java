package com.priveza.util;

/** Exception thrown when something went wrong with in-app billing. */
public
class IabException extends Exception {
    /**
     * The result that caused the failure, kept for callers to read through getResult.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * All other constructors end here; the exception message comes from the IabResult.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB Result object */
    public IabResult getResult() { return mResult; }
}
