/*
 * Lazily loads one shared Properties set from mctc_ws.properties under a configurable root
 * directory and answers lookups from it. getInstance creates the single instance on its first call
 * and loads the file, only logging a failure. Setting the root directory has effect only before
 * that first call.
 */
package it.pisa.seldelor.http;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BustaMctcProperties {
	/**
	 * Static, so every instance and every loadProperties call share and replace the same set.
	 */
	private static Properties properties;
	private static BustaMctcProperties BUSTAMCTC_PROPERTIES;
	
	public static String defaultRootDirectory = "/home/seldelor/applicazioni/medleg/mctc/";

	private static Log LOGGER = LogFactory.getLog(BustaMctcProperties.class);
	
	/**
	 * synchronized makes the first-call creation and load happen once even with concurrent
	 * callers.
	 */
	public static synchronized BustaMctcProperties getInstance(){
		if(BUSTAMCTC_PROPERTIES==null){
			BUSTAMCTC_PROPERTIES = new BustaMctcProperties();
			try{
				BUSTAMCTC_PROPERTIES.loadProperties();
			}catch(Exception e){
				// The instance is kept after a failure and later calls never retry; lookups see
				// whatever was loaded, possibly nothing, and return null for missing keys.
				LOGGER.error(new StringBuffer("Failed properties loading: ").append(e).toString());
			}
		
		}
		return BUSTAMCTC_PROPERTIES;
	}
	
	public void loadProperties() throws FileNotFoundException, IOException{
		properties = new Properties();
		// The directory is joined by plain concatenation, so it must end with a separator;
		// '/opt/x/' gives '/opt/x/mctc_ws.properties'.
		FileInputStream in = new FileInputStream(new StringBuffer(defaultRootDirectory).append("mctc_ws.properties").toString());
		try{
			properties.load(in);
		}finally{
			in.close();
		}
		LOGGER.debug(new StringBuffer("Properties loaded from: ").append(defaultRootDirectory).append("mctc_ws.properties").toString());
	}

	public static String getDefaultRootDirectory() {
		return defaultRootDirectory;
	}

	/**
	 * Changing this after the first getInstance has no effect unless loadProperties is called
	 * again.
	 */
	public static void setDefaultRootDirectory(String defaultRootDirectory) {
		BustaMctcProperties.defaultRootDirectory = defaultRootDirectory;
	}
	
	public String getProperty(String key, String defaultValue){
		return properties.getProperty(key, defaultValue);
	}
	
	public String getProperty(String key){
		return properties.getProperty(key);
	}
	
}
