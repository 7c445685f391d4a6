package it.pisa.seldelor.http;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Turns the reply to a message into the values its caller needs. Implementations are named by
 * the response_parser_class key and made by ResponseFactory.
 */
public interface ResponseParser
{

    /**
     * message.getResponse() already holds the status and headers of the reply, and
     * responseStream its body (null when there is none).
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
        java.text.ParseException;
}
