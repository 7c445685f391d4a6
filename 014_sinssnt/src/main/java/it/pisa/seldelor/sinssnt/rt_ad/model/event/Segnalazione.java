/*
 * Referral event. Among these events it alone carries an Assistito. It also holds Conviventi, a
 * referral type and date, the outcome of the first reading of the need, and the requesting party,
 * on top of the shared ADEvent fields.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

import it.pisa.seldelor.sinssnt.rt_ad.model.Assistito;
import it.pisa.seldelor.sinssnt.rt_ad.model.Conviventi;

public class Segnalazione extends ADEvent {

	/**
	 * Nested objects are kept by reference. A null means that part was never set, since nothing
	 * here supplies a default.
	 */
	private Assistito assistito;
	private Conviventi conviventi;
	private String tipoSegnalazione;
	private String dataSegnalazione;
	private String esitoPrimaLetturaBisogno;
	private String soggettoRichiedente;

	public Assistito getAssistito() {
		return assistito;
	}
	public void setAssistito(Assistito assistito) {
		this.assistito = assistito;
	}
	public Conviventi getConviventi() {
		return conviventi;
	}
	public void setConviventi(Conviventi conviventi) {
		this.conviventi = conviventi;
	}
	public String getTipoSegnalazione() {
		return tipoSegnalazione;
	}
	public void setTipoSegnalazione(String tipoSegnalazione) {
		this.tipoSegnalazione = tipoSegnalazione;
	}
	public String getDataSegnalazione() {
		return dataSegnalazione;
	}
	public void setDataSegnalazione(String dataSegnalazione) {
		this.dataSegnalazione = dataSegnalazione;
	}
	public String getEsitoPrimaLetturaBisogno() {
		return esitoPrimaLetturaBisogno;
	}
	public void setEsitoPrimaLetturaBisogno(String esitoPrimaLetturaBisogno) {
		this.esitoPrimaLetturaBisogno = esitoPrimaLetturaBisogno;
	}
	public String getSoggettoRichiedente() {
		return soggettoRichiedente;
	}
	public void setSoggettoRichiedente(String soggettoRichiedente) {
		this.soggettoRichiedente = soggettoRichiedente;
	}
}
