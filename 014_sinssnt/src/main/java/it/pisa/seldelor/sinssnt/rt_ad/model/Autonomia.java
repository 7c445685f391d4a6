/*
 * Plain holder of four string values, vestizione, igiene, usoWC and alimentazione, each read and
 * written by its own getter and setter; no value is checked, so nulls and any text are kept as
 * given.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Autonomia 
{
	private String vestizione;
	private String igiene;
	private String usoWC;
	private String alimentazione;
	
	public String getVestizione() {
		return vestizione;
	}
	public void setVestizione(String vestizione) {
		this.vestizione = vestizione;
	}
	public String getIgiene() {
		return igiene;
	}
	public void setIgiene(String igiene) {
		this.igiene = igiene;
	}
	public String getUsoWC() {
		return usoWC;
	}
	public void setUsoWC(String usoWC) {
		this.usoWC = usoWC;
	}
	public String getAlimentazione() {
		return alimentazione;
	}
	public void setAlimentazione(String alimentazione) {
		this.alimentazione = alimentazione;
	} 
	
	
}
