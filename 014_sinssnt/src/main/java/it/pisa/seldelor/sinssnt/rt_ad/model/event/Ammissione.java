/*
 * Admission event. It adds an event code, a service type and two nested objects, the providing
 * structure and the admission data, to the shared ADEvent fields. It is a plain bean with no
 * logic.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

import it.pisa.seldelor.sinssnt.rt_ad.model.DatiAmmissione;
import it.pisa.seldelor.sinssnt.rt_ad.model.StrutturaErogatrice;

public class Ammissione extends ADEvent {

	private String codiceEventoAmmissione;
	private String tipoPrestazione;
	/**
	 * The two nested objects are stored by reference, not copied, so a change made to them after
	 * the setter call also shows through this event.
	 */
	private StrutturaErogatrice strutturaErogatrice;
	private DatiAmmissione datiAmmissione;

	public String getCodiceEventoAmmissione() {
		return codiceEventoAmmissione;
	}
	public void setCodiceEventoAmmissione(String codiceEventoAmmissione) {
		this.codiceEventoAmmissione = codiceEventoAmmissione;
	}
	public String getTipoPrestazione() {
		return tipoPrestazione;
	}
	public void setTipoPrestazione(String tipoPrestazione) {
		this.tipoPrestazione = tipoPrestazione;
	}
	public StrutturaErogatrice getStrutturaErogatrice() {
		return strutturaErogatrice;
	}
	public void setStrutturaErogatrice(StrutturaErogatrice strutturaErogatrice) {
		this.strutturaErogatrice = strutturaErogatrice;
	}
	public DatiAmmissione getDatiAmmissione() {
		return datiAmmissione;
	}
	public void setDatiAmmissione(DatiAmmissione datiAmmissione) {
		this.datiAmmissione = datiAmmissione;
	}
}
