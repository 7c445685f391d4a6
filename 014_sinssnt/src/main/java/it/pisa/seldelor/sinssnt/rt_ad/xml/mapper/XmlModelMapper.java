/*
 * Converts XML text into ADEvent objects and back, using a Castor mapping read from a file. The
 * constructor reads that file into stringMapper and loads it into map, which every later
 * conversion reuses. Each conversion builds a fresh Castor Marshaller or Unmarshaller, keeps it in
 * a shared field, and applies map. Marshalled output is pretty-printed by XmlFormatter with an
 * indent of 4.
 */
package it.pisa.seldelor.sinssnt.rt_ad.xml.mapper;

import it.pisa.seldelor.sinssnt.rt_ad.model.event.ADEvent;
import it.pisa.seldelor.sinssnt.rt_ad.xml.XmlFormatter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class deals with converting the XML string into Java java model class,
 * and vice versa.
 */
public class XmlModelMapper {
	
	private static Log LOGGER = LogFactory.getLog(XmlModelMapper.class);
	/**
	 * Filled once by the constructor, then shared by every conversion on this instance.
	 */
	protected Mapping map = new Mapping();
	protected Marshaller marshaller;
	protected Unmarshaller unmarshaller;
	protected String stringMapper;
	/**
	 * The constructor does not store its argument here, so getResource returns null until
	 * setResource is called.
	 */
	private String resource;
	
	private static Hashtable mappers = new Hashtable();
	
	public XmlModelMapper(String resource) throws IOException, MappingException{
		
		// Must run first, because it fills stringMapper, which the next steps parse.
		loadFileMapper(resource);
		
		// Loadmapping
		StringReader reader = new StringReader(stringMapper);
		InputSource is = new InputSource(reader);

		map.loadMapping(is);
	
	}
	
	/**
	 * Builds a new instance on each call, so the mapping file is read and parsed again every time.
	 */
	public static XmlModelMapper getInstance(String resource) throws IOException, MappingException{
		return new XmlModelMapper(resource);
	}
	
	public ADEvent unmarshall(String message, Class myClass) throws MappingException, MarshalException, ValidationException{
		
		StringReader reader = new StringReader(message);
		// The result is cast to ADEvent, so a mapping that produces another type throws
		// ClassCastException.
		unmarshaller = new Unmarshaller(myClass);
		unmarshaller.setMapping(map);
		return (ADEvent) unmarshaller.unmarshal(reader);
	}
	
	public String marshall(ADEvent type, String schemaLocation, String nameSpaceUri) throws Exception{
		
		StringWriter st = new StringWriter();
		marshaller = new Marshaller(st);
		marshaller.setNamespaceMapping(" ", "http://regione.toscana.it/sis/rfc/na");
		// Castor writes this as xsi:schemaLocation, a space-separated pair; for example, "ns" and
		// "ev.xsd" give "ns ev.xsd".
		marshaller.setSchemaLocation(nameSpaceUri + " "+ schemaLocation);
		marshaller.setMapping(map);
		marshaller.marshal(type);  
		String eventXML = st.toString();
		LOGGER.debug("Event rough: "+eventXML);
		
		// A formatting failure is only logged, and the unformatted XML is returned instead.
		try{
			eventXML = XmlFormatter.formatXMLString(eventXML, 4);
		} catch (Exception ex) {
			LOGGER.warn("Formatting not executed ", ex);
		} 
		return eventXML;
		
	}
	
	public String marshall(ADEvent type) throws IOException, MappingException, MarshalException, ValidationException, ParserConfigurationException, IOException, SAXException{

		StringWriter st = new StringWriter();
		marshaller = new Marshaller(st);
		marshaller.setMapping(map);
		marshaller.marshal(type);  
		// Unlike the other overload, formatting errors here propagate to the caller.
		return XmlFormatter.formatXMLString(st.toString(), 4);
		
	}
	
	private void loadFileMapper(String resource) throws IOException{
		File mapperFile = new File(resource);
		stringMapper = FileUtils.readFileToString(mapperFile);
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
