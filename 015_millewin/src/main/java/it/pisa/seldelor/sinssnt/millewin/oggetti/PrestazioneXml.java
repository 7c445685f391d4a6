/*
 * Serializable bean for one service record, with plain accessors only. Dates, codes, descriptions
 * and decoded values are kept as strings, except two int flags and a Double amount. No setter
 * parses, converts or checks its value, so date strings keep whatever format the caller supplied.
 */
package it.pisa.seldelor.sinssnt.millewin.oggetti;

import java.io.Serializable;

public class PrestazioneXml implements Serializable 
{


	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1554951599582116943L;

	
	/**
	 * Kept as a String; nothing here parses it or checks its format.
	 */
	private String dataprestazione;
	
	private String tipoprestazione;
	
	private String codprestazione;
	
	private String descprestazione;
	
	/**
	 * Unlike the String fields, which start as null, an unset int flag reads as 0.
	 */
	private int  flag_errore;
	
	private int  flag_autor;
	
	/**
	 * This flag is a String, not an int like the other two, so callers must compare it as text.
	 */
	private String flag_caricato;
	
	private String decod_codpip;
	
	private String decod_tippip;
	
	/**
	 * Boxed Double, so it may be null; unboxing it into a double then throws NullPointerException.
	 */
	private Double decod_importo;
	
	private String decod_sottotipo;
	
	/**
	 * Capitalised field; its setter assigns it without this. because the parameter name differs in
	 * case.
	 */
	private String IdPrestazione;
	
	//operatore che ha fatto la prestazione
	private String OperAuto;
	
	private String pipp_tipomed;
	
	//data di registrazione della prestazione
	private String dataRegistrazione;
	
	
	

	
	public String getIdPrestazione() {
		return IdPrestazione;
	}

	public void setIdPrestazione(String idPrestazione) {
		IdPrestazione = idPrestazione;
	}

	public Double getDecod_importo() {
		return decod_importo;
	}

	public void setDecod_importo(Double decod_importo) {
		this.decod_importo = decod_importo;
	}

	public String getDecod_sottotipo() {
		return decod_sottotipo;
	}

	public void setDecod_sottotipo(String decod_sottotipo) {
		this.decod_sottotipo = decod_sottotipo;
	}

	public String getDecod_codpip() {
		return decod_codpip;
	}

	public void setDecod_codpip(String decod_codpip) {
		this.decod_codpip = decod_codpip;
	}

	public String getDecod_tippip() {
		return decod_tippip;
	}

	public void setDecod_tippip(String decod_tippip) {
		this.decod_tippip = decod_tippip;
	}

	public String getFlag_caricato() {
		return flag_caricato;
	}

	public void setFlag_caricato(String flag_caricato) {
		this.flag_caricato = flag_caricato;
	}

	public int getFlag_autor() {
		return flag_autor;
	}

	public void setFlag_autor(int flag_autor) {
		this.flag_autor = flag_autor;
	}

	public int getFlag_errore() {
		return flag_errore;
	}

	public void setFlag_errore(int flag_errore) {
		this.flag_errore = flag_errore;
	}

	public String getDataprestazione() {
		return dataprestazione;
	}

	public void setDataprestazione(String dataprestazione) {
		this.dataprestazione = dataprestazione;
	}

	public String getTipoprestazione() {
		return tipoprestazione;
	}

	public void setTipoprestazione(String tipoprestazione) {
		this.tipoprestazione = tipoprestazione;
	}

	public String getCodprestazione() {
		return codprestazione;
	}

	public void setCodprestazione(String codprestazione) {
		this.codprestazione = codprestazione;
	}

	public String getDescprestazione() {
		return descprestazione;
	}

	public void setDescprestazione(String descprestazione) {
		this.descprestazione = descprestazione;
	}

	public String getOperAuto() {
		return OperAuto;
	}

	public void setOperAuto(String operAuto) {
		OperAuto = operAuto;
	}

	/**
	 * The parameter shadows the field, so this. is needed or the assignment would only reassign
	 * the parameter.
	 */
	public void setDataRegistrazione(String dataRegistrazione) {
		this.dataRegistrazione = dataRegistrazione;
	}

	public String getDataRegistrazione() {
		return dataRegistrazione;
	}

	public String getPipp_tipomed() {
		return pipp_tipomed;
	}

	public void setPipp_tipomed(String pipp_tipomed) {
		this.pipp_tipomed = pipp_tipomed;
	}
	
	

	
	
	
	
}
