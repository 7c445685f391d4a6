/*
 * Serves POST calls that name a key, a method and an argument Vector, and sends back one
 * serialized result. util.getParameter reads the parameters, util.isExported checks the key,
 * util.invoke makes the call between auditStart and auditEnd, and writeResult sends either the
 * return value or an error object. objres also acts as an error flag: once it holds a value, the
 * later steps are skipped and that value becomes the reply. For keys where util.isIsasEnv holds,
 * one more argument is appended: the caller's remote address, or an empty string when an unlock
 * file is found. destroy calls "destroy" on the key that util.getIsasEnvName returns.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.profile2.myLogin;

import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GPRouterServlet extends AbstractRouterServlet
{
    private static final long serialVersionUID = -1108050357438381782L;

    public GPRouterServlet()
    {
        super("GPRouterServlet");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        String keyName    = null;
        String methodName = null;
        Vector arg        = null;
        Object objres     = null;
        
        try {
            // The parameter list is positional: index 0 is the key, 1 the method name and 2 the
            // argument Vector. A short list or a wrong type throws, and the catch turns that into
            // the error reply.
            Vector params = util.getParameter(req);
            keyName = (String) params.get(0);
            methodName = (String) params.get(1);
            arg = (Vector) params.get(2);
            if (LOG.isInfoEnabled())
               LOG.info(myServletName +
                       ".doPost() parametri: ejb = " + keyName + ", method = " + methodName);
        } catch (Throwable ex) {
        	objres = logNewException(myServletName + ".doPost(): Errore in acquisizione parametri: " + ex.getMessage(), ex);
        }
        
        // The objres == null guard skips the export check after a parameter failure, when keyName
        // may still be null.
        if (objres == null && !util.isExported(keyName))
        	objres = logNewException(myServletName + ".doPost(): Accesso a " + keyName + " non autorizzato!");
        
        // The stream is opened on every path, so even an error reply goes out as a serialized
        // object.
        ObjectOutputStream oos = new ObjectOutputStream(res.getOutputStream());

        if (objres == null)
	        try {
	        	if (util.isIsasEnv(keyName)) {
                    	ServletContext sc = getServletContext();
                        FileReader myfr = null;
                        // meabilitata starts true. Each of the three checks below can clear it,
                        // and each later check is skipped once it is false.
                        boolean meabilitata = true;
                        
                        // the existence of any of these files disables the user mutual exclusion
                	    try {
                	        // A literal "null" value means no file is configured. If the init
                	        // parameter is absent, equals throws NullPointerException, the empty
                	        // catch swallows it, and mutual exclusion stays enabled.
                	        String file = sc.getInitParameter("FileMutuaEs");
                	        if (!file.equals("null")) {
                	            // Opening and at once closing the reader only tests that the file
                	            // exists and can be read. A missing file throws, and that leaves
                	            // the flag unchanged.
                	            myfr = new FileReader(file);
                	            myfr.close();
                                LOG.info(myServletName + " MUTUA ESCLUSIONE UTENTI DISABILITATA!");
                                meabilitata = false;
                	        }
                	    } catch (Throwable e) {}
                	    
                        try {
                            if (meabilitata) {
                                myfr = new FileReader("/tmp/seldelor_unlock_user");
                                myfr.close();
                                LOG.info(myServletName + " MUTUA ESCLUSIONE UTENTI DISABILITATA!");
                                meabilitata = false;
                           }
                        } catch (Throwable e) {}
                        try {
                            if (meabilitata) {
                                myfr = new FileReader("/home/seldelor/seldelor_unlock_user");
                                myfr.close();
                                LOG.info(myServletName + " MUTUA ESCLUSIONE UTENTI DISABILITATA!");
                                meabilitata = false;
                            }
                         } catch (Throwable e) {}
                        
                        
                        // The element becomes the last argument of the invoked method. Because an
                        // empty string takes the address's place, the argument count is the same
                        // either way.
                        if (meabilitata)
	        			    arg.addElement(req.getRemoteAddr());
                        else
                            arg.addElement("");
	        		}
	              
                // auditEnd runs only when invoke returns normally; a throw goes straight to the
                // catch.
                long startTime = super.auditStart(keyName, methodName, getKuser(arg));
                objres = util.invoke(keyName, methodName, arg);
                super.auditEnd(keyName, methodName, startTime);
            } catch (Throwable ex) {
            	LOG.error("Errore nell'ejb = " + keyName + ", method = " + methodName + ": " + ex.getMessage(), ex);
                // The Throwable itself is serialized back as the reply.
                objres = ex;
            }
        writeResult(keyName, methodName, oos, objres);
    }
    
    public void destroy() {
        try {
            String name = util.getIsasEnvName();
            // A null or empty name skips the call. A failure is only logged as a warning, so
            // destroy never throws.
            if (name != null && name.length() > 0) {
                util.invoke(name, "destroy", new Vector());
                LOG.info(myServletName + ".destroy() invocato destroy ICC");            
            } 
        } catch (Throwable ex) {
            LOG.warn(myServletName + ".destroy() errore nel destroy ICC " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns the user of the myLogin at index 0. A null or empty Vector, or any other type at
     * that index, yields "" instead of an exception.
     */
    private String getKuser(Vector v){
    	String user;
    	try{
    		myLogin l=(myLogin)v.get(0);
    		user=l.getUser();
    	}catch(Throwable ex){
    		user="";
    	}
 
    	return user;
    }
}
