/*
 * Reformats an XML string with indentation. The text is encoded to bytes and parsed into a DOM
 * document with external entities turned off. The document is then written back through a Xerces
 * XMLSerializer into a string buffer, and that text is returned. Malformed input makes parse throw
 * SAXException to the caller.
 */
package it.pisa.seldelor.sinssnt.rt_ad.xml;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlFormatter {
	public static String formatXMLString(String inString , int indentAmount) throws ParserConfigurationException, IOException, SAXException{
		// the bytes are encoded as UTF-8, the encoding the parser expects when none other is declared.
		byte[] currentXMLBytes = inString.getBytes("UTF-8");
		ByteArrayInputStream is =new ByteArrayInputStream (currentXMLBytes);
		DocumentBuilderFactory domFactory =DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document doc = builder.parse(is);			
		
		
 	
		OutputFormat format = new OutputFormat(doc);
		format.setIndenting(true);
		// indentAmount is the number of spaces per nesting level, so a value of 2 puts a
		// grandchild element four spaces in.
		format.setIndent(indentAmount);
		// The output always starts with an XML declaration, even if the input had none.
		format.setOmitXMLDeclaration(false);
		
		StringWriter stOut = new StringWriter();
		
		Writer output = new BufferedWriter(stOut);		
		
		XMLSerializer serializer = new XMLSerializer(output, format);
		serializer.serialize(doc);
		
		return stOut.toString();
	}
	

}
