/*
 * Holds eight String values, each behind a get/set pair, with no bisognoRilevato field and no
 * logic relating one value to another. A new instance returns null from every getter, and each
 * setter simply replaces the stored reference.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Quotidianita {
	
	/**
	 * All eight fields sit in one ungrouped block, and none is read by any method other than its
	 * own getter.
	 */
	private String capacitaUsoTelefono;
	private String acquisti;
	private String preparazioneCibo;
	private String governoCasa;
	private String biancheria;
	private String mezziTrasporto;
	private String responsabilitaUsoFarmaci;
	private String capacitaUsoDenaro;
	
	public String getCapacitaUsoTelefono() {
		return this.capacitaUsoTelefono;
	}
	public void setCapacitaUsoTelefono(String capacitaUsoTelefono) {
		this.capacitaUsoTelefono = capacitaUsoTelefono;
	}
	
	public String getAcquisti() {
		return this.acquisti;
	}
	public void setAcquisti(String acquisti) {
		this.acquisti = acquisti;
	}
	
	public String getPreparazioneCibo() {
		return this.preparazioneCibo;
	}
	public void setPreparazioneCibo(String preparazioneCibo) {
		this.preparazioneCibo = preparazioneCibo;
	}
	
	public String getGovernoCasa() {
		return this.governoCasa;
	}
	public void setGovernoCasa(String governoCasa) {
		this.governoCasa = governoCasa;
	}
	
	public String getBiancheria() {
		return this.biancheria;
	}
	public void setBiancheria(String biancheria) {
		this.biancheria = biancheria;
	}
	
	public String getMezziTrasporto() {
		return this.mezziTrasporto;
	}
	public void setMezziTrasporto(String mezziTrasporto) {
		this.mezziTrasporto = mezziTrasporto;
	}
	
	public String getResponsabilitaUsoFarmaci() {
		return this.responsabilitaUsoFarmaci;
	}
	public void setResponsabilitaUsoFarmaci(String responsabilitaUsoFarmaci) {
		// Accepts null or empty input without checks, so callers that need a value present must
		// check for it themselves.
		this.responsabilitaUsoFarmaci = responsabilitaUsoFarmaci;
	}
	
	public String getCapacitaUsoDenaro() {
		return this.capacitaUsoDenaro;
	}
	public void setCapacitaUsoDenaro(String capacitaUsoDenaro) {
		// Last pair. The class defines no equals or hashCode, so two instances holding equal
		// values still compare unequal with equals.
		this.capacitaUsoDenaro = capacitaUsoDenaro;
	}
}
