/*
 * Supplies the current date, year, month and time as strings or a Date, from the database server
 * clock when profile parameter lettura_sysdate is set and from the local clock otherwise. Each
 * public no-argument getter checks that parameter, then either formats new Date() or calls a
 * private getSysDate helper. Each helper first computes the local value, asks
 * client_db.execOperation for a named operation using profile parameter infosistema, and returns
 * the server result only if it has the expected type and, for strings, is non-empty. Otherwise it
 * logs and returns the local value. The overloads taking a Date only format it and never query the
 * database.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.clientInterf2.client_db;
import it.pisa.seldelor.profile2.profile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class procdate 
{
    static private final Log LOG = LogFactory.getLog(procdate.class);
	
	public static Date getDate()
  {
    // Only null is checked, so any value of lettura_sysdate, whatever its content, switches to the
    // server clock.
    if (profile.getParameter("lettura_sysdate") != null)
  		return getSysDateDt();
			
    return new Date();
    
  }

	public static String getjdbcDate(){
		String formato="yyyy-MM-dd";

		if (profile.getParameter("lettura_sysdate") != null)
			return getSysDateJdbcStr();

		Date d = new Date();
		// A new formatter per call keeps threads from sharing a SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d);
	}

	public static String getjdbcDate(Date d){
		String formato="yyyy-MM-dd";


		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d);
	}

	public static String getitaDate(){
		String formato="dd/MM/yyyy";

		if (profile.getParameter("lettura_sysdate") != null)
			return getSysDateItaStr();

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d);
	}

	public static String getitaDate(Date d){
		String formato="dd/MM/yyyy";

		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d);
	}

	public static String getAnno(){
		String formato="yyyy-MM-dd";

		if (profile.getParameter("lettura_sysdate") != null)
		{
			String d = getSysDateItaStr();
			// Relies on the server string having the dd/MM/yyyy layout, where the year occupies
			// indices 6 to 9.
			return d.substring(6,10);
		}

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		// In yyyy-MM-dd the first four characters are the year.
		return local_dateFormat.format(d).substring(0,4);
	}

	public static String getAnno(Date d){
		String formato="yyyy-MM-dd";

		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d).substring(0,4);
	}

	public static String getMese(){
		String formato="yyyy-MM-dd";

		if (profile.getParameter("lettura_sysdate") != null)
		{
			String d = getSysDateItaStr();
			// In dd/MM/yyyy the month occupies indices 3 and 4.
			return d.substring(3,5);
		}

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		// In yyyy-MM-dd the month occupies indices 5 and 6.
		return local_dateFormat.format(d).substring(5,7);
	}

	public static String getMese(Date d){
		String formato="yyyy-MM-dd";

		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d).substring(5,7);
	}

	public static String getitaDateHour(){
		String formato="dd/MM/yyyy HH:mm";

		if (profile.getParameter("lettura_sysdate") != null)
			return getSysDateHourItaStr();

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		return local_dateFormat.format(d);
	}

	public static String getOra(){
		String formato="yyyy-MM-dd HH:mm";

		if (profile.getParameter("lettura_sysdate") != null)
		{
			String d = getSysDateHourItaStr();
			// The first eleven characters of dd/MM/yyyy HH:mm are the date and a space, so the
			// rest is HH:mm.
			return d.substring(11);
		}


		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		// In yyyy-MM-dd HH:mm the date and the space also take eleven characters, leaving HH:mm.
		return local_dateFormat.format(d).substring(11);
	}

	private static String getSysDateItaStr()
	{
		String formato="dd/MM/yyyy";

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		// The local value is computed before the query so that it can be returned when the query
		// fails.
		String dtclient = local_dateFormat.format(d);
		
		try
		{
			client_db db = new client_db();
			Hashtable h = new Hashtable();
			Object o = db.execOperation("getSysDateIta_string", profile.getParameter("infosistema"),h);
			if (o != null && o instanceof String)
			{
				String sysdate = (String)o;
				// An empty server string counts as a failure and is routed through the catch to
				// the local value.
				if (!sysdate.equals(""))
					return sysdate;
				else
					throw new Exception();
			}
			// A null or non-String result also falls through to the catch, is logged and replaced
			// by the local date.
			throw new Exception();
		}
		catch(Exception e)
		{
			LOG.error("getSysDateItaStr(): " + e);
		}

		return dtclient;	
	}

	
	
	private static String getSysDateJdbcStr()
	{
		
		String formato="yyyy-MM-dd";

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		String dtclient = local_dateFormat.format(d);	
		
		try
		{
			client_db db = new client_db();
			Hashtable h = new Hashtable();
			Object o = db.execOperation("getSysDateJdbc_string", profile.getParameter("infosistema"),h);
			if (o != null && o instanceof String)
			{
				String sysdate = (String)o;
				if (!sysdate.equals(""))
					return sysdate;
				else
					throw new Exception();
			}
			throw new Exception();
		}
		catch(Exception e)
		{
			LOG.error("getSysDateJdbcStr(): " + e);
		}

		return dtclient;	
	}
	
	private static java.util.Date getSysDateDt()
	{
		// Any result that is not a java.util.Date, including null, ends in the catch and returns
		// this local instant.
		Date dtclient = new Date();
		try
		{
			client_db db = new client_db();
			Hashtable h = new Hashtable();
			Object o = db.execOperation("getSysDate_date", profile.getParameter("infosistema"),h);
			if (o != null && o instanceof java.util.Date)
			{
				Date sysdate = (Date)o;
				return sysdate;
			}
			throw new Exception();
		}
		catch(Exception e)
		{
			LOG.error("getSysDateDt(): " + e);
		}

		return dtclient;	
	}

	
	
	private static String getSysDateHourItaStr()
	{
		String formato="dd/MM/yyyy HH:mm";

		Date d = new Date();
		SimpleDateFormat local_dateFormat=new SimpleDateFormat(formato);
		String dtclient = local_dateFormat.format(d);	

		try
		{
			client_db db = new client_db();
			Hashtable h = new Hashtable();
			Object o = db.execOperation("getSysDateHourIta_string", profile.getParameter("infosistema"),h);
			if (o != null && o instanceof String)
			{
				String sysdate = (String)o;
				if (!sysdate.equals(""))
					return sysdate;
				else
					throw new Exception();
			}
			throw new Exception();
		}
		catch(Exception e)
		{
			// The message names the operation string rather than the method name used in the other
			// helpers' logs.
			LOG.error("getSysDateHourIta_string(): " + e);
		}

		return dtclient;	
	}
}
