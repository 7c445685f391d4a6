/*
 * Receives a serialized request vector holding a key name, a method name and an argument vector,
 * rewrites the input-file argument and checks that the key is exported. It then invokes the named
 * method through util with the input and output directories appended. The first element of the
 * returned vector, or the first Throwable met, is written back through writeResult on an
 * ObjectOutputStream opened on the response.
 */
package it.pisa.seldelor.gprs2;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvFileRouterServlet extends AbstractFileRouterServlet {
	private static final long serialVersionUID = -7865156114568480413L;
    public EnvFileRouterServlet() {
    	super("EnvFileRouterServlet");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	String keyName = null;
    	String methodName = null;
    	Vector arg = null;
    	Throwable exres = null;
    	try {
    		Vector v;
    		
    		v = util.getParameter(req);
    		keyName    = (String) v.get(0);
    		methodName = (String) v.get(1);
    		arg = (Vector) v.get(2);
    		LOG.info(myServletName + ".doPost() parameters: ejb = " + keyName + ", method = " + methodName);
    		// Index 1 of arg must hold the input file name; it is replaced by the value from
    		// elaboraFileIn before the call.
    		String filein = (String) arg.elementAt(1);
    		arg.set(1, elaboraFileIn(filein));
    	} catch (Throwable ex) {
    		exres = logNewException(myServletName + ".doPost(): Errore in acquisizione parametri: " + ex.getMessage(), ex);
    	}
    	if (exres == null) {
    		// controllo che l'ejb sia esportato
    		if (!util.isExported(keyName)) {
    			exres = logNewException(myServletName + ".doPost(): Accesso a " + keyName + " non autorizzato!");
    		}
    	}

    	// Opened whether or not an error occurred, since an error is also sent back as the result.
    	ObjectOutputStream oos = new ObjectOutputStream(res.getOutputStream());
    	Object objres = null;
    	Object ores = null;
    	if (exres == null) {
        	long startTime = auditStart(keyName, methodName, arg);
    		try {
    			String inDir = getServletContext().getInitParameter("inputFileDirectoryPath");
    			String ouDir = getServletContext().getInitParameter("outputFileDirectoryPath");

    			// The directories are appended after the caller's arguments, so with a
    			// three-element arg they sit at indexes 3 and 4, and the debug line below reads
    			// index 3.
    			arg.add(inDir);
        		arg.add(ouDir);

    			if (LOG.isDebugEnabled()) LOG.debug("doPost(): INDIR[" + arg.get(3).getClass() + "]");
    			objres = util.invoke(keyName, methodName, arg);

    			Vector vres = (Vector) objres;
    			ores = vres.get(0);
    			if (LOG.isDebugEnabled()) LOG.debug("doPost(): ores[" + ores + "]");
    		} catch (Throwable ex) {
    			// errore durante l'invocazione dello EJB
    			LOG.error("Errore nell'ejb = " + keyName + ", method = " + methodName + ": " + ex.getMessage(), ex);
    			exres = ex;
    		}
    		// auditEnd runs after failures too, but only when auditStart was called.
    		auditEnd(keyName, methodName, startTime);
    	}
		writeResult(keyName, methodName, oos, (exres != null) ? exres : ores);
	}
}
