/*
 * Static helpers for SOAP and XML text. resetSoapEnvelope runs removeSoapEnvelope and then
 * addSoapEnvelope, so a body that arrives under any namespace prefix (or with no envelope at all)
 * leaves wrapped in the fixed "soapenv" envelope. escapeXml feeds expandParams, which fills
 * "%{name}" placeholders with escaped values. The remaining methods reduce a SOAPAction value to
 * its last path segment, and find, move or detect a metadata block by fixed tag strings. All state
 * is constant, so every method can be called in any order.
 */
package it.pisa.seldelor.http;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlUtils extends UninstantiableBase {

  private final static Log LOG = LogFactory.getLog(XmlUtils.class) ;

  /**
   * getBytes() uses the platform default charset. The header opens Envelope then Body, and
   * SOAP_FOOTER closes them in reverse order.
   */
  private final static ByteArray SOAP_HEADER =
    new ByteArray(
      (   "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body>"
      ).getBytes() ) ;

  private final static ByteArray SOAP_FOOTER =
    new ByteArray( ( "</soapenv:Body></soapenv:Envelope>" ).getBytes() ) ;

  /**
   * These are matched after an unknown prefix, so any prefix such as "s" or "soap" is accepted.
   */
  private final static ByteArray ENVELOPE_SUFFIX = new ByteArray( ":Envelope".getBytes() ) ;
  private final static ByteArray BODY_SUFFIX = new ByteArray( ":Body".getBytes() ) ;
  private final static ByteArray END_TAG_OPEN = new ByteArray( "</".getBytes() ) ;
  private final static ByteArray CLOSE_TAG = new ByteArray( ">".getBytes() ) ;
  
  private static final String PARAM_START = "%{" ;
  private static final char PARAM_END = '}' ;

  public static byte [] resetSoapEnvelope( byte [] xml ) {
    ByteArray b = new ByteArray( xml ) ;
    b = resetSoapEnvelope( b ) ;
    return b.toBytes() ;
  }

  public static ByteArray resetSoapEnvelope( ByteArray xml ) {
    return addSoapEnvelope( removeSoapEnvelope( xml ) ) ;
  }

  public static ByteArray addSoapEnvelope( ByteArray xml ) {
    ByteArray xmlBytes = new ByteArray( xml.toBytes() ) ;
    ByteArray [] parts = { SOAP_HEADER, xmlBytes, SOAP_FOOTER  } ;
    return ByteArray.chain( parts ) ;
  }

  /**
   * Returns the trimmed content of the SOAP Body, whatever the namespace
   * prefix of the envelope; returns the input unchanged if no envelope is found.
   */
  public static ByteArray removeSoapEnvelope( ByteArray xml ) {

    ByteArray ret = xml ;
    int posEnvelope = xml.indexOf( ENVELOPE_SUFFIX ) ;
    // Requiring a position above 0 ensures at least one byte, the '<', can precede the prefix.
    if( posEnvelope > 0 ) {
      int posLeftAngle = xml.lastIndexOf( (byte) '<', posEnvelope-1 ) ;
      if( posLeftAngle >= 0 ) {
        // nsPrefix keeps the '<', e.g. "<s", so "<s:Body" matches only the Body start tag and not
        // its end tag.
        ByteArray nsPrefix = xml.subarray( posLeftAngle, posEnvelope ) ;
        ByteArray nsPrefixBody = nsPrefix.concat( BODY_SUFFIX ) ;
        int posNsBody = xml.indexOf( nsPrefixBody, posEnvelope + ENVELOPE_SUFFIX.length() ) ;
        if( posNsBody >= 0 ) {
          int posRightAngle = xml.indexOf( (byte) '>', posNsBody + nsPrefixBody.length() ) ;
          if( posRightAngle >= 0 ) {
            // Dropping the '<' leaves "s", giving the end tag "</s:Body>".
            ByteArray prefixName = nsPrefix.subarray( 1 ) ;
            ByteArray [] parts = { END_TAG_OPEN, prefixName, BODY_SUFFIX, CLOSE_TAG } ;
            ByteArray endNsBody = ByteArray.chain( parts ) ;
            int posEndNsBody = xml.indexOf( endNsBody, posRightAngle + 1 ) ;
            if ( posEndNsBody >= 0 ) {
              // For "<s:Envelope ...><s:Body> <a/> </s:Body></s:Envelope>", the result is "<a/>",
              // the text between the Body start tag's '>' and "</s:Body>".
              ret = xml.subarray( posRightAngle+1, posEndNsBody ).trim() ;
            }
          }
        }
      }
    }

    return ret ;
  }
  
  public static String escapeXml(String s) {

    if( null == s ) {
      return "" ;
    }

    int len = s.length() ;
    StringBuffer buf = new StringBuffer(len) ;

    for( int i=0; i<len; i++ ) {

      char c = s.charAt( i ) ;
      switch( c ) {
        case '<' :
          buf.append( "&lt;" ) ;
          break ;
        case '>' :
          buf.append( "&gt;" ) ;
          break ;
        case '\'' :
          buf.append( "&apos;" ) ;
          break ;
        case '\"' :
          buf.append( "&quot;" ) ;
          break ;
        case '&' :
          buf.append( "&amp;" ) ;
          break ;
        default :
          // Anything past '~' becomes a decimal reference, e.g. 'é' (0xE9) gives "&#233;"; control
          // characters pass through.
          if( Character.isHighSurrogate( c ) && i+1 < len && Character.isLowSurrogate( s.charAt( i+1 ) ) ) {
            buf.append( "&#" ).append( Integer.toString( s.codePointAt( i ) ) ).append( ';' ) ;
            i++ ;
          } else if( c > 0x7e ) {
            buf.append( "&#" ).append( Integer.toString( (int) c ) ).append( ';' ) ;
          } else {
            buf.append( c ) ;
          }
      }
    }

    return buf.toString() ;
  }
  
  /**
   * Expand the parameters in a SOAP template with the supplied set.
   * All the parameters are escaped using XML escaping conventions.
   *
   * @param template the template text, as a String.
   * @param params
   *   the set of supplied parameters, as a Map of (String, String) pairs.
   */
  public static String expandParams( String template, Map params ) {

    int end ;
    int protx = 0 ;
    int boundx = 0 ;

    // With no placeholder, the same template string is returned unchanged.
    protx = template.indexOf( PARAM_START, boundx ) ;
    if( protx < 0 ) {
      return template ;
    }

    StringBuffer buf = new StringBuffer( template.length() ) ;

    do {
      buf.append( template.substring( boundx, protx ) ) ;
      boundx = protx ;
      protx = protx + PARAM_START.length() ;
      end = template.indexOf( PARAM_END, protx ) ;
      if( end >= 0 ) {
        String paramName = template.substring( protx, end ) ;
        // Values must be Strings. A name missing from params expands to nothing.
        String paramValue = (String) params.get( paramName ) ;
        if( null != paramValue ) {
          buf.append( escapeXml( paramValue ) ) ;
        } ;
        // Scanning resumes after '}', e.g. "a%{x}b" with x="<" gives "a&lt;b".
        boundx = end + 1 ;
      } else {
        // could not find closing marker: interrupt processing
        break ;
      }
      // When no further "%{" is found, indexOf returns -1 and the loop ends.
      protx = template.indexOf( PARAM_START, boundx ) ;
    } while( protx > 0 ) ;

    buf.append( template.substring( boundx ) ) ;

    return buf.toString() ;

  }
  
	/**
	 * The result is the text after the last '/', once surrounding quotes are removed, e.g.
	 * "\"urn/svc/Op\"" gives "Op". With no '/', lastIndexOf returns -1 and the whole string is
	 * kept.
	 */
	public static String normalizeSoapAction( String soapAction ) {
		String s = soapAction ;
		if( s.startsWith( "\"" ) && s.endsWith( "\"" ) ) {
			s = s.substring( 1, s.length()-1 ) ;
		}
		s = s.substring( 1 + s.lastIndexOf( '/' ) ) ;
		return s ;
	}
	

	/**
	 * Returns the text from just after the '>' of the RichiestaServizioAllegato start tag up to
	 * and including "</MetadatiFlusso>", or null if either marker is missing or out of order.
	 */
	public static String getMetadati(String xmlString) {
		String bloccoMetadati = null;
		int startTag = xmlString.indexOf("<ws:RichiestaServizioAllegato");
		int endTag = xmlString.indexOf(">",startTag);
		int startPos = endTag + 1;
		int endMeta = xmlString.indexOf("</MetadatiFlusso>");
		if( startTag >= 0 && startPos > 0 && endMeta >= startPos) {
			int endPos = (endMeta + "</MetadatiFlusso>".length());
			bloccoMetadati = xmlString.substring(startPos, endPos);
		}
		if( bloccoMetadati != null ) {
			// This is a regex replace, so both the open and close CodiceOperatore tags are
			// renamed.
			bloccoMetadati = bloccoMetadati.replaceAll("CodiceOperatore", "CodiceOperatoreASL");
		}
		return bloccoMetadati;
	}
	
	/**
	 * metadati goes immediately before the first "<AllegatoVerbaleInvalidita>". That tag must be
	 * present, because otherwise startPos is -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String insertMetadati(String xmlString, String metadati) {
		int startPos = xmlString.indexOf("<AllegatoVerbaleInvalidita>");
		String bloccoIniziale = xmlString.substring(0,startPos);
		String bloccoFinale = xmlString.substring(startPos);
		return bloccoIniziale + metadati + bloccoFinale;
	}
	
	public static boolean existsMetadati(String xmlString) {
		// The method returns true only when "<MetadatiFlusso>" occurs after index 0.
		int offset = xmlString.indexOf("<MetadatiFlusso>");
		if(offset > 0) {
			return true;
		}
		return false;
	}
}
