/*
 * Holds one accertamento as a serializable bean passed through the remote interfaces: its code,
 * type, date, description, permission data, measured values, attached documents, operator, patient
 * and facility. Getters and setters hand over the stored references, so arrays and objects are
 * shared with callers and not copied. fixRelativeURL passes the attachments to DocumentoHelper so
 * that each document URL is rewritten against a client endpoint.
 */
package it.pisa.seldelor.webhs.data;

import java.util.Date;

public class Accertamento implements Entity
{
	/**
	 * Fixed serialization id; changing it breaks exchange of serialized instances with peers that
	 * use the old value.
	 */
	private static final long serialVersionUID = -422243152995691392L;

	private String codiceAccertamento;
	private TipoAccertamento tipoAccertamento;
	private Date dataAccertamento;
	private String descrizAccertamento;
	/**
	 * The full constructor does not set this; only setPermessiAccertamento assigns it, so
	 * otherwise it stays null.
	 */
	private JISASData permessiAccertamento;
	// E' un valore esposto agli utenti, come ad esempio un valore numerico
	// come il peso di un ammalato o la d.m.d..
	private String[] valoriRilevati;
	private Documento[] documentiAllegati;
	private Operatore operatore;
	private Paziente paziente;
	private StrutturaSocioSanitaria strutturaSocioSanitaria;
	
	/**
	 * Leaves every field null.
	 */
	public Accertamento(){}
	
	public Accertamento(
			String codiceAccertamento, 
			TipoAccertamento tipoAccertamento,
			Date dataAccertamento, 
			String descrizioneEventoSocioSanitario,
			String[] valoriRilevati,
			Documento[] documentiAllegati, 
			Operatore operatore, 
			Paziente paziente,
			StrutturaSocioSanitaria strutturaSocioSanitaria)
	{
		this.codiceAccertamento = codiceAccertamento;
		this.tipoAccertamento = tipoAccertamento;
		this.dataAccertamento = dataAccertamento;
		// The constructor's event-description parameter is stored in descrizAccertamento.
		this.descrizAccertamento = descrizioneEventoSocioSanitario;
		this.valoriRilevati = valoriRilevati;
		this.documentiAllegati = documentiAllegati;
		this.operatore = operatore;
		this.paziente = paziente;
		this.strutturaSocioSanitaria = strutturaSocioSanitaria;
	}

	public String getCodiceAccertamento()
	{
		return codiceAccertamento;
	}

	public TipoAccertamento getTipoAccertamento()
	{
		return tipoAccertamento;
	}

	public Date getDataAccertamento()
	{
		return dataAccertamento;
	}

	public String getDescrizAccertamento()
	{
		return descrizAccertamento;
	}
	
	public JISASData getPermessiAccertamento()
	{
		return permessiAccertamento;
	}


	/**
	 * Returns the stored array itself, so changes to its elements change this bean.
	 */
	public Documento[] getDocumentiAllegati()
	{
		return this.documentiAllegati;
	}

	public Operatore getOperatore()
	{
		return this.operatore;
	}

	public Paziente getPaziente()
	{
		return this.paziente;
	}

	public StrutturaSocioSanitaria getStrutturaSocioSanitaria()
	{
		return this.strutturaSocioSanitaria;
	}

	public String[] getValoriRilevati()
	{
		return this.valoriRilevati;
	}

	public void setCodiceAccertamento(String codiceAccertamento)
	{
		this.codiceAccertamento = codiceAccertamento;
	}

	public void setTipoAccertamento(TipoAccertamento tipo)
	{
		this.tipoAccertamento = tipo;
	}

	public void setDataAccertamento(Date data)
	{
		this.dataAccertamento = data;
	}

	public void setDescrizAccertamento(String descrizione)
	{
		this.descrizAccertamento = descrizione;
	}

	public void setPermessiAccertamento(JISASData permessi)
	{
		this.permessiAccertamento = permessi;
	}

	
	public void setDocumentiAllegati(Documento[] documenti)
	{
		this.documentiAllegati = documenti;
	}

	public void setOperatore(Operatore operatore)
	{
		this.operatore = operatore;
	}

	public void setPaziente(Paziente paziente)
	{
		this.paziente = paziente;
	}

	public void setStrutturaSocioSanitaria(
			StrutturaSocioSanitaria strutturaSocioSanitaria)
	{
		this.strutturaSocioSanitaria = strutturaSocioSanitaria;
	}

	public void setValoriRilevati(String[] valori)
	{
		this.valoriRilevati = valori;
	}

	/**
	 * Does nothing when there are no attachments; otherwise each attached document's URL is
	 * rewritten in place, the same effect as DocumentoHelper.fixRelativeURL(Accertamento, String).
	 */
	public void fixRelativeURL(String client_endpoint)
	{
		Documento docs[];
		if ((docs = getDocumentiAllegati()) != null)
		{
			DocumentoHelper.fixRelativeURL(docs,client_endpoint);
		}	
	}
	/**
	 * Includes only code, type, date and description; permissions, values, documents, operator,
	 * patient and facility are left out. A null field appears as "null", and the type appears
	 * through its own toString.
	 */
	public String toString()
	{
		StringBuffer st = new StringBuffer();
		st.append((new StringBuffer("Id Accertamento: ")).append(getCodiceAccertamento()).append("\n").toString());
		st.append((new StringBuffer("tipo Accertamento: ")).append(getTipoAccertamento()).append("\n").toString());
		st.append((new StringBuffer("data Accertamento: ")).append(getDataAccertamento()).append("\n").toString());
		st.append((new StringBuffer("ID evento socio sanitario: ")).append(getDescrizAccertamento()).append("\n").toString());
		return st.toString();
	}

}
