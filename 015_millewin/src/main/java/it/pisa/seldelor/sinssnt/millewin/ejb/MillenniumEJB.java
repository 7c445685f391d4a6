package it.pisa.seldelor.sinssnt.millewin.ejb;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.myLogin;
import it.pisa.seldelor.sinssnt.casi_adrsa.EveUtils;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasi;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestErogazione;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestSegnalazione;
import it.pisa.seldelor.sinssnt.connection.SINSSNTConnectionEJB;
import it.pisa.seldelor.sinssnt.millewin.dbmanager.InsertDBManager;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MillenniumEJB extends SINSSNTConnectionEJB  
{

	ISASUtil util = new ISASUtil();
	NumberDateFormat ndf = new NumberDateFormat();
	
	// class per interagire con CASI/ADRSA (per gestire casi e erogazioni)
	private GestCasi gestCaso = new GestCasi();
	private GestSegnalazione gestSegn = new GestSegnalazione();
	private GestErogazione gestErog = new GestErogazione();
	private EveUtils eveUtl = new EveUtils();
	
	int ubicazione = 0;
	
	String tipo_prest_adi = "";
	String tipo_prest_pipp = "";
	
	public static Hashtable h_tabpipp = new Hashtable();
	public static Hashtable h_tabprets = new Hashtable();

	
	public static final int FLAG_ERR_PREST_NESSUNO 				= 0;
	public static final int FLAG_ERR_PREST_NONPRES 				= 1;
	public static final String FLAG_ERR_PREST_NONPRES_DESCR 	= "Prestazione non presente in tabella di decodifica";
	public static final int FLAG_ERR_PREST_SCADUTA 				= 2;
	public static final String FLAG_ERR_PREST_SCADUTA_DESCR		= "Prestazione erogata dopo la data di fine validita";
	public static final int FLAG_ERR_PREST_STP 					= 3;
	public static final String FLAG_ERR_PREST_STP_DESCR 		= "Errore di tipo STP";
	public static final int FLAG_ERR_PREST_EVENTI 				= 4;
	public static final String FLAG_ERR_PREST_EVENTI_DESCR 		= "Errore su generazione eventi";
	public static final int FLAG_ERR_PREST_DUPLICA 				= 5;
	public static final String FLAG_ERR_PREST_DUPLICA_DESCR 	= "Prestazione duplicata";
	public static final int FLAG_ERR_PREST_METIPO 				= 6;
  	public static final String FLAG_ERR_PREST_METIPO_DESCR 		= "Tipo medico non autorizzato per questa prestazione";

   /**
	* cerca i records trasmessi dall'HOST
	* @param <CODE>Hashtable
	* @return <CODE>ISASRecord
	*/
	public ISASRecord queryKey(myLogin mylogin,Hashtable h)throws SQLException, ISASPermissionDeniedException, CariException
	{
		boolean done = false;	
		ISASConnection dbc = null;
		ISASCursor dbcur = null;

		
		try
		{
	 		dbc=super.logIn(mylogin);
			
			// setta il valore di ubicazione
			setTipoPrest(dbc);
	
	  		ISASRecord dbrRead=null;  
			System.out.println("Hash in millennium:"+h.toString());
			
			
			ServerUtility su=new ServerUtility();
			
			try
			{
				h.get("data_inizio").toString();
				h.get("data_fine").toString();
				h.get("tipo_data").toString();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw new SQLException("SkmmgEJB.queryKey()-->MANCANO LE CHIAVI PRIMARIE" + ex);
			}

			String strSqlQry=getSqlQryXConsulta(dbc, h);
			System.out.println("Select----->:"+strSqlQry);
			dbcur=dbc.startCursor(strSqlQry);
			
			Vector vdb=dbcur.getAllRecord();
			inserisciDecodifiche(dbc,vdb,tipo_prest_adi,tipo_prest_pipp);
			
			dbrRead=dbc.newRecord("inpmmg");

			Enumeration n=h.keys();
			while(n.hasMoreElements())
			{
				
				String e=(String)n.nextElement();
	   			if (!e.equals("tabella"))
					dbrRead.put(e,h.get(e));
			}
			if (vdb.size()>0)
				dbrRead.put("tabella",vdb);
				
			if (dbcur != null)
				dbcur.close();
				
			dbc.close();
			super.close(dbc);
			done = true;
			return dbrRead;
	
		}
		catch(ISASPermissionDeniedException e)
		{
			System.out.println("eccezione permesso negato "+e);
			return null;
		}


		catch(Exception e)
		{
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una queryKey()  ");
		
		} finally {
			if (!done)
			{
				try {		
					if (dbcur != null)
						dbcur.close();
					dbc.close();
					super.close(dbc);					
				}
				catch(Exception e1)
				{
					System.out.println(e1);
				}
			}
		}
	} 

   /*
	* seleziona dalla tabella di BO e inserisce 
	* nel vettore inpmmg da visualizzare
	* le decodifiche dei campi codice (nome medico,
	* descrizione della prestazione) e gli eventuali
	* dati relativi al paziente
	* dbc, connessione
	* vdb, vector contenente i valori iniziali
   */
	public static void inserisciDecodifiche(ISASConnection dbc, Vector vdb, String tipo_prest_adi, String tipo_prest_pipp)
		throws ISASMisuseException, Exception
	{
		for (int i=0;i<vdb.size();i++)
		{
			ISASRecord dbrTab = (ISASRecord)vdb.elementAt(i);
			
			//prendo la codifica del medico
			dbrTab.put("medico", ISASUtil.getDecode(dbc,"medici","mecodi", (String)ISASUtil.getObjectField(dbrTab,"cod_medico",'S'), "(nvl(trim(mecogn),'') || ' ' || nvl(trim(menome),''))", "medico"));
			
			//get il tipo di prest
			String tipo_prest = (String)ISASUtil.getObjectField(dbrTab,"tipo_prestazione",'S');
			String desc_prest = "ERRATO";
			if(tipo_prest.equals(tipo_prest_adi))
			{
				desc_prest = "ADI/ADP";
			}
			else if (tipo_prest.equals(tipo_prest_pipp))
			{
				desc_prest = "PIPP";
			}
			
			dbrTab.put("desc_tipo_prestazione", desc_prest);
			
			if ((dbrTab.get("nome").toString().indexOf("#") >= 0 ) || (dbrTab.get("cognome").toString().indexOf("#") >= 0 ))
			{
				String sql = "select * from cartella where n_cartella =" + dbrTab.get("n_cartella").toString();
				ISASRecord dbr_an = dbc.readRecord(sql);
				if ( dbr_an != null )
				{
					dbrTab.put("nome",dbr_an.get("nome").toString());
					dbrTab.put("cognome",dbr_an.get("cognome").toString());
				}	
			}
			
			if ((dbrTab.get("des_prestazione")==null) || (dbrTab.get("des_prestazione").toString().equals("")))
			{
				Hashtable htCodsPrest = getCodsPrestaz(dbc, dbrTab);
				if (htCodsPrest != null)
				{
					Hashtable htDatiDaTabpipp = getDatiDaTabpipp(dbc, dbrTab, htCodsPrest);
					if (htDatiDaTabpipp != null)
						dbrTab.put("des_prestazione", htDatiDaTabpipp.get("pipp_des"));
				}
			}
			
			int err_cart = 0;
			int err_pres = 0;
			int err_auto = 0;
			
			
			if (dbrTab.get("flag_err_assistito") != null)
				err_cart = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_assistito", 'I'));
			if (dbrTab.get("flag_err_prestazione") != null)
				err_pres = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_prestazione", 'I'));
			if (dbrTab.get("flag_err_autorizzazioni") != null)
				err_auto = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_autorizzazioni", 'I'));

			//verifico se prestazione senza errori di cartella, prestazione ed autorizzazione
			if ((err_cart == 0) && (err_pres == 0) && (err_auto == 0))
			{
				dbrTab.put("des_errore", "Record corretto");
    			
				//controllo se prestazione duplicata (servizio personalizzabile da configurazione)
				ctrPrestDupl(dbc, dbrTab);
			}	
			//errore di cartella
			else if (err_cart != 0)
			{
				if (err_cart == 1)
					dbrTab.put("des_errore", "Assistito non presente in anagrafe assistiti");
				
				else if (err_cart == 2)
					dbrTab.put("des_errore", "MMG incompatibile");
  			}
			//errore di prestazione
			else if (err_pres != 0)
			{
				if (err_pres == FLAG_ERR_PREST_NONPRES)
					dbrTab.put("des_errore", "Prestazione non presente in tabella di decodifica");
				
				else if (err_pres == FLAG_ERR_PREST_SCADUTA)
					dbrTab.put("des_errore", "Prestazione erogata dopo la data di fine validita");
				
				else if (err_pres == FLAG_ERR_PREST_STP)
					dbrTab.put("des_errore", "Errore di tipo STP");
				
				else if (err_pres == FLAG_ERR_PREST_EVENTI)
					dbrTab.put("des_errore", "Errore su generazione eventi");
				
				else if (err_pres == FLAG_ERR_PREST_DUPLICA)
					dbrTab.put("des_errore", "Prestazione duplicata");

				else if (err_pres == FLAG_ERR_PREST_METIPO)
					dbrTab.put("des_errore","Tipo medico non autorizzato per questa prestazione");
			}	
			//errore di autorizzazione
			else if (err_auto != 0)
			{
				if (err_auto == 1)
					dbrTab.put("des_errore", "Manca l'autorizzazione");
				
				else if (err_auto == 2)
					dbrTab.put("des_errore", "Numero di accessi nel mese maggiore del preventivato");
				
				else if (err_auto == 3)
					dbrTab.put("des_errore", "Data accesso maggiore di data fine autorizzazione");

				else if (err_auto == 4)
					dbrTab.put("des_errore", "Data accesso successiva a data ricovero");

				else if (err_auto == 5)
					dbrTab.put("des_errore", "Data accesso successiva ad ingresso RSA");
					
				//controllo se prestazione duplicata (servizio personalizzabile da configurazione)
				ctrPrestDupl(dbc, dbrTab);
			}	
		}
	}

   /*
	* controlla se la prestazione e' duplicata
	* @dbc, connessione db
	* @dbr, record da visualizzare in inpmmg
	* return void
   */
	protected static void ctrPrestDupl(ISASConnection dbc, ISASRecord dbr)
		throws SQLException
	{
		try
		{
 			dbr.put("flag_err_ripetuta","0");
			
			if (checkPrestDupl(dbc, dbr))
			{
				dbr.put("flag_err_ripetuta","1");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SQLException("Errore eseguendo una ctrPrestDupl()  " + dbr.getHashtable().toString());		
		}
	}

   /*
	* cancella i records duplicati
	* @hin <CODE>Hashtable
	* @hv1 <CODE>Vector di Hashtable
	*/
	public void deleteDoppi(myLogin mylogin, Hashtable hin, Vector hv1)
		throws SQLException,ISASPermissionDeniedException,CariException
	{
		boolean done = false;	
		ISASConnection dbc = null;
		ISASCursor dbcur = null;

		Hashtable h = (Hashtable)hv1.get(0);
		
		try 
		{ 
			dbc = super.logIn(mylogin);
			dbc.startTransaction();
			
 			System.out.println("Hash in millennium:"+h.toString());
 			
 			Hashtable hP = getPrestaz(dbc,h);
 			boolean abilFlussiACN=ISASUtil.getDecode(dbc,"conf","conf_kproc","conf_key","SINS","RV_FLU_ACNMMG","conf_txt").equals("SI");
			
			if (hP.size()!=0)
			{
  				String data_prest =  (String)h.get("data_prestazione");
 				data_prest = ndf.formDate(data_prest,"aaaa-mm-gg");
  			
  				String sel="select * from intmmg where "
  					+" int_anno='"+sqlStr(data_prest.substring(0,4))+"'"
					+" and int_mese='"+sqlStr(data_prest.substring(5,7))+"'"
 					+" and int_medico='"+sqlStr(h.get("cod_medico"))+"'"
 					+" and int_tipo_pres='"+sqlStr(hP.get("tipo_pip"))+"'"
 					+" and int_prestaz='"+sqlStr(hP.get("cod_pip"))+"'"
 					+" and int_cartella="+sqlNum(h.get("n_cartella"))
 					+" and int_data="+dbc.formatDbDate(data_prest)
					;
			 	debugMessage("delete intmmg-->"+sel);
  				ISASRecord dbr=dbc.readRecord(sel);
 				if (dbr!=null)
				{
					Integer q=(Integer)dbr.get("int_qta");
					int qta = q.intValue()-1;
					
					//con flusso ACN abilitato i record gia' esportati non si toccano:
					//se la qta e' zero mi aspetto che arrivi il flusso qta=0
					if (!abilFlussiACN || !ISASUtil.getValoreStringa(dbr,"int_exp").trim().equals("S"))
					{
						if (qta==0)
							dbc.deleteRecord(dbr);
						else
						{
							dbr.put("int_qta",new Integer(qta));
							dbc.writeRecord(dbr);
						}
					}
				
				updateInpmmg(dbc,h);
					
				}
				dbc.commitTransaction();
			}
	 									 			
			
			dbc.close();
			if (dbcur != null)
				dbcur.close();
			super.close(dbc);
			done = true; 

		}
 
		catch(Exception e)
		{
			try
			  {	
				e.printStackTrace();

				dbc.rollbackTransaction();	
				throw new SQLException("Errore eseguendo una deleteDoppi()  " +h.toString());

			}
			catch(Exception e1)
			{
				System.out.println(e1);
				throw new SQLException("Errore eseguendo una deleteDoppi()  " +h.toString());

			}
		} finally {
			if (!done)
			{
				try {		
					if (dbcur != null)
						dbcur.close();
					dbc.close();
					super.close(dbc);					
				}
				catch(Exception e1)
				{
					System.out.println(e1);
				}
			}
		}

	}
 

   /*
	* segna come caricato ('C') il record di inpmmg
	*/

	private void updateInpmmg(ISASConnection dbc, Hashtable h)
		throws SQLException
		{

		
		try
		{

			String sel="select * from inpmmg where "
					+" cod_medico='"+sqlStr(h.get("cod_medico"))+"'"
					+" and id_trasmissione='"+sqlStr(h.get("id_trasmissione"))+"'"
					;
			debugMessage("updateInpmmg-->\n"+sel);		 		
			ISASRecord dbr=dbc.readRecord(sel);
			if (dbr!=null)
			{	
				dbr.put("flag_caricato","C");
				dbc.writeRecord(dbr);
			}
		}
		catch(Exception e)
			{
				e.printStackTrace();
				throw new SQLException("Errore eseguendo una updateInpmmg()  " +h.toString());
			}	
		}

   /*
	* @return <CODE>Hashtable
	*/
   	private Hashtable getPrestaz(ISASConnection dbc,Hashtable hPrest)
   		throws SQLException
   	{
   		Hashtable hRit=new Hashtable();
   		
		try
		{
    		try // e' un controllo sui dati passati
    		{
   		 		hPrest.get("cod_prestazione");
   		 		hPrest.get("tipo_prestazione");
    		}
    		catch(Exception e)
    		{
				return hRit;
  			}
			
			String sel = "select * from trcod_pipp where "
					+" est_tipo='"+sqlStr(hPrest.get("tipo_prestazione"))+"'"
					+" and est_codi='"+sqlStr(hPrest.get("cod_prestazione"))+"'"
					;
 			debugMessage("getPrestaz-->"+sel);
			ISASRecord dbr=dbc.readRecord(sel);
			if (dbr!=null)
			{
				Hashtable h=dbr.getHashtable();
				hRit.put("cod_pip",h.get("pipp_codi"));
				hRit.put("tipo_pip",h.get("pipp_tipo"));
			}
			

		}
		catch(Exception e)
		{
				e.printStackTrace();
			throw new SQLException("Errore eseguendo una getPrestaz()  " +hPrest.toString());
		}
 		return hRit;
   	}   



   /*
	* forza le prestazioni contenute in <CODE>vettSel
	* e per ciascuna aggiorna la tabella intmmg con i 
	* dati della tabella inpmmg
	* @par, hashtable contenente valori di selezione
	* @vettSel, vector contenente gli id delle prestazioni
	* da forzare
	* return ISASRecord
 	*/
  	public ISASRecord forzaPrestazioni(myLogin mylogin,Hashtable par,Vector vettSel) 
  		throws DBRecordChangedException,ISASPermissionDeniedException,SQLException,CariException
	{
		boolean done = false;	
		ISASConnection dbc = null;
		
		try 
		{ 
			dbc = super.logIn(mylogin);
			dbc.startTransaction();

			// setta il valore di ubicazione
			setTipoPrest(dbc);
						
		 	for(int i=0;i<vettSel.size();i++)
			{
			 	Hashtable hDati=(Hashtable)vettSel.elementAt(i);
				ISASRecord dbr = getDbrFromInpmmg(dbc, hDati);
				
				//controllo che dbr sia != null
				if (dbr != null)
				{
					
					//mi serve il tipo e il cod di prestazione in tabsinss
					Hashtable htCodsPrest = getCodsPrestaz(dbc, dbr);
					if (htCodsPrest != null)
					{
						Hashtable htDatiDaTabpipp = getDatiDaTabpipp(dbc, dbr, htCodsPrest);
						if (htDatiDaTabpipp != null)
						{
							//nella forzatura l'autorizzazione non viene verificata
							{
								if (insertRecToIntmmg(dbc,dbr, htCodsPrest,htDatiDaTabpipp))
		    					{
		    						//eseguo la update del campo flag_caricato a 'S'
									DataWI dt=new DataWI();
									Date sqlDt=dt.getSqlDate();
		    						dbr.put("data_caricato",sqlDt);
		    						dbr.put("cod_operatore",dbc.getKuser());
					 				dbr.put("flag_caricato","S");
									dbr.put("forzatura","F");
									dbc.writeRecord(dbr);
		    					}
							}
						}
					}
				}
			}

			ISASRecord dbrRead=dbc.newRecord("inpmmg");  

			Enumeration n=par.keys();
			while(n.hasMoreElements())
			{
				
				String e=(String)n.nextElement();
   					if (!e.equals("tabella"))
						dbrRead.put(e,par.get(e));
			}
			Vector vctr=getVectXConsulta(dbc,par);
			dbrRead.put("tabella",vctr);			
			
			dbc.commitTransaction();
			dbc.close();
			super.close(dbc);
			done = true;
			return dbrRead;
			 									 			
		}

		catch(CariException ce)
		{
			ce.setISASRecord(null);
			try
			{
				System.out.println("MillenniumEJB.forzaPrestazioni() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new SQLException("Errore eseguendo la rollback() - " + ce);
			}

			throw ce;
		}
		
		catch(DBRecordChangedException e)
		{
			System.out.println("MillenniumEJB.forzaPrestazioni(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.forzaPrestazioni() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new DBRecordChangedException("Errore eseguendo una rollback() - " + e);
			}

			throw e;
		}
		catch(ISASPermissionDeniedException e)
		{
			System.out.println("MillenniumEJB.forzaPrestazioni(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.forzaPrestazioni() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new ISASPermissionDeniedException("Errore eseguendo una rollback() - " + e);
			}

			throw e;
		}
		
		catch(Exception e)
		{
			System.out.println("MillenniumEJB.forzaPrestazioni(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.forzaPrestazioni() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new SQLException("Errore eseguendo una rollback() - " + e1);
			}

			throw new SQLException("Errore eseguendo una forzaPrestazioni() - " +e);
		} finally {
			if (!done)
			{
				try {		
					dbc.close();
					super.close(dbc);					
				}
				catch(Exception e2)
				{
					System.out.println("MillenniumEJB.forzaPrestazioni(): - Eccezione nella chiusura della connessione= "+e2);
				}
			}
		}
	}
	
   /*
	* seleziona dalla tabella inpmmg i record
	* da visualizzare a seconda della selezione richiesta
	* dbc, connessione
	* par, hashtable param selezione
	* Vector vettore dei record selezionati 
 	*/
	private Vector getVectXConsulta(ISASConnection dbc, Hashtable par)
		throws Exception
		{
		// boolean per verificare le chiusure
		boolean done = false;
		ISASCursor dbcur = null;
	
	  	try
		{
			String strSqlQry=getSqlQryXConsulta(dbc, par);
			System.out.println("getVectXConsulta/strSqlQry: " + strSqlQry);
			//cerco eventuali record nell'intervallo di date inserito
			dbcur=dbc.startCursor(strSqlQry);
			Vector vdb=dbcur.getAllRecord();
			
			// ciclo il vector vdb e cerco eventuali decodifiche
			
			for (int i=0;i<vdb.size();i++)
			{
				ISASRecord dbrTab = (ISASRecord)vdb.elementAt(i);
				//prendo la codifica del medico
				dbrTab.put("medico", ISASUtil.getDecode(dbc,"medici","mecodi",(String)ISASUtil.getObjectField(dbrTab,"cod_medico",'S'), "(nvl(trim(mecogn),'') || ' ' || nvl(trim(menome),''))", "medico"));

				//get il tipo di prest
				String tipo_prest = (String)ISASUtil.getObjectField(dbrTab,"tipo_prestazione",'S');
				String desc_prest = "ERRATO";
				if(tipo_prest.equals(tipo_prest_adi))
				{
					desc_prest = "ADI/ADP";
				}
				else if (tipo_prest.equals(tipo_prest_pipp))
				{
					desc_prest = "PIPP";
				}
				
				dbrTab.put("desc_tipo_prestazione", desc_prest);
				
				if ((dbrTab.get("des_prestazione") == null) || (dbrTab.get("des_prestazione").toString().equals("")))
				{
					Hashtable htCodsPrest = getCodsPrestaz(dbc, dbrTab);
					if (htCodsPrest != null)
					{
						Hashtable htDatiDaTabpipp = getDatiDaTabpipp(dbc, dbrTab, htCodsPrest);
						if (htDatiDaTabpipp != null)
							dbrTab.put("des_prestazione", htDatiDaTabpipp.get("pipp_des"));
					}
				}

				int err_cart = 0;
				int err_pres = 0;
				int err_auto = 0;

				if (dbrTab.get("flag_err_assistito") != null)
					err_cart = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_assistito", 'I'));
				if (dbrTab.get("flag_err_prestazione") != null)
					err_pres = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_prestazione", 'I'));
				if (dbrTab.get("flag_err_autorizzazioni") != null)
					err_auto = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_autorizzazioni", 'I'));

				//verifico se prestazione senza errori di cartella, prestazione ed autorizzazione
				if ((err_cart == 0) && (err_pres == 0) && (err_auto == 0))
				{
					dbrTab.put("des_errore", "Record corretto");

					//controllo se prestazione duplicata (servizio personalizzabile da configurazione)
					ctrPrestDupl(dbc, dbrTab);
				}	
				//errore di cartella
				else if (err_cart != 0)
				{
					if (err_cart == 1)
						dbrTab.put("des_errore", "Assistito non presente in anagrafe assistiti");
					
					else if (err_cart == 2)
						dbrTab.put("des_errore", "MMG incompatibile");
					}
				//errore di prestazione
				else if (err_pres != 0)
				{
					if (err_pres == FLAG_ERR_PREST_NONPRES)
						dbrTab.put("des_errore", "Prestazione non presente in tabella di decodifica");
					
					else if (err_pres == FLAG_ERR_PREST_SCADUTA)
						dbrTab.put("des_errore", "Prestazione erogata dopo la data di fine validita");
					
					else if (err_pres == FLAG_ERR_PREST_STP)
						dbrTab.put("des_errore", "Errore di tipo STP");
					
					else if (err_pres == FLAG_ERR_PREST_EVENTI)
						dbrTab.put("des_errore", "Errore su generazione eventi");
					
					else if (err_pres == FLAG_ERR_PREST_DUPLICA)
						dbrTab.put("des_errore", "Prestazione duplicata");

					else if (err_pres == FLAG_ERR_PREST_METIPO)
						dbrTab.put("des_errore", "Tipo medico non autorizzato per questa prestazione");
				}	
				//errore di autorizzazione
				else if (err_auto != 0)
				{
					if (err_auto == 1)
						dbrTab.put("des_errore", "Manca l'autorizzazione");
					
					else if (err_auto == 2)
						dbrTab.put("des_errore", "Numero di accessi nel mese maggiore del preventivato");
					
					else if (err_auto == 3)
						dbrTab.put("des_errore", "Data accesso maggiore di data fine autorizzazione");

					else if (err_auto == 4)
						dbrTab.put("des_errore", "Data accesso successiva a data ricovero");

					else if (err_auto == 5)
						dbrTab.put("des_errore", "Data accesso successiva ad ingresso RSA");
					
					//controllo se prestazione duplicata (servizio personalizzabile da configurazione)
					ctrPrestDupl(dbc, dbrTab);
				}	
			}
			
			// chiusura cursore
			if (dbcur != null)
				dbcur.close();
				
			done = true;
			return vdb;
		}
		
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getVectXConsulta() - " + e);
		}

		finally
		{
			if (!done)
			{
				try
				{
					if (dbcur != null)
						dbcur.close();

				}
				catch(Exception e)
				{
					System.out.println(""+e);
				}
			}
		}
	}
	
   /*
	* restituisce la stringa di interrogazione
	* a seconda dei par passati
	* dbc, connessione
	* par, hashtable parametri selezione
	* return String
 	*/
	protected String getSqlQryXConsulta(ISASConnection dbc, Hashtable h)
			throws Exception
		{ 	
		String select;
		String select1 = "";
		String select2 = "";
		String select3 = "";
		String select4 = "";
		String select_union = "";
		
		String filtro_errati = "";
		String filtro_anomali = "";
		String filtro_corretti = "";
		String filtro_forzati = "";
		
		
		try
		{
			String d1=(String)h.get("data_inizio");
			String d2=(String)h.get("data_fine");
			
			String tipo_data = ((String)h.get("tipo_data")).equals("1")?"data_prestazione":"data_reg";
			String medico=(String)h.get("medico");

			if ( h.containsKey("ck_errati"))
				filtro_errati = (String)h.get("ck_errati");
			
			if ( h.containsKey("ck_anomali"))
				filtro_anomali = (String)h.get("ck_anomali");
			
			if ( h.containsKey("ck_corretti"))
				filtro_corretti = (String)h.get("ck_corretti");
      		
			if ( h.containsKey("ck_forzati"))
				filtro_forzati = (String)h.get("ck_forzati");
				
			
					
				select = "SELECT inpmmg.cognome,inpmmg.nome,inpmmg.data_prestazione,inpmmg.* FROM inpmmg "
						+ " WHERE " + tipo_data + "<=" + formatDate(dbc,d2) + " AND "+ tipo_data + ">=" + formatDate(dbc,d1);

  				if (medico!=null && !medico.equals(""))
					select+=(" AND cod_medico='"+sqlStr(medico)+"'");	
						
				if (filtro_errati.equals("S"))
					select1 = select + " AND (flag_caricato IS NULL OR flag_caricato='N')";					
				
				//qui cerco i records con flag_caricato='S' o 'C' e flag_err_autorizzazioni='0'
				if (filtro_corretti.equals("S"))
					select2 = select + " AND (flag_caricato='S' or flag_caricato='C') AND flag_err_autorizzazioni='0'";	
				
				//qui cerco i records con flag_caricato='S' o 'C' e flag_err_autorizzazioni<>'0'
				if (filtro_anomali.equals("S"))
					select3 = select + " AND (flag_caricato='S' or flag_caricato='C')  AND flag_err_autorizzazioni<>'0'";	
				
				//qui cerco i records con flag_caricato='S' o 'C' e flag forzatura = 'F' 
				if (filtro_forzati.equals("S"))
					select4 = select + " AND (flag_caricato='S' or flag_caricato='C')  AND forzatura = 'F'";
				
				if (!select1.equals(""))
					select_union += select1;
									
				if (!select2.equals(""))
				{
					if (!select_union.equals(""))
						select_union += " UNION ";
					
					select_union += select2;
				}
				
				if (!select3.equals(""))
				{
					if (!select_union.equals(""))
						select_union += " UNION ";

					select_union += select3;
				}		

				if (!select4.equals(""))
				{
					if (!select_union.equals(""))
						select_union += " UNION ";

					select_union += select4;
				}		
				
				if (select_union.equals(""))
					select_union += select;
				
				select_union += " ORDER BY 1,2,3";
				
				return select_union;
		}
		catch(Exception e)
		{
		 	e.printStackTrace();
		    throw new Exception("Errore eseguendo una getSqlQryXConsulta()  " + e);
		}

	}
   /**
	* cerca i records da controllare nel check
	* @return <CODE>ISASRecord
	*/
	
	public ISASRecord query_recheckPrest(myLogin mylogin,Hashtable par) 
		throws SQLException,ISASPermissionDeniedException
	{
		boolean done = false;	
		ISASConnection dbc = null;
		
		try 
		{ 
			dbc = super.logIn(mylogin);
			
			System.out.println("query_recheckPrest/Hash di input: " + par.toString());
			
			//setto il tipo di prestazioni per ubicazione
			setTipoPrest(dbc);
			  
			ISASRecord dbrRead=dbc.newRecord("inpmmg");  

			Enumeration n=par.keys();
			while(n.hasMoreElements())
			{
				
				String e=(String)n.nextElement();
				dbrRead.put(e,par.get(e));
			}
		
			
			// estraggo i record della selezione
			Vector vctr = getVectTabellaInpmmg(dbc,par);
			dbrRead.put("tabella",vctr);			

			dbc.close();
			super.close(dbc);
			done = true;
			return dbrRead;

		}
		catch(ISASPermissionDeniedException e)
		{
			System.out.println("query_recheckPrest/eccezione permesso negato "+e);
			return null;
		}
		
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new SQLException("Errore eseguendo una query_recheckPrest()  ");

		} finally {
			if (!done)
				try
				{
	  				dbc.close();
					super.close(dbc);
				}
				catch(Exception e1)
				{
					System.out.println(e1);
				}
		}

	}

   /**
	* ricontrolla le prestazioni contenute in <CODE>vettSel
	* e per ciascuna autorizzata aggiorna la tabella intmmg con i 
	* dati della tabella inpmmg
	* @par, hashtable contenente valori di selezione
	* @vettSel, vector contenente gli id delle prestazioni
	* da ricontrollare
	* @return ISASRecord
	*/
	
  	public ISASRecord recheckPrestazione(myLogin mylogin, Hashtable par, Vector vettSel) 
  	throws DBRecordChangedException,ISASPermissionDeniedException,SQLException,CariException 
	{
		boolean done = false;	
		ISASConnection dbc = null;
		ISASRecord dbr = null;
		
		try 
		{ 
			dbc = super.logIn(mylogin);
			
			//setto il tipo di prestazioni per ubicazione
			setTipoPrest(dbc);

		 	for(int i=0;i<vettSel.size();i++)
			{
		    	// inizio una transazione
				dbc.startTransaction();
				boolean committed = false;

	    		// estraggo la hashtable con l'id del record da ricontrollare
 				Hashtable hDati=(Hashtable)vettSel.elementAt(i);
				dbr = getDbrFromInpmmg(dbc, hDati);
				
				//controllo che dbr sia != null
				if (dbr != null)
				{
					//mi serve il tipo e il cod di prestazione in tabsinss
					Hashtable htCodsPrest = getCodsPrestaz(dbc, dbr);
					if (htCodsPrest != null)
					{
						Hashtable htDatiDaTabpipp = getDatiDaTabpipp(dbc, dbr, htCodsPrest);
						if (htDatiDaTabpipp != null)
						{
							 if (isAutorizzato(dbc,dbr, htCodsPrest,htDatiDaTabpipp))
							 {
								if (insertRecToIntmmg(dbc,dbr, htCodsPrest,htDatiDaTabpipp))
				    			{
				    				//eseguo la update del campo flag_caricato a 'S'
									DataWI dt=new DataWI();
									Date sqlDt=dt.getSqlDate();
				    				dbr.put("data_caricato",sqlDt);

				    				dbr.put("flag_err_autorizzazioni", new Integer(0));
									
				 					dbr.put("flag_caricato","S");
									
									dbc.writeRecord(dbr);
						    		
						    		dbc.commitTransaction();
						    		committed = true;
				    			}
							 }
						}
					}
				}
				if (!committed)
					dbc.rollbackTransaction();
			}
			
			ISASRecord dbrRead=dbc.newRecord("inpmmg");  

			Enumeration n=par.keys();
			while(n.hasMoreElements())
			{
				
				String e=(String)n.nextElement();
				
				dbrRead.put(e,par.get(e));
			}
		
			
			// estraggo i record della selezione
			Vector vctr = getVectTabellaInpmmg(dbc,par);
			dbrRead.put("tabella",vctr);			

	 		done = true;
	 		dbc.close();
			super.close(dbc);
			 									 			
			return dbrRead;
		}
		catch(CariException ce)
		{
			ce.setISASRecord(null);
			try
			{
				System.out.println("MillenniumEJB.recheckPrestazione() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new SQLException("Errore eseguendo la rollback() - " + ce);
			}

			throw ce;
		}
		catch(DBRecordChangedException e)
		{
			System.out.println("MillenniumEJB.recheckPrestazione(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.recheckPrestazione() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new DBRecordChangedException("Errore eseguendo una rollback() - " + e);
			}

			throw e;
		}
		catch(ISASPermissionDeniedException e)
		{
			System.out.println("MillenniumEJB.recheckPrestazione(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.recheckPrestazione() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new ISASPermissionDeniedException("Errore eseguendo una rollback() - " + e);
			}

			throw e;
		}
		catch(Exception e)
		{
			System.out.println("MillenniumEJB.recheckPrestazione(): Eccezione= "+e);
			try
			{
				System.out.println("MillenniumEJB.recheckPrestazione() => ROLLBACK");
				dbc.rollbackTransaction();
			}
			catch(Exception e1)
			{
				throw new SQLException("Errore eseguendo una rollback() - " + e1);
			}

			throw new SQLException("Errore eseguendo una recheckPrestazione() - " + e);
		} finally {
			if (!done)
			{
				try
				{
	  				dbc.close();
					super.close(dbc);
				}
				catch(Exception e2)
				{
					System.out.println("MillenniumEJB.recheckPrestazione(): - Eccezione nella chiusura della connessione= "+e2);
				}
			}
		}
	}

   /**
    * setta il tipo di prestazioni domiciliari
    * e palliative per ubicazione. Se ubicazione e'
    * 1 la codifica e' con lettere, se 2
    * e' con numeri
	* dbc, connessione
    * return void
 	*/
	private void setTipoPrest(ISASConnection dbc)
		throws Exception
		{
		
		ubicazione=Integer.parseInt(ISASUtil.getDecode(dbc,"conf","conf_kproc", "conf_key","SINS","ADRSA_UBIC","conf_txt"));
		
		if (ubicazione == 1){
			tipo_prest_adi = "P";
			tipo_prest_pipp = "R";
		}
		else if (ubicazione == 2){
			tipo_prest_adi = "02";
			tipo_prest_pipp = "03";
		}
	}
	
   /*
	* seleziona dalla tabella inpmmg i record
	* da visualizzare a seconda della selezione richiesta
	* dbc, connessione
	* par, hashtable param selezione
	* Vector vettore dei record selezionati 
 	*/
	private Vector getVectTabellaInpmmg(ISASConnection dbc, Hashtable par)
		throws Exception
		{
		// boolean per verificare le chiusure
		boolean done = false;
		ISASCursor dbcur = null;
	
	  	try
		{
			String strSqlQry=getSqlQryTabellaInpmmg(dbc, par);
			System.out.println("getVectTabellaInpmmg/strSqlQry: " + strSqlQry);
			//cerco eventuali record nell'intervallo di date inserito
			dbcur=dbc.startCursor(strSqlQry);
			Vector vdb=dbcur.getAllRecord();
			
			// ciclo il vector vdb e cerco eventuali decodifiche
			for (int i=0;i<vdb.size();i++)
			{
				ISASRecord dbrTab = (ISASRecord)vdb.elementAt(i);
				
				//prendo la codifica del medico
				dbrTab.put("medico", ISASUtil.getDecode(dbc,"medici","mecodi", (String)ISASUtil.getObjectField(dbrTab,"cod_medico",'S'), "(nvl(trim(mecogn),'') || ' ' || nvl(trim(menome),''))", "medico"));

				//get il tipo di prest
				String tipo_prest = (String)ISASUtil.getObjectField(dbrTab,"tipo_prestazione",'S');
				String desc_prest = "ERRATO";
				if(tipo_prest.equals(tipo_prest_adi))
				{
					desc_prest = "ADI/ADP";
				}
				else if (tipo_prest.equals(tipo_prest_pipp))
				{
					desc_prest = "PIPP";
				}
				
				dbrTab.put("desc_tipo_prestazione", desc_prest);
				
    			if ((dbrTab.get("des_prestazione")==null) || (dbrTab.get("des_prestazione").toString().equals("")))
 				{
 					Hashtable htCodsPrest = getCodsPrestaz(dbc, dbrTab);
					if (htCodsPrest != null)
					{
						Hashtable htDatiDaTabpipp = getDatiDaTabpipp(dbc, dbrTab, htCodsPrest);
						if (htDatiDaTabpipp != null)
							dbrTab.put("des_prestazione", htDatiDaTabpipp.get("pipp_des"));
					}
				}
				
				int err_auto = 0;
  								
				if (dbrTab.get("flag_err_autorizzazioni") != null)
					err_auto = Integer.parseInt((String)ISASUtil.getObjectField(dbrTab,"flag_err_autorizzazioni", 'I'));


				//oltre alla descrizione dell'errore occorre controllare se esiste, 
				//per lo stesso medico, lo stesso paziente e la stessa data, una prestazione duplicata, cioe'
				//con stesso cod di prestazione e stesso tipo di prestazione							
				
				if (err_auto == 1)
					dbrTab.put("des_errore", "Manca l'autorizzazione");
				
				else if (err_auto == 2)
					dbrTab.put("des_errore", "Numero di accessi maggiore del preventivato");
				
				else if (err_auto == 3)
					dbrTab.put("des_errore", "Data accesso maggiore di data fine autorizzazione");
				
				else if (err_auto == 4)
					dbrTab.put("des_errore", "Data accesso successiva a data ricovero");

				else if (err_auto == 5)
					dbrTab.put("des_errore", "Data accesso successiva ad ingresso RSA");
				
				boolean boolPrestDupl = checkPrestDupl(dbc, dbrTab);
				
				//se hanno errore 0 e prestazione duplicata setto la legenda = 'E'
				if ((err_auto == 0) && (boolPrestDupl))
					dbrTab.put("legenda", "E");
				
				//se ha errore 1 e prestazione non duplicata setto la legenda = 'C'
				else if ((err_auto == 1) && (!boolPrestDupl))
					dbrTab.put("legenda", "C");
				
				//se ha errore 1 e prestazione duplicata setto la legenda = 'G'
				else if ((err_auto == 1) && (boolPrestDupl))
					dbrTab.put("legenda","G");
				
				//se ha errore > 1 e prestazione non duplicata setto la legenda = 'D'
				if ((err_auto > 1) && (!boolPrestDupl))
					dbrTab.put("legenda", "D");

				//se ha errore > 1 e prestazione duplicata setto la legenda = 'H'
				else if ((err_auto > 1) && (boolPrestDupl))
					dbrTab.put("legenda", "H");
			}
			
			// chiusura cursore
			if (dbcur != null)
				dbcur.close();
				
			done = true;
			
			return vdb;
		}
		
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getVectTabellaInpmmg() - " + e);
		}

		finally
		{
			if (!done)
			{
				try
				{
					if (dbcur != null)
						dbcur.close();
				}
				catch(Exception e)
				{
					System.out.println(""+e);
				}
			}
		}
	}

   /**
	* controlla se la prestazione e' duplicata
	* @dbc, connessione db
	* @dbr, record da visualizzare in inpmmg
	* return boolean
   */
	private static boolean checkPrestDupl(ISASConnection dbc, ISASRecord dbr)
		throws Exception
	{
		try
		{
			String ctrlDupl=ISASUtil.getDecode(dbc,"conf","conf_kproc","conf_key","SINS",InsertDBManager.chiaveCtrPrestazione,"conf_txt");
			if (ctrlDupl != null && ctrlDupl.equals("SI"))
				{
 					return false;
			}
 			//conto le prestazioni uguali gia' caricate
			String sel="select count(*) tot from inpmmg where "
					+" cod_medico='"+(String)dbr.get("cod_medico")+"'"
					+" and cod_prestazione='"+(String)dbr.get("cod_prestazione")+"'"
					+" and data_prestazione="+dbc.formatDbDate(((java.sql.Date)dbr.get("data_prestazione")).toString())
					+" and id_paziente='"+(String)dbr.get("id_paziente")+"'"
					+" and tipo_prestazione='"+(String)dbr.get("tipo_prestazione")+"'"
					+" and flag_caricato='S'"
					;
			
			ISASRecord dbrDup = dbc.readRecord(sel);
			if (dbrDup == null)
				return false;
			else
			{
				int tot = ISASUtil.getIntField(dbrDup,"tot");
				if (tot > 1)
					return true;
				else
					return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("Errore eseguendo una checkPrestDupl()  " + dbr.getHashtable().toString());		
		}
	}
	
   /*
	* restituisce la stringa di interrogazione
	* a seconda dei par passati
	* dbc, connessione
	* par, hashtable parametri selezione
	* return String
 	*/
	private String getSqlQryTabellaInpmmg(ISASConnection dbc, Hashtable par)
		throws Exception
		{ 	
		try
		{
			String d1=(String)par.get("data_inizio");
			String d2=(String)par.get("data_fine");
			
			String tipo_data = ((String)par.get("tipo_data")).equals("1")?"data_prestazione":"data_reg";
			String medico=(String)par.get("medico");
				
			String strSqlQry = "SELECT inpmmg.cognome,inpmmg.nome,inpmmg.data_prestazione,inpmmg.* FROM inpmmg WHERE "
					+ tipo_data + " <= " + formatDate(dbc,d2) + " AND "+ tipo_data + " >= " + formatDate(dbc,d1)
					+ " AND flag_err_assistito = 0" + " AND flag_err_prestazione = 0"
					+ " AND flag_err_autorizzazioni <> 0" + " AND flag_caricato = 'N'";
			
			if (medico != null && !medico.equals(""))
				strSqlQry += " AND cod_medico = '" + sqlStr(medico) + "'";	
					
			strSqlQry += " ORDER BY 1,2,3";
			
			return strSqlQry;
		}
		
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getSqlQryTabellaInpmmg() - " + e);
		}
	}

   /*
	* @param hDati Hashtable
	* @return ISASRecord
	*/
	private ISASRecord getDbrFromInpmmg(ISASConnection dbc, Hashtable hDati)
		throws Exception
	{
		
		try
		{
			//verifico che ci siano i valori richiesti
			String strCodMedico = (String)hDati.get("cod_medico");
			if (strCodMedico == null || strCodMedico.equals(""))
				return null;
				
			String strIdTrasm = (String)hDati.get("id_trasmissione");
			if (strIdTrasm == null || strIdTrasm.equals(""))
				return null;

			String strSqlQry = "SELECT * FROM inpmmg WHERE cod_medico = '" + sqlStr(strCodMedico) + "'" + " AND id_trasmissione = '" + sqlStr(strIdTrasm) + "'";
			System.out.println("getDbrFromInpmmg/strSqlQry: " + strSqlQry);
			return dbc.readRecord(strSqlQry);
		}
		catch(Exception e)
		{ 
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getDbrFromInpmmg() - " + e);
		}
	}

   /**
    * cerca se c'e' una prestazione corrispondente
    * all'interno della tabella di decodifica trcod_*
    * se c'e' la prestazione ritorna la hashtable con i
    * codici di tipo e prestazione (che corrispondono
    * alla prestazione in tabsinss) altrimenti ritorna
    * null---> non ho un record con cui matchare
	* @param dbc, connessione
	* @param dbr, record da controllare
    * @return Hashtable
	*/
	protected static Hashtable getCodsPrestaz(ISASConnection dbc, ISASRecord dbr)
		throws Exception
	{
		Hashtable hRit = new Hashtable();
		
		String tipo_prest = (String)dbr.get("tipo_prestazione");
		String cod_prest = (String)dbr.get("cod_prestazione");
		String key = tipo_prest + "-" + cod_prest;
		
		//se e' in cache
		if (h_tabprets.containsKey(key))
		{
			try
			{
				hRit = (Hashtable)h_tabprets.get(key);
				return hRit;
			}
			catch(ClassCastException e)
			{
				return null;
			}
		}
			
		try
		{
			String sel="SELECT * FROM trcod_pipp WHERE est_tipo = '" + sqlStr(tipo_prest) + "'"
					+ " AND est_codi = '" + sqlStr(cod_prest) + "'"
					;
					
			//ottengo il record da tabella di trasformazione
			System.out.println("getCodsPrestaz/sel: " + sel);
			ISASRecord dbrCods = dbc.readRecord(sel);
			if (dbrCods!=null)
			{
				Hashtable h=dbrCods.getHashtable();
				
				hRit.put("cod_pip",h.get("pipp_codi"));
				hRit.put("tipo_pip",h.get("pipp_tipo"));
			
				// inserisco il record in cache
				h_tabprets.put(key, hRit);
				return hRit;

			}
			else
				h_tabprets.put(key, "");
	}
	catch(Exception e)
	{
		System.out.println(""+e);
		throw new Exception("\n Errore eseguendo getCodsPrestaz() - " + e);
	}
	
	return null;
	}

   /**
	* Cerca sulla tabella tabpipp i dati dei campi
	* per la prestazione data. Di questi campi mi
	* deve interessare pipp_sottotipo
	* @param dbc, connessione
	* @param dbr, record da controllare
	* @param htCodsPrest, record contenente coppia di valori
	* tipo-cod di prestazione da usare per cercare in tabpipp
	* @return Hashtable
	*/

	protected static Hashtable getDatiDaTabpipp(ISASConnection dbc, ISASRecord dbr, Hashtable htCodsPrest)
		throws Exception
	{
		try
		{
			
			if (dbr.get("data_prestazione") == null)
				return null;
			
			String tipo_pip = (String)htCodsPrest.get("tipo_pip");
			String cod_pip = (String)htCodsPrest.get("cod_pip");
			String key = tipo_pip + "-" + cod_pip;
			
			String strDtPrest = dbr.get("data_prestazione") + "";
			
			//se e' in cache
			if (h_tabpipp.containsKey(key))
			{
				//se la dt prest non e' compresa tra il range
				//di tabpipp ritorna null
				if (checkDataFine((java.util.Hashtable)h_tabpipp.get(key), strDtPrest))
				{
					return (Hashtable)h_tabpipp.get(key);					
				}
				else
					return null;
			}
				
			String sel="SELECT pipp_sottotipo, pipp_importo,pipp_des,pipp_datafine FROM tabpipp"
					+ " WHERE pipp_tipo = '" + tipo_pip + "'"
					+ " AND pipp_codi = '" + cod_pip + "'"
					+ " AND (pipp_datafine is null or pipp_datafine>=" + dbc.formatDbDate(strDtPrest) + ")";
					
			System.out.println("getDatiDaTabpipp/sel: " + sel);
			
			//ottengo il record da tabella di trasformazione
			// il campo che mi interessa e' sottotipo
			ISASRecord dbrDati = dbc.readRecord(sel);
			if (dbrDati==null)
				return null;

			Hashtable hRit = new Hashtable();
			if (dbrDati.get("pipp_importo") != null )
				hRit.put("importo", dbrDati.get("pipp_importo"));
			else
				hRit.put("importo", new Integer(0));
				
			if (dbrDati.get("pipp_sottotipo") != null)
				hRit.put("sottotipo", dbrDati.get("pipp_sottotipo"));
			else
				hRit.put("sottotipo", "");
				
			if (dbrDati.get("pipp_des") != null)
				hRit.put("pipp_des", dbrDati.get("pipp_des"));
			else
				hRit.put("pipp_des", "");
				
			if (dbrDati.get("pipp_datafine") != null)
				hRit.put("pipp_datafine", dbrDati.get("pipp_datafine"));
			else
				hRit.put("pipp_datafine", "");
						
			// aggiungo il record in cache
			h_tabpipp.put(key, hRit);

			return hRit;
			
		}
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getDatiDaTabpipp() - " + e);
		}
	}
	
   /**
	* controlla se la data prestazione passata
	* e' inferiore o uguale a data fine prestazione
	* @param dati_pipp, dati tabella tabpipp
	* @param strDtPrest, stringa data prestazione
	* @return boolean
 	*/
	private static boolean checkDataFine(Hashtable dati_pipp, String strDtPrest)
	throws ParseException
	{
		if (dati_pipp.get("pipp_datafine").toString().equals(""))
		{
			return true;
		}
		else
		{
			//ottengo la data fine validita..e la formatto
			String data_fine = dati_pipp.get("pipp_datafine").toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-ss");
			java.util.Date dt_fine = sdf.parse(data_fine);
			java.util.Date dt_prest = sdf.parse(strDtPrest);
			
			//se la dt prest e' successiva alla data fine ritorna false
			if (dt_prest.after(dt_fine))
				return false;
			else
				return true;
		}
	}
	
   /**
	* Controllo se l'assistito ha un'autorizzazione
	* per quel tipo di prestazione
	* @param dbc, connessione db
	* @param dbr, record da visualizzare in inpmmg
	* return <code>boolean
	* true - assistito autorizzato alle prestazioni ADI/ADP
	* false - assistito non autorizzato
 	*/

	private boolean isAutorizzato(ISASConnection dbc, ISASRecord dbr, Hashtable htCodsPrest, Hashtable htDatiDaTabpipp)
		throws Exception
	{
		
		try
		{
			// controllo che tipo di prestazione e' stata effettuata
			String tipo = (String)htDatiDaTabpipp.get("sottotipo");
			
			if (tipo.equals("1"))
				return getAutorizzazione(dbc,"skmmg_adi","skadi",dbr, htCodsPrest, htDatiDaTabpipp);
			else
				return getAutorizzazione(dbc,"skmmg_adp","skadp",dbr, htCodsPrest, htDatiDaTabpipp);
		}
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo isAutorizzato() - " + e);
		}
	}

   /**
    * ottiene, data la prestazione, l'eventuale
    * autorizzazione
    * @param dbc, connessione db
    * @param tabella, tabella delle autorizzazioni
    * @param prefix, prefisso dei campi della tabella
    * @param dbr, record da visualizzare in inpmmg
    * @param htCodsPrest, tipo-cod di prestazione
    * @param htDatiDaTabpipp, dati di tabpipp
    * @return <code>boolean
    * false se manca l'autorizzazione o non e' valida
 	*/
	private boolean getAutorizzazione(ISASConnection dbc, String tabella, String prefix, ISASRecord dbr, Hashtable htCodsPrest, Hashtable htDatiDaTabpipp)
		throws Exception
	{
		try
		{
			
			boolean  abil_mw_no_auto=ISASUtil.getDecode(dbc,"conf","conf_key","MW_NO_AUTO","conf_txt").equals("SI");

			String data_inizio = "skadp_data_inizio";
			
			if (prefix.equals("skadi"))
				data_inizio = "skadi_data_inzio";
				
			String strDtPrest = dbr.get("data_prestazione") + "";

			String select="SELECT * FROM " + tabella + " WHERE n_cartella =" + dbr.get("n_cartella")
					+ " AND (" + data_inizio + " <= " + formatDate(dbc,strDtPrest) + " OR " + data_inizio + " IS NULL)"
					+ " AND " + prefix + "_data =" + " (SELECT MAX(a." + prefix + "_data) data" + " FROM " + tabella + " a"
					+ " WHERE " + "a.n_cartella = " + dbr.get("n_cartella") + " AND (a." + data_inizio + " <= " + formatDate(dbc,strDtPrest) 
					+ " OR a." + data_inizio + " IS NULL))"
					;

				System.out.println("getAutorizzazione/select: " + select);
				
				
				//cerco eventuali autorizzazioni
				ISASRecord dbrTab = dbc.readRecord(select);
				if (dbrTab != null)
				{
					java.sql.Date data_prest = java.sql.Date.valueOf(strDtPrest);
					//recupero le date come data....
					java.sql.Date data_ric = getDtDaDbr(prefix + "_data_ricovero",dbrTab);
					java.sql.Date data_rsa = getDtDaDbr(prefix + "_data_rsa",dbrTab);
					java.sql.Date data_fine = getDtDaDbr(prefix + "_data_fine",dbrTab);
					//la data prestazione deve precedere data fine, data ricovero e data ingresso RSA
					//questo controllo vale per entrambe le prestazioni adi e adp
					if ((data_fine != null) && (!data_prest.before(data_fine)))
						return false;
					else if ((data_ric != null) && (!data_prest.before(data_ric)))
						return false;
					else if ((data_rsa != null) && (!data_prest.before(data_rsa)))
						return false;

					//ottengo la freq_mens per verificare se il n. di accessi e' inferiore o uguale a freq
					if (dbrTab.get(prefix + "_freq_mens")==null)
						return true;
					else
					{
						int freqMens = (Integer)dbrTab.get(prefix + "_freq_mens");
	 					String sottTipo = ""; 
	 					if (prefix.equals("skadi"))
	 						sottTipo = "1";
	 					else if (prefix.equals("skadp"))
	 						sottTipo = "2";
	 					 					
						if (!InsertDBManager.underNumAccessi(freqMens, sottTipo,
							Integer.parseInt(dbr.get("n_cartella").toString()), dbr.get("data_prestazione").toString(),
								(String)htCodsPrest.get("tipo_pip"), (String)dbr.get("cod_medico"), dbc))
						{
							return false;
						}
					}
					
					return true;
				}					
				else
				{
					if (!abil_mw_no_auto)
					{
							//non c'e' autorizzazione
							return false;
					}
					else
					{
						String sql = "select no_auto from tabpipp where (pipp_tipo,pipp_codi) in (select pipp_tipo,pipp_codi from trcod_pipp where est_tipo = '" + dbr.get("tipo_prestazione").toString() + "' and est_codi = '" + dbr.get("cod_prestazione").toString() + "')";
						ISASRecord dbr_pipp_auto = dbc.readRecord(sql);
						if (dbr_pipp_auto == null)
							return false;
						else if (dbr_pipp_auto.get("no_auto").toString().equals("S"))
						{
							return true;
						}
						else
							return false;
					}
				}
		}
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getAutorizzazione() - " + e);
		}
	}

   /**
    * inserisce il record relativo alla prestazione
    * nella tabella intmmg
    * @param dbc, connessione
    * @param dbr, record da controllare
    * @param htCodsPrest, hashtable contenente tipo-cod di
    * prestazione della prestazione
    * @param htDatiDaTabpipp, dati della prestazione provenienti
    * dalla tabella tabpipp
    * 
    * @return boolean
    * 
    * */
    
	private boolean insertRecToIntmmg(ISASConnection dbc,ISASRecord dbr, Hashtable htCodsPrest, Hashtable htDatiDaTabpipp)
		throws Exception, CariException
	{
		try
		{
			boolean  abilFlussiACN=ISASUtil.getDecode(dbc,"conf","conf_kproc","conf_key","SINS","RV_FLU_ACNMMG","conf_txt").equals("SI");
			int risu = 0;
			
			if (dbr.get("data_prestazione")==null)
				return false;			
				
			String data_prest =  dbr.get("data_prestazione") + "";
			System.out.println("insertRecToIntmmg/data_prest: " + data_prest);
			String sel="SELECT * FROM intmmg WHERE int_anno = '" + data_prest.substring(0,4) + "'"
					+ " AND int_mese = '" + data_prest.substring(5,7) + "'"
					+ " AND int_medico = '" + (String)dbr.get("cod_medico") + "'"
					+ " AND int_tipo_pres = '" + (String)htCodsPrest.get("tipo_pip") + "'"
					+ " AND int_prestaz = '" + (String)htCodsPrest.get("cod_pip") + "'"
					+ " AND int_cartella = " + dbr.get("n_cartella") + " AND int_data=" + formatDate(dbc,data_prest);

			System.out.println("insertRecToIntmmg/sel: " + sel);
			
			ISASRecord dbrInt = dbc.readRecord(sel);

			if (dbrInt != null)
			{
				System.out.println("insertRecToIntmmg/ISARec Ritornato: " + dbrInt.getHashtable().toString());
				
	   			Integer q=(Integer)dbrInt.get("int_qta");
				int qta=q.intValue()+1;
				dbrInt.put("int_qta",new Integer(qta));
				if (abilFlussiACN && ISASUtil.getValoreStringa(dbrInt,"int_exp").trim().equals("S"))
				{
					//arriva il flusso da ACN per cui il record non viene aggiornato
					return true;
				}
				dbc.writeRecord(dbrInt);
				return true;
			}
			else
			{
				dbrInt = dbc.newRecord("intmmg");
			
				dbrInt.put("int_anno", data_prest.substring(0,4));
				dbrInt.put("int_mese", data_prest.substring(5,7));
				dbrInt.put("int_medico", (String)dbr.get("cod_medico"));
				dbrInt.put("int_tipo_pres", (String)htCodsPrest.get("tipo_pip"));
				dbrInt.put("int_cartella", dbr.get("n_cartella"));
				dbrInt.put("int_data", java.sql.Date.valueOf(data_prest));
				dbrInt.put("int_prestaz", (String)htCodsPrest.get("cod_pip"));
				dbrInt.put("int_codoper", dbr.get("cod_operatore"));
				dbrInt.put("int_data_reg", java.sql.Date.valueOf(data_prest));
				dbrInt.put("int_qta", new Integer(1));
				dbrInt.put("int_importo", htDatiDaTabpipp.get("importo"));
				dbrInt.put("int_exp", "N");	

				System.out.println("insertRecToIntmmg/ISARec che inserisco: " + dbrInt.getHashtable().toString());
				
				String oper = (String)dbr.get("cod_operatore");

				Hashtable h_par = new Hashtable();
				h_par.put("operZonaConf",oper);	
				boolean abilSinssVaTrasf=gestCaso.isUbicazRegMarche(dbc, h_par);
				boolean abilSinssVeneto=gestCaso.isUbicazRegVeneto(dbc, h_par);

				/* prendo il record di cui occorre controllare il tipo per
				   settare l'erogazione: se = 3 (palliativa) allora occorre settare 
				   l'erogazione
				*/
				if (abilSinssVaTrasf || abilSinssVeneto){
					//marche o veneto: nessuna gestione di caso ed erogazione
				}
				else{
					Hashtable h_fromDbr = dbrInt.getHashtable();
					String int_tipo = (String)h_fromDbr.get("int_tipo_pres");			
					if (int_tipo != null && int_tipo.trim().equals("3"))
					{
						/* se non c'e' un progetto attivo alla data
						 * questo episodio viene escluso
						 */
						 
						risu = gestCasoAndErogaz(dbc,h_fromDbr);
						if (risu <= 0) 
							return false;
					}	
				}
				dbc.writeRecord(dbrInt);
			}
			}
			catch(Exception e)
			{
				System.out.println(""+e);
				throw new Exception("\n Errore eseguendo insertRecToIntmmg() - " + e);
			}
			return true;
		}

   /**
    * restituisce il valore come contenuto di una stringa SQL
    * (apici raddoppiati)
    * @return String
 	*/
	private static String sqlStr(Object v)
	{
		return String.valueOf(v).replace("'", "''");
	}

   /**
    * restituisce il valore come numero SQL
    * @return String
 	*/
	private static String sqlNum(Object v)
	{
		if (v == null)
			return "null";
		return String.valueOf(Long.parseLong(v.toString().trim()));
	}

   /**
    * restituisce la data nel formato date
    * @return Date
 	*/
	private java.sql.Date getDtDaDbr(String campo, ISASRecord dbr)
		throws Exception
	{
		try
		{
			NumberDateFormat nb=new NumberDateFormat();
			
			if (dbr.get(campo) == null)
				return null;

			return Date.valueOf(nb.formDate(((java.sql.Date)dbr.get(campo)).toString(),"aaaa-mm-gg"));
		}
		catch(Exception e)
		{
			System.out.println(""+e);
			throw new Exception("\n Errore eseguendo getDtDaDbr() - " + e);
		}
	}
	
   /**
    * Gestione del Caso e dell'Erogazione
    * 
    * @param dbc, connessione db
    * @param h_fromDbr, hashtable contenente dati su cui eseguire i controlli
    * @return id Erogazione se e' stata effettivamente inserita un'erogazione
    * @return -1 se NON e' stato aperto alcun caso e NON e' stata inserita alcuna erogazione
    * @return 0 se c'e' stato un problema e l'erogazione NON e' stata inserita
	*/
	
	private int gestCasoAndErogaz(ISASConnection dbc, Hashtable h_fromDbr)
		throws Exception, CariException
	{
		try
		{
			LOG.info(this.getClass().getName()+" Eseguo gestCasoAndErogaz");
			String cart = h_fromDbr.get("int_cartella").toString();
			String datarif=h_fromDbr.get("int_data").toString();
			String oper = h_fromDbr.get("int_codoper").toString();
			Hashtable h_par = new Hashtable();
		
			String pr_data = null;
			
			ISASRecord progetto_rif = getProgetto(dbc,cart,datarif);
			
			if (progetto_rif != null)
				pr_data = progetto_rif.get("pr_data").toString();
			
			if (pr_data == null)
			{
				LOG.info("*** MilleniumEJB.gestCasoAndErogaz() - non e' stato trovato un progetto attivo\n alla data " + datarif
						+ ", quindi NON provo a comunicare EROGAZIONE ***");
				return -1;
			}
			
			h_par.put("pr_data",pr_data);
			h_par.put("n_cartella",cart);
			h_par.put("dt_segnalazione",datarif);
			h_par.put("operZonaConf",oper);
			h_par.put("dtRif",datarif);

 			ISASRecord caso = gestCaso.getCasoAllaData(dbc,h_par);
			Integer idCaso = null;

			boolean isToscana = gestCaso.isUbicazRegTosc(dbc,h_par);
			boolean isPiemonte = gestCaso.isUbicazRegPiem(dbc,h_par);
			
			if (caso==null)
			{
				h_par.put("dt_presa_carico",datarif);
  				String opAuto = getOperSkmmg(dbc,cart,datarif);
  				
  				if (opAuto == null)
  				{
  					LOG.info("*** MilleniumEJB.gestCasoAndErogaz(): NON ESISTE oper su SKMMG per la cart=[" + cart + "]");
  					opAuto = getOperZonaResAss(dbc,cart,datarif);
  					if (opAuto == null)	
  					{
  						LOG.info("*** MilleniumEJB.gestCasoAndErogaz(): NON ESISTE oper della zonaRes per la cart=[" + cart + "]");
  						opAuto = "SASS1";
  					}
  				}	
  				
  				h_par.put("oper_auto",opAuto);

				gestSegn.settaDatiDefault(dbc,h_par);

				// valorizzo i dati di default sanitari
				gestSegn.settaDatiDefaultSan(dbc,h_par);

				if (isToscana)
				{
					 LOG.info("*** MilleniumEJB.gestCasoAndErogaz() - non e' stato trovato un caso attivo\n alla data " + datarif
						+ ", quindi NON provo a comunicare EROGAZIONE ***");
					return -1;
				}
				else if (isPiemonte)
				{
					h_par.put("dt_presa_carico",h_par.get("dt_segnalazione"));
					idCaso = gestCaso.apriCasoSan(dbc,h_par);
				}
				else
					return -1;
			}
			else
			{
				// ok, caso trovato!!
				idCaso = (Integer)caso.get("id_caso");
			}
				
				
			//ADESSO INSERISCO L'EROGAZIONE
			h_par.put("int_cartella",cart);
			h_par.put("int_data_prest",datarif);
			
			String anno = datarif.substring(0,4);		  		 
			Integer progr = eveUtl.getProgrxAccessi(dbc,anno);
			
			if (progr==null)
				return -1;
		  	 		
   			h_par.put("int_anno",anno);
   			h_par.put("int_contatore",progr);
   			h_par.put("int_tipo_oper","99");
   			h_par.put("int_cod_oper",oper);
   			
   			int risu = gestErog.insert(dbc,h_par);
   			
   			if (risu<=0) 
   				LOG.info("::: MilleniumEJB.gestCasoAndErogaz - NON segnalata EROGAZIONE! :::");
   			
   			return risu;
		}
		catch (Exception e)
		{
			LOG.error("MilleniumEJB.gestCasoAndErogaz: ERRORE - e="+e);
			throw e;
		}
	}
	
   /**
    * prende il progetto aperto alla data di riferimento
    * 
    * @param dbc, connessione db
    * @param cartella, numero cartella
    * @param dataRif, data di riferimento
    * @return dbrecord
    * @return null se non esiste alcun progetto aperto
 	*/
 	
	private ISASRecord getProgetto(ISASConnection dbc,String cartella,String dataRif)
	throws Exception
	{
		ISASRecord rec = null;
		try
		{
			
			String sel = " SELECT * FROM progetto WHERE n_cartella = " + cartella
						+ " AND pr_data <= " + dbc.formatDbDate(dataRif)
						+ " AND (pr_data_chiusura IS NULL "
						+ " OR pr_data_chiusura >= " + dbc.formatDbDate(dataRif) + ")";
			
			rec = dbc.readRecord(sel);
		}
		catch (Exception e)
		{
			System.out.println("MilleniumEJB.getProgetto: ERRORE - e="+e);
			throw e;
		}
		return rec;
	}
   /**
    * riceve come parametro la cartella e la data
    * di riferimento e ritorna, se trovato, il
    * codice operatore della skmmg con pr_data
    * piu` recente
    *
    * @param cart, numero cartella
    * @param dataRif, data di riferimento
    * @return codice operatore
    * @return null, se non lo trova
    * @throws Exception
 	*/
	private String getOperSkmmg(ISASConnection dbc,String cart, String dataRif)
	throws Exception
	{
		String oper = null;
		String critDt = "";
		try
		{	
			critDt = " AND b.pr_data <= " + dbc.formatDbDate(dataRif);
			// mi cerco la skmmg con PRDATA + RECENTE 
			String sel = "SELECT a.* FROM skmmg a WHERE a.n_cartella = "+cart
					+ " AND a.pr_data IN (SELECT MAX(b.pr_data) FROM skmmg b"
					+ " WHERE b.n_cartella = a.n_cartella";
			
			ISASRecord dbr = dbc.readRecord(sel+critDt+")"); 
			
			// uso MAX(pr_data) che potrebbe essere posteriore alla data di riferimento
			dbr = dbc.readRecord(sel+")");
			
			if (dbr != null)
			{
				if (dbr.get("skmmg_operatore") != null)
					oper = dbr.get("skmmg_operatore").toString();
			}
			
		}
		catch(Exception ex)
		{
			throw newEjbException("errore in getOperSkmmg(): "+ex.getMessage(),ex);
		}
		
		return oper;
	}
	
   /**
    * prende il campo <cod_ist> presente in <comuni> corrispondente
    * alla coppia (citta),(ultima data_variazione) presenti
    * in <anagra_c> per il n_cartella richiesto.
    * L'<operatore> preso dovra` essere quello con cod_zona uguale al
    * valore di cod_ist trovato e con codice piu` basso.
    *
    * @param cart, numero cartella
    * @return codice operatore da mettere come default per valorizzare oper_autorizzatore
    * @return null se non si riesce a ricavare il dato
    * @throws Exception
 	*/
 	
	private String getOperZonaResAss(ISASConnection dbc,String cart, String dataRif)
	throws Exception
	{
		String oper = null;
		String critDt = "";
		try
		{
			critDt = " AND b.data_variazione <= " + dbc.formatDbDate(dataRif);
			
			String sel = "SELECT a.* FROM anagra_c a WHERE a.n_cartella = "+cart
					+ " AND a.data_variazione IN (SELECT MAX(b.data_variazione) FROM anagra_c b"
					+ " WHERE b.n_cartella = a.n_cartella";
			
			ISASRecord dbrA = dbc.readRecord(sel+critDt+")");
			
			// caso senza dataRif
			dbrA = dbc.readRecord(sel+")");
			
			if (dbrA != null && dbrA.get("citta") != null)
			{
				sel = "SELECT * FROM comuni WHERE codice = '"+(String)dbrA.get("citta")+"'";
				ISASRecord dbrC = dbc.readRecord(sel);
				if (dbrC != null)
				{
					if (dbrC.get("cod_ist") != null && !dbrC.get("cod_ist").toString().trim().equals(""))
					{
						sel = "SELECT x.* FROM operatori x WHERE x.cod_zona = '"+(String)dbrC.get("cod_ist")+"'"
							+ " AND x.codice IN (SELECT MIN(y.codice) FROM operatori y"
							+ " WHERE y.cod_zona = x.cod_zona)";
						ISASRecord dbrO = dbc.readRecord(sel);
						if (dbrO != null)
							if (dbrO.get("codice") != null)
								oper = dbrO.get("codice").toString();
					}
				}
			}	
		}
		catch(Exception ex)
		{
			throw newEjbException("errore in getOperZonaResAss(): "+ex.getMessage(),ex);
		}
		
		return oper;
	}	
}
