package it.pisa.seldelor.webhs.data;

import it.pisa.seldelor.jrpc.util.Utils;

import java.util.Date;

/**
 * The Paziente class is an entity which models the object <i>patient</i>.<br>
 * 
 */
public class Paziente implements Entity {
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -1950794417053274979L;
	
	private String nomePaziente;
	private String cognomePaziente;
	private String codFisPaziente;
	/**
	 * Sex is a free String. No setter checks it, so any text or null is accepted.
	 */
	private String sessoPaziente;
	private String codiceComuneNascitaPaziente;
	private String comuneNascitaPaziente;
	/**
	 * The Date is stored and returned as the same object, not a copy, so a caller that changes it
	 * changes this patient's birth date.
	 */
	private Date dataNascitaPaziente;
	
	public Paziente() {}
	
	/**
	 * @param nome
	 * @param cognome
	 * @param codFiscale
	 * @param sesso
	 * @param codiceComuneNascita
	 * @param comuneNascita
	 * @param dataNascita 
	 */
	public Paziente(String nome, String cognome, String codFiscale, String sesso, String codiceComuneNascita,
			String comuneNascita, Date dataNascita) {
		// Arguments come in the order name, family name, fiscal code, sex, birth town code, birth
		// town, birth date. The Strings can be swapped without a compile error.
		this.nomePaziente=nome;
		this.cognomePaziente=cognome;
		this.codFisPaziente=codFiscale;
		this.sessoPaziente=sesso;
		this.codiceComuneNascitaPaziente=codiceComuneNascita;
		this.comuneNascitaPaziente=comuneNascita;
		this.dataNascitaPaziente=dataNascita;
	}
	
	/**
	 * @return String: il nome del paziente
	 */
	public String getNomePaziente() {
		return this.nomePaziente;
	}
	
	/**
	 * @return String: il cognome del paziente
	 */
	public String getCognomePaziente() {
		return this.cognomePaziente;
	}
	
	/**
	 * @return String: il codice fiscale del paziente
	 */
	public String getCodFisPaziente() {
		return this.codFisPaziente;
	}
	
	/**
	 * @return String: il sesso del paziente
	 */
	public String getSessoPaziente() {
		return this.sessoPaziente;
	}
	
	/**
	 * @return String: il codice del comune di nascita del paziente
	 */
	public String getCodiceComuneNascitaPaziente() {
		return this.codiceComuneNascitaPaziente;
	}
	
	/**
	 * @return String: il comune di nascita del paziente
	 */
	public String getComuneNascitaPaziente() {
		return this.comuneNascitaPaziente;
	}
	
	/**
	 * @return Date: la data di nascita del paziente
	 */
	public Date getDataNascitaPaziente() {
		return this.dataNascitaPaziente;
	}
	
	/**
	 * @param nome
	 */
	public void setNomePaziente(String nome) {
		this.nomePaziente = nome;
	}
	
	/**
	 * @param cognome
	 */
	public void setCognomePaziente(String cognome) {
		this.cognomePaziente = cognome;
	}
	
	/**
	 * @param codiceFiscale
	 */
	public void setCodFisPaziente(String codiceFiscale) {
		this.codFisPaziente = codiceFiscale;
	}
	
	/**
	 * @param sesso
	 */
	public void setSessoPaziente(String sesso) {
		this.sessoPaziente = sesso;
	}
	
	/**
	 * @param codiceComuneNascita
	 */
	public void setCodiceComuneNascitaPaziente(String codiceComuneNascita) {
		this.codiceComuneNascitaPaziente = codiceComuneNascita;
	}
	
	/**
	 * @param comuneNascita
	 */
	public void setComuneNascitaPaziente(String comuneNascita) {
		this.comuneNascitaPaziente = comuneNascita;
	}
	
	/**
	 * @param dataNascita
	 */
	public void setDataNascitaPaziente(Date dataNascita) {
		this.dataNascitaPaziente = dataNascita;
	}
	
	/**
	 * Syntesis of this object into string.
	 *
	 * @return this object rapresented as string.
	 */
    public String toString() {
    	// The birth town code is not printed. Other fields are appended directly, so a null one
    	// prints as "null"; the birth date goes through Utils.date2ddmmyyyy instead.
    	return new StringBuffer()
        .append("NOME PAZIENTE: ").append(this.getNomePaziente()).append('\n')
        .append("COGNOME PAZIENTE: ").append(this.getCognomePaziente()).append('\n')
        .append("COD. FISCALE PAZIENTE: ").append(this.getCodFisPaziente()).append('\n')
        .append("SESSO: ").append(this.getSessoPaziente()).append('\n')
        .append("COMUNE DI NASCITA: ").append(this.getComuneNascitaPaziente()).append('\n')
        .append("DATA DI NASCITA: ").
        append(Utils.date2ddmmyyyy(this.getDataNascitaPaziente())).append('\n')
        .toString();
    }
}
