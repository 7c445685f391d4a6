/*
 * Plain holder of a codiceAssistito string, a statoCivile string and two nested objects,
 * DatiAnagrafici and Residenza, with no checks on any of them.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class DatiCompletiAssistito 
{
	/**
	 * Separate from the codiceAssistito in DatiMinimiAssistito; Assistito may carry both, and
	 * nothing here keeps them equal.
	 */
	private String codiceAssistito;
	private DatiAnagrafici datiAnagrafici;
	private String statoCivile;
	private Residenza residenza;
	
	public DatiAnagrafici getDatiAnagrafici() {
		return datiAnagrafici;
	}
	public void setDatiAnagrafici(DatiAnagrafici datiAnagrafici) {
		this.datiAnagrafici = datiAnagrafici;
	}
	public String getStatoCivile() {
		return statoCivile;
	}
	public void setStatoCivile(String statoCivile) {
		this.statoCivile = statoCivile;
	}
	public Residenza getResidenza() {
		return residenza;
	}
	public void setResidenza(Residenza residenza) {
		this.residenza = residenza;
	}
	public String getCodiceAssistito() {
		return codiceAssistito;
	}
	public void setCodiceAssistito(String codiceAssistito) {
		this.codiceAssistito = codiceAssistito;
	}
	 
	
}
