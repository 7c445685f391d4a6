package it.pisa.seldelor.webhs.data;

import java.util.Date;

/**
 * The RicercaAccertamenti class holds the filters used to search accertamenti.<br> 
 * 
 */
public class RicercaAccertamenti implements Entity{
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -5736109383908539546L;
	
	/**
	 * Every filter starts null and is set one at a time through its setter. Nothing in this class
	 * checks or combines the filters, and there is no toString of its own.
	 */
	private String codiceFiscalePaziente;
	private String codiceFiscaleOperatore;
	private String cognomePaziente;
	private String nomePaziente;
	private String codiceAccertamento;
	private String tipoAccertamento;
	private String descrizAccertamento;
	/**
	 * The date interval is a plain array whose length and order are not checked. It is stored and
	 * returned as the same array, so changes the caller makes to it are seen here.
	 */
	private Date[] intervalloDataAccertamento;
	
	/**
	 * Constructs a new RicercaAccertamenti object.
	 */
	public RicercaAccertamenti() {}
	
	/**
	 * @return String codice fiscale del paziente
	 */
	public String getCodiceFiscalePaziente() {
		return this.codiceFiscalePaziente;
	}
	
	/**
	 * @return String codice fiscale dell'operatore
	 */
	public String getCodiceFiscaleOperatore() {
		return this.codiceFiscaleOperatore;
	}
	
	/**
	 * @return String cognome del paziente
	 */
	public String getCognomePaziente() {
		return this.cognomePaziente;
	}
	
	/**
	 * @return String nome del paziente
	 */
	public String getNomePaziente() {
		return this.nomePaziente;
	}
	
	/**
	 * @return String codice accertamento
	 */
	public String getCodiceAccertamento() {
		return this.codiceAccertamento;
	}
	
	/**
	 * @return String tipo di accertamento
	 */
	public String getTipoAccertamento() {
		return this.tipoAccertamento;
	}
	
	/**
	 * @return String descrizione dell'accertamento
	 */
	public String getDescrizAccertamento() {
		return this.descrizAccertamento;
	}
	
	/**
	 * @return Date[] intervallo data accertamento
	 */
	public Date[] getIntervalloDataAccertamento() {
		return this.intervalloDataAccertamento;
	}
	
	
	/**
	 * @param codiceFiscalePaziente : codice fiscale del paziente
	 */
	public void setCodiceFiscalePaziente(String codiceFiscalePaziente) {
		this.codiceFiscalePaziente = codiceFiscalePaziente;
	}
	
	/**
	 * @param codiceFiscaleOperatore: codice fiscale dell'operatore
	 */
	public void setCodiceFiscaleOperatore(String codiceFiscaleOperatore) {
		this.codiceFiscaleOperatore = codiceFiscaleOperatore;
	}
	
	/**
	 * @param cognomePaziente
	 */
	public void setCognomePaziente(String cognomePaziente) {
		this.cognomePaziente = cognomePaziente;
	}
	
	/**
	 * @param nomePaziente
	 */
	public void setNomePaziente(String nomePaziente) {
		this.nomePaziente = nomePaziente;
	}
	
	/**
	 * @param codiceAccertamento
	 */
	public void setCodiceAccertamento(String codiceAccertamento) {
		this.codiceAccertamento = codiceAccertamento;
	}
	
	/**
	 * @param tipoAccertamento
	 */
	public void setTipoAccertamento(String tipoAccertamento) {
		this.tipoAccertamento = tipoAccertamento;
	}
	
	/**
	 * @param descrizAccertamento
	 */
	public void setDescrizAccertamento(String descrizAccertamento) {
		this.descrizAccertamento = descrizAccertamento;
	}
	
	/**
	 * @param intervalloDataAccertamento
	 */
	public void setIntervalloDataAccertamento(Date[] intervalloDataAccertamento) {
		this.intervalloDataAccertamento = intervalloDataAccertamento;
	}

}
