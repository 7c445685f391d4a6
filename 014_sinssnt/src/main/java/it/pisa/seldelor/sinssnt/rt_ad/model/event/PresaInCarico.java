/*
 * Taking-into-care event. On top of the shared ADEvent fields it adds a start date, the region,
 * ASL and zone-district codes of the providing side, the path type, the planned care path and a
 * nested Valutazione. It is a plain bean: setters store values as given, getters return them, and
 * no field depends on another.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

import it.pisa.seldelor.sinssnt.rt_ad.model.Valutazione;

public class PresaInCarico extends ADEvent {

	private String dataPresaInCarico;
	/**
	 * The three erogante codes are separate Strings, and nothing here checks that they match one
	 * another or that any of them is set.
	 */
	private String codiceRegioneErogante;
	private String codiceASLErogante;
	private String codiceZonaDistrettoErogante;
	private String tipoPercorso;
	private String percorsoAssistenzialeProgettato;
	/**
	 * Held by reference, not copied, so later changes to the Valutazione object show through this
	 * event.
	 */
	private Valutazione valutazione;

	public String getDataPresaInCarico() {
		return dataPresaInCarico;
	}
	public void setDataPresaInCarico(String dataPresaInCarico) {
		this.dataPresaInCarico = dataPresaInCarico;
	}
	public String getCodiceRegioneErogante() {
		return codiceRegioneErogante;
	}
	public void setCodiceRegioneErogante(String codiceRegioneErogante) {
		this.codiceRegioneErogante = codiceRegioneErogante;
	}
	public String getCodiceASLErogante() {
		return codiceASLErogante;
	}
	public void setCodiceASLErogante(String codiceASLErogante) {
		this.codiceASLErogante = codiceASLErogante;
	}
	public String getCodiceZonaDistrettoErogante() {
		return codiceZonaDistrettoErogante;
	}
	public void setCodiceZonaDistrettoErogante(String codiceZonaDistrettoErogante) {
		this.codiceZonaDistrettoErogante = codiceZonaDistrettoErogante;
	}
	public String getTipoPercorso() {
		return tipoPercorso;
	}
	public void setTipoPercorso(String tipoPercorso) {
		this.tipoPercorso = tipoPercorso;
	}
	public String getPercorsoAssistenzialeProgettato() {
		return percorsoAssistenzialeProgettato;
	}
	public void setPercorsoAssistenzialeProgettato(String percorsoAssistenzialeProgettato) {
		this.percorsoAssistenzialeProgettato = percorsoAssistenzialeProgettato;
	}
	public Valutazione getValutazione() {
		return valutazione;
	}
	public void setValutazione(Valutazione valutazione) {
		this.valutazione = valutazione;
	}
}
