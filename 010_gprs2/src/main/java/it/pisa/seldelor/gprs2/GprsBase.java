/*
 * Provides reflection helpers for subclasses: loading classes by name, optionally through a given
 * ClassLoader; obtaining EJBs through a JNDI home lookup followed by "create"; and calling a
 * method by name with a Vector of arguments. invoke is the shared core, and connectEjb, invokeEjb
 * and invokeClass all route their calls through it. getWebappName derives a label for error
 * messages from a class loader's URLs.
 */
package it.pisa.seldelor.gprs2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GprsBase {

    protected final Log LOG = LogFactory.getLog(getClass());
    
    /**
     * A null loader uses Class.forName(className); otherwise the class is loaded and initialized
     * through the given loader. Any failure is rethrown with the webapp name and class name in its
     * message.
     */
    protected Class load(ClassLoader classLoader, String className) throws Exception {
        Class c = null;
        
        try {
            if (classLoader == null)
                c = Class.forName(className);
            else
                c = Class.forName(className, true, classLoader);
            return c;
        } catch (Exception ex) {
            throw new Exception("GprsBase.load(" + getWebappName(classLoader) +
                    "," + className + "): " + ex, ex);
        }
    }
    
    protected void debugMessage(String m) {
        LOG.info(m);
    }

    /**
     * Looks up jndiName, narrows the result to the home class, calls its no-argument "create" and
     * returns the bean without removing it. A failure while closing the context is only logged.
     */
    protected Object connectEjb(
        ClassLoader classLoader, String jndiName, String homeName
    ) throws Exception {
        Context ctx = null;
        EJBObject ejb = null;

        try {
            ctx = new InitialContext();
            Object objr = ctx.lookup(jndiName);
            Class objc = load(classLoader, homeName);
            EJBHome objh = (EJBHome)
                PortableRemoteObject.narrow(objr, objc);
            ejb = (EJBObject) invoke(objh, objc, "create", null);
        } catch (Throwable ex) {
            throw new Exception("GprsBase.connectEJB(" + jndiName +
                    "," + homeName + ") fallito: " +
                    ex.getMessage(), ex);
        } finally {
    		try {
    			ctx.close();
    		} catch (Throwable ex) {
    			LOG.warn("GprsBase.connectEJB(" + jndiName + "," +
    					homeName + "): errore in InitialContext().close: " +
    					ex.getMessage(), ex);
    		}
    	}            
        return ejb;
    }

    /**
     * Creates a bean the same way as connectEjb, then calls methodName on it. The bean is removed
     * and the context closed on both success and failure. If that cleanup throws, its exception
     * replaces the original one.
     */
    protected Object invokeEjb(
    		ClassLoader classLoader, String jndiName, String homeName, 
    		String methodName, Vector args
    ) throws Exception {
        Context ctx = null;
        EJBObject ejb = null;
        Object obj = null;
        
        try {
            ctx = new InitialContext();

            Object or = ctx.lookup(jndiName);
            Class oc = load(classLoader, homeName);
            EJBHome objhome = (EJBHome) 
                PortableRemoteObject.narrow(or, oc);
            ejb = (EJBObject) invoke(objhome, oc, "create", null);
            obj = invoke(ejb, ejb.getClass(), methodName, args);
        }
        catch (Throwable e) { 

            try {
                if (ejb!= null) ejb.remove();
                if (ctx!=null) ctx.close();
            }catch (Exception ex) {
                throw ex;
            }
            throw e;
        }

        try {
             if (ejb!= null) ejb.remove();
             if (ctx!=null) ctx.close();
             
             return obj;

        }catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds a fresh instance with the no-argument constructor on every call, so no state carries
     * over between calls.
     */
    protected Object invokeClass(
    		ClassLoader classLoader, String className, 
			String methodName, Vector args
    ) throws Exception {
        Class objc = load(classLoader, className);
        Object obj = objc.newInstance();

        return invoke(obj, obj.getClass(), methodName, args);
    }

    /**
     * Takes the first public method whose name matches, whatever its parameter count or types, so
     * overloads are chosen by getMethods order. A null args means no arguments. The cause of an
     * InvocationTargetException is unwrapped; an Exception is rethrown as is, and any other
     * Throwable is wrapped in an Exception. If no name matches, a "metodo non trovato" Exception
     * is thrown.
     */
    protected Object invoke(
    		Object target, Class clazz, 
    		String methodName, Vector args
    ) throws Exception {
        Object robj = null;
        Class[] pType = null;
        
        if (args != null)
            pType = new Class[args.size()];
        try {
           Method[] objmet = clazz.getMethods();
           for (int i= 0; i < objmet.length; i++) {
               if (objmet[i].getName().equals(methodName)) {
                   try {
                      if (args == null)
                          robj = objmet[i].invoke(target, null);
                      else
                          robj = objmet[i].invoke(target, args.toArray());
                   } catch (InvocationTargetException e0) {
                       throw e0.getCause();
                   }
                   // A void method reports the string "OK", so callers always get a non-null value
                   // on success.
                   if (objmet[i].getReturnType().getName().equals("void"))
                       robj = new String("OK");
                   return robj;
               }
            }
            throw new Exception("GprsBase.invoke(" + clazz.getName() +
            		"." + methodName + "): metodo non trovato!");}
        catch(Exception ex) {
            throw ex;
        }
        catch(Throwable tr) {
            throw new Exception("Errore in GprsBase.invoke(" + clazz.getName() +
            		"." + methodName + "): Throwable=" + tr, tr);}
    }

            		
    /**
     * The first URL containing "/webapps/" supplies the name. Otherwise the result is
     * "ClassLoader@" plus the loader's hash code, and a null loader gives null.
     */
    protected static String getWebappName(ClassLoader loader) 
    {
        String webappName = null;
        if (loader instanceof URLClassLoader) {
            URL urls[] = ((URLClassLoader)loader).getURLs();
            for (int i = 0, n = urls.length; i < n && webappName == null; i++)
                webappName = getWebappName0(urls[i]);
        }
        if (loader != null && webappName == null)
            webappName = "ClassLoader@" + loader.hashCode();
        return webappName;
    }

    private static final int _WEBAPPS_LEN = "/webapps/".length();
    private static String getWebappName0(URL webappUrl) 
    {
        if (webappUrl != null) {
            String url = webappUrl.toExternalForm();
            int match = url.indexOf("/webapps/");
            // At least two characters must follow "/webapps/". Example: for
            // "file:/srv/t/webapps/app/WEB-INF/", the substring starts one character before the
            // name and ends at the next slash, giving "/app".
            if (match >= 0 && (match + _WEBAPPS_LEN + 1) < url.length()) {
                int end = url.indexOf(SLASH, match + _WEBAPPS_LEN);
                return url.substring(match + _WEBAPPS_LEN - 1, end);
            }
        }
        return null;
    }
    
    private static final char SLASH = '/';
    private static final String _WEBAPPS_ = "/webapps/";

}
