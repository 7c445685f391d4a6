package it.pisa.seldelor.http.client;

import it.pisa.seldelor.http.io.ChunkedMultiInputStreamParser;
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

public class HTTPConnector {
    
    static {
        // Loading the class runs its static initialization before any call is made. Any failure,
        // even a linkage error, is only printed, so this class still loads.
        try {
            
            // carica la classe della socket factory SSL
            Class.forName("org.apache.commons.httpclient.contrib.ssl.EasySSLProtocolSocketFactory");
            
        } catch (Throwable ex) {
            
            ex.printStackTrace();
            
        }
    }

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private HTTPConnector() {
        
    }

    /**
     * effettua una chiamata remota all'url indicato, allegando binary_params come dati binari e streams come possibili file multipli aggiuntivi, allegati alla richiesta.
     * Si noti che la presenza di binary_params e streams modifica la codifica dei parametri inviati al server: se c'e' un solo corpo e
     * <code>streams = null</code> il corpo viene inviato direttamente, altrimenti i corpi vengono combinati in un <code>ChunkedMultiRequestEntity</code>.
     * 
     * @param url l'url a cui inviare la richiesta
     * @param params i parametri da trasmettere ovvero <code>null</code>
     * @param binary_params un array di bytes ovvero <code>null</code>. Deve essere utilizzato solo per trasmettere dati binari.
     * @param streams uno streamiteratore ovvero null. Se presente, consente di aggiungere un payload di dati multi-part tramite un iteratore di stream.
     * @return un InputStreamIterator tramite cui leggere il contenuto delle risposta del server (è la chiamata esterna a doverne chiudere l'istanza).
     * @throws HttpException
     * @throws IOException
     */
    public static InputStreamIterator call(String url, NameValuePair[] params, byte[] binary_params, InputStreamIterator streams) throws HttpException, IOException {
        // prepara il http-client
        HttpClient client = new HttpClient();
        // prepara il corpo del messaggio
        RequestEntity body;
        // One slot for each part that is not null. n counts the slots filled, with params always
        // placed before binary_params.
        RequestEntity[] bodies = new RequestEntity[((params!=null) ? 1 : 0)+((binary_params!=null) ? 1 : 0)];
        int n = 0;
        if ( params!=null )
            bodies[n++] = new ParamsRequestEntity(params);
        if ( binary_params!=null )
            bodies[n++] = new ByteArrayRequestEntity(binary_params);
        // With no parts at all the POST is sent without a body. A single part with no streams goes
        // out as is. Two parts, or any streams, are combined, and the array may then be empty.
        if (streams==null && n==0 )
            body = null;
        else if ( streams==null && n == 1 )
            body = bodies[0];
        else
            body = new ChunkedMultiRequestEntity(bodies, streams);
        // prepara il messaggio
        PostMethod method = sendPostRequest(url, client, body);
        // valuta il risultato della richeista
        int err = method.getStatusCode();
        // Any status other than 200 throws, including other 2xx codes, and the response body is
        // not read.
        if (err != HttpStatus.SC_OK) {
            // errore protocollare
            method.releaseConnection();
            throw new HttpException("error: received status code = " + err);
        }
        String content_type = null;
        Header header = method.getResponseHeader("Content-Type");
        if ( header!=null )
            content_type = header.getValue();
        // A missing Content-Type header, or one without a value, falls back to a plain binary
        // type.
        if ( content_type==null )
            content_type = "application/octet-stream";
        // The parser keeps the live response stream, so the caller must close the returned
        // iterator.
        return new ChunkedMultiInputStreamParser(method.getResponseBodyAsStream(), content_type);
    }

    private static PostMethod sendPostRequest(String url, HttpClient client, RequestEntity body) throws HttpException, IOException {
        // prepara il messaggio
        PostMethod method = new PostMethod(url);
        // aggiunge il body al messaggio
        method.setRequestEntity(body);
        // spedisce il messaggio
        try {
            client.executeMethod(method);
        } catch (IOException ex) {
            method.releaseConnection();
            throw ex;
        }
        return method;
    }

}
