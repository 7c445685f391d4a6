/*
 * Keeps residential-care presence records and place availability in step, and posts admission
 * amounts to the economic account. travasoPresenza carries a patient's weekly presence schema over
 * to a new institute, using queryKeyPresenze to test the target key. It either builds the schema
 * with caricoTuttiGiorni or reuses a record, and then hands the valid days to aggiornaDispPosti to
 * decrement free places. The aggiornaCalcoliRicoveri and aggiornaCalcoliRicoveriProcRsa overloads
 * take quotas from an admission record or a quota table, split them by institute management type
 * (selectIstit) and quota kind, and pass each non-zero amount to callCalcolo, which books or
 * simulates it. SQL is built by concatenation, with sqlText doubling quotes and sqlNumber
 * rejecting non-numeric text.
 */
package it.pisa.seldelor.sinssnt.rsa_routine;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli.calcolaGiorni;
import it.pisa.seldelor.sinssnt.calcoli.calcoloContoEconomicoRSA;
import it.pisa.seldelor.util.ISASUtil;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class routineRsa {
	/**
	 * Prefix put in front of every log and console message from this class.
	 */
	private static String nomeEJB = "routineRsa ";
    private calcolaGiorni cg=new calcolaGiorni();
    private final Log LOG = LogFactory.getLog(this.getClass());
	
	/**
	 * Expects n_cartella, cod_istituto, cod_tipoist, data, cod_istituto_new, cod_org_mod and
	 * data_inizio in h; cod_istituto names the old institute and cod_istituto_new the target.
	 */
	public void travasoPresenza(ISASConnection dbc, Hashtable h) throws Exception, SQLException {
		LOG.info(nomeEJB + " travasoPresenza (proposta-ingresso effettivo ) - H == " + h);
		try {
			// recupero i dati dei precedenti giorni di presenza.
			String sel = "select  * from rsa_presenza_istituto where n_cartella=" + sqlNumber(h.get("n_cartella"))
			         + " and cod_istituto='"+sqlText(h.get("cod_istituto"))+"'"
			         + " and cod_tipoist='"+sqlText(h.get("cod_tipoist"))+"'"
			         + " and data_inizio=" 
			         + "(select max(p.data_inizio) data_inizio "
			         + "from rsa_presenza_istituto p "
			         + " where p.n_cartella=" + sqlNumber(h.get("n_cartella"))
			         + " and p.cod_istituto='"+sqlText(h.get("cod_istituto"))+"'"
			         + " and p.cod_tipoist='"+sqlText(h.get("cod_tipoist"))+"'"
			         + " and p.data_inizio>="+dbc.formatDbDate(h.get("data").toString())+ ")";
			LOG.info(nomeEJB + " prima select per travaso "+ sel);
			ISASRecord dbrold = dbc.readRecord(sel);
			if (dbrold == null) { 
				LOG.debug("-->non esiste record vecchio in presenza" + h.toString());
				// Works on a shallow copy so the key renaming below does not change the caller's
				// table; Hashtable.put rejects null values, so cod_tipoist and cod_istituto_new
				// must be present.
				Hashtable hS = (Hashtable) h.clone();
				hS.put("tipo_istituto", h.get("cod_tipoist"));
				hS.put("flag_valid", "S");
				hS.put("cod_istituto", h.get("cod_istituto_new"));
				// getVal never returns null, so a missing organisation code becomes "" instead of
				// making put throw, and aggiornaDispPosti can still call toString on it.
				hS.put("cod_org_mod", getVal(h.get("cod_org_mod")));
			    // Looks up the key of the new institute taken from hS.
			    dbrold=queryKeyPresenze(dbc,hS);
			    // No row at the new key: write a full day schema and decrement places only for the
			    // days that schema marks S.
			    if ( dbrold == null) {
			    	LOG.debug("--> dbrold is null! "+ hS.toString());
				    Hashtable hDays = caricoTuttiGiorni(dbc, hS);
					aggiornaDispPosti(dbc, hS, hDays);
			    } else {
			    	LOG.debug("--> dbrold is not null! "+ hS.toString());
			    	// A row already exists at the new key; only one flagged N is switched to S,
			    	// and its place update receives no day table.
			    	if (dbrold.get("flag_valid").toString().equals("N")) {
			    		LOG.debug("--> il flag era N lo passo a S e aggiorno i posti disponibili");
			    		dbrold.put("flag_valid","S");
				    	dbc.writeRecord(dbrold);
				    	aggiornaDispPosti(dbc, hS, null);
			    		
			    	}
			    }
				// With no previous row there is nothing to copy, close or delete.
				return;
			}
			//esiste un precedente..
			LOG.debug("-->Esiste record vecchio in presenza" + h.toString());
			ISASRecord newrec = dbc.newRecord("rsa_presenza_istituto");
			// Copies every column of the old row so the new row keeps its day flags and other
			// data; only the four fields set next are replaced.
			Hashtable ht = dbrold.getHashtable();
			Enumeration e = ht.keys();
			while (e.hasMoreElements()) {
				String chiave = e.nextElement().toString();
				newrec.put(chiave, ht.get(chiave)); // setto i valori prendendoli da dbrold
			}
			newrec.put("flag_valid", "S");
			newrec.put("cod_istituto", h.get("cod_istituto_new")); //istituto nuovo
			newrec.put("cod_org_mod", h.get("cod_org_mod")); //forme organizzative nuove??
			newrec.put("data_inizio", h.get("data_inizio"));
			LOG.debug(nomeEJB + " insertPresenza - rec che scrivo ==  "+ newrec.getHashtable().toString());
			// Tests whether a row already sits at the new key (new institute, new start date),
			// which decides what happens to the old row.
			ISASRecord dbr = queryKeyPresenze(dbc, newrec.getHashtable());
			if (dbr != null) {
				LOG.debug("-->cancello il vecchio record dopo che ho salvato i suoi dati ");
				// A row at the new key already exists, so the old one is removed instead of being
				// closed.
				dbc.deleteRecord(dbrold);
			} else {
				LOG.debug("-->chiudo il vecchio record dopo che ho salvato i suoi dati ");
				// Otherwise the old period is closed on the day the new one starts, e.g. old row
				// gets data_fine equal to the new data_inizio.
				dbrold.put("data_fine", h.get("data_inizio"));
				dbc.writeRecord(dbrold);
			}
			// fine preparazione vecchio
			LOG.debug("-->cinserisco il nuovo record presenze con flag S ");
			dbc.writeRecord(newrec);
			// nuovi posti disponibili nella rsa.
			aggiornaDispPosti(dbc, newrec.getHashtable(), null);
			LOG.debug(nomeEJB + " travasoPresenza FiNE");
		} catch (Exception e) {
			// The exception is only printed and rethrown unchanged, so the caller handles
			// rollback.
			System.out.println(nomeEJB + "ERRORE travasoPresenza - "+e);
			throw e;	        	
		}//fine catch
	}
    
    
    // scrive lo schema di presenza con tutti i giorni dell'istituto e restituisce i giorni validi
    private Hashtable caricoTuttiGiorni(ISASConnection dbc, Hashtable h) throws  SQLException {
    	// Collects only the day columns set to S, plus organisation, institute and type codes, in
    	// the shape aggiornaDispPosti reads as ggValidi.
    	Hashtable hR = new Hashtable();
		ISASCursor dbcur = null;	
		try  {
			// recupero i dati dei giorni di presenza.
			String sel = "select  * from rsa_giorni_istituto where "
			         + "  cod_istituto='"+sqlText(h.get("cod_istituto"))+"'"
			         + " and cod_tipoist='"+sqlText(h.get("tipo_istituto"))+"'";
			LOG.debug("caricoTuttiGiorni select per giorni settimana presenza in rsa " + sel);
			dbcur = dbc.startCursor(sel);
			java.util.Vector v = dbcur.getAllRecord();
			ISASRecord dbrP=null;
			// If the institute has no weekday rows, nothing is written and an empty table is
			// returned, so no place counter is then decremented.
			if (v.size()>0) {
				java.util.Enumeration en = v.elements();
				// hD maps a day number, as a string, to the matching column name on the presence
				// record.
				Hashtable hD=cg.getHashIntToGiorni();
				dbrP = dbc.newRecord("rsa_presenza_istituto");
				// messo intero schema a N
				for (int i=1;i<=7;i++) {
					dbrP.put((String)hD.get((i)+""), "N");
				}
				while (en.hasMoreElements()) {
					ISASRecord dbr = (ISASRecord) en.nextElement();
					String dayI=dbr.get("giorno_sett").toString();
					dbrP.put((String)hD.get(dayI), "S");
					hR.put((String)hD.get(dayI), "S");
				}// fine while
				dbrP.put("n_cartella",h.get("n_cartella"));
				dbrP.put("cod_istituto",h.get("cod_istituto"));
				dbrP.put("cod_tipoist",h.get("tipo_istituto"));
				dbrP.put("flag_valid",h.get("flag_valid"));
				dbrP.put("data_inizio",h.get("data_inizio"));
				dbc.writeRecord(dbrP);
				// Hashtable.put throws on null, so cod_org_mod must be non-null here;
				// travasoPresenza guarantees this through getVal.
				hR.put("cod_org_mod", h.get("cod_org_mod"));
				hR.put("cod_istituto", h.get("cod_istituto"));
				hR.put("cod_tipoist", h.get("tipo_istituto"));
			}

	      return hR;
	   } catch(Exception ex) {
	   	// Any failure, including a null put above, is wrapped in an SQLException; the cursor is
	   	// still closed in finally.
	   	throw new SQLException("Errore eseguendo una RicoveriEJB.getGiorniPresenza()- " + ex);
	   	
	   } finally {
	   	try { if(dbcur!=null) dbcur.close(); } catch (Exception e) { System.out.println(nomeEJB + " ERR closedbcur  - " + e); }
	   }	
    }

    /**
     * Reads the presence row by its full key (folder, institute, type, start date); callers treat
     * a null result as no row at that key.
     */
    private ISASRecord queryKeyPresenze(ISASConnection dbc, Hashtable h) throws Exception {
        LOG.debug(nomeEJB + " queryKeyPresenze(privata)- H ==  "+ h.toString());
        String ist = "";
        String tipoist = "";
        String cartella = "";
        String datainizio = "";
        // A missing key field makes toString throw a NullPointerException, which is printed and
        // rethrown before any query runs.
        try {
            ist = h.get("cod_istituto").toString();
            tipoist = h.get("cod_tipoist").toString();
            datainizio= h.get("data_inizio").toString();
            cartella = h.get("n_cartella").toString(); 
        } catch (Exception e) {
	        System.out.println(nomeEJB +" ERRORE queryKeyPresenze - manca chiave primaria - "+e);
            throw e;
        }
    	try {
	    	String sel = "SELECT * FROM rsa_presenza_istituto WHERE "
	    		    + "n_cartella = "+sqlNumber(cartella) +" AND "
	    		    + "cod_istituto = '"+sqlText(ist)+ "' AND "
	    		    + "cod_tipoist = '"+sqlText(tipoist)+ "' "
	    		    + "AND data_inizio = "+dbc.formatDbDate(datainizio) ;
	    	LOG.debug(nomeEJB + " queryKeyPresenze(privata) - sel == " + sel);
	    	return dbc.readRecord(sel);
    	} catch (Exception e) {
    	   System.out.println(nomeEJB + " ERRORE queryKeyPresenze(privata) "+e);
    	   throw e;	
    	}
    }
    
    
    
	/**
	 * For each weekday row of places for the institute, type and organisation, decrements one free
	 * place on days that ggValidi marks S.
	 */
	public void aggiornaDispPosti(ISASConnection dbc, Hashtable h, Hashtable ggValidi) throws Exception {
		LOG.debug(nomeEJB + " aggiornaDispPosti() -- H == " + h.toString());
		ISASCursor cur = null;
		try {
			// The patient's sex decides which counter is decremented; it defaults to M when the
			// folder has no row.
			String sesso= getSesso (dbc, h);
			String org = h.get("cod_org_mod").toString();
			String ist = h.get("cod_istituto").toString();
			String tipoist = h.get("cod_tipoist").toString();
			Hashtable gg=cg.getHashIntToGiorni();
	        // recupero l'elenco dei giorni della settimana per l'istituto e l'org
	    	String sel = " SELECT * FROM rsa_posti_istituto WHERE "
	            + "cod_istituto = '"+sqlText(ist)+"' "
	            + " AND cod_tipoist = '"+sqlText(tipoist)+"' AND "
	            + "cod_org_mod = '" + sqlText(org) + "' "
	            + " ORDER BY giorno_sett ";
	        LOG.debug(nomeEJB +" aggiornaDispPosti() -- sel == "+ sel);
	        cur = dbc.startCursor(sel);
	        if (cur == null ) return;
	        while (cur.next()) {
	        	ISASRecord r = cur.getRecord();
	        	if (r == null ) continue;
	        	String g = r.get("giorno_sett").toString(); //di cui scrivere uno record per corrispondere al record di rsa_presenze (7 campi con S/N)
	        	// Turns the stored weekday number into the presence column name used as key in
	        	// ggValidi; a number missing from the map throws here.
	        	String campoG=gg.get(g).toString(); //campo corrispondente logico
	            String selkey ="SELECT * FROM rsa_posti_istituto WHERE "+
	            			   "cod_istituto = "+ "'" + sqlText(ist) + "' AND "
							   + "cod_tipoist = "+ "'" + sqlText(tipoist) + "' AND "
							   + "cod_org_mod = "+ "'" + sqlText(org) + "' AND "
							   + "giorno_sett = "+ sqlNumber(g);
	        	LOG.debug(nomeEJB +" queryKeyPosti == "+ selkey);
	        	// A null ggValidi skips every row, so no counter changes; a day not present or not
	        	// S in the table is skipped too.
	        	if (ggValidi==null || !ggValidi.containsKey(campoG)) continue; // solo quello che trova lo scrive (serve in input e non sul primo viaggio)
	        	String valgg=ggValidi.get(campoG).toString();
	        	if (valgg.compareTo("S")!=0) continue; //solo se lo trova a S lo deve gestire 
	            // Re-reads the single row by full key so the write goes to a fresh record instead
	            // of the cursor's.
	            ISASRecord rk = dbc.readRecord(selkey);
	            if (rk != null) {
	            	int disp=-1;
	            	// The female counter is used only when the patient is F and the row keeps
	            	// separate counts by sex; everything else hits the male counter, e.g.
	            	// posti_disp_m 4 becomes 3.
	            	if ((sesso!=null) && (sesso.equals("F")) && (rk.get("flag_dist_sesso").toString().equals("S"))) {
		    		     disp=Integer.parseInt(rk.get("posti_disp_f").toString())-1;
		    			 rk.put("posti_disp_f",new Integer(disp));
	            	}
	            	else {
		    		     disp=Integer.parseInt( rk.get("posti_disp_m").toString()) -1;
		    			 rk.put("posti_disp_m",new Integer(disp));
	            	}
	                LOG.debug(nomeEJB + " aggiorno i posti con == "+ rk.getHashtable().toString());
	                dbc.writeRecord(rk);
	            }
	        }
		} catch (Exception e) {
	        System.out.println(nomeEJB + " ERRORE == aggiornaDispPosti() - "+e);
	        throw e;
		} finally {
		   	try { if(cur!=null) cur.close(); } catch (Exception e) { System.out.println(nomeEJB + " ERR closedbcur  - " + e); }
		}	
	}
    
    private String getSesso (ISASConnection dbc, Hashtable h) throws SQLException {
    	String sesso= "M";
        try {
    	    String sel = "select  sesso from cartella where n_cartella="+sqlNumber(h.get("n_cartella"));
    	    ISASRecord dbr = dbc.readRecord(sel);
    	    // No folder row gives the default M; a row with a null sex makes toString throw, which
    	    // becomes an SQLException.
    	    if (dbr == null) return sesso;
    	    return dbr.get("sesso").toString();
        } catch (Exception e) {
         	e.printStackTrace();
    	    throw new SQLException(nomeEJB + " Errore eseguendo una getSesso()  ");	
        }
    }//fine getSesso
//------------------------------------	

    public String aggiornaCalcoliRicoveri(ISASConnection dbc, ISASRecord dbrOld, int segno, String pref) throws SQLException {
		LOG.debug("aggiornaCalcoliRicoveri  con @risasrec @segno " + segno +" @pref:"
					+pref );
		// Defaults the amount type to I.
		return aggiornaCalcoliRicoveri(dbc, dbrOld, segno, pref, "I");
	}
    
	public String aggiornaCalcoliRicoveri(ISASConnection dbc, ISASRecord dbrOld, int segno, String pref, String tipoImporto) throws SQLException {
		try {
			LOG.debug("aggiornaCalcoliRicoveri  con @risasrec @segno: " + segno + " @pref: "+pref + " @tipoimporto: "+tipoImporto );
			// Always books for real; simulation is only available through the six-argument
			// overload.
			return aggiornaCalcoliRicoveri(dbc, dbrOld, segno, pref, tipoImporto, false);
		}
		catch (Exception e) {
			throw new SQLException(nomeEJB + "aggiornaCalcoliRicoveri -->" + e);
		}
	}
	public String aggiornaCalcoliRicoveri(ISASConnection dbc, ISASRecord dbrOld, int segno, String pref, String tipoImporto, boolean simula) throws SQLException {
		LOG.debug("aggiornaCalcoliRicoveri  con @risasrec @segno: " + segno + " @pref: "+pref + " @tipoimporto: "+tipoImporto + " @simula: "+simula);
		LOG.debug(nomeEJB +"AggiornaCalcoliRicoveri dbrR" + "==>\n" +  dbrOld.getHashtable().toString());
		String messaggio = "";
		try {
			String data_ini=""; String data_fin="";
			// The prefix selects which pair of date columns bounds the period; in_ uses admission
			// and exit dates but reads amounts from the au_ columns, and any other prefix leaves
			// both names empty.
			if (pref.equals("as_")) {
				data_ini="as_data_prop_ini";
				data_fin="as_data_prop_fin";
			} else if (pref.equals("co_")) {
				data_ini="co_data_comm_ini";
				data_fin="co_data_comm_fin";				
			} else if (pref.equals("au_")) {
				data_ini="au_data_auto_ini";
				data_fin="au_data_auto_fin";				
			} else if (pref.equals("in_")) {
				data_ini="data_ingresso";
				data_fin="data_uscita";				
				pref = "au_";
			}
			// A null record returns an empty message and posts nothing.
			if (dbrOld!=null) {
				//QUOTA SOCIALE
				if  ((dbrOld.get(pref+"importoso")!=null)) { 
					String dataInizio = dbrOld.get(data_ini).toString();
					String dataFine = dbrOld.get(data_fin).toString();
					// segno sets direction, e.g. segno -1 with importoso 120 posts -120 to reverse
					// an earlier booking.
					messaggio = AggiornamentoContoEconomico(dbc, dbrOld,segno*Double.parseDouble(""+dbrOld.get(pref+"importoso")),dataInizio, dataFine, "SO",pref,tipoImporto,simula);
				}				
				//QUOTA SANITARIA
				if  ((dbrOld.get(pref+"importosa")!=null)) { 
					String dataInizio = dbrOld.get(data_ini).toString();
					String dataFine = dbrOld.get(data_fin).toString();
					// The sanitary amount is skipped when stored as empty text; when both quotas
					// post, the sanitary result replaces the social message.
					if (!dbrOld.get(pref+"importosa").toString().equals(""))  {
						LOG.debug("IMPORTO SANITARIO:" + dbrOld.get(pref+"importosa"));
						messaggio = AggiornamentoContoEconomico(dbc, dbrOld,segno*Double.parseDouble(""+dbrOld.get(pref+"importosa")),dataInizio, dataFine, "SA",pref,tipoImporto,simula);
					}
				}
			}
			return messaggio;
		}
		catch (Exception e) {
			throw new SQLException(nomeEJB + "aggiornaCalcoliRicoveri -->" + e);
		}
	}

	/**
	 * Posts one quota kind (tipo SO or SA) of an admission record, choosing accounts and amounts
	 * by institute management type, and returns the calculator's message or an error text.
	 */
	private String AggiornamentoContoEconomico(ISASConnection dbc, ISASRecord dbrRicoveri,double importo, String dataInizio, String dataFine,String tipo,String pref,String tipoImporto, boolean boSimula) throws SQLException {
		LOG.debug("AggiornamentoContoEconomico  con @risasrec @importo: "+importo +"  @dataInizio"+dataInizio+" @ dataFine: "+dataFine+ " @ tipo: "+tipo+" @pref: "+pref+" @tipoimporto: "+tipoImporto+"(tipo 'I' => Fittizio tipo 'L' => Reale"+" @simula: "+boSimula);
		LOG.debug(nomeEJB +"AggiornamentoContoEconomico dbrR" + "==>\n" +  dbrRicoveri.getHashtable().toString());
		double imp_ass_fam =0;
		double imp_com_usl =0;
		double posneg =1; 
		if (importo==0.0049) {
			LOG.debug("IMPORTO =0.0049 trasformato in 0");
			importo=0;
		}
		// Zero posts nothing and returns an empty message.
		if (importo==0)  return "";
		// The sign is kept in posneg so the amount is positive; posneg is applied again to
		// whichever amount is finally posted, e.g. -80 gives posneg -1 and importo 80.
		if (importo<0) {
			posneg=-1;
			importo = importo*(-1);
		}
		String messaggio = "";
		try {	
			LOG.debug("*******************************************************************************************");
			LOG.debug(nomeEJB +" AggiornamentoContoEconomico: tipo=>"+tipo);
			String conto_sanitario = getVal(dbrRicoveri.get("cod_conto"));
			String ccosto_sanitario = getVal(dbrRicoveri.get("cod_centrocosto"));
			String conto_sociale = getVal(dbrRicoveri.get("cod_conto_avere"));
			String conto_sociale_quotausl = getVal(dbrRicoveri.get("cod_conto_soc_usl"));
			String ccosto_sociale = getVal(dbrRicoveri.get("cod_centrocosto_avere"));
			String campo_istituto="cod_istitu";
			// Real amounts (L) take the institute from the entry column, any other type from
			// cod_istitu; selectIstit then returns its management type or D.
			if (tipoImporto.equals("L")) campo_istituto = "cod_istitu_ingresso";
			String tipo_ist = selectIstit(dbc,dbrRicoveri.get(campo_istituto));
			// Hashtable.put throws on null, so cod_istitu, cod_tipoist, n_cartella and data must
			// be set on the record, else the error surfaces as an SQLException.
			Hashtable daysWeek = new Hashtable();
			daysWeek.put("cod_istituto",dbrRicoveri.get("cod_istitu"));
			daysWeek.put("tipo_istituto",dbrRicoveri.get("cod_tipoist"));
			daysWeek.put("n_cartella",dbrRicoveri.get("n_cartella"));
			daysWeek.put("data",dbrRicoveri.get("data"));
			daysWeek.put("cod_org_mod",getVal(dbrRicoveri.get("cod_org_mod")));
			if (dbrRicoveri.get("data_ingresso") != null) {
				daysWeek.put("data_ric", dbrRicoveri.get("data_ingresso").toString());
			} else {
				daysWeek.put("data_ric", dataInizio);
			}
			
			if (tipoImporto.equals("I")) {
				daysWeek.put("flag_valid","N");
			}
			if (tipoImporto.equals("L")) {
				daysWeek.put("flag_valid","S");
				if (dbrRicoveri.get("data_ingresso")!=null) daysWeek.put("data",dbrRicoveri.get("data_ingresso").toString());
				else daysWeek.put("data",dataInizio);
			}
			 
			LOG.debug(" dati:"+daysWeek.toString() +" conto_sanitario="+conto_sanitario+" ccosto_sanitario="+ccosto_sanitario+" conto_sociale="+conto_sociale+" ccosto_sociale="+ccosto_sociale);
			LOG.debug(" TIPOGESTIONE ="+tipo_ist);
			// Indirect management (I): the social side posts only importosocom and ignores the
			// amount passed in, while the sanitary side posts the passed amount.
			if (tipo_ist.equals("I")) {
				if (tipo.equals("SO")) {
					importo = 0;
					if (dbrRicoveri.get(pref+"importosocom")!=null) {
						// Stored amounts may arrive as Double or String; any other type leaves the
						// amount at zero.
						if (dbrRicoveri.get(pref+"importosocom") instanceof Double) importo= ((Double)dbrRicoveri.get(pref+"importosocom")).doubleValue() ;
						else  if (dbrRicoveri.get(pref+"importosocom") instanceof String) importo=Double.parseDouble((String)dbrRicoveri.get(pref+"importosocom"));
					}
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sociale.equals("")) || (ccosto_sociale.equals("")))) {
						// A non-zero amount without account and cost centre returns a message and
						// posts nothing.
						return "ISTITUTO A GESTIONE INDIRETTA: Il conto sociale non risulta specificato per cui non e' stato possibile contabilizzare le quote sociali";
					}
					else if (importo != 0)	messaggio = callCalcolo( dbc,  dbrRicoveri,  importo,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale,daysWeek, boSimula);
				} else {
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sanitario.equals("")) || (ccosto_sanitario.equals("")))) {
						return "ISTITUTO A GESTIONE INDIRETTA: Il conto sanitario non risulta specificato per cui non e' stato possibile contabilizzare le quote sanitarie";
					}
					else if (importo != 0) messaggio = callCalcolo( dbc, dbrRicoveri,  importo,   tipoImporto,   dataInizio,   dataFine,  ccosto_sanitario,   conto_sanitario,daysWeek, boSimula);
				}
			} else {
				if (tipo.equals("SO")) {
					if (dbrRicoveri.get(pref+"importosoass")!=null) {
						if (dbrRicoveri.get(pref+"importosoass") instanceof Double) imp_ass_fam += ((Double)dbrRicoveri.get(pref+"importosoass")).doubleValue() ;
						else  if (dbrRicoveri.get(pref+"importosoass") instanceof String) imp_ass_fam += Double.parseDouble((String)dbrRicoveri.get(pref+"importosoass"));
					}
					if (dbrRicoveri.get(pref+"importosofam")!=null) {
						if (dbrRicoveri.get(pref+"importosofam") instanceof Double) imp_ass_fam += ((Double)dbrRicoveri.get(pref+"importosofam")).doubleValue() ;
						else  if (dbrRicoveri.get(pref+"importosofam") instanceof String) imp_ass_fam += Double.parseDouble((String)dbrRicoveri.get(pref+"importosofam"));
					}
					
					imp_ass_fam = posneg*imp_ass_fam;
					LOG.debug("DIRETTA Chiamo per l'importo assistito-familiare quota="+imp_ass_fam+" conto="+conto_sociale);
					if ((imp_ass_fam != 0) && ((conto_sociale.equals("")) || (ccosto_sociale.equals("")))) {
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sociale non risulta specificato per cui non e' stato possibile contabilizzare le quote sociali Assistito + Famil";
					}
					else if (imp_ass_fam != 0) messaggio = callCalcolo( dbc, dbrRicoveri,  imp_ass_fam,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale ,daysWeek, boSimula);
					
					if (dbrRicoveri.get(pref+"importosocom")!=null) {
						if (dbrRicoveri.get(pref+"importosocom") instanceof Double) imp_com_usl += ((Double)dbrRicoveri.get(pref+"importosocom")).doubleValue() ;
						else  if (dbrRicoveri.get(pref+"importosocom") instanceof String) imp_com_usl += Double.parseDouble((String)dbrRicoveri.get(pref+"importosocom"));
					}
					if (dbrRicoveri.get(pref+"importosousl")!=null) {
						if (dbrRicoveri.get(pref+"importosousl") instanceof Double) imp_com_usl += ((Double)dbrRicoveri.get(pref+"importosousl")).doubleValue() ;
						else  if (dbrRicoveri.get(pref+"importosousl") instanceof String) imp_com_usl += Double.parseDouble((String)dbrRicoveri.get(pref+"importosousl"));
					}
					imp_com_usl = posneg*imp_com_usl;
					LOG.debug("DIRETTA Chiamo per l'importo comune-usl quota="+imp_com_usl+" conto="+conto_sociale_quotausl);
					if ((imp_com_usl != 0) && ((conto_sociale_quotausl.equals("")) || (ccosto_sociale.equals("")))) {
						// Returning here discards the message of the assisted-family posting
						// already done above.
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sociale per quota usl non risulta specificato per cui non e' stato possibile contabilizzare le quote comune + usl sociale";
					}
					else if (imp_com_usl != 0) messaggio+= callCalcolo( dbc,  dbrRicoveri,  imp_com_usl,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale_quotausl,daysWeek, boSimula);
				} else {
					LOG.debug("Chiamo per gestione diretta-SANITARIA");
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sanitario.equals("")) || (ccosto_sanitario.equals("")))) {
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sanitario non risulta specificato per cui non e' stato possibile contabilizzare la quota sanitaria";
					}					
					else if (importo != 0)	messaggio = callCalcolo( dbc,dbrRicoveri,  importo,   tipoImporto,   dataInizio,   dataFine,ccosto_sanitario,   conto_sanitario, daysWeek, boSimula);
				}
			}
			LOG.debug("*************************************************************************FINE");
			return messaggio;
		} catch(Exception ex) {
			throw new SQLException("Errore eseguendo una RicoveriEJB.AggiornamentoContoEconomico()- " + ex);	        	
		}
	}//fine AggiornamentoContoEconomico
	/**
	 * Without simulation copies institute and admission date into ric_codist and ric_datric and
	 * books through AggiornaContoEconomico; with simulation calls calcoloImpegnatoContoEconomico,
	 * which also receives the source record.
	 */
	private String callCalcolo(ISASConnection dbc, Object dbr, double importoBase, String tipoImporto, String dataInizio, String dataFine, String ccosto, String conto, Hashtable hdati, boolean boSimula) throws SQLException {
		String mess="";
		try {
			calcoloContoEconomicoRSA cEco=new calcoloContoEconomicoRSA ();
			if (!boSimula) {
				// hdati is the caller's shared table, so these added keys persist into a second
				// call within the same posting.
				hdati.put("ric_codist", hdati.get("cod_istituto"));
				hdati.put("ric_datric", hdati.get("data_ric"));
				mess=cEco.AggiornaContoEconomico( dbc,  importoBase,  tipoImporto,  dataInizio,  dataFine,  ccosto,  conto,  hdati);
			}
			else mess=cEco.calcoloImpegnatoContoEconomico(dbc, dbr, importoBase,  tipoImporto,  dataInizio,  dataFine,  ccosto,  conto, hdati, false);
			return mess;
		} catch(Exception ex) {
			throw new SQLException("Errore eseguendo una RicoveriEJB.AggiornamentoContoEconomico()- " + ex);	        	
		}
	}
    
    /**
     * Posts real (L) amounts without simulating.
     */
    public String aggiornaCalcoliRicoveriProcRsa(ISASConnection dbc, Hashtable hRic, boolean somma, String dataInizio, String dataFine) throws SQLException {
		return aggiornaContoEconomicoProcRsa(dbc,  hRic,  somma,   dataInizio, dataFine, "L", false);
	}
    
    /**
     * Same as above, with simulation selectable.
     */
    public String aggiornaCalcoliRicoveriProcRsa(ISASConnection dbc, Hashtable hRic, boolean somma, String dataInizio, String dataFine, boolean simula) throws SQLException {
		return aggiornaContoEconomicoProcRsa(dbc,  hRic,  somma,   dataInizio, dataFine, "L", simula);
	}
    
    public String aggiornaCalcoliRicoveriProcRsa(ISASConnection dbc, Hashtable hRic, boolean somma, String dataInizio, String dataFine, String tipoImporto, boolean simula) throws SQLException {
		return aggiornaContoEconomicoProcRsa(dbc,  hRic,  somma,   dataInizio, dataFine, tipoImporto, simula);
	}
    
    
	/**
	 * Posts one tariff's quotas taken from hRic (ass_quo* amounts) instead of from an admission
	 * record; somma chooses adding or subtracting.
	 */
	private String aggiornaContoEconomicoProcRsa(ISASConnection dbc, Hashtable hRic, boolean somma, String dataInizio, String dataFine, String tipoImporto, boolean boSimula)  throws SQLException {
		LOG.debug(nomeEJB +" aggiornaContoEconomicoProcRsa H == "+ hRic.toString() +" SOMMA = " + somma);
		LOG.debug(nomeEJB +" aggiornaContoEconomicoProcRsa dataInizio == "+ dataInizio +" dataFine= " + dataFine);
		double imp_ass_fam =0;
		double imp_com_usl =0;
		double qass=0.0,qcom=0.0,qfam=0.0, qusl=0.0; 
		String tipo_quota="";
		// A missing quota counts as zero; non-numeric text throws NumberFormatException here,
		// outside the try, so it is not wrapped.
		if (hRic.get("ass_quoass")!=null) qass=Double.parseDouble(hRic.get("ass_quoass").toString());
		if (hRic.get("ass_quocom")!=null) qcom=Double.parseDouble(hRic.get("ass_quocom").toString());
		if (hRic.get("ass_quofam")!=null) qfam=Double.parseDouble(hRic.get("ass_quofam").toString());
		if (hRic.get("ass_quousl")!=null) qusl=Double.parseDouble(hRic.get("ass_quousl").toString());
		
		// n_cartella, ass_codtar and ass_codist are required; a missing one throws
		// NullPointerException before the try.
		String cartella = hRic.get("n_cartella").toString();
		// tipo tariffa
		String cod_tar=hRic.get("ass_codtar").toString();
		//istituto
		String ist=hRic.get("ass_codist").toString();		
		String messaggio = "";
		try {

			String tipotar =ISASUtil.getDecode(dbc, "rsa_tipo_tariffa","tar_codice",cod_tar,"tar_sansoc");
			// Tariff flag 1 makes the quota sanitary (SA); any other value, including an empty
			// decode, makes it social (SO).
			if (tipotar.equals("1")) tipo_quota="SA";
			else tipo_quota="SO";
			String tipoist =ISASUtil.getDecode(dbc, "rsa_tipo_tariffa","tar_codice",cod_tar,"tar_tipoist");
			
			LOG.debug("*******************************************************************************************");
			LOG.debug(nomeEJB +" AggiornamentoContoEconomico: tipo=>"+ tipotar);
			// Sanitary and social postings share eco_codice and eco_centrocosto; only the
			// municipality-usl posting uses its own account.
			String conto_sanitario = getVal(hRic.get("eco_codice"));
			String ccosto_sanitario = getVal(hRic.get("eco_centrocosto"));
			String conto_sociale = getVal(hRic.get("eco_codice"));
			String conto_sociale_quotausl = getVal(hRic.get("eco_codice_soc_usl"));
			String ccosto_sociale = getVal(hRic.get("eco_centrocosto"));
			String tipo_ist = selectIstit(dbc,ist);
			Hashtable daysWeek = new Hashtable();
			daysWeek.put("cod_istituto",ist);
			daysWeek.put("tipo_istituto",tipoist);
			daysWeek.put("n_cartella",cartella);
			daysWeek.put("data",dataInizio);
			if (hRic.get("ass_datric") != null) {
				daysWeek.put("data_ric",hRic.get("ass_datric").toString());
			} else {
				daysWeek.put("data_ric",dataInizio);
			}
			//validita' da rivedere...
			daysWeek.put("cod_org_mod",getVal(hRic.get("cod_org_mod")));
			daysWeek.put("flag_valid","S");
			LOG.debug(" dati:"+daysWeek.toString() +" conto_sanitario="+conto_sanitario+" ccosto_sanitario="+ccosto_sanitario+" conto_sociale="+conto_sociale+" ccosto_sociale="+ccosto_sociale);
			LOG.debug(" TIPOGESTIONE ="+tipo_ist);
			double importo = 0;
			double posneg =1;  // sommo se true altrimenti cioe' -1 sottraggo 
			// somma false negates every amount, e.g. qcom 100 becomes -100.
			if (!somma) posneg = -1;
			// Indirect: social posts qcom, sanitary posts qusl; direct: social posts qass+qfam and
			// then qcom+qusl, e.g. 40+10=50 and 30+20=50, and sanitary posts qusl.
			if (tipo_ist.equals("I")) {
				if (tipo_quota.equals("SO")) {
					importo = 0;
					importo =qcom;
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sociale.equals("")) || (ccosto_sociale.equals("")))) {
						return "ISTITUTO A GESTIONE INDIRETTA: Il conto sociale non risulta specificato per cui non e' stato possibile contabilizzare le quote sociali";
					}
					else if (importo != 0)	messaggio = callCalcolo( dbc, hRic,  importo,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale,daysWeek, boSimula);
				} else {
					importo = qusl;
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sanitario.equals("")) || (ccosto_sanitario.equals("")))) {
						return "ISTITUTO A GESTIONE INDIRETTA: Il conto sanitario non risulta specificato per cui non e' stato possibile contabilizzare le quote sanitarie";
					}
					else if (importo != 0) messaggio = callCalcolo( dbc, hRic,  importo,   tipoImporto,   dataInizio,   dataFine,  ccosto_sanitario,   conto_sanitario, daysWeek, boSimula);
				}
			} else {
				if (tipo_quota.equals("SO")) {
					imp_ass_fam = qass + qfam;
					imp_ass_fam = posneg*imp_ass_fam;
					LOG.debug("DIRETTA Chiamo per l'importo assistito-familiare");
					if ((imp_ass_fam != 0) && ((conto_sociale.equals("")) || (ccosto_sociale.equals("")))) {
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sociale non risulta specificato per cui non e' stato possibile contabilizzare le quote sociali Assistito + Famil";
					}
					else if (imp_ass_fam != 0) messaggio = callCalcolo( dbc, hRic,  imp_ass_fam,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale ,daysWeek, boSimula);

					imp_com_usl = qcom + qusl;
					imp_com_usl = posneg*imp_com_usl;
					LOG.debug("DIRETTA Chiamo per l'importo comune-usl");
					if ((imp_com_usl != 0) && ((conto_sociale_quotausl.equals("")) || (ccosto_sociale.equals("")))) {
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sociale per quota usl non risulta specificato per cui non e' stato possibile contabilizzare le quote comune + usl sociale";
					}
					else if (imp_com_usl != 0) messaggio+= callCalcolo( dbc,  hRic,  imp_com_usl,   tipoImporto,   dataInizio,   dataFine,   ccosto_sociale,   conto_sociale_quotausl,daysWeek, boSimula);
				} else {
					LOG.debug("Chiamo per gestione diretta-SANITARIA");
					importo = qusl;
					importo = posneg*importo;
					if ((importo != 0) && ((conto_sanitario.equals("")) || (ccosto_sanitario.equals("")))) {
						return "ISTITUTO A GESTIONE DIRETTA: Il conto sanitario non risulta specificato per cui non e' stato possibile contabilizzare la quota sanitaria";
					}					
					else if (importo != 0)	messaggio = callCalcolo( dbc,hRic,  importo,   tipoImporto,   dataInizio,   dataFine,ccosto_sanitario,   conto_sanitario, daysWeek, boSimula);
				}
			}
			LOG.debug("*************************************************************************FINE");
			return messaggio;
		} catch(Exception ex) {
			throw new SQLException("Errore eseguendo una RicoveriEJB.AggiornamentoContoEconomico()- " + ex);	        	
		}
	} 
    

    /**
     * Returns the institute's management type; D when the code is null, no institute row matches
     * or the column is null.
     */
    private String selectIstit(ISASConnection dbc,Object istituto) throws SQLException {
         String ret="D";
        if (istituto==null) return ret;
        try {
            String mysel = "SELECT st_tipoges FROM istituti "
                     + "WHERE ist_codice='"+ sqlText(istituto) + "'";
            ISASRecord dbIs = dbc.readRecord(mysel);
            if (dbIs != null ) {
                if (dbIs.get("st_tipoges")!=null)ret=(String) dbIs.get("st_tipoges");
            }
            return ret;
        }
        catch (Exception ex) {
            throw new SQLException("RsaRicoveriEJB.selectConf()-->ERRORE NEL REPERIMENTO CHIAVE DAL CONF" + ex);
        }
    }
    private static String sqlText(Object o) {
        // String.valueOf turns null into the text null; quotes are doubled, e.g. l'ente becomes
        // l''ente.
        return String.valueOf(o).replace("'", "''");
    }
    private static String sqlNumber(Object o) {
        // Null becomes the SQL literal null; otherwise the trimmed text is returned, e.g. " 42 "
        // gives 42.
        if (o == null) return "null";
        String s = o.toString().trim();
        // Only validates: non-numeric text throws NumberFormatException before it can reach the
        // query.
        new java.math.BigDecimal(s);
        return s;
    }
    private static String getVal(Object o) {
        // Null, or text that trims to null, gives ""; other values come back trimmed.
        if (o == null) return "";
        if (o.toString().trim().equals("null")) return "";
        return o.toString().trim();
    }   
    
    
}//---- fine rouinte rsa
