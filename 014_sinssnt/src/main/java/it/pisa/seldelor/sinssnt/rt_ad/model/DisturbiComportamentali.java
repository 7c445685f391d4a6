/*
 * Plain holder of five independent string values, vagare, linguaggioOffensivo,
 * fisicamenteAggressivo, comportamSocInadeguato and rifiutoAssistenza, each with its own getter
 * and setter. No value is checked or derived from another, so null, empty or any text is stored
 * and returned exactly as set.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DisturbiComportamentali 
{
	/**
	 * Stays null until set; the class has no constructor that fills defaults.
	 */
	private String vagare;
	private String linguaggioOffensivo;
	private String fisicamenteAggressivo;
	private String comportamSocInadeguato;
	private String rifiutoAssistenza;
	
	public String getVagare() {
		return vagare;
	}
	public void setVagare(String vagare) {
		this.vagare = vagare;
	}
	public String getLinguaggioOffensivo() {
		return linguaggioOffensivo;
	}
	public void setLinguaggioOffensivo(String linguaggioOffensivo) {
		this.linguaggioOffensivo = linguaggioOffensivo;
	}
	public String getFisicamenteAggressivo() {
		return fisicamenteAggressivo;
	}
	public void setFisicamenteAggressivo(String fisicamenteAggressivo) {
		this.fisicamenteAggressivo = fisicamenteAggressivo;
	}
	public String getComportamSocInadeguato() {
		return comportamSocInadeguato;
	}
	public void setComportamSocInadeguato(String comportamSocInadeguato) {
		this.comportamSocInadeguato = comportamSocInadeguato;
	}
	public String getRifiutoAssistenza() {
		return rifiutoAssistenza;
	}
	public void setRifiutoAssistenza(String rifiutoAssistenza) {
		this.rifiutoAssistenza = rifiutoAssistenza;
	} 
	
	
}
