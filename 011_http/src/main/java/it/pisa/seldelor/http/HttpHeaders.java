package it.pisa.seldelor.http;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP headers in the order they were added. Names are compared ignoring case.
 */
public class HttpHeaders
{

    private final List headers = new ArrayList();

    public void addHeader(String name, String value)
    {
        headers.add(new String[] {name, value});
    }

    /**
     * Returns the value of the first header with this name, or null.
     */
    public String getHeader(String name)
    {
        for (int i = 0; i < headers.size(); i++) {
            String[] h = (String[]) headers.get(i);
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }
}
