/*
 * Holds six values of one section as plain strings, with getter and setter pairs. The class
 * applies no check, default or conversion, so each getter returns exactly what was last set, or
 * null if nothing was.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class SostAdeguataMobilita {

	private String mobilizzazionePostura;
	private String prevenzioneLesioniDecubito;
	private String istruzioneUsoAusili;
	private String valutazAmbienteDomestico;
	/**
	 * The name keeps its mixed capitals, and the getter and setter repeat them exactly, giving the
	 * bean property interventiSoggRischioUdP.
	 */
	private String interventiSoggRischioUdP;
	/**
	 * The same field name appears in SupportoProcDiagnosticoTerapeutico, but each class keeps its
	 * own value.
	 */
	private String bisognoRilevato;

	public String getMobilizzazionePostura() {
		return mobilizzazionePostura;
	}
	public void setMobilizzazionePostura(String mobilizzazionePostura) {
		this.mobilizzazionePostura = mobilizzazionePostura;
	}
	public String getPrevenzioneLesioniDecubito() {
		return prevenzioneLesioniDecubito;
	}
	public void setPrevenzioneLesioniDecubito(String prevenzioneLesioniDecubito) {
		this.prevenzioneLesioniDecubito = prevenzioneLesioniDecubito;
	}
	public String getIstruzioneUsoAusili() {
		return istruzioneUsoAusili;
	}
	public void setIstruzioneUsoAusili(String istruzioneUsoAusili) {
		this.istruzioneUsoAusili = istruzioneUsoAusili;
	}
	public String getValutazAmbienteDomestico() {
		return valutazAmbienteDomestico;
	}
	public void setValutazAmbienteDomestico(String valutazAmbienteDomestico) {
		this.valutazAmbienteDomestico = valutazAmbienteDomestico;
	}
	public String getInterventiSoggRischioUdP() {
		return interventiSoggRischioUdP;
	}
	public void setInterventiSoggRischioUdP(String interventiSoggRischioUdP) {
		this.interventiSoggRischioUdP = interventiSoggRischioUdP;
	}
	public String getBisognoRilevato() {
		return bisognoRilevato;
	}
	public void setBisognoRilevato(String bisognoRilevato) {
		this.bisognoRilevato = bisognoRilevato;
	}
}
