/*
 * Callback that hands a received block of raw bytes to its implementer.
 */
package com.dorsaza.ebp.communication;

public interface ReceiverEvent {
    void reveiver(byte[] data);
}
