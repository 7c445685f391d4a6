/*
 * Posts a contribution's amounts into the yearly economic accounts in co_economici. The date range
 * is split into months per calendar year. For each year the account is found through the sussidi
 * chapter code, or created with zero totals, and months × base amount is added to the committed or
 * the liquidated total. Movements for each change are recorded through one shared
 * routine_movconti, always in the order setRecMov, the setters, then insertMovimento. Liquidations
 * are also assigned to a row of co_ecoimpegni. Other entry points select which approved amount to
 * post, compute the remaining budget in fixed-point arithmetic, and look up a daily token/presence
 * rate.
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
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Aggiornamento conto economico a partire dalle date di inizio e fine del contributo
 */

public class calcoloContoEconomico{
	public static final int PAR_POS = 1;
	public static final int PAR_NEG = 2;
	public static final int PAR_SOS = 3;
	/**
	 * Computes the month × amount products and the running sums, so these don't rely on plain
	 * double arithmetic.
	 */
	private BigDecimalCalculator calc = new BigDecimalCalculator(4,6);
	/**
	 * The one movement helper used by every method here; each movement is built and inserted
	 * through this instance.
	 */
	private routine_movconti movcc = new routine_movconti();

	/**************************************************************************
 	 * Effettua l' inserimento del record
	**************************************************************************/
	private ISASRecord insertContoEconomico (ISASConnection dbc, String contributo, String anno, String comune) throws DBRecordChangedException, ISASPermissionDeniedException, SQLException {
		try{
			ISASRecord dbr = null;
			// Maps the contribution code to its chapter code (capitolo_suss), which is the
			// eco_codice of the account.
			String mySelect="SELECT capitolo_suss FROM sussidi WHERE codice_suss='"+contributo+"'";
			System.out.println("insertContoEconomico/mySelect: " + mySelect);
			ISASRecord dbrSuss=dbc.readRecord(mySelect);
			System.out.println("NUOVA GESTIONE DUPLICAZIONE CONTO!");
			if (dbrSuss!=null){
				if(dbrSuss.get("capitolo_suss")!=null){
					//Devo eseguire la duplicazione
					ISASRecord dbrEco=null;
					// Finds the latest year that already has an account with the same code and
					// comune, so its description and SOC/SAN type can be copied into the new year.
					String select = "SELECT max(eco_anno) anno FROM co_economici WHERE  eco_comune='"+comune+"'"+
						" AND eco_codice='"+dbrSuss.get("capitolo_suss")+"'";

					dbrEco=dbc.readRecord(select);
					// The new account is keyed by year, chapter code and comune, the same three
					// columns that getContoEconom and queryKey search on.
					dbr=dbc.newRecord("co_economici");
					dbr.put("eco_anno", anno);
					dbr.put("eco_codice",dbrSuss.get("capitolo_suss"));
					dbr.put("eco_comune",comune);
					System.out.println("NUOVA GESTIONE DUPLICAZIONE CONTO! leggo il vecchio");
					if(dbrEco!=null &&  dbrEco.get("anno")!=null){
						ISASRecord ce=getContoEconom(dbc, dbrSuss.get("capitolo_suss").toString(), dbrEco.get("anno").toString(), comune);
						if (ce!=null){
							System.out.println("NUOVA GESTIONE DUPLICAZIONE CONTO! lo trovo");
							// The copied description is wrapped in asterisks so the row reads as
							// automatically created.
							if(ce.get("eco_descri")!=null)dbr.put("eco_descri","*** "+ce.get("eco_descri")+ " ***");
							else dbr.put("eco_descri", "*** INSERITO AUTOMATICAMENTE ***");
							// When the old account has no SOC/SAN type, none is copied; a reminder
							// to set it is appended to the description instead.
							if(ce.get("eco_socsan")!=null)dbr.put("eco_socsan",ce.get("eco_socsan"));
							else dbr.put("eco_descri", dbr.get("eco_descri").toString()+"  impostare il tipo SOC o SAN");
						}else{
							// When no account exists for the latest year, a fixed description is
							// used and the type defaults to "0".
							dbr.put("eco_descri", "****INSERITO AUTOMATICAMENTE*** impostare il tipo SOC o SAN");
							dbr.put("eco_socsan","0");
						}
					}
					else{
						dbr.put("eco_descri", "****INSERITO AUTOMATICAMENTE*** impostare il tipo SOC o SAN");
						dbr.put("eco_socsan","0");
					}
					// A new account starts with zero budget, committed and liquidated totals; the
					// three movements below record those zero amounts.
					dbr.put("eco_budget",new Double(0.0));
					dbr.put("eco_impegn",new Double(0.0));
					dbr.put("eco_liquid",new Double(0.0));


					// inserisco il movimento del budget e adesso va inserito il movimento su eco_mov
					//CONTO ECONOMICO BUDGET
					rec_eco_mov rec = movcc.setRecMov(dbc,dbr); //Setta il seriale, l'operatore e la data di sistema
					movcc.setImportoBudget(dbc, "0", rec); // setta l'importo budget
					movcc.movImpegno(dbc, "1"); // setta il movimento impegno
					movcc.tipoConto(dbc,"C"); // setta il tipo conto
					movcc.insertMovimento(dbc,rec); // inserisce il movimento del budget

					//CONTO ECONOMICO LIQUIDATO
					rec_eco_mov rec1 = movcc.setRecMov(dbc,dbr); //Setta il seriale, l'operatore e la data di sistema
					movcc.setImportoLiquidato(dbc, "0", rec1); // setta l'importo liquidato
					movcc.movImpegno(dbc, "1"); // setta il movimento impegno
					movcc.tipoConto(dbc,"C"); // setta il tipo conto
					movcc.insertMovimento(dbc,rec1); // inserisce il movimento del liquidato

					//CONTO ECONOMICO IMPEGNO REALE
					rec_eco_mov rec2 = movcc.setRecMov(dbc,dbr); //Setta il seriale, l'operatore e la data di sistema
					movcc.tipoConto(dbc,"C"); // setta il tipo conto
					movcc.setImportoImpegnoReale(dbc,"0",rec2);
					movcc.insertMovimento(dbc,rec2);; // inserisce il movimento dell'impegno reale

					// The account is written only after its three movements have been inserted.
					dbc.writeRecord(dbr);
					///Aggiungo anche il record su co_ecoimpegni
					ServerUtility su = new ServerUtility();
					// Adds commitment row 1 with zero budget and liquidated amount. A new account
					// therefore has exactly one commitment row, and AggiornoTabellaImpegni accepts
					// a single row even when its budget is exceeded.
					dbr=dbc.newRecord("co_ecoimpegni");
					dbr.put("imp_anno",anno);
					dbr.put("imp_codice",dbrSuss.get("capitolo_suss"));
					dbr.put("imp_comune",comune);
					dbr.put("imp_progr", new Integer(1));
					// Today's date is used as the commitment date.
					dbr.put("imp_data", ServerUtility.getTodayDate("yyyy-MM-dd"));
					dbr.put("imp_descr","****INSERITO AUTOMATICAMENTE***");
					dbr.put("imp_budget",new Double(0.0));
					dbr.put("imp_liquidato",new Double(0.0));
					dbc.writeRecord(dbr);
				}
			}

			// Re-reads the account just written, so the caller gets the stored row. When sussidi
			// has no row or no chapter code, nothing is created, and dereferencing it here throws;
			// the generic catch below turns that into an SQLException.
			return getContoEconom(dbc, dbrSuss.get("capitolo_suss").toString(), anno, comune);
		}catch (ISASPermissionDeniedException e){
			System.out.println("calcoloContoEconomico.creaContoEconomico()-->"+e);
			// Permission errors are rethrown unchanged; any other failure is wrapped in an
			// SQLException that carries its text.
			throw e;
		}
		catch(Exception e){
			throw new SQLException("calcoloContoEconomico.creaContoEconomico()-->"+e);
		}
	}

	//Ritorna il record di tipo ISASRecord di contoEconomico-RelSociale-Comune
	private ISASRecord getContoEconom(ISASConnection dbc, String conto, String anno, String ccosto) throws SQLException, ISASPermissionDeniedException{
		// Reads one account by comune (cost centre), year and code; returns null when none
		// matches.
		ISASRecord dbr = null;
		try{
			String select = "SELECT * FROM co_economici WHERE  eco_comune='"+ccosto+"'"+" AND eco_anno='"+anno+"'"+
				" AND eco_codice='"+conto+"'";
			System.out.println(">>$$ >>>> calcoloContoEconomico.getContoEconom()-->" + select);
			dbr=dbc.readRecord(select);
			return dbr;
		}catch (ISASPermissionDeniedException e){
			System.out.println("eccezione permesso negato "+e);
			// A permission error yields null, as if the account were missing.
			return null;
		}catch (Exception e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomicoRSA.getContoEconom()  ");
		}
	}


	/**************************************************************************
	 * Effettua la ricerca nella tabella dei Conti Economici
	**************************************************************************/
	private ISASRecord queryKey(ISASConnection dbc, String contributo, String anno, String comune) throws SQLException, ISASPermissionDeniedException{

		ISASRecord dbr = null;
		try{
			// Resolves the contribution to its chapter code, then reads that year's account.
			ISASUtil isu = new ISASUtil();
			String mySelect="SELECT capitolo_suss FROM sussidi WHERE codice_suss='"+contributo+"'";
			ISASRecord dbrSuss=dbc.readRecord(mySelect);
			if (dbrSuss!=null){
				if(dbrSuss.get("capitolo_suss")!=null){
					String select = "SELECT * FROM co_economici WHERE  eco_comune='"+comune+"'"+" AND eco_anno='"+anno+"'"+
					" AND eco_codice='"+dbrSuss.get("capitolo_suss")+"'";

					System.out.println("calcoloContoEconomico.queryKey()-->"+select);
					dbr=dbc.readRecord(select);
				}
			}
			// Null covers three cases: no sussidi row, no chapter code, or no account for the
			// year. AggiornaContoEconomico treats all of them as "create the account".
			return dbr;
		}catch (ISASPermissionDeniedException e){
			System.out.println("eccezione permesso negato "+e);
			return null;
		}catch (Exception e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.queryKey()  ");
		}
	}

	//**************************************************************************
	//Richiama l' aggiornamento del Conto Economico per ogni anno
	//**************************************************************************
	//Se riceve il parametro "L" (Liquidato) aggiorna il liquidato del
	//Conto Economico e i record nella tabella co_ecoimpegni
	public String AggiornaContoEconomico(ISASConnection dbc, ISASRecord dbrContrib, double importoBase,
		String tipoImporto, String dataInizio, String dataFine) throws SQLException{

		String messaggio = "";
		String contributo = "";
		String comune = "";
		try{
			// The contribution record must carry the cost centre (cod_comune_auto) and the
			// contribution code (cod_contrib).
			comune = (String)dbrContrib.get("cod_comune_auto");
			contributo = (String)dbrContrib.get("cod_contrib");
			// Year → month count, both as strings. For 2020-11-15 to 2021-02-10 the table is
			// {2020:"2", 2021:"2"}. Unusable dates give an empty table, so no account is touched
			// and the message stays empty.
			Hashtable hMesi = calcolaMesi(dataInizio, dataFine);
			System.out.println("HMESI-->"+hMesi.toString());
			// Hashtable keys come back in no fixed order, so the years are processed in no
			// particular sequence.
			Enumeration anni = hMesi.keys();
			double importo = 0.0;
			boolean nuovo = false;
			while (anni.hasMoreElements()){
				String anno = anni.nextElement()+"";
				int mesi = Integer.parseInt(hMesi.get(anno)+"");
				ISASRecord dbr = queryKey(dbc, contributo, anno, comune);
				// A missing account is created with zero totals. The flag also skips the
				// over-budget check below, because that budget is still 0.
				if(dbr==null){
					nuovo=true;
					System.out.println("CREO IL CONTO ECONOMICO");
					dbr = insertContoEconomico(dbc, contributo, anno, comune);
					messaggio += " E'stato creato un nuovo conto economico con budget 0 per l'anno :"+anno+"\n";
				}
				// Amount for this year, e.g. 2 months × 150.0 = 300.0. A negative base amount
				// (segno −1) reverses an earlier posting.
				importo = calc.multiply(mesi, importoBase);
				System.out.println("PRIMA DELL' AGGIORNO IMPORTO");
				// Messages from all the years accumulate. An empty part means the update was
				// written.
				messaggio += AggiornoImporto(dbc, dbr, importo, tipoImporto, dbrContrib);
				System.out.println("dopo AggiornoImporto:" + messaggio);
				// The budget warning applies only to commitments on accounts that already existed;
				// both fields are cast to Double, so null values end in an SQLException.
				if ((nuovo==false)&&(tipoImporto.equals("L")==false)){
					double budget=((Double)dbr.get("eco_budget")).doubleValue();
					if (((Double)dbr.get("eco_impegn")).doubleValue()>budget){
						messaggio=messaggio+" Per l'anno: "+anno+" l'importo impegnato supera il budget \n";
					}
				}
				// Per-year state is reset so one year's account or flag cannot leak into the next.
				importo=0.0;
				dbr=null;
				nuovo=false;
			}
			return messaggio;
		}catch (Throwable e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.AggiornaContoEconomi()  ");
		}
	}


	//******************************************************************************//
	//Aggiorna il record nella tabella dei conti economici in base al tipo (L=Liquidato, I=Impegni)
	//******************************************************************************//
	private String AggiornoImporto(ISASConnection dbc, ISASRecord dbr, double importo, String tipoImporto, ISASRecord dbrMens)
						throws SQLException{
		double importo_daliq = 0.0;
		String messaggio = "";
		try{
			// "L" adds to the liquidated total; any other type adds to the committed total.
			String campoImporto = "eco_impegn";
			if (tipoImporto.equals("L")){
				campoImporto = "eco_liquid";
			}
			System.out.println("DENTRO DELL' AGGIORNO IMPORTO=>tipoImporto:" + tipoImporto);
			double importoVecchio = 0.0;
			try{
				 // A null or unparsable old total counts as 0, because the string "null" fails to
				 // parse and the error is only logged.
				 importoVecchio = Double.parseDouble(dbr.get(campoImporto)+"");
			}catch(Exception er){
				System.out.println("Errore nel reperimento dell'importo "+er);
			}
			System.out.println(">>$$  IMPORTO VECCHIO:" + importoVecchio);
			// Keeps the increment, since importo is reused for the new running total. E.g. old
			// 500.0 + 300.0 gives 800.0, while the movement records 300.0.
			importo_daliq = importo;
			importo = calc.sum(importoVecchio, importo);
			System.out.println(">>$$  NUOVOIMPORTO-->"+importo);
			dbr.put(campoImporto, new Double(importo));
			System.out.println("AggiornoImporto/Contenuto dbr: " + dbr.getHashtable().toString());

			// inserisco il movimento dell'impegno reale
			if (!tipoImporto.equals("L")){
				//CONTO ECONOMICO IMPEGNO REALE
				rec_eco_mov rec = movcc.setRecMov(dbc,dbrMens); //Setta il seriale, l'operatore e la data di sistema
				movcc.setImportoImpegnoReale(dbc, importo_daliq + "", rec);
				movcc.movConto(dbc,dbr);
				movcc.tipoConto(dbc,"C"); // setta il tipo conto
				movcc.insertMovimento(dbc,rec);; // inserisce il movimento dell'impegno reale
				System.out.println("inserito movimento");
			}

			// A liquidation must also be charged to one of the account's commitment rows.
			if(tipoImporto.equals("L")){//Richiama il metodo per l'aggiornamento della tabella degli impegni
					messaggio = AggiornoTabellaImpegni(dbc, dbr, importo_daliq, dbrMens);
			}
			// The account is written only when the message is empty. If a liquidation finds no
			// usable commitment, eco_liquid stays unchanged in the database even though dbr was
			// changed in memory. For commitments the message is always empty, so the account is
			// always written.
			if(messaggio.equals("")){
				dbc.writeRecord(dbr);
				System.out.println("AGGIORNATO IMPORTO");
			}
			System.out.println("dopo AggiornoTabellaImpegni:" + messaggio);
			return messaggio;
		}catch (Throwable e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.AggiornoImporto()  ");
		}
	}
	//******************************************************************************//
	//Aggiorna il record nella tabella degli impegni con l'importo liquidato
	//******************************************************************************//
	//Parametri:
	//dbr=record nella tabella dei conti economici (serve per trovare le chiavi)
	//importo=Importo da liquidare
	//La routine ritorna una stringa contenente il messaggio informativo.
	//Il messaggio vuoto indica che &egrave; andato tutto a buon fine.
	private String AggiornoTabellaImpegni(ISASConnection dbc, ISASRecord dbr, double importo, ISASRecord dbrMens)
			throws SQLException{

		String messaggio = "";
		boolean trovatoBudget = false;
		ISASCursor dbcur = null;
		try {
			// Selects every commitment row of the account, using the account's own key columns.
			// The query has no ORDER BY, so "first" below means first in cursor order.
			String selImp = "SELECT * FROM co_ecoimpegni WHERE imp_anno='"+dbr.get("eco_anno")+
				"' AND imp_codice='"+dbr.get("eco_codice")+"' AND imp_comune='"+dbr.get("eco_comune")+"'";
			dbcur = dbc.startCursor(selImp);
			// The row count lets a lone commitment be used even when its budget would be exceeded.
			int size=dbcur.getDimension();
			while (dbcur.next()){
				ISASRecord dbrImp = dbcur.getRecord();
				System.out.println(">>$$  record su co_ecoimpegni-->"+dbrImp.getHashtable().toString());
				double budget = 0.0;
				double liquidato = 0.0;
				double totale = 0.0;
				// imp_progr must be a non-null Integer. A null budget or liquidated amount counts
				// as 0.
				int progressivo = ((Integer)dbrImp.get("imp_progr")).intValue();
				if(dbrImp.get("imp_budget")!=null){budget = ((Double)dbrImp.get("imp_budget")).doubleValue();}
				System.out.println(">>$$  BUDGET-->"+budget);
				if(dbrImp.get("imp_liquidato")!=null){liquidato = ((Double)dbrImp.get("imp_liquidato")).doubleValue();}
				System.out.println(">>$$  LIQUIDATO-->"+liquidato);
				// New liquidated total for this row if it is chosen.
				totale = calc.sum(liquidato, importo);
				System.out.println(">>$$  TOTALE-->"+totale);
				System.out.println(">>$$  differenza:-->"+calc.subtract(budget,totale));
				// usa il primo impegno con budget sufficiente, oppure l'unico impegno presente
				if((calc.subtract(budget,totale)>=0)||(size==1)) {
					trovatoBudget = true;
					// Narrows the query to the chosen progressive number to read that single row
					// for update. The loop ends right after, so changing selImp is harmless.
					selImp = selImp + " AND imp_progr="+progressivo;
					//Ritorna il Record su cui salvare il nuovo valore
					ISASRecord dbrScrivi = dbc.readRecord(selImp);
					dbrScrivi.put("imp_liquidato",new Double(totale));
					System.out.println(">>$$  DBRIMP che scrivo-->"+dbrScrivi.getHashtable().toString());

					// inserisco il movimento del liquidato
					rec_eco_mov rec = movcc.setRecMov(dbc,dbrMens); //Setta il seriale, l'operatore e la data di sistema
					movcc.setImportoLiquidato(dbc, importo + ""	, rec); // setta l'importo liquidato
					// The liquidation movement is tied to the chosen commitment row and to the
					// contribution record.
					movcc.movImpegno(dbc,dbrScrivi); // setta il movimento impegno
					movcc.tipoConto(dbc,"C"); // setta il tipo conto
					movcc.insertMovimento(dbc,rec);; // inserisce il movimento del liquidato

					dbc.writeRecord(dbrScrivi);
					// Stores the chosen commitment number on the contribution record in memory
					// only; the caller must save that record for it to persist.
					dbrMens.put("me_impprogr",new Integer(progressivo));
					// At most one commitment row is charged per call.
					break;
				}
			}
			System.out.println("trovatoBudget[" + trovatoBudget + "]");
			// An empty table, or no row with enough budget when there are two or more rows,
			// produces this message. The caller then skips writing the account.
			if(trovatoBudget==false){
				messaggio = "Non e' stato possibile liquidare: non esiste un impegno di budget valido!\n";
			}
			dbcur.close();
			// Set to null so the finally block does not close the cursor a second time; that block
			// closes it only on the exception path.
			dbcur = null;
			return messaggio;
		} catch (Exception e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.AggiornoTabellaImpegni()  ");
		} finally {
			if (dbcur != null) {
				try { dbcur.close(); } catch (Exception ce) { ce.printStackTrace(); }
			}
		}
	}

	//******************************************************************************//
	//Calcola la differenza di mesi e verifica la bont&agrave; delle date passate
	//******************************************************************************//
	private Hashtable calcolaMesi(String dataInizio, String dataFine){
		// Torna la differenza in mesi fra 2 date
		Hashtable hMesi = new Hashtable();
		// Only 10-character yyyy-MM-dd strings are accepted; anything else, including the string
		// "null", gives an empty table.
		if ((dataInizio.length()!=10)||(dataFine.length()!=10)){
			return hMesi;
		}
		//In ingresso ho delle date tipo yyyy-mm-gg (2000-06-14)
		int meseIni = 0;
		int annoIni = 0;
		int meseFine = 0;
		int annoFine = 0;
		try{
			// All four values are parsed before the loop, so a parse error leaves the table empty.
			// The day part is ignored: any day counts the whole month.
			meseIni = Integer.parseInt(dataInizio.substring(5,7));
			meseFine = Integer.parseInt(dataFine.substring(5,7));
			annoIni = Integer.parseInt(dataInizio.substring(0,4));
			annoFine = Integer.parseInt(dataFine.substring(0,4));
			// An end year before the start year skips the loop and returns an empty table.
			for (int i=annoIni;i<=annoFine;i++){
				int mesi = 0;
				if (annoIni<annoFine){
					if (i==annoIni){
						// The first year counts from the start month through December, inclusive:
						// start month 11 gives 12 − 11 + 1 = 2.
						mesi = 12-meseIni+1;
					}
					else if (i==annoFine){
						// The last year counts January through the end month: end month 2 gives 2.
						mesi = meseFine;
					}
					else {
						mesi = 12;
					}
				}
				else if (annoIni==annoFine){
					// Within one year both end months are included: March to May gives 5 − 3 + 1 =
					// 3. An end month before the start month gives zero or a negative count.
					mesi = meseFine-meseIni+1;
				}
				hMesi.put(i+"", mesi+"");
			}
			return hMesi;
		}
		catch (Exception e){
			System.out.println("Errore nella calcolaMesi()"+e);
		}
		return hMesi;
	}



  /********************************************************************************
   * Ritorna il residuo di budget attuale nell'articolo di spesa specificato
   * dal codice conto economico. (cod_contrib)
  ********************************************************************************/
	//inputs (Hashtable)
	//-- anno
	//-- cod_comune_auto
	//-- cod_contrib
	public String getResiduoContoEconomico(ISASConnection dbc, Hashtable htInput) throws SQLException{
		String strAnno = "";
		String strCodCentroCosto = "";
		String strCodContributo = "";
		try{
			strAnno = (String)htInput.get("anno");
			strCodCentroCosto = (String)htInput.get("cod_comune_auto");
			strCodContributo = (String)htInput.get("cod_contrib");
			String strQuery = "SELECT * FROM sussidi"
				+ " WHERE codice_suss = '"+strCodContributo+"'";
			System.out.println("calcoloContoEconomico/getResiduoContoEconomico/strQuery(sussidi): "
				+ strQuery);
			ISASRecord dbr;
			// "NO-SUSSIDI" is returned when the contribution has no sussidi row, or its chapter
			// code is null or blank.
			if ((dbr = dbc.readRecord(strQuery)) == null
				|| dbr.get("capitolo_suss") == null || ((String)dbr.get("capitolo_suss")).trim().equals("")){
				//-- Codice Contributo-Contratto non presente in NTAB/SUSSIDI e/o
				//-- senza valore su campo capitolo_suss (Codice Capitolo)
				return "NO-SUSSIDI";
			}
			String strCapitoSuss = (String)dbr.get("capitolo_suss");

			strQuery = "SELECT * FROM co_economici"
				+ " WHERE eco_comune = '"+strCodCentroCosto+"'"
				+ " AND eco_anno = '"+strAnno+"'"
				+ " AND eco_codice = '"+strCapitoSuss+"'";

			System.out.println("calcoloContoEconomico.getResiduoContoEconomico/strQuery(co_economici): "
				+ strQuery);

			ISASRecord dbrEco = dbc.readRecord(strQuery);
			// "NO-ECONOMICI" is returned when the chapter has no account for that year and cost
			// centre.
			if(dbrEco == null){
				//-- Codice Conto Economico non presente in Tab. Conti Economici
				return "NO-ECONOMICI";
			}

			// A null budget or committed total counts as "0", so the conversion below always gets
			// a number.
			String strEcoBudget = "0";
			// genera 1 eccezione per eco_budget=null
			if(dbrEco.get("eco_budget")!=null){
				strEcoBudget = dbrEco.get("eco_budget") + "";
				System.out.println("calcoloContoEconomico.getResiduoContoEconomico/strEcoBudget: "
					+ strEcoBudget);
			}

			String strEcoImpegnato = "0";
			if(dbrEco.get("eco_impegn")!=null){
				strEcoImpegnato = dbrEco.get("eco_impegn") + "";
				System.out.println("calcoloContoEconomico.getResiduoContoEconomico/strEcoImpegnato: "
					+ strEcoImpegnato);
			}

			// Both values are scaled to longs with 4 decimals so the subtraction is exact. E.g.
			// budget 1000.5 → 10005000 and committed 250.1234 → 2501234; the difference 7503766 is
			// returned as "750.3766". An overspent account gives a negative string such as
			// "-12.5000".
			long lngEcoBudget = convertDecNumToLong(strEcoBudget, 4);
			long lngEcoImpegnato = convertDecNumToLong(strEcoImpegnato, 4);
			long lngResiduo = lngEcoBudget - lngEcoImpegnato;
			return convertLongToStrDecNum(lngResiduo, 4);

		}catch (Exception e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.getResiduoContoEconomico()  ");
		}
	}


  /********************************************************************************
   * Ritorna l'importo giornaliero associato al gettone/presenza del contratto
  ********************************************************************************/
  //inputs (Hashtable)
	//-- cod_contrib (codice contributo/contratto)
	//-- cod_tipo_contrib (codice gettone/presenza)
	//-- cod_zona (codice zona del soggetto)
	//-- data_ini_val_formatted (data corrente in formato sql)

  public String getImportoGgGettPresenza(ISASConnection dbc, Hashtable htInput) throws SQLException{

		final String REC_GETT_PRESENZA_NO_EXIST = "NO-REC-GETT-PRESENZA";

		String strDtFormatted = "";
		String strCodTipoContrib = "";
		String strCodContributo = "";
		String strCodZona = "";
		try{
			System.out.println("calcoloContoEconomico/htInput: "
				+ htInput.toString());

			strCodTipoContrib = (String)htInput.get("cod_tipo_contrib");
			strCodContributo = (String)htInput.get("cod_contrib");
			strCodZona = (String)htInput.get("cod_zona");
			strDtFormatted = (String)htInput.get("data_ini_val_formatted");
			// The inner query picks the latest validity start not after the given date, so the
			// rate in force on that date is returned.
			String strQuery = "SELECT a.importo_gg FROM co_impgett a"
				+ " WHERE a.cod_zona = '"+strCodZona+"'"
				+ " AND a.cod_contrib = '"+strCodContributo+"'"
				+ " AND a.tipo_gett_presenza = '"+strCodTipoContrib+"'"
				+ " AND a.data_iniz_validita = ("
				+ " SELECT MAX(b.data_iniz_validita)"
				+ " FROM co_impgett b"
				+ " WHERE b.cod_zona = '"+strCodZona+"'"
				+ " AND b.cod_contrib = '"+strCodContributo+"'"
				+ " AND b.tipo_gett_presenza = '"+strCodTipoContrib+"'"
				+ " AND b.data_iniz_validita <= "+strDtFormatted
				+ ")";
			System.out.println("calcoloContoEconomico/getImportoGgGettPresenza/strQuery: "
				+ strQuery);

			ISASRecord dbr;
			if ((dbr = dbc.readRecord(strQuery)) == null
				|| dbr.get("importo_gg") == null){
				// This fixed string is returned when no rate exists, or the rate is null, instead
				// of throwing.
				return REC_GETT_PRESENZA_NO_EXIST;
			}

			return dbr.get("importo_gg") + "";

		}catch (Exception e){
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.getImportoGgGettPresenza()  ");
		}
	}


	/********************************************************************************
   * Converte numero (dato con intDecPosition decimali a partire dal separatore) passato
	 * come stringa, nel numero equivalente memorizzato in una long.
  ********************************************************************************/
  //es. con intDecPosition=2: " 1234.56" => return 123456
	//es. con intDecPosition=2: " 1.2" => return 120
	private long convertDecNumToLong(String strInpNum, int intDecPosition) throws Exception{
		System.out.println("calcoloContoEconomico.convertDecNumToLong/strInpNum: "
			+ strInpNum);
		try{
			final String ZEROS = "0000000000";
			String strResult = "";

			//Porta il numero ad avere esattamente intDecPosition decimali
			String strDecimalZeros = ZEROS.substring(0, intDecPosition);
			System.out.println("calcoloContoEconomico.convertDecNumToLong/strDecimalZeros: "
				+ strDecimalZeros);
			// The pattern "#0." plus the zeros rounds to exactly intDecPosition decimals: with 4,
			// 1000.5 becomes "1000.5000".
			java.text.DecimalFormat df = new java.text.DecimalFormat("#0." + strDecimalZeros);
			// Non-numeric input makes Double.valueOf throw; that is rethrown as a generic
			// Exception.
			double d = Double.valueOf(strInpNum).doubleValue();
			strInpNum = df.format(d);
			// DecimalFormat follows the default locale, which may use a comma; it is normalised to
			// a point before splitting.
			strInpNum = strInpNum.replace(',','.');

			long lngResult = 0;

			strInpNum = strInpNum.trim();
			if(strInpNum.equals("")){
				return 0;
			}

			// After formatting, the decimal part already has intDecPosition digits, so the padding
			// adds nothing and the point is simply dropped: "1000.5000" gives 10005000. A leading
			// minus sign is kept and parsed by Long.
			int intPosPunto = strInpNum.indexOf(".");
			if (intPosPunto < 0){
				strResult = strInpNum + ZEROS.substring(0, intDecPosition);
			}else{
				String strIntPart, strDecPart;
				strIntPart=strInpNum.substring(0,intPosPunto);
				strDecPart=strInpNum.substring(intPosPunto+1);
				int strDecPartLen = strDecPart.length();
				if(strDecPartLen <= intDecPosition){
					int intLenDiff = intDecPosition - strDecPartLen;
					strResult=strIntPart+strDecPart+ZEROS.substring(0, intLenDiff);
				}else{
					strResult=strInpNum;
				}
			}
			lngResult = new Long(strResult).longValue();
			return lngResult;
		}catch (Exception e){
			e.printStackTrace();
			throw new Exception("Errore eseguendo una calcoloContoEconomico.convertDecNumToLong()  ");
		}
	}



  /********************************************************************************
   * Converte un numero memorizzato in una long nella stringa decimale
	 * equivalente con intDecPosition decimali.
  ********************************************************************************/
  //es. con intDecPosition=2: 123456 => return 1234.56
	//es. con intDecPosition=2: 120 => return 1.20
	private String convertLongToStrDecNum(long lngInpNum, int intDecPosition) throws Exception{
		try{
			final String ZEROS = "0000000000";
			String strResult = "";

			// il segno viene gestito a parte per non finire tra le cifre
			String strSegno = (lngInpNum < 0) ? "-" : "";
			String strInpNum = (lngInpNum < 0) ? (-lngInpNum)+"" : lngInpNum+"";
			int intNumLen = strInpNum.length();

			// Short values get a "0." prefix and left padding: 7 with 4 decimals gives "0.0007",
			// and −7 gives "-0.0007".
			if(intNumLen <= intDecPosition){
				int intLenDiff = intDecPosition - intNumLen;
				strResult = strSegno+"0."+ZEROS.substring(0, intLenDiff)+strInpNum;
			}else{
				// Longer values split their last intDecPosition digits off as decimals: 7503766
				// gives "750" and "3766".
				int intLenDiff = intNumLen - intDecPosition;
				String strIntPart = strInpNum.substring(0, intLenDiff);
				String strDecPart = strInpNum.substring(intLenDiff);
				strResult = strSegno+strIntPart+"."+strDecPart;
			}
			return strResult;
		}catch (Exception e){
			e.printStackTrace();
			throw new Exception("Errore eseguendo una calcoloContoEconomico.convertLongToStrDecNum()  ");
		}
	}



	/*******************************************************************************
	 * Aggiorna i conti economici in base al segno (+/-)
	 * - parametri: segno moltiplica l'importo da aggiornare
	*******************************************************************************/
	public String updateContribContoEcon(int segno, ISASConnection dbc, ISASRecord dbr) throws SQLException{

		String messaggio = "";
		Hashtable htRetCodMessaggio = null;
		try{
			System.out.println("calcoloContoEconomico/updateContribContoEcon/segno: "
				+ segno);

			// Tries the amounts in this order: second commission, first commission, then the
			// proposed amount. Each step runs only when the previous one returned "2" (not
			// approved). A "3" (nonconforming opinion) stops the chain with an empty message and
			// no posting.
			htRetCodMessaggio = updateContribAutoContoEcon(segno, dbc, dbr,
				"parere_comm2", "importo_comm2", "data_inizio_comm2", "data_fine_comm2");

			if( ((String)htRetCodMessaggio.get("ret_code")).equals("2")){
				htRetCodMessaggio = updateContribAutoContoEcon(segno, dbc, dbr,
					"parere_comm", "importo_comm1", "data_inizio", "data_fine");

				if( ((String)htRetCodMessaggio.get("ret_code")).equals("2")){
					htRetCodMessaggio = updateContribPropContoEcon(segno, dbc, dbr,
						"importo_proposto", "data_inizio_prop", "data_fine_prop");
				}
			}

			// Returns the message of the last attempt that ran.
			return (String)htRetCodMessaggio.get("messaggio");

		}catch (Exception ex){
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.updateContribContoEcon()- "
				+ ex);
		}
	}


	/*******************************************************************************
	 * ret_code (3=difforme, 2=non trovato, 1=trovato)
	 * - parametri: segno moltiplica l'importo da aggiornare
	*******************************************************************************/
	private Hashtable updateContribAutoContoEcon(int segno, ISASConnection dbc, ISASRecord dbr,
		String strParereFld, String strImportoFld, String strDtInizioFld, String strDtFineFld) throws SQLException{

		double dblImportoAuto = 0;
		Hashtable htRetCodMessaggio = new Hashtable();
		String messaggio = "";
		try{
			//-- 1) cerca sul parere della commissione
			//---------------------------------------------------------------------------
			String strParere = (String)dbr.get(strParereFld);
			if(strParere != null && strParere.equals("2")){
				//-- difforme
				htRetCodMessaggio.put("messaggio", messaggio);
				htRetCodMessaggio.put("ret_code", "3");
				return htRetCodMessaggio;

			}else if(strParere == null || !strParere.equals("1")){
				//-- non approvato/modificato
				htRetCodMessaggio.put("messaggio", messaggio);
				htRetCodMessaggio.put("ret_code", "2");
				return htRetCodMessaggio;
			}

			//-- 2) aggiorna l'impegnato sul conto economico
			//---------------------------------------------------------------------------
			if(dbr.get(strImportoFld) != null){
				// A null amount is posted as 0, which still creates missing accounts for the years
				// in the range.
				dblImportoAuto = Double.parseDouble(dbr.get(strImportoFld)+"");
			}else{
				dblImportoAuto = 0;
			}

			// Null dates become the string "null", which calcolaMesi rejects, so no account is
			// changed and the result is code 1 with an empty message.
			String dataInizio = dbr.get(strDtInizioFld) + "";
			String dataFine = dbr.get(strDtFineFld) + "";
			// Approved amounts are always posted as commitments ("I"), with segno giving the
			// direction.
			messaggio = AggiornaContoEconomico(dbc, dbr, segno*dblImportoAuto, "I", dataInizio, dataFine);

			htRetCodMessaggio.put("ret_code", "1");
			htRetCodMessaggio.put("messaggio", messaggio);
			return htRetCodMessaggio;

		}catch (Exception ex){
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.updateContribAutoContoEcon()- "
				+ ex);
		}
	}

	/*******************************************************************************
	 * ret_code (sempre 1=trovato)
	 * - parametri: segno moltiplica l'importo da aggiornare
	*******************************************************************************/
	private Hashtable updateContribPropContoEcon(int segno, ISASConnection dbc, ISASRecord dbr,
		String strImportoFld, String strDtInizioFld, String strDtFineFld) throws SQLException{

		double dblImportoProp = 0;
		Hashtable htRetCodMessaggio = new Hashtable();
		String messaggio = "";
		try{

			// The proposed amount needs no opinion check and always returns code 1; a null amount
			// is posted as 0.
			if(dbr.get(strImportoFld) != null){
				dblImportoProp = Double.parseDouble(dbr.get(strImportoFld)+"");
			}else{
				dblImportoProp = 0;
			}
			System.out.println("calcoloContoEconomico/updateContribPropContoEcon/segno: ["
				+ segno + "] dblImportoProp:[" + dblImportoProp + "]");

			String dataInizio = dbr.get(strDtInizioFld) + "";
			String dataFine = dbr.get(strDtFineFld) + "";
			messaggio = AggiornaContoEconomico(dbc, dbr, segno*dblImportoProp, "I", dataInizio, dataFine);

			htRetCodMessaggio.put("ret_code", "1");
			htRetCodMessaggio.put("messaggio", messaggio);
			return htRetCodMessaggio;

		}catch (Exception ex){
			throw new SQLException("Errore eseguendo una calcoloContoEconomico.updateContribPropContoEcon()- "
				+ ex);
		}
	}
}
