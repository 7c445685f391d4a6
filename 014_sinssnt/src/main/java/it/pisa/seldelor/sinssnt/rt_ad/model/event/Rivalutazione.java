/*
 * Reassessment event. It adds an event code, a date, a reason and a String confirming the previous
 * assessment to the shared ADEvent fields, plus nested Conviventi and Valutazione objects. It only
 * holds values, and nothing links the confirmation field to whether valutazione is set.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

import it.pisa.seldelor.sinssnt.rt_ad.model.Conviventi;
import it.pisa.seldelor.sinssnt.rt_ad.model.Valutazione;

public class Rivalutazione extends ADEvent {

	private String codiceEventoRivalutazione;
	private String dataRivalutazione;
	private String motivoRivalutazione;
	/**
	 * Kept as a String rather than a boolean, so any value is accepted, and its allowed values are
	 * not enforced in this class.
	 */
	private String confermaValutazionePrecedente;
	/**
	 * Conviventi and Valutazione are stored by reference, the same types that Segnalazione and
	 * PresaInCarico hold, so one instance set on several events is shared by all of them.
	 */
	private Conviventi conviventi;
	private Valutazione valutazione;

	public String getCodiceEventoRivalutazione() {
		return codiceEventoRivalutazione;
	}
	public void setCodiceEventoRivalutazione(String codiceEventoRivalutazione) {
		this.codiceEventoRivalutazione = codiceEventoRivalutazione;
	}
	public String getDataRivalutazione() {
		return dataRivalutazione;
	}
	public void setDataRivalutazione(String dataRivalutazione) {
		this.dataRivalutazione = dataRivalutazione;
	}
	public String getMotivoRivalutazione() {
		return motivoRivalutazione;
	}
	public void setMotivoRivalutazione(String motivoRivalutazione) {
		this.motivoRivalutazione = motivoRivalutazione;
	}
	public String getConfermaValutazionePrecedente() {
		return confermaValutazionePrecedente;
	}
	public void setConfermaValutazionePrecedente(String confermaValutazionePrecedente) {
		this.confermaValutazionePrecedente = confermaValutazionePrecedente;
	}
	public Conviventi getConviventi() {
		return conviventi;
	}
	public void setConviventi(Conviventi conviventi) {
		this.conviventi = conviventi;
	}
	public Valutazione getValutazione() {
		return valutazione;
	}
	public void setValutazione(Valutazione valutazione) {
		this.valutazione = valutazione;
	}
}
