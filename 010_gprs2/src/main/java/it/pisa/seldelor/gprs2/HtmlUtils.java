/*
 * Converts HTML text to XML. toXml first runs JTidy to turn the HTML into XHTML in memory, then
 * passes that text to XmlUtils.transform with the given XSL path. escape replaces every character
 * outside printable ASCII with a numeric character reference, and toXmlEscape applies it both
 * before and after the conversion.
 */
package it.pisa.seldelor.gprs2;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.tidy.Tidy;

public class HtmlUtils {
	/** Logger */
	private static final Log LOG = LogFactory.getLog(HtmlUtils.class);
	/**
	 * Tidy warnings are shown only when the logger named after Tidy's class has warn level
	 * enabled.
	 */
	private static final Log LOG4JTIDY = LogFactory.getLog(Tidy.class);

	public static String toXmlEscape(String html, String pathXsl) throws Exception {
		html = escape(html);
		String xml = toXml(html,pathXsl);
		return escape(xml);
	}// toXmlEscape()
	
	public static String toXml(String html, String pathXsl) throws Exception {
		StringReader reader = new StringReader(html);
		StringWriter writer = new StringWriter();
		toXhtml(reader,writer);
		// The second reader is built from the Tidy output only after parse has written the whole
		// document to the writer.
		reader = new StringReader(writer.toString());
		writer = new StringWriter();
		XmlUtils.transform(reader,writer,pathXsl);
		return writer.toString();
	}// toXml()

	public static String escape(String html) {
		int len = html.length();
		StringBuffer buf = new StringBuffer(len); //almeno
		for (int i = 0; i < len; i++) {
			char ch = html.charAt(i);
			// Printable ASCII, LF and CR pass through unchanged; for example 'é' (233) becomes
			// &#233;, and a null string fails on length().
			if ((ch >= 32 && ch <= 126) || ch == '\n' || ch == '\r')
				buf.append(ch);
			else if (ch == '\t')
				buf.append(' ');
			else if (Character.isHighSurrogate(ch) && i + 1 < len && Character.isLowSurrogate(html.charAt(i + 1))) {
				buf.append("&#").append(html.codePointAt(i)).append(';');
				i++;
			} else {
				buf.append("&#").append((int) ch).append(';');
			}
		}
		return buf.toString();
	}// escape()
	
	public static void toXhtml(Reader htmlReader, Writer xhtmlWriter) {
		if (LOG.isDebugEnabled())
			LOG.debug("toXhtml(htmlReader = "+XmlUtils.describeObject(htmlReader)+
					"): avvio JTidy");
		Tidy tidy = new Tidy();
		tidy.setDropProprietaryAttributes(true);
		tidy.setFixBackslash(true);
		tidy.setFixComments(true);
		tidy.setFixUri(true);
		tidy.setForceOutput(true);
		tidy.setIndentContent(true);
		tidy.setMakeBare(true);
		tidy.setMakeClean(true);
		tidy.setNumEntities(true);
		tidy.setSmartIndent(true);
		tidy.setTrimEmptyElements(true);
		tidy.setUpperCaseAttrs(false);
		tidy.setUpperCaseTags(false);
		tidy.setXHTML(true);
		tidy.setXmlOut(true);
		tidy.setShowWarnings(LOG4JTIDY.isWarnEnabled());
		tidy.setQuiet(true);
		// Tidy's error messages go to this in-memory writer instead of the console.
		StringWriter errWriter = new StringWriter();
		PrintWriter errPrinter = new PrintWriter(errWriter);
		tidy.setErrout(errPrinter);
		tidy.parse(htmlReader, xhtmlWriter);
		if (LOG.isDebugEnabled())
			LOG.debug("toXhtml(htmlReader = "+XmlUtils.describeObject(htmlReader)+
					"): JTidy completato");
	}// toXhtml()

}// HtmlUtils
