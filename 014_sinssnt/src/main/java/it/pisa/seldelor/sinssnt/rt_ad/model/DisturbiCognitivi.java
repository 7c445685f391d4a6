/*
 * Plain holder of three string values; punteggioCorretto and totaleErrori are kept as text, so any
 * numeric range or arithmetic is left to the caller, and nothing links them to disturbiCognitivi.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DisturbiCognitivi 
{
	private String disturbiCognitivi;
	private String punteggioCorretto;
	private String totaleErrori;
	
	public String getDisturbiCognitivi() {
		return disturbiCognitivi;
	}
	public void setDisturbiCognitivi(String disturbiCognitivi) {
		this.disturbiCognitivi = disturbiCognitivi;
	}
	public String getPunteggioCorretto() {
		return punteggioCorretto;
	}
	public void setPunteggioCorretto(String punteggioCorretto) {
		this.punteggioCorretto = punteggioCorretto;
	}
	public String getTotaleErrori() {
		return totaleErrori;
	}
	public void setTotaleErrori(String totaleErrori) {
		this.totaleErrori = totaleErrori;
	}
	 
}
