/*
 * Carries four codes as plain strings with getter and setter pairs. Values are stored as given,
 * with no padding, trimming or format check, and read back as null until set. getCodiceASL exposes
 * the bean property codiceASL.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class StrutturaErogatrice {

	private String codiceRegione;
	private String codiceASL;
	private String codiceZonaDistretto;
	private String codiceStruttura;

	public String getCodiceRegione() {
		return codiceRegione;
	}
	public void setCodiceRegione(String codiceRegione) {
		this.codiceRegione = codiceRegione;
	}
	public String getCodiceASL() {
		return codiceASL;
	}
	public void setCodiceASL(String codiceASL) {
		this.codiceASL = codiceASL;
	}
	public String getCodiceZonaDistretto() {
		return codiceZonaDistretto;
	}
	public void setCodiceZonaDistretto(String codiceZonaDistretto) {
		this.codiceZonaDistretto = codiceZonaDistretto;
	}
	public String getCodiceStruttura() {
		return codiceStruttura;
	}
	public void setCodiceStruttura(String codiceStruttura) {
		this.codiceStruttura = codiceStruttura;
	}
}
