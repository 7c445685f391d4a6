package it.pisa.seldelor.http;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * New JAXP parsers and XPath evaluators; neither is thread-safe, so each user gets its own.
 */
public final class XmlFactory extends UninstantiableBase {

    public static XPath newXPath() {
        return XPathFactory.newInstance().newXPath();
    }

    /**
     * The builder is namespace aware.
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }
}
