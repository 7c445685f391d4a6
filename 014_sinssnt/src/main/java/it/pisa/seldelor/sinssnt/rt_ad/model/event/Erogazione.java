/*
 * Delivery event. It adds an event code, an access date and an operator type to the shared ADEvent
 * fields, and all three are Strings stored and returned unchanged, with no checks.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

public class Erogazione extends ADEvent {

	private String codiceEventoErogazione;
	private String dataAccesso;
	private String tipoOperatore;

	public String getCodiceEventoErogazione() {
		return codiceEventoErogazione;
	}
	public void setCodiceEventoErogazione(String codiceEventoErogazione) {
		this.codiceEventoErogazione = codiceEventoErogazione;
	}
	public String getDataAccesso() {
		return dataAccesso;
	}
	public void setDataAccesso(String dataAccesso) {
		this.dataAccesso = dataAccesso;
	}
	public String getTipoOperatore() {
		return tipoOperatore;
	}
	public void setTipoOperatore(String tipoOperatore) {
		this.tipoOperatore = tipoOperatore;
	}
}
