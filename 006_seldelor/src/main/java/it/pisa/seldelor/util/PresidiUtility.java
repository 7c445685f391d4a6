/*
 * Builds SQL text for finding "presidi" rows in three tables (presidi, presidi_data,
 * rct_presidi_sts11), and runs the lookups that use that text. Static methods put together a base
 * SELECT with optional equality, LIKE-prefix and date-validity conditions, then append " AND ..."
 * fragments for aster_tipopres and the tipo_ass1..4 activity slots. Before any query the instance
 * methods call testAndSetRegAsl, which sets the shared fields codreg and codazsan from the input
 * hash or from table conf. For the date-based tables, the conf key used for the azienda code can
 * switch to codice_usl_old when the reference date falls before the merge date set for the current
 * location. Text values are embedded with their quotes doubled by duplicateChar.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PresidiUtility {

	//tipi di presidi
	public final static String TP_PRES_RESID = "1";
	public final static String TP_PRES_SEMIRES = "2";
	public final static String TP_PRES_ALTROTIPO = "9";
	public final static String TP_PRES_RIABIL = "3";
	public final static String TP_PRES_AMBULAT = "8";
	//attività presidi
	public final static String ATT_PRES_CLINICA = "S01";
	public final static String ATT_PRES_DIAGNOS = "S02";
	public final static String ATT_PRES_LABORAT = "S03";
	public final static String ATT_PRES_CONSULT = "S04";
	public final static String ATT_PRES_PSICHIA = "S05";
	public final static String ATT_PRES_TOSSICO = "S06";
	public final static String ATT_PRES_AIDS = "S07";
	public final static String ATT_PRES_IDROTER = "S08";
	public final static String ATT_PRES_ANZIANI = "S09";
	public final static String ATT_PRES_DIS_FIS = "S10";
	public final static String ATT_PRES_DIS_PSI = "S11";
	public final static String ATT_PRES_MAL_TER = "S12";
	
	//nomi tabella
	public static final String NMTAB_PRES = "presidi";
	public static final String NMTAB_PRES_DATA = "presidi_data";	
	public static final String NMTAB_PRES_RCT = "rct_presidi_sts11";


	/**
	 * Used only by isDtRifPreAccorp to turn date strings into the formats that DataWI and its
	 * comparison expect.
	 */
	NumberDateFormat ndf = new NumberDateFormat();
	ServerUtility su = new ServerUtility();

	/**
	 * Region code, and below it the azienda code, that testAndSetRegAsl writes on each query call
	 * and that the SELECT builders then read. Calls on the same instance therefore share them, and
	 * the value from the last call stays in place.
	 */
	private String codreg = "";

	private String codazsan = "";

	/**
	 * Maps a location value (conf ADRSA_UBIC) to its merge date. It is filled on demand by
	 * caricaHashRegAccorpate.
	 */
	private Hashtable h_regAccorpate = new Hashtable();


	public static String getFiltroTpPresRes() {
		return getFiltroTpPres(TP_PRES_RESID);
	}

	public static String getFiltroTpPresSemires() {
		return getFiltroTpPres(TP_PRES_SEMIRES);
	}

	public static String getFiltroTpPresAmbulat() {
		return getFiltroTpPres(TP_PRES_AMBULAT);
	}

	public static String getFiltroTpPresAltro() {
		return getFiltroTpPres(TP_PRES_ALTROTIPO);
	}
	
	/**
	 * Gives " AND aster_tipopres IN ('1', '2')", with both codes spelled out inside the IN list.
	 */
	public static String getFiltroTpPresResOrSemires() {
		String ret = " AND aster_tipopres IN ('" 
			+ TP_PRES_RESID + "', '" + TP_PRES_SEMIRES + "')";
		return ret;
	}

	/**
	 * A null or blank code gives "", so the caller's query keeps no type filter. For example, "1"
	 * gives " AND aster_tipopres = '1'". The column has no alias, so it must be unique across the
	 * tables in the FROM clause.
	 */
	public static String getFiltroTpPres(String tpPres) {
		String ret = "";
		if ((tpPres != null) && (!tpPres.trim().equals(""))) {
			String tpPresSql = PresidiUtility.duplicateChar(tpPres, "'"); //raddoppia gli apici
			ret = new StringBuffer(" AND aster_tipopres = '")
				.append(tpPresSql).append("'")
				.toString();
		}
		return ret;
	}

	/**
	 * A row is valid on dtRif when data_inizio <= dtRif and data_fine is either NULL (still open)
	 * or >= dtRif. Both dates are rendered by dbc.formatDbDate. A null or blank dtRif gives "",
	 * which applies no date check.
	 */
	public static String getFiltroDtPres(ISASConnection dbc, String dtRif) {
		String ret = "";
		if ((dtRif != null) && (!dtRif.trim().equals(""))) {
			ret = new StringBuffer(" AND data_inizio <= ").append(dbc.formatDbDate(dtRif))
				.append(" AND ((data_fine IS NULL)")
				.append(" OR (data_fine >= ").append(dbc.formatDbDate(dtRif)).append(")")
				.append(")")
				.toString();
		}

		return ret;
	}

	public static String getFiltroAttPresRFC160() {
		return getFiltroAttPres(ATT_PRES_PSICHIA);
	}


	public static String getFiltroAttPresRFC115() {
		return getFiltroAttPres(ATT_PRES_ANZIANI);
	}

	public static String getFiltroAttPresRFC191() {
		return getFiltroAttPres(ATT_PRES_MAL_TER);
	}

	/**
	 * The code matches if it sits in any one of the four slots, so a row with S05 in tipo_ass3
	 * passes getFiltroAttPresRFC160.
	 */
	public static String getFiltroAttPres(String attPres) {
		String ret = "";
		if ((attPres != null) && (!attPres.trim().equals(""))) {
			String attPresSql = PresidiUtility.duplicateChar(attPres, "'"); //raddoppia gli apici
			ret = new StringBuffer(" AND ((tipo_ass1 = '")
				.append(attPresSql).append("')")
				.append(" OR (tipo_ass2 = '").append(attPresSql).append("')")
				.append(" OR (tipo_ass3 = '").append(attPresSql).append("')")
				.append(" OR (tipo_ass4 = '").append(attPresSql).append("')")
				.append(")")
				.toString();
		}
		return ret;
	}

	/**
	 * Splits on ";" and trims each token. StringTokenizer skips empty pieces, so "S01;;S05" gives
	 * two codes. An input made only of separators, such as ";", gives a zero-length array, and
	 * getFiltroAttPresIn then returns "".
	 */
	public static String getFiltroAttPresInStr(String strAttPres) {
		String ret = "";
		if ((strAttPres != null) && (!strAttPres.trim().equals(""))) {
			StringTokenizer strTkz = new StringTokenizer(strAttPres, ";");
			int conta = strTkz.countTokens();
			String[] arrAtt = new String[conta];
			int k = 0;
			while (strTkz.hasMoreTokens()) {
				arrAtt[k] = strTkz.nextToken().trim();
				k++;
			}

			ret = getFiltroAttPresIn(arrAtt);
		}
		return ret;
	}

	/**
	 * For {"S01","S05"} the list is "'S01', 'S05'", and the result is " AND ((tipo_ass1 IN ('S01',
	 * 'S05')) OR (tipo_ass2 IN (...)) OR ... )". A null or empty array gives "".
	 */
	public static String getFiltroAttPresIn(String[] arrAttPres) {
		String ret = "";
		if ((arrAttPres != null) && (arrAttPres.length > 0)) {

			StringBuffer strBufAttPres = new StringBuffer();
			for (int k = 0; k < arrAttPres.length; k++) {
				if (k > 0) {
					strBufAttPres.append(", ");
				}
				strBufAttPres.append(new StringBuffer("'").append(PresidiUtility.duplicateChar(arrAttPres[k], "'")).append("'").toString());
			}
			String strAttPres = strBufAttPres.toString();

			ret = new StringBuffer(" AND ((tipo_ass1 IN (").append(strAttPres).append("))")
				.append(" OR (tipo_ass2 IN (").append(strAttPres).append("))")
				.append(" OR (tipo_ass3 IN (").append(strAttPres).append("))")
				.append(" OR (tipo_ass4 IN (").append(strAttPres).append("))")
				.append(")")
				.toString();
		}
		return ret;
	}

	/**
	 * Reads codice_regione and codice_usl from conf without a conf_kproc condition. If several
	 * rows share a key, the last one read wins, and a null conf_txt leaves that code null.
	 */
	public static String getSelPresRCTDaConf(ISASConnection dbc, String codPres, String descPres, String dtRif) throws Exception {
		String codReg = null;
		String codAsl = null;
		ISASCursor dbcur = null;
		ISASRecord dbr = null;
		try {
			String selConf = "SELECT conf_key, conf_txt FROM conf "
				+ "WHERE ((conf_key = 'codice_regione') OR (conf_key = 'codice_usl'))";
			dbcur = dbc.startCursor(selConf);
			while (dbcur.next()) {
				dbr = dbcur.getRecord();
				if ((dbr.get("conf_key").equals("codice_regione"))
					&& (dbr.get("conf_txt") != null)) {
					//getta blanks se trova dei char spaces
					codReg = dbr.get("conf_txt").toString().trim();
				}
				else if ((dbr.get("conf_key").equals("codice_usl"))
					&& (dbr.get("conf_txt") != null)) {
					codAsl = dbr.get("conf_txt").toString().trim();
				}
			}
		}
		finally {
			dbcur.close();
		}

		// A code that stayed null here gets past ISASUtil.valida in getSelPresRCT only if valida
		// accepts null, and otherwise adds no region or azienda condition.
		return getSelPresRCT(dbc, codReg, codAsl, codPres, descPres, dtRif);
	}

	/**
	 * Returns text only, and logs the inputs and the final SQL to standard output. The aliases
	 * codreg, codazsan, codpres and despres give RCT rows the same column names that getSelP
	 * filters on in the other two tables, so callers can sort by "despres" whatever the source.
	 */
	public static String getSelPresRCT(ISASConnection dbc, String codReg, String codAsl, String codPres, String descPres, String dtRif) throws Exception {
		String nmMetodo = "getSelPresRCT";
		System.out.println(new StringBuffer(nmMetodo).append(" - IN codReg=[").append(codReg)
				.append("] - codAsl=[").append(codAsl)
				.append("] - codPres=[").append(codPres)
				.append("] - descPres=[").append(descPres)
				.append("]  - dtRif=[").append(dtRif)
				.append("]").toString());

		// codzon and coddistr are looked up through comuni (and distretti) limited to the region
		// and usl in conf under kproc SINS. When no row matches, they fall back to '0' and to '0'
		// padded to six characters. The constant flg_rct_sts11 = 'S' marks each row as coming from
		// this table.
		String sel = "SELECT CAST (p.cod_regione AS CHAR (3)) codreg, "
				+ "CAST (p.cod_azienda AS CHAR (3)) codazsan, "
				+ "CAST (p.cod_struttura AS CHAR (6)) codpres, "
				+ "COALESCE ((SELECT d.cod_zona"
				+ "	FROM comuni c, distretti d WHERE c.codice = p.cod_comune"
				+ " AND c.cod_distretto = d.cod_distr"
				+ " AND c.cod_reg = (SELECT k.conf_txt FROM conf k WHERE k.conf_kproc = 'SINS' AND k.conf_key = 'codice_regione')"
				+ " AND c.cod_usl = (SELECT k.conf_txt FROM conf k WHERE k.conf_kproc = 'SINS' AND k.conf_key = 'codice_usl')), '0') codzon, "
				+ "CAST (NULL AS CHAR(3)) zeri, "
				+ "CAST (p.cod_comune AS CHAR (6)) codcom, CAST (p.descrizione AS CHAR (50)) despres, "
				+ "CAST (p.cod_pubblicoprivato AS CHAR (1)) pubpriv, "
				+ "COALESCE ((SELECT c.cod_distretto FROM comuni c WHERE c.codice = p.cod_comune"
				+ " AND c.cod_reg = (SELECT k.conf_txt FROM conf k WHERE k.conf_kproc = 'SINS' AND k.conf_key = 'codice_regione')"
				+ " AND c.cod_usl = (SELECT k.conf_txt FROM conf k WHERE k.conf_kproc = 'SINS' AND k.conf_key = 'codice_usl')), '0     ') coddistr, "
				+ "CAST (NULL AS CHAR(1)) tipopres, "
				+ "CAST (NULL AS VARCHAR2 (50)) indirizzo, "
				+ "CAST (NULL AS VARCHAR2 (25)) telefono, "
				+ "CAST (NULL AS VARCHAR2 (25)) fax, "
				+ "CAST (NULL AS VARCHAR2 (100)) email, "
				+ "CAST (NULL AS VARCHAR2 (11)) cod_istat_titolare, "
				+ "p.data_inizio, p.data_fine, p.tipo_ass1, p.tipo_ass2, p.tipo_ass3, p.tipo_ass4, p.codospedale, "
				+ "p.cod_tipocds, p.cod_tipopres rct_tipopres, p.aster_tipopres, p.struttura_ricovero, "
				+ "p.ultimo_aggiornamento, 'S' flg_rct_sts11"
				+ " FROM rct_presidi_sts11 p"
				+ " WHERE 1 = 1";

		// Each optional value adds a condition only when ISASUtil.valida accepts it. Its quotes
		// are doubled first, so "O'X" is written as 'O''X'.
		if (ISASUtil.valida(codReg)) {
			sel = new StringBuffer(sel).append(" AND p.cod_regione = '").append(PresidiUtility.duplicateChar(codReg, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codAsl)) {
			sel = new StringBuffer(sel).append(" AND p.cod_azienda = '").append(PresidiUtility.duplicateChar(codAsl, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codPres)) {
			sel = new StringBuffer(sel).append(" AND p.cod_struttura = '").append(PresidiUtility.duplicateChar(codPres, "'")).append("'").toString();
		}
		// Prefix search: "ROMA" adds "p.descrizione LIKE 'ROMA%'". Any % or _ typed by the user
		// still acts as a wildcard.
		if (ISASUtil.valida(descPres)) {
			descPres = PresidiUtility.duplicateChar(descPres, "'"); //raddoppia gli apici
			sel = new StringBuffer(sel).append(" AND p.descrizione LIKE '").append(descPres).append("%'").toString();
		}

		// With a null or blank dtRif, getFiltroDtPres adds nothing and every period of the
		// structure is returned.
		sel = new StringBuffer(sel).append(getFiltroDtPres(dbc, dtRif)).toString();

		System.out.println(new StringBuffer(nmMetodo).append(" - sel=").append(sel).toString());
		return sel;
	}

	/**
	 * Returns the earliest data_inizio and the latest data_fine of one structure, grouped by
	 * region, azienda and structure. Without codReg and codAsl, one row comes back per pair that
	 * has that cod_struttura. MAX ignores NULLs in SQL, so an open-ended period does not make
	 * data_fine NULL.
	 */
	static public String getPeriodoValiditaPresRCT(ISASConnection dbc, String codReg, String codAsl, String codPres)throws Exception {

		String sel = new StringBuffer("SELECT MIN(p.data_inizio) data_inizio, MAX(p.data_fine) data_fine")
		.append(" FROM rct_presidi_sts11 p")
		.append(" WHERE p.cod_struttura = '").append(PresidiUtility.duplicateChar(codPres, "'")).append("'").toString();

		// valorizzazione dei campi opzionali, attributi in ingresso al metodo
		if (ISASUtil.valida(codReg)) {
			sel = new StringBuffer(sel).append(" AND p.cod_regione = '").append(PresidiUtility.duplicateChar(codReg, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codAsl)) {
			sel = new StringBuffer(sel).append(" AND p.cod_azienda = '").append(PresidiUtility.duplicateChar(codAsl, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codPres)) {
			sel = new StringBuffer(sel).append(" AND p.cod_struttura = '").append(PresidiUtility.duplicateChar(codPres, "'")).append("'").toString();
		}
		sel= new StringBuffer(sel).append(" GROUP BY  p.cod_regione,p.cod_azienda, p.cod_struttura").toString();
		return sel;
	}

	/**
	 * Same conf read as getSelPresRCTDaConf, followed by a SELECT * limited to rows valid on
	 * dtRif.
	 */
	public static String getSelEsistenzaPresRCTDaConf(ISASConnection dbc, String nomeCampoJoin, String dtRif) throws Exception {
		String codReg = null;
		String codAsl = null;
		ISASCursor dbcur = null;
		ISASRecord dbr = null;
		try {
			String selConf = "SELECT conf_key, conf_txt FROM conf "
				+ "WHERE ((conf_key = 'codice_regione') OR (conf_key = 'codice_usl'))";
			dbcur = dbc.startCursor(selConf);
			while (dbcur.next()) {
				dbr = dbcur.getRecord();
				if ((dbr.get("conf_key").equals("codice_regione"))
					&& (dbr.get("conf_txt") != null)) {
					//getta blanks se trova dei char spaces
					codReg = dbr.get("conf_txt").toString().trim();
				}
				else if ((dbr.get("conf_key").equals("codice_usl"))
					&& (dbr.get("conf_txt") != null)) {
					codAsl = dbr.get("conf_txt").toString().trim();
				}
			}
		}
		finally {
			dbcur.close();
		}

		// nomeCampoJoin goes in as raw SQL, not as a quoted literal, so it can be a column of an
		// enclosing query.
		String sel = new StringBuffer("SELECT * FROM rct_presidi_sts11 p")
		.append(" WHERE p.cod_struttura = ").append(nomeCampoJoin).toString();

		if (ISASUtil.valida(codReg)) {
			sel = new StringBuffer(sel).append(" AND p.cod_regione = '").append(PresidiUtility.duplicateChar(codReg, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codAsl)) {
			sel = new StringBuffer(sel).append(" AND p.cod_azienda = '").append(PresidiUtility.duplicateChar(codAsl, "'")).append("'").toString();
		}

		sel = new StringBuffer(sel).append(getFiltroDtPres(dbc, dtRif)).toString();

		return sel;
	}

	public static String getSelPres(ISASConnection dbc, String codReg, String codAsl, String codPres, String descPres, String dtRif) throws Exception {
		return getSelP(dbc, NMTAB_PRES, codReg, codAsl, codPres, descPres, dtRif);
	}

	public static String getSelPresData(ISASConnection dbc, String codReg, String codAsl, String codPres, String descPres, String dtRif) throws Exception {
		return getSelP(dbc, NMTAB_PRES_DATA, codReg, codAsl, codPres, descPres, dtRif);
	}

	/**
	 * nmTab is placed in the FROM clause as given. The filter columns codreg, codazsan, codpres
	 * and despres must exist in that table.
	 */
	public static String getSelP(ISASConnection dbc, String nmTab, String codReg, String codAsl, String codPres, String descPres, String dtRif) throws Exception {
		String nmMetodo = new StringBuffer("getSelP: nmTab=").append(nmTab).toString();
		System.out.println(new StringBuffer(nmMetodo).append(" - IN codReg=[").append(codReg)
				.append("] - codAsl=[").append(codAsl)
				.append("] - codPres=[").append(codPres)
				.append("] - descPres=[").append(descPres)
				.append("]  - dtRif=[").append(dtRif)
				.append("]").toString());

		// "WHERE 1 = 1" lets every later condition start with " AND", whichever of them are
		// present.
		String sel = new StringBuffer("SELECT p.* FROM ").append(nmTab).append(" p").append(" WHERE 1 = 1").toString();

		// valorizzazione dei campi opzionali, attributi in ingresso al metodo
		if (ISASUtil.valida(codReg)) {
			sel = new StringBuffer(sel).append(" AND p.codreg = '").append(PresidiUtility.duplicateChar(codReg, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codAsl)) {
			sel = new StringBuffer(sel).append(" AND p.codazsan = '").append(PresidiUtility.duplicateChar(codAsl, "'")).append("'").toString();
		}
		if (ISASUtil.valida(codPres)) {
			sel = new StringBuffer(sel).append(" AND p.codpres = '").append(PresidiUtility.duplicateChar(codPres, "'")).append("'").toString();
		}
		if (ISASUtil.valida(descPres)) {
			descPres = PresidiUtility.duplicateChar(descPres, "'"); //raddoppia gli apici
			sel = new StringBuffer(sel).append(" AND p.despres LIKE '").append(descPres).append("%'").toString();
		}

		sel = new StringBuffer(sel).append(getFiltroDtPres(dbc, dtRif)).toString();

		System.out.println(new StringBuffer(nmMetodo).append(" - sel=").append(sel).toString());
		return sel;
	}

	public ISASRecord queryKeyPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryKeyByPresUtl(dbc, h, NMTAB_PRES);
	}

	public ISASRecord queryKeyPresidiAData(ISASConnection dbc, Hashtable h) throws Exception {
		return queryKeyByPresUtl(dbc, h, NMTAB_PRES_DATA);
	}

	public ISASRecord queryKeyRCTPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryKeyByPresUtl(dbc, h, NMTAB_PRES_RCT);
	}


	/**
	 * Returns a single matching record, or null. h must hold "codpres": the cast and trim throw if
	 * it is missing or not a String. Optional keys are data_rif, codreg, codazsan, aster_tipopres
	 * and attivita_pres.
	 */
	public ISASRecord queryKeyByPresUtl(ISASConnection dbc, Hashtable h, String nmTab) throws Exception {
		String nomeMetodo = new StringBuffer("queryKeyByPresUtl-nmTab=").append(nmTab).toString();
		System.out.println(new StringBuffer(nomeMetodo).append(" - HASH INPUT: h=[")
				.append(h.toString())
				.append("]").toString());

		boolean byRCTPresidi = NMTAB_PRES_RCT.equals(nmTab);
		boolean byPresidiData = NMTAB_PRES_DATA.equals(nmTab);

		String dtRif = null;
		// Only the two date-based tables get a reference date, which defaults to today in
		// dd/MM/yyyy unless h supplies data_rif. presidi is queried with dtRif null, so it applies
		// no date filter and keeps the current usl key.
		if (byRCTPresidi || byPresidiData) {
			dtRif = ServerUtility.getTodayDate("dd/MM/yyyy");
			if (h.get("data_rif") != null) {
				dtRif = h.get("data_rif").toString();
			}
		}
		// Must come before getSelXQueryKey, which reads the codreg and codazsan fields this call
		// sets.
		testAndSetRegAsl(dbc, h, dtRif);
		String codPres = ((String)h.get("codpres")).trim();

		// Codes with no lowercase letters, such as "AB12", skip the retry below because the
		// uppercase query would be identical.
		boolean isGiaUpper = codPres.equals(codPres.toUpperCase());

		String myselect = getSelXQueryKey(dbc, h, codPres, byRCTPresidi, byPresidiData, dtRif);

		System.out.println(new StringBuffer(nomeMetodo).append(" sel1: ").append(myselect).toString());

		ISASRecord dbr = dbc.readRecord(myselect);

		// Second try with the code in uppercase: "ab12" is searched first as 'ab12', then as
		// 'AB12'.
		if ((dbr == null) && !isGiaUpper) {
			System.out.println(new StringBuffer(nomeMetodo).append(" - rec NON trovato: ora provo " +
					" con codPres tutto MAIUSC").toString());
			myselect = getSelXQueryKey(dbc, h, codPres.toUpperCase(), byRCTPresidi, byPresidiData, dtRif);

			System.out.println(new StringBuffer(nomeMetodo).append(" sel2: ").append(myselect).toString());
			dbr = dbc.readRecord(myselect);
		}

		// The caller's data_rif is copied into the returned record. When h had none, the record
		// gets no data_rif key, even though today's date was used.
		if (dbr != null && h.get("data_rif") != null) {
				dbr.put("data_rif", h.get("data_rif"));
		}

		return dbr; //potrebbe ritornare null

	}

	/**
	 * Builds the key query from the fields codreg and codazsan, with no description filter. It
	 * then appends the optional type and activity filters taken from h.
	 */
	private String getSelXQueryKey(ISASConnection dbc, Hashtable h, String codPres, boolean byRCTPres, boolean byPresData, String dtRif) throws Exception {
		String myselect = "";

		if ( byRCTPres ) {
			myselect = getSelPresRCT(dbc, codreg, codazsan, codPres, null, dtRif);
		}
		else if ( byPresData ) {
			myselect = getSelPresData(dbc, codreg, codazsan, codPres, null, dtRif);
		}
		else {
			myselect = getSelPres(dbc, codreg, codazsan, codPres, null, dtRif);
		}

		myselect = new StringBuffer(myselect)
				.append(PresidiUtility.getFiltroTpPres((String)h.get("aster_tipopres")))
				.toString();

		myselect = new StringBuffer(myselect)
				.append(PresidiUtility.getFiltroAttPresInStr((String)h.get("attivita_pres")))
				.toString();

		return myselect;
	}

	/**
	 * These six wrappers differ only in table and in the pagination flag. All of them sort on
	 * despres, which exists in each table's SELECT because of the RCT aliases.
	 */
	public Vector queryPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES, "despres", false);
	}

	public Vector queryRCTPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES_RCT, "despres", false);
	}

	public Vector queryPresidiAData(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES_DATA, "despres", false);
	}


	public Vector queryPagPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES, "despres", true);
	}

	public Vector queryPagRCTPresidi(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES_RCT, "despres", true);
	}

	public Vector queryPagPresidiAData(ISASConnection dbc, Hashtable h) throws Exception {
		return queryPagByPresUtl(dbc, h, NMTAB_PRES_DATA, "despres", true);
	}


	/**
	 * Runs a list query filtered by the despres prefix in h, with the same region, date, type and
	 * activity handling as the key lookup. With conPaginaz, h must hold "start" and "stop" as
	 * numeric strings, or parseInt throws. Without it, the whole result set is loaded.
	 */
	public Vector queryPagByPresUtl(ISASConnection dbc, Hashtable h, String nmTab, String nmFldOrder, boolean conPaginaz) throws Exception {
		String nomeMetodo = new StringBuffer("queryPagByPresUtl-nmTab=").append(nmTab).toString();
		System.out.println(new StringBuffer(nomeMetodo).append(" - HASH INPUT: h=[")
				.append(h.toString())
				.append("] - conPaginaz=[").append(conPaginaz).append("]").toString());


		ISASCursor dbcur = null;
		try {

			boolean byRCTPresidi = NMTAB_PRES_RCT.equals(nmTab);
			boolean byPresidiData = NMTAB_PRES_DATA.equals(nmTab);

			String dtRif = null;
			if (byRCTPresidi || byPresidiData) {
				dtRif = ServerUtility.getTodayDate("dd/MM/yyyy");
				if (h.get("data_rif") != null) {
					dtRif = h.get("data_rif").toString();
				}
			}
			testAndSetRegAsl(dbc, h, dtRif);

			String myselect = "";
			if ( byRCTPresidi ) {
				myselect = getSelPresRCT(dbc, codreg, codazsan, null, (String)h.get("despres"), dtRif);
			}
			else if ( byPresidiData ) {
				myselect = getSelPresData(dbc, codreg, codazsan, null, (String)h.get("despres"), dtRif);
			}
			else {
				myselect = getSelPres(dbc, codreg, codazsan, null, (String)h.get("despres"), dtRif);
			}

			myselect = new StringBuffer(myselect)
					.append(PresidiUtility.getFiltroTpPres((String)h.get("aster_tipopres")))
					.toString();

			myselect = new StringBuffer(myselect)
					.append(PresidiUtility.getFiltroAttPresInStr((String)h.get("attivita_pres")))
					.toString();

			// nmFldOrder is appended as raw SQL after all the AND fragments, so it must come last.
			myselect = new StringBuffer(myselect)
				.append(" ORDER BY ").append(nmFldOrder)
				.toString();

			System.out.println(new StringBuffer(nomeMetodo).append(": ").append(myselect).toString());

			dbcur = dbc.startCursor(myselect);

			Vector vdbr = null;
			if (conPaginaz) {
				int start = Integer.parseInt((String)h.get("start"));
				int stop = Integer.parseInt((String)h.get("stop"));
				vdbr = dbcur.paginate(start, stop);
			}
			else {
				vdbr = dbcur.getAllRecord();
			}

			return vdbr;
		}
		finally {
			// A failed close is only logged. This way it does not replace the result being
			// returned or an exception already on its way out of the try block.
			if ( dbcur != null ) {
				try {
					dbcur.close();
				}
				catch(Throwable ex) {
					System.out.println(new StringBuffer(nomeMetodo).append("() - ISASCursor.close()" +
						" fallito: ")
						.append(ex.getMessage()).toString());
				}
			}//if ( dbcur != null )
		}//finally
	}
	/**
	 * isDtRifPreAccorp
	 *
	 * Verifica se la data di riferimento e' antecedente (o uguale) alla data
	 * di accorpamento configurata per l'ubicazione corrente.
	 */
	public boolean isDtRifPreAccorp(ISASConnection dbc, String dtRif) throws Exception {
		// Refilling the map on every call is harmless, because put sets the same key and value
		// each time.
		caricaHashRegAccorpate();
		String ubic = leggiConfUbic(dbc);
		// A location that is empty or not in the map means no merge applies, so the current usl
		// key is kept.
		if (!h_regAccorpate.containsKey(ubic)) {
			return false;
		}

		// The configured merge date is rebuilt as a DataWI, and dtRif is converted to
		// year-month-day form before isUguOSucc compares the two.
		String dtAccorp = ndf.formDate((String)h_regAccorpate.get(ubic), "ggmmaaaa");
		DataWI dtAccorpWI = new DataWI(dtAccorp);

		String dtR = ndf.formDate(dtRif, "aaaammgg");
		return dtAccorpWI.isUguOSucc(dtR);

	}

	/**
	 * getNmFldConfCodUslAData
	 *
	 * Metodo ritorna nome campo chiave (conf_key) per la query sulla tabella di
	 * configurazione 'conf' che contiene il codice azienda da ritornare.
	 */
	public String getNmFldConfCodUslAData(ISASConnection dbc, String dtRif) throws Exception {
		// A null dtRif short-circuits to "codice_usl" without touching the database. Otherwise
		// isDtRifPreAccorp reads the location from conf first.
		String nmFldConfCodUsl = "codice_usl";
		if (dtRif != null && isDtRifPreAccorp(dbc, dtRif)) {
			nmFldConfCodUsl = "codice_usl_old";
		}
		return nmFldConfCodUsl;
	}

	/**
	 * testAndSetRegAsl
	 *
	 * Imposta codreg e codazsan dall'hash se valorizzati, altrimenti li legge
	 * dalla tabella di configurazione 'conf'.
	 */
	 	private void testAndSetRegAsl(ISASConnection dbc, Hashtable h, String dtRif)
	 		throws Exception {
	 			String nomeMetodo = "testAndSetRegAsl";
	 			ISASCursor dbcur = null;

				// Runs even when h already supplies both codes, so the conf location read can
				// happen on each query.
				String nmFldCodUsl = getNmFldConfCodUslAData(dbc, dtRif);

	 			try {
	 				// Both codes come from conf when either one is missing from h. A single
	 				// supplied value is then discarded.
	 				if (!ISASUtil.valida((String)h.get("codreg"))
	 						|| !ISASUtil.valida((String)h.get("codazsan"))) {

	 					String myselect = new StringBuffer("Select conf_key, conf_txt from conf").append(" where ")
	 							.append("conf_kproc ='SINS' ")
	 							.append("and ")
	 							.append("(conf_key ='codice_regione' ")
	 							.append("or conf_key ='").append(nmFldCodUsl).append("')")
	 							.toString();

	 					dbcur = dbc.startCursor(myselect);

	 					// Reads exactly two rows and sets each field by matching conf_key, so row
	 					// order does not matter. Each field keeps its previous value if its key is
	 					// not among the rows read.
	 					for (int i = 0; i < 2; i++) {
	 						dbcur.next();
	 						ISASRecord dbr = dbcur.getRecord();
	 						if (dbr.get("conf_key").equals("codice_regione")) {
	 							codreg = (String)dbr.get("conf_txt");
	 						}
	 						else if (dbr.get("conf_key").equals(nmFldCodUsl)) {
	 							codazsan = (String)dbr.get("conf_txt");
	 						}
	 					}
	 					dbcur.close();
	 					// Returning here keeps the codes just read from being overwritten by the
	 					// hash values.
	 					return;
	 				}
	 				// Both values are taken from h as given, without trimming.
	 				codreg = h.get("codreg").toString();
	 				codazsan = h.get("codazsan").toString();
	 			}
	 			finally {
	 				if ( dbcur != null ) {
	 					try {
	 						dbcur.close();
	 					}
	 					catch(Throwable ex) {
	 						System.out.println(new StringBuffer(nomeMetodo).append("() - ISASCursor.close() fallito: ")
	 								.append(ex.getMessage()).toString());
	 					}
	 				}//if ( dbcur != null )
	 			}//finally
	 		}

		// ubicazione -> data di accorpamento
		private void caricaHashRegAccorpate() {
			// Location value mapped to its merge date in dd/MM/yyyy form, as read by
			// isDtRifPreAccorp.
			h_regAccorpate.put("1", "31/12/2015");
		}

	 	/**
	 	 * Returns the trimmed conf_txt of ADRSA_UBIC under kproc SINS, or "" when the row or its
	 	 * text is absent.
	 	 */
	 	private String leggiConfUbic(ISASConnection dbc) throws Exception {
	 		String ubi = "";
	 		String myselect = "SELECT * FROM conf WHERE conf_kproc = 'SINS' AND conf_key = 'ADRSA_UBIC'";
	 		ISASRecord dbrC = dbc.readRecord(myselect);
	 		if ((dbrC != null) && (dbrC.get("conf_txt") != null)) {
	 			ubi = ((String)dbrC.get("conf_txt")).trim();
	 		}

	 		return ubi;
	 	}

		// raddoppia ogni occorrenza di c in s
		public static String duplicateChar(String s, String c){
			// Null input is returned unchanged. For "a'b" with c "'", the match at index 1 becomes
			// "a''b", and the search resumes past the inserted pair.
			if (s==null || c==null) return s;
			String mys= new String(s);
			int p=0;
			while (true){
				int q= mys.indexOf(c, p);
				if (q<0) break;	// nessuna altra occorrenza del char
				StringBuffer sb= new StringBuffer(mys);
				StringBuffer sb1= sb.insert(q,c);
				mys= sb1.toString();
				// Skips both the original and the inserted character. For "''" the result is
				// "''''", and a doubled pair is never doubled again.
				p=q+ c.length()+1;	// si riprende la ricerca
			}
			return mys;
		}

	}
