/*
 * Plain holder of two string values, assistenteNonFamiliareConvivente and
 * nucleoFamiliareConvivente. Both are kept as free text exactly as set, with null allowed; any
 * coding of their values is left to the caller.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Conviventi 
{
	private String assistenteNonFamiliareConvivente;
	private String nucleoFamiliareConvivente;
	
	public String getAssistenteNonFamiliareConvivente() {
		return assistenteNonFamiliareConvivente;
	}
	public void setAssistenteNonFamiliareConvivente(
			String assistenteNonFamiliareConvivente) {
		this.assistenteNonFamiliareConvivente = assistenteNonFamiliareConvivente;
	}
	public String getNucleoFamiliareConvivente() {
		return nucleoFamiliareConvivente;
	}
	public void setNucleoFamiliareConvivente(String nucleoFamiliareConvivente) {
		this.nucleoFamiliareConvivente = nucleoFamiliareConvivente;
	} 

}
