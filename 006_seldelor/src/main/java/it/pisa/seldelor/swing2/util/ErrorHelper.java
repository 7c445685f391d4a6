/*
 * Two independent static helpers. A synchronized list of registered frames lets callers fetch the
 * frame added most recently. A per-thread flag records whether an error was reported on the
 * current thread since the last check.
 */
package it.pisa.seldelor.swing2.util;

import java.awt.Frame;
import java.util.LinkedList;

public class ErrorHelper {
	
    private static final LinkedList frames = new LinkedList();

    public static void addFrame(Frame f) {
        synchronized (frames) {
            frames.add(f);
        }
    }

    public static void removeFrame(Frame f) {
        synchronized (frames) {
            frames.remove(f);
        }
    }

    /**
     * The most recent frame is the last one added and not yet removed. Returns null when the list
     * is empty.
     */
    public static Frame getMostRecentFrame() {
        synchronized (frames) {
            if (frames.isEmpty())
                return null;

            return (Frame) frames.getLast();
        }
    }

    private static class MutableBoolean {
        private boolean value = false;

        public MutableBoolean() {
        }

        public synchronized void set() {
            value = true;
        }

        /**
         * Returns the flag and resets it in one synchronized step, so each reported error is seen
         * by only one clear.
         */
        public synchronized boolean clear() {
            boolean ret = value;
            value = false;
            return ret;
        }
    }

    public static void addError() {
            MutableBoolean count = (MutableBoolean) errors.get();
            count.set();
    }

    public static void removeError() {
    }

    /**
     * Each thread lazily gets its own MutableBoolean, so errors on one thread never affect another
     * thread's flag.
     */
    private final static ThreadLocal errors = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new MutableBoolean();
        }
    };

    public static boolean clearErrors() {
        MutableBoolean count = (MutableBoolean) errors.get();

        return count.clear();
    }
}
