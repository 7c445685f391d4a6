/*
 * Plain holder of eight independent string values, each with its own getter and setter. Nothing
 * here relates bisognoRilevato to the other seven fields or checks any value, so consistency
 * between them, and whether null or empty strings are allowed, is decided by the code that fills
 * and marshals the object.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class CureProcessiEliminatori 
{
	/**
	 * Kept separately from the detailed fields below; setting it does not change or clear them.
	 */
	private String bisognoRilevato;
	/**
	 * Every field is a String, so any coded meaning has to be written as text by the caller.
	 */
	private String alvoIntervIgienicoAlimentare;
	private String alvoClistere;
	private String esplRettale;
	private String cateterismoVescicale;
	private String valutazRistagnoVescicale;
	private String gestStomie;
	private String gestDeviazUrinarie;
	
	public String getBisognoRilevato() {
		return bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	public String getAlvoIntervIgienicoAlimentare() {
		return alvoIntervIgienicoAlimentare;
	}
	public void setAlvoIntervIgienicoAlimentare(String alvoIntervIgienicoAlimentare) {
		this.alvoIntervIgienicoAlimentare = alvoIntervIgienicoAlimentare;
	}
	public String getAlvoClistere() {
		return alvoClistere;
	}
	public void setAlvoClistere(String alvoClistere) {
		this.alvoClistere = alvoClistere;
	}
	public String getEsplRettale() {
		return esplRettale;
	}
	public void setEsplRettale(String esplRettale) {
		this.esplRettale = esplRettale;
	}
	public String getCateterismoVescicale() {
		return cateterismoVescicale;
	}
	public void setCateterismoVescicale(String cateterismoVescicale) {
		this.cateterismoVescicale = cateterismoVescicale;
	}
	public String getValutazRistagnoVescicale() {
		return valutazRistagnoVescicale;
	}
	public void setValutazRistagnoVescicale(String valutazRistagnoVescicale) {
		this.valutazRistagnoVescicale = valutazRistagnoVescicale;
	}
	public String getGestStomie() {
		return gestStomie;
	}
	public void setGestStomie(String gestStomie) {
		this.gestStomie = gestStomie;
	}
	public String getGestDeviazUrinarie() {
		return gestDeviazUrinarie;
	}
	public void setGestDeviazUrinarie(String gestDeviazUrinarie) {
		this.gestDeviazUrinarie = gestDeviazUrinarie;
	} 
}
