/*
 * Plain holder of four code strings, codiceASL, codiceRegione, codiceZona and codiceProgetto. Each
 * is stored as given with no format or length check, so empty or null codes pass through to
 * whatever marshals this object.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class CodiceAssistenza 
{
	private String codiceASL;
	private String codiceRegione;
	private String codiceZona;
	private String codiceProgetto;
	
	public String getCodiceASL() {
		return codiceASL;
	}
	public void setCodiceASL(String codiceASL) {
		this.codiceASL = codiceASL;
	}
	public String getCodiceRegione() {
		return codiceRegione;
	}
	public void setCodiceRegione(String codiceRegione) {
		this.codiceRegione = codiceRegione;
	}
	public String getCodiceZona() {
		return codiceZona;
	}
	public void setCodiceZona(String codiceZona) {
		this.codiceZona = codiceZona;
	}
	public String getCodiceProgetto() {
		return codiceProgetto;
	}
	public void setCodiceProgetto(String codiceProgetto) {
		this.codiceProgetto = codiceProgetto;
	}
}
