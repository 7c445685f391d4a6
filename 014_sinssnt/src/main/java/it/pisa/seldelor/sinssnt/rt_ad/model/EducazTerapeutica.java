/*
 * Holds nine independent String values, each reachable only through its own get/set pair, with no
 * constructor, validation or logic linking them. The fields are grouped by blank lines into two
 * blocks of four plus a separate bisognoRilevato value. Nothing in the class computes that value
 * from the others, so callers must set it themselves.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class EducazTerapeutica {

	private String gestioneTerapie;
	private String gestioneStomie;
	private String gestioneTracheotomie;
	private String gestEnterostomie;
	
	private String prevenzLesioniDecubito;
	private String correttaMobilizzPostura;
	private String correttoUsoAusili;
	private String cureIgieniche;
	
	/**
	 * Kept apart from the two blocks above but stored the same way. It is null until
	 * setBisognoRilevato is called and does not change when the other fields do.
	 */
	private String bisognoRilevato;

	public String getBisognoRilevato() {
		return this.bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
	
	public String getGestioneTerapie() {
		return this.gestioneTerapie;
	}
	/**
	 * Stores the reference as given, so null clears the value and an empty string stays distinct
	 * from null.
	 */
	public void setGestioneTerapie(String gestioneTerapie) {
		this.gestioneTerapie = gestioneTerapie;
	}
	
	public String getGestioneStomie() {
		return this.gestioneStomie;
	}
	public void setGestioneStomie(String gestioneStomie) {
		this.gestioneStomie = gestioneStomie;
	}
	
	public String getGestioneTracheotomie() {
		return this.gestioneTracheotomie;
	}
	public void setGestioneTracheotomie(String gestioneTracheotomie) {
		this.gestioneTracheotomie = gestioneTracheotomie;
	}
	
	public String getGestEnterostomie() {
		return this.gestEnterostomie;
	}
	public void setGestEnterostomie(String gestEnterostomie) {
		this.gestEnterostomie = gestEnterostomie;
	}
	
	public String getPrevenzLesioniDecubito() {
		return this.prevenzLesioniDecubito;
	}
	public void setPrevenzLesioniDecubito(String prevenzLesioniDecubito) {
		this.prevenzLesioniDecubito = prevenzLesioniDecubito;
	}
	
	public String getCorrettaMobilizzPostura() {
		return this.correttaMobilizzPostura;
	}
	public void setCorrettaMobilizzPostura(String correttaMobilizzPostura) {
		this.correttaMobilizzPostura = correttaMobilizzPostura;
	}
	
	public String getCorrettoUsoAusili() {
		return this.correttoUsoAusili;
	}
	public void setCorrettoUsoAusili(String correttoUsoAusili) {
		this.correttoUsoAusili = correttoUsoAusili;
	}
	
	public String getCureIgieniche() {
		return this.cureIgieniche;
	}
	public void setCureIgieniche(String cureIgieniche) {
		this.cureIgieniche = cureIgieniche;
	}
}
