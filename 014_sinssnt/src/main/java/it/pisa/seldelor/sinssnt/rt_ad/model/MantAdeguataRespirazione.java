/*
 * Holds six String values in one block plus a separate bisognoRilevato, each behind its own
 * get/set pair with no checks. Setters overwrite whatever was stored, so calling one twice keeps
 * only the last value.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class MantAdeguataRespirazione {

	private String gestTracheotomia;
	private String broncoaspirazione;
	private String drenaggioPosturale;
	private String controlloParamResp;
	private String gestOssigenoTerap;
	private String ventilazioneAssistita;
	
	/**
	 * Set only through setBisognoRilevato. It is independent of the six fields above and stays
	 * null if never assigned.
	 */
	private String bisognoRilevato;

	public String getBisognoRilevato() {
		return this.bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	
	public String getGestTracheotomia() {
		return this.gestTracheotomia;
	}
	public void setGestTracheotomia(String gestTracheotomia) {
		this.gestTracheotomia = gestTracheotomia;
	}
	
	public String getBroncoaspirazione() {
		return this.broncoaspirazione;
	}
	public void setBroncoaspirazione(String broncoaspirazione) {
		this.broncoaspirazione = broncoaspirazione;
	}
	
	public String getDrenaggioPosturale() {
		return this.drenaggioPosturale;
	}
	public void setDrenaggioPosturale(String drenaggioPosturale) {
		this.drenaggioPosturale = drenaggioPosturale;
	}
	
	public String getControlloParamResp() {
		return this.controlloParamResp;
	}
	public void setControlloParamResp(String controlloParamResp) {
		this.controlloParamResp = controlloParamResp;
	}
	
	public String getGestOssigenoTerap() {
		return this.gestOssigenoTerap;
	}
	public void setGestOssigenoTerap(String gestOssigenoTerap) {
		this.gestOssigenoTerap = gestOssigenoTerap;
	}
	
	public String getVentilazioneAssistita() {
		return this.ventilazioneAssistita;
	}
	/**
	 * Last pair in the class. Like the others it accepts null and stores the caller's String
	 * reference, which is harmless to share because Java strings are immutable.
	 */
	public void setVentilazioneAssistita(String ventilazioneAssistita) {
		this.ventilazioneAssistita = ventilazioneAssistita;
	}
}
