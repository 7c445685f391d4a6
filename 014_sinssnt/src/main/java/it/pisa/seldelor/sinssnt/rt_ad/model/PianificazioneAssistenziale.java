/*
 * Holds six String values in one block and a separate bisognoRilevato, all behind get/set pairs
 * with no validation, constructor or derived state. An instance therefore carries whatever
 * combination callers set, including all nulls.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class PianificazioneAssistenziale {

	private String rilevazioneTestScale;
	private String stesuraPianoAssist;
	private String compilazioneCartella;
	private String primaVisita;
	private String confrontoEquipe;
	private String visitaCordoglio;
	
	/**
	 * Independent of the six fields above; nothing here updates it when they change.
	 */
	private String bisognoRilevato;

	public String getBisognoRilevato() {
		return this.bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	
	public String getRilevazioneTestScale() {
		return this.rilevazioneTestScale;
	}
	/**
	 * Like every setter in the class, overwrites the previous value without comparing or merging.
	 */
	public void setRilevazioneTestScale(String rilevazioneTestScale) {
		this.rilevazioneTestScale = rilevazioneTestScale;
	}
	
	public String getStesuraPianoAssist() {
		return this.stesuraPianoAssist;
	}
	public void setStesuraPianoAssist(String stesuraPianoAssist) {
		this.stesuraPianoAssist = stesuraPianoAssist;
	}
	
	public String getCompilazioneCartella() {
		return this.compilazioneCartella;
	}
	public void setCompilazioneCartella(String compilazioneCartella) {
		this.compilazioneCartella = compilazioneCartella;
	}
	
	public String getPrimaVisita() {
		return this.primaVisita;
	}
	public void setPrimaVisita(String primaVisita) {
		this.primaVisita = primaVisita;
	}
	
	public String getConfrontoEquipe() {
		return this.confrontoEquipe;
	}
	public void setConfrontoEquipe(String confrontoEquipe) {
		this.confrontoEquipe = confrontoEquipe;
	}
	
	public String getVisitaCordoglio() {
		return this.visitaCordoglio;
	}
	/**
	 * Last setter in the class. A null argument resets the value to the same state as a new
	 * instance.
	 */
	public void setVisitaCordoglio(String visitaCordoglio) {
		this.visitaCordoglio = visitaCordoglio;
	}
}
