package it.pisa.seldelor.webapp;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Componente che i test consegnano ai router (esportato come PROVA da RouterDiProva), con la forma
 * di chiamata che i router si aspettano e che nessuna classe dell'albero ha ancora.
 */
public class ComponenteDiProva {

	/** Se impostato, stampa() attende che il test lo sblocchi. */
	static volatile CountDownLatch attesa;

	/** FileRouterServlet: le righe del file di ingresso in maiuscolo sul primo file di uscita. */
	public Vector maiuscole(Object login, Object[] righe, Object[] uscite) {
		Object[] out = new Object[righe.length];
		for (int i = 0; i < righe.length; i++)
			out[i] = ((String) righe[i]).toUpperCase();
		Vector v = new Vector();
		v.addElement(new Object[] { out });
		v.addElement(righe.length + " righe");
		return v;
	}

	/** Report(2)RouterServlet: il modello con il titolo TITOLO e RIGHE righe. */
	public byte[] stampa(String user, String pwd, Hashtable par, mergeDocument mdoc) throws Exception {
		if (attesa != null)
			attesa.await();
		Hashtable h = new Hashtable();
		h.put("#TITOLO#", par.get("TITOLO"));
		mdoc.writeSostituisci("inizio", h);
		int righe = Integer.parseInt((String) par.get("RIGHE"));
		for (int i = 1; i <= righe; i++) {
			h.put("#RIGA#", "Riga " + i + " di " + user);
			mdoc.writeSostituisci("riga", h);
		}
		mdoc.write("fine");
		mdoc.close();
		return mdoc.get();
	}
}
