package it.pisa.seldelor.http;

import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;

/**
 * One SOAP exchange: the request to send, its SOAP action and, once sent, the response.
 */
public class HttpMessage
{

    private HttpContent request;
    private HttpContent response;
    private final String soapAction;
    private boolean soapHeaderFlag;

    /**
     * soapAction may be null: HttpClient then uses its configured default.
     */
    public HttpMessage(HttpContent newRequest, String newSoapAction)
    {
        this.request = newRequest;
        this.soapAction = newSoapAction;
    }

    public HttpContent getRequest()
    {
        return request;
    }

    /**
     * The request body and content type, or null when there is no request body.
     */
    public ByteArrayRequestEntity getRequestEntity()
    throws    java.io.IOException,
            javax.mail.MessagingException
    {
        if (request == null) {
            return null;
        }
        byte[] bytes = request.getBodyBytes();
        if (bytes == null) {
            return null;
        }
        return new ByteArrayRequestEntity(bytes, request.getContentType());
    }

    /**
     * Replaces the request body.
     */
    public void setRequestBytes(byte[] bytes, String contentType)
    {
        this.request = new HttpContent(bytes, contentType);
    }

    public String getSoapAction()
    {
        return soapAction;
    }

    public HttpContent getResponse()
    {
        return response;
    }
    public void setResponse(HttpContent newResponse)
    {
        this.response = newResponse;
    }

    /**
     * True once the configured SOAP header is in the request.
     */
    public boolean getSoapHeaderFlag()
    {
        return soapHeaderFlag;
    }
    public void setSoapHeaderFlag(boolean newSoapHeaderFlag)
    {
        this.soapHeaderFlag = newSoapHeaderFlag;
    }

    public String toString()
    {
        return new StringBuffer("HttpMessage[SOAPAction=").append(soapAction).append("]").toString();
    }
}
