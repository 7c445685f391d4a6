/*
 * Posts SOAP requests to one configured endpoint through Apache Commons HttpClient 3 and hands
 * each response to a pluggable ResponseParser. init must run first: it reads the endpoint URI, TLS
 * stores, proxy, credentials, timeouts and pool size into fields. After that, send only reads
 * those fields, and every request draws its connection from one
 * MultiThreadedHttpConnectionManager. send may splice a configured SOAP Header into the request,
 * expands %{SoapAction} in the endpoint URI, waits while that URI is marked throttled, and then
 * calls invokeEndpoint. Network and protocol errors become TemporaryFailureException, which marks
 * the URI throttled, and a completed call clears the mark.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HttpClient sends a single SOAP request to a single web method endpoint via HTTP.
 *
 * Can be called concurrently from more than one thread.
 */
public class HttpClient
{

    private static final Log LOG = LogFactory.getLog(HttpClient.class);

    /**
     * The endpoint as configured, its path-plus-query part and its parsed form; send uses them
     * unchanged unless the string contains a %{ template.
     */
    private String strEndpointURI;
    private String strEndpointRelURI;
    private URI endpointURI;

    /**
     * Fallbacks from configuration: the SOAPAction used when a message carries none, and a header
     * fragment inserted before the SOAP Body, in which each @{soapenv} is replaced by the
     * request's envelope prefix.
     */
    private String defaultSoapAction;
    private String defaultSoapHeader;

    /**
     * Stays null unless endpoint or proxy credentials are configured; when set, it is attached to
     * every per-request client in invokeEndpoint.
     */
    private org.apache.commons.httpclient.HttpState httpState;
    /**
     * Host, TLS and optional proxy settings, passed to each executeMethod call because the POST
     * itself carries only a relative path.
     */
    private org.apache.commons.httpclient.HostConfiguration hostConfig;

    private final org.apache.commons.httpclient.params.HttpClientParams httpClientParams = new org.apache.commons.httpclient.params.HttpClientParams();
    /**
     * Pool shared by every EasyHttpsClient that invokeEndpoint creates; its per-host and total
     * limits are both set from one config value.
     */
    private final org.apache.commons.httpclient.MultiThreadedHttpConnectionManager httpConnectionMgr = new org.apache.commons.httpclient.MultiThreadedHttpConnectionManager();

    private boolean warnOnHttpErrorCodes;

    /**
     * Parser built from the configured class name at the end of init and shared by all sends of
     * this client.
     */
    private ResponseParser rrm;

    /**
     * Milliseconds a send sleeps, while holding the URI's lock, when that URI is marked throttled.
     */
    private long delayIfThrottled;


    /**
     * Reads all settings from config and must be called once before send. Any failure while
     * parsing the endpoint or TLS store URLs, or while building the host configuration, is wrapped
     * in a ConfigurationException that names the endpoint.
     */
    public void init(ConfigData config) throws ConfigurationException {
        try {
            strEndpointURI = config.getRequired(HttpConstants.KEY_ENDPOINT_URL);
            // Passing false means the string is treated as not yet escaped.
            endpointURI = new org.apache.commons.httpclient.URI(strEndpointURI, false);
            // Requests are posted to this path and query only; scheme, host and port come from
            // hostConfig.
            strEndpointRelURI = endpointURI.getPathQuery();

            // TLS certificates (HTTPS)
            String strKeystoreURL = config.get(HttpConstants.KEY_KEYSTORE_URL);
            String strKeystorePassword = config.get(HttpConstants.KEY_KEYSTORE_PASSWORD);
            String strTruststoreURL = config.get(HttpConstants.KEY_TRUSTSTORE_URL);
            String strTruststorePassword = config.get(HttpConstants.KEY_TRUSTSTORE_PASSWORD);

            URL keystoreURL = null;
            URL truststoreURL = null;
            // A missing keystore or truststore URL stays null and is passed as null to
            // createHostConfig.
            if (strKeystoreURL != null) {
                keystoreURL = new URL(strKeystoreURL);
            }
            if (strTruststoreURL != null) {
                truststoreURL = new URL(strTruststoreURL);
            }

            hostConfig = EasyHttpsClient.createHostConfig(endpointURI, keystoreURL, strKeystorePassword, truststoreURL, strTruststorePassword);
        } catch (Throwable ex) {
            throw new ConfigurationException("Error parsing endpointURL value, invalid URI: " + strEndpointURI, ex);
        }

        // Only the exact string "true" enables warnings; an absent value or any other value leaves
        // them off.
        warnOnHttpErrorCodes = "true".equals(config.get(HttpConstants.KEY_WARN_ON_HTTP_ERROR_CODES));

        defaultSoapAction = config.get(HttpConstants.KEY_SOAP_ACTION);
        defaultSoapHeader = config.get(HttpConstants.KEY_SOAP_HEADER);

        // proxy
        String strProxyHost = config.get(HttpConstants.KEY_PROXY_HOST);
        String strProxyPort = config.get(HttpConstants.KEY_PROXY_PORT);
        // A proxy is set only when both host and port are given; a non-numeric port throws
        // NumberFormatException out of init.
        if ((strProxyHost != null) && (strProxyPort != null)) {
            hostConfig.setProxy(
                strProxyHost,
                Integer.parseInt(strProxyPort)
            );
        }
        // proxy authentication
        String strProxyAuthUser = config.get(HttpConstants.KEY_PROXY_USERNAME);
        String strProxyAuthPassword = config.get(HttpConstants.KEY_PROXY_PASSWORD);
        // endpoint authentication
        String strBasicAuthUser = config.get(HttpConstants.KEY_USERNAME);
        String strBasicAuthPassword = config.get(HttpConstants.KEY_PASSWORD);

        // setting endpoint and proxy authentication parameters
        if (    ((strBasicAuthUser != null) && (strBasicAuthPassword != null))
                ||
                ((strProxyAuthUser != null) && (strProxyAuthPassword != null))
                ) {
            httpClientParams.setAuthenticationPreemptive(true);
            // credential providers
	        httpState = new org.apache.commons.httpclient.HttpState();
            if ((strBasicAuthUser != null) && (strBasicAuthPassword != null)) {
	            // AuthScope.ANY offers these credentials to any host, port and realm.
	            httpState.setCredentials(
	                org.apache.commons.httpclient.auth.AuthScope.ANY,
	                new org.apache.commons.httpclient.UsernamePasswordCredentials(strBasicAuthUser, strBasicAuthPassword));
            }
            if ((strProxyAuthUser != null) && (strProxyAuthPassword != null)) {
	            httpState.setProxyCredentials(
	                org.apache.commons.httpclient.auth.AuthScope.ANY,
	                new org.apache.commons.httpclient.UsernamePasswordCredentials(strProxyAuthUser, strProxyAuthPassword));
            }
        }

        delayIfThrottled = config.getLong(HttpConstants.KEY_DELAY_IF_THROTTLED, HttpConstants.DEFAULT_DELAY_IF_THROTTLED, LOG);

        // connection pooling for different outbound connections
        int maxConnections = config.getInt(HttpConstants.KEY_MAX_CONNECTIONS_PER_CLIENT, HttpConstants.DEFAULT_MAX_CONNECTIONS_PER_CLIENT, LOG);
        org.apache.commons.httpclient.params.HttpConnectionManagerParams httpConnectionMgrParams = httpConnectionMgr.getParams();
        // The same limit applies per host and in total; with one endpoint per client, the default
        // of 100 allows up to 100 parallel requests.
        httpConnectionMgrParams.setDefaultMaxConnectionsPerHost(maxConnections);
        httpConnectionMgrParams.setMaxTotalConnections(maxConnections);

        // timeout
        int connectTimeoutMillis = config.getInt(HttpConstants.KEY_CONNECT_TIMEOUT_MILLIS, config.get(HttpConstants.KEY_GENERIC_TIMEOUT_MILLIS, HttpConstants.DEFAULT_CONNECT_TIMEOUT_MILLIS), LOG);
        int readTimeoutMillis = config.getInt(HttpConstants.KEY_READ_TIMEOUT_MILLIS, config.get(HttpConstants.KEY_GENERIC_TIMEOUT_MILLIS, HttpConstants.DEFAULT_READ_TIMEOUT_MILLIS), LOG);
        // Zero or negative values leave the connection manager's own timeouts untouched.
        if (connectTimeoutMillis > 0) {
            httpConnectionMgrParams.setConnectionTimeout(connectTimeoutMillis);
        }
        if (readTimeoutMillis > 0) {
            httpConnectionMgrParams.setSoTimeout(readTimeoutMillis);
        }

        // the ResponseParser is created together with the HttpClient
        String responseParserClass = config.getRequired(HttpConstants.KEY_RESPONSE_PARSER_CLASS);
        rrm = new ResponseFactory(config).get(responseParserClass);
    }

    /**
     * HttpClientFactory also calls this when init fails, so it touches only the pool and the
     * factory registry, which a partly initialised instance already has.
     */
    public void destroy() {
        if (httpConnectionMgr != null) {
            httpConnectionMgr.shutdown();
        }
        HttpClientFactory.release(this);
    }

    /**
     * Sends one message and returns the parser's result table. A TemporaryFailureException marks
     * strUri throttled and is rethrown, and any normal return unthrottles it. Every other
     * exception leaves the throttle mark as it was.
     */
    public Hashtable send(HttpMessage message, String fase)
    throws
        TemporaryFailureException,
        HttpClientException,
        IOException,
        javax.mail.MessagingException,
        javax.xml.xpath.XPathExpressionException,
        javax.xml.parsers.ParserConfigurationException,
        org.xml.sax.SAXException,
        java.text.ParseException
    {
        Hashtable hret = null;

        if (message.getRequestEntity() == null) {
            // programming error
            throw new HttpClientException("No request to send");
        }

        // do soap header (if configured) here in order to reflect the soap namespace from the actual transaction
        addSoapHeader(message);

        // replace soap action template parameters in endpoint URI, if any
        String strUri = strEndpointURI;
        URI uri = endpointURI;
        String strRelUri = strEndpointRelURI;
        // Example: a path /svc/%{SoapAction} is rewritten to /svc/${SoapAction} and expanded from
        // a Properties entry holding the action as normalised by XmlUtils. Throttling is then
        // tracked per resolved URI.
        if (strUri.indexOf("%{") >= 0) {
            Properties prop = new Properties();

            String soapAction = XmlUtils.normalizeSoapAction(message.getSoapAction());
            prop.setProperty("SoapAction", soapAction);

            // The regex "%\\{" matches a literal %{, and the replacement "\\$\\{" yields ${
            // because $ must be escaped in a replacement string.
            strUri = PropertiesUtils.expandParam(strUri.replaceAll("%\\{", "\\$\\{"), prop);
            uri = new URI(strUri, false);
            strRelUri = uri.getPathQuery();
        }

        LOG.info(new StringBuffer("MESSAGE: ").append(message).toString());

        try {
            // controllo se strUri e' throttled
            boolean[] sync = Throttle.get(strUri);
            if (sync != null) {
                // Whenever an entry exists, calls to this URI run one at a time inside the lock.
                // When the flag is set, each of those calls first sleeps for delayIfThrottled.
                synchronized (sync) {
                    if (sync[0]) {
                        try {
                            // entro qui se throttled
                            Thread.sleep(delayIfThrottled);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt status and reports the interruption as an
                            // InterruptedIOException. That exception is not a
                            // TemporaryFailureException, so the throttle mark is left unchanged.
                            Thread.currentThread().interrupt();
                            java.io.InterruptedIOException iioe = new java.io.InterruptedIOException("Interrupted while waiting on throttled URI " + strUri);
                            iioe.initCause(ex);
                            throw iioe;
                        }
                    }
                    // entro qui se non throttled o dopo l'attesa
                    hret = invokeEndpoint(strUri, strRelUri, message, fase);
                }
            } else {
                hret = invokeEndpoint(strUri, strRelUri, message, fase);
            }
            Throttle.unthrottle(strUri, LOG);
            return hret;
        } catch (TemporaryFailureException ex) {
            Throttle.throttle(strUri, LOG);
            throw ex;
        }
	}
	
	/**
	 * Builds a POST to the relative URI and executes it with a fresh EasyHttpsClient over the
	 * shared pool and hostConfig. It records the status and headers in a new HttpContent attached
	 * to the message, then passes the body stream to the parser. HTTP error statuses are not
	 * exceptions here; they reach the parser.
	 */
	protected Hashtable invokeEndpoint(String strUri, String strRelUri, HttpMessage message, String fase)
	throws
        TemporaryFailureException,
        HttpClientException,
        IOException,
        javax.mail.MessagingException,
        javax.xml.xpath.XPathExpressionException,
        javax.xml.parsers.ParserConfigurationException,
        org.xml.sax.SAXException,
        java.text.ParseException
    {
        Hashtable hret = null;

        PostMethod post = new PostMethod(strRelUri);

        // Content-Type is copied from the request body's declared type.
        post.setRequestHeader("Content-Type", message.getRequest().getContentType());

        String soapAction = message.getSoapAction();
        // The message's own action wins, and the configured default is used only when it is null;
        // with neither, no SOAPAction header is sent.
        if (soapAction == null) {
            soapAction = defaultSoapAction;
        }
        if (soapAction != null) {
            post.setRequestHeader("SOAPAction", soapAction);
        }

        post.setRequestEntity(message.getRequestEntity());

        EasyHttpsClient httpclient;
        if (httpConnectionMgr != null) {
            // this is the normal flow
            httpclient = new EasyHttpsClient(httpClientParams, httpConnectionMgr);
        } else {
            httpclient = new EasyHttpsClient(httpClientParams);
        }
        if (httpState != null) {
            // initialize the state, needed for authentication
            httpclient.setState(httpState);
        }
        InputStream responseStream = null;
	    try {
	        int httpReturnStatus = httpclient.executeMethod(hostConfig, post);
            // Non-2xx statuses are only logged, and only when enabled; the response still goes to
            // the parser.
            if (warnOnHttpErrorCodes && ! HttpConstants.isHttpSuccessStatus(httpReturnStatus)) {
                LOG.warn(new StringBuffer("Received HTTP error ").append(httpReturnStatus).append(" for ").append(message).append(" on SOAP request to ").append(strUri).toString());
            }

	        LOG.debug(new Msg(new StringBuffer("processing SOAP Response for ").append(message).append("...").toString()));

	        HttpContent response = new HttpContent(httpReturnStatus);
	        Header[] headers = post.getResponseHeaders();
	        if (headers != null) {
	            for (int i = 0; i < headers.length; i++) {
	                Header h = headers[i];
                    response.addHeader(h.getName(), h.getValue());
	            }
	        }
            // The content type is read back from the collected headers so the HttpContent can
            // derive its charset from it.
            response.setContentType(response.getHeader("Content-Type"));
            message.setResponse(response);

            responseStream = post.getResponseBodyAsStream();

	        // The parser reads the body from the live stream, so it must finish before the finally
	        // block releases the connection.
	        hret = rrm.parseResponse(message, responseStream, httpReturnStatus, strUri, fase);
        } catch (org.apache.commons.httpclient.HttpException ex) {
			final String errMsg =
				new StringBuffer("HTTP protocol violation on HTTP request to '")
					.append(strUri).append("'")
					.append(" - ").append(ex.getClass().getName())
					.append(": ").append(ex.getMessage())
					.toString();
            throw new TemporaryFailureException(errMsg, ex, new Msg[0]);
        } catch (java.io.IOException ex) {
			final String errMsg =
				new StringBuffer("Network I/O error on HTTP request to '")
					.append(strUri).append("'")
					.append(" - ").append(ex.getClass().getName())
					.append(": ").append(ex.getMessage())
					.toString();
            throw new TemporaryFailureException(errMsg, ex, new Msg[0]);
        } finally {
            // IO.consume runs before releaseConnection on every path; responseStream is still null
            // if the failure came before the body was read.
            IO.consume(responseStream);
            post.releaseConnection();
        }
        return hret;
    }

    /**
     * Inserts defaultSoapHeader before the envelope's Body element, at most once per message. It
     * decodes the request bytes with the content-type charset, finds the prefix bound to the SOAP
     * envelope namespace, and rewrites the bytes with the same content type. If no prefix or no
     * Body is found, it returns without changing the request or setting the flag.
     */
    private void addSoapHeader(HttpMessage message)
    throws
        HttpClientException,
        IOException,
        javax.mail.MessagingException
    {
        // classe HttpMessage ha booleano per indicare che aggiunta
        // da inviare solo se non precedentemente aggiunta
        if (message.getSoapHeaderFlag() || (defaultSoapHeader == null) || (defaultSoapHeader.length() == 0)) {
            return;
        }

        org.apache.commons.httpclient.methods.ByteArrayRequestEntity requestEntity = message.getRequestEntity();
        Charset cs = getCharset(requestEntity);
        String request;
        try {
            request = new String(requestEntity.getContent(), cs.name());
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }

        // cerco il prefisso in: xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
        int pos = request.indexOf(HttpConstants.NS_SOAP);
        String soapenv = null;
        if (pos >= 0) {
            // Prefix scan: from the namespace string, step back to the nearest '=' and then to the
            // nearest ':' before it, so xmlns:soapenv="..." gives soapenv.
            int eq = request.lastIndexOf('=', pos);
            if (eq >= 0) {
                int colon = request.lastIndexOf(':', eq);
                if (colon >= 0) {
                    soapenv = request.substring(colon +1, eq).trim();
                }
            }
        }
        if ((soapenv == null) || (soapenv.length() == 0)) {
            LOG.warn(new StringBuffer("no SOAP namespace declaration found in ").append(message).append(", cannot add SOAP Header").toString());
            return;
        }

        String soapHeader = new StringBuffer("<").append(soapenv).append(":Header").toString();
        // Only the exact text <prefix:Header is matched; finding it marks the message as done, so
        // later sends skip the scan.
        pos = request.indexOf(soapHeader);
        if (pos >= 0) {
            LOG.warn(new StringBuffer("XML element ").append(soapHeader).append("... already present in ").append(message).append(", will not add SOAP Header again").toString());
            message.setSoapHeaderFlag(true);
            return;
        }

        String soapBody = new StringBuffer("<").append(soapenv).append(":Body").toString();
        pos = request.indexOf(soapBody);
        if (pos < 0) {
            LOG.warn(new StringBuffer("no XML element ").append(soapBody).append("... found in ").append(message).append(", cannot add SOAP Header").toString());
            return;
        }

        // Splice order is the text before <prefix:Body, then the header with every @{soapenv}
        // replaced, then the rest. For example, prefix s and header <@{soapenv}:Header/> give
        // <s:Header/><s:Body...
        request = new StringBuffer(request.substring(0, pos))
            .append(REGEXP_AT_SOAPENV.matcher(defaultSoapHeader).replaceAll(soapenv))
            .append(request.substring(pos))
            .toString();
        byte[] bytes;
        try {
            bytes = request.getBytes(cs.name());
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
        // The new bytes replace the request entity, and the flag stops a second insertion if the
        // same message is sent again.
        message.setRequestBytes(bytes, requestEntity.getContentType());
        message.setSoapHeaderFlag(true);
    }

    /**
     * Returns the charset named after charset= in the request content type, or UTF-8 when there is
     * none. Everything after charset= is taken as the name, so "text/xml; charset=utf-8" yields
     * utf-8. Charset.forName throws unchecked exceptions on unknown names, and these propagate out
     * of addSoapHeader.
     */
    private static Charset getCharset(org.apache.commons.httpclient.methods.ByteArrayRequestEntity requestEntity) {
        Charset cs = Charset.forName("UTF-8");

        String contentType = requestEntity.getContentType();
        if (contentType != null) {
            int pos = contentType.indexOf("charset=");
            if (pos >= 0) {
                String charsetName = contentType.substring(pos + "charset=".length());
                cs = Charset.forName(charsetName);
            }
        }

        return cs;
    }

    /**
     * Matches the literal placeholder @{soapenv} in the configured header.
     */
    private static final Pattern REGEXP_AT_SOAPENV = Pattern.compile("@\\{soapenv\\}");

}
