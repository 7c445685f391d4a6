/*
 * Wraps a string-keyed map of configuration values and reads them as strings, required strings,
 * ints or longs, with defaults. The Properties constructor keeps only keys beginning with the
 * given prefix and stores them with the prefix removed. The Map constructor keeps the given map
 * itself, without copying.
 */
package it.pisa.seldelor.http;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class ConfigData {
	private final Map map;

	public ConfigData(Properties prop, String requiredKeyPrefix) {
		map = new HashMap(prop.size());
		Enumeration e = prop.propertyNames();
		
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// With prefix "http." the key "http.timeout" is stored as "timeout"; keys without the
			// prefix are dropped.
			if (key.startsWith(requiredKeyPrefix)) {
				String subkey = key.substring(requiredKeyPrefix.length());
				map.put(subkey, prop.getProperty(key));
			}
		}
	}
	
	public ConfigData(Map newMap) {
		this.map = newMap;
	}

	public String get(String key) {
		return (String)map.get(key);
	}

	public String get(String key, String defaultValue) {
		String value = (String)map.get(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}
	
	public String getRequired(String key) throws ConfigurationException {
		String value = (String)map.get(key);
		if (value == null) {
			throw new ConfigurationException("missing required key: " + key);
		}
		return value;
	}
	
	public int getInt(String key, String defaultValue, Log logger) {
		return parseInt(key, get(key), defaultValue, logger);
	}
	
	
	public static int parseInt(String key, String value, String defaultValue, Log logger) {
		// The default is parsed before the value is examined, so a non-numeric default throws
		// NumberFormatException even when the value is valid; an unparsable value is logged and
		// the default is returned.
		int n = Integer.parseInt(defaultValue);

		if (value != null) {
			try {
				n = Integer.parseInt(value);
			} catch(NumberFormatException ex) {
				logger.warn("Error parsing " + key + " value, invalid int number format: " + value, ex);
			}
		}

		return n;
	}
	
	public long getLong(String key, String defaultValue, Log logger) {
		long n = Long.parseLong(defaultValue);
		String value = get(key);

		if (value != null) {
			try {
				n = Long.parseLong(value);
			} catch(NumberFormatException ex) {
				logger.warn("Error parsing " + key + " value, invalid long number format: " + value, ex);
			}
		}

		return n;
	}
}
