package it.pisa.seldelor.http.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Request entity holding form url encoded parameters, kept in a Vector.
 */
public class ParamsRequestEntity implements RequestEntity {
    
    /** The Content-Type for form encoded parameters. */
    public static final String FORM_URL_ENCODED_CONTENT_TYPE
        = "application/x-www-form-urlencoded";
    
    /** The parameters to be submitted. */
    private final Vector params = new Vector();
    
    /** The RequestEntity generated from the parameters. */
    private RequestEntity params_entity;
    
    /** The character encoding of the parameter pairs. */
    private String charset;
    
    /** 
     * Creates a new ParamsRequestEntity without parameters
     * and with the default charset.
     */
    public ParamsRequestEntity() {
        // Null params means no parameters. A null charset means the HTTP default, ISO-8859-1.
        this(null, null);
    }
        
    /** 
     * Creates a new ParamsRequestEntity.
     * @param params the collection of parameters
     */
    public ParamsRequestEntity(NameValuePair[] params) {
        this(params, null);
    }
        
    /** 
     * Creates a new ParamsRequestEntity.
     * @param params the collection of parameters
     * @param charset The charset to be used here for url encoded the parameter pairs. 
     */
    public ParamsRequestEntity(NameValuePair[] params, String charset) {
        this.charset = charset;
        if (params != null) {
            addParameters(params);
        }
    }
    
    /** Removes all of a collection of parameters */
    public void clearParameters() {
        params.clear();
        clearInnerEntity();
    }
    
    /** @return the collection of parameters */
    public NameValuePair[] getParameters() {
        return (NameValuePair[]) params.toArray(new NameValuePair[params.size()]);
    }
    
    /**
     * This replaces every pair with this name by a single pair.
     */
    public void setParameter(String parameterName, String parameterValue) {
        removeParameter(parameterName);
        addParameter(parameterName, parameterValue);
    }
    
    public void addParameter(String paramName, String paramValue)
            throws IllegalArgumentException { 
        if (paramName == null) {
            throw new IllegalArgumentException("Parameter name may not be null");  
        }
        if (paramValue == null) {
            throw new IllegalArgumentException("Parameter value may not be null");
        }
        // Duplicate names are kept. Insertion order is the order in the encoded body.
        params.add(new NameValuePair(paramName, paramValue));
        // Any change drops the cached encoding, so the next write encodes again.
        clearInnerEntity();
    }
    
    public void addParameter(NameValuePair param) 
            throws IllegalArgumentException { 
        if (param == null) {
            throw new IllegalArgumentException("NameValuePair may not be null");
        }
        addParameter(param.getName(), param.getValue());
    }
    
    public void addParameters(NameValuePair[] parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("NameValuePair[] may not be null");
        }
        for (int i = 0; i < parameters.length; i++) {
            addParameter(parameters[i]);
        }
    }
    
    /**
     * This removes every pair with this name and returns how many were removed. The cache is
     * dropped only if something was removed.
     */
    public int removeParameter(String paramName)
        throws IllegalArgumentException { 
        if (paramName == null) {
            throw new IllegalArgumentException("Parameter name may not be null");
        }
            
        int removed = 0;
        for (Iterator iter = params.iterator(); iter.hasNext(); ) {
            NameValuePair pair = (NameValuePair) iter.next();
            if (paramName.equals(pair.getName())) {
                iter.remove();
                removed++;
            }
        }
        if (removed != 0) {
            clearInnerEntity();
        }
        return removed;
    }
    
    /**
     * Only the first pair matching both name and value is removed.
     */
    public int removeParameter(String paramName, String paramValue)
        throws IllegalArgumentException {
        if (paramName == null) {
            throw new IllegalArgumentException("Parameter name may not be null");
        }
        if (paramValue == null) {
            throw new IllegalArgumentException("Parameter value may not be null");
        }
        for (Iterator iter = params.iterator(); iter.hasNext(); ) {
            NameValuePair pair = (NameValuePair) iter.next();
            if (paramName.equals(pair.getName()) && paramValue.equals(pair.getValue())) {
                    iter.remove();
                    // removes only one
                    clearInnerEntity();
                    return 1;
                }
        }
        return 0;
    }
    
    protected void clearInnerEntity() {
        params_entity = null;
    }
    
    /**
     * The encoding is cached until the next change. For example, (a,"1") and (b,"x y") become
     * "a=1&b=x+y", 9 bytes. With no parameters it stays null.
     */
    protected RequestEntity generateInnerEntity() {
        if (params_entity == null && (! params.isEmpty())) {
            String content = EncodingUtil.formUrlEncode(getParameters(),
                                charset != null ? charset : "ISO-8859-1");
            params_entity = new ByteArrayRequestEntity(
                                EncodingUtil.getAsciiBytes(content),
                                FORM_URL_ENCODED_CONTENT_TYPE);
        }
        return params_entity;
    }
    
    /** @return the length of the encoded parameters, <tt>0</tt> if there are none */
    @Override
    public long getContentLength() {
        generateInnerEntity();
        // With no parameters the length is 0, and writeRequest writes nothing.
        return params_entity != null ? params_entity.getContentLength() : 0;
    }
    
    /** @return <tt>"application/x-www-form-urlencoded"</tt> */
    @Override
    public String getContentType() {
        // The type is the same even when there are no parameters.
        return FORM_URL_ENCODED_CONTENT_TYPE;
    }
    
    /** @return always true */
    @Override
    public boolean isRepeatable() {
        // The body is rebuilt from the held pairs, so it can always be written again.
        return true;
    }
    
    @Override
    public void writeRequest(OutputStream out) throws IOException {
        generateInnerEntity();
        if (params_entity != null) params_entity.writeRequest(out);
    }
}
