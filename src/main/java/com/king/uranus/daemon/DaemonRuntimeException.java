/*
 * Unchecked exception for daemon failures, built from a message or wrapping another exception.
 */
package com.king.uranus.daemon;

public class DaemonRuntimeException extends RuntimeException {
    public DaemonRuntimeException(String message) {
        super(message);
    }

    public DaemonRuntimeException(Exception ex) {
        super(ex);
    }
}
