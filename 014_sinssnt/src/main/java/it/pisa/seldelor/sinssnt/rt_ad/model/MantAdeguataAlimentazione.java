/*
 * Holds nine String values behind get/set pairs: eight in one block and a separate
 * bisognoRilevato, laid out the same way as the sibling classes in this package that carry that
 * field. No method reads one field to compute another. A new instance returns null from every
 * getter until the matching setter runs.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class MantAdeguataAlimentazione {
	
	private String verificaParamNutrizionali;
	private String valutazDisfagia;
	private String preparazDiete;
	private String somministrazPasti;
	private String gestioneSNG;
	private String gestionePEG;
	private String valutazRistagnoGastrico;
	private String gestCateterismoVenoso;
	
	/**
	 * Not derived from the eight values above, so a caller that wants it consistent with them must
	 * set it explicitly each time they change.
	 */
	private String bisognoRilevato;

	public String getBisognoRilevato() {
		return this.bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	
	public String getVerificaParamNutrizionali() {
		return this.verificaParamNutrizionali;
	}
	public void setVerificaParamNutrizionali(String verificaParamNutrizionali) {
		this.verificaParamNutrizionali = verificaParamNutrizionali;
	}
	
	/**
	 * Reads the field without the this prefix; it is the same field, since no local variable or
	 * parameter shadows it.
	 */
	public String getValutazDisfagia() {
		return valutazDisfagia;
	}
	public void setValutazDisfagia(String valutazDisfagia) {
		this.valutazDisfagia = valutazDisfagia;
	}
	
	public String getPreparazDiete() {
		return this.preparazDiete;
	}
	public void setPreparazDiete(String preparazDiete) {
		this.preparazDiete = preparazDiete;
	}
	
	public String getSomministrazPasti() {
		return this.somministrazPasti;
	}
	public void setSomministrazPasti(String somministrazPasti) {
		this.somministrazPasti = somministrazPasti;
	}
	
	public String getGestioneSNG() {
		return this.gestioneSNG;
	}
	public void setGestioneSNG(String gestioneSNG) {
		this.gestioneSNG = gestioneSNG;
	}
	
	public String getGestionePEG() {
		return this.gestionePEG;
	}
	public void setGestionePEG(String gestionePEG) {
		this.gestionePEG = gestionePEG;
	}
	
	public String getValutazRistagnoGastrico() {
		return this.valutazRistagnoGastrico;
	}
	public void setValutazRistagnoGastrico(String valutazRistagnoGastrico) {
		this.valutazRistagnoGastrico = valutazRistagnoGastrico;
	}
	
	public String getGestCateterismoVenoso() {
		return this.gestCateterismoVenoso;
	}
	public void setGestCateterismoVenoso(String gestCateterismoVenoso) {
		this.gestCateterismoVenoso = gestCateterismoVenoso;
	}
}
