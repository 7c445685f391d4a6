/*
 * Holds thirty String values, one per get/set pair, with no constructor, validation, derived
 * fields or method that reads more than one field. The fields are split by blank lines into four
 * blocks of four, five, fifteen and six. The accessor pairs below follow the same order as the
 * declarations. Every value starts null on a new instance and changes only through its own setter.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class SchedaClinica {

	/**
	 * Opens the first of four field blocks separated by blank lines. The blocks only group
	 * declarations and have no effect on how values are stored or read.
	 */
	private String tumoriMaligni;
	private String diabeteMellito; 
	private String malnutrizione;
	private String anemie;

	/**
	 * Second block, with five fields. None of them is checked against another, so any mix of set
	 * and null values is accepted.
	 */
	private String demenza;
	private String depressione; 
	private String parkinsonAltreMalattieNeurologiche;
	private String cecitaIpovisione;
	private String perditaUdito;

	/**
	 * Third and largest block, with fifteen fields. Each has its own pair below, in the same order
	 * as declared here.
	 */
	private String ipertensioneArteriosa;
	private String malattieIschemicheCuore; 
	private String aritmieCardiache;
	private String insufficienzaCardiaca; 
	private String ictus; 
	private String altreMalattieCerebrovascolari; 
	private String malattieArteriePeriferiche; 
	private String malattieVeneArtiInferiori; 
	private String malattiePolmonariCronicheOstruttive; 
	private String malattieGastrointestinali; 
	private String malattieEpatobiliari; 
	private String insufficienzaRenale; 
	private String ulcereDecubito; 
	private String fratturaFemore; 
	private String malattieOsteoarticolari; 

	/**
	 * Last block, with six fields. No field here is tied to another, so setting one never clears
	 * or changes its neighbours.
	 */
	private String incontinenzaFecale;
	private String incontinenzaUrinaria;
	/**
	 * Accepts any String like the other fields. No length limit or trimming is applied, so leading
	 * or trailing spaces are kept exactly.
	 */
	private String altro;
	private String dialisi;
	private String terminalitaOncologica;
	private String terminalitaNonOncologica;

	/**
	 * Each getter returns the stored reference unchanged, with no trimming, case folding or
	 * null-to-empty conversion. Callers comparing values must therefore handle null and letter
	 * case themselves.
	 */
	public String getTumoriMaligni() {
		return this.tumoriMaligni;
	}
	/**
	 * Each setter overwrites the previous value, and calling it with null restores the state of a
	 * new instance.
	 */
	public void setTumoriMaligni(String tumoriMaligni) {
		this.tumoriMaligni = tumoriMaligni;
	}

	public String getDiabeteMellito() {
		return this.diabeteMellito;
	}
	public void setDiabeteMellito(String diabeteMellito) {
		this.diabeteMellito = diabeteMellito;
	}

	public String getMalnutrizione() {
		return this.malnutrizione;
	}
	public void setMalnutrizione(String malnutrizione) {
		this.malnutrizione = malnutrizione;
	}

	public String getAnemie() {
		return this.anemie;
	}
	public void setAnemie(String anemie) {
		this.anemie = anemie;
	}

	public String getDemenza() {
		return this.demenza;
	}
	public void setDemenza(String demenza) {
		this.demenza = demenza;
	}

	public String getDepressione() {
		return this.depressione;
	}
	public void setDepressione(String depressione) {
		this.depressione = depressione;
	}

	public String getParkinsonAltreMalattieNeurologiche() {
		return this.parkinsonAltreMalattieNeurologiche;
	}
	public void setParkinsonAltreMalattieNeurologiche(String parkinsonAltreMalattieNeurologiche) {
		this.parkinsonAltreMalattieNeurologiche = parkinsonAltreMalattieNeurologiche;
	}

	public String getCecitaIpovisione() {
		return this.cecitaIpovisione;
	}
	public void setCecitaIpovisione(String cecitaIpovisione) {
		this.cecitaIpovisione = cecitaIpovisione;
	}

	public String getPerditaUdito() {
		return this.perditaUdito;
	}
	public void setPerditaUdito(String perditaUdito) {
		this.perditaUdito = perditaUdito;
	}

	public String getIpertensioneArteriosa() {
		return this.ipertensioneArteriosa;
	}
	public void setIpertensioneArteriosa(String ipertensioneArteriosa) {
		this.ipertensioneArteriosa = ipertensioneArteriosa;
	}

	public String getMalattieIschemicheCuore() {
		return this.malattieIschemicheCuore;
	}
	public void setMalattieIschemicheCuore(String malattieIschemicheCuore) {
		this.malattieIschemicheCuore = malattieIschemicheCuore;
	}

	public String getAritmieCardiache() {
		return this.aritmieCardiache;
	}
	public void setAritmieCardiache(String aritmieCardiache) {
		this.aritmieCardiache = aritmieCardiache;
	}

	public String getInsufficienzaCardiaca() {
		return this.insufficienzaCardiaca;
	}
	public void setInsufficienzaCardiaca(String insufficienzaCardiaca) {
		this.insufficienzaCardiaca = insufficienzaCardiaca;
	}

	public String getIctus() {
		return this.ictus;
	}
	/**
	 * The String passed in is stored as is rather than copied. Sharing it with the caller is
	 * harmless because Java strings are immutable.
	 */
	public void setIctus(String ictus) {
		this.ictus = ictus;
	}

	public String getAltreMalattieCerebrovascolari() {
		return this.altreMalattieCerebrovascolari;
	}
	public void setAltreMalattieCerebrovascolari(String altreMalattieCerebrovascolari) {
		this.altreMalattieCerebrovascolari = altreMalattieCerebrovascolari;
	}

	public String getMalattieArteriePeriferiche() {
		return this.malattieArteriePeriferiche;
	}
	public void setMalattieArteriePeriferiche(String malattieArteriePeriferiche) {
		this.malattieArteriePeriferiche = malattieArteriePeriferiche;
	}

	public String getMalattieVeneArtiInferiori() {
		return this.malattieVeneArtiInferiori;
	}
	public void setMalattieVeneArtiInferiori(String malattieVeneArtiInferiori) {
		this.malattieVeneArtiInferiori = malattieVeneArtiInferiori;
	}

	public String getMalattiePolmonariCronicheOstruttive() {
		return this.malattiePolmonariCronicheOstruttive;
	}
	/**
	 * Under the JavaBeans naming rule, this setter and its getter map to the property
	 * malattiePolmonariCronicheOstruttive: the get or set prefix is dropped and only the first
	 * letter is lowercased.
	 */
	public void setMalattiePolmonariCronicheOstruttive(String malattiePolmonariCronicheOstruttive) {
		this.malattiePolmonariCronicheOstruttive = malattiePolmonariCronicheOstruttive;
	}

	public String getMalattieGastrointestinali() {
		return this.malattieGastrointestinali;
	}
	public void setMalattieGastrointestinali(String malattieGastrointestinali) {
		this.malattieGastrointestinali = malattieGastrointestinali;
	}

	public String getMalattieEpatobiliari() {
		return this.malattieEpatobiliari;
	}
	public void setMalattieEpatobiliari(String malattieEpatobiliari) {
		this.malattieEpatobiliari = malattieEpatobiliari;
	}

	public String getInsufficienzaRenale() {
		return this.insufficienzaRenale;
	}
	public void setInsufficienzaRenale(String insufficienzaRenale) {
		this.insufficienzaRenale = insufficienzaRenale;
	}

	public String getUlcereDecubito() {
		return this.ulcereDecubito;
	}
	public void setUlcereDecubito(String ulcereDecubito) {
		this.ulcereDecubito = ulcereDecubito;
	}

	public String getFratturaFemore() {
		return this.fratturaFemore;
	}
	public void setFratturaFemore(String fratturaFemore) {
		this.fratturaFemore = fratturaFemore;
	}

	public String getMalattieOsteoarticolari() {
		return this.malattieOsteoarticolari;
	}
	public void setMalattieOsteoarticolari(String malattieOsteoarticolari) {
		this.malattieOsteoarticolari = malattieOsteoarticolari;
	}

	public String getIncontinenzaFecale() {
		return this.incontinenzaFecale;
	}
	public void setIncontinenzaFecale(String incontinenzaFecale) {
		this.incontinenzaFecale = incontinenzaFecale;
	}

	public String getIncontinenzaUrinaria() {
		return this.incontinenzaUrinaria;
	}
	public void setIncontinenzaUrinaria(String incontinenzaUrinaria) {
		this.incontinenzaUrinaria = incontinenzaUrinaria;
	}

	/**
	 * Returns the value exactly as last set; nothing in the class builds it from the other fields.
	 */
	public String getAltro() {
		return this.altro;
	}
	public void setAltro(String altro) {
		this.altro = altro;
	}

	public String getDialisi() {
		return this.dialisi;
	}
	public void setDialisi(String dialisi) {
		this.dialisi = dialisi;
	}

	public String getTerminalitaOncologica() {
		return this.terminalitaOncologica;
	}
	public void setTerminalitaOncologica(String terminalitaOncologica) {
		this.terminalitaOncologica = terminalitaOncologica;
	}

	/**
	 * Last pair. The class has no equals, hashCode or toString override, so instances compare by
	 * identity and print as class name plus hash code rather than field values.
	 */
	public String getTerminalitaNonOncologica() {
		return this.terminalitaNonOncologica;
	}
	public void setTerminalitaNonOncologica(String terminalitaNonOncologica) {
		this.terminalitaNonOncologica = terminalitaNonOncologica;
	}
}
