/*
 * Inserts an intervention row into ass_interventi, numbering it one past the highest n_intervento
 * already present for the same folder and project. insertTestataRv copies every key of the
 * caller's Hashtable into the new record, stamps insert and last-change dates, then overrides
 * n_intervento and n_obbiettivo. getProgressivo builds the MAX query, narrowing it by
 * cod_obbiettivo or by n_obbiettivo depending on the flag.
 */
package it.pisa.seldelor.sinssnt.interventi;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.util.Enumeration;
import java.util.Hashtable;

public class TestataInterventi {
	NumberDateFormat ndf = new NumberDateFormat();
	private String ver = "5-"+this.getClass().getName()+".";
	public static final String N_OBBIETTIVO = "n_obbiettivo";
	
	//come insertTestataRv con isCodObbiettivo a true
	public int insertTestata(ISASConnection dbc, Hashtable h) throws Exception{
		return insertTestataRv(dbc, h, true);
	}


	public int insertTestataRv(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception{
		ISASRecord dbr = null;
		int intProgressivo = 0;
		String strNAssistito ="";
		String strNProgetto ="";
		String strCodObiettivo ="";
		String strDataSistema = "";
		NumberDateFormat ndf = new NumberDateFormat();

		try {
			strNAssistito = (String)h.get("n_cartella");
			strNProgetto = (String)h.get("n_progetto");
			strCodObiettivo = (String)h.get("cod_obbiettivo");
			// Read before the progressive so it can both narrow the MAX query and be written back
			// as an Integer.
			int nObbiettivo = ISASUtil.getValoreIntero(h, N_OBBIETTIVO);
			
			intProgressivo =  getProgressivo(
					dbc,strNAssistito,strNProgetto,strCodObiettivo,
					nObbiettivo, isCodObbiettivo);
			strDataSistema = ndf.getJdbcSystemDate();
			System.out.println("Data di Sistema -->> "+strDataSistema+"\n");
			
			// The caller's Hashtable is modified: the insert date is set only if missing, while
			// the last-change date is always overwritten.
			if(h.get("int_data_ins")== null) { 
				h.put("int_data_ins", strDataSistema);
			}
			h.put("int_data_ultmod", strDataSistema);

			dbr = dbc.newRecord("ass_interventi");

			// Every key of h becomes a column, so h must contain only ass_interventi column names.
			for(Enumeration n = h.keys(); n.hasMoreElements();){
				String e =(String) n.nextElement();	
				dbr.put(e,h.get(e) );
			}

			// Put after the copy loop so these values win over any n_intervento or n_obbiettivo in
			// h.
			dbr.put("n_intervento",new Integer(intProgressivo));
			dbr.put(N_OBBIETTIVO,new Integer(nObbiettivo));
			dbc.writeRecord(dbr);
		
		}catch(Exception ex) { 
			ex.printStackTrace();
		 	System.out.println("Errore eseguendo una TestataInterventi.insertTestata() "+ex);
		 	throw new Exception("TestataInterventi.insertTestata()-->"+ex); 
		}

		return intProgressivo; 

	}



	private int getProgressivo(ISASConnection mydbc,
			String strNAssistito,String strNProgetto,
			String strCodObiettivo, int nObbiettivo, boolean isCodObbiettivo)throws Exception{

		String punto = ver+"getProgressivo ";
		ISASUtil ut = new ISASUtil();
		int intProgressivo= 0;
		try {
			String myselect = "SELECT MAX(n_intervento) max_progr FROM"+
					" ass_interventi"+
					" WHERE n_cartella = "+sqlLiteral(strNAssistito)+
					" AND n_progetto = "+sqlLiteral(strNProgetto);

			// With the flag set, the query narrows by cod_obbiettivo only when ISASUtil.valida
			// accepts it; otherwise it narrows by n_obbiettivo only when that value is zero or
			// more.
			if(isCodObbiettivo){
				if(ISASUtil.valida(strCodObiettivo)) {
					myselect += " AND cod_obbiettivo = "+sqlLiteral(strCodObiettivo)+" ";
				}
			}else{
				if(nObbiettivo >=0) {
					myselect += " AND n_obbiettivo = "+nObbiettivo+"  ";
				}
			}

			System.out.println(punto+" query >>"+myselect);
			ISASRecord dbr = mydbc.readRecord(myselect);
			if(dbr!=null){
				if(dbr.get("max_progr")!=null){
					intProgressivo = ut.getIntField(dbr,"max_progr");
				}
			}
		}catch(Exception ex) {
			System.out.println("Errore eseguendo una TestataInterventi.getProgressivo() "+ex);
		 	throw new Exception("TestataInterventi.getProgressivo()-->"+ex);
		}
		// Runs after the query, so no existing row or a null MAX gives 1, and a MAX of 4 gives 5.
		intProgressivo++;
		return intProgressivo;

		 
	}//end getProgressivo

	private static String sqlLiteral(String value) {
		if (value == null) {
			return "NULL";
		}
		// Embedded quotes are doubled, so a'b becomes 'a''b'.
		return "'" + value.replace("'", "''") + "'";
	}


}
