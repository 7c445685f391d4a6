/*
 * Plain holder of nine independent string values with a getter and setter each. Nothing derives
 * one field from another or checks the text, so every field starts null and returns exactly what
 * was last set.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DisturbiUmore
{
	/**
	 * A field of its own, not computed from the other entries such as tristeDolente or
	 * piantoFrequente; callers must set it separately.
	 */
	private String tristezzaDepressione;
	private String rabbia;
	private String pauraIrrealistica;
	private String preoccupazSalute;
	private String ansia;
	private String tristeDolente;
	private String piantoFrequente;
	private String abbandonoAttivita;
	private String ridotteInteraz;
	/**
	 * Accessors follow the field order above, and each setter only replaces its own field.
	 */
	public String getTristezzaDepressione() {
		return tristezzaDepressione;
	}
	public void setTristezzaDepressione(String tristezzaDepressione) {
		this.tristezzaDepressione = tristezzaDepressione;
	}
	public String getRabbia() {
		return rabbia;
	}
	public void setRabbia(String rabbia) {
		this.rabbia = rabbia;
	}
	public String getPauraIrrealistica() {
		return pauraIrrealistica;
	}
	public void setPauraIrrealistica(String pauraIrrealistica) {
		this.pauraIrrealistica = pauraIrrealistica;
	}
	public String getPreoccupazSalute() {
		return preoccupazSalute;
	}
	public void setPreoccupazSalute(String preoccupazSalute) {
		this.preoccupazSalute = preoccupazSalute;
	}
	public String getAnsia() {
		return ansia;
	}
	public void setAnsia(String ansia) {
		this.ansia = ansia;
	}
	public String getTristeDolente() {
		return tristeDolente;
	}
	public void setTristeDolente(String tristeDolente) {
		this.tristeDolente = tristeDolente;
	}
	public String getPiantoFrequente() {
		return piantoFrequente;
	}
	public void setPiantoFrequente(String piantoFrequente) {
		this.piantoFrequente = piantoFrequente;
	}
	public String getAbbandonoAttivita() {
		return abbandonoAttivita;
	}
	public void setAbbandonoAttivita(String abbandonoAttivita) {
		this.abbandonoAttivita = abbandonoAttivita;
	}
	public String getRidotteInteraz() {
		return ridotteInteraz;
	}
	public void setRidotteInteraz(String ridotteInteraz) {
		this.ridotteInteraz = ridotteInteraz;
	} 
}
