/*
 * Routes a POST to a class or EJB through GprsUtil, reading the call's input from a file named in
 * the request and writing its outputs to files. Parameter and authorization errors are thrown as
 * ServletException. A failure of the invocation itself is serialized to the client instead, and a
 * start record and an elapsed-time record are appended through LogFile around the call. The util
 * and config fields are only set by inizializza. doGet, doPost, elaboraFileIn and writeFileOut all
 * use them, so inizializza has to run first. Input and output names are resolved under directories
 * taken from servlet context init parameters, and fileInDir checks them.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.util.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileRouterTp2Servlet: servlet interfaccia per interrogare classi o
 * EJB esportati, con dati di ingresso letti da file e risultati scritti su file.
 */
public class FileRouterTp2Servlet extends HttpServlet {
  /**
   * One logger per instance, keyed by the runtime class, so a subclass logs under its own name.
   */
  protected Log LOG = LogFactory.getLog (getClass());	// considerare la possibilita' di trasformare in static

  protected GprsUtil util = null;

  static final String MYOWNER = "Example Software S.r.l. - www.software.example";
  /**
   * Used as the prefix of error messages and in getServletInfo. Subclasses replace it through
   * setServletName.
   */
  private String myServletName = "GPRouterServlet";

  protected void setServletName (String s) 
  {
	  myServletName = s;
  }

  ServletConfig config;

  /**
   * util is created only on the first call. Later calls keep it but overwrite config.
   */
  public void inizializza (ServletConfig conf) throws Exception {

	  if (util == null) 
		  util = new GprsUtil (getClass().getClassLoader ());

	  config = conf;
  }

  protected void doGet (HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

	  util.generateInfoPage (req, res);
  }

///////////////////////////////////// doPost() /////////////////////////////////

  protected void doPost (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
	  
    // estrae i param. dalla request
    String			keyName = null;
    String			methodName = null;
    Vector			arg = null;
    // Output file names, taken from element 2 of the argument vector. Index f of this array pairs
    // with index f of the returned outputs.
    Object[]		arrfout = null;
    
    try {
      Vector v = util.getParameter (req);
      keyName    = (String)v.elementAt (0);
      methodName = (String)v.elementAt (1);
      arg = (Vector)v.elementAt (2);

	  LOG.info (new StringBuffer()
			  .append ("doPost(): ").append (keyName).append (".").append (methodName).toString ());
      
	  // legge dal file e copia in ingresso
	  String filein = (String)arg.elementAt (1);
	  arrfout = (Object[])arg.elementAt (2);
	  String fileout = (String)arrfout[0];
      // Swaps the input file name for the array of its lines before the call.
      arg.setElementAt (elaboraFileIn (filein), 1);
    } catch (Exception ex) {
		String msg = new StringBuffer()
			.append (myServletName).append (".doPost(): ")
			.append ("Errore in acquisizione parametri: ")
            .append (ex.getMessage()).toString ();
		util.debugMessage (msg);
        // Only the message is kept, so the client gets an HTTP error and no serialized object.
        throw new ServletException (msg);
    }
    // Only keys that util reports as exported are invoked.
    if (!util.isExported (keyName)) {
		String msg = new StringBuffer()
			.append (myServletName).append (".doPost(): Accesso a ")
            .append (keyName).append (" non autorizzato!").toString ();
		util.debugMessage (msg);
		throw new ServletException (msg);
    }
    
    // Scrive i risultati dell'invocazione
    ObjectOutputStream oos = new ObjectOutputStream (res.getOutputStream ());
    Object objres = null;
    Object ores = null;
    
    try {
    	// Records the call before invoking it. A failed log write is only logged, so the
    	// invocation still goes ahead.
    	LogFile.write ("/home/batchuser/applicazioni/batch.log", 
    		new StringBuffer ("0|")
    		  .append (keyName).append ("|").append (methodName).append ("|").append (arg).append ("|").toString ());
    } catch (Exception ex) {
    	LOG.error (new StringBuffer ("doPost(0): ").append (ex).toString ());
    }
    long startTime = System.currentTimeMillis ();
    try {
		objres = util.invoke (keyName, methodName, arg);
		Vector vres = (Vector)objres;
		Object[] arrout = (Object[])vres.elementAt (0);
		// Iterates over every name, but the guard below skips names without a matching output. For
		// example, 3 names and 2 arrays write only the first two files.
		for (int f = 0; f < arrfout.length; f++) {
	        // riceve copia in uscita dal file
			String fileout = (String)arrfout[f];
			if (f < arrout.length)
				writeFileOut ((Object[])arrout[f], fileout);
        }
        ores = vres.elementAt (1);
    } catch (Exception ex) {
		String msg = new StringBuffer()
			.append (myServletName).append (".doPost(): ")
			.append ("Elaborazione: ").append (ex).toString ();
		util.debugMessage (msg);
		// The exception itself becomes the reply, and the method returns early, so no elapsed-time
		// record is written.
		oos.writeObject (ex);
		oos.flush ();
		return;
    } finally {
    	// Runs after the invocation on success and on failure, including before the early return
    	// above.
    	System.gc ();
    }
    long stopTime = System.currentTimeMillis ();
    // Wall-clock milliseconds spent in invoke and in writing the output files.
    long elapsedTime = stopTime - startTime;
    try {
    LogFile.write ("/home/batchuser/applicazioni/batch.log", 
    		new StringBuffer ()
      		  .append (elapsedTime).append ("|")
      		  .append (keyName).append ("|").append (methodName).append ("|").toString ());

    } catch (Exception ex) {
    	LOG.error (new StringBuffer ("doPost(").append (elapsedTime).append ("): ").append (ex).toString ());
    }
    try {
		// The reply is element 1 of the returned vector. A serialization error becomes a
		// ServletException, and the flush in finally still pushes out whatever was written.
		oos.writeObject (ores);
    } catch (Exception ex) {
		String msg = new StringBuffer()
			.append (myServletName).append (".doPost(): ")
			.append ("Risultati: ").append (ex.getMessage()).toString ();
		util.debugMessage (msg);
		throw new ServletException (msg);
    } finally {
    	oos.flush ();
    }
  }

  public String getServletInfo () {
    return new StringBuffer()
    	.append (MYOWNER).append (" - ").append (myServletName)
    	.append (": autoprobing servlet interface to Class/EJB.").toString ();
  }
  
  ////////////////////////// elaboraFileIn ////////////////////////////////////

	/* Legge le righe del file di ingresso specificato (filein) e le
	   restituisce come array; se il nome e' vuoto restituisce un array vuoto.
	*/
   private Object[] elaboraFileIn (String filein)
     throws Exception {
    
    // preleva dal file contenuto in ingresso
    Vector	lines = new Vector ();
    try {
		// A null or blank name yields an empty array without touching the file system.
		if (filein != null && !filein.trim ().equals (""))
		{
	  		// The directory comes from the context init parameter, falling back to a fixed
	  		// default. The name is joined to it with "/" and then checked by fileInDir.
	  		String dirName = config.getServletContext ().getInitParameter ("inputFileDirectoryPath");
	  		if (dirName == null)
	  			dirName = "/tmp/";
	  		FileReader fileReader = new FileReader (fileInDir (new File (dirName + "/"), new StringBuffer ()
		          .append (dirName).append ("/").append (filein).toString ()));
	  		BufferedReader reader = new BufferedReader (fileReader);
	  		String line = "";
	  		try {
	  		// Each line is stored without its terminator, in file order.
	  		while ((line = reader.readLine ()) != null) {
              	lines.addElement (line);
	  		}
	  		} finally {
	  			reader.close ();
	  		}
		}
    	return (lines.toArray ());
    } catch (FileNotFoundException f) {
	    // A missing file is reported with only the requested name. Other errors are rethrown as
	    // IOException carrying just the original message.
	    LOG.error (new StringBuffer ("writeFileOut(").append (filein).append ("): ").append (f).toString ());
      throw (new FileNotFoundException ("File "+filein+" non trovato"));
    } catch (IOException io) {
   		LOG.error (new StringBuffer ("writeFileOut(").append (filein).append ("): ").append (io).toString ());
      throw (new IOException (io.getMessage ()));
    } catch (Exception e) {
   		LOG.error (new StringBuffer ("writeFileOut(").append (filein).append ("): ").append (e).toString ());
      throw (new IOException (e.getMessage ()));
    }
  };
	
	////////////////////////// writeFileOut ////////////////////////////////////

	 private void writeFileOut (Object[] arr, String fileout)
		 throws IOException, FileNotFoundException {
	    try {
		// A null or blank name skips this output without creating a file.
		if (fileout == null || fileout.trim ().equals (""))
			return;
		
	  	String dirName = config.getServletContext ().getInitParameter ("outputFileDirectoryPath");
	  	if (dirName == null)
	  		dirName = "/tmp/";
	    FileOutputStream fileOutStr =
	      new FileOutputStream (fileInDir (new File (dirName + "/"), new StringBuffer ()
	          .append (dirName).append ("/").append (fileout).toString ()));
	    PrintStream printStream = new PrintStream (fileOutStr);
	    for (int i=0 ; i < arr.length; i++)
	        printStream.print (arr[i]);
	    fileOutStr.close ();
	    printStream.close ();
	    } catch (FileNotFoundException f) {
	    	// Each failure is logged with the file name and rethrown. Errors other than a missing
	    	// file are converted to an IOException with the original message.
	    	LOG.error (new StringBuffer ("writeFileOut(").append (fileout).append ("): ").append (f).toString ());
	      throw (new FileNotFoundException ("File "+fileout+" non trovato"));
	    } catch (IOException io) {
	   		LOG.error (new StringBuffer ("writeFileOut(").append (fileout).append ("): ").append (io).toString ());
	      throw (new IOException (io.getMessage ()));
	    } catch (Exception e) {
	   		LOG.error (new StringBuffer ("writeFileOut(").append (fileout).append ("): ").append (e).toString ());
	      throw (new IOException (e.getMessage ()));
	    }
	  };

	/**
	 * Same containment check as in the other servlet, but it builds the File from a joined path
	 * string. For example, "dir/../../x" resolves outside dir and is rejected with an IOException.
	 */
	private static File fileInDir (File dir, String path)
		throws IOException {
		File file = new File (path);
		String dirPath = dir.getCanonicalPath ();
		String prefix = dirPath.endsWith (File.separator) ? dirPath : dirPath + File.separator;
		if (!file.getCanonicalPath ().startsWith (prefix))
			throw new IOException ("File " + path + " non valido");
		return file;
	}
}
