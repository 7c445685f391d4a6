/*
 * Holds three String values plus a separate bisognoRilevato, each with a plain get/set pair and no
 * logic between them.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class MantIgieneCorp {

	private String igienePersAllettata;
	private String igienePersLesioniCutanee;
	private String bagnoAssistito;
	
	private String bisognoRilevato;

	public String getBisognoRilevato() {
		return this.bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	
	public String getIgienePersAllettata() {
		// Returns the field without this; it is the same field the setter below writes.
		return igienePersAllettata;
	}
	public void setIgienePersAllettata(String igienePersAllettata) {
		this.igienePersAllettata = igienePersAllettata;
	}
	
	public String getIgienePersLesioniCutanee() {
		return this.igienePersLesioniCutanee;
	}
	public void setIgienePersLesioniCutanee(String igienePersLesioniCutanee) {
		this.igienePersLesioniCutanee = igienePersLesioniCutanee;
	}
	
	public String getBagnoAssistito() {
		// Like the other getters, returns null for a new instance until the matching setter is
		// called.
		return bagnoAssistito;
	}
	public void setBagnoAssistito(String bagnoAssistito) {
		this.bagnoAssistito = bagnoAssistito;
	}
}
