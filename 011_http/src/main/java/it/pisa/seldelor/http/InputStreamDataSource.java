package it.pisa.seldelor.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only DataSource over a stream that is handed out as it is, so it can be read only once.
 */
public class InputStreamDataSource implements DataSource {

    private final InputStream in;
    private final String name;
    private final String contentType;

    public InputStreamDataSource(InputStream newIn, String newName, String newContentType) {
        this.in = newIn;
        this.name = newName;
        this.contentType = newContentType;
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("InputStreamDataSource is read-only");
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }
}
