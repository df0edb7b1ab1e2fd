// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
package com.st.st25sdk;

public class STException extends Exception {
    public enum STExceptionCode {
        BAD_PARAMETER,
        CONFIG_PASSWORD_NEEDED,
        RFREADER_NO_RESPONSE,
        TAG_NOT_IN_THE_FIELD,
        WRONG_PASSWORD
    }

    private final STExceptionCode error;

    public STException(STExceptionCode error) {
        super(error.name());
        this.error = error;
    }

    public STExceptionCode getError() {
        return error;
    }
}
