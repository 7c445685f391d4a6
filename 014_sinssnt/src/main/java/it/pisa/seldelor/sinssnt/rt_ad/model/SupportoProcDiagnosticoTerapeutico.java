/*
 * Holds twenty values of one section as plain strings, each with a getter and setter that store
 * and return the value unchanged. No field is checked against allowed codes, converted to a number
 * or given a default. Every value is whatever text the caller set, or null when never set, so any
 * validation has to happen where these objects are filled or read.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class SupportoProcDiagnosticoTerapeutico {

	/**
	 * Every field below is a String, so comparisons need equals rather than ==, and empty text is
	 * distinct from null.
	 */
	private String esecuzioneEsami;
	private String terapSottocutanea;
	private String terapIntramuscolare;
	private String terapEndovenosa;
	private String terapSottocutInfusione;
	private String cateterismoVenosoPerif;
	private String cateterismoVenosoCentr;
	private String gestPompaInfusionale;
	private String gestCateteriSpinali;
	private String gestDrenaggi;
	private String medicazSemplici;
	private String medicazComplesse;
	private String bendaggi;
	private String bendaggioAdesivoElastico;
	private String toiletteLesione;
	/**
	 * Names with digits are kept as they stand; getUlcere1e2 and getUlcere2e3 give bean properties
	 * of the same names.
	 */
	private String ulcere1e2;
	private String ulcere2e3;
	private String controlloDolore;
	/**
	 * This field starts with three capitals. The getter getECGTelemetria still maps to the bean
	 * property ECGTelemetria, because JavaBeans introspection leaves a name unchanged when its
	 * first two letters are capitals. Renaming the getter, not the field, is what changes that
	 * property name.
	 */
	private String ECGTelemetria;
	private String bisognoRilevato;

	public String getEsecuzioneEsami() {
		return esecuzioneEsami;
	}
	public void setEsecuzioneEsami(String esecuzioneEsami) {
		this.esecuzioneEsami = esecuzioneEsami;
	}
	public String getTerapSottocutanea() {
		return terapSottocutanea;
	}
	public void setTerapSottocutanea(String terapSottocutanea) {
		this.terapSottocutanea = terapSottocutanea;
	}
	public String getTerapIntramuscolare() {
		return terapIntramuscolare;
	}
	public void setTerapIntramuscolare(String terapIntramuscolare) {
		this.terapIntramuscolare = terapIntramuscolare;
	}
	public String getTerapEndovenosa() {
		return terapEndovenosa;
	}
	public void setTerapEndovenosa(String terapEndovenosa) {
		this.terapEndovenosa = terapEndovenosa;
	}
	public String getTerapSottocutInfusione() {
		return terapSottocutInfusione;
	}
	public void setTerapSottocutInfusione(String terapSottocutInfusione) {
		this.terapSottocutInfusione = terapSottocutInfusione;
	}
	public String getCateterismoVenosoPerif() {
		return cateterismoVenosoPerif;
	}
	public void setCateterismoVenosoPerif(String cateterismoVenosoPerif) {
		this.cateterismoVenosoPerif = cateterismoVenosoPerif;
	}
	public String getCateterismoVenosoCentr() {
		return cateterismoVenosoCentr;
	}
	public void setCateterismoVenosoCentr(String cateterismoVenosoCentr) {
		this.cateterismoVenosoCentr = cateterismoVenosoCentr;
	}
	public String getGestPompaInfusionale() {
		return gestPompaInfusionale;
	}
	public void setGestPompaInfusionale(String gestPompaInfusionale) {
		this.gestPompaInfusionale = gestPompaInfusionale;
	}
	public String getGestCateteriSpinali() {
		return gestCateteriSpinali;
	}
	public void setGestCateteriSpinali(String gestCateteriSpinali) {
		this.gestCateteriSpinali = gestCateteriSpinali;
	}
	public String getGestDrenaggi() {
		return gestDrenaggi;
	}
	public void setGestDrenaggi(String gestDrenaggi) {
		this.gestDrenaggi = gestDrenaggi;
	}
	public String getMedicazSemplici() {
		return medicazSemplici;
	}
	public void setMedicazSemplici(String medicazSemplici) {
		this.medicazSemplici = medicazSemplici;
	}
	public String getMedicazComplesse() {
		return medicazComplesse;
	}
	public void setMedicazComplesse(String medicazComplesse) {
		this.medicazComplesse = medicazComplesse;
	}
	public String getBendaggi() {
		return bendaggi;
	}
	public void setBendaggi(String bendaggi) {
		this.bendaggi = bendaggi;
	}
	public String getBendaggioAdesivoElastico() {
		return bendaggioAdesivoElastico;
	}
	public void setBendaggioAdesivoElastico(String bendaggioAdesivoElastico) {
		this.bendaggioAdesivoElastico = bendaggioAdesivoElastico;
	}
	public String getToiletteLesione() {
		return toiletteLesione;
	}
	public void setToiletteLesione(String toiletteLesione) {
		this.toiletteLesione = toiletteLesione;
	}
	public String getUlcere1e2() {
		return ulcere1e2;
	}
	public void setUlcere1e2(String ulcere1e2) {
		this.ulcere1e2 = ulcere1e2;
	}
	public String getUlcere2e3() {
		return ulcere2e3;
	}
	public void setUlcere2e3(String ulcere2e3) {
		this.ulcere2e3 = ulcere2e3;
	}
	public String getControlloDolore() {
		return controlloDolore;
	}
	public void setControlloDolore(String controlloDolore) {
		this.controlloDolore = controlloDolore;
	}
	public String getECGTelemetria() {
		return ECGTelemetria;
	}
	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment reach the field.
	 */
	public void setECGTelemetria(String ECGTelemetria) {
		this.ECGTelemetria = ECGTelemetria;
	}
	public String getBisognoRilevato() {
		return bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
}
