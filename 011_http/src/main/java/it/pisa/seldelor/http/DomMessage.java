/*
 * Parses an XML payload into a DOM Document once and answers XPath queries against it. The
 * constructor accepts a byte array, String, InputStream, Reader or InputSource and wraps it in an
 * InputSource. It throws for null or any other type. Every query evaluates its expression against
 * the whole document, using the XPath object created in the constructor. The numeric and
 * string-comparison helpers build on xpathGetString.
 */
package it.pisa.seldelor.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomMessage {
	private final Document doc;
	private final XPath xpath;

	public DomMessage(Object payload) throws ParserConfigurationException, SAXException, IOException {
		if (payload == null) {
			throw new NullPointerException("DomMessage payload is null");
		}

		InputSource source;

		// Byte arrays and streams leave encoding detection to the parser, while Strings and
		// Readers already supply characters.
		if (payload instanceof byte[]) {
			source = new InputSource(new ByteArrayInputStream((byte[])payload));
		} else if (payload instanceof String) {
			source = new InputSource(new StringReader((String)payload));
		} else if (payload instanceof InputStream) {
			source = new InputSource((InputStream)payload);
		} else if (payload instanceof Reader) {
			source = new InputSource((Reader)payload);
		} else if (payload instanceof InputSource) {
			   source = (InputSource)payload;
		} else {
			throw new IllegalArgumentException("Unsupported message payload class: " + payload.getClass().getName());
		}

		xpath = XmlFactory.newXPath();
		doc = XmlFactory.newDocumentBuilder().parse(source);
	}

	public Document document() {
		return this.doc;
	}

	public XPath xpath() {
		return this.xpath;
	}

	/**
	 * @param resultType XPathConstants.NODE, XPathConstants.NODESET, ...
	 */
	public Object xpathGet(String xpathExpr, QName resultType) throws XPathExpressionException {
		return xpath.evaluate(xpathExpr, doc, resultType);
	}

	public NodeList xpathGetNodeList(String xpathExpr) throws XPathExpressionException {
		return (NodeList)xpath.evaluate(xpathExpr, doc, XPathConstants.NODESET);
	}

	public Node xpathGetNode(String xpathExpr) throws XPathExpressionException {
		return (Node)xpath.evaluate(xpathExpr, doc, XPathConstants.NODE);
	}

	public String xpathGetString(String xpathExpr) throws XPathExpressionException {
		return (String)xpath.evaluate(xpathExpr, doc, XPathConstants.STRING);
	}

	public Boolean xpathGetBoolean(String xpathExpr) throws XPathExpressionException {
		return (Boolean)xpath.evaluate(xpathExpr, doc, XPathConstants.BOOLEAN);
	}

	public Double xpathGetDouble(String xpathExpr) throws XPathExpressionException {
		//restituisce Double perche' altrimenti non distinguerebbe significato 0 e assenza di elemento
		String result = xpathGetString(xpathExpr);
		// XPath string evaluation yields an empty string when nothing matches, so an empty result
		// maps to null; non-numeric text makes Double.valueOf throw NumberFormatException.
		if ((result != null) && (result.length() != 0)) {
			return Double.valueOf(result);
		}
		return null;
	}

	public boolean xpathMatches(String xpathExpr) throws XPathExpressionException {
		// NODE evaluation returns null when no node matches the expression.
		if (xpathGetNode(xpathExpr) != null) {
			return true;
		}
		return false;
	}

	public boolean xpathEquals(String xpathExpr, String value) throws XPathExpressionException {
		// Calling equals on value means a null value throws NullPointerException; a missing node
		// compares as an empty string.
		return value.equals(xpathGetString(xpathExpr));
	}

	public boolean xpathGreaterThan(String xpathExpr, double value) throws XPathExpressionException {
		String result = xpathGetString(xpathExpr);
		// A missing or empty result gives false here and in xpathLessThan, so both can be false
		// for the same expression.
		if ((result != null) && (result.length() != 0)) {
			return (Double.parseDouble(result) > value);
		}
		return false;
	}

	public boolean xpathLessThan(String xpathExpr, double value) throws XPathExpressionException {
		String result = xpathGetString(xpathExpr);
		if ((result != null) && (result.length() != 0)) {
			return (Double.parseDouble(result) < value);
		}
		return false;
	}
}
