/*
 * Holds four personal-data values as plain strings, each with a getter and setter. Nothing is
 * parsed or checked, so dataNascita or codiceFiscale keeps exactly the text that was set, and any
 * field not set reads as null.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DatiAnagrafici {

	private String codiceFiscale;
	private String genere;
	private String dataNascita;
	private String cittadinanza;

	public String getCodiceFiscale() {
		return codiceFiscale;
	}
	public void setCodiceFiscale(String codiceFiscale) {
		this.codiceFiscale = codiceFiscale;
	}
	public String getGenere() {
		return genere;
	}
	public void setGenere(String genere) {
		this.genere = genere;
	}
	public String getDataNascita() {
		return dataNascita;
	}
	public void setDataNascita(String dataNascita) {
		this.dataNascita = dataNascita;
	}
	public String getCittadinanza() {
		return cittadinanza;
	}
	public void setCittadinanza(String cittadinanza) {
		this.cittadinanza = cittadinanza;
	}
}
