/*
 * Reads, inserts, updates and deletes planning rows in co_pianificazione, and keeps
 * fixed-contribution rows in co_ffiss together with their monthly activation states in
 * co_stato_attivazione. Each public method takes an ISASConnection from the caller and runs SQL
 * built by string concatenation; the class keeps no connection or transaction of its own, only
 * date and where-clause helpers. insertContribCoFfiss writes a co_ffiss row and then calls
 * inserisciStatoAttivazione, which writes one state row per month of the period.
 * aggiornaCoFfissDaRtPapServizi takes a service record and finds the matching ass_contrib row and
 * the latest co_ffiss row. It stops if co_fmens already holds a liquidation for the new start
 * month; otherwise it either changes only the amount or splits the co_ffiss row in two.
 */
package it.pisa.seldelor.sinssnt.co_routine;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ServerUtility;
import it.pisa.seldelor.util.dateutility;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class routineContrib {
	
	//attributi statici
	private static final String MIONOME="2-routineContrib";
	/**
	 * Prefix put in front of every console message and exception text in this class.
	 */
	private static String nomeEJB="routineContrib ";
	
	//Classi di utilita'
	dateutility dt = new dateutility();
	/**
	 * addWhere builds the co_ffiss filter fragments; the dateutility instance above supplies
	 * getAnno and getMeseSt, which take the year and month out of date strings.
	 */
	ServerUtility su = new ServerUtility();
	protected final Log LOG = LogFactory.getLog(getClass());
	
	
	/**
	 * Returns every co_pianificazione row of the plan identified by n_cartella and prog_piano,
	 * newest data_variaz first, as the Vector produced by getAllRecord. If no cursor is obtained,
	 * the empty Vector created below is returned.
	 */
	public Vector queryPianif(ISASConnection dbc,Hashtable h) throws SQLException{
		
		System.out.println(nomeEJB+" queryPianif() -- H == "+h.toString());
		String myselect="";
		String cartella="";
		String data_variaz=null;
		String prog_piano="";
		ISASCursor dbcur = null;
		Vector lista=new Vector();
		try
		{
			// Normalising through valoreNumerico turns a missing or non-numeric n_cartella or
			// prog_piano into an exception, which the catch reports as a missing primary key.
			cartella = valoreNumerico(h.get("n_cartella").toString());
			if(h.containsKey("prog_piano"))
			{
				prog_piano = valoreNumerico(h.get("prog_piano").toString());
			}
		}	
		catch(Exception e)
		{
			System.out.println(nomeEJB+" queryPianif() -- manca chiave primaria!!! ");
			throw new SQLException(nomeEJB+" queryPianif() -- manca chiave primaria!!! ");
		}
		
		// Stays false unless the query and the close succeed, so the finally block closes the
		// cursor only when the try did not already close it.
		boolean eseguito=false;
		try
		{
			myselect="SELECT *  FROM co_pianificazione WHERE n_cartella  = "+ cartella +
			" and prog_piano="+prog_piano+
			" ORDER BY data_variaz desc ";
			
			System.out.println(nomeEJB+" queryPianif() -- myselect - "+myselect);
			dbcur = dbc.startCursor(myselect);
		    
			if(dbcur != null)
			{
				lista = dbcur.getAllRecord();
				dbcur.close();
			}
			eseguito=true;
		}
		catch(Exception ex)
		{
			System.out.println(nomeEJB+" Errore eseguendo una queryPianif() ["+ex+"]");
			throw new SQLException (" Errore eseguendo una queryPianif()  ");
		}
		finally
		{
			try
			{
				if(!eseguito && dbcur != null)
					dbcur.close();
			}
			catch(Exception ex1)
			{
				System.out.println(nomeEJB+" Errore eseguendo una queryPianif()  "+ex1);
			}
		}
	    return lista;
	}
	
	/**
	 * Trims the text and reparses it as a long, so " 0042 " becomes "42". Non-numeric text or a
	 * value outside the long range throws NumberFormatException, which the callers turn into
	 * SQLException.
	 */
	private static String valoreNumerico(String valore) {
		return String.valueOf(Long.parseLong(valore.trim()));
	}
	
	/**
	 * Reads the single plan row matching the full key n_cartella, prog_piano and data_variaz, with
	 * the date rendered by formatDbDate. updatePianif and deletePianif both locate their row
	 * through this method and treat a null result as no match.
	 */
	private ISASRecord queryKeyPianif(ISASConnection dbc,Hashtable h) throws Exception{
		
		System.out.println(nomeEJB+" queryKeyPianif(privata)- H ==  "+h.toString());
		String myselect="";
		String cartella="";
		String data_variaz=null;
		String prog_piano="";
		try
		{
			cartella = valoreNumerico(h.get("n_cartella").toString());
			// An empty data_variaz is handled like a missing one, so data_variaz stays null when
			// it reaches formatDbDate.
			if(h.containsKey("data_variaz") && !h.get("data_variaz").toString().equals("") )
				data_variaz = h.get("data_variaz").toString();
			if(h.containsKey("prog_piano"))
				prog_piano = valoreNumerico(h.get("prog_piano").toString());
		}	
		catch(Exception e)
		{
			LOG.debug(nomeEJB+" queryPianif() -- manca chiave primaria!!! ");
			throw new SQLException(nomeEJB+" queryPianif() -- manca chiave primaria!!! ");
		}
		
		try
		{
			myselect="SELECT *  FROM co_pianificazione WHERE n_cartella  = "+cartella+
			" and prog_piano="+prog_piano+" and data_variaz="+dbc.formatDbDate(data_variaz);
			LOG.debug(nomeEJB+" queryKeyPianif(privata) - sel == "+myselect);	
			
			return dbc.readRecord(myselect);
		}
		catch(Exception ex)
		{
			System.out.println(nomeEJB+" ERRORE queryKeyPianif(privata) "+ex);
			throw ex;
		}
	}
	
	/**
	 * Copies every entry of h into a new co_pianificazione record and then sets prog_piano itself.
	 * A prog_piano supplied in h is parsed with Integer.parseInt. Otherwise the next value of the
	 * chiavi_libere counter CO_PIANIF is used. The method writes the record and returns it.
	 */
	public ISASRecord insertPianif(ISASConnection dbc,Hashtable h)throws Exception{
		
		System.out.println(nomeEJB+" insertPianif()  pubblica - H == "+h.toString());
		try
		{
			ISASRecord newrec = dbc.newRecord("co_pianificazione");
			Enumeration e = h.keys();
			while (e.hasMoreElements()){
				String chiave = e.nextElement().toString();
				newrec.put(chiave, h.get(chiave));
			}
			int progr = 0;
			if(h.get("prog_piano")!=null)
			{
				progr=Integer.parseInt(h.get("prog_piano").toString());
			}
			else
			{
				System.out.println("INSERISCO LA PRIMA PIANIFICAZIONE ");
				progr=selectProgressivo(dbc,"CO_PIANIF");
			}
			// prog_piano is always stored as an Integer here, replacing whatever value and type
			// the copy loop put under that key.
			newrec.put("prog_piano",new Integer(progr));
			System.out.println(nomeEJB+" insertPianif - rec che scrivo ==  "+newrec.getHashtable().toString());
			dbc.writeRecord(newrec);
			return newrec;
		}
		catch(Exception e)
		{
			System.out.println(nomeEJB+" ERRORE insertPianif() - "+e);
			throw e;
		}
	}
	
	/** Legge e incrementa il valore libero della chiave k in chiavi_libere,
	 * riprovando fino a maxretry volte in caso di errore. */
	private synchronized int selectProgressivo(ISASConnection dbc, String k) throws Exception{
		String sel = null;
		ISASRecord dbr = null;
		// Starts at 1, so the first use of a key, when chiavi_libere has no row for it yet,
		// returns 1 and stores 2.
		int nextval = 1;
		int maxretry = 50;
		sel="SELECT * FROM chiavi_libere WHERE nome_chiave='"+k+"'";
		
		// Each failed attempt waits curretry seconds (1 s, 2 s, 3 s and so on) before retrying.
		// The 51st failure is rethrown, after about 1275 seconds of waiting in all. A Throwable
		// that is not an Exception is wrapped in one first. Being synchronized, the method
		// serialises calls only on this instance.
		for (int curretry=1; true; curretry++) {
			try {
				dbr = dbc.readRecord(sel);
				if (dbr == null) 
				{
					dbr = dbc.newRecord("chiavi_libere");
					dbr.put("nome_chiave", k);
				} 
				else 
					nextval= ((Integer)dbr.get("val_libero")).intValue();
				// Stores the value after the one returned: a stored val_libero of 5 makes the
				// method return 5 and leaves 6 in chiavi_libere.
				dbr.put("val_libero", new Integer(nextval + 1));
				dbc.writeRecord(dbr);
			} 
			catch (Throwable e) 
			{
				if (curretry > maxretry) 
				{
					if (e instanceof Exception) 
						throw (Exception)e;
					else 
						throw new Exception(e.getMessage(), e);
				}
				System.out.println(nomeEJB+"selectProgressivo("+k+","+curretry+"): "+e);
				Thread.currentThread().sleep(curretry*1000);
				continue;
			}
			return nextval;
		}
	}
	
	/**
	 * Reads the row by its full key and overlays every entry of h on it, key columns included,
	 * before writing it back. The written record is returned; if no row matched, it returns null
	 * and writes nothing.
	 */
	public ISASRecord updatePianif(ISASConnection dbc,Hashtable h) throws Exception{
		
		
		System.out.println(nomeEJB+" updatePianif() - H == "+h.toString());
		try
		{
			ISASRecord dbr =queryKeyPianif(dbc,h);	
			if(dbr!=null)
			{
				Enumeration en= h.keys();
				while(en.hasMoreElements())
				{
					String key=(String)en.nextElement();
					dbr.put(key,h.get(key));
				}
				dbc.writeRecord(dbr);
				return dbr;
			}
			return dbr;
		}
		catch(Exception ex)
		{
			System.out.println(nomeEJB+"ERRORE updatePianif() - "+ex);
			throw ex;
		}
	}
	
	/**
	 * Deletes the row matched by the full key; when no row matches, nothing happens and no error
	 * is raised.
	 */
	public void deletePianif(ISASConnection dbc,Hashtable h) throws Exception{
		
		System.out.println(nomeEJB+" deletePianif(privata)- H ==  "+h.toString());
		
		try
		{
			ISASRecord rec1=queryKeyPianif(dbc,h);
			if(rec1!=null)
			{
				dbc.deleteRecord(rec1);
			}
		}
		catch(Exception e)
		{
			System.out.println(nomeEJB+" ERRORE deletePianif - "+e);
			throw e;
		}
	}
	
	/**
	 * Finds the latest co_ffiss row for the record's n_cartella, cod_contrib and contribution
	 * period, and copies onto it the beneficiary code and the plan and evaluation progressives.
	 * Any failure is rethrown as SQLException.
	 */
	public void updateContribCoFfiss(
			ISASConnection dbc,
			ISASRecord dbr,
			String strCodOperatore) throws SQLException{
		try{
		

			String anno_scad="";
			String anno_ini="";
			String mese_scad="";
			String mese_ini="";
			if(dbr.get("data_fine_comm2")!=null){
				String data=dbr.get("data_fine_comm2").toString();
				// Only ten-character dates are split, by position: "2023-04-15" gives year "2023"
				// and month "04". Other lengths, or a null date, leave both values as empty
				// strings.
				if(data.length()==10){
					anno_scad=data.substring(0,4);
					mese_scad=data.substring(5,7);
				}
			}
			if(dbr.get("data_inizio_comm2")!=null){
				String data_ini=dbr.get("data_inizio_comm2").toString();
				if(data_ini.length()==10){
					anno_ini=data_ini.substring(0,4);
					mese_ini=data_ini.substring(5,7);
				}
			}
			String myselprog="";
			int progressivo=1;			
			myselprog=su.addWhere(myselprog,1,"n_cartella",7,dbr.get("n_cartella")+"" );
			myselprog=su.addWhere(myselprog,1,"cod_contrib",2,dbr.get("cod_contrib")+"" );
			myselprog=su.addWhere(myselprog,1,"co_anno_scad",2,anno_scad );
			myselprog=su.addWhere(myselprog,1,"co_mese_scad",2,mese_scad );
			myselprog=su.addWhere(myselprog,1,"co_anno_ini",2,anno_ini );
			myselprog=su.addWhere(myselprog,1,"co_mese_ini",2,mese_ini);
			// The same filter appears in the outer query and in the subquery, so MAX(progressivo)
			// is taken only among rows with the same folder, contribution and period.
			String select="SELECT *  FROM co_ffiss WHERE  "+myselprog+
						"  and progressivo=(select MAX(progressivo) from co_ffiss where "+myselprog+")";
			ISASRecord dbrFissi=dbc.readRecord(select);
			if(dbrFissi!=null){
				dbrFissi.put("co_bene",dbr.get("codice_benef"));
				dbrFissi.put("co_prog_piano",dbr.get("co_prog_piano"));
				dbrFissi.put("co_prog_valut",dbr.get("co_prog_valut"));
				dbc.writeRecord(dbrFissi);				
			}
		}catch(Exception ex){
			throw new SQLException ("Errore eseguendo una ContribEJB.updateContribCoFfiss()- "+ex);
		}
	}
	
	/**
	 * Builds a new co_ffiss row from the contribution record dbr, with progressivo set one above
	 * the existing maximum for the folder and contribution. It then writes one activation state
	 * per month of the period. Any failure is printed and rethrown as SQLException.
	 */
	public void insertContribCoFfiss(
			ISASConnection dbc,
			ISASRecord dbr,
			String strCodOperatore) throws Exception{
		try{

			String data_ini = "";
			String data_fine = "";
			String n_cartella = "";
			String progressivo = "";
			String cod_contrib = "";
			ISASRecord dbrFissi = dbc.newRecord("co_ffiss");
			dbrFissi.put("n_cartella", dbr.get("n_cartella"));
			n_cartella = dbr.get("n_cartella").toString();
			dbrFissi.put("cod_contrib", dbr.get("cod_contrib"));
			// This composite key, project_objective_intervention, is the same string that
			// aggiornaCoFfissDaRtPapServizi builds as keyInterv to find the row again.
			dbrFissi.put("n_intervento", dbr.get("n_progetto").toString()+"_"+dbr.get("cod_obbiettivo").toString()+"_"+dbr.get("n_intervento").toString());
			cod_contrib = dbr.get("cod_contrib").toString();
			String myselprog="";
			int progr=1;
			myselprog=su.addWhere(myselprog,1,"n_cartella",7,dbr.get("n_cartella")+"" );
			myselprog=su.addWhere(myselprog,1,"cod_contrib",2,dbr.get("cod_contrib")+"" );
			String select="SELECT MAX(progressivo) massimo FROM co_ffiss WHERE "+myselprog;
			ISASRecord dbrmax=dbc.readRecord(select);
			// When no co_ffiss row exists yet, MAX returns null and progr stays 1; an existing
			// maximum of 4 gives 5.
			if(dbrmax!=null){
				if(dbrmax.get("massimo")!=null)
					progr=((Integer)dbrmax.get("massimo")).intValue()+1;
			}
			dbrFissi.put("progressivo", new Integer(progr+""));
			progressivo = Integer.toString(progr);
			dbrFissi.put("co_tipcontr", dbr.get("tipo_contrib"));
			dbrFissi.put("co_impo", dbr.get("importo_comm2"));
			dbrFissi.put("co_impo_ass", dbr.get("importo_comm2_ass"));
			dbrFissi.put("co_unimis", (dbr.get("ass_unimis").toString()));
			dbrFissi.put("co_freq", dbr.get("int_freq"));
			dbrFissi.put("co_prog_piano", dbr.get("co_prog_piano"));
			dbrFissi.put("co_prog_valut", dbr.get("co_prog_valut"));
			
			// Unlike updateContribCoFfiss, which splits dates by position, this takes year and
			// month from dateutility, and only for ten-character dates.
			if(dbr.get("data_fine_comm2")!=null){
				data_fine = dbr.get("data_fine_comm2").toString();
				if(data_fine.length()==10){
					String anno = dt.getAnno(data_fine)+"";
					String mese = dt.getMeseSt(data_fine);
					dbrFissi.put("co_anno_scad",anno);
					dbrFissi.put("co_mese_scad",mese);
				}
			}
			dbrFissi.put("co_flag", "S");
			dbrFissi.put("co_oper_soc", (String)dbr.get("operatore"));
			dbrFissi.put("co_bene",dbr.get("codice_benef"));
			dbrFissi.put("co_comu_soc", (String)dbr.get("cod_comune_auto"));
			dbrFissi.put("co_dist_soc", (String)dbr.get("cod_areadis"));
			if(dbr.get("data_inizio_comm2")!=null){
				data_ini =dbr.get("data_inizio_comm2").toString();
				if(data_ini.length()==10){
					String anno = dt.getAnno(data_ini)+"";
					String mese = dt.getMeseSt(data_ini);
					dbrFissi.put("co_anno_ini",anno);
					dbrFissi.put("co_mese_ini",mese);
				}				
			}
			dbrFissi.put("co_data", dbr.get("data"));
			dbrFissi.put("co_contatto",dbr.get("n_progetto"));
			dbrFissi.put("co_prog",dbr.get("progressivo"));
			dbrFissi.put("co_oper",strCodOperatore);
			// The co_ffiss row is written before the state rows, which reuse the same progressivo
			// as a string and the raw start and end dates.
			dbc.writeRecord(dbrFissi);
			
			// INSERISCO LO STATO DI ATTIVAZIONE DEL CONTRIBUTO
			inserisciStatoAttivazione(n_cartella,cod_contrib,progressivo,data_ini,data_fine,dbc);
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw new SQLException ("Errore eseguendo una insertContribCoFfiss()- "+ex);
		}
	}
	
	private void stampa(String stringa){
		System.out.println(stringa);
	}
	
	/**
	 * Writes one co_stato_attivazione row per calendar month, from the month of dataInizio through
	 * the month of dataFine inclusive. Months are stored as two-digit strings. The active flag is
	 * queried again for every month.
	 */
	private void inserisciStatoAttivazione(String cartella, String codContrib, String progressivo, String dataInizio,
			String dataFine,ISASConnection dbc) throws Exception {
		String punto="2-routineContrib";
		punto+="inserisciStatoAttivazione ";
		
		Calendar clDataInizio = getDataCalendar(dataInizio);
		Calendar clDataFine = getDataCalendar(dataFine);
		int meseAttuale = clDataInizio.get(Calendar.MONTH);
		int annoAttuale = clDataInizio.get(Calendar.YEAR);
		
		ISASRecord dbr = null;
		
		// uno stato per ogni mese da data inizio a data fine comprese
		clDataInizio.set(Calendar.DAY_OF_MONTH, 1);
		// With the day moved to 1, the month holding the end date is still counted. For example,
		// start 2023-11-20 and end 2024-02-10 give the cursor dates 2023-11-01, 12-01, 2024-01-01
		// and 02-01, so four rows, with months 11, 12, 01 and 02.
		while ( clDataInizio.before(clDataFine) || clDataInizio.equals(clDataFine) ){
			meseAttuale = clDataInizio.get(Calendar.MONTH);
			// Calendar.MONTH counts from zero, so 1 is added to store months 1 to 12.
			meseAttuale = meseAttuale>=0?meseAttuale+ 1:meseAttuale;
			annoAttuale = clDataInizio.get(Calendar.YEAR);
			
			boolean flagAttivazione=recuperaAttivazione(dbc, codContrib);
			
			String mm=meseAttuale+"";
			if(meseAttuale<10){
				mm="0"+meseAttuale;
			}
			inserisciStato(dbc,cartella,codContrib,progressivo,annoAttuale+"",mm,flagAttivazione);
			
			clDataInizio.add(Calendar.MONTH, 1);
		}
	}
	/**
	 * Returns false only when the sussidi row for the contribution has flag_attivo exactly "N". A
	 * missing row or a failed read, whose stack trace is printed, leaves the result true.
	 */
	private boolean recuperaAttivazione(ISASConnection dbc,String codContrib){
		boolean ret=true;//in mancanza di indicazioni il contributo e' considerato attivo
		String sql=" select flag_attivo from sussidi where codice_suss = '"+codContrib+"'";
		ISASRecord dbr;
		try {
			dbr = dbc.readRecord(sql);
			
			if(dbr!=null){
				ret = dbr.get("flag_attivo").toString().equals("N")?false:true;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Splits a year-month-day string at its dashes. The year is the first four characters, and the
	 * month and day are taken after the second dash. The month is made zero-based for
	 * GregorianCalendar, so "2023-04-15" becomes GregorianCalendar(2023, 3, 15), which is 15
	 * April. On any parse error the method prints a message and returns null.
	 */
	private static Calendar getDataCalendar ( String dataInizio)
	{
		Calendar calenderInizio = null;
		try{
			int pos = -1;
			int giorno = -1;
			int mese = -1;
			int anno = -1;
			pos = dataInizio.indexOf("-");
			if (pos > 0)
				anno = Integer.parseInt(dataInizio.substring(0, 4));
			String val = dataInizio.substring(pos + 1);
			pos = val.indexOf("-");
			if (pos > 0)
			{
				mese = Integer.parseInt(val.substring(0, pos));
				giorno = Integer.parseInt(val.substring(pos + 1));
			}
			mese = mese>0? mese-1:mese;
			System.out.println("Inizio>"+giorno+"/"+mese+"/"+anno+"<");
			calenderInizio = new GregorianCalendar(anno,mese,giorno);
			
		}
		catch(Exception ex){
			System.out.println("Errore nel recuperare il calendar ");
		}
		return calenderInizio;	
	}
	
	/**
	 * Writes one activation row for one month; progressivo is stored as the string it was given,
	 * and the boolean becomes "S" or "N".
	 */
	private void inserisciStato(ISASConnection dbc,String nCartella,String codContributo,String progressivo,String anno,String mese,boolean flagAttivo) throws Exception{
		ISASRecord dbr = dbc.newRecord("co_stato_attivazione");
		dbr.put("n_cartella",nCartella);
		dbr.put("cod_contrib",codContributo);
		dbr.put("progressivo",progressivo);
		dbr.put("co_anno",anno);
		dbr.put("co_mese",mese);
		dbr.put("flag_attivo",flagAttivo?"S":"N");
		dbc.writeRecord(dbr);
	}	

/**<p>Aggiorna la tabella co_ffiss a partire dal record del servizio.
 * 
 * <p>Come data inizio si usa calcolo_rinnovo_dt (o dt_inizio_serv se assente),
 * come data fine dt_fine_serv; l'importo e' dato dal campo qta_com.
 * 
 * <p>Se il contributo e' gia' stato liquidato nel mese di inizio, o se la nuova
 * data inizio (diminuita di un mese) precede quella del record co_ffiss,
 * restituisce un messaggio senza aggiornare.
 * Se le date cambiano, il record co_ffiss viene chiuso al mese precedente la nuova
 * data inizio e ne viene inserito uno nuovo con le nuove date e l'importo aggiornato;
 * altrimenti viene aggiornato solo l'importo.
 * 
 * @return stringa vuota se l'aggiornamento e' avvenuto, altrimenti il messaggio
 */	
	public String aggiornaCoFfissDaRtPapServizi(ISASConnection dbc,ISASRecord dbr) throws Exception{
		
		// Stays empty on every path that reaches the end; each refusal returns its message early
		// instead.
		String ret = "";
		try {
            
            String n_cartella="";
            String cod_obbiettivo="";
            String n_progetto="";
            String n_intervento="";
            String cod_contrib="";
            String calcolo_rinnovo_dt="";
            
            String data_fine_comm2="";
            String data_inizio_comm2="";
            
            n_cartella = dbr.get("n_cartella").toString();
            cod_obbiettivo  = dbr.get("cod_obbiettivo").toString();
            n_progetto  = dbr.get("n_progetto").toString();
            n_intervento = dbr.get("n_intervento").toString();
            
            calcolo_rinnovo_dt = (String)dbr.get("calcolo_rinnovo_dt");
			String data_inizio_serv = dbr.get("dt_inizio_serv").toString();
			String data_fine_serv = dbr.get("dt_fine_serv").toString();
			// Without calcolo_rinnovo_dt the service start date is used, and this value also
			// decides the month checked for liquidation below.
			if(calcolo_rinnovo_dt==null)
				calcolo_rinnovo_dt=data_inizio_serv;
			int nuovo_mese_inizio = Integer.parseInt(dt.getMeseSt(calcolo_rinnovo_dt));
			int nuovo_anno_inizio = dt.getAnno(calcolo_rinnovo_dt);
			
			int nuovo_mese_fine = Integer.parseInt(dt.getMeseSt(data_fine_serv));
			int nuovo_anno_fine = dt.getAnno(data_fine_serv);
			
			ISASRecord dbr_ass_cont = null;
			// The ass_contrib row supplies the current contribution end date, which together with
			// the intervention key identifies the co_ffiss row to change.
			dbr_ass_cont = getAssContrib(dbc, n_cartella, cod_obbiettivo, n_progetto, n_intervento);
			if (dbr_ass_cont == null) {
				return "Non è stato trovato nessun contributo da aggiornare!";
			}
			data_inizio_comm2 = dbr_ass_cont.get("data_inizio_comm2").toString();
			data_fine_comm2 = dbr_ass_cont.get("data_fine_comm2").toString();
			
			String anno_inizio = dt.getAnno(data_inizio_comm2)+"";
			String mese_inizio = dt.getMeseSt(data_inizio_comm2);
			
			String anno_fine = dt.getAnno(data_fine_comm2)+"";
			String mese_fine = dt.getMeseSt(data_fine_comm2);
			ISASRecord dbr_cofiss = null;
			
			String keyInterv = n_progetto+"_"+cod_obbiettivo+"_"+n_intervento;
			
			dbr_cofiss = getCoFfiss(dbc, n_cartella, keyInterv, anno_inizio, mese_inizio, anno_fine, mese_fine);
			
			if (dbr_cofiss == null){
				return "Non è stato trovato nessun contributo da aggiornare!";
			}
			
			String anno_ini_liqui = dt.getAnno(calcolo_rinnovo_dt)+"";
			String mese_ini_liqui = dt.getMeseSt(calcolo_rinnovo_dt);
			
			cod_contrib = dbr_cofiss.get("cod_contrib").toString();
			String co_tipcontr = dbr_cofiss.get("co_tipcontr").toString();
			String co_dist_soc = dbr_cofiss.get("co_dist_soc").toString();
			String co_comu_soc = dbr_cofiss.get("co_comu_soc").toString();
			String progressivo = dbr_cofiss.get("progressivo").toString();
			
			int current_mese_inizio = Integer.parseInt(dbr_cofiss.get("co_mese_ini").toString());
			int current_anno_inizio = Integer.parseInt(dbr_cofiss.get("co_anno_ini").toString());
			int current_mese_fine = Integer.parseInt(dbr_cofiss.get("co_mese_scad").toString());
			int current_anno_fine = Integer.parseInt(dbr_cofiss.get("co_anno_scad").toString());
			
			ISASRecord dbr_cofmens = null;
			// A liquidation row in co_fmens for the new start year and month blocks the whole
			// update.
			dbr_cofmens = getCoFmens(dbc, n_cartella, cod_contrib, co_comu_soc, progressivo, co_tipcontr, co_dist_soc, anno_ini_liqui, mese_ini_liqui);
			
			if (dbr_cofmens != null){
				return "Non è possibile procedere con l'aggiornamento perché il contributo è già stato liquidato per il mese = "+dbr_cofmens.get("me_mese").toString()+ " / anno = "+dbr_cofmens.get("me_anno").toString();
			}
			
			// se la data inizio cambia, decremento di 1 il mese di inizio
			
			int tmp_nuovo_mese_inizio = nuovo_mese_inizio;
			int tmp_nuovo_anno_inizio = nuovo_anno_inizio;
			
			// The new start is moved back one month only when it differs from the stored start.
			// For example, a stored start of 03/2024 and a new start of 01/2024 give 12/2023, with
			// the year rolled back when the new month is January.
			if ((current_mese_inizio != nuovo_mese_inizio) || 
				(current_anno_inizio != nuovo_anno_inizio) ){
				if(nuovo_mese_inizio==1){
					tmp_nuovo_mese_inizio=12;
					tmp_nuovo_anno_inizio--;
				}else
					tmp_nuovo_mese_inizio--;
			}
			
			
			String str_mese_inizio = "";
			if(Integer.toString(tmp_nuovo_mese_inizio).length()==1)
				str_mese_inizio = "0"+Integer.toString(tmp_nuovo_mese_inizio);
			else
				str_mese_inizio = Integer.toString(tmp_nuovo_mese_inizio);
			
			
			// Verifico che la data inizio con un mese in meno
			// non preceda quella del record co_ffiss
			
			String data_inizio_vecchia = dbr_cofiss.get("co_anno_ini").toString()+dbr_cofiss.get("co_mese_ini").toString();
			String data_inizio_nuova = Integer.toString(tmp_nuovo_anno_inizio)+str_mese_inizio;
		
			// Both sides are year and month joined as yyyymm and compared as numbers. For example,
			// 202312 < 202403 returns the refusal message. The order holds only when co_mese_ini
			// is stored with two digits, as the padding above guarantees for the new value.
			if (Integer.parseInt(data_inizio_nuova) < Integer.parseInt(data_inizio_vecchia)){
				return "Esiste un contributo con data inizio successiva a quella indicata dal servizio per cartella: "+n_cartella+", contributo = "+cod_contrib+", data_inizio"+calcolo_rinnovo_dt;
			}else{
				
				// controllo se la nuova data inizio o data fine debbano scaturire in
				// un nuovo record su co_ffiss
				
				//SE CAMBIO QUALSIASI COSA DEVO SPEZZARE IL CONTRIBUTO
		
				
				if ((nuovo_mese_inizio != current_mese_inizio) || 
					(nuovo_anno_inizio != current_anno_inizio) || 
					(nuovo_mese_fine != current_mese_fine) || 
					(nuovo_anno_fine != current_anno_fine)){
					
					// The new row starts as a full copy of the old one, progressivo included; the
					// start, end, amount and progressivo are overwritten below.
					ISASRecord new_coffiss = dbc.newRecord("co_ffiss");
					
					Enumeration enu1 = dbr_cofiss.getHashtable().keys();
					while (enu1.hasMoreElements())
					{
						String key1 = (String)enu1.nextElement();
						new_coffiss.put(key1,dbr_cofiss.get(key1));
					}
					
					// chiudo il primo inserendo come data fine il mese prima della data del calcolo_rinnovo_dt
					dbr_cofiss.put("co_mese_scad",str_mese_inizio);
					dbr_cofiss.put("co_anno_scad",Integer.toString(tmp_nuovo_anno_inizio));
					// The old row now ends at the adjusted month. For example, a new start of
					// 05/2024 closes the old row at 04/2024, and the new row then runs from
					// 05/2024 to the service end with amount qta_com.
					dbc.writeRecord(dbr_cofiss);
					String str_nuovo_mese_inizio = "";
					if(Integer.toString(nuovo_mese_inizio).length()==1)
						str_nuovo_mese_inizio = "0"+Integer.toString(nuovo_mese_inizio);
					else
						str_nuovo_mese_inizio = Integer.toString(nuovo_mese_inizio);
					
					String str_nuovo_mese_fine = "";
					if(Integer.toString(nuovo_mese_fine).length()==1)
						str_nuovo_mese_fine = "0"+Integer.toString(nuovo_mese_fine);
					else
						str_nuovo_mese_fine = Integer.toString(nuovo_mese_fine);
					
					String str_nuovo_anno_fine = Integer.toString(nuovo_anno_fine);
					
						// The next progressivo is one above the maximum over all co_ffiss rows of
						// this folder and contribution, not only those of this intervention.
						int next_progr = getMaxCoFfissProgr(dbc, dbr_cofiss);
						// aggiorno caratteristiche nuovo record 
						new_coffiss.put("co_mese_ini",str_nuovo_mese_inizio);
						new_coffiss.put("co_anno_ini",Integer.toString(nuovo_anno_inizio));
						new_coffiss.put("co_impo",dbr.get("qta_com"));
						new_coffiss.put("progressivo",new Integer(next_progr));
						new_coffiss.put("co_mese_scad",str_nuovo_mese_fine);
						new_coffiss.put("co_anno_scad",str_nuovo_anno_fine);
						dbc.writeRecord(new_coffiss);
				}else{
					
					// When start and end year and month all match the stored ones, only the amount
					// is replaced and the row keeps its progressivo.
					dbr_cofiss.put("co_impo",dbr.get("qta_com"));
					dbc.writeRecord(dbr_cofiss);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new SQLException ("Errore eseguendo una insertContribCoFfiss()- "+ex);
		}
		
		return ret;
	}
	
	/**
	 * Returns MAX(progressivo) plus one over the co_ffiss rows sharing the given row's n_cartella
	 * and cod_contrib; the value is cast to Integer before it is incremented.
	 */
	private int getMaxCoFfissProgr(ISASConnection dbc, ISASRecord dbr_cofiss) throws ISASMisuseException,
			ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		
		String sql = "select max(progressivo) progressivo from co_ffiss c where c.n_cartella = "+dbr_cofiss.get("n_cartella").toString()+
		" and c.cod_contrib = '"+dbr_cofiss.get("cod_contrib").toString()+"'";
		
		LOG.debug("getMaxCoFfissProgr - sel="+sql);
		ISASRecord dbr = dbc.readRecord(sql);
		return ((Integer)dbr.get("progressivo")).intValue() + 1;
	}

	/**
	 * Looks for a monthly liquidation row matching the folder, progressivo, municipality,
	 * contribution, contribution type, district, year and month; a non-null result means that
	 * month was already liquidated.
	 */
	private ISASRecord getCoFmens(ISASConnection dbc, String n_cartella,
			String cod_contrib, String co_comu_soc, String progressivo,
			String co_tipcontr, String co_dist_soc, String anno_ini_liqui,
			String mese_ini_liqui) throws ISASMisuseException,
			ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		String sql = "select c.* from co_fmens c where c.n_cartella = "+n_cartella+
		" and c.progressivo = "+progressivo+
		" and c.me_comu_soc = '"+co_comu_soc+"'"+
		" and c.cod_contrib = '"+cod_contrib+"'"+
		" and c.me_tipcontr = '"+co_tipcontr+"'"+
		" and c.me_dist_soc = '"+co_dist_soc+"'"+
		" and c.me_anno = '"+anno_ini_liqui+"'"+
		" and c.me_mese = '"+mese_ini_liqui+"'";
		
		LOG.debug("getCoFmens - sel="+sql);
		return dbc.readRecord(sql);
	}

	/**
	 * Selects the co_ffiss row with the highest progressivo among those sharing the folder, the
	 * intervention key and the end year and month given.
	 */
	private ISASRecord getCoFfiss(ISASConnection dbc, String n_cartella,
			String keyInterv, String anno_inizio, String mese_inizio,
			String anno_fine, String mese_fine) throws ISASMisuseException,
			ISASPermissionDeniedException, DBMisuseException, DBSQLException {
		String sql = "select c.* from co_ffiss c where c.n_cartella = "+n_cartella+
					" and c.n_intervento = '"+keyInterv+"' and c.co_anno_scad = '"+anno_fine+"'"+
					" and c.co_mese_scad = '"+mese_fine+"'"+
			" and c.progressivo in (select max(c1.progressivo) from co_ffiss c1 where c.n_cartella = c1.n_cartella"+
			" and c.n_intervento = c1.n_intervento"+
			" and c.co_anno_scad = c1.co_anno_scad"+
			" and c.co_mese_scad = c1.co_mese_scad)";
		
		LOG.debug("getCoFfiss - sel="+sql);
		return dbc.readRecord(sql);
	}

	/**
	 * Reads the contribution assignment for one folder, objective, project and intervention; a
	 * null result makes the caller return the "no contribution found" message.
	 */
	private ISASRecord getAssContrib(ISASConnection dbc, String n_cartella,
			String cod_obbiettivo, String n_progetto, String n_intervento)
			throws ISASMisuseException, ISASPermissionDeniedException,
			DBMisuseException, DBSQLException {
		String sql = "select * from ass_contrib where n_cartella = "+n_cartella+
					" and cod_obbiettivo = '"+cod_obbiettivo+"'"+
					" and n_progetto = "+n_progetto+
					" and n_intervento = "+n_intervento;
		
		LOG.debug("getAssContrib - sel="+sql);
		return dbc.readRecord(sql);
	}
	

}
