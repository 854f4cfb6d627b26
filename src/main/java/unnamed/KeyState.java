/*
 * Singleton that maps device key codes to bit slots and tracks, per slot, a latched press bit, a
 * held bit and a timer. The constructor reads from a resource a length-prefixed list of key codes
 * and a count-prefixed set of per-layer slot tables. pressKey and releaseKey update the bits and
 * timers, tickTimers advances the timers once per call, and the find methods read them. A positive
 * timer counts ticks held and a negative one counts ticks since release.
 */
package unnamed;

public final class KeyState {

    private KeyState(final String configFile) {
        int i = 0;
        try {
            // Only the first 119 bytes of the resource are read; the key list and every layer
            // table must fit in them.
            final byte abyte0[] = new byte[119];
            GameUtil.readResource(abyte0, configFile);
            final int ai[] = new int[1];
            ai[0] = 0;

            keyChars = GameUtil.readBytes(abyte0, ai);
            keyMap = GameUtil.readByteArrays(abyte0, ai);

            // 24 slots, so every value in the layer tables must be 0..23 to index timers and
            // bitMasks.
            bitMasks = new int[24];
            timers = new int[24];
            for (i = 0; i < bitMasks.length; i++) {
                bitMasks[i] = 1 << i;
            }

            // Index 0 holds press bits latched until cleared, index 1 the bits of keys currently
            // held.
            keyStates = new int[2];
            pendingReleases = new int[2];


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Synchronized so only one instance is built; it reads game0.key on first use and later calls
     * return the same object.
     */
    public static synchronized KeyState getInstance(final int j) {
        if (instance == null) {
            instance = new KeyState(
                    new StringBuffer().append("game").
                    append(0).append(".key").toString());
        }
        return instance;
    }

    // maps a key code to its slot in the current layer's key map
    private int keyIndex(final int i) {
        // The slot index is 12 for code 35, 13 for 42, 14..23 for codes 48..57, position plus one
        // for a code in keyChars, and 0 for anything else; that index picks the layer table entry,
        // which is the bit used.
        final byte abyte0[] = keyMap[layer];
        int j = 0;
        if (i == 35) {
            j = 12;
        } else if (i == 42) {
            j = 13;
        } else if (i >= 48 && i <= 57) {
            j = i - 34;
        } else {
            int k;
            for (k = 0; k < keyChars.length && i != keyChars[k]; k++);
            if (k < keyChars.length) {
                j = k + 1;
            }
        }
        return abyte0[j];
    }

    /**
     * -1 asks whether any latched bit is set; bits in keyStates[0] survive release until
     * clearPressed or a reset.
     */
    public final boolean isKeyDown(final int i) {
        if (i == -1) {
            return keyStates[0] != 0;
        } else {
            return (keyStates[0] & bitMasks[i]) != 0;
        }
    }

    /**
     * Changing the table drops all key and timer state so bits set under the old layer do not
     * linger.
     */
    public final void setLayer(final int i) {
        layer = i;
        resetState();
    }

    public final void endFrame() {
        if (pendingReleases[0] == 1) {
            keyStates[1] = keyStates[1] & ~pendingReleases[1];
            for (int i = 0; i < timers.length; i++) {
                if ((pendingReleases[1] & 1 << i) != 0) {
                    timers[i] = -1;
                }
            }

            pendingReleases[0] = 0;
            pendingReleases[1] = 0;
        }
    }

    public final void pressKey(final int i) {
        final int j = keyIndex(i);
        keyStates[0] |= 1 << j;
        keyStates[1] |= 1 << j;
        // The timer starts at 1 only when the slot is not already held, so repeated press events
        // keep the running hold count.
        if (timers[j] <= 0) {
            timers[j] = 1;
        }
    }

    public final void resetState() {
        keyStates = new int[2];
        timers = new int[timers.length];
        pendingReleases = new int[2];
    }

    /**
     * Held timers wrap from 127 to 1, e.g. 127 becomes 128 and then resets to 1; a release timer
     * starting at -1 returns to 0 after 127 ticks.
     */
    public final void tickTimers() {
        for (int i = 0; i < timers.length; i++) {
            if (timers[i] > 0) {
                timers[i]++;
                if (timers[i] >= 128) {
                    timers[i] = 1;
                }
            } else if (timers[i] < 0) {
                timers[i]--;
                if (timers[i] <= -128) {
                    timers[i] = 0;
                }
            }
        }

    }

    /**
     * Returns slot minus one of the key among slots 1..4 with the smallest positive timer, the
     * most recently pressed, or -1 if none is held; ties go to the lower slot.
     */
    public final byte findShortestTimer() {
        int i = 0x7fffffff;
        int j = -1;
        for (int k = 1; k < 5; k++) {
            if (timers[k] < i && timers[k] > 0) {
                i = timers[k];
                j = k - 1;
            }
        }

        return (byte) j;
    }

    /**
     * Same search but only timers at 1, 6, 11 and so on count, so a held key reports every fifth
     * tick.
     */
    public final byte findFiveTimer() {
        int i = -1;
        int j = 0x7fffffff;
        for (int k = 1; k < 5; k++) {
            if (timers[k] < j && timers[k] > 0 && timers[k] % 5 == 1) {
                j = timers[k];
                i = k - 1;
            }
        }

        return (byte) i;
    }

    public final boolean isTimerActive() {
        return timers[5] > 0;
    }

    /**
     * Only latched bits are cleared; held bits and timers stay.
     */
    public final void clearPressed() {
        keyStates[0] = 0;
    }

    public final void releaseKey(final int i) {
        final int j = keyIndex(i);
        keyStates[1] = keyStates[1] & ~(1 << j);
        // -1 starts the release countdown that tickTimers moves towards 0.
        timers[j] = -1;
    }

    public final void clearTimers() {
        for (int i = 0; i < timers.length; i++) {
            timers[i] = 0;

        }
    }

    /**
     * Both bit sets are cleared while timers and pending releases are kept.
     */
    public final void clearHeld() {
        keyStates = new int[2];
    }

    private static KeyState instance;
    private byte keyChars[];
    private byte keyMap[][];
    private int keyStates[];
    private int pendingReleases[];
    private int bitMasks[];
    private int timers[];
    private int layer;
}
