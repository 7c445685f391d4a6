/*
 * Handles a POST by unpacking a key, a method name and an argument vector from the request,
 * replacing the second argument (an input file name) with what elaboraFileIn returns, and invoking
 * the named target through util once the key passes the export check. The invocation returns a
 * vector whose first element holds one array per output file and whose second element is the
 * reply. Each array is written as lines under the configured output directory. The reply, or the
 * first failure met, is then serialized back through writeResult, so errors reach the client as
 * the returned object rather than as a servlet exception.
 */
package it.pisa.seldelor.gprs2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileRouterServlet: servlet interfaccia per interrogare classi o
 * EJB esportati, con dati di ingresso letti da file e risultati scritti su file.
 */
public class FileRouterServlet extends AbstractFileRouterServlet
{
	private static final long serialVersionUID = 8892468467992993019L;

	public FileRouterServlet()
	{
		super("FileRouterServlet");
	}
	
///////////////////////////////////// doPost() //////////////////////////////////
	
	protected void doPost (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		String keyName = null;
		String methodName = null;
		Vector arg = null;
		Object[] fileOutNames = null;
		// Holds the first error met. Each later step runs only while it is still null, and at the
		// end it is sent in place of the result.
		Throwable failure = null;
		try
		{
			// estrae i param. dalla request
			Vector v = util.getParameter (req);
			keyName     = (String)v.get (0);
			methodName  = (String)v.get (1);
			arg         = (Vector)v.get (2);

			if (LOG.isInfoEnabled())
			{
				LOG.info (new StringBuffer()
					.append (myServletName)
					.append (".doPost() parametri: ejb = ")
					.append (keyName).append (", method = ")
					.append (methodName).toString());
			}

			// legge dal file e copia in ingresso
			String filein = (String)arg.get (1);
			fileOutNames = (Object[])arg.get (2);
			String fileout = (String)fileOutNames[0];
			
			// Element 1 is replaced in place, so the invoked method receives the value built from
			// the file rather than the file name.
			arg.set (1, elaboraFileIn (filein));
		}
		catch (Throwable ex)
		{
			failure = logNewException (new StringBuffer()
				.append (myServletName).append (".doPost(): ")
				.append ("Errore in acquisizione parametri: ")
				.append (ex.getMessage()).toString(), ex);
		}
		// Skipped when parsing already failed, because keyName may then still be null.
		if (failure == null && !util.isExported (keyName))
		{
			failure = logNewException (new StringBuffer()
				.append (myServletName).append (".doPost(): Accesso a ")
				.append (keyName).append (" non autorizzato!").toString());
		}

		// Created before the invocation so the same stream carries either the result or the
		// failure.
		ObjectOutputStream oos = new ObjectOutputStream (res.getOutputStream());
		Object result = null;
		if (failure == null)
		{
			// auditEnd below always follows, because the catch keeps invocation errors inside this
			// block.
			long startTime = auditStart (keyName, methodName, arg);
			try
			{
				Vector resultVector = (Vector)util.invoke (keyName, methodName, arg);
				Object[] outputs = (Object[])resultVector.get (0);
				
				if (LOG.isDebugEnabled())
				{
					LOG.debug (new StringBuffer ()
						.append ("l'ejb = ").append (keyName)
						.append (", method = ").append (methodName)
						.append (" ha restituito ")
						.append (Arrays.asList (fileOutNames))
						.toString ());
				}
				
				// Writes only as many files as there are both names and outputs. For example, 3
				// names and 2 output arrays write 2 files, and the third name is ignored.
				int count = Math.min (fileOutNames.length, outputs.length);
				for (int f = 0; f < count; f++)
				{
			        // riceve copia in uscita dal file
					String fileout = (String)fileOutNames[f];
					writeFileOut ((Object[])outputs[f], fileout);
		        }
		        // Read only after every file has been written, so a write error turns the reply
		        // into that error.
		        result = resultVector.get (1);
		    }
		    catch (Throwable ex)
		    {
		    	LOG.error (new StringBuffer ("Errore nell'ejb = ")
		    	    .append (keyName).append (", method = ")
		    	    .append (methodName).append (": ")
		    	    .append (ex.getMessage()).toString(), ex);
		    	failure = ex;
		    }
		    
		    auditEnd (keyName, methodName, startTime);
		}
		// Scrive i risultati dell'invocazione
		writeResult (keyName, methodName, oos, 
			(failure != null) ? failure : result);
	}
	
	////////////////////////// writeFileOut ////////////////////////////////////

	private void writeFileOut (Object[] arr, String fileout)
		throws IOException, FileNotFoundException
	{
		// A null or blank name skips this output, so a caller can suppress a file by passing an
		// empty name.
		if (fileout == null || fileout.trim().length() == 0)
		{
			return;
		}
	
		String dirName = getServletContext().getInitParameter ("outputFileDirectoryPath");
		if (dirName == null)
		{
			dirName = "/tmp";
		}
		
		FileOutputStream fileOutStr =
			new FileOutputStream (fileInDir (new File (dirName, ""), new File (dirName, fileout)));
		try
		{
			PrintStream printStream = new PrintStream (fileOutStr);
			int n = arr.length;
			for (int i=0 ; i < n; i++)
			{
				// Each element becomes one line through its toString.
				printStream.println (arr[i]);
			}
			printStream.close ();
		}
		finally
		{
			fileOutStr.close ();
		}
	}

	/**
	 * Canonicalizes both paths and requires the file's path to start with the directory plus a
	 * separator. For example, "../x" under "/data/out" resolves to "/data/x" and is rejected. The
	 * added separator stops "/data/outx/f" from matching "/data/out".
	 */
	private static File fileInDir (File dir, File file)
		throws IOException
	{
		String dirPath = dir.getCanonicalPath ();
		String prefix = dirPath.endsWith (File.separator) ? dirPath : dirPath + File.separator;
		if (!file.getCanonicalPath ().startsWith (prefix))
		{
			throw new IOException ("File " + file.getPath () + " non valido");
		}
		return file;
	}
}
