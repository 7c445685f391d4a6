/*
 * Describes one attached file as a serializable bean: id, URL, owning accertamento code, base
 * name, extension and length. getNomeFile and setNomeFile join and split the two name parts, and
 * the MIME type is looked up from the extension.
 */
package it.pisa.seldelor.webhs.data;

import it.pisa.seldelor.io.MimeTypes;

public class Documento implements Entity
{
	private static final long serialVersionUID = -3023206644315447407L;
	
	private String id_documento;
	private String url;
	private String codice_accertamento;
	private String nome;
	private String estensione;
	private Long lunghezza;

	public Documento(){}
	
	/**
	 * Leaves id and URL null; they are set separately.
	 */
	public Documento(String codice_accertamento, String nome, String estensione, Long lunghezza)
	{
		this.codice_accertamento = codice_accertamento;
		this.nome = nome;
		this.estensione = estensione;
		this.lunghezza = lunghezza;
	}
	
	public String getIdDocumento()
	{
		return id_documento;
	}
	
	public String getUrlDocumento()
	{
		return url;
	}	
	
	public String getCodiceAccertamento()
	{
		return codice_accertamento;
	}

	public String getNomeDocumento()
	{
		return nome;
	}

	public String getEstensioneDocumento()
	{
		return estensione;
	}

	public Long getLunghezzaDocumento()
	{
		return lunghezza;
	}
	
	public String getMimeTypeDocumento()
	{
		return MimeTypes.get(estensione);
	}
	
	/**
	 * Returns the base name alone when the extension is null or empty; otherwise nome "referto"
	 * and estensione "pdf" give "referto.pdf". A null nome with an extension becomes "null.pdf"
	 * through String.valueOf.
	 */
	public String getNomeFile()
	{
		if (estensione == null || estensione.length() == 0)
			return nome;
		else
			return (new StringBuffer(String.valueOf(nome))).append('.').append(estensione).toString();	
	}

	public void setIdDocumento(String idDocumento)
	{
		this.id_documento = idDocumento;
	}

	public void setUrlDocumento(String urlDocumento)
	{
		this.url = urlDocumento;
	}

	public void setCodiceAccertamento(String idAccertamento)
	{
		this.codice_accertamento = idAccertamento;
	}

	public void setNomeDocumento(String nome)
	{
		this.nome = nome;
	}

	public void setEstensioneDocumento(String extensione)
	{
		this.estensione = extensione;
	}

	public void setLunghezzaDocumento(Long lunghezza)
	{
		this.lunghezza = lunghezza;
	}
	public void setLunghezzaDocumentoInteger(Integer lunghezza)
	{
		// Throws NullPointerException when lunghezza is null.
		this.lunghezza = new Long(lunghezza.intValue());
	}
	
	/**
	 * Splits at the last dot: "a.b.pdf" gives nome "a.b" and estensione "pdf", and ".txt" leaves
	 * nome empty. With no dot, or a null argument, estensione becomes "" and nome takes the
	 * argument as given.
	 */
	public void setNomeFile(String nomeFile)
	{
		int dot = (nomeFile == null ? -1 : nomeFile.lastIndexOf('.'));
		if (dot >= 0)
		{
			estensione = nomeFile.substring(dot+1);
			nome = nomeFile.substring(0, dot);
		}
		else
		{
			estensione = "";
			nome = nomeFile;
		}
	}
	
	public String toString()
	{
		return (new StringBuffer("NOME FILE: ")).append(getNomeFile()).append("\n").toString();
	}
}
