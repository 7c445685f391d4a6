package it.pisa.seldelor.sinssnt.rt_ad;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton for the module settings, read from sins.properties in defaultRootDirectory.
 */
public class SinsProperties {

//SINGLETON
  private static Properties properties;
  private static SinsProperties sinsProperties;

  //DEFINIZIONE DI DEFAULT ROOT DIRECTORY DEL MODULO
  public static final String DEF_ROOT_DIRECTORY ="/home/appuser/applicazioni/sinssnt/ad_rt/";
  public static final String DEF_MAPPER_DIRECTORY = "/home/appuser/applicazioni/sinssnt/ad_rt/mapper/";

  public static final String DEF_VALIDATION ="no";
  public static final String DEF_DEBUG ="yes";

  //DEFINIZIONE DELLE CHIAVI DELLE PROPRIETA` DEL MODULO
  public static final String KEY_ROOT_DIRECTORY = "root_directory";
  public static final String KEY_MAPPER_DIRECTORY = "mapper_directory";
  public static final String KEY_VALIDATION = "schema_validation";

  public static final String KEY_DB_URL = "db_url";
  public static final String KEY_DB_DRIVER = "db_driver";
  public static final String KEY_DB_USER = "db_user";
  public static final String KEY_DB_PASSWORD = "db_pws";
  public static final String KEY_DB_TYPE = "db_type";

  public static final String KEY_ISAS_USER = "isas_user";
  public static final String KEY_ISAS_PASSWORD = "isas_pwd";

  public static final String KEY_DEBUG = "debug_mode";
  public static final String KEY_SENDER_ACK = "sender_ack";


  // Default Root Directory per il file di properties
  public static String defaultRootDirectory = DEF_ROOT_DIRECTORY;

  private static Log LOGGER = LogFactory.getLog(SinsProperties.class);

  //Costanti per le vari stub
  public static final int STUB_JAXRPC = 0;
  public static final int STUB_AXIS = 1;

  //STATI DISABILITATO/ABILITATO
  public static final int SEND_DISABLED = 0;
  public static final int SEND_ENABLED  = 1;

  public static final int DEFAULT_DELAY = 2;

  public static final int INSERT_EVENT_DISABLED = 0;
  public static final int INSERT_EVENT_ENABLED = 1;
        
  public static final int XML_VALIDATION_DISABLED = 0;
  public static final int XML_VALIDATION_ENABLED  = 1;

  //PATTERN SINGLETON
  public static synchronized SinsProperties getInstance(){
    if(sinsProperties == null){
      sinsProperties = new SinsProperties();
      try{
        sinsProperties.loadProperties();
      }catch(Exception e) {
        LOGGER.error("Failed properties loading: " + e);
        sinsProperties = null;
        throw new IllegalStateException("Failed properties loading", e);
      }
    }
    return sinsProperties;
  }

  //Caricamento proprieta`
  public void loadProperties() throws FileNotFoundException,IOException{
    properties = new Properties();
    // Plain concatenation, so the root directory must end with a slash, as the default does. The
    // stream is closed after loading.
    FileInputStream in = new FileInputStream(defaultRootDirectory + "sins.properties");
    try {
      properties.load(in);
    } finally {
      in.close();
    }
    LOGGER.debug("Properties loaded from: "+defaultRootDirectory + "sins.properties");
  }

  //GETTER & SETTER
  public static String getDefaultRootDirectory() {
    return defaultRootDirectory;
  }

  /**
   * Takes effect only if called before the first getInstance; later changes do not reload the
   * file.
   */
  public static void setDefaultRootDirectory(String defaultRootDirectory) {
    SinsProperties.defaultRootDirectory = defaultRootDirectory;
  }

  //NON SINGLETON METHODS----------------------------------------

  /**
   * Lettura di properties.
   *
   * @param key
   * @return String
   */
  public String getProperty(String key,String defaultValue) {
    // Returns defaultValue when the key is absent.
    return properties.getProperty(key,defaultValue);
  }

  /**
   * Lettura di properties.
   *
   * @param key
   * @return String
   */
  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  }
