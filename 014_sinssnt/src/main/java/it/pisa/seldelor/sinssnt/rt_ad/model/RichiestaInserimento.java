/*
 * Holds three String values, each behind its own get/set pair, with no validation and no state
 * shared between them.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class RichiestaInserimento {

	private String iniziativaRichiesta;
	private String valutazioneRichiesta;
	private String motivazioneRichiesta;

	public String getIniziativaRichiesta() {
		return this.iniziativaRichiesta;
	}
	/**
	 * Stores the given reference as is. Null is accepted and makes the getter return null again.
	 */
	public void setIniziativaRichiesta(String iniziativaRichiesta) {
		this.iniziativaRichiesta = iniziativaRichiesta;
	}

	public String getValutazioneRichiesta() {
		return this.valutazioneRichiesta;
	}
	public void setValutazioneRichiesta(String valutazioneRichiesta) {
		this.valutazioneRichiesta = valutazioneRichiesta;
	}

	public String getMotivazioneRichiesta() {
		return this.motivazioneRichiesta;
	}
	public void setMotivazioneRichiesta(String motivazioneRichiesta) {
		this.motivazioneRichiesta = motivazioneRichiesta;
	}
}
