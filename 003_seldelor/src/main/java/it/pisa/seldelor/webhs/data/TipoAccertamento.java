package it.pisa.seldelor.webhs.data;

/**
 * The TipoAccertamento class is an entity which models the object <i>type of accertamento</i>.<br>
 * 
 */
public class TipoAccertamento implements Entity {
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -5766136358518167423L;

	private String codiceTipoAccertamento;
	private String descrizioneTipoAccertamento;
	
	public TipoAccertamento(){}
	
	/**
	 * @param codice
	 * @param descrizione
	 */
	public TipoAccertamento(String codice, String descrizione) {
		this.codiceTipoAccertamento = codice;
		this.descrizioneTipoAccertamento = descrizione;
	}
	
	/**
	 * @return String: the code of type of accertamento
	 */
	public String getCodiceTipoAccertamento() {
		return this.codiceTipoAccertamento;
	}
	
	/**
	 * @return String: the description of type of accertamento
	 */
	public String getDescrizioneTipoAccertamento() {
		return this.descrizioneTipoAccertamento;
	}
	
	/**
	 * @param codiceTipoAccertamento
	 */
	public void setCodiceTipoAccertamento(String codiceTipoAccertamento) {
		this.codiceTipoAccertamento = codiceTipoAccertamento;
	}
	
	/**
	 * @param descrizioneTipoAccertamento
	 */
	public void setDescrizioneTipoAccertamento(String descrizioneTipoAccertamento) {
		this.descrizioneTipoAccertamento = descrizioneTipoAccertamento;
	}
	
	/**
	 * Syntesis of this object into string.
	 *
	 * @return this object rapresented as string.
	 */
	public String toString() {
		
		// One line with no trailing newline, unlike the other entities. Codice "A1" and
		// descrizione "Esame" give "codice = A1, descrizione = Esame", and a null field prints as
		// "null".
		return new StringBuffer("codice = ")
				   .append(this.codiceTipoAccertamento)
				   .append(", descrizione = ")
				   .append(this.descrizioneTipoAccertamento)
				   .toString();
		
	}
	
}
