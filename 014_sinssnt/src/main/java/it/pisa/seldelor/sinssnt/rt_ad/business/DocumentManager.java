/*
 * Keeps XML documents as UTF-8 files named after a numeric id; the three static methods build the
 * same path, so an id written by insertDocument is read and removed with that same id.
 */
package it.pisa.seldelor.sinssnt.rt_ad.business;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DocumentManager
{
	private static final String XML_EXTENSION = ".xml";
	
	public static void insertDocument(String directory, String xmlDocument, int idDocument) throws IOException 
    {
		// No separator is added: directory "docs/" with id 42 gives "docs/42.xml", but "docs"
		// gives "docs42.xml".
		String fileName = new StringBuffer(String.valueOf(directory)).append(idDocument).append(XML_EXTENSION).toString();
    	
    	FileUtils.writeStringToFile(new File(fileName), xmlDocument, "UTF-8");
    }
	
	public static String retrieveDocument(String directory, int idDocument) throws IOException
	{
		String fileName = new StringBuffer(String.valueOf(directory)).append(idDocument).append(XML_EXTENSION).toString();
		
		return FileUtils.readFileToString(new File(fileName), "UTF-8");
	}
	
	public static boolean removeDocument(String directory, int idDocument)
	{
		String fileName = new StringBuffer(String.valueOf(directory)).append(idDocument).append(XML_EXTENSION).toString();

		return FileUtils.deleteQuietly(new File(fileName));
	}
}
