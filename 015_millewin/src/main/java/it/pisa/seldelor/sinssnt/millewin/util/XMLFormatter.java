/*
 * Reformats an XML string by parsing it into a dom4j Document and writing it back out with
 * pretty-print indentation. The result is returned as a new String.
 */
package it.pisa.seldelor.sinssnt.millewin.util;

import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XMLFormatter 
{
	public XMLFormatter() 
	{
		
	}
	
	public static String format(String source) throws Exception
	{
		// parser with external entities disabled
		SAXReader reader = new SAXReader();
		// setFeature throws a SAX exception if the underlying parser lacks the feature; it
		// propagates through throws Exception.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Malformed input raises a dom4j DocumentException here, and a null source fails in the
		// StringReader constructor.
		Document document = reader.read(new StringReader(source));
		OutputFormat format = OutputFormat.createPrettyPrint();
		String result = "";
		
		StringWriter strWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(strWriter, format);
		writer.write(document);
		// close flushes the XMLWriter; reading the buffer before this could miss buffered output.
		writer.close();
		
		result = strWriter.getBuffer().toString();
		strWriter.close();
		
		return result;
	}
	
	
	/**
	 * Runs format on a sample document and discards the result; only a failure shows, as a printed
	 * stack trace.
	 */
	public static void main (String[] args)
	{
		try
		{
			XMLFormatter.format("<Beans>    <Bean Class=\"net.sourceforge.squirrel_sql.fw.datasetviewer.CellImportExportInfoSaver\">        <cmdList Indexed=\"true\"/>        <data Indexed=\"true\"/>    </Bean></Beans>");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
