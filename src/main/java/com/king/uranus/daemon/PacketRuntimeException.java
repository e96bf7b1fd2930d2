/*
 * Unchecked, final exception that carries only a message about a packet problem.
 */
package com.king.uranus.daemon;

public final class PacketRuntimeException extends RuntimeException {
    public PacketRuntimeException(String message) {
        super(message);
    }
}
