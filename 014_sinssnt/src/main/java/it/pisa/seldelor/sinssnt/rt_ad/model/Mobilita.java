/*
 * Holds three String values behind get/set pairs. Unlike several sibling classes, it has no
 * bisognoRilevato field.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Mobilita {

	private String spostamentiInCasa;
	private String trasferimenti;
	private String mobilitaLetto;
	
	public String getSpostamentiInCasa() {
		return this.spostamentiInCasa;
	}
	public void setSpostamentiInCasa(String spostamentiInCasa) {
		this.spostamentiInCasa = spostamentiInCasa;
	}
	
	public String getTrasferimenti() {
		return this.trasferimenti;
	}
	public void setTrasferimenti(String trasferimenti) {
		this.trasferimenti = trasferimenti;
	}
	
	public String getMobilitaLetto() {
		return this.mobilitaLetto;
	}
	/**
	 * Stores any value, including null or an empty string, without checks; the last call wins.
	 */
	public void setMobilitaLetto(String mobilitaLetto) {
		this.mobilitaLetto = mobilitaLetto;
	}
}
