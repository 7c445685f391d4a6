/*
 * Calls the /router endpoint with serialized requests to the exported JOBEJB component: a new job
 * id, then its key, each call carrying a user login. A component that is not exported comes back
 * as an exception object, and a GET on /router lists exported components and methods. The second
 * test goes through clientToDBInterface after profile.login, where a server error becomes a thrown
 * CariException.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.clientInterf2.clientToDBInterface;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.profile2.myLogin;
import it.pisa.seldelor.profile2.profile;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Il router /router come lo registra web.xml, con JOBEJB esportato. */
public class GPRouterTest {

	/**
	 * Two calls in order: getNewJobId with a title and "name#type" info, then getJobKey for that
	 * id; every call creates a new job.
	 */
	private static String nuovoLavoro(String router) throws Exception {
		myLogin login = new myLogin();
		login.put("MROSSI", "PASSWORD");
		Vector info = RouterDiProva.vettore("Elenco#application/pdf");
		Integer id = (Integer) RouterDiProva.chiama(router, "JOBEJB", "getNewJobId", RouterDiProva.vettore(login, "Elenco", info));
		return (String) RouterDiProva.chiama(router, "JOBEJB", "getJobKey", RouterDiProva.vettore(login, id));
	}

	@Test
	public void chiamataSerializzataAUnComponenteEsportato() throws Exception {
		String router = ServerDiProva.base() + "/router";
		assertTrue(nuovoLavoro(router).length() > 0);
		// NESSUNO is not exported, so the router answers with an exception naming it.
		Object rifiuto = RouterDiProva.chiama(router, "NESSUNO", "query", new Vector());
		assertTrue(String.valueOf(rifiuto), rifiuto instanceof Exception
				&& ((Exception) rifiuto).getMessage().contains("Accesso a NESSUNO non autorizzato"));
		Hashtable h = new Hashtable();
		h.put("jobkey", nuovoLavoro(router));
		// A job key together with a File, sent with an empty login, is answered with an exception.
		h.put("file", new java.io.File("elenco.pdf"));
		Object fuoriElenco = RouterDiProva.chiama(router, "JOBEJB", "isReadyJob", RouterDiProva.vettore(new myLogin(), h));
		assertTrue(String.valueOf(fuoriElenco), fuoriElenco instanceof Exception);
		String pagina = ServerDiProva.get("/router");
		assertTrue(pagina, pagina.contains("Chiave: <b>JOBEJB</b>") && pagina.contains("getNewJobId()"));
	}

	@Test
	public void trasportoDelClientEErroreDelServerComeCariException() throws Exception {
		String router = ServerDiProva.base() + "/router";
		String jobkey = nuovoLavoro(router);
		// The connection class is set before login so that the client sends its requests through
		// that servlet transport.
		profile.putParameter(profile.CONNECTION, "it.pisa.seldelor.io2.connGprsMotherServlet");
		profile.login("MROSSI", "PASSWORD");
		clientToDBInterface client = new clientToDBInterface();
		Hashtable h = new Hashtable();
		h.put("jobkey", jobkey);
		// A newly created job is not ready yet, so FALSE comes back.
		assertEquals(Boolean.FALSE, client.execReqObject("isReadyJob", router + "#JOBEJB", h));
		h.put("jobkey", "sconosciuto");
		try {
			// An unknown key makes the server fail, turned into CariException with the reversible
			// error code and the server's "File non trovato" message.
			client.execReqObject("isReadyJob", router + "#JOBEJB", h);
			fail();
		} catch (CariException e) {
			assertEquals(CariException.ERRORE_REVERSIBILE, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("File non trovato"));
		}
	}
}
