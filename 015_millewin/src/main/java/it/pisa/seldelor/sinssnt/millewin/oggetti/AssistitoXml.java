/*
 * Serializable bean for one patient record. It holds identifiers, a tax code, a USL code, name,
 * sex, and birth and creation dates as Strings, plus two int fields, n_cartella and flag_errore.
 * It has only getters and setters and performs no checks.
 */
package it.pisa.seldelor.sinssnt.millewin.oggetti;

import java.io.Serializable;

public class AssistitoXml implements Serializable 
{

	/**
	 * A fixed version id means Java serialization does not reject a stream after a compatible
	 * field change, and fields added later read back with their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String id_paziente;
	private String codiceFiscale;
	private String codUsl;
	private String cognome;
	private String nome;
	private String sesso;
	/**
	 * Both dates are Strings with no format enforced here.
	 */
	private String datanascita;
	private String datacreazione;
	/**
	 * These int fields default to 0, not null, so an unset value cannot be told apart from an
	 * explicit 0.
	 */
	private int n_cartella;
	private int flag_errore;

	public String getId_paziente() {
		return id_paziente;
	}

	public void setId_paziente(String id_paziente) {
		this.id_paziente = id_paziente;
	}

	public String getCodiceFiscale() {
		return codiceFiscale;
	}

	public void setCodiceFiscale(String codiceFiscale) {
		this.codiceFiscale = codiceFiscale;
	}

	public String getCodUsl() {
		return codUsl;
	}

	public void setCodUsl(String codUsl) {
		this.codUsl = codUsl;
	}

	public String getCognome() {
		return cognome;
	}

	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSesso() {
		return sesso;
	}

	public void setSesso(String sesso) {
		this.sesso = sesso;
	}

	public String getDatanascita() {
		return datanascita;
	}

	public void setDatanascita(String datanascita) {
		this.datanascita = datanascita;
	}

	public String getDatacreazione() {
		return datacreazione;
	}

	public void setDatacreazione(String datacreazione) {
		this.datacreazione = datacreazione;
	}

	public int getN_cartella() {
		return n_cartella;
	}

	public void setN_cartella(int n_cartella) {
		this.n_cartella = n_cartella;
	}

	public int getFlag_errore() {
		return flag_errore;
	}

	public void setFlag_errore(int flag_errore) {
		this.flag_errore = flag_errore;
	}

}
