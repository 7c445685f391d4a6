/*
 * Plain serializable holder of seven String values, each read and written through its own getter
 * and setter with no checks or conversion, so every field stays null until its setter is called
 * and any value, null or empty included, is stored as given.
 */
package it.pisa.seldelor.sinssnt.millewin.oggetti;

import java.io.Serializable;

public class MedicoXml implements Serializable 
{

	/**
	 * The fixed version number lets serialized instances be read back after recompiling while the
	 * fields stay compatible; changing it makes Java deserialization reject data written with the
	 * old value.
	 */
	private static final long serialVersionUID = 1L;

	private String codiceRegionale;
	private String codiceFiscale;
	private String cognome;
	private String nome;
	private String metipo;
	private String mail;
	private String flagMail;

	public String getCodiceRegionale() {
		return codiceRegionale;
	}

	public void setCodiceRegionale(String codiceRegionale) {
		this.codiceRegionale = codiceRegionale;
	}

	public String getCodiceFiscale() {
		return codiceFiscale;
	}

	public void setCodiceFiscale(String codiceFiscale) {
		this.codiceFiscale = codiceFiscale;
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

	public String getMetipo() {
		return metipo;
	}

	public void setMetipo(String metipo) {
		this.metipo = metipo;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getFlagMail() {
		return flagMail;
	}

	public void setFlagMail(String flagMail) {
		this.flagMail = flagMail;
	}

}
