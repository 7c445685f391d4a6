/*
 * Discharge event. It adds an event code, a discharge date, a count of days of presence and a
 * discharge type to the shared ADEvent fields, with plain getters and setters only.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

public class Dimissione extends ADEvent {

	private String codiceEventoDimissione;
	private String dataDimissione;
	/**
	 * The day count is a String, not a number, so no arithmetic or range check happens here and
	 * any text is accepted.
	 */
	private String giorniPresenza;
	private String tipologiaDimissione;

	public String getCodiceEventoDimissione() {
		return codiceEventoDimissione;
	}
	public void setCodiceEventoDimissione(String codiceEventoDimissione) {
		this.codiceEventoDimissione = codiceEventoDimissione;
	}
	public String getDataDimissione() {
		return dataDimissione;
	}
	public void setDataDimissione(String dataDimissione) {
		this.dataDimissione = dataDimissione;
	}
	public String getGiorniPresenza() {
		return giorniPresenza;
	}
	public void setGiorniPresenza(String giorniPresenza) {
		this.giorniPresenza = giorniPresenza;
	}
	public String getTipologiaDimissione() {
		return tipologiaDimissione;
	}
	public void setTipologiaDimissione(String tipologiaDimissione) {
		this.tipologiaDimissione = tipologiaDimissione;
	}
}
