package it.pisa.seldelor.swing2.util;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.io2.connection;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.cariInfoDialog;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class comboPreLoad {
	
	private static connection cn=null;
	static ObjectInputStream in=null;
	private static Hashtable hv=null;
	
	public comboPreLoad()
	{
		try 
		{
			new profile();
			Class c=Class.forName(profile.getParameter("class4connection"));
			cn=(connection)c.newInstance(); 
			hv=new Hashtable();
		}		
		catch (Exception e) 
		{
			System.out.println("Errore:\n"+e.toString());
		}	
	}
	
	/**
	 * Carica una JCariComboBox <b>jt</b> relativa ad una cariTableCom <b>t</b>.<br> 
	 * La Vector relativa alla pre-load nella tabella hash è identificata dalla chiave <b>key</b>.
	 * 
	 * @param key chiave della Vector
	 * @param op oggetto da passare alla servlet
	 * @param servlet nome della servlet
	 * @param t oggetto cariTableCom
	 * @param jt combo da caricare
	 * @param cod codice valore
	 * @param dec campo di visualizzazione della JCariComboBox 
	 * @return 1=tutto ok!<br>
	 * -1=errore o risultato nullo
	 * @exception Exception errore sulla connessione
	 */
	public static int load(String key,String op,String servlet,cariTableCom t,JCariComboBox jt,String cod,String dec) throws Exception
	{
		Vector inhash=(Vector)hv.get(key);	//recupero il vettore per la chiave key
		if(inhash==null)					//se non è stato ancora definito
		{
			Hashtable ht=t.getHashTableForSelect();
			
			//ora passo ad identificare la servlet con quale servizio connettermi
			Serializable []objs={op,ht};
			
			//connessione con la servlet
			in=cn.postObjects(servlet,objs);
		}
		else
		{
			//carico la JCariComboBox
			t.putDBRecord(inhash);
			t.UpdateJCombo(jt,cod,dec);
			return 1;
		}
		
		//leggo la risposta della servlet
		Object o=null;
		try 
		{
			o=in.readObject();
			if (o instanceof DBRecordChangedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nRecord precedentemente modificato!","Errore!").show();
				throw new DBRecordChangedException(o.toString());
			}
			if (o instanceof ISASPermissionDeniedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nPermessi insufficienti!","Errore!").show();
				throw new ISASPermissionDeniedException(o.toString());
			}
			if (o instanceof SQLException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nErrore SQL!\n"+o.toString(),"Errore!").show();
				throw new SQLException(o.toString());
			}
			inhash=(Vector)o;
			if(inhash==null)
			{
				new cariInfoDialog(null,"Risultato nullo","Errore!").show();
			}
			hv.put(key, inhash);
		} 
		catch (Exception e)
		{
			new cariInfoDialog(null,"Errore sulla connessione:\n"+e.toString(),"Errore!").show();
			in.close();
			return -1;
		}	
		in.close();
		
		//carico la JCariComboBox
		t.putDBRecord(inhash);
		t.UpdateJCombo(jt,cod,dec);
		return 1;
	}
	
	/**
	 * Carica una Vector <b>inhash</b> nella tabella hash associandola alla chiave <b>key</b>
	 * interrogando la servlet <b>servlet</b> con l'oggetto <b>op</b>
	 * 
	 * @param key chiave della Vector
	 * @param op oggetto da passare alla servlet
	 * @param servlet nome della servlet
	 * @return 1=tutto ok!<br>
	 * -1=errore o risultato nullo
	 */
	
	public static int preLoad(String key,String op,String servlet) throws Exception
	{
		try 								//catturo i messaggi di errore
		{
			return preLoad(key,op,servlet,null);
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Carica una Vector <b>inhash</b> nella tabella hash associandola alla chiave <b>key</b>
	 * interrogando la servlet <b>servlet</b> con l'oggetto <b>op</b>
	 * 
	 * @param key chiave della Vector
	 * @param op oggetto da passare alla servlet
	 * @param servlet nome della servlet
	 * @param ht hashtable da passare alla servlet
	 * @return 1=tutto ok!<br>
	 * -1=errore o risultato nullo
	 * @exception Exception errore sulla connessione
	 */
	public static int preLoad(String key,String op,String servlet,Hashtable ht) throws Exception
	{
		Vector inhash=(Vector)hv.get(key);	//recupero il vettore per la chiave key
		if(inhash==null)					//se non è stato ancora definito
		{
			if(ht==null)
				ht=new Hashtable();
			
			//ora passo ad identificare la servlet con quale servizio connettermi
			Serializable []objs={op,ht};
			//connessione con la servlet
			in=cn.postObjects(servlet,objs);
		}
		else
		{
			return 1;
		}
		
		//leggo la risposta della servlet
		Object o=null;
		try 
		{
			o=in.readObject();
			if (o instanceof DBRecordChangedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nRecord precedentemente modificato!","Errore!").show();
				throw new DBRecordChangedException(o.toString());
			}
			if (o instanceof ISASPermissionDeniedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nPermessi insufficienti!","Errore!").show();
				throw new ISASPermissionDeniedException(o.toString());
			}
			if (o instanceof SQLException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nErrore SQL!\n"+o.toString(),"Errore!").show();
				throw new SQLException(o.toString());
			}
			inhash=(Vector)o;
			if(inhash==null)
			{
				new cariInfoDialog(null,"Risultato nullo","Errore!").show();
			}
			hv.put(key, inhash);
		} 
		catch (Exception e)
		{
			new cariInfoDialog(null,"Errore sulla connessione:\n"+e.toString(),"Errore!").show();
			in.close();
			return -1;
		}	
		in.close();
		return 1;
	}
	
	/**
	 * Carica nella tabella hash le Vector associate alle chiavi <b>vkey</b>
	 * interrogando la servlet <b>servlet</b> con l'oggetto <b>op</b>
	 * 
	 * @param vkey chiavi delle Vector
	 * @param op oggetto da passare alla servlet
	 * @param servlet nome della servlet
	 * @return 1=tutto ok!<br>
	 * 0=tutte le chiavi già caricate<br>
	 * -1=errore o risultato nullo
	 */
	
	public static int preLoad(Vector vkey,String op,String servlet) throws Exception
	{
		try 								//catturo i messaggi di errore
		{
			return preLoad(vkey,op,servlet,null);
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Carica nella tabella hash le Vector associate alle chiavi <b>vkey</b>
	 * interrogando la servlet <b>servlet</b> con l'oggetto <b>op</b>
	 * 
	 * @param vkey chiavi delle Vector
	 * @param op oggetto da passare alla servlet
	 * @param servlet nome della servlet
	 * @param ht hashtable da passare alla servlet
	 * @return 1=tutto ok!<br>
	 * 0=tutte le chiavi già caricate<br>
	 * -1=errore o risultato nullo
	 * @exception Exception errore sulla connessione
	 */
	
	public static int preLoad(Vector vkey,String op,String servlet,Hashtable ht) throws Exception
	{
		if(hv!=null)
		{
			for(int i=vkey.size()-1;i>=0;i--)		//tolgo le chiavi già agganciate
				if(hv.containsKey(vkey.elementAt(i)))
					vkey.remove(i);
		}
		
		if(vkey.size()==0) return 0;	//se non ho più chiavi torno 0
		
		if(ht==null)
			ht=new Hashtable();
		
		//ora passo ad identificare la servlet con quale servizio connettermi
		Serializable []objs={op,ht,vkey};
		
		//connessione con la servlet
		in=cn.postObjects(servlet,objs);
		
		//leggo la risposta della servlet
		Object o=null;
		try 
		{
			o=in.readObject();
			if (o instanceof DBRecordChangedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nRecord precedentemente modificato!","Errore!").show();
				throw new DBRecordChangedException(o.toString());
			}
			if (o instanceof ISASPermissionDeniedException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nPermessi insufficienti!","Errore!").show();
				throw new ISASPermissionDeniedException(o.toString());
			}
			if (o instanceof SQLException ) 
			{
				new cariInfoDialog(null,"Operazione non riuscita!\nErrore SQL!\n"+o.toString(),"Errore!").show();
				throw new SQLException(o.toString());
			}
			Hashtable htinhash=(Hashtable)o;
			if(htinhash==null || htinhash.isEmpty())
			{
				new cariInfoDialog(null,"Risultato nullo","Errore!").show();
				in.close();
				return -1;
			}
			else
			{
				Enumeration htkey=htinhash.keys();
				while(htkey.hasMoreElements())
				{
					String key=(String)htkey.nextElement();
					hv.put(key, htinhash.get(key));
				}
			}
		} 
		catch (Exception e)
		{
			new cariInfoDialog(null,"Errore sulla connessione:\n"+e.toString(),"Errore!").show();
			in.close();
			return -1;
		}	
		in.close();
		
		return 1;
	}
	
	/**
	 * Scarica dalla memoria la Vector associata alla chiave <b>key</b> nella tabella hash
	 * 
	 * @param key chiave della Vector da rimuovere
	 * @return 1=tutto ok!<br>
	 * -1=Risultato null
	 */
	public static int unload(String key)
	{
		Object rimosso=hv.remove(key);		//rimuovo l'oggetto
		if(rimosso==null) return -1;
		return 1;
	}
	
	/**
	 * Scarica dalla memoria tutte le Vector nella tabella hash
	 */
	public static void unload()
	{
		hv.clear();							//rimuovo le Vector nella tabella hash
	}
}
