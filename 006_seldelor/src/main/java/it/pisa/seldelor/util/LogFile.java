/*
 * Appends one timestamped line to a log file and falls back to a fixed path when no name is given.
 * The method is static and synchronized, so concurrent callers in the same JVM never interleave
 * their lines. Failures are reported through the commons logger and never thrown to the caller.
 */
package it.pisa.seldelor.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogFile
{
   //-- IMPOSTO LOGGER --
	private static final Log LOG = LogFactory.getLog(LogFile.class);
	
	public static synchronized void write(String fileName, String msg)
	{
		String file = "/home/seldelor/applicazioni/logfile.log";
		if (fileName != null && !fileName.equals(""))
			file = fileName;
		
		Calendar now = Calendar.getInstance();
		
		// Produces yyyy/MM/dd HH:mm:ss|msg; one is added to the month because Calendar months
		// start at 0.
		String toPrint = new StringBuffer(String.valueOf(now.get(Calendar.YEAR)))
			.append("/").append(twodigit(now.get(Calendar.MONTH) + 1))
			.append("/").append(twodigit(now.get(Calendar.DAY_OF_MONTH)))
			.append(" ").append(twodigit(now.get(Calendar.HOUR_OF_DAY)))
			.append(":").append(twodigit(now.get(Calendar.MINUTE)))
			.append(":").append(twodigit(now.get(Calendar.SECOND)))
			.append("|").append(msg).append("\n")
			.toString();
		
		try
		{
			// The true flag opens the file in append mode, and the finally block closes it even
			// when the write fails.
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			try
			{
				out.write(toPrint);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			LOG.error(new StringBuffer("write(").append(file).append(",")
					.append(msg).append("): ").append(e).toString());
		}
	}
	
	/**
	 * Zero-pads 0 to 9, so 7 becomes 07; values of 10 or more and negative values are returned
	 * unchanged.
	 */
	private static String twodigit(int v)
	{
		if (v >= 0 && v <= 9)
			return new StringBuffer("0").append(v).toString();
		else
			return new StringBuffer().append(v).toString();
	}
}
