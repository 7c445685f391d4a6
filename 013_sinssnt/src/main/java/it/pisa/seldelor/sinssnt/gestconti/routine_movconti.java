/*
 * Builds one accounting movement from a Hashtable or ISASRecord of source data and writes it to
 * eco_movimenti. setRecMov replaces the shared field rec, then a chain of helpers each copy one
 * group of keys into it; insertMovimento then copies rec into a new record and adds a
 * sequence-generated mov_progr. The public key and mov helpers all write to that same field, so
 * setRecMov must run first, and each call to it discards the previous contents. Sequence and
 * progressive-key methods are synchronized on the instance and retry on failure.
 */
package it.pisa.seldelor.sinssnt.gestconti;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class routine_movconti {
	  
	  private static String nomeEJB="routine_movconti_2 ";
	  private final Log LOG = LogFactory.getLog(this.getClass());
	  
	  /**
	   * Shared working record, filled by setRecMov and its helpers and read by the one-argument
	   * insertMovimento.
	   */
	  rec_eco_mov rec = new rec_eco_mov();
	  	  
	  public routine_movconti() {
		}
	  
	  public ISASRecord insertMovimento(ISASConnection dbc, Object obj) throws Exception { 
		  
		  // setRecMov replaces the field rec, so the field passed on the next line is the freshly
		  // built one.
		  setRecMov(dbc,obj);
		  
		  return insertMovimento(dbc,rec);

	  }

	  /**
	   * Here the parameter rec shadows the field, so a caller can insert a record it built itself
	   * without touching the shared state.
	   */
	  public ISASRecord insertMovimento(ISASConnection dbc, rec_eco_mov rec) throws Exception { 
		  
		  try{

			  ISASRecord newrec = dbc.newRecord("eco_movimenti");
				// Set dei dati nello stesso ordine della query di inserimento                 
			  getRecMov(dbc,newrec, rec);
				// Preleva il prossimo valore dalla sequence                 
			  int progr = selectSequence(dbc, "ECOMOV");
				// The number comes from the SEQ_ECOMOV sequence, created on demand by
				// selectSequence if the read fails.
				newrec.put("mov_progr", new Integer(progr));  

				LOG.debug(nomeEJB+" insertMovimento - rec che scrivo ==  "+newrec.getHashtable().toString());

				dbc.writeRecord(newrec); 

				LOG.debug(nomeEJB+" insertMovimento - rec scritto");				
        		return newrec; 
			
		  }catch(Exception e) { 
			  System.out.println(nomeEJB+" Errore eseguendo insertMovimento()e"+e);      
			  // Any failure, including one from the sequence, is rethrown as an SQLException that
			  // carries the original only as message text.
			  throw new SQLException(nomeEJB+" Errore eseguendo insertMovimento()  "+e);      
		  }
	  }	  

	  /**
	   * Copies the 22 movement columns from rec into newrec; mov_progr is not among them and is
	   * set afterwards by the caller.
	   */
	  private void getRecMov (ISASConnection dbc, ISASRecord newrec, rec_eco_mov rec)throws Exception {
			
				newrec.put("mov_anno", rec.getMov_anno());
				newrec.put("mov_conto", rec.getMov_conto());
				newrec.put("mov_ccosto", rec.getMov_ccosto());
				newrec.put("mov_impprogr", rec.getMov_impprogr());
				newrec.put("mov_tipo", rec.getMov_tipo());
				newrec.put("n_cartella", rec.getN_cartella());
				newrec.put("ass_n_progetto", rec.getAss_n_progetto());
				newrec.put("ass_cod_obbiettivo", rec.getAss_cod_obbiettivo());
				newrec.put("ass_n_obbiettivo", rec.getAss_n_obbiettivo());
				newrec.put("ass_n_intervento", rec.getAss_n_intervento());
				newrec.put("rg_data_variazione", rec.getRg_data_variazione());
				newrec.put("rp_data_variazione", rec.getRp_data_variazione());
				newrec.put("co_cod_contrib", rec.getCo_cod_contrib());
				newrec.put("co_progressivo", rec.getCo_progressivo());
				newrec.put("ric_codist", rec.getRic_codist());
				newrec.put("ric_datric", rec.getRic_datric());
				newrec.put("n_ricovero", rec.getNricovero());
				newrec.put("mov_tipo_importo", rec.getMov_tipo_importo());
				newrec.put("mov_importo", rec.getMov_importo());
				newrec.put("mov_data", rec.getMov_data());
				newrec.put("mov_ora", rec.getMov_ora());
				newrec.put("mov_kuser", rec.getMov_kuser());		
	  }
	  
	  public rec_eco_mov setRecMov (ISASConnection dbc, Object obj)
    throws Exception { 
	  		
			if (obj instanceof Hashtable) LOG.debug(nomeEJB+"setRecMov mi arriva Hashtable con: \n"+((Hashtable)obj).toString());
			else if (obj instanceof ISASRecord)LOG.debug(nomeEJB+"setRecMov mi arriva ISASRecord con: \n"+((ISASRecord)obj).getHashtable().toString());
			
			// A fresh record each time, so no value survives from a previous movement.
			rec = new rec_eco_mov();
			
			//Setta i campi riferiti all'operatore, data e ora
			infoOperatore(dbc);
			//Setta il campo numero cartella
			infoCartella(dbc,obj);
			//Setta i campi riferiti al progetto
			keySins(dbc,obj);
			//Setta i campi per identificare il contributo
			keyCt(dbc,obj);
			//Setta la data variazione per identificare la variazione
			keySinsRsRg(dbc,obj);
			//Setta la data variazione della retta presunta
			keySinsRsRp(dbc,obj);
			//Setta i campi riferiti alla richiesta di rsa
			keyRsa(dbc,obj);
			//Setta il numero di ricovero
			keySrs(dbc,obj);
			//Setta l'importo, in base all'obj che riceve
			movImporto(dbc,obj);
			//Setta il conto e il centro costo, in base all'obj che riceve
			movConto(dbc,obj);
			//Azzera il progressivo dell'impegno
			movImpegno(dbc,"");
			
			return rec;
  }
	  
// Setta la 1^ parte dei dati del rec di eco_movimenti
	  
	private void infoOperatore(ISASConnection dbc) throws Exception{
			
		//	SETTO: kuser, data e ora
		rec.setMov_kuser(dbc.getKuser());
		// Date and time are taken inside rec_eco_mov, with no value from the caller.
		rec.setMov_data();
		rec.setMov_ora();

	}
	  	  
	public void infoCartella(ISASConnection dbc, Object dbr) throws Exception
	{
		// recupero l' attributo da dbr
		// lo setto in rec con il rispettivo metodo
		rec.setN_cartella(rec.get(dbr,"n_cartella")); 

	}
	
	public void keySins(ISASConnection dbc, Object dbr) throws Exception
	{
		
		// SINSSNT
		rec.setAss_n_progetto(rec.get(dbr,"n_progetto"));
		rec.setAss_cod_obbiettivo(rec.get(dbr,"cod_obbiettivo"));
		rec.setAss_n_obbiettivo(rec.get(dbr,"n_obbiettivo")); 
		rec.setAss_n_intervento(rec.get(dbr,"n_intervento")); 

	}

	public void keyCt(ISASConnection dbc, Object dbr) throws Exception{
		
		// CONTRIBUTI
		rec.setCo_cod_contrib(rec.get(dbr,"cod_contrib")); 
		rec.setCo_progressivo(rec.get(dbr,"progressivo")); 

	}
	
	public void keySinsRsRg(ISASConnection dbc, Object dbr) throws Exception
	{
		
		//SINSSNT_RETTE_REGIONALI
		rec.setRg_data_variazione(rec.get(dbr,"rg_data_variazione")); 
		 
	}

	public void keySinsRsRp(ISASConnection dbc, Object dbr) throws Exception
	{
	
		//SINSSNT_RETTA PRESUNTA
		rec.setRp_data_variazione(rec.get(dbr,"rp_data_variazione")); 

	}
	
	public void keyRsa(ISASConnection dbc, Object dbr) throws Exception{
		
		//	RSA
		rec.setRic_codist(rec.get(dbr,"ric_codist")); 
		rec.setRic_datric(rec.get(dbr,"ric_datric")); 

	}

	public void keySrs(ISASConnection dbc, Object dbr) throws Exception{
		
		//	RICOVERO
		rec.setNricovero(rec.get(dbr,"n_ricovero")); 

	}
		
	public void movImporto(ISASConnection dbc, Object dbr) throws Exception{
		
		// Importo e tipo
		rec.setMov_tipo_importo(rec.get(dbr,"tipo_importo")); 
		rec.setMov_importo(rec.get(dbr,"importo")); 

	}

	// -------- METODI PER IMPOSTARE TIPO E IMPORTO
	  
	public void setImportoBudget(ISASConnection dbc,String importo, rec_eco_mov rec) throws Exception{
  		// These four setters differ only in the type code: B budget, L liquidated, F and R for the
  		// two commitment kinds.
  		rec.setMov_tipo_importo("B"); 
		rec.setMov_importo(importo); 
 	}

	public void setImportoLiquidato(ISASConnection dbc,String importo, rec_eco_mov rec) throws Exception{
  		rec.setMov_tipo_importo("L"); 
		rec.setMov_importo(importo); 
 	}

	public void setImportoImpegnoFitt(ISASConnection dbc,String importo, rec_eco_mov rec) throws Exception{
  		rec.setMov_tipo_importo("F"); 
		rec.setMov_importo(importo); 
 	}
	
	public void setImportoImpegnoReale(ISASConnection dbc,String importo, rec_eco_mov rec) throws Exception{
  		rec.setMov_tipo_importo("R"); 
		rec.setMov_importo(importo); 
 	}

	// -----------------------------------
	  public void movConto(ISASConnection dbc, Object dbr) throws Exception{

		// Anno, conto e centro di costo
		rec.setMov_anno(rec.get(dbr,"eco_anno")); 
		rec.setMov_conto(rec.get(dbr,"eco_codice")); 
		// Cost centre priority: eco_comune if not empty, else eco_centrocosto, else empty; for
		// example, an empty eco_comune and an eco_centrocosto of C12 give C12.
		if(!(rec.get(dbr,"eco_comune").equals("")))
		 rec.setMov_ccosto(rec.get(dbr,"eco_comune")); 
		else if(!(rec.get(dbr,"eco_centrocosto").equals("")))
		 rec.setMov_ccosto(rec.get(dbr,"eco_centrocosto")); 
	    else rec.setMov_ccosto(""); 

		// dbr is typed Object here, so this calls the overload that reads tipo_conto from the
		// source rather than the String one.
		tipoConto(dbc,dbr); 
	}  

	public void tipoConto(ISASConnection dbc, Object dbr) throws Exception{

		rec.setMov_tipo(rec.get(dbr,"tipo_conto")); 
	}
	
	public void tipoConto(ISASConnection dbc, String tipo) throws Exception{

		rec.setMov_tipo(tipo); 
	}  

	//------ PARTE che riguarda il piano di costo di ogni contributo
	public void movImpegno(ISASConnection dbc, Object dbr) throws Exception{

		// Anno, conto, comune e progressivo dell'impegno
		rec.setMov_anno(rec.get(dbr,"imp_anno")); 
		// Overwrites the anno, conto and ccosto values that movConto may already have set, using
		// the imp_ keys instead.
		rec.setMov_conto(rec.get(dbr,"imp_codice")); 
		rec.setMov_ccosto(rec.get(dbr,"imp_comune")); 
		rec.setMov_impprogr(rec.get(dbr,"imp_progr")); 

		tipoConto(dbc,dbr); 
	} 
	
	/**
	 * setRecMov calls this with "", and since "" is a String Java picks this overload, so only the
	 * commitment progressive is cleared and movConto's values stay.
	 */
	public void movImpegno(ISASConnection dbc, String progr) throws Exception{

		rec.setMov_impprogr(progr); 
	} 

	// Legge il prossimo valore della sequence; se fallisce prova a crearla (max 3 tentativi)
	private synchronized int selectSequence(ISASConnection dbc,String k) throws Exception {
		int nextval = 1;
		// Oracle sequence syntax; k is appended unchanged, while creaSequence uppercases it when
		// creating the sequence.
		String sel="SELECT SEQ_"+k+".NEXTVAL val_libero FROM DUAL";		
		
		int conta = 1;
		ISASRecord dbr = null;	
		while(true)
		{
			try {
				dbr = dbc.readRecord(sel);
				nextval= ((Integer)dbr.get("val_libero")).intValue();
				LOG.debug("SINSSNTConnectionEJB.selectSequence("+k+"): nextval=["+nextval+"]");
				break;
			} 
	        catch (Throwable e) {
				// conta starts at 1 and grows after each creation attempt, so up to four reads and
				// three creaSequence calls happen before the last error is rethrown.
				if(conta > 3) {
					if(e instanceof Exception) throw (Exception)e; 
					else throw new Exception(e.getMessage(),e);
				}
				creaSequence(dbc,k);
				conta++;
			}
		}
		
		return nextval;
	}
	
	private void creaSequence(ISASConnection dbc,String k) {
		int v = 1;
		// The starting value is taken from the chiavi_libere row for the same key, so a new
		// sequence continues from the old counter.
		String sql = "SELECT * FROM chiavi_libere WHERE nome_chiave='"+k.toUpperCase()+"'";
		try {
			ISASRecord dbr = dbc.readRecord(sql);
			// With no row, or if the read fails, v stays 1.
			if(dbr!=null)
				v = ((Integer)dbr.get("val_libero")).intValue();
		} catch (Throwable e) {
		}
		try {
			sql = "CREATE SEQUENCE SEQ_"+k.toUpperCase()+" START WITH "+v+" MAXVALUE 9999999999999 MINVALUE 1";

			LOG.debug("SINSSNTConnectionEJB.creaSequence("+k+"): sql=["+sql+"]");
			// Errors here are only logged; the next read in selectSequence decides whether
			// creation worked.
			dbc.execSQL(sql);
		} catch (Throwable e) {
			LOG.error("SINSSNTConnectionEJB.creaSequence("+k+"): ["+sql+"] ERRORE - "+e.getMessage(),e);
		}
	}

//------------------------------------------------------------------------------------------------------------ 		

	private synchronized int selectProgressivo(ISASConnection dbc,String k) throws Exception {
		
		int nextval = 1;	
		int maxretry = 50;
		// Table-based counter: returns the stored val_libero and writes it back incremented, e.g.
		// a stored 7 returns 7 and saves 8.
		String sel="SELECT * FROM chiavi_libere WHERE nome_chiave='"+k+"'";
		ISASRecord dbr = null;	
		int curretry = 1;
		
		while(true)
		{
			try {
				dbr = dbc.readRecord(sel);
				// With no row for the key a new one is made, nextval stays 1 and 2 is stored.
				if(dbr==null) { 
					dbr = dbc.newRecord("chiavi_libere");
					dbr.put("nome_chiave",k);
				}else
					nextval= ((Integer)dbr.get("val_libero")).intValue();
					// This put runs on both branches, since only the line above belongs to the
					// else.
					dbr.put("val_libero",new Integer(nextval+1));
				dbc.writeRecord(dbr);
				break;
			}catch (Throwable e) {
					if(curretry > maxretry) {
						if(e instanceof Exception) throw (Exception)e; 
						else throw new Exception(e.getMessage(),e);
					}
					LOG.error(nomeEJB+"selectProgressivo("+k+","+curretry+"): "+e);
					// The wait grows linearly: 1 s after the first failure, 2 s after the second,
					// up to 50 s; the 51st failure is rethrown.
					Thread.currentThread().sleep(1000*curretry);
				curretry++;
			}
		}
		return nextval;
	}
 
}
