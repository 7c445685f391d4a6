package it.pisa.seldelor.gprs2;

import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlUtils {

    /**
    * Logger for this class
    */
    private static final Log LOG = LogFactory.getLog(XmlUtils.class);

    /**
     * Processa un xml in base ad un xsl.
     *
     * @param xmlReader il reader che contiene l'XML da processare
     * @param xmlWriter il writer con l'xml elaborato
     * @param pathXsl il percorso completo al file xsl su disco
     * @throws TransformerException if a transformer configuration error occours
     * @throws SAXException if a SAX parser configuration error occours
     * @throws ParserConfigurationException if a parser configuration error occours
     */
    public static void transform(Reader xmlReader, Writer xmlWriter, String pathXsl) throws TransformerException, SAXException, ParserConfigurationException {
        
        //crea l'InputSorce e il SAXParser
        if (LOG.isDebugEnabled()) {
          // The guard builds the message only when debug logging is enabled.
          LOG.debug(new StringBuffer("transform(xmlSource = ").append(describeObject(xmlReader)).append("): creazione parser SAX").toString());
        }
        SAXParserFactory saxFactory = SAXParserFactory.newInstance( );
        // Namespace awareness is needed because XSLT recognizes its instructions by namespace, not
        // by prefix.
        saxFactory.setNamespaceAware( true );
        saxFactory.setValidating( false );
        //questa feature consente di non validare l'input source
        saxFactory.setFeature("http://xml.org/sax/features/validation", false);
        // These apache.org features are specific to Xerces. A parser that does not recognize them
        // makes setFeature throw, and the exception leaves transform.
        saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
        saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);        
        saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        //nessuna risoluzione di entita' esterne
        saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The stylesheet below is parsed through the same factory, so it gets the same DTD and
        // entity restrictions as the input.
        Source xmlSource = toSaxSource(new InputSource(xmlReader), saxFactory);

        //crea il result
        Result xmlResult = new StreamResult(xmlWriter);
        // pathXsl becomes the system id, so it must be a URI or path the parser can open. Relative
        // references inside the stylesheet resolve against it.
        Source stylesheetSource = toSaxSource(new InputSource(pathXsl), saxFactory);
        transform(xmlSource, xmlResult, stylesheetSource);
    }

    /**
     * Crea un SAXSource compatibile con il SAXParserFactory fornito.
     *
     * @param inputSource the InputSource
     * @param saxFactory the SAXParserFactory
     * @return the SAXSource
     * @throws SAXException if a SAX parser configuration error occours
     * @throws ParserConfigurationException if a parser configuration error occours
     */
    private static SAXSource toSaxSource(InputSource inputSource, SAXParserFactory saxFactory) throws SAXException, ParserConfigurationException {
        // Each source gets its own parser, so the input and the stylesheet never share a reader.
        SAXParser saxParser = saxFactory.newSAXParser( );
        XMLReader xmlReader = saxParser.getXMLReader( );
        SAXSource saxSource = new SAXSource(xmlReader, inputSource);
        return saxSource;
    }

    /**
     * Processa un xml in base ad un xsl.
     *
     * @param xmlSource il source con l'XML da processare
     * @param xmlResult il result da elaborare
     * @param stylesheet il source dello stylesheet xsl
     */
    public static void transform(Source xmlSource, Result xmlResult, Source stylesheet) throws TransformerException, SAXException, ParserConfigurationException {
        if (LOG.isDebugEnabled()) {
          LOG.debug(new StringBuffer("transform(xmlSource = ").append(describeObject(xmlSource)).append("): caricamento stylesheet").toString());
        }
        TransformerFactory factory = TransformerFactory.newInstance();
        // The stylesheet is compiled again on every call, and each call gets its own Transformer.
        Transformer transformer = factory.newTransformer(stylesheet);
        if (LOG.isDebugEnabled()) {
          LOG.debug(new StringBuffer("transform(xmlSource = ").append(describeObject(xmlSource)).append("): avvio trasformazione XSLT").toString());
        }
        transformer.transform(xmlSource, xmlResult);
        if (LOG.isDebugEnabled()) {
          LOG.debug(new StringBuffer("transform(xmlSource = ").append(describeObject(xmlSource)).append("): trasformazione XSLT completata").toString());
        }
    }

    /**
     * Descrive un oggetto per la stampa in LOG
     *
     * @param obj l'oggetto da descrivere
     * @return la descrizione da utilizzare per la stampa in LOG
     */
    static String describeObject(Object obj) {
        if (obj == null) return "null";
        // Uses the identity hash rather than toString, so logging never calls into the described
        // object.
        return new StringBuffer(obj.getClass().getName()).append('@').append(System.identityHashCode(obj)).toString();
    }
}
