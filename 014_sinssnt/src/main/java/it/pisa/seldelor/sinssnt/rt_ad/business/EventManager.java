/*
 * Turns an ADEvent into XML and saves it as a file, returning whether that succeeded. sendEvent
 * fills in a message code and send time, reads mapper, namespace and schema from a property keyed
 * by the event's class, marshals, patches the namespace text, optionally validates, then writes
 * the file named after the message code. Every exception is logged and becomes a false result
 * instead of propagating.
 */
package it.pisa.seldelor.sinssnt.rt_ad.business;

import it.pisa.seldelor.sinssnt.rt_ad.SinsProperties;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.ADEvent;
import it.pisa.seldelor.sinssnt.rt_ad.util.UUIDGen;
import it.pisa.seldelor.sinssnt.rt_ad.xml.XercesValidator;
import it.pisa.seldelor.sinssnt.rt_ad.xml.mapper.XmlModelMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;

public class EventManager
{
	private static Log LOGGER = LogFactory.getLog(EventManager.class);
	
	/**
	 * Synchronized on the class, so sends run one at a time; the event is changed in place even
	 * when the send later fails.
	 */
	public static synchronized boolean sendEvent(ADEvent event)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	UUIDGen uug;
    	XmlModelMapper mapper;
    	String xmlEvent;
    	boolean toRet = false;
    	
    	try
    	{
    		LOGGER.debug("------------------------------- Start create XML Event");
    		// A null or blank code is replaced by a generated one; an existing code is kept, so
    		// resending an event reuses its file name and overwrites the earlier file.
    		if (event.getCodiceMessaggio()==null || event.getCodiceMessaggio().trim().length()==0)
    		{
	    		uug = new UUIDGen();
	    		event.setCodiceMessaggio(uug.nextUUID());
	    		LOGGER.debug(new StringBuffer(">>>> Set codice messaggio: ").append(event.getCodiceMessaggio()).toString());
    		}
    		String fileName = event.getCodiceMessaggio();
    		event.setDataInvio(sdf.format(new Date()));
    		
    		SinsProperties prop = SinsProperties.getInstance();
    		String eventDirectory = prop.getProperty("event_directory", "/home/appuser/applicazioni/sinssnt/ad_rt/events/");
    		String className = event.getClass().getName();
    		
    		// Property value format: mapperResource@nameSpaceUri@schemaLocation
    		String mapperResource_NameSpaceUri_SchemaLocation = prop.getProperty(className);
    		LOGGER.debug(new StringBuffer(">>>> Class name: ").append(className).toString());
    		String mapperResource = mapperResource_NameSpaceUri_SchemaLocation.split("@")[0];
    		String nameSpaceUri = mapperResource_NameSpaceUri_SchemaLocation.split("@")[1];
    		String schemaLocation = mapperResource_NameSpaceUri_SchemaLocation.split("@")[2];
    		LOGGER.debug(new StringBuffer(">>>> Mapper resource: ").append( mapperResource ).toString());
    		LOGGER.debug(new StringBuffer(">>>> NameSpaceUri: ").append( nameSpaceUri ).toString());
    		LOGGER.debug(new StringBuffer(">>>> SchemaLocation: ").append( schemaLocation ).toString());
    		
            // Create the mapper
            mapper = new XmlModelMapper(mapperResource);

            // Marshall
            xmlEvent = mapper.marshall(event, schemaLocation, nameSpaceUri);
            // These patterns are regular expressions: the empty prefix declaration becomes a
            // default namespace, and the first occurrence of each of the two namespace URIs loses
            // its trailing slash.
            xmlEvent = xmlEvent.replaceFirst("xmlns:=", "xmlns=");
            xmlEvent = xmlEvent.replaceFirst("http://regione.toscana.it/sis/rfc/rsa/", "http://regione.toscana.it/sis/rfc/rsa");
            xmlEvent = xmlEvent.replaceFirst("http://regione.toscana.it/sis/rfc/ad/", "http://regione.toscana.it/sis/rfc/ad");
            // Drops the ns1 prefix from these header elements; the CodiceZona pattern includes the
            // closing bracket, so only tags without attributes, like "<ns1:CodiceZona>" and its
            // end tag, change.
            xmlEvent = xmlEvent.replaceAll("ns1:CodiceInviante", "CodiceInviante");
            xmlEvent = xmlEvent.replaceAll("ns1:DataInvio", "DataInvio");
            xmlEvent = xmlEvent.replaceAll("ns1:CodiceMessaggio", "CodiceMessaggio");
            xmlEvent = xmlEvent.replaceAll("ns1:CodiceInviante", "CodiceInviante");
            xmlEvent = xmlEvent.replaceAll("ns1:CodiceZona>", "CodiceZona>");
            LOGGER.debug(new StringBuffer("XML event: ").append(xmlEvent).toString());
            
    		// Validation runs only when schema_validation, trimmed, equals "yes" in any case, with
    		// "no" passed as the fallback.
    		String validate = prop.getProperty("schema_validation", "no");
    		if (validate.trim().equalsIgnoreCase("yes"))
    		{
    			XercesValidator xv = new XercesValidator();
    			String validationResult = xv.validateSchema(schemaLocation, xmlEvent);
    			// Any other result text counts as invalid and is thrown, so the file is not
    			// written and false is returned.
    			if (!validationResult.equals("XML Document is valid"))
    			{
    				LOGGER.error(new StringBuffer("XML not valid: ").append(validationResult).toString());
    				throw new ValidationException(new StringBuffer("XML not valid. ").append(validationResult).toString());
    			}
    			LOGGER.info("Event is valid");
    		}
    		
    		// Reached only after marshalling and any validation succeed; no separator is added
    		// between directory and file name.
    		FileUtils.writeStringToFile(new File(new StringBuffer(String.valueOf(eventDirectory)).append(fileName).append(".xml").toString() ), xmlEvent, "UTF-8");
    		LOGGER.info(new StringBuffer(">>> Event saved in file: ").append( eventDirectory ).append(fileName).append(".xml").toString());

    		
    		toRet = true;
    	}
    	catch (IOException e)
    	{
    		LOGGER.error("IOException ",e);
    	}
		catch (MappingException e)
		{
			LOGGER.error("MappingException  ", e);
		} 
		catch (MarshalException e)
		{
			LOGGER.error("MarshalException  ", e);
		} 
		catch (SAXException e)
		{
			LOGGER.error("SAXException  ", e);
		}
		catch (ValidationException e)
		{
			LOGGER.error("ValidationException  ", e);
		}
		catch (ParserConfigurationException e)
		{
			LOGGER.error("ParserConfigurationException  ", e);
		}
		catch (Exception e)
		{
			LOGGER.error("Exception  ", e);
		}
    	
    	LOGGER.info(new StringBuffer("---------------------------------------> EventManager finished. Return: ").append(toRet).toString());
    	return toRet;
	}
}
