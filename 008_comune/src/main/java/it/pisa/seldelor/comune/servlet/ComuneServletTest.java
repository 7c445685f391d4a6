/*
 * A test servlet for a registry lookup: at startup it builds an InterrogazioneComuneFactory from a
 * properties file path, then on each request it picks an InterrogazioneComune implementation by
 * the "idcomune" parameter, falling back to "default". Without a "cognome" parameter it writes an
 * HTML search form; with one it runs a family or personal-record query and prints the rows as an
 * HTML table with the elapsed time. The form posts back to this same servlet, doPost hands off to
 * doGet, and the hidden idcomune field carries the chosen implementation across that round trip.
 */
package it.pisa.seldelor.comune.servlet;

import it.pisa.seldelor.comune.InterrogazioneComune;
import it.pisa.seldelor.comune.InterrogazioneComuneFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComuneServletTest extends HttpServlet {

	private static final String NOME_PARAMETRO = "comuniFileProperties";
	private static final String DEFAULT_PROPERTIES = "/home/seldelor/applicazioni/comuni.properties";
	
	public void init(ServletConfig config) throws ServletException {
		System.out.println(">> init di ComuneServlet...");
		// The path is read from the servlet context's init parameters, not from this servlet's own
		// config, and a blank value is treated the same as a missing one.
		String path = config.getServletContext().getInitParameter(NOME_PARAMETRO);
		if(path==null || path.trim().length()==0) {
			path = DEFAULT_PROPERTIES;
			System.out.println(">> parametro '"+NOME_PARAMETRO+"' non presente nel web.xml, lo imposta con il valore di default: '"+DEFAULT_PROPERTIES+"'");
		}
		if(path!=null) {
			// The new instance is not kept; every later lookup goes through the factory's static
			// methods getRealClass and getRealClasses.
			new InterrogazioneComuneFactory(path);
			System.out.println("  >> factory inizializzata...");
			System.out.println("  >> la classi reali sono: "+InterrogazioneComuneFactory.getRealClasses());
		} else {
			System.out.println(">> impossibile impostare il path!");
		}
	}

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	doGet(req, resp);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PrintWriter w = resp.getWriter();
		w.write("<html><head><title>ComuneServlet</title></head><body>");
		InterrogazioneComune ia = null;
 
		// With no idcomune parameter, id is null and is still passed to the factory before the
		// fallback below.
		String id = req.getParameter("idcomune");
		System.out.println(">> richiesto il comune '"+id+"'");
		ia = InterrogazioneComuneFactory.getRealClass(id);
		if(ia==null) {
			// Reassigning id also matters for the form, whose hidden field then carries "default"
			// rather than the unknown value.
			id="default";
			ia = InterrogazioneComuneFactory.getRealClass(id);
		}
		if(ia!=null) {
			// A submitted form sends cognome as an empty string, not null, so any post from the
			// form takes the results branch even with every field blank.
			if(req.getParameter("cognome")==null) {
				scriviForm(w, ia, id);
			} else {
				scriviRisultati(req, w, ia);
			}
		} else {
			w.write("<b>Attenzione:</b> nessuna classe restituita.");
		}
		w.write("</body></html>");
   }

	/**
	 * Each input name here matches a parameter read in scriviRisultati, and the radio buttons
	 * preselect "u" (exact match) over "c" (contains).
	 */
	private void scriviForm(PrintWriter w, InterrogazioneComune ia, String id) {
		w.print("<p>Test della classe: <b>"+ia.getClass().getName()+"</b></p>");
		w.print("<form method=\"post\">");
		w.print("<table>");
		w.print("<tr>");
		w.print("<td>Cognome:</td>");
		w.print("<td><input type=\"text\" name=\"cognome\" /></td>");
		w.print("</tr><tr>");
		w.print("<td>Nome:</td>");
		w.print("<td><input type=\"text\" name=\"nome\" /></td>");
		
		w.print("</tr><tr>");
		w.print("<td>Codice MATRICOLA:</td>");
		w.print("<td><input type=\"text\" name=\"cod_usl\" /></td>");
		
		w.print("</tr><tr>");
		w.print("<td>Codice Fiscale:</td>");
		w.print("<td><input type=\"text\" name=\"afisc\" /></td>");
		
		w.print("</tr><tr>");
		
		w.print("</tr><tr>");
		w.print("<td>Codice Famiglia*:</td>");
		w.print("<td><input type=\"text\" name=\"cod_famiglia\" /></td>");

		w.print("</tr><tr>");
		w.print("</tr><tr>");
		w.print("<td>Tipo interrogazione:</td>");
		w.print("<td><input type=\"radio\" name=\"metodo\" value=\"u\" checked=\"checked\">Esatta</input><input type=\"radio\" name=\"metodo\" value=\"c\">Contiene</input></td>");
		
		w.print("</tr><tr>");
		w.print("<td>Elementi da:</td>");
		w.print("<td><input type=\"text\" name=\"elem_da\" /></td>");

		w.print("</tr><tr>");
		w.print("<td>Elementi a:</td>");
		w.print("<td><input type=\"text\" name=\"elem_a\" /></td>");

		w.print("</tr><tr>");
		w.print("<td colspan=\"2\"><input type=\"hidden\" name=\"idcomune\" value=\""+attributo(id)+"\" /><input type=\"submit\" /></td>");

		w.print("</tr>");
		w.print("</table>");
		w.print("* se è un numero allora lo usa come ID, altrimenti come codice fiscale");
		w.print("</form>");
	}
	private void scriviRisultati(HttpServletRequest req, PrintWriter w, InterrogazioneComune ia) {
		String cognome = req.getParameter("cognome");
		String nome = req.getParameter("nome");
		String matricola = req.getParameter("cod_usl");
		String codFisc = req.getParameter("afisc");
		String metodo = req.getParameter("metodo");
		String codFam =req.getParameter("cod_famiglia");
		
		int da = 1;
		// A missing or non-numeric elem_da leaves the start at 1.
		try{ da = Integer.parseInt(req.getParameter("elem_da")); } catch(NumberFormatException e) {}
		int a = 10;
		// A missing or non-numeric elem_a makes the range a single element, for example elem_da=5
		// with elem_a blank gives 5-5.
		try{ a = Integer.parseInt(req.getParameter("elem_a")); } catch(NumberFormatException e) { a = da; }
		Vector ris = null;
		// Start timestamp in milliseconds; each branch below replaces it with the elapsed time.
		long tempo = (new Date()).getTime();
		try{
			// A non-empty family code takes precedence, and the name, code and range fields are
			// then ignored.
			if(codFam!=null && !codFam.equals("")) {
				// numerico: ID famiglia, altrimenti codice fiscale
				try { 
					// The parse serves only as a numeric test; a value containing letters throws
					// and moves to the codice fiscale lookup.
					Integer.parseInt(codFam);
					ris = (Vector) ia.getFamigliaById(Integer.valueOf(codFam));
					tempo = (new Date()).getTime() - tempo;
				} catch(Exception ex) {
					// The timer is restarted here, so any exception from the ID lookup, not only a
					// parse failure, also ends in the codice fiscale search.
					tempo = (new Date()).getTime();
					ris = (Vector) ia.getFamigliaByCodiceFiscale(codFam);
					tempo = (new Date()).getTime() - tempo;
				}
			} else {
				// The fifth criterion is always passed as null; metodo, da and a come straight
				// from the form.
				ris = ia.getAnagrafiche(nome, cognome, matricola, codFisc, null, metodo, da, a);
				tempo = (new Date()).getTime() - tempo;
			}
		} catch(Exception e) {
			// On any query failure the page shows only this message and no table.
			e.printStackTrace();
			w.print("<p><b>Attenzione:</b> errore durante l'interrogazione.</p>");
			return;
		}
		if(ris==null || ris.size()==0) {
			w.print("<p>Non ci sono risultati con i valori impostati...</p>");
		} else {
			// l'ultimo elemento del vettore contiene il numero totale di risultati
			w.print("Risultati "+da+"-"+a+" di "+ris.elementAt(ris.size()-1)+" ottenuti in "+tempo+" millisecondi");
			w.print("<table border=\"1\">");
			w.print("<tr bgcolor=\"lightgray\">");
			w.print("<td>cod_usl</td>");
			w.print("<td>cognome</td>");
			w.print("<td>nome</td>");
			w.print("<td>afisc</td>");
			w.print("<td>nazione</td>");
			w.print("<td>sesso</td>");
			w.print("<td>comunenas</td>");
			w.print("<td>datans</td>");
			w.print("<td>comune_res</td>");
			w.print("<td>indirizzo_res</td>");
			w.print("<td>cod_famiglia</td>");
			w.print("<td>livello_studio</td>");
			w.print("<td>rapp_parent</td>");
			w.print("<td>peso_parent</td>");
			w.print("<td>professione</td>");
			w.print("<td>status</td>");
			w.print("<td>stato_civile</td>");
			w.print("<td>data_decesso</td>");
			w.print("<td>data_migrazione</td>");
			w.print("<td>quartiere</td>");
			w.print("</tr>");
			// The loop stops one short of the end to skip the trailing total element; each
			// remaining element must be a Hashtable keyed by the column names above.
			for(int i=0; i<ris.size()-1; i++) {
				try{
					System.out.println(" --> genero riga #"+i+" su "+(ris.size()-1));
					Hashtable ht = (Hashtable)ris.elementAt(i);
					w.print("<tr>");
					w.print("<td>"+html(ht.get("cod_usl"))+"</td>");
					w.print("<td>"+html(ht.get("cognome"))+"</td>");
					w.print("<td>"+html(ht.get("nome"))+"</td>");
					w.print("<td>"+html(ht.get("afisc"))+"</td>");
					w.print("<td>"+html(ht.get("nazione"))+"</td>");
					w.print("<td>"+html(ht.get("sesso"))+"</td>");
					w.print("<td>"+html(ht.get("comunenas"))+"</td>");
					w.print("<td>"+html(ht.get("datans"))+"</td>");
					w.print("<td>"+html(ht.get("comune_res"))+"</td>");
					w.print("<td>"+html(ht.get("indirizzo_res"))+"</td>");
					w.print("<td>"+html(ht.get("cod_famiglia"))+"</td>");
					w.print("<td>"+html(ht.get("livello_studio"))+"</td>");
					w.print("<td>"+html(ht.get("rapp_parent"))+"</td>");
					w.print("<td>"+html(ht.get("peso_parent"))+"</td>");
					w.print("<td>"+html(ht.get("professione"))+"</td>");
					w.print("<td>"+html(ht.get("status"))+"</td>");
					w.print("<td>"+html(ht.get("stato_civile"))+"</td>");
					w.print("<td>"+html(ht.get("data_decesso"))+"</td>");
					w.print("<td>"+html(ht.get("data_migrazione"))+"</td>");
					w.print("<td>"+html(ht.get("quartiere"))+"</td>");
					w.print("</tr>");
				} catch(Throwable ee) {
					ee.printStackTrace();
				}
			}
			w.print("</table>");
		}
	}
	private Object html(Object o) {
		// Null or empty values become a non-breaking space so the table cell is not left empty;
		// everything else is escaped.
		if(o==null || "".equals(o.toString())) return "&nbsp;";
		return attributo(o.toString());
	}

	// esegue l'escape dei caratteri speciali per un valore di attributo HTML
	private static String attributo(String s) {
		// A null input returns null instead of an empty string.
		if(s==null) return null;
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Both quote kinds are replaced, so the result fits inside either a double- or
				// single-quoted attribute as well as in element text.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
