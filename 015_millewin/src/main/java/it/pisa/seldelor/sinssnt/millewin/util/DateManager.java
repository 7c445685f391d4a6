package it.pisa.seldelor.sinssnt.millewin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateManager 
{
	private static final String mioNome = "DateManager";
	
	public static final int DATE_ITA = 1;
	public static final int DATE_ENG = 2;
	public static final int DATE_FULL_ITA = 3;
	public static final int DATE_FULL_ENG = 4;
	
	private static final SimpleDateFormat fmtFullIta = new SimpleDateFormat("dd/MM/yyyy");
	private static final SimpleDateFormat fmtFullEng = new SimpleDateFormat("MM/dd/yyyy");
	private static final SimpleDateFormat fmtFullMinSecIta = new SimpleDateFormat("dd/MM/yyyy 'alle' HH:mm:ss");
	private static final SimpleDateFormat fmtFullMinSecEng = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss");
	private String dbType;
	/**
	 * Default Constructor
	 *
	 */
	public DateManager() 
	{		
	}

	
	public static java.sql.Date getTodayDate( )
	{
		// The format-and-parse round trip drops the time of day, leaving only the local calendar
		// date.
		SimpleDateFormat format = new SimpleDateFormat ( "yyyy-MM-dd" );
		return java.sql.Date.valueOf(format.format( new java.util.Date() ));
	}
	
	/**
	 * Turns "dd/MM/yyyy" into "yyyy-MM-dd". For "25/12/2023", primo=2 and secondo becomes 5,
	 * giving "2023" + "12" + "25" as "2023-12-25". Input without two slashes, a false flag or null
	 * comes back unchanged.
	 */
	public static String DateItaJDBC(String data,boolean ita) {
		if(ita==true && data!=null)
		{
			String mydate=data;
			int primo=data.indexOf("/");
			if(primo>0)
			{
				data=data.substring(primo+1, mydate.length());
			}
			int secondo=data.indexOf("/");
			if(primo>=0 && secondo>=0)
			{
				secondo=primo+1+secondo;
				int fine=mydate.length();
				mydate=mydate.substring(secondo+1, fine) + "-" + mydate.substring(primo+1, secondo) + "-" +mydate.substring(0,primo);
				return mydate;
			} else
			{
				return mydate;
			}
		}else 
		{
			return data;
		}

	}
	
	/**
	 * Inverse of DateItaJDBC: "2023-12-25" becomes "25/12/2023".
	 */
	public static String DateJDBCIta(String data,boolean jdbc) {
		if(jdbc==true && data!=null)
		{
			String mydate=data;
			int primo=data.indexOf("-");
			if(primo>0)
			{
				data=data.substring(primo+1, mydate.length());
			}
			int secondo=data.indexOf("-");
			if(primo>=0 && secondo>=0)
			{
				secondo=primo+1+secondo;
				int fine=mydate.length();
				mydate=mydate.substring(secondo+1, fine) + "/" + mydate.substring(primo+1, secondo) + "/" +mydate.substring(0,primo);
				return mydate;
			} else
			{
				return mydate;
			}
		}else 
		{
			return data;
		}

	}

	
	
	

	/**
	 * Return the database type.
	 *
	 * @return a <code>String</code> containing the database type.
	 */
	public String getDbType() 
	{
		return dbType;
	}

	/**
	 * @param string
	 */
	public void setDbType(String string) {
		dbType = string;
	}
	
	/**
	 * Ritorna una data formattata secondo il formato specificato
	 * 
	 * @param d data
	 * @param formato un intero che corrisponda (come costante) a uno dei formati previsti 
	 * @return la data formattata, null se d e' null
	 */
	public static synchronized String formatDate(java.util.Date d, int formato) {
		// Unknown format codes fall back to DATE_ITA; a null date gives null.
		if(d!=null)
		{
			switch (formato) {
			case DATE_ITA: return fmtFullIta.format(d);
			case DATE_ENG: return fmtFullEng.format(d);
			case DATE_FULL_ITA: return fmtFullMinSecIta.format(d);
			case DATE_FULL_ENG: return fmtFullMinSecEng.format(d);
			}
			return fmtFullIta.format(d);
		}
		else return null;
	}
	/**
	 * Restituisce la durata in secondi di un periodo delimitato da una data da e una a
	 * @param da in millisecondi
	 * @param a in millisecondi 
	 * @return (da - a) in secondi
	 */
	public static int calcolaSecondiDurata(long da,long a)
	{
		int durata=0;
		try
		{
			long diff=da-a;
			long secondidurata=diff/1000;
			// A span above the int range in seconds makes the Integer parse throw, so 0 is
			// returned.
			durata = new Integer(new Long(secondidurata).toString()).intValue();
		}catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
		return durata;
	}
	
	/**
	 * Calcola i Mesi precedenti partendo da un certo mese di un certo anno
	 *  @param mese
	 *  @param anno
	 *  @param quanti numero di mesi
	 *  @param avanti true avanti, false indietro
	 **/
	
	public static String calcolaMesiPrecedenti(String mese, String anno,int quanti, boolean avanti)
	{
		if(mese!=null && anno!=null)
		{	
			
			// A non-numeric anno throws here, outside the try; a bad mese is caught and returns
			// "00/" + anno.
			int aprec = new Integer(anno).intValue();
			String meprec="00/"+aprec;
			if(mese==null)return meprec;
			try
			{
				int mrif = new Integer(mese).intValue();
				// The loop takes quanti-1 steps, so quanti=1 returns the starting month. For mese
				// "1", anno "2020", quanti 3 backwards, the result is "11/2019". Wrapping happens
				// only at 0 and 13, so mese must be 1 to 12.
				for(int i=1;i<quanti;i++)
				{
					
					if(avanti==true)
					{
						mrif=mrif+1;
						
					}
					else 
					{
						mrif=mrif-1;
						
					}
					if(mrif==0)
					{
						mrif=12;
						aprec-=1;
					}
					if(mrif==13)
					{
						mrif=1;
						aprec+=1;
					}
				}
				meprec=new StringBuffer().append(mrif).toString();
				
				if(meprec.length()<2)
				{
					meprec="0"+meprec;
				}
				meprec += "/"+aprec;
				
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return meprec;
		}
		else
		{
			return "00/0000";
		}
	}
	
	/**
	 * ritorna una data in formato JDBC (yyyy-MM-dd): getSqlDateDiffXGiorni(0) restituisce la data attuale, getSqlDateDiffXGiorni(-1) data attuale meno un giorno etc..
	 * @param diffGiorni
	 * @return
	 */
	public static synchronized String getSqlDateDiffXGiorni(int diffGiorni) 
	{
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, diffGiorni);
		// Formats through dd/MM/yyyy and converts, so the result is "yyyy-MM-dd". For example,
		// today minus one on 1 March gives the last day of February.
		return DateItaJDBC(fmtFullIta.format(cal.getTime()), true);
	}
	
	public static String calcolaMesiFromAttuale(int quanti, boolean avanti)
	{
		Calendar todayCal=Calendar.getInstance();
		DateManager.calcolaMesiPrecedenti(new StringBuffer().append(todayCal.get(Calendar.MONTH) + 1).toString(), new StringBuffer().append(todayCal.get(Calendar.YEAR)).toString(),4,true) ;
		String giorno=new StringBuffer().append(todayCal.get(Calendar.DATE)).toString();
		
		
			String mese= new StringBuffer().append(todayCal.get(Calendar.MONTH) + 1).toString();
			String anno=new StringBuffer().append(todayCal.get(Calendar.YEAR)).toString() ;
		
		// The day is zero-padded and is today's day of the month. The month below is stepped
		// exactly as in calcolaMesiPrecedenti, giving "dd/MM/yyyy".
		giorno=giorno.length()<2?("0"+giorno):giorno;
		
		if(mese!=null && anno!=null)
		{	
			
			int aprec = new Integer(anno).intValue();
			String meprec="00/00/"+aprec;
			if(mese==null)return meprec;
			try
			{
				int mrif = new Integer(mese).intValue();
				for(int i=1;i<quanti;i++)
				{
					
					if(avanti==true)
					{
						mrif=mrif+1;
						
					}
					else 
					{
						mrif=mrif-1;
						
					}
					if(mrif==0)
					{
						mrif=12;
						aprec-=1;
					}
					if(mrif==13)
					{
						mrif=1;
						aprec+=1;
					}
				}
				meprec=new StringBuffer().append(mrif).toString();
				
				if(meprec.length()<2)
				{
					meprec="0"+meprec;
				}
				meprec += "/"+aprec;
				meprec = giorno + "/" + meprec;
				
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return meprec;
		}
		else
		{
			return "00/00/0000";
		}
	}
}
