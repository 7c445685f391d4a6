package it.pisa.seldelor.http.client;

import it.pisa.seldelor.http.io.ChunkedMultiInputStreamParser;
import it.pisa.seldelor.http.io.HTTPConstants;
import it.pisa.seldelor.io.InputStreamIterator;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * To send binary/serialized objects to an HTTP server
 * and read the replies from it.
 */
public class HTTPConnector {

    /**
     * Only static methods are offered.
     */
    private HTTPConnector() {
    }
    private static PostMethod
    sendPostRequest(String url, HttpClient client, RequestEntity body)
        throws HttpException, IOException
    {
        PostMethod method = new PostMethod(url);
        method.setRequestEntity(body);
        try {
            client.executeMethod(method);
        } catch (IOException e) {
            method.releaseConnection();
            throw e;
        }
        return (method);
    }

    /**
     * Creates an HttpClient and send initial data to the server (<param> + <static data> + <stream>)
     * and receive stream objects (<stream 1> + <stream 2> + ... + <stream N>).
     * <p>
     * @param url   url of the server
     * @param params   array of (name,value) parameters
     * @param binary_params   binary array
     * @param streams   streams of data
     * @return receive stream objects
     **/
    public static InputStreamIterator
    call(String url, NameValuePair[] params, byte[] binary_params, InputStreamIterator streams) 
        throws HttpException, IOException
    {
        HttpClient client = new HttpClient();
        RequestEntity body;
        // The array is sized exactly to the non-null inputs, so the entity never gets null
        // entries.
        RequestEntity[] bodies = new RequestEntity[(params != null ? 1 : 0) + (binary_params != null ? 1 : 0)];
        int n = 0;
        if (params != null){
            bodies[n++] = new ParamsRequestEntity(params);
        }
        if (binary_params != null){
            bodies[n++] = new ByteArrayRequestEntity(binary_params);
        }
        // With nothing to send, the POST has no body. A single part without streams is sent as is,
        // with its own content type. Otherwise each piece becomes a separate chunked part, params
        // first.
        if(streams == null && n == 0){
            body = null;
        }else if(streams == null && n == 1){
            body = bodies[0];
        }else{
            body = new ChunkedMultiRequestEntity(bodies, streams);
        }
        PostMethod method = sendPostRequest(url, client, body);
        int err = method.getStatusCode();
        // Any status other than 200, including other 2xx codes, raises an exception.
        if (err != HttpStatus.SC_OK){
            method.releaseConnection();
            throw new HttpException("error: received status code = " + err);
        }
        String content_type = null;
        Header header = method.getResponseHeader(HTTPConstants.HEADER_KEY_CONTENT_TYPE);
        if (header != null){
            content_type = header.getValue();
        }
        // Without a Content-Type the parser returns the whole body as one stream.
        if (content_type == null){
            content_type = "application/octet-stream";
        }
        // The iterator reads the live response body, and the caller must close it.
        return (new ChunkedMultiInputStreamParser(method.getResponseBodyAsStream(), content_type));
    }
}
