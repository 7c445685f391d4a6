/*
 * Adds amounts to RSA economic accounts, which are rsa_economici rows keyed by year, account code
 * and cost centre, and records each change as a movement through routine_movconti. The tipoImporto
 * code picks the field that changes. The date-range entry points turn a per-day base amount into
 * one amount per year, using day counts from calcolaGiorni. When an account row is missing for a
 * year, they create it from the latest earlier year. The liquidation entry points take a
 * precomputed amount and year, and for "U" amounts they also spread the liquidation over the
 * rsa_ecoimpegni commitment rows. Warnings come back as returned text, while failures are rethrown
 * as SQLException.
 */
package it.pisa.seldelor.sinssnt.calcoli;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.gestconti.rec_eco_mov;
import it.pisa.seldelor.sinssnt.gestconti.routine_movconti;
import it.pisa.seldelor.util.BigDecimalCalculator;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * class di calcolo sui conti economici
 */

@SuppressWarnings("unchecked")
public class calcoloContoEconomicoRSA {
	
	/**
	 * Prefix put in front of this class's log lines and error texts.
	 */
	private static String nomeEJB="calcoloContoEconomicoRSA "; 
	
	/**
	 * Supplies the per-year day counts for a date range, either from the weekday table found
	 * through hdati or from a full set of days.
	 */
	private calcolaGiorni calcolaGG = new calcolaGiorni();
	/**
	 * Shared calculator for every sum, product and difference of amounts in this class.
	 */
	private BigDecimalCalculator calc = new BigDecimalCalculator(4,6);
	/**
	 * Shared movement helper. Each insertMovimento here is preceded, on this same instance, by a
	 * tipoConto("R") call and by whichever amount and link setters the movement needs.
	 */
	private routine_movconti movcc = new routine_movconti();
	private final  Log LOG = LogFactory.getLog(getClass());


    /**
      * Routine che calcola l'importo sui conti economici in base alle date e al pro/die
      * richiamata dalla classe che gestisce l'innesco degli aggiornamenti riferiti 
      * alla cartella SSA
      * @return Messaggio di ritorno se qualcosa non è andato a buon fine
      **/
	
	public String AggiornaContoEconomico (ISASConnection dbc,double importoBase,String tipoImporto,String dataInizio, String dataFine,String ccosto,String conto,Hashtable hdati) throws SQLException {
		// hdati must not be null: this line sits outside the try, so a null would throw
		// NullPointerException instead of the wrapped SQLException.
		LOG.info(new StringBuffer(">>$$  call AggiornaContoEconomico bis=>hdati:").append(hdati.toString()).toString());
		String messaggio="";

		try {

			// An empty weekday table is taken to mean no day restriction, and the code falls back
			// to caricoTuttiGiorni before counting days per year.
			Hashtable daysWeek = calcolaGG.getGiorniSettimana(dbc,hdati);
			Hashtable hGiorni = new Hashtable();
			if(daysWeek.isEmpty()) daysWeek = calcolaGG.caricoTuttiGiorni(dbc,hdati);
			hGiorni = calcolaGG.calcolaGiorniHash(dataInizio, dataFine, daysWeek);

			LOG.debug(new StringBuffer(">>$$ *****************hGiorni-->").append(hGiorni.toString()).toString());
			LOG.debug(new StringBuffer(">>$$ ---------> AggiornaContoEconomico\n importo-->").append(importoBase).append(" centrocosto=").append(ccosto)
					.append(" conto=").append(conto).append(" dataInizio=").append(dataInizio).append(" dataFine=").append(dataFine).toString());

			// Hashtable keys come back in no defined order, so years are processed in any order.
			// An early return leaves the years already handled updated on this connection.
			Enumeration anni = hGiorni.keys();
			double importo = 0.0;
			boolean nuovo = false;
	
			while (anni.hasMoreElements()) {

				String anno = anni.nextElement()+"";
				// Going through string concatenation lets a count stored as Integer or as String
				// both parse. A non-numeric value ends in the generic SQLException.
				int giorni   = Integer.parseInt(hGiorni.get(anno)+"");
				
				// A missing row for this year, code and cost centre is created on the fly. A
				// permission-denied read also comes back null and so leads to creation as well.
				ISASRecord dbr = getContoEconom(dbc,conto,anno,ccosto);
				
				if (dbr == null) {
					nuovo = true;
					dbr = insertContoEconomico(dbc,conto,anno,ccosto);
			
					// Null means insertContoEconomico found nothing to read back for this year.
					// The method stops and returns the message, and any years already updated stay
					// changed.
					if (dbr == null) {
						messaggio += " NON ESISTE Conto economico su cui fare i calcoli anno :"+anno+"\n";
						return messaggio;  // sono costretto ad uscire se non trovo il budget, lato client gesto il rollback
					}
					messaggio += " E'stato creato un nuovo conto economico: ["+conto+"] con budget 0 per l'anno :"+anno+"\n";
				}
				
				
				// The per-day amount is applied to each day of this year. For example, 31 days
				// times 12.5 gives 387.5.
				importo = calc.multiply(giorni, importoBase);
				
				
				LOG.info(new StringBuffer(nomeEJB).append(".AggiornaContoEconomico >>$$ AGGIORNO IMPORTO---->").append(" giorni=").append(giorni).append(" * importobase=").append(importoBase)
						.append("  =").append(importo).toString()); 
				// This writes the updated field and a movement. dbr now holds the new total, so
				// the budget check below sees the amount that was just added.
				AggiornoImporto(dbc,dbr,importo,tipoImporto,hdati);

				// A newly created row has budget 0, and its creation is already reported, so the
				// overrun check is skipped for it.
				if (!nuovo) {
				// These casts require Double values. A null field would throw on unboxing and
				// surface as the generic SQLException.
				double budget = (Double) dbr.get("eco_previs");
				double impreale = (Double) dbr.get("eco_impreale");
				double imppresu = (Double) dbr.get("eco_imppresu");

				// Overrun is only reported, never blocked. With budget 1000, real 600 and presumed
				// 500, the sum of 1100 exceeds 1000, so a line is added while the update stays.
				if ((impreale + imppresu) > budget){

					// segnalo che si è sforato il valore sul conto economico
					messaggio += " Per l'anno: "+anno+" l'importo impegnato sul conto ["+conto+"] supera il budget \n";
				}
				}
				// The per-year state is reset, so that a later existing year is not treated as new
				// and still gets its budget check.
				importo = 0;
				dbr = null;
				nuovo = false;
			}
			return messaggio;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Only the stack trace keeps the real cause; callers get a fixed message.
			throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.AggiornaContoEconomi()  ");
		}

	}
	
	
	/*
	 * Routine gemella a quella sopra, qui però non ho bisogno di calcolare i giorni
	 * perchè importoNuovo contiene già il valore da decementare!
	 */	
	public String AggiornaContoEconomicoXCanc (ISASConnection dbc,double importoNuovo,String tipoImporto,String ccosto,String conto,String anno, String progr, String cartella, String istituto, String data) throws SQLException {
		LOG.debug(">>$$ call AggiornaContoEconomico per CANCELLAZIONE liquidazioni");
		// The amount is passed through unchanged and added as given. daCanc=true only stops the
		// liquidation row from being linked to a commitment.
		return aggiornaContoEconomico_1(dbc,importoNuovo,tipoImporto,ccosto,conto,anno,progr,cartella,istituto,data, true);
	}
	
	
	/*
	 * Routine gemella a quella sopra, qui però non ho bisogno di calcolare i giorni
	 * perchè importoNuovo contiene già il valore da incrementare!
	 */
	
	public String AggiornaContoEconomico (ISASConnection dbc,double importoNuovo,String tipoImporto,String ccosto,String conto,String anno, String progr, String cartella, String istituto, String data) throws SQLException {
		LOG.debug(">>$$ call AggiornaContoEconomico per liquidazioni");
		// Same path with daCanc=false, so a matched commitment is also recorded on the
		// liquidation.
		return aggiornaContoEconomico_1(dbc,importoNuovo,tipoImporto,ccosto,conto,anno,progr,cartella,istituto,data, false);
	}
	
	private String aggiornaContoEconomico_1 (ISASConnection dbc,double importoNuovo,String tipoImporto,String ccosto,String conto,String anno, String progr, String cartella, String istituto, String data, boolean daCanc) throws SQLException {


		String messaggio="";
		
		try{
			

			// Looks up the single account row for the year, code and cost centre. Values are
			// quoted with valoreSql.
			String sel = "SELECT "
						+" * FROM rsa_economici WHERE eco_anno = '"+valoreSql(anno)+"' AND "
						+" eco_codice = '"+valoreSql(conto)+"' AND eco_centrocosto = '"+valoreSql(ccosto)+"' ";

			ISASRecord r = dbc.readRecord(sel);
			LOG.debug(new StringBuffer(">>$$ AggiornaContoEconomico:").append(sel).toString()); 
			
			// Unlike the date-range path, a missing row here is not created; the method only
			// returns a message.
			if (r!=null)
				messaggio = AggiornoImporto(dbc,r,importoNuovo,tipoImporto,progr,cartella,istituto,data, daCanc);
			else
				messaggio=" CONTO DA AGGIORNARE NON TROVATO ";
			
			return messaggio;
		}
		catch (Exception e){
			// The cause's text is kept inside the SQLException message.
			System.out.println(new StringBuffer(nomeEJB).append(" AggiornaContoEconomico ERRORE -- ").append(e).toString());
			throw new SQLException(new StringBuffer(nomeEJB).append(" AggiornaContoEconomico ERRORE -- ").append(e).toString());
		}
	}
	
	
	
	/**
	  * Routine che calcola l'importo relativo a quello rigurdante una prenotazione 
	  * da applicarere nei vari anni in modo forfettario
	  * @return Messaggio di ritorno se qualcosa non è andato a buon fine
	  **/

	public String calcoloImpegnatoContoEconomico (ISASConnection dbc, Object dbDati,double importoBase,String tipoImporto,String dataInizio, String dataFine,String ccosto,String conto,Hashtable hdati, boolean aggiornoConto) throws SQLException {
		// Dry-run counterpart of the date-range update. It computes the same per-year amounts and
		// can apply them to the in-memory account rows, but writes nothing.
		LOG.debug(">>$$ call calcoloImpegnatoContoEconomico");
		String messaggio="";

		try {

			Hashtable daysWeek = calcolaGG.getGiorniSettimana(dbc,hdati);
			Hashtable hGiorni = new Hashtable();
			if(daysWeek.isEmpty()) daysWeek = calcolaGG.caricoTuttiGiorni(dbc,hdati);

			hGiorni = calcolaGG.calcolaGiorniHash(dataInizio, dataFine, daysWeek);

			LOG.debug(new StringBuffer(">>$$ *****************hGiorni-->").append(hGiorni.toString()).toString());
			LOG.debug(new StringBuffer(">>$$ ---------> calcoloImpegnatoContoEconomico\n importo-->").append(importoBase).append(" centrocosto=").append(ccosto)
					.append(" conto=").append(conto).append(" dataInizio=").append(dataInizio).append(" dataFine=").append(dataFine).toString());

			Enumeration anni = hGiorni.keys();
			double importo = 0.0;

			while (anni.hasMoreElements()) {

				String anno = anni.nextElement()+"";
				int giorni   = Integer.parseInt(hGiorni.get(anno)+"");

				importo = calc.multiply(giorni, importoBase);
	
				// Each year's result is stored under "importo_calcolato_" followed by the year.
				// Containers other than Hashtable or ISASRecord get nothing.
				if (dbDati instanceof Hashtable)
					((Hashtable)dbDati).put(new StringBuffer("importo_calcolato_").append(anno).toString(), new Double(importo));
				else if (dbDati instanceof ISASRecord)
						((ISASRecord)dbDati).put(new StringBuffer("importo_calcolato_").append(anno).toString(), new Double(importo));
				
				// The account row is read only when aggiornoConto is true. A missing row is
				// skipped without being created and without any message.
				if(aggiornoConto){
				
					LOG.info(new StringBuffer(nomeEJB).append(">>$$ calcoloImpegnatoContoEconomico SIMULAZIONE AGGIORNO IMPORTO---->").append(" giorni=").append(giorni).append(" * importobase=").append(importoBase)
							.append("  =").append(importo).toString());
					ISASRecord dbr = getContoEconom(dbc,conto,anno,ccosto);
					
				
					if (dbr != null)
						SimulaAggiornoImporto(dbc,dbr,importo,tipoImporto);   //simulo gli impegni figurativi rispetto al conto
				// non devo calcolare lo sforo del conto se è solo un calcolo
				
					importo = 0;
					dbr = null;
				}
			}
			return messaggio;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.calcoloImpegnatoContoEconomico()  ");
		}
		
	}

	
	
	/**
	 * Creates the account row for a year by taking the latest existing year of the same cost
	 * centre and code as a template. It copies that year's contributions, builds a zero-amount
	 * account row, records four zero movements and adds commitment row number 1. It then returns
	 * the row as read back from the database.
	 */
	private ISASRecord insertContoEconomico(ISASConnection dbc,String conto,String anno,String ccosto) throws DBRecordChangedException, ISASPermissionDeniedException, SQLException{

		try{

			ISASRecord dbr = null;
			
			// cerco l'ultimo anno utilizzato per lo stesso centro di costo e conto
			String select= "SELECT max(eco_anno) anno FROM rsa_economici "
										+" WHERE  eco_centrocosto='"+valoreSql(ccosto)+"'"
										+" AND eco_codice='"+valoreSql(conto)+"'";

			// Only if the max query returns a record is anything created. Otherwise the final read
			// runs alone and returns whatever already exists.
			ISASRecord dbrSuss = dbc.readRecord(select);
			if (dbrSuss!=null){
	
				String mysel=" select * from rsa_contributi"
						+" where eco_anno='"+valoreSql(dbrSuss.get("anno"))+"'"
						+" and eco_centrocosto='"+valoreSql(ccosto)+"'"
						+" AND eco_codice='"+valoreSql(conto)+"'";
				ISASCursor dbcur=dbc.startCursor(mysel);
				try {
				if (dbcur!=null){
				Vector v = dbcur.getAllRecord();
				if (v!=null){
					if (v.size()>0){
						// copio i contributi dell'ultimo anno sul nuovo anno
						for (int i=0;i<v.size();i++){
							ISASRecord r = (ISASRecord)v.get(i);
							if (r!=null) {
								// Every column of the template contribution is copied, then only
								// eco_anno is overwritten. The copy therefore keeps the template's
								// cost centre and code.
								ISASRecord dbrCont = dbc.newRecord("rsa_contributi");
								Hashtable ht =  r.getHashtable();
								Enumeration en = ht.keys();
								while (en.hasMoreElements()){
									String key = (String)en.nextElement();
									dbrCont.put(key,ht.get(key));
								}
								dbrCont.put("eco_anno",anno);
								dbc.writeRecord(dbrCont);
							}
						}
					}
				}
				// creo il conto economico
				dbr = dbc.newRecord("rsa_economici");
				dbr.put("eco_anno",anno);
				dbr.put("eco_codice",conto);
				dbr.put("eco_centrocosto",ccosto);
				
				// The previous year's account supplies the description, wrapped in asterisks, plus
				// eco_dareavere and eco_socsan. A template without a description gets the
				// automatic-insert text.
				ISASRecord ce = getContoEconom(dbc,conto,dbrSuss.get("anno").toString(),ccosto);
				if (ce!=null){
					if (ce.get("eco_descri")!= null)
						dbr.put("eco_descri","*** "+ce.get("eco_descri")+" ***");
					else
						dbr.put("eco_descri","*** INSERITO AUTOMATICAMENTE ***");
					if (ce.get("eco_dareavere")!=null)
						dbr.put("eco_dareavere",ce.get("eco_dareavere"));
					if (ce.get("eco_socsan")!=null)
						dbr.put("eco_socsan",ce.get("eco_socsan"));
				}

				// All four amounts start at zero, which is why the caller skips the budget check
				// for a newly created row.
				dbr.put("eco_previs", new Double(0.0));
				dbr.put("eco_utiliz", new Double(0.0));
				dbr.put("eco_impreale", new Double(0.0));
				dbr.put("eco_imppresu", new Double(0.0));
			
				//Inserimento movimento
				rec_eco_mov rec = movcc.setRecMov(dbc,dbr);
				// The first two zero movements, for budget and liquidated, are tied to commitment
				// "1". This matches the imp_progr=1 row inserted below.
				movcc.setImportoBudget(dbc,"0",rec);
				movcc.movImpegno(dbc,"1");
				movcc.tipoConto(dbc,"R");
				movcc.insertMovimento(dbc,rec);
				
				
				rec_eco_mov rec1 = movcc.setRecMov(dbc,dbr);
				movcc.setImportoLiquidato(dbc,"0",rec1);
				movcc.movImpegno(dbc,"1");
				movcc.tipoConto(dbc,"R");
				movcc.insertMovimento(dbc,rec1);

				
				rec_eco_mov rec2 = movcc.setRecMov(dbc,dbr);
				movcc.tipoConto(dbc,"R");
				movcc.setImportoImpegnoReale(dbc,"0",rec2);
				movcc.insertMovimento(dbc,rec2);
				
				rec_eco_mov rec3 = movcc.setRecMov(dbc,dbr);
				movcc.tipoConto(dbc,"R");
				movcc.setImportoImpegnoFitt(dbc,"0",rec3);
				movcc.insertMovimento(dbc,rec3);
			
				// The account row is written only after its four movements are built from it.
				dbc.writeRecord(dbr);
			
				
				// creo il dettaglio impegni con id='1'
				
				// ---------INIZIO GESTIONE BLOCCO DI RECORD PER rsa_ecoimpegni
				ServerUtility su = new ServerUtility();
				
					
					//inserisco il primo record di rsa_ecoimpegni
					dbr = dbc.newRecord("rsa_ecoimpegni");
					dbr.put("imp_anno",anno);
					dbr.put("imp_codice",conto);
					dbr.put("imp_comune",ccosto);
					dbr.put("imp_progr",new Integer(1));
					// The commitment carries today's date in yyyy-MM-dd form.
					dbr.put("imp_data",su.getTodayDate("yyyy-MM-dd"));
					dbr.put("imp_descr","****INSERITO AUTOMATICAMENTE***");
					
					dbr.put("imp_budget",new Double(0.0));
					dbr.put("imp_liquidato",new Double(0.0));
		
					dbc.writeRecord(dbr);
						
				// ---------FINE GESTIONE BLOCCO PER  impegni
				}
				} finally {
				// The cursor is closed even when copying or inserting fails partway.
				if (dbcur!=null)
					dbcur.close();
				}
			}
	
			// The re-read returns the row as stored, or null if no row exists for the year.
			return getContoEconom(dbc,conto,anno,ccosto);
		}
		catch (ISASPermissionDeniedException e) {
			System.out.println(new StringBuffer("calcoloContoEconomicoRSA.creaContoEconomico()-->").append(e).toString());
			// Permission errors reach the caller unchanged, and everything else is wrapped.
			throw e;
		}
		catch (Exception e) {			
			throw new SQLException(new StringBuffer("calcoloContoEconomicoRSA.creaContoEconomico()-->").append(e).toString());
		}
	}
	
	
	
	// raddoppia gli apici per l'uso del valore dentro un letterale stringa SQL
	private static String valoreSql(Object valore) {
		// A value such as a'b becomes a''b. A null becomes the text "null", which is then compared
		// as a literal.
		return String.valueOf(valore).replace("'", "''");
	}
	
	/**
	 * Reads one account row by cost centre, year and code. Null means no row, and a permission
	 * denial is also turned into null instead of an exception.
	 */
	private ISASRecord getContoEconom(ISASConnection dbc,String conto,String anno,String ccosto) throws SQLException,ISASPermissionDeniedException{

		ISASRecord dbr=null;

		try {

			String select="SELECT * FROM rsa_economici WHERE  eco_centrocosto='"+valoreSql(ccosto)+"'"
						+" AND eco_anno='"+valoreSql(anno)+"'"
						+" AND eco_codice='"+valoreSql(conto)+"'";
			LOG.debug(new StringBuffer(">>$$ >>>> calcoloContoEconomicoRSA.getContoEconom()-->").append(select).toString());
			dbr=dbc.readRecord(select);			
			return dbr;
		}
		catch (ISASPermissionDeniedException e) {
			System.out.println(new StringBuffer("eccezione permesso negato ").append(e).toString());
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.getContoEconom()  ");
		}
	}
	
	// simula un aggiornamento sul conto economico perchè sto chiedendo l'importo
	// figurativo di non liquidabile
	// essendo un CALCOLO non devo scrivere nulla sul DB!!!!!
	private void SimulaAggiornoImporto(ISASConnection dbc,ISASRecord dbr,double importo,String tipoImporto) throws SQLException {

		// importo_storno is assigned but not used in this method.
		double importo_storno=0;
		try {

			// "L" selects eco_impreale and "U" selects eco_utiliz. Any other code, "I" included,
			// falls to eco_imppresu. A null tipoImporto ends in the generic SQLException.
			String campoImporto="eco_imppresu";

			if (tipoImporto.equals("L"))
				campoImporto="eco_impreale";
			else if (tipoImporto.equals("U"))
				campoImporto="eco_utiliz";

			LOG.debug(new StringBuffer(">>SimulaAggiornoImporto $$  campoImporto che aggiorno ").append(campoImporto).toString());

			double importoVecchio=0.0;

			try{
				// A null or non-numeric field fails to parse and counts as 0, so the sum starts
				// from zero.
				importoVecchio = Double.parseDouble(new StringBuffer().append(dbr.get(campoImporto)).toString());
			}
			catch(Exception er){
				System.out.println(new StringBuffer("Errore nel reperimento dell'importo ").append(er).toString());
			}

			LOG.debug(new StringBuffer(">>$$  IMPORTO VECCHIO:").append(importoVecchio).toString());

			importo_storno = importo;
			// For example, an old value of 200 plus 50 gives 250.
			importo = calc.sum(importoVecchio,importo);
	
			LOG.debug(new StringBuffer(">>$$  NUOVOIMPORTO-->").append(importo).toString());

			// Only the in-memory record changes. No write and no movement happen, so the database
			// is untouched.
			dbr.put(campoImporto, new Double(importo));
			
			// non faccio neanche il movimento perchè sto solo simulando
			// solo il calcolo di quanto andrei a liquidare!!!!
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.AggiornaContoEconomi()  ");
		}
		
	}
	
	
	/**
	 * Adds the amount to the field chosen by tipoImporto, records a movement built from the
	 * caller's hdati, then writes the row. The movement goes before the write, so a failing insert
	 * leaves the row unwritten.
	 */
	private void AggiornoImporto(ISASConnection dbc,ISASRecord dbr,double importo,String tipoImporto,Hashtable h) throws SQLException{
		
		double importo_storno=0;
		try{
			
			String campoImporto="eco_imppresu";

			if (tipoImporto.equals("L"))
				campoImporto="eco_impreale";
			else if (tipoImporto.equals("U"))
					campoImporto="eco_utiliz";
						
			LOG.info(new StringBuffer(nomeEJB).append(">>$$  AggiornoImporto campoImporto che aggiorno ").append(campoImporto).toString());
	
			double importoVecchio=0.0;
			
			try{
				importoVecchio = Double.parseDouble(new StringBuffer().append(dbr.get(campoImporto)).toString());
			}
			catch(Exception er){
				System.out.println(new StringBuffer("Errore nel reperimento dell'importo ").append(er).toString());
			}
			
		LOG.info(new StringBuffer(nomeEJB).append(">>$$ AggiornoImporto  IMPORTO VECCHIO:").append(importoVecchio).toString());
		// The delta is kept because the movement records the amount added, not the new total.
		importo_storno = importo;
		importo = calc.sum(importoVecchio,importo);
		
		LOG.info(new StringBuffer(nomeEJB).append(">>$$ AggiornoImporto NUOVOIMPORTO-->").append(importo).toString());
		
			dbr.put(campoImporto, new Double(importo));

			LOG.debug(new StringBuffer("  AggiornoImporto DBR CHE VADO A SCRIVERE == ").append(dbr.getHashtable().toString()).toString());
		
			
			// "U" amounts change the field but get no movement on this path.
			if(!tipoImporto.equals("U")){

				rec_eco_mov rec = movcc.setRecMov(dbc,h);
				
				// "I" books a notional commitment and "L" a real one. Any other non-"U" code still
				// inserts a movement with neither amount set.
				if (tipoImporto.equals("I"))
					movcc.setImportoImpegnoFitt(dbc,importo_storno+"",rec);
				else if (tipoImporto.equals("L"))
					movcc.setImportoImpegnoReale(dbc,importo_storno+"",rec);
							
				// Ties the movement to this account row before the insert.
				movcc.movConto(dbc,dbr);
				movcc.tipoConto(dbc,"R");
				movcc.insertMovimento(dbc,rec);
				
				LOG.info(new StringBuffer(nomeEJB).append("AggiornoImporto inserito movimento").toString());
			}
			dbc.writeRecord(dbr);
		}
			catch (Exception e) {
				e.printStackTrace();
				throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.AggiornaContoEconomi()  ");
			}
	}
	
	/**
	 * The default is a non-cancellation call, so a matched commitment is linked to the
	 * liquidation.
	 */
	private String AggiornoImporto(ISASConnection dbc,ISASRecord dbr,double importo,String tipoImporto, String progr, String cartella, String istituto, String data) throws SQLException{
		return AggiornoImporto(dbc,dbr,importo,tipoImporto,progr,cartella,istituto,data,false);
	}
	
	/**
	 * Same field update as the hdati variant, but the movement is built from the account row
	 * itself. For "U" amounts it then spreads the liquidation over the commitment rows and returns
	 * their message.
	 */
	private String AggiornoImporto(ISASConnection dbc,ISASRecord dbr,double importo,String tipoImporto, String progr, String cartella, String istituto, String data, boolean daCanc) throws SQLException{
			
			String messaggio="";
			double importo_daliq=0;
			try{
				
				String campoImporto="eco_imppresu";
	
				if (tipoImporto.equals("L"))
					campoImporto="eco_impreale";
				else if (tipoImporto.equals("U"))
						campoImporto="eco_utiliz";
							
				LOG.info(new StringBuffer(nomeEJB).append(">>$$  campoImporto che aggiorno ").append(campoImporto).toString());
		
				double importoVecchio=0.0;
				
				try{
					importoVecchio = Double.parseDouble(new StringBuffer().append(dbr.get(campoImporto)).toString());
				}
				catch(Exception er){
					System.out.println(new StringBuffer("Errore nel reperimento dell'importo ").append(er).toString());
				}
				
			LOG.info(new StringBuffer(nomeEJB).append(">>$$  IMPORTO VECCHIO:").append(importoVecchio).toString());
			// The delta is kept for the movement and for the commitment spread, since importo
			// becomes the new total.
			importo_daliq = importo;
			importo = calc.sum(importoVecchio,importo);

			LOG.info(new StringBuffer(nomeEJB).append(">>$$  NUOVOIMPORTO-->").append(importo).toString());
			
			dbr.put(campoImporto, new Double(importo));
				
				if(!tipoImporto.equals("U")){
					
						// These fields are set on dbr before setRecMov reads it, so the movement
						// gets the folder, institute and date.
						dbr.put("n_cartella", cartella);
						dbr.put("ric_codist", istituto);
						dbr.put("ric_datric", data);
						dbr.put("eco_comune", new StringBuffer().append(dbr.get("eco_centrocosto")).toString());
						
					rec_eco_mov rec = movcc.setRecMov(dbc,dbr);
					
					if (tipoImporto.equals("I"))
						movcc.setImportoImpegnoFitt(dbc,importo_daliq+"",rec);
					else if (tipoImporto.equals("L"))
						movcc.setImportoImpegnoReale(dbc,importo_daliq+"",rec);
		
					movcc.movConto(dbc,dbr);
					movcc.tipoConto(dbc,"R");
					movcc.insertMovimento(dbc,rec);
					
					LOG.info(new StringBuffer(nomeEJB).append("inserito movimento in AggiornoImporto").toString());
				}
				// The account is written before the commitment spread, so a later failure there
				// throws after this write.
				dbc.writeRecord(dbr);
				
				
				
				/*
				 * devo considerare che se il tipoImporto è Utilizzato devo scrivere sulla tabella delle prenotazioni
				 */
				
				if (tipoImporto.equals("U")){
					// Only the delta, not the account total, is added to the commitment rows.
					messaggio = AggiornoTabellaImpegni(dbc,dbr,importo_daliq,progr,cartella,istituto,data, daCanc);
				}
				
				return messaggio;
			}
				catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.AggiornaContoEconomi()  ");
				}
		}

	
/*	
	le prenotazioni possono essere:

	- una sola
	- più di una
	- su annualità diverse
	
	Regola: devo sviluppare un meccanismo che mi consenta di scalare il budget prenotato fino a neutralizzare 
	eventuali incoerenze tra una liquidazione e un budget in contemporanea!

*/

	private String AggiornoTabellaImpegni(ISASConnection dbc,ISASRecord dbr,double importo, String progr, String cartella, String istituto, String data) throws SQLException{
		return AggiornoTabellaImpegni(dbc,dbr,importo,progr,cartella,istituto,data,false);
	}

	
	/**
	 * Looks for a commitment row of the account's year, code and cost centre that can still absorb
	 * the amount. The rows are read in the database's order, since the query has no ORDER BY. For
	 * example, with row 1 at budget 100 and liquidated 90, and row 2 at budget 500 and liquidated
	 * 0, an amount of 50 skips row 1 (140 > 100) and lands on row 2.
	 */
	private String AggiornoTabellaImpegni(ISASConnection dbc,ISASRecord dbr,double importo, String progr, String cartella, String istituto, String data, boolean daCanc) throws SQLException{

		
		boolean trovatoBudget = false;
		String messaggio="";
		
		
		try{
			
			String selImp = "SELECT * FROM rsa_ecoimpegni "
						 +" WHERE imp_anno='"+valoreSql(dbr.get("eco_anno"))+"'"
						 +" AND imp_codice='"+valoreSql(dbr.get("eco_codice"))+"'"
						 +" AND imp_comune='"+valoreSql(dbr.get("eco_centrocosto"))+"'";

					// The cursor is closed in the finally block, including on the return path.
					ISASCursor dbcur = dbc.startCursor(selImp);
					try {
					LOG.debug(new StringBuffer(">>$$  AggiornoTabellaImpegni-->select: ").append(selImp).toString());

					// The size is used only to tell whether any commitment row exists. With none,
					// nothing is written and an empty message is returned.
					int size = dbcur.getDimension();
					int progressivo=0;
					double totale=0;

					while (dbcur.next()){
					
					ISASRecord dbrImp = dbcur.getRecord();

					LOG.debug(new StringBuffer(">>$$  record su co_ecoimpegni-->").append(dbrImp.getHashtable().toString()).toString());

					 double budget =0;
					 double liquidato =0;

					 // totale is recomputed per row. After the loop it holds the last row's
					 // liquidated value plus the amount.
					 totale = 0;

					 // imp_progr must be an Integer, or the cast fails.
					 progressivo = (Integer) dbrImp.get("imp_progr");
			
					 if (dbrImp.get("imp_budget")!=null)
						 budget = (Double) dbrImp.get("imp_budget");
					 
					 LOG.debug(new StringBuffer(">>$$  BUDGET-->").append(budget).toString());
					 
					 if (dbrImp.get("imp_liquidato")!=null)
						 liquidato = (Double) dbrImp.get("imp_liquidato");
					 
					 LOG.debug(new StringBuffer(">>$$  LIQUIDATO-->").append(liquidato).toString());
					 
		             totale = calc.sum(liquidato,importo);
					 
		 			 LOG.debug(new StringBuffer(">>$$  TOTALE-->").append(totale).toString());

					 
					 // The row fits when the budget still covers liquidated plus amount, an exact
					 // fill included.
					 if (calc.subtract(budget,totale)>=0){
						 
						 // The key clause is appended once, because the loop breaks right after
						 // using it.
						 selImp += " AND imp_progr="+progressivo+"";
						 // The row is re-read by its full key and written from that copy, not from
						 // the cursor record.
						 ISASRecord dbrScrivi = dbc.readRecord(selImp);
						 
						 dbrScrivi.put("imp_liquidato",new Double(totale));
						 
						 LOG.debug(new StringBuffer(">>$$  DBRIMP che scrivo-->").append(dbrScrivi.getHashtable().toString()).toString());

						 dbrScrivi.put("eco_comune",new StringBuffer().append(dbr.get("eco_centrocosto")).toString());
						 dbrScrivi.put("n_cartella",cartella);
						 dbrScrivi.put("ric_codist",istituto);
						 dbrScrivi.put("ric_datric",data);

						 rec_eco_mov rec = movcc.setRecMov(dbc,dbrScrivi);
						 // The movement records the amount added, tied to this commitment's
						 // progressive number.
						 movcc.setImportoLiquidato(dbc,importo+"",rec);
						 movcc.movConto(dbc,dbr);
						 movcc.tipoConto(dbc,"R");
						 movcc.movImpegno(dbc,progressivo+"");
						 
				 		 LOG.info(new StringBuffer(nomeEJB).append("inserisco movimento in AggiornoTabellaImpegni").toString());
						 movcc.insertMovimento(dbc,rec);
						  
						 dbc.writeRecord(dbrScrivi);
						 
						 // The liquidation is linked only outside cancellation and only when a
						 // liquidation number is given. A null progr ends in the generic
						 // SQLException.
						 if (!daCanc && !progr.equals(""))
							 AggiornoLiquidazioni(dbc,progressivo,progr,cartella);
						 LOG.debug("SCRITTO ED ESCO");
						 trovatoBudget = true;
						 break;
					 }
					 // ho esaurito TUTTI i budget ma non ho ancora inviato l'importo
					 // mi segno il limite massimo su cui poter liquidare
					 // o l'ultimo valore attribuito di liquidato + importo
					 // lato client il lancio dell'eccezione fa si che il controllo non sia stato svolto a buon fine
				} 
				LOG.debug(new StringBuffer("trovatoBudget[").append(trovatoBudget).append("]").toString());
				
				// When no row fits, the amount is still booked on the last row read, even past its
				// budget. The returned message then reports it.
				if(!trovatoBudget && size>0){

					 LOG.info(new StringBuffer(nomeEJB).append(" NON trovatoBudget liquido su ultimo impegno letto poi lato client gestisce il rollback ").toString());
					 messaggio="Non  esiste un impegno di budget valido!\n";
					 // Reaching here means the loop never broke, so the key clause has not been
					 // appended yet.
					 selImp += " AND imp_progr="+progressivo+"";
					 ISASRecord dbrScrivi = dbc.readRecord(selImp);
					 
					 dbrScrivi.put("imp_liquidato",new Double(totale));
					 
					 LOG.debug(new StringBuffer(">>$$  DBRIMP che scrivo-->").append(dbrScrivi.getHashtable().toString()).toString());

					 dbrScrivi.put("eco_comune",new StringBuffer().append(dbr.get("eco_centrocosto")).toString());
					 dbrScrivi.put("n_cartella",cartella);
					 dbrScrivi.put("ric_codist",istituto);
					 dbrScrivi.put("ric_datric",data);

					 rec_eco_mov rec = movcc.setRecMov(dbc,dbrScrivi);
					 movcc.setImportoLiquidato(dbc,importo+"",rec);
					 movcc.movConto(dbc,dbr);
					 movcc.tipoConto(dbc,"R");
					 movcc.movImpegno(dbc,progressivo+"");
					 
			 		 LOG.info(new StringBuffer(nomeEJB).append("inserisco movimento in AggiornoTabellaImpegni").toString());

			 		 movcc.insertMovimento(dbc,rec);
					  
					 dbc.writeRecord(dbrScrivi);
					 
					 if (!daCanc && !progr.equals(""))
						 AggiornoLiquidazioni(dbc,progressivo,progr,cartella);
				}
				
				return messaggio;
					} finally {
				dbcur.close();
					}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new SQLException("Errore eseguendo una calcoloContoEconomico.AggiornoTabellaImpegni()  ");
			}
	}

	
	
	/**
	 * Finds the liquidation by its number and folder, then records on it which commitment absorbed
	 * it. If no liquidation matches, nothing changes.
	 */
	private void AggiornoLiquidazioni(ISASConnection dbc,int progressivo, String progr, String cartella) throws SQLException{

		ServerUtility su = new ServerUtility();
	
		try{
					
			String sel = "";
			sel = su.addWhere(sel,1,"liq_progr",7,progr);
			sel = su.addWhere(sel,1,"n_cartella",7,cartella);

			String select = "SELECT * FROM rsa_liquidazioni WHERE "+sel;
			
			LOG.debug(new StringBuffer("Select di AggiornoLiquidazioni:").append(sel).toString());
			
			ISASRecord dbrLiq = dbc.readRecord(select);

			if (dbrLiq!=null){

				// Stores the progressive number of the commitment row that was just written.
				dbrLiq.put("liq_impprogr",new Integer(progressivo));
				dbc.writeRecord(dbrLiq);
			} 
		}
		catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Errore eseguendo una calcoloContoEconomico.AggiornoLiquidazioni()  ");
		}
		
	}
}
