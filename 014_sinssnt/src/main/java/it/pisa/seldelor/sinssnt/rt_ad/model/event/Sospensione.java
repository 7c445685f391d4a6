/*
 * Suspension event. It adds an event code, a start date, an end date and a reason to the shared
 * ADEvent fields, all as plain Strings with getters and setters.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

public class Sospensione extends ADEvent {

	private String codiceEventoSospensione;
	private String dataInizioSospensione;
	/**
	 * Nothing checks that the end date follows the start date, or that either one is a valid date,
	 * and both may also stay null.
	 */
	private String dataFineSospensione;
	private String motivoSospensione;

	public String getCodiceEventoSospensione() {
		return codiceEventoSospensione;
	}
	public void setCodiceEventoSospensione(String codiceEventoSospensione) {
		this.codiceEventoSospensione = codiceEventoSospensione;
	}
	public String getDataInizioSospensione() {
		return dataInizioSospensione;
	}
	public void setDataInizioSospensione(String dataInizioSospensione) {
		this.dataInizioSospensione = dataInizioSospensione;
	}
	public String getDataFineSospensione() {
		return dataFineSospensione;
	}
	public void setDataFineSospensione(String dataFineSospensione) {
		this.dataFineSospensione = dataFineSospensione;
	}
	public String getMotivoSospensione() {
		return motivoSospensione;
	}
	public void setMotivoSospensione(String motivoSospensione) {
		this.motivoSospensione = motivoSospensione;
	}
}
