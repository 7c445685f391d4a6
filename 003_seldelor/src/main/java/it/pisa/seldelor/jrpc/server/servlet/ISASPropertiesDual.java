package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.isas2.ISASProperties;

/**
 * ISAS properties carrying an additional reference to the
 * application properties.
 */
public class ISASPropertiesDual extends ISASProperties {
	/**
	 * reference to the properties used by the
	 * application database to connect to the DBMS
	 */
	ISASProperties application_properties;
	
	/**
	 * returns a reference to the properties used by the
	 * application database to connect to the DBMS
	 */
	public ISASProperties getApplicationProperties() {
		// Null until setApplicationProperties is called. The field is package-private, so classes
		// in this package may also set it directly.
		return application_properties;
	}
	
	/**
	 * defines a reference to the properties used by the
	 * application database to connect to the DBMS
	 */
	public void setApplicationProperties(ISASProperties application_properties) {
		this.application_properties = application_properties;
	}

}
