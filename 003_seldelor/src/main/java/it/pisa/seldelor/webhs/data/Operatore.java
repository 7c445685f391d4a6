package it.pisa.seldelor.webhs.data;

/**
 * The Operatore class is an entity which models the object <i>operator</i>.<br>
 * 
 */
public class Operatore implements Entity {
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -8060638836905297196L;
	
	private String codFisOperatore;
	private String nomeOperatore;
	private String cognomeOperatore;
	private String codQualificaOperatore;
	private String qualificaOperatore;
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public Operatore() {}
	
	/**
	 * @param nomeOperatore
	 * @param cognomeOperatore
	 * @param codFisOperatore
	 * @param codQualificaOperatore
	 * @param qualificaOperatore
	 */
	public Operatore(String nomeOperatore, String cognomeOperatore, String codFisOperatore, 
			String codQualificaOperatore, String qualificaOperatore) {
		// Parameter order is name, family name, fiscal code, qualification code, qualification,
		// which is not the field order. All are Strings, so a swapped argument still compiles.
		this.nomeOperatore = nomeOperatore;
		this.cognomeOperatore = cognomeOperatore;
		this.codFisOperatore = codFisOperatore;
		this.codQualificaOperatore = codQualificaOperatore;
		this.qualificaOperatore = qualificaOperatore;
	}
	
	/**
	 * Syntesis of this object into string.
	 *
	 * @return this object rapresented as string.
	 */
    public String toString() {
    	// Prints four labelled lines, each ending in a newline. The qualification code is not
    	// printed, and a null field appears as "null".
    	StringBuffer sb=new StringBuffer();
    	sb.append(new StringBuffer("NOME OPERATORE: ").append(this.getNomeOperatore()).append("\n").toString());
    	sb.append(new StringBuffer("COGNOME OPERATORE: ").append(this.getCognomeOperatore()).append("\n").toString());
    	sb.append(new StringBuffer("COD. FISCALE OPERATORE: ").append(this.getCodFisOperatore()).append("\n").toString());
    	sb.append(new StringBuffer("QUALIFICA OPERATORE: ").append(this.getQualificaOperatore()).append("\n").toString());
    	return sb.toString();
    }
    
    /**
     * @return String, name of operator
     */
    public String getNomeOperatore() {
		return this.nomeOperatore;
	}
    
    /**
     * @return String, family name of operator
     */
    public String getCognomeOperatore() {
		return this.cognomeOperatore;
	}
    
    /**
     * @return String, fiscal code of operator
     */
    public String getCodFisOperatore() {
		return this.codFisOperatore;
	}
    
    /**
     * @return String, operator's qualification
     */
    public String getQualificaOperatore() {
		return this.qualificaOperatore;
	}
    
    /**
     * @return String, operator's qualification code
     */
    public String getCodQualificaOperatore() {
		return this.codQualificaOperatore;
	}
    
    /**
     * @param nomeOperatore, operator's name 
     */
    public void setNomeOperatore(String nomeOperatore) {
		this.nomeOperatore = nomeOperatore;
	}
    
    /**
     * @param cognome, operator's family name
     */
    public void setCognomeOperatore(String cognome) {
		this.cognomeOperatore = cognome;
	}
    
    /**
     * @param codFisOperatore, operator's fiscal code
     */
    public void setCodFisOperatore(String codFisOperatore) {
		this.codFisOperatore = codFisOperatore;
	}
    
    /**
     * @param qualifica, operator's qualification
     */
    public void setQualificaOperatore(String qualifica) {
		this.qualificaOperatore = qualifica;
	}
    
    /**
     * @param codQualifica, operator's qualification code
     */
    public void setCodQualificaOperatore(String codQualifica) {
		this.codQualificaOperatore = codQualifica;
	}
    
}
