package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.profile2.myLogin;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Archivio delle stampe accodate, esportato dal router con la chiave "JOBEJB" (Report2RouterServlet,
 * FileMaker2, client_db.execReportSubmit). Il router crea un'istanza a ogni chiamata: i lavori
 * stanno in memoria, in una tabella statica, e i metodi sono statici.
 */
public class JobContainer {

	private static final Log LOG = LogFactory.getLog(JobContainer.class);

	static final String IN_CORSO = "IN CORSO";
	static final String PRONTO = "PRONTO";
	static final String ERRORE = "ERRORE";

	/** jobid (Integer) -> Lavoro, in ordine di jobid */
	private static final TreeMap lavori = new TreeMap();
	private static int ultimoId = 0;

	private static class Lavoro {
		Integer id;
		String jobkey = UUID.randomUUID().toString();
		String kuser;
		String kproc;
		String descrizione;
		String formato;
		Date inizio = new Date();
		Date fine;
		String stato = IN_CORSO;
		Vector documenti;
	}

	/**
	 * Registra un nuovo lavoro; jobInfo contiene "descrizione#formato".
	 */
	public static synchronized Integer getNewJobId(myLogin login, String titolo, Vector jobInfo) {
		Lavoro l = new Lavoro();
		l.id = new Integer(++ultimoId);
		l.kuser = login.getUser();
		l.kproc = titolo;
		String info = (String) jobInfo.elementAt(0);
		l.descrizione = info.substring(0, info.lastIndexOf('#'));
		l.formato = info.substring(info.lastIndexOf('#') + 1);
		lavori.put(l.id, l);
		return l.id;
	}

	public static synchronized String getJobKey(myLogin login, Integer jobid) {
		return ((Lavoro) lavori.get(jobid)).jobkey;
	}

	public static synchronized void setError(myLogin login, Integer jobid, String msg) {
		LOG.warn("setError(" + jobid + "): " + msg);
		Lavoro l = (Lavoro) lavori.get(jobid);
		l.stato = ERRORE;
		l.fine = new Date();
	}

	/**
	 * Con status "ready" il lavoro e' pronto; con altri stati (es. "rendering") resta in corso.
	 */
	public static synchronized void setDocument(myLogin login, Integer jobid, String status, Vector documenti) {
		Lavoro l = (Lavoro) lavori.get(jobid);
		l.documenti = documenti;
		if ("ready".equals(status)) {
			l.stato = PRONTO;
			l.fine = new Date();
		}
	}

	/**
	 * I lavori dell'utente filtro.get("kuser"), una Hashtable per lavoro.
	 */
	public static synchronized Vector query(myLogin login, Hashtable filtro) {
		SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat ora = new SimpleDateFormat("HH:mm:ss");
		Vector righe = new Vector();
		for (Iterator i = lavori.values().iterator(); i.hasNext();) {
			Lavoro l = (Lavoro) i.next();
			if (!filtro.get("kuser").equals(l.kuser))
				continue;
			Hashtable h = new Hashtable();
			h.put("jobid", l.id);
			h.put("jobkey", l.jobkey);
			h.put("kproc", l.kproc);
			h.put("descrizione", l.descrizione);
			h.put("data_inizio", data.format(l.inizio));
			h.put("ora_inizio", ora.format(l.inizio));
			if (l.fine != null) {
				h.put("data_fine", data.format(l.fine));
				h.put("ora_fine", ora.format(l.fine));
			}
			h.put("stato", l.stato);
			righe.addElement(h);
		}
		return righe;
	}

	/**
	 * Formato, modalita' di rimozione e documento n-esimo (null finche' il lavoro non e' pronto).
	 */
	public static synchronized Vector getDocument(myLogin login, String jobkey, Integer n) throws FileNotFoundException {
		Lavoro l = trova(jobkey);
		Vector v = new Vector();
		v.addElement(l.formato);
		v.addElement("rimuovere");
		v.addElement(PRONTO.equals(l.stato) ? l.documenti.elementAt(n.intValue()) : null);
		return v;
	}

	public static synchronized void removeDocument(myLogin login, String jobkey) throws FileNotFoundException {
		lavori.remove(trova(jobkey).id);
	}

	/**
	 * Vero quando il lavoro e' finito, pronto o in errore.
	 */
	public static synchronized boolean isReadyJob(myLogin login, Hashtable h) throws FileNotFoundException {
		return !IN_CORSO.equals(trova((String) h.get("jobkey")).stato);
	}

	private static Lavoro trova(String jobkey) throws FileNotFoundException {
		for (Iterator i = lavori.values().iterator(); i.hasNext();) {
			Lavoro l = (Lavoro) i.next();
			if (l.jobkey.equals(jobkey))
				return l;
		}
		throw new FileNotFoundException("Elaborato " + jobkey + " non trovato");
	}
}
