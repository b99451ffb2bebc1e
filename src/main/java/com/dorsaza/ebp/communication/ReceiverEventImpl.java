/*
 * Implements the byte callback with an empty reveiver and holds per-session fields, among them the
 * current Command, which starts as NONE and changes only through setCommand.
 */
package com.dorsaza.ebp.communication;

import android.content.Context;

import java.util.List;

public class ReceiverEventImpl implements ReceiverEvent {
    private Command command = Command.NONE;

    public void setCommand(Command cmd) {
        command = cmd;
    }

    public Command getCommand() {
        return command;
    }

    private Context context = null;
    private byte[] authReturnData = null;
    private DataHandle dataHandle = new DataHandle();
    private int coreState = -1;
    public boolean dataListenerStop = false;
    private CumulativeProtocolDecoder commBuffer = null;
    private List<Frame> returnDataDecoder = null;

    public ReceiverEventImpl() {

    }

    /**
     * Only this constructor creates commBuffer; the no-argument one leaves it null.
     */
    public ReceiverEventImpl(Context context) {
        this.context = context;
        commBuffer = new CumulativeProtocolDecoder();
    }

    private enum Command {
        NONE, AUTH, AUTH_CONFORM, READ_DATA
    }

    @Override
    public void reveiver(byte[] data) {
    }
}
