package it.pisa.seldelor.stampe;

import it.pisa.seldelor.merge.mergeDocument;

/**
 * Print parameters. Most string fields default to "TUTTI" and keep that default unless a non-blank
 * value is set.
 */
public class DatiStampa {
	//per i valori inseriti nel campo tipoPace
	public static final String TIPO_PACE_PRESIDIO="P";
	public static final String TIPO_PACE_COMUNE="C";
	public static final String TIPO_PACE_ENTE_EROGATORE="E"; //zone distretto
	public static final String TIPO_PACE_AREA_DISTRETTUALE="A";//area territoriale

	private mergeDocument md=null;
	//posizione foglio al quale stampare il documento ex. 1,2,3..
	private String posizioneFoglio="";
	private String nomeApplicativo="TUTTI";

	private String nomeEJB="TUTTI";
	private String zona="TUTTI";
	//da lasciare a tutti 
	private String nomeSezioneFo="TUTTI";
	//codice  operatore conenuto in sin_utb
	private String codOperatore="";

	//codice distretto ex. 1,2,3,4; corrisponde alla decodifica sinT_zdi
	private String distretto="TUTTI";
	// pace da inserire nella webquery per il singolo presidio
	private  String pace="TUTTI";
	//tipo di pace, vedi le costanti TIPO_PACE_*
	private String tipoPace="T";
	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String valore="";
		valore=new StringBuffer()
		.append("\n \n ")
		.append("Posizione Foglio>").append(getPosizioneFoglio()).append("< " )
		.append("nomeApplicativo>").append(getNomeApplicativo()).append("< ")
		.append("nomeEjb>").append(getNomeEJB()).append("< ")
		.append("\nzona>").append(getZona()).append("< ")
		.append("nomeSezionefo>").append(getNomeSezioneFo()).append("< ")
		.append("Codice operatore>").append(getCodOperatore()).append("< ")
		.append("\ndistretto>").append(getDistretto()).append("< ")
		.append("PACE>").append(getPace()).append("< ")
		.append("TipoPace>").append(getTipoPace()).append("<")
		.append("\n").toString();
		return valore;
	}
	/**
	 * True only for a non-null string with at least one non-whitespace character. The guarded
	 * setters ignore anything else and keep the current value.
	 */
	private boolean valida(String valore){
		if(valore!=null && valore.trim().length()>0){
			return true;
		}
		return false;
	}





	/**
	 * @return Returns the md.
	 */
	public mergeDocument getMd() {
		return md;
	}
	/**
	 * @param md The md to set.
	 */
	public void setMd(mergeDocument md) {
		this.md = md;
	}
	/**
	 * @return Returns the posizioneFoglio.
	 */
	public String getPosizioneFoglio() {
		return posizioneFoglio;
	}
	/**
	 * @param posizioneFoglio The posizioneFoglio to set.
	 */
	public void setPosizioneFoglio(String posizioneFoglio) {
		// Accepted unchecked, so null or blank replaces the value.
		this.posizioneFoglio = posizioneFoglio;
	}
	/**
	 * @return Returns the nomeApplicativo.
	 */
	public String getNomeApplicativo() {
		return nomeApplicativo;
	}
	/**
	 * @param nomeApplicativo The nomeApplicativo to set.
	 */
	public void setNomeApplicativo(String nomeApplicativo) {
		// Null or blank is ignored, so the field keeps "TUTTI" or the last valid value.
		if(valida(nomeApplicativo)){
			this.nomeApplicativo = nomeApplicativo;
		}
	}
	/**
	 * @return Returns the nomeEJB.
	 */
	public String getNomeEJB() {
		return nomeEJB;
	}
	/**
	 * @param nomeEJB The nomeEJB to set.
	 */
	public void setNomeEJB(String nomeEJB) {
		if(valida(nomeEJB)){
			this.nomeEJB = nomeEJB;
		}
	}
	/**
	 * @return Returns the zona.
	 */
	public String getZona() {
		return zona;
	}
	/**
	 * @param zona The zona to set.
	 */
	public void setZona(String zona) {
		// Unlike most setters, this accepts null and blank as they are.
		this.zona = zona;
	}
	/**
	 * @return Returns the nomeSezioneFo.
	 */
	public String getNomeSezioneFo() {
		return nomeSezioneFo;
	}
	/**
	 * @param nomeSezioneFo The nomeSezioneFo to set.
	 */
	public void setNomeSezioneFo(String nomeSezioneFo) {
		if(valida(nomeSezioneFo)){
			this.nomeSezioneFo = nomeSezioneFo;
		}
	}
	/**
	 * @return Returns the codOperatore.
	 */
	public String getCodOperatore() {
		return codOperatore;
	}
	/**
	 * @param codOperatore The codOperatore to set.
	 */
	public void setCodOperatore(String codOperatore) {
		// Accepted unchecked, so null or blank replaces the value.
		this.codOperatore = codOperatore;
	}
	/**
	 * @return Returns the distretto.
	 */
	public String getDistretto() {
		return distretto;
	}
	/**
	 * @param distretto The distretto to set.
	 */
	public void setDistretto(String distretto) {
		if(valida(distretto)){
			this.distretto = distretto;
		}
	}
	/**
	 * @return Returns the pace.
	 */
	public String getPace() {
		return pace;
	}
	/**
	 * @param pace The pace to set.
	 */
	public void setPace(String pace) {
		if(valida(pace)){
			this.pace = pace;
		}
	}
	/**
	 * @return Returns the tipoPace.
	 */
	public String getTipoPace() {
		return tipoPace;
	}
	/**
	 * @param codEnteEroganteOTUTTI The tipoPace to set.
	 */
	public void setTipoPace(String codEnteEroganteOTUTTI) {
		// Null or blank is ignored, keeping the default "T" or the last valid code.
		if(valida(codEnteEroganteOTUTTI)){
			this.tipoPace = codEnteEroganteOTUTTI;
		}
	}	
		

}
