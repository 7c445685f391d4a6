/*
 * Plain holder of three string fields and two nested objects, RichiestaInserimento and
 * TariffaApplicata. Setters store references as given, so a nested object shared with another
 * holder stays shared, and nothing is validated.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DatiAmmissione 
{ 
	/**
	 * Held as a String, so no format is enforced here; the text is passed on exactly as set.
	 */
	private String dataAmmissione;
	private String tipoStrutturaProvenienza;
	private RichiestaInserimento richiestaInserimento;
	private TariffaApplicata tariffaApplicata;
	private String areaFinanziaria;
	
	public String getDataAmmissione() {
		return dataAmmissione;
	}
	public void setDataAmmissione(String dataAmmissione) {
		this.dataAmmissione = dataAmmissione;
	}
	public String getTipoStrutturaProvenienza() {
		return tipoStrutturaProvenienza;
	}
	public void setTipoStrutturaProvenienza(String tipoStrutturaProvenienza) {
		this.tipoStrutturaProvenienza = tipoStrutturaProvenienza;
	}
	public RichiestaInserimento getRichiestaInserimento() {
		return richiestaInserimento;
	}
	public void setRichiestaInserimento(RichiestaInserimento richiestaInserimento) {
		this.richiestaInserimento = richiestaInserimento;
	}
	public TariffaApplicata getTariffaApplicata() {
		return tariffaApplicata;
	}
	public void setTariffaApplicata(TariffaApplicata tariffaApplicata) {
		this.tariffaApplicata = tariffaApplicata;
	}
	public String getAreaFinanziaria() {
		return areaFinanziaria;
	}
	public void setAreaFinanziaria(String areaFinanziaria) {
		this.areaFinanziaria = areaFinanziaria;
	}
	 
}
