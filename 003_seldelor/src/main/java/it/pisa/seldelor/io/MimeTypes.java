package it.pisa.seldelor.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides mime types for a given file extension.
 * The mime types are taken by the file <b>mime_types.properties</b>.
 */
public class MimeTypes {
  
  public static final String MIMETYPE_OCTET_STREAM="application/octet-stream";
  public static final String MIMETYPE_CHUNKED_OCTET_STREAM="application/x-chunked-octet-stream";
  
  private static final Properties types=new Properties();
  
  static {
    {
      // If mime_types.properties is absent, the table stays empty and every lookup returns the
      // caller's default. A read error is only printed.
      InputStream in=MimeTypes.class.getClassLoader().getResourceAsStream("mime_types.properties");
      if(in!=null) try {
        types.load(in);
      } catch(IOException ex) {
        ex.printStackTrace();
      } finally {
        try {
          in.close();
        } catch(IOException ex) {
          ex.printStackTrace();
        } // try
      } // try
    }
  } // static
  
  /**
   * @return the mime type for <b>file_ext</b> if
   * available;
   * otherwise, return <b>MIMETYPE_OCTET_STREAM</b>.<br/>
   * The caseing of file_ext is ignored.
   */
  public static String get(String file_ext) {
    // Keys are looked up in lower case, so the properties file must list extensions in lower case.
    if(file_ext==null) return MIMETYPE_OCTET_STREAM;
    file_ext=file_ext.toLowerCase();
    return types.getProperty(file_ext,MIMETYPE_OCTET_STREAM);
  }
  
  /**
   * @return the mime type for <b>file_ext</b> if
   * available;
   * otherwise, return <b>default_mime_type</b>.<br/>
   * The caseing of file_ext is ignored.
   */
  public static String get(String file_ext,String default_mime_type) {
    if(file_ext==null) return default_mime_type;
    file_ext=file_ext.toLowerCase();
    return types.getProperty(file_ext,default_mime_type);
  }
  
}
