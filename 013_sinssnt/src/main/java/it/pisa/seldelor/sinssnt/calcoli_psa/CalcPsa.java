/*
 * Copies a social-care service record's dates and amounts into one of three detail tables
 * (ass_contrib, ass_ricoveri, ass_interventi_dett) and works out how a service cost is split
 * between the assisted person and the municipality. For each table the row with the same cartella,
 * progetto, obiettivo and intervento is read. Its flag_livello and flag_esito pick the proposal,
 * first-authorisation or second-authorisation columns, and the row is written back. Contribution
 * rows also go through CONF-driven zone enablement and paired economic-account updates. Quota
 * methods read psa_ct, psa_pap or psa_rs_componenti by service type, apply percentage rules and
 * cap the assisted share at the unit cost.
 */
package it.pisa.seldelor.sinssnt.calcoli_psa;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli.calcoloContoEconomico;
import it.pisa.seldelor.sinssnt.co_routine.routineContrib;
import it.pisa.seldelor.sinssnt.gestconti.gestCostiServ;
import it.pisa.seldelor.sinssnt.rsa_routine.RoutineRsaAsstar;
import it.pisa.seldelor.util.BigDecimalCalculator;
import it.pisa.seldelor.util.ISASUtil;

import java.math.BigDecimal;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one instance each of the cost, economic-account and contribution helpers plus a
 * BigDecimalCalculator, all shared by every call on the same object. No other state is kept
 * between calls.
 */
public class CalcPsa {
	ISASUtil util = new ISASUtil();
	
	gestCostiServ gcosti = new gestCostiServ();
	calcoloContoEconomico cEco = new calcoloContoEconomico();
	routineContrib corou = new routineContrib();
	
	private String CTS_CALCOLO_CONVALIDATO_NO = "2" ;
	private String CTS_CALCOLO_CONVALIDATO_IN_ELABORAZIONE = "3" ;
	private String CTS_CALCOLO_CONVALIDATO_DA_CONVALIDARE = "4" ;
	
	/**
	 * Record keys for the assisted person's, municipality's and family's shares. QTA_RSA names the
	 * second residential share, which aggDettRSA writes into the ass_ricoveri notes.
	 */
	public static final String QTA_ASS = "qta_ass";
	public static final String QTA_COM = "qta_com";
	public static final String QTA_FAM = "qta_fam";
	public static final String QTA_RSA = "rsa_qta_2";
	
	private static final String CTS_COD_ZONA                   = "cod_zona";
	private static final String CTS_COD_DISTRETTO              = "cod_distretto";
	private static final String CTS_COD_COMUNE                 = "cod_comune";
	
	/**
	 * Prefix for every log label: the fixed text 34- followed by the runtime class name.
	 */
	private final String  ver= "34-"+this.getClass().getName()+". ";
	
	public static final String CTS_DATA_CALCOLO = "dtinse";
	public static final String CTS_PR_DATA = "pr_data";
	public static final String CTS_PR_PROGR = "pr_progr";
	public static final String CTS_KSERVIZIO = "kservizio";
	private static final String CTS_STATO_SERVIZIO_IN_ELABORAZIONE = "ELBR";
	
	private static final String CTS_STATO_SERVIZIO_IN_SCADENZA = "CVDR";
	private static final String CTS_STATO_SERVIZIO_RINNOVA_CALCOLO = "RNVC";
	public static final String CTS_RINNOVA_CALCOLO_SI = "1";
	private static final String CTS_RINNOVA_CALCOLO_IN_ELABORAZIONE = "3";
	private static final String CTS_RINNOVA_CALCOLO_ESEGUITO = "4";
	
	public static final String CTS_TIPO_CALCOLO_CONTRIBUTO = "calc_cont";
	public static final String CTS_TIPO_CALCOLO_DOMICILIARE = "calc_dom";
	public static final String CTS_TIPO_CALCOLO_RESIDENZIALE = "calc_res";
	
	/**
	 * Single-letter service type codes used by the isServizio predicates: C and S count as
	 * contribution, R as residential, G and D as home care.
	 */
	public static final String CTS_TIPO_DSU_CONTRIBUTI  = "C";
	public static final String CTS_TIPO_DSU_RESIDENZIALE  = "R";
	public static final String TIPO_SERVIZIO  = "tipo_servizio";
	
	public static final String CTS_TIPO_DSU_DOMICILARE_G  = "G";
	public static final String CTS_TIPO_DSU_DOMICILARE_A   = "A";
	public static final String CTS_TIPO_DSU_DOMICILARE_D   = "D";
	public static final String CTS_TIPO_DSU_DOMICILARE_S  = "S";
	BigDecimalCalculator calc = new BigDecimalCalculator();
	
	public static final String TAB_VOCI_STATO_SERVIZIO_PSA = "PSTPSACL";	

	public static final String TAB_VOCI_STATO_SERVIZIO_PSA_COD_TUTTO = "97";
	public static final String TAB_VOCI_STATO_SERVIZIO_PSA_COD_RINNOVARE = "98";
	public static final String TAB_VOCI_STATO_SERVIZIO_PSA_COD_IN_SCADENZA = "99";
	
	/** Logger */
	protected final Log LOG = LogFactory.getLog(getClass());
	
	public static final String CTS_STATO_ESITO_AMM = "AMM";
	private static String CTS_TIPO_SERVIZIO_NATURA_S = "S";
	
	public static final String CST_SECONDA_QUOTA_ASSITITO = "Seconda quota assistito: ";
	/******************************************************************************************************************
	 *  
	 * @param dbc ISASConnection
	 * @param dbrServizio ISASRecord rec del Servizio
	 * @param aggDettaglio flag utilizzato per aggiornare o no il dettaglio contributi
	 *   
	 ******************************************************************************************************************
	 */
	public String aggiornaDatiPerContrib(ISASConnection dbc, ISASRecord dbrServizio, boolean aggDettaglio) throws Exception {
		String punto = ver+"aggiornaDatiPerContrib";
		
		routineContrib routineContrib = new routineContrib();
		String msgErrore = "";
		
		// With aggDettaglio false the ass_contrib row is left untouched and msgErrore keeps its
		// initial value.
		if (aggDettaglio) {
			msgErrore = aggDettCT(dbc, dbrServizio);
		} else {
			LOG.trace(punto + "Non aggiorno il dettaglio in sinssnt " );
		}

		// A message from aggDettCT, such as a missing ass_contrib row, blocks the second step, so
		// aggiornaCoFfissDaRtPapServizi only runs when no message was reported.
		if (ISASUtil.valida(msgErrore)){
			LOG.debug(punto + " ho trovato un errore NON vado ad aggiornare il dettaglio del dettaglio contributo !!" + msgErrore);
		} else {
			msgErrore = routineContrib.aggiornaCoFfissDaRtPapServizi(dbc, dbrServizio);
		}
		
		
		return msgErrore;
	}

	public String aggiornaDatiPerGenerico(ISASConnection dbc, ISASRecord dbrServizioDaAggiornare) throws Exception {
		
		String punto = ver+"aggiornaDatiPerGenerico ";
		// Thin wrapper: the text is empty when the ass_interventi_dett row was found and written,
		// and names the missing detail otherwise.
		String msgErrore = aggDettGEN(dbc, dbrServizioDaAggiornare);  
		LOG.debug(punto + "messaggio>" + msgErrore);
		return msgErrore;
	}

	/******************************************************************************************************************
	 * aggiornaDatiPerRsa.
	 * 
	 * @param dbc ISASConnection
	 * @param dbrRtPapServizio ISASRecord rec del Servizio
	 * @param aggiornaDettaglioProcedura boolean true o false
	 *    
	 ******************************************************************************************************************
	 */
	public String aggiornaDatiPerRsa(ISASConnection dbc, ISASRecord dbrRtPapServizio, boolean aggiornaDettaglioProcedura) throws Exception{
		
		RoutineRsaAsstar routineRsaAsstar = new RoutineRsaAsstar();
		
		// Residential updates do not go through aggDettRSA here; RoutineRsaAsstar does all the
		// work and its message is returned unchanged.
		return routineRsaAsstar.insertTariffaFromServizi(dbc, dbrRtPapServizio, aggiornaDettaglioProcedura);
	}


	public double recuperaImporto(ISASRecord dbr, String key) {
		double importo = 0;
		try {
			
			// Reads the field through ISASUtil with type 'D' and converts it via its string form,
			// so a stored 12.5 yields 12.5. A null field gives 0, and any exception is printed and
			// also yields 0, so a failure looks the same as a zero amount.
			Object objImp = util.getObjectField(dbr, key, 'D');
			if (objImp != null) {
				 importo = (new Double(objImp+"")).doubleValue();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return importo;
	}
	
	public double recuperaImporto(Object vNumero) {
		double importo = 0;
		try{
			// Same string-based conversion for a value already fetched: null, or text that does
			// not parse such as abc, silently gives 0.
			if (vNumero != null) {
				importo = (new Double(vNumero+"")).doubleValue();
			}

		}catch(Exception e) {}
		return importo;
	}

	public boolean isServizioContributo(String flagTipo) {
		// True only for C or S. A null value or one rejected by util.valida gives false.
		if ( util.valida(flagTipo) && ( 
										 flagTipo.equals(CTS_TIPO_DSU_CONTRIBUTI) 
										 || 
										 flagTipo.equals(CTS_TIPO_DSU_DOMICILARE_S)
									   )
								) {
			return true;		                       
		}
		return false;
	}
	
	public boolean isServizioResidenziale(String flagTipo) {
		if ( util.valida(flagTipo) && flagTipo.equals(CTS_TIPO_DSU_RESIDENZIALE)) {
			return true;		                       
		}
		return false;
	}
	
	public boolean isServizioDomiciliare(String flagTipo) {
		// Only G and D count as home care. A is defined as a home-care code but matches none of
		// the three predicates, and S is classed as contribution.
		if ( util.valida(flagTipo) && 
				( 
				flagTipo.equals(CTS_TIPO_DSU_DOMICILARE_G)
				||
				flagTipo.equals(CTS_TIPO_DSU_DOMICILARE_D)
				)
			) {
			return true;		                       
		}
		return false;
	}

	public String getCodiceTipoServizio (String tipoServizio) {
		String codTipoServizio = "";
		
		// Returns a fragment for an SQL IN list covering the whole family of the given code: C or
		// S give 'C' and 'S', G or D give 'G' and 'D', R gives 'R'. Any other code gives an empty
		// string.
		if (util.valida(tipoServizio)) {
			
			if (isServizioContributo(tipoServizio)) {
				
				codTipoServizio = "'C', 'S' ";
				
				}
			else if (isServizioDomiciliare(tipoServizio)) {
				
				codTipoServizio = "'G', 'D'";
				
				}
			else if (isServizioResidenziale(tipoServizio)) {
				codTipoServizio = "'R'";
			}
			
		}
		
		return codTipoServizio;
	}
	
	public double calcolaQuotaServizioDomiciliare(String natura, boolean appFlg1Serv, double vPercentuale, double vCosto) {
		
		double qta_ass = 0;
		// natura S goes to calcolaQuotaS and anything else to calcolaQuotaC; natura must not be
		// null. recuperaQuote passes the type code G or D as natura, so that caller always gets
		// the calcolaQuotaC result.
		if ( natura.equals(CTS_TIPO_SERVIZIO_NATURA_S) ) {

				qta_ass = calcolaQuotaS(vCosto, vPercentuale, appFlg1Serv);
		} else {

				qta_ass = calcolaQuotaC(vCosto, vPercentuale);
		}
		return qta_ass;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Percentuale di costo. Questa funzione calcola la quota a carico dell'assistito se il 
	 * servizio e' uno strumento di sostegno.
	 * 
	 * x1 = percentuale perc del costo mensile
	 * x11 = getDiffetto(x1, 0.25)
	 * if flg1 and x1<1,00 allora qta=0,0
	 * else qta = x11
	 * 
	 * */
	public double calcolaQuotaS(double costoM, double perc, boolean flg1){
		String punto = ver+"calcolaQuotaS ";
		double x1 = calc.percentage(costoM, perc);
		LOG.debug(punto + " calcolaQuotaS x1="+x1);
		double x11 = calc.getDiffetto(x1, 0.25);
		LOG.debug(punto + " calcolaQuotaS x11="+x11);
		double qta = x11;
		LOG.debug(punto + " calcolaQuotaS qta="+qta);
		// The zero floor only applies when flg1 is set, and it is tested on the unrounded x1. With
		// flg1 true and x1 = 0.80 the result is 0 whatever x11 is; with flg1 false the result
		// stays x11.
		if( (flg1) && (x1<1.00)){
			qta = 0.00;
		}
		LOG.debug(punto + " rest>>>"+qta);		
		return qta;
	}	
	
	/**
	 * Percentuale di costo. Questa funzione calcola la quota a carico dell'assistito se il 
	 * servizio e' un contributo.
	 * 
	 * x1 = percentuale perc del costo mensile
	 * x11 = getDiffetto(x1, 0.25)
	 * if (costoM - x11) < 20 then qta = 0.00
	 * else qta = getDiffetto(costoM - x1, 0.25)
	 * 
	 * */
	public double calcolaQuotaC(double costoM, double perc){
		String punto = ver+"calcolaQuotaC ";
		double x1 = calc.percentage(costoM, perc);
		LOG.debug(punto + " calcolaQuotaC x1="+x1);
		double x11 = calc.getDiffetto(x1, 0.25);
		LOG.debug(punto + " calcolaQuotaC x11="+x11);
		double qta = 0.00;
		double quota_minima_servizio = 20.00;
		// The minimum test uses the rounded share x11. For example, costoM 30 and x11 12 give x3 =
		// 18, which is under the 20 minimum, so the quota is 0.
		double x3 = calc.subtract(costoM, x11);
        if (x3 < quota_minima_servizio  ){
			qta = 0.00;
		}else{
			// Above the minimum the quota is derived from the unrounded x1: what remains of costoM
			// after x1, passed through getDiffetto with step 0.25.
			double x12 = calc.subtract(costoM, x1);
			qta = calc.getDiffetto(x12, 0.25);
		}	
        LOG.debug(punto + "restituisco>>"+qta);
		return qta;
	}	
	///////////////////////////////////////////////////////////////////////////////////////////////

	
	
/**********************************************************************
	 * Aggiorno la tabella Contributi con i dati del relativo servizio.
	 * 
	 * @param dbc ISASConnection
	 * @param dbrS ISASRecord, rec del Servizio
	 * 
	 * @return retE, String
	 * 
	 ***********************************************************************
	 * */
	public String aggDettCT(ISASConnection dbc, ISASRecord dbrS) throws Exception  {
		String nmMetodo = "aggDettCT" ;
		String retE = "";
		String tp = "";
		String messaggio_conti = "";
		
		boolean casoContrib = false;
		
		LOG.debug( nmMetodo + " - rec Servizio= " + dbrS.getHashtable().toString());
		// Builds the lookup for the single ass_contrib row that shares the service's four keys.
		// The null branch below handles a missing row.
		String selC = getSelDettagliInterv(dbrS, "ass_contrib");
		LOG.debug( nmMetodo + " - selC = " + selC);
		ISASRecord recC = dbc.readRecord(selC);
		if (recC != null) {
			
			// Decided once per call from the zone of the row's operatore via CONF key ABILITAZ_CT.
			// It gates every economic-account update and the aggiornaCoFfissDaRtPapServizi call
			// below.
			casoContrib = isAbilSinsCT(dbc, recC);
						
			// Preconditions: qta_ass, qta_com and rt_costounitario must be Double or null (null
			// counts as 0). rt_frequenza must be an Integer, and unimis and the row's operatore
			// must be present, otherwise a cast or null error propagates.
			double qtaAss = getDouble(dbrS, QTA_ASS);
			double qtaCom = getDouble(dbrS, QTA_COM);
			double costouni = getDouble(dbrS, "rt_costounitario");
			int frequenza = ((Integer)dbrS.get("rt_frequenza")).intValue();
			String unimis = dbrS.get("unimis").toString();
			// Each per-unit amount is converted to a monthly figure from the service frequency and
			// unit of measure, so all three candidate amounts share the same monthly basis.
			double mens_ass = gcosti.getImportoMensile(frequenza, unimis, qtaAss);
			double mens_com = gcosti.getImportoMensile(frequenza, unimis, qtaCom);
			double mens_uni = gcosti.getImportoMensile(frequenza, unimis, costouni);
			String opAut = recC.get("operatore").toString();
			
			String flgLiv = ISASUtil.getValoreStringa(recC, "flag_livello");
			String flgEsi = ISASUtil.getValoreStringa(recC, "flag_esito");
			
			// The level and outcome flags pick the column set: 1/1 or 0/2 is a proposal, 2/1 or
			// 1/2 the first authorisation, and 3/1 the second. Any other pair writes no amounts,
			// but the row is still saved and, when enabled, the +1 account update still runs.
			if ( (flgLiv.trim().equals("1") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("0") && flgEsi.trim().equals("2")) ){
				//Proposta
				tp = "PROP";
				
				recC.put("data_inizio_prop", dbrS.get("dt_inizio_serv"));
				recC.put("data_fine_prop", dbrS.get("dt_fine_serv"));
				
				// The amount is split only when the two shares add up exactly to the unit cost and
				// the assisted person does not pay all of it. 100 = 30 + 70 stores the monthly 70
				// as importo_proposto and the monthly 30 as importo_proposto_ass. 100 = 100 + 0
				// stores the full monthly cost and leaves the _ass column unchanged.
				if ( (costouni == calc.sum(qtaAss, qtaCom)) && (qtaAss < costouni) ) {
					recC.put("importo_proposto", new Double(mens_com));
					recC.put("importo_proposto_ass", new Double(mens_ass));
				}
				else {
					recC.put("importo_proposto", new Double(mens_uni));
				}
				     
			}
			else if ( (flgLiv.trim().equals("2") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("1") && flgEsi.trim().equals("2")) ){
				tp = "AUTO1";
				
				// The -1 call runs while recC still holds its previous amounts, before they are
				// overwritten. The +1 call after the branches sees the new values, so the puts
				// must stay between the two calls.
				if (casoContrib) {
					messaggio_conti += cEco.updateContribContoEcon(-1, dbc, recC);
				}
				
				recC.put("data_inizio", dbrS.get("dt_inizio_serv"));
				recC.put("data_fine", dbrS.get("dt_fine_serv"));
				
				if ( (costouni == calc.sum(qtaAss, qtaCom)) && (qtaAss < costouni) ) {
					recC.put("importo_comm1", new Double(mens_com));
					recC.put("importo_comm1_ass", new Double(mens_ass));
				}
				else {
					recC.put("importo_comm1", new Double(mens_uni));
				}
				
			}
			else if ( (flgLiv.trim().equals("3") && flgEsi.trim().equals("1")) ){
				tp = "AUTO2";
				if (casoContrib) {
					messaggio_conti += cEco.updateContribContoEcon(-1, dbc, recC);
				}				
			
				recC.put("data_inizio_comm2", dbrS.get("dt_inizio_serv"));
				recC.put("data_fine_comm2", dbrS.get("dt_fine_serv"));
				
				if ( (costouni == calc.sum(qtaAss, qtaCom)) && (qtaAss < costouni) ) {
					recC.put("importo_comm2", new Double(mens_com));
					recC.put("importo_comm2_ass", new Double(mens_ass));
				}
				else {
					recC.put("importo_comm2", new Double(mens_uni));
				}				

				// Only the second authorisation also runs aggiornaCoFfissDaRtPapServizi here, and
				// its message is appended to the returned text.
				if (casoContrib) {
					retE += corou.aggiornaCoFfissDaRtPapServizi(dbc, dbrS);
				}			
				
			}
			
			// In the proposal case this is the only account call, with no preceding -1.
			if (casoContrib) {
				messaggio_conti += cEco.updateContribContoEcon(1, dbc, recC);
			}
			
			LOG.debug(messaggio_conti);
				
			
			// Written back whichever branch matched. The messages from the account updates are
			// only logged, never returned.
			dbc.writeRecord(recC);
			LOG.debug( nmMetodo + " - aggiornato " + tp + " su ASS_CONTRIB per servizio=[" + dbrS.get("kservizio"));
		} else {
			LOG.info( nmMetodo + " - NON ESISTE rec su ASS_CONTRIB per servizio=[" + dbrS.get("kservizio"));
			// A missing row is reported to the caller through the returned text rather than an
			// exception.
			retE += "Non esiste dettaglio Contributi";
		}
		return retE;
	}


	/********************************************************************************************
	 * Aggiorno la tabella ass_ricoveri con i dati del relativo servizio.
	 * 
	 * @param dbc ISASConnection
	 * @param dbrS ISASRecord, rec del Servizio
	 * 
	 * @return retE, String
	 * 
	 *********************************************************************************************
	 */
	public String aggDettRSA(ISASConnection dbc, ISASRecord dbrS) throws Exception {
		String nmMetodo = "aggDettRSA" ;
		String retE = "";
		String tp = "" ;
		LOG.debug( nmMetodo + " - rec Servizio= " + dbrS.getHashtable().toString());
		String selR = getSelDettagliInterv(dbrS, "ass_ricoveri");
		LOG.debug( nmMetodo + " - selR = " + selR);
		ISASRecord recR = dbc.readRecord(selR);
		if (recR != null) {
			
			// setAssRicoveri picks the column set from the row's own flags. The note is
			// overwritten on every call, even when no set matched, with the fixed label followed
			// by the service's rsa_qta_2 value.
			tp = setAssRicoveri(dbrS, recR);
			recR.put("note_assistito", CST_SECONDA_QUOTA_ASSITITO+dbrS.get(QTA_RSA));
			
			dbc.writeRecord(recR);
			LOG.debug( nmMetodo + " - aggiornato " + tp + " su ASS_RICOVERI per servizio=[" + dbrS.get("kservizio"));
		} else {
			LOG.info( nmMetodo + " - NON ESISTE rec su ASS_RICOVERI per questo servizio");
			retE += "Non esiste dettaglio Ricoveri";
		}
		
		return retE;
		
	}


	/**
	 * Valorizza su ass_ricoveri le date e gli importi del servizio in base a livello ed esito.
	 * 
	 * @param dbrRtPapServizi
	 * @param dbrAssRicoveri
	 * @return tipo aggiornato (PROP, AUTO1, AUTO2) o stringa vuota
	 * @throws ISASMisuseException
	 */
	public String setAssRicoveri(ISASRecord dbrRtPapServizi, ISASRecord dbrAssRicoveri) throws ISASMisuseException {
		String punto = ver+"setAssRicoveri ";
		
		String tp = "" ;
			
		// The flags are read before the null test on the service record, so dbrAssRicoveri must be
		// non-null in every case.
		String flgLiv = ISASUtil.getValoreStringa(dbrAssRicoveri, "flag_livello");
		String flgEsi = ISASUtil.getValoreStringa(dbrAssRicoveri, "flag_esito");		
		
		if (dbrRtPapServizi != null) {
			
			// Same flag mapping as aggDettCT: as_ columns for the proposal, co_ for the first
			// authorisation, au_ for the second. Values are copied as stored, with no monthly
			// conversion, unlike aggDettCT.
			if ( (flgLiv.trim().equals("1") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("0") && flgEsi.trim().equals("2")) ){
				//Proposta

				tp = "PROP";
				
				dbrAssRicoveri.put("as_data_prop_ini", dbrRtPapServizi.get("dt_inizio_serv"));
				dbrAssRicoveri.put("as_data_prop_fin", dbrRtPapServizi.get("dt_fine_serv"));
				
				dbrAssRicoveri.put("as_importoso", dbrRtPapServizi.get("rt_costounitario"));
				dbrAssRicoveri.put("as_importosoass", dbrRtPapServizi.get(QTA_ASS));

				dbrAssRicoveri.put("as_importosocom", dbrRtPapServizi.get(QTA_COM));

				dbrAssRicoveri.put("as_importosofam", dbrRtPapServizi.get(QTA_FAM));
				// The USL share is written as 0 in each of the three branches, while the health
				// share comes from qta_san.
				dbrAssRicoveri.put("as_importosousl",  new Double( 0.00));
				dbrAssRicoveri.put("as_importosa", dbrRtPapServizi.get("qta_san"));

			}
			else if ( (flgLiv.trim().equals("2") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("1") && flgEsi.trim().equals("2")) ){
				tp = "AUTO1";
				
				dbrAssRicoveri.put("co_data_comm_ini", dbrRtPapServizi.get("dt_inizio_serv"));
				dbrAssRicoveri.put("co_data_comm_fin", dbrRtPapServizi.get("dt_fine_serv"));

				dbrAssRicoveri.put("co_importoso", dbrRtPapServizi.get("rt_costounitario"));
				dbrAssRicoveri.put("co_importosoass", dbrRtPapServizi.get(QTA_ASS));

				dbrAssRicoveri.put("co_importosocom", dbrRtPapServizi.get(QTA_COM));

				dbrAssRicoveri.put("co_importosofam", dbrRtPapServizi.get(QTA_FAM));
				dbrAssRicoveri.put("co_importosousl",  new Double( 0.00));
				dbrAssRicoveri.put("co_importosa", dbrRtPapServizi.get("qta_san"));

			}
			else if ( (flgLiv.trim().equals("3") && flgEsi.trim().equals("1"))  ){
				tp = "AUTO2";
				
				dbrAssRicoveri.put("au_data_auto_ini", dbrRtPapServizi.get("dt_inizio_serv"));
				dbrAssRicoveri.put("au_data_auto_fin", dbrRtPapServizi.get("dt_fine_serv"));

				dbrAssRicoveri.put("au_importoso", dbrRtPapServizi.get("rt_costounitario"));
				dbrAssRicoveri.put("au_importosoass", dbrRtPapServizi.get(QTA_ASS));

				dbrAssRicoveri.put("au_importosocom", dbrRtPapServizi.get(QTA_COM));

				dbrAssRicoveri.put("au_importosofam", dbrRtPapServizi.get(QTA_FAM));
				dbrAssRicoveri.put("au_importosousl",  new Double( 0.00));
				dbrAssRicoveri.put("au_importosa", dbrRtPapServizi.get("qta_san"));

			}
			
		} else {
			LOG.debug(punto + " NON VALIDO IL RECORDO ASS_RICOVERI ");
		}
		
		return tp;
	}
	
	/********************************************************************************************
	 * Aggiorno la tabella ass_interventi_dett con i dati del relativo servizio.
	 * 
	 * @param dbc ISASConnection
	 * @param dbrS ISASRecord, rec del Servizio
	 * 
	 * @return retE, String
	 * 
	 *********************************************************************************************
	 */
	public String aggDettGEN(ISASConnection dbc, ISASRecord dbrS) throws Exception  {
		String nmMetodo = "aggDettGEN" ;
		String retE = "";
		String tp = "" ;
		LOG.debug( nmMetodo + " - rec Servizio= " + dbrS.getHashtable().toString());
		String selG = getSelDettagliInterv(dbrS, "ass_interventi_dett");
		LOG.debug( nmMetodo + " - selG = " + selG);
		ISASRecord recG = dbc.readRecord(selG);
		if (recG != null) {
			String flgLiv = ISASUtil.getValoreStringa(recG, "flag_livello");
			String flgEsi = ISASUtil.getValoreStringa(recG, "flag_esito");
			// Same flag mapping as aggDettCT, with no monthly conversion. The prop_, aut1_ and
			// aut2_ columns get the unit cost, quota_1 from the assisted share, quota_soc from the
			// municipality share, quota_2 from the family share and quota_san from qta_san.
			if ( (flgLiv.trim().equals("1") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("0") && flgEsi.trim().equals("2")) ){
				//Proposta
				tp = "PROP";
				recG.put("data_inizio_prop", dbrS.get("dt_inizio_serv"));
				recG.put("data_fine_prop", dbrS.get("dt_fine_serv"));
				
				recG.put("prop_importo", dbrS.get("rt_costounitario"));
				recG.put("prop_importo_quota_1", dbrS.get(QTA_ASS));
				recG.put("prop_importo_quota_soc", dbrS.get(QTA_COM)); 
				recG.put("prop_importo_quota_2", dbrS.get(QTA_FAM));
				recG.put("prop_importo_quota_san", dbrS.get("qta_san"));

			}
			else if ( (flgLiv.trim().equals("2") && flgEsi.trim().equals("1")) || (flgLiv.trim().equals("1") && flgEsi.trim().equals("2")) ){
				tp = "AUTO1";
				recG.put("data_inizio", dbrS.get("dt_inizio_serv"));
				recG.put("data_fine", dbrS.get("dt_fine_serv"));
				
				recG.put("aut1_importo", dbrS.get("rt_costounitario"));
				recG.put("aut1_importo_quota_1", dbrS.get(QTA_ASS));
				recG.put("aut1_importo_quota_soc", dbrS.get(QTA_COM));
				recG.put("aut1_importo_quota_2", dbrS.get(QTA_FAM));				
				recG.put("aut1_importo_quota_san", dbrS.get("qta_san"));				

			}
			else if ( (flgLiv.trim().equals("3") && flgEsi.trim().equals("1"))  ){
			tp = "AUTO2";
			recG.put("data_inizio_comm2", dbrS.get("dt_inizio_serv"));
			recG.put("data_fine_comm2", dbrS.get("dt_fine_serv"));
			
			recG.put("aut2_importo", dbrS.get("rt_costounitario"));
			recG.put("aut2_importo_quota_1", dbrS.get(QTA_ASS));
			recG.put("aut2_importo_quota_soc", dbrS.get(QTA_COM));
			recG.put("aut2_importo_quota_2", dbrS.get(QTA_FAM));
			recG.put("aut2_importo_quota_san", dbrS.get("qta_san"));				

			}

			// Saved even when no flag pair matched; in that case the row goes back unchanged.
			dbc.writeRecord(recG);
			LOG.debug( nmMetodo + " - aggiornato " + tp + " su ASS_INTERVENTI_DETT per servizio=[" + dbrS.get("kservizio"));
		} else {
			LOG.info( nmMetodo + " - NON ESISTE rec su ASS_INTERVENTI_DETT per questo servizio");
			retE += "Non esiste dettaglio Generico";
		}

		return retE;
	}

	/***********************************************************************************
	 * 
	 * getSelDettagliInterv.
	 * 
	 * @param dbr ISASRecord, rec del Servizio
	 * @param nmTab String, nome tabella (ass_contrib, ass_interventi_dett, ass_ricoveri)
	 * 
	 * @return strBuffK string, select sulla tabella per cartella, progetto, obiettivo e intervento
	 * 
	 ************************************************************************************
	 */
	public String getSelDettagliInterv(ISASRecord dbr, String nmTab) throws Exception{
		// All four keys must be present on the service record, since a null field fails on
		// toString.
		String cart = dbr.get("n_cartella").toString();
		String nProg = dbr.get("n_progetto").toString();
		String codObb = dbr.get("cod_obbiettivo").toString(); 
		String nInterv = dbr.get("n_intervento").toString();
		
		StringBuffer strBuffK = new StringBuffer("SELECT * FROM ");
		strBuffK.append(nmTab);
		strBuffK.append(" WHERE n_cartella = ");
		// Numeric keys are normalised by sqlNumero, so ' 0012 ' becomes 12 and a non-numeric value
		// throws NumberFormatException. The text key has its quotes doubled, so O'1 is written as
		// 'O''1'.
		strBuffK.append(sqlNumero(cart));
		strBuffK.append(" AND n_progetto = ");
		strBuffK.append(sqlNumero(nProg));
		strBuffK.append(" AND cod_obbiettivo = '");
		strBuffK.append(sqlTesto(codObb));
		strBuffK.append("' AND n_intervento = ");
		strBuffK.append(sqlNumero(nInterv));
		return strBuffK.toString();
	}

	private static String sqlTesto(String valore) {
		// Doubles each single quote so the value stays inside its SQL string literal; null is
		// returned as null.
		return valore == null ? null : valore.replace("'", "''");
	}

	private static String sqlNumero(String valore) {
		// Trims the value and re-renders it through BigDecimal, so only a plain number reaches the
		// SQL text. 1E+2 becomes 100, and input that does not parse throws NumberFormatException.
		return valore == null ? null : new BigDecimal(valore.trim()).toPlainString();
	}
	
	
	/********************************************************************************
	 *  Verifica su CONF (chiave ABILITAZ_CT) se e' abilitata la gestione contributi
	 *  per la zona dell'operatore del record.
	 * 
	 * @param dbc: ISASConnection 
	 * @param dbRic: ISASRecord, rec con il campo operatore
	 * @return risp: boolean
	 * 
	 ******************************************************************************** 
	 */
	public boolean isAbilSinsCT(ISASConnection dbc, ISASRecord dbRic) throws Exception {

		// Only the exact text SI enables the feature. The default NO, an empty per-zone value or
		// any other text gives false. The record's operatore field must be present.
		String abilCt = selectConf(dbc, dbRic.get("operatore").toString(), "ABILITAZ_CT");
		if (abilCt.equals("SI")) {
			return true;
		} else {
			return false;
		}
	}	
	
	private double getDouble(ISASRecord dbrec, String key) throws Exception{
		// Null counts as 0; a value of any type other than Double fails with ClassCastException.
		double val = 0;
		if (dbrec.get(key) != null) {
			val = ((Double)dbrec.get(key)).doubleValue();
		}
		return val;
	}

	private String selectConf(ISASConnection dbc, String strCodOperatore, String key) throws Exception {
		// Stays NO when CONF has no row, or only a null text, for the key under process SINS.
		String ret = "NO";
		String strZona = "";
		String strZonaOper = "";
		
		// An empty operator code skips the zone lookup, and an operator with no zone recorded also
		// leaves strZonaOper empty. In both cases the whole CONF text is returned as is.
		if (!strCodOperatore.equals("")) {
			strZonaOper = getZonaFromOperatore(dbc, strCodOperatore);
			if (strZonaOper.trim().equals("")) {
				LOG.info( "selectConf: NON esiste zona su OPERATORI per l'operatore=[" + strCodOperatore + "] !!!!");
			}
		}
		
		String mysel = "SELECT conf_txt FROM conf WHERE conf_kproc='SINS' AND conf_key='" + sqlTesto(key) + "'";
		LOG.debug( "/selectConf/mysel: " + mysel);
		ISASRecord dbConf = dbc.readRecord(mysel);
		if (dbConf != null) {
			if (dbConf.get("conf_txt") != null) {
				if (strZonaOper.equals("")) {
					ret = (String)dbConf.get("conf_txt");
				} else {
					String strVal = (String)dbConf.get("conf_txt");
					ret = getValxZona(strVal, strZonaOper);
				}
			}
		}
		return ret;
	}

	private String getValxZona(String val, String zonaOper) {
		String rit = "";
		
		// Without '#' the whole text applies to every zone. Otherwise it is a list of tokens like
		// 01=SI separated by '#'. For example, "#01=SI#02=NO" with zone 02 gives NO. The first
		// token starting with "zone=" wins.
		if (val.indexOf("#") == -1) {
			return val;
		} else {
			// When the text contains '#' but no zone is given, nothing is looked up and the result
			// is empty.
			if ((zonaOper != null) && !(zonaOper.trim().equals(""))) {
				boolean trovato = false;
				String tkZona = "";
				String keyZona = zonaOper + "=";
				int pos = -1;
				StringTokenizer strTkzZona = new StringTokenizer(val, "#");
				while (strTkzZona.hasMoreTokens() && (!trovato)) {
					tkZona = strTkzZona.nextToken();
					pos = tkZona.indexOf(keyZona);
					// The key must start the token, apart from leading blanks. With zone 01 the
					// token 101=SI has the key at position 1 behind a 1, so it does not match,
					// while a token of 01=SI does.
					trovato = (pos != -1) && tkZona.substring(0, pos).trim().equals("");
					if (trovato) {
						// The value is everything after zone=, taken without trimming.
						rit = tkZona.substring((pos + zonaOper.length() + 1));
					}
				}
			}
		}
		
		if (rit.trim().equals("")) {
			LOG.info( " - getValxZona: NON esiste codifica su CONF per la zona=[" + zonaOper + "] !!!!");
		}

		return rit;
	}

	private String getZonaFromOperatore(ISASConnection dbc, String strCodOperatore)
			throws Exception {
		String ret = "";
		// Returns an empty string when the operator row is missing or its cod_zona is null.
		String strQuery = "SELECT " + CTS_COD_ZONA + " FROM operatori " + "WHERE codice = '" + sqlTesto(strCodOperatore) + "'";
		LOG.debug( "getZonaFromOperatore/strQuery: " + strQuery);
		ISASRecord dbr = dbc.readRecord(strQuery); 
		if (dbr != null) {
			if (dbr.get(CTS_COD_ZONA) != null) {
				ret = (String)dbr.get(CTS_COD_ZONA);
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Recupera le quota di contributo assistito e comune per calcolo 
	 * contributi,residenziale e domiciliare
	 * 
	 * @param dbc
	 * @param tipoCalcolo(conributi;residenziale;domiciliare)
	 * @param anno
	 * @param id
	 * @param costoUnitario
	 * @param nCartella
	 * @return quoteRtPapServizi
	 * @throws ISASMisuseException
	 * @throws ISASPermissionDeniedException
	 * @throws DBMisuseException
	 * @throws DBSQLException
	 */
	public QuoteRtPapServizi recuperaQuote(ISASConnection dbc, String tipoCalcolo, String anno, String id, double costoUnitario, String nCartella) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		 
		BigDecimalCalculator cal = new BigDecimalCalculator();
		String punto = ver+"recuperaQuote ";		
		double qta_com = 0.00;
		double qta_ass = 0.00;
		String msg = "";
		QuoteRtPapServizi quoteRtPapServizi = new QuoteRtPapServizi();
		
		// Contribution types (C, S) fill only qta_com, from the monthly quota of an admitted
		// psa_ct row; qta_ass is not set on this path.
		if (isServizioContributo(tipoCalcolo)) {
			qta_com = recuperaImportoFromContributi(dbc, anno, id);
			quoteRtPapServizi.setQta_com(qta_com);
		} else if (isServizioDomiciliare(tipoCalcolo)) {
			// The home-care share is computed from the psa_pap percentage applied to the unit
			// cost. A null or unparsable percentage arrives as 0.
			double vPercentuale = recuperaPercentualeConcorsoDomiciliare(dbc, anno, id);
			boolean appFlg1Serv = false;
			qta_ass = calcolaQuotaServizioDomiciliare(tipoCalcolo, appFlg1Serv, vPercentuale, costoUnitario);

			// The municipality pays the rest of the cost. If the assisted share exceeds the cost,
			// the share is capped at the cost and the municipality pays nothing. For example, cost
			// 100 and share 30 give com 70, while a share of 120 gives ass 100 and com 0. The
			// warning text is only logged, never returned.
			if (costoUnitario >= qta_ass) {
				qta_com = cal.subtract(costoUnitario, qta_ass);
			}
			else {
				msg = "Quota assistito superiore al costo servizio riferimenti al servizio!\nCosto servizio:"+costoUnitario+"\nimporto: "+qta_ass;
				LOG.debug(punto + " do solo il messaggio msg>>"+msg);
				qta_ass = costoUnitario;
				qta_com = 0.00;
			}
			
			quoteRtPapServizi.setQta_ass(qta_ass);
			quoteRtPapServizi.setQta_com(qta_com);
			
		} else if (isServizioResidenziale(tipoCalcolo)) {
			 
			// Residential shares come from psa_rs_componenti: the initial quota becomes qta_ass
			// and the later one rsa_qta_2. Only qta_ass is then capped against the unit cost as in
			// the home-care branch.
			recuperaImportoFromRsa(dbc, anno, id, nCartella, quoteRtPapServizi);
			qta_ass = quoteRtPapServizi.getQta_ass();

			if (costoUnitario >= qta_ass) {
				qta_com = cal.subtract(costoUnitario, qta_ass);
			}
			else {
				msg = "Quota assistito superiore al costo servizio riferimenti al servizio!\nCosto servizio:"+costoUnitario+"\nimporto: "+qta_ass;
				LOG.debug(punto + " do solo il messaggio msg>>"+msg);
				qta_ass = costoUnitario;
				qta_com = 0.00;
			}						

			quoteRtPapServizi.setQta_com(qta_com);
			quoteRtPapServizi.setQta_ass(qta_ass);

		}
		
		// A type matching none of the three families returns the object without any setter having
		// been called.
		return quoteRtPapServizi;
	}

	/**
	 * Recupera quota iniziale e quota successiva dalla tab. psa_rs_componenti.
	 * 
	 * @throws ISASPermissionDeniedException 
	 * @throws ISASMisuseException 
	 * @throws DBMisuseException 
	 * @throws DBSQLException 
	 * 
	 */
	private void recuperaImportoFromRsa(ISASConnection dbc, String anno, String id, String nCartella, QuoteRtPapServizi quoteRtPapServizi) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		String punto = ver+"recuperaImportoFromRsa ";
		// Selects by year, id and cartella. A null or unparsable field becomes 0 through
		// recuperaImporto.
		String query = "select  * from psa_rs_componenti " +
				      " where rsa_anno = '"+sqlTesto(anno)+"'" +
				      " and rsa_id = "+sqlNumero(id)+"" +
				      " and n_cartella = "+sqlNumero(nCartella)+"";
		LOG.trace(punto + " query>>"+query);
		ISASRecord dbrPsaCont = dbc.readRecord(query);
		
		 double quotaIniziale = recuperaImporto(dbrPsaCont, "quota_iniziale");
		 double quotaSuccessiva = recuperaImporto(dbrPsaCont, "quota_successiva");
		 
		 quoteRtPapServizi.setQta_ass(quotaIniziale);
		 quoteRtPapServizi.setRsa_qta_2(quotaSuccessiva);
	}

	/**
	 * Recupera la percentuale di concorso dell'assistito nel caso di calcolo domiciliare
	 * 
	 * @param dbc	 
	 * @param anno
	 * @param id
	 * @return
	 * @throws ISASMisuseException
	 * @throws ISASPermissionDeniedException
	 * @throws DBMisuseException
	 * @throws DBSQLException
	 */
	private double recuperaPercentualeConcorsoDomiciliare(ISASConnection dbc, String anno, String id) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		String punto = ver+"recuperaPercentualeConcorsoDomiciliare ";
		// Reads the plan row for the given year and id; its percentage drives the home-care share
		// in recuperaQuote.
		String query = "select * from psa_pap where pap_anno  = '"+sqlTesto(anno)+"' and pap_id = "+sqlNumero(id)+"";
		LOG.trace(punto + " query>>"+query);
		ISASRecord dbrPap = dbc.readRecord(query);
		double percentualePap = recuperaImporto(dbrPap, "pap_perc_concorso");
		LOG.trace(punto + " percentuale pap>>"+percentualePap);
		return percentualePap;
	}

	/**
	 * Recupera contributi dettaglio dalla tab. psa_ct.
	 * 
	 * @return importo
	 * @throws ISASPermissionDeniedException 
	 * @throws ISASMisuseException 
	 * @throws DBMisuseException 
	 * @throws DBSQLException 
	 * 
	 */
	private double recuperaImportoFromContributi(ISASConnection dbc, String anno, String id) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		String punto = ver+"recuperaImportoFromContributi ";
		double importo = 0.00;
		// Only rows whose esito is AMM count; without such a row the amount is 0.
		String query = "select * from psa_ct where cont_anno = '"+sqlTesto(anno)+"'" +
					  		  " and cont_id = "+sqlNumero(id)+"" +
				      		  " AND cont_stato_esito = '"+ CTS_STATO_ESITO_AMM +"' ";
		LOG.trace(punto + " query>>"+query+ "\n" + " RECUPERO SOLO CONTRIBUTI PER CUI SONO AMMESSI ");
		ISASRecord dbrPsaCont = dbc.readRecord(query);
		
		 if (dbrPsaCont != null)
			 importo = recuperaImporto(dbrPsaCont, "cont_quota_mese");
		return importo;
	}
	

	public void recuperaUnitaMisura(ISASConnection dbc, ISASRecord dbrServizio, ISASRecord dbrServizioDaAggiornare) throws Exception {
		
		String punto = ver+"recuperaUnitaMisura ";
		String kServizio = ISASUtil.getValoreStringa(dbrServizio, "kservizio");
		String citta = ISASUtil.getValoreStringa(dbrServizio, "citta");
		// A tab_servizi row matches when its four trimmed code parts, joined together, equal the
		// kservizio text and its cod_comune equals the service's citta.
		String query = "select x.* from tab_servizi x" +
						" where trim(x.cod_settore_interv) ||trim(x.cod_tipo_interv) ||trim(x.cod_intervento) || trim(cod_servizio)" +
						" = '"+sqlTesto(kServizio)+"'" +
						" and cod_comune = '"+sqlTesto(citta)+"' ";
		
		LOG.trace(punto + " query>>"+query);
		
		ISASRecord dbrTabServizio = dbc.readRecord(query);

		String unimis = ISASUtil.getValoreStringa(dbrTabServizio, "unimis");
		
		// Stored under unimis, the same key aggDettCT reads for its monthly conversion.
		dbrServizioDaAggiornare.put("unimis" , unimis);
		
	}


}
