/*
 * Abstract base for the event beans below. It holds the fields that every event subclass shares,
 * and each subclass adds only its own fields with plain getters and setters. Nothing is computed
 * or checked here: every field starts null and keeps whatever a setter last stored. A caller must
 * therefore fill the shared fields as well as the subclass ones before the event is used.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

import it.pisa.seldelor.sinssnt.rt_ad.model.CodiceAssistenza;

/**
 * Evento AD/RSA inviato alla Regione: intestazione del messaggio (codice, data di invio, inviante),
 * codice di assistenza, e cartella e caso a cui si riferisce.
 */
public abstract class ADEvent {

	private String codiceInviante;
	/**
	 * Held as a String, so no date format is checked when it is set, and the value reaches later
	 * code exactly as given.
	 */
	private String dataInvio;
	private String codiceMessaggio;
	private CodiceAssistenza codiceAssistenza;
	private String numeroCartella;
	private String idCaso;

	public String getCodiceInviante() {
		return codiceInviante;
	}
	public void setCodiceInviante(String codiceInviante) {
		this.codiceInviante = codiceInviante;
	}
	public String getDataInvio() {
		return dataInvio;
	}
	public void setDataInvio(String dataInvio) {
		this.dataInvio = dataInvio;
	}
	public String getCodiceMessaggio() {
		return codiceMessaggio;
	}
	public void setCodiceMessaggio(String codiceMessaggio) {
		this.codiceMessaggio = codiceMessaggio;
	}
	public CodiceAssistenza getCodiceAssistenza() {
		return codiceAssistenza;
	}
	public void setCodiceAssistenza(CodiceAssistenza codiceAssistenza) {
		this.codiceAssistenza = codiceAssistenza;
	}
	public String getNumeroCartella() {
		return numeroCartella;
	}
	public void setNumeroCartella(String numeroCartella) {
		this.numeroCartella = numeroCartella;
	}
	public String getIdCaso() {
		return idCaso;
	}
	public void setIdCaso(String idCaso) {
		this.idCaso = idCaso;
	}
}
