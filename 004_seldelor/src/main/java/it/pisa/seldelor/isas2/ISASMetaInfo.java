package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBMetaInfo;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Meta informazioni su una tabella (struttura dei campi fornita sotto forma di
 * classe
 *  
 */
public class ISASMetaInfo implements Serializable {

	private DBMetaInfo meta;

	private ISASConnection dbc;

	private String tableName;

	private String dbType;

	//  tipi di dato possibili
	/** data e ora */
	public static final int VT_DATE = 1;

	/** stringa di testo */
	public static final int VT_STRING = 2;

	/** numero */
	public static final int VT_NUMBER = 3;

	/**
	 * Costruttore; dato l'ISASConnection e il nome della tabella si ottiene il
	 * MetaInfo
	 */
	public ISASMetaInfo(ISASConnection ic, String tableName) {
		this.tableName = tableName;
		this.dbc = ic;
		this.meta =  new DBMetaInfo(ic.conn, tableName);
		setDbType(ic.dbType);
	}

	public Enumeration getCampi() {
		return meta.getCampi();
	}

	/**
	 * Dato il nome del campo restituisce TRUE nel caso sia un campo di tipo DATE
	 */
	public boolean isDate(String campo) throws Exception {
		if (esiste(campo)){
			return meta.isDate(campo);
		} else {
			return false;
		}
	}

	/**
	 * Dato il nome del campo restituisce TRUE nel caso sia un campo di tipo
	 * NUMERIC
	 */
	public boolean isNumber(String campo) throws Exception {
		if (esiste(campo)) {
			return meta.isNumber(campo);
		} else {
			return false;
		}
	}

	/**
	 * Dato il nome del campo restituisce TRUE nel caso sia un campo di tipo
	 * STRING
	 */
	public boolean isString(String campo) throws Exception {
		if (esiste(campo))
			return meta.isString(campo);
		else
			return false;
	}

	/**
	 * Dato il nome del campo restituisce il nome del suo tipo di un dato java
	 * corrispondente.
	 * 
	 *  
	 */
	public String getJavaType(String campo) throws Exception {
		if (esiste(campo))
			return meta.getJavaType(campo);
		else
			return null;
	}

	/**
	 * Dato il nome del campo restituisce il suo tipo virtuale (VT_STRING,
	 * VT_NUMBER, VT_DATE) oppure -1.
	 * 
	 * 
	 */
	public int getVirtualType(String campo) throws Exception {
		if (esiste(campo)) {
			if (isString(campo))
				return VT_STRING;
			if (isNumber(campo))
				return VT_NUMBER;
			if (isDate(campo))
				return VT_DATE;
		}
		return -1;
	}

	/**
	 * Dato il nome del campo restituisce il suo numero di cifre (intere) se
	 * previsto
	 */
	public int getNumCifreIntere(String campo) throws Exception {
		if (esiste(campo))
			return meta.getNumCifreIntere(campo);
		else
			return -1;
	}

	/**
	 * Dato il nome del campo restituisce il suo numero di cifre (decimali) se
	 * previsto
	 */
	public int getNumCifreDecimali(String campo) throws Exception {
		if (esiste(campo))
			return meta.getNumCifreDecimali(campo);
		else
			return -1;
	}

	/**
	 * Dato il nome del campo restituisce il suo numero di caratteri (se e' un
	 * campo di tipo STRING
	 */
	public int getNumCaratteri(String campo) throws Exception {
		if (esiste(campo))
			return meta.getNumCaratteri(campo);
		else
			return -1;
	}

	/**
	 * Dato il nome del campo restituisce una String informativa
	 * 
	 */
	public String getType(String campo) throws Exception {
		if (esiste(campo))
			return meta.getType(campo);
		else
			return null;
	}

	/**
	 * Verifica che il nome del campo passato come argomento sia effettivamente
	 * un nome di una colonna della tabella
	 */
	private boolean esiste(String campo) throws Exception {
		if (!meta.exist(campo))
			throw new Exception(new StringBuffer(
					"Il campo '")
					.append(campo)
					.append("' non esiste nella tabella '").append(tableName).append("'").toString());
		return true;
	}

	/**
	 * @return Il tipo di DBMS
	 *  
	 */
	public String getDbType() {
		return dbType;
	}

	/**
	 * Fissa il tipo di DBMS
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Verifica che la tabella corrente contenga i campi propri di ISAS
	 * (jisas_uid, jisas_gid, jisas_mask; jisas_lastuid e' facoltativo)
	 */
	public boolean containsISASFields() throws Exception {
		int numIsasFld = 0;
		Enumeration en = getCampi();
		while (en.hasMoreElements()) {
			String nmFld = en.nextElement().toString().toLowerCase().trim();
			if (nmFld.equals("jisas_uid")
					|| nmFld.equals("jisas_gid")
					|| nmFld.equals("jisas_mask")) {
				numIsasFld++;
			}
		}
		if (numIsasFld == 3)
			return true;
		else
			return false;
	}

	/**
	 * @return Il nome dei campi della tabella corrente, ad esclusione di quelli
	 *         isas: "jisas_uid", "jisas_lastuid", "jisas_gid", "jisas_mask"
	 *         e separati tra loro da virgola (sotto forma di String).
	 * @param acronimoTabella
	 *            da mettere come prefisso (ad es. "a."); se null viene
	 *            ignorato
	 *  
	 */
	public String getListaNmFldTab_NoIsas(String acronimoTabella)
			throws Exception {
		String listNm = "";
		boolean addVirgola = false;
		Enumeration en = getCampi();
		while (en.hasMoreElements()) {
			String nmFld = en.nextElement().toString().toLowerCase().trim();
			if (nmFld.equals("jisas_uid")
					|| nmFld.equals("jisas_lastuid")
					|| nmFld.equals("jisas_gid")
					|| nmFld.equals("jisas_mask")) {
				//salta i fld isas
			} else {
				if (acronimoTabella != null)
					nmFld = new StringBuffer(String.valueOf(acronimoTabella)).append(nmFld).toString();
				if (addVirgola)
					listNm = new StringBuffer(String.valueOf(listNm)).append(", ").toString();
				listNm = new StringBuffer(String.valueOf(listNm)).append(nmFld).toString();
				addVirgola = true;
			}
		}
		return listNm;
	}

}
