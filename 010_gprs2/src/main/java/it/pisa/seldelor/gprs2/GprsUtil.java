package it.pisa.seldelor.gprs2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

public class GprsUtil extends GprsBase {
	
	/**
	 * ClassLoader utilizzato per il recupero degli oggetti.
	 */
	private ClassLoader cl = null;
	
	/**
	 * Crea un oggetto GprsUtil con il ClassLoader di Default.
	 */
	public GprsUtil() {
		init(null);
	}
	
	/**
	 * Crea un oggetto GprsUtil con il ClassLoader specificato.
	 * @param c ClassLoader aggiunto al ClassLoader di Default.
	 */
	public GprsUtil(ClassLoader c) {
		init(c);
	}
	
	/**
	 * Inizializza l'oggetto con il ClassLoader specificato.
	 * @param c ClassLoader aggiuntivo per la ricerca degli oggetti da invocare.
	 */
	public void init(ClassLoader c) {
		cl = c;
	}// init()

	/** Classi che una richiesta serializzata puo' contenere, anche in array: java.lang, java.util, java.math, java.sql e quelle dell'applicazione. */
	private static final Pattern CLASSI_AMMESSE = Pattern.compile("\\[*(L?(java\\.(lang|util|math|sql)\\.[\\w$]+|it\\.(pisa\\.)?seldelor\\.[\\w.$]+);?|[ZBCSIJFD])");

	/**
	 * Apre in lettura una richiesta serializzata: le classi fuori da CLASSI_AMMESSE vengono rifiutate.
	 */
	public static ObjectInputStream leggiRichiesta(InputStream in) throws IOException {
		return new ValidatingObjectInputStream(in).accept(CLASSI_AMMESSE);
	}

	static final String MYOWNER = "Example Software S.r.l. - www.example-software.example";
	static final String MYNAME = "GPRouterServlet";
	/**
	 * Restituisce un Vector con 3 Object: String (classe),String (metodo),Vector (argomenti)
	 * i quali rappresentano la classe, il metodo ed i paramatri passati in input
	 * alla servlet in un oggetto Vector.
	 */
	protected Vector getParameter(HttpServletRequest req) throws Exception {
		ObjectInputStream	ois = null;
		Vector v = new Vector();
		try {
			ois = leggiRichiesta(req.getInputStream());
			v.addElement((String) ois.readObject()); // nome componente
			v.addElement((String) ois.readObject()); // nome metodo
			v.addElement((Vector) ois.readObject()); // parametri vari
		} catch (Throwable ex) {
			throw new Exception("getParameter(): "+ex.getMessage(),ex);
		}
		finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Throwable ex) {
					LOG.warn("getParameter(): errore in ObjectInputStream.close(): "+ex);
				}
			}
		}
		return v;
	}// getParameter()
	
	/**
	 * Genera la pagina HTML con l'elenco dei componenti esportati
	 * ed i loro metodi.
	 */
	public void generateInfoPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Method[]	objmet;
		Object ejb;
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		out.println("<html><head><title>Informazioni su "+MYNAME+"</title></head><body>");
		out.println("<b>"+MYOWNER+"</b><p>");
		out.println("<b>"+MYNAME+"</b><p>");
		for (Enumeration e = htClass.keys(); e.hasMoreElements() ; ) {
			String k = (String) e.nextElement();
			try {
				out.println("Chiave: <b>"+k+"</b>");
				out.println("Tipo  : <b>"+((GprsElement) htClass.get(k)).getActionType()+"</b>");
				out.println("Jndi  : <b>"+((GprsElement) htClass.get(k)).getEjbJndiName()+"</b>");
				out.println("Home  : <b>"+((GprsElement) htClass.get(k)).getEjbHomeName()+"</b>");
				ejb = ((GprsElement) htClass.get(k)).getObject(cl);
				objmet = ejb.getClass().getMethods();	
				out.println("Metodi:<ul>");
				for (int i = 0; i < objmet.length; i++)
					out.println("<li><b>"+objmet[i].getReturnType().getName()+" "+
									 objmet[i].getName()+"()</b>");
				out.println("</ul>");
			} catch (Throwable ex) {
				LOG.error("errore in generateInfoPage("+k+"): "+ex.getMessage(),
					ex);
				out.println("<br>generateInfoPage("+k+"): impossibile trovare la classe o "+
								"l'EJB<br>");
			}
		}
		out.println("</body></html>");
		out.flush();
	}// generateInfoPage()

	/**
	 * Esegue un metodo sul componente in input.
	 * @param k nome componente
	 * @param m nome metodo
	 * @param v vettore parametri
	 */
	public Object invoke(String k, String m, Vector v) throws Exception {
		if (isExported(k)) {
			return ((GprsElement) htClass.get(k)).invokeMethod(cl,m,v);
		}// if
		throw new Exception("GprsUtil.invoke("+k+","+m+
			"): classe non esportata!");
	}// invoke()
	
	private String isasEnvName = "";
	private Hashtable htClass = new Hashtable();
	
	protected boolean isExported(String k) {
		return (htClass.containsKey(k));
	}// isExported()
	
	public void export(int t, String k, String c, String j, String h) {
		htClass.put(k, new GprsElement(t, c, j, h));
	}// export()
	
	/**
	 * Esporta il componente sulla base dei dati disponibili nei  
	 * web.xml.
	 */
	public void exportIsasEnv(int t, String k, String c, String j, String h,
			ServletContext sc, boolean isToSet) {
		exportIsasEnv(t,k,c,j,h,sc);
		if (isToSet) isasEnvName = k;
	}// exportIsasEnv()

	/**
	 * Esporta il componente sulla base dei dati disponibili nei  
	 * web.xml.
	 */
	public void exportIsasEnv(int t, String k, String c, String j, String h,
			ServletContext sc) {
		export(t,k,c,j,h);
		
		Vector vparams = new Vector(4);
		String tmp = sc.getInitParameter("IsasDsn");
		if (tmp == null || "null".equals(tmp)) tmp = "";
		vparams.add(0,tmp);
		vparams.add(sc.getInitParameter("IsasUser"));
		vparams.add(sc.getInitParameter("IsasPassword"));
		vparams.add(sc.getInitParameter("IsasDbType"));
		
		
		String tmp1 = sc.getInitParameter("IsasDbDriver");
		LOG.debug("[IsasDbDriver] = "+tmp1);
		String tmp2 = sc.getInitParameter("IsasDbConnection");
		// solo i primi caratteri della stringa di connessione
		try { LOG.debug("[IsasDbConnection] = "+tmp2.substring(0,6)); }
		catch (Throwable e) { }
		
		try {
			if (tmp1 != null && tmp2 != null) {
				vparams.add(tmp1);
				vparams.add(tmp2);
				invoke(k,"webIsasSetup",vparams);
			} else
				invoke(k,"ejbIsasSetup",vparams);
		} 
		catch (Throwable e) {
			LOG.warn("GprsUtils.exportIsasEnv(): Errore invocando xxxIsasSetup: "+e,e);
		}
	}// exportIsasEnv()

	public boolean isIsasEnv(String keyName) {
		return (isasEnvName.equals(keyName));
	}// isIsasEnv()

	public String getIsasEnvName() {
		return isasEnvName;
	}// getIsasEnvName()

}
