package it.pisa.seldelor.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Throttle state of each URI: a one-element flag array, true while the URI is throttled, that
 * HttpClient.send also locks on to serialize the calls to that URI.
 */
public final class Throttle extends UninstantiableBase {

    private static final Map MAP = new HashMap();

    /**
     * Returns null for a URI that was never throttled.
     */
    public static boolean[] get(String uri) {
        synchronized (MAP) {
            return (boolean[]) MAP.get(uri);
        }
    }

    public static void throttle(String uri, Log log) {
        boolean[] sync;
        synchronized (MAP) {
            sync = (boolean[]) MAP.get(uri);
            if (sync == null) {
                sync = new boolean[1];
                MAP.put(uri, sync);
            }
        }
        synchronized (sync) {
            if (!sync[0]) {
                log.warn(new StringBuffer("throttling ").append(uri).toString());
            }
            sync[0] = true;
        }
    }

    public static void unthrottle(String uri, Log log) {
        boolean[] sync = get(uri);
        if (sync != null) {
            synchronized (sync) {
                if (sync[0]) {
                    sync[0] = false;
                    log.info(new StringBuffer("unthrottling ").append(uri).toString());
                }
            }
        }
    }
}
