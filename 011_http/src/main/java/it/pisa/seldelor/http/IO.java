package it.pisa.seldelor.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IO extends UninstantiableBase {

    /**
     * Reads what is left of the stream and closes it, so the connection can be reused. A null
     * stream is ignored; read and close errors are dropped.
     */
    public static void consume(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            byte[] buf = new byte[4096];
            while (in.read(buf) >= 0) {
                // scarto
            }
        } catch (IOException ex) {
            ex.getClass();
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                ex.getClass();
            }
        }
    }
}
