/*
 * Unchecked exception for invalid PAR data, file names leading outside the working directory, and
 * wrapped I/O failures.
 */
package com.valtanix.common.recovery.par2;

public class RecoveryException extends RuntimeException {
    public RecoveryException() {
    }

    public RecoveryException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecoveryException(String string) {
        super(string);
    }

    public RecoveryException(Throwable throwable) {
        super(throwable);
    }
}
