/*
 * Holds a single codiceAssistito string, stored as given with no check.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DatiMinimiAssistito 
{
	private String codiceAssistito;

	public String getCodiceAssistito() {
		return codiceAssistito;
	}

	public void setCodiceAssistito(String codiceAssistito) {
		this.codiceAssistito = codiceAssistito;
	}
}
