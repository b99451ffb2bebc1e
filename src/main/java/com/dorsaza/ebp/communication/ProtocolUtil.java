/*
 * Builds command frames and sorts reply frames for a protocol whose control byte packs a two-bit
 * type above a six-bit operation. Each gen method fixes a type and operation and hands them, with
 * an optional payload, to genCommand, which serializes through Frame; the valid methods parse with
 * Frame.validateFrame and classify the reply by its control byte.
 */
package com.dorsaza.ebp.communication;

import com.dorsaza.codec.Hex;
import com.dorsaza.util.L;

import java.util.Arrays;

public class ProtocolUtil {
    private static final String TAG = ProtocolUtil.class.getName();

    /**
     * Result of checking a reply; result starts as NONE and data is set only on SUCCESS, to the
     * frame's payload.
     */
    public static class ProtocolValidResult<T> {
        public T data;
        public ResultType result = ResultType.NONE;

        public enum ResultType {
            NONE, SUCCESS, FAILURE
        }
    }

    /**
     * Returns the ID_DATA payload as lowercase hex, two digits per byte, so bytes 0x0A and (byte)
     * 0xFF give "0aff"; null for an invalid frame, another control byte or a missing payload.
     */
    public static String validateReadID(byte[] in) {
        Frame frame = Frame.validateFrame(in);
        // ID_DATA is 0x81: type bits 10, operation 1, the counterpart of the read-id command.
        if (frame != null && frame.getControlword() == Frame.Control.ID_DATA) {
            if (frame.getData() != null) {
                byte[] data = frame.getData();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    sb.append(String.format("%02x", data[i]));
                }
                return sb.toString();
            }
        }

        return null;
    }

    public static ProtocolValidResult<byte[]> validAuth(byte[] in, int pos, int len) {
        // The frame checked is the len + 1 bytes of in starting at pos.
        byte[] data = Arrays.copyOfRange(in, pos, pos + len + 1);
        Frame frame = Frame.validateFrame(data);
        ProtocolValidResult<byte[]> validResult = new ProtocolValidResult<byte[]>();
        if (frame != null) {
            L.d(TAG, "*****************auth data:" + Hex.encodeToString(data));
            // 137 is 0x89, type 2 with operation 9 under genCommand's packing, and gives SUCCESS;
            // 73 is 0x49, type 1 with the same operation, and gives FAILURE; anything else gives
            // NONE.
            if (frame.getControlword() == (byte) 137) {
                validResult.result = ProtocolValidResult.ResultType.SUCCESS;
                validResult.data = frame.getData();
            } else if (frame.getControlword() == (byte) 73) {
                validResult.result = ProtocolValidResult.ResultType.FAILURE;
            } else {
                validResult.result = ProtocolValidResult.ResultType.NONE;
            }
        } else {
            validResult.result = ProtocolValidResult.ResultType.NONE;
        }
        return validResult;
    }

    public static ProtocolValidResult<byte[]> validAuthConfirm(byte[] in, int pos, int len) {
        byte[] data = Arrays.copyOfRange(in, pos, pos + len + 1);
        Frame frame = Frame.validateFrame(data);
        ProtocolValidResult<byte[]> validResult = new ProtocolValidResult<byte[]>();
        if (frame != null) {
            // Only 138 (0x8A, type 2, operation 10) succeeds; unlike validAuth, any other valid
            // frame is FAILURE rather than NONE.
            if (frame.getControlword() == (byte) 138) {
                validResult.result = ProtocolValidResult.ResultType.SUCCESS;
                validResult.data = frame.getData();
            } else {
                validResult.result = ProtocolValidResult.ResultType.FAILURE;
            }
        } else {
            validResult.result = ProtocolValidResult.ResultType.NONE;
        }
        return validResult;
    }

    public static final byte[] genReadIdCommand() {
        return genCommand(Frame.Control.HIGH_REQUEST_READ, Frame.Control.LOW_ID, null);
    }

    public static final byte[] genTestCommannd() {
        return genCommand(Frame.Control.HIGH_REQUEST_READ, Frame.Control.LOW_MEASURE, null);
    }

    public static final byte[] genStopCommannd() {
        return genCommand(Frame.Control.HIGH_REQUEST_READ, Frame.Control.LOW_STOP, null);
    }

    public static final byte[] genWriteIdCommand(byte[] id) {
        return genCommand(Frame.Control.HIGH_REQUEST_WRITE, Frame.Control.LOW_ID, id);
    }

    public static final byte[] genAuthCommand() {
        return genCommand(Frame.Control.HIGH_REQUEST_READ, Frame.Control.LOW_AUTH, null);
    }

    public static final byte[] genAuthConfirmCommand(byte[] encripted) {
        return genCommand(Frame.Control.HIGH_REQUEST_READ, Frame.Control.LOW_AUTH_CONFIRM, encripted);
    }

    /**
     * The control byte is (type << 6) + operation, so type 2 and operation 1 give 129, 0x81; an
     * operation of 64 or more spills into the type bits, and the cast keeps the low eight bits.
     */
    public static final byte[] genCommand(byte type, byte operation, byte[] data) {
        Frame frame = new Frame((byte) ((type << 6) + operation), data);
        return frame.toByteArray();
    }
}
