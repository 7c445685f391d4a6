package it.pisa.seldelor.http;

import java.util.Properties;

/**
 * Property helpers.
 */
public final class PropertiesUtils extends UninstantiableBase {

    /**
     * Replaces each ${name} in s with the value of name in prop; a name missing from prop, or a
     * "${" without its closing brace, is left as it is.
     */
    public static String expandParam(String s, Properties prop) {
        StringBuffer buf = new StringBuffer(s.length());
        int from = 0;
        int start;
        while ((start = s.indexOf("${", from)) >= 0) {
            int end = s.indexOf('}', start + 2);
            if (end < 0) {
                break;
            }
            String value = prop.getProperty(s.substring(start + 2, end));
            buf.append(s.substring(from, start));
            if (value != null) {
                buf.append(value);
            } else {
                buf.append(s.substring(start, end + 1));
            }
            from = end + 1;
        }
        buf.append(s.substring(from));
        return buf.toString();
    }
}
