/*
 * Extends ISASProperties with a link to a second property set, used as the application database
 * settings beside the base ones.
 */
package it.pisa.seldelor.jrpc.server.isas;

import it.pisa.seldelor.isas2.ISASProperties;

public class ISASPropertiesDual extends ISASProperties {
  ISASProperties application_properties;

  public ISASProperties getApplicationProperties() {
    return application_properties;
  }

  public void setApplicationProperties(ISASProperties application_properties) {
    this.application_properties = application_properties;
  }

}
