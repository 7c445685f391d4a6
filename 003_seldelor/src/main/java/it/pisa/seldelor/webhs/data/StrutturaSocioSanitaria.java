package it.pisa.seldelor.webhs.data;

/**
 * The StrutturaSocioSanitaria class is an entity which models the social
 * sanitary structure.<br> 
 * 
 */
public class StrutturaSocioSanitaria implements Entity {
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 4993797272925754967L;
	
	private String codiceStruttura;
	private String descrizioneStruttura;
	
	/**
	 * 
	 *Constructs a new StrutturaSocioSanitaria object.
	 */
	public StrutturaSocioSanitaria() {}
	
	/**
	 * 
	 * Constructs a new StrutturaSocioSanitaria object.
	 *
	 * @param codiceMinisteriale
	 * @param descrizione 
	 */
	public StrutturaSocioSanitaria(String codiceMinisteriale, String descrizione) {
		// The ministerial code passed here is stored as codiceStruttura, and toString labels it
		// "CODICE MINISTERIALE".
		this.codiceStruttura=codiceMinisteriale;
		this.descrizioneStruttura=descrizione;
	}
	
	/**
	 * @return String: the code of the social sanitary structure
	 */
	public String getCodiceStruttura() {
		return this.codiceStruttura;
	}
	
	/**
	 * @return String:the description of social sanitary structure
	 */
	public String getDescrizioneStruttura() {
		return this.descrizioneStruttura;
	}
	
	/**
	 * @param codiceMinisteriale
	 */
	public void setCodiceStruttura(String codiceMinisteriale) {
		this.codiceStruttura = codiceMinisteriale;
	}
	
	/**
	 * @param descrizione
	 */
	public void setDescrizioneStruttura(String descrizione) {
		this.descrizioneStruttura = descrizione;
	}
	
	/**
	 * Syntesis of this object into string.
	 *
	 * @return this object rapresented as string.
	 */
	public String toString() {
		// Two labelled lines, each ending in a newline. A null field prints as "null".
		StringBuffer sb=new StringBuffer();
    	sb.append(new StringBuffer("CODICE MINISTERIALE: ").append(this.getCodiceStruttura()).append("\n").toString());
    	sb.append(new StringBuffer("DESCRIZIONE: ").append(this.getDescrizioneStruttura()).append("\n").toString());
    	return sb.toString();
	}

}
