/*
 * Keeps a set of wake-up scenarios as bits in one int, with message push as 1, service restart as
 * 2 and other scenes as 256. The constructors OR the given flags together, from() takes a raw mask
 * unchanged, and contains() tests for overlapping bits.
 */
package com.lenovo.pushsdk;

public class ChannelWakePolicy {
    public static final int WAKE_WHEN_MESSAGE_PUSH = 1;
    public static final int WAKE_WHEN_OTHER_SENCES = 256;
    public static final int WAKE_WHEN_SERVICE_RESTART = 2;
    private int flags;

    public ChannelWakePolicy() {
        this.flags = WAKE_WHEN_MESSAGE_PUSH;
    }

    /**
     * This constructor starts from 0, not from the push default, and ORs each argument in; for
     * example, (1, 256) gives 257.
     */
    public ChannelWakePolicy(int... flagInt) {
        if (flagInt != null && flagInt.length > 0) {
            int count = flagInt.length;
            int index = 0;
            while (index < count) {
                this.flags = flagInt[index] | this.flags;
                index++;
            }
        }
    }

    /**
     * The raw mask replaces the default push flag that the no-argument constructor set.
     */
    public static ChannelWakePolicy from(int flagInt) {
        ChannelWakePolicy wakePolicy = new ChannelWakePolicy();
        wakePolicy.flags = flagInt;
        return wakePolicy;
    }

    public boolean contains(int wakeSence) {
        // This is true if any bit is shared; for example, with flags 257, contains(256) is true
        // and contains(2) is false.
        return (this.flags & wakeSence) > 0;
    }

    public int get() {
        return this.flags;
    }
}
