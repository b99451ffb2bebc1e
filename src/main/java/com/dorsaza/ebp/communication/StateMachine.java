/*
 * Holds one process-wide state record and lets observers follow state changes. Threads share it
 * through getInstance(); every field is volatile, and only setCurrentState notifies observers,
 * passing the new int state, while the measuring and USB-inserted flags change silently.
 */
package com.dorsaza.ebp.communication;

import java.util.Observable;

public class StateMachine extends Observable {
    public static final int STATE_DETECT_DEVICE = -1;
    public static final int STATE_DEVICE_NOT_INSERT = -2;
    public static final int STATE_PUMP = 0;
    public static final int STATE_DEFLATE_VERIFY = 1;
    public static final int STATE_DEFLATE_CONFIRM = 2;
    public static final int STATE_FINISH = 3;

    public static final int GETTING_BP = 4;
    public static final int SUCCESSFUL_MEASURE = 5;
    public static final int ERROR = 6;
    public static final int BLOCKED_ALG = 7;

    private static volatile StateMachine mInstance = null;
    /**
     * Starts at STATE_DEVICE_NOT_INSERT until another state is set.
     */
    private volatile int currentState = STATE_DEVICE_NOT_INSERT;
    private volatile boolean isMeasuring = false;
    private volatile boolean isInsertUsb = false;

    public static StateMachine getInstance() {
        // mInstance is volatile, so a thread that sees it non-null also sees it fully built.
        if (mInstance == null) {
            synchronized (StateMachine.class) {
                if (mInstance == null) {
                    mInstance = new StateMachine();
                }
            }
        }
        return mInstance;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        // setChanged must come first, since Observable's notifyObservers does nothing unless the
        // changed flag is set; observers run on the caller's thread and receive the state boxed as
        // an Integer.
        this.currentState = currentState;
        this.setChanged();
        this.notifyObservers(currentState);
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void setMeasuring(boolean isMeasuring) {
        this.isMeasuring = isMeasuring;
    }

    public boolean isInsertUsb() {
        return isInsertUsb;
    }

    public void setInsertUsb(boolean isInsertUsb) {
        this.isInsertUsb = isInsertUsb;
    }
}
