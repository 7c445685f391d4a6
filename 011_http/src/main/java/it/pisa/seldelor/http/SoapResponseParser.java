/*
 * Reads the whole reply body into the message's response before it looks at the status, so the
 * bytes stay on the message even when an exception follows. It then splits on status: 502, 503 and
 * 504 give TemporaryFailureException, any other non-2xx gives HttpClientException, and a success
 * returns the map that parseBody builds. parseBody keeps each leaf element of the SOAP Body, found
 * through hasChildElements, and a failed reply's body is parsed only to pick up its faultstring.
 * readAll drains the stream into memory without closing it.
 */
package it.pisa.seldelor.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ResponseParser for SOAP replies, plain or MIME multipart (the XML is the first text part).
 * The result maps the local name of each element of the SOAP Body that holds only text to that
 * text, trimmed; when a name repeats, the first one counts. A 502, 503 or 504 reply raises
 * TemporaryFailureException; any other non-2xx reply raises HttpClientException, with the
 * faultstring of a SOAP Fault when there is one.
 */
public class SoapResponseParser implements ResponseParser
{

    /**
     * Used only to note, at debug level, an error reply whose body is not XML.
     */
    private static final Log LOG = LogFactory.getLog(SoapResponseParser.class);

    /**
     * This parser needs no configuration.
     */
    public SoapResponseParser(ConfigData config)
    {
    }

    /**
     * message.getResponse() must not be null, because its body is set before anything else is
     * checked.
     */
    public Hashtable parseResponse(HttpMessage message, InputStream responseStream, int httpReturnStatus, String strUri, String fase)
    throws
        TemporaryFailureException,
        HttpClientException,
        java.io.IOException,
        javax.mail.MessagingException,
        javax.xml.xpath.XPathExpressionException,
        javax.xml.parsers.ParserConfigurationException,
        org.xml.sax.SAXException,
        java.text.ParseException
    {
        HttpContent response = message.getResponse();
        // A null stream gives an empty body, not null. Reading first also empties the stream for
        // every status.
        response.setBodyBytes(readAll(responseStream));

        // Checked before the general success test, so these gateway statuses count as temporary
        // failures rather than permanent ones.
        if ((httpReturnStatus == 502) || (httpReturnStatus == 503) || (httpReturnStatus == 504)) {
            final String errMsg = new StringBuffer("HTTP ").append(httpReturnStatus)
                .append(" on SOAP request to '").append(strUri).append("'").toString();
            // There is no cause, and the phase travels as an auxiliary Msg; with fase "invio" it
            // reads "fase invio".
            throw new TemporaryFailureException(errMsg, null, new Msg[] {new Msg("fase " + fase)});
        }

        if (!HttpConstants.isHttpSuccessStatus(httpReturnStatus)) {
            // For a 404 with fase "errore" this gives "HTTP 404 on SOAP request to '<uri>' (fase
            // errore)", with ": <faultstring>" added when the body has one.
            StringBuffer errMsg = new StringBuffer("HTTP ").append(httpReturnStatus)
                .append(" on SOAP request to '").append(strUri).append("' (fase ").append(fase).append(")");
            // Only a non-XML body is tolerated here. An IOException or MessagingException from
            // parseBody escapes in place of the HttpClientException.
            try {
                Hashtable fault = parseBody(response);
                // The faultstring is just the first leaf element with that local name, wherever it
                // sits in the Body.
                if (fault.get("faultstring") != null) {
                    errMsg.append(": ").append(fault.get("faultstring"));
                }
            } catch (org.xml.sax.SAXException ex) {
                LOG.debug("error reply is not XML", ex);
            }
            throw new HttpClientException(errMsg.toString());
        }

        return parseBody(response);
    }

    private static Hashtable parseBody(HttpContent response)
    throws
        java.io.IOException,
        javax.mail.MessagingException,
        javax.xml.parsers.ParserConfigurationException,
        org.xml.sax.SAXException
    {
        Hashtable h = new Hashtable();
        String xml = response.getXmlString();
        // An empty or whitespace-only body gives an empty table rather than a parse error.
        if ((xml == null) || (xml.trim().length() == 0)) {
            return h;
        }
        Element root = new DomMessage(xml).document().getDocumentElement();
        NodeList bodies = root.getElementsByTagNameNS(HttpConstants.NS_SOAP, "Body");
        // With no Body in HttpConstants.NS_SOAP, the whole document below the root element is
        // scanned.
        if (bodies.getLength() > 0) {
            root = (Element) bodies.item(0);
        }
        // Returns all descendants in document order, not the start element itself. So for
        // <Body><A><Esito>OK</Esito></A><Esito>KO</Esito></Body>, Esito maps to OK and A is
        // skipped because it has a child element.
        NodeList elements = root.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            // getLocalName is null for nodes built without namespace awareness; the tag name then
            // keeps any prefix.
            String name = (e.getLocalName() != null) ? e.getLocalName() : e.getTagName();
            if (!hasChildElements(e) && !h.containsKey(name)) {
                h.put(name, e.getTextContent().trim());
            }
        }
        return h;
    }

    private static boolean hasChildElements(Element e)
    {
        // Only element children count. Text and comment nodes do not, so an element that holds
        // text plus a child element is left out.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
