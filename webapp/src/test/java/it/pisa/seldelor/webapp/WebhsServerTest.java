/*
 * Calls the application's JRPC beans over HTTP through the client locators, and the /download and
 * /xlimage servlets through HttpURLConnection. jrpc builds bean addresses under the base, and
 * login opens a session for procedure WEBHS. Each test logs in again and passes the returned
 * SessionData to every call. The tests create, read, change and delete their own exam and
 * document, and check that a second user of the same group can read them but neither change nor
 * delete them.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.jrpc.client.LoginLocator;
import it.pisa.seldelor.jrpc.common.LoginInterface;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.common.DocumentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;
import it.pisa.seldelor.webhs.data.TipoAccertamento;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Date;

import org.junit.Test;

/** I bean JRPC, il download e il redirect XLImage dell'applicazione web avviata. */
public class WebhsServerTest {

	static String jrpc(String bean) throws Exception {
		return ServerDiProva.base() + "/jrpc/" + bean;
	}

	static SessionData login(String utente, String password) throws Exception {
		// Credentials go as an array of user, password and procedure, the same form the other
		// calls take as a session.
		return LoginLocator.connect(jrpc("LOGIN")).login(new Object[] { utente, password, "WEBHS" });
	}

	@Test
	public void loginDaUnaSessioneERifiutaLaPasswordErrata() throws Exception {
		LoginInterface login = LoginLocator.connect(jrpc("LOGIN"));
		SessionData sessione = login.login(new Object[] { "MROSSI", "PASSWORD", "WEBHS" });
		assertNotNull(sessione.getSessionId());
		assertEquals("MROSSI", login.getUser(sessione).getKUser());
		try {
			login.login(new Object[] { "MROSSI", "SBAGLIATA", "WEBHS" });
			fail("password errata accettata");
		} catch (RemoteException atteso) {
		}
		try {
			// A File is not an accepted session class. The call must fail, and the message must
			// not be the one for an unrecognized format.
			login.getUser(new java.io.File("MROSSI"));
			fail("classe fuori elenco accettata");
		} catch (RemoteException atteso) {
			assertFalse(atteso.getMessage(), atteso.getMessage().contains("formato non riconosciuto"));
		}
	}

	@Test
	public void esameInseritoTrovatoModificatoECancellato() throws Exception {
		SessionData rossi = login("MROSSI", "PASSWORD");
		AccertamentoInterface acc = AccertamentoLocator.connect(jrpc("ACCERTAMENTO"));
		Accertamento nuovo = new Accertamento();
		nuovo.setCodiceAccertamento("ACC-PROVA");
		nuovo.setDataAccertamento(Date.valueOf("2024-05-10"));
		nuovo.setDescrizAccertamento("Visita");
		nuovo.setTipoAccertamento(new TipoAccertamento("ECG", "Elettrocardiogramma"));
		nuovo.setPaziente(new Paziente("Luca", "Bianchi", "BNCLCU80A01G702Y", "M", "050026", "Pisa", Date.valueOf("1980-01-01")));
		acc.insert(rossi, nuovo);

		RicercaAccertamenti perPaziente = new RicercaAccertamenti();
		perPaziente.setCodiceFiscalePaziente("BNCLCU80A01G702Y");
		// The inserted exam is searched for twice, by tax code and then by date range, and each
		// search must find only that exam.
		Accertamento[] trovati = acc.find(rossi, perPaziente);
		assertEquals(1, trovati.length);
		assertEquals("Bianchi", trovati[0].getPaziente().getCognomePaziente());
		assertEquals("Pisa", trovati[0].getPaziente().getComuneNascitaPaziente());

		RicercaAccertamenti perData = new RicercaAccertamenti();
		// The date range is a two-element array holding the start and the end.
		perData.setIntervalloDataAccertamento(new java.util.Date[] { Date.valueOf("2024-05-01"), Date.valueOf("2024-05-31") });
		trovati = acc.find(rossi, perData);
		assertEquals(1, trovati.length);
		assertEquals("ACC-PROVA", trovati[0].getCodiceAccertamento());

		trovati[0].setDescrizAccertamento("Visita di controllo");
		// update returns the stored exam, so the changed description must come back.
		assertEquals("Visita di controllo", acc.update(rossi, trovati[0]).getDescrizAccertamento());

		// LBIANCHI e' nel gruppo di MROSSI: la maschera RWDR----- gli lascia la sola lettura
		SessionData bianchi = login("LBIANCHI", "PASSWORD");
		// The second user can read the exam, but deleting it must raise a RemoteException.
		assertEquals("Visita di controllo", acc.get(bianchi, "ACC-PROVA").getDescrizAccertamento());
		try {
			acc.delete(bianchi, "ACC-PROVA");
			fail("cancellazione senza diritti accettata");
		} catch (RemoteException atteso) {
		}

		acc.delete(rossi, "ACC-PROVA");
		// After deletion, exists is false and get returns null rather than throwing.
		assertFalse(acc.exists(rossi, "ACC-PROVA"));
		assertNull(acc.get(rossi, "ACC-PROVA"));
	}

	@Test
	public void numeroDelDatabaseArrivaAlBeanSenzaPerdereLaFrazione() {
		// A decimal converted to a primitive double keeps its fraction; converted to BigDecimal,
		// it stays unchanged.
		assertEquals(new Double(3.75), DBDriver.convertSQL2Java(new BigDecimal("3.75"), Double.TYPE));
		assertEquals(new BigDecimal("5"), DBDriver.convertSQL2Java(new BigDecimal("5"), BigDecimal.class));
	}

	@Test
	public void documentoCaricatoScaricatoECancellato() throws Exception {
		SessionData rossi = login("MROSSI", "PASSWORD");
		DocumentoInterface documenti = DocumentoLocator.connect(jrpc("DOCUMENTO"));
		byte[] contenuto = "referto dell'esame ACC0001".getBytes("UTF-8");
		Documento doc = documenti.insert(rossi, new Documento("ACC0001", "referto", "txt", new Long(contenuto.length)));
		String url = doc.getUrlDocumento();
		// The file address is expected to start with the address of the FTP bean followed by '#'.
		assertTrue(url, url.startsWith(jrpc("FTP#")));

		FTPInterface ftp = FTPLocator.connect(url);
		// The flags are combined with a bitwise OR, and the write starts at offset 0.
		ftp.upload(rossi, url, FTPInterface.FTP_FLAG_CREATE | FTPInterface.FTP_FLAG_FLUSH, 0, new ByteArrayInputStream(contenuto));
		ByteArrayOutputStream letto = new ByteArrayOutputStream();
		ftp.download_to(rossi, url, 0, FTPInterface.FTP_LEN_UNLIMITED, letto);
		assertArrayEquals(contenuto, letto.toByteArray());

		// il gruppo legge ma non scrive
		SessionData bianchi = login("LBIANCHI", "PASSWORD");
		try {
			// The second user may read but not write, so the upload must fail.
			ftp.upload(bianchi, url, FTPInterface.FTP_FLAG_CREATE, 0, new ByteArrayInputStream(new byte[] { 1 }));
			fail("scrittura senza diritti accettata");
		} catch (RemoteException atteso) {
		}

		// /download con un intervallo di byte
		HttpURLConnection c = (HttpURLConnection) new URL(ServerDiProva.base() + "/download?session_id=" + rossi.getSessionId()
				+ "&file_url=" + URLEncoder.encode(url, "UTF-8")).openConnection();
		// The range is inclusive: bytes 0 to 6 are the first 7 bytes, exactly the word checked
		// below, with status 206 for partial content.
		c.setRequestProperty("Range", "bytes=0-6");
		assertEquals(206, c.getResponseCode());
		assertEquals("referto", leggi(c.getInputStream()));

		// Il redirect al server XLImage punta alla cartella del file
		String id = doc.getIdDocumento();
		c = (HttpURLConnection) new URL(ServerDiProva.base() + "/xlimage?session_id=" + rossi.getSessionId()
				+ "&file_url=" + URLEncoder.encode("FTP#FTPFS#" + id, "UTF-8")).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String dove = c.getHeaderField("Location");
		assertTrue(dove, dove.startsWith("http://localhost:7711/closer/") && dove.endsWith("/" + id + "?cmd=src"));
		// The segment between the fixed prefix and the last slash names the storage folder where
		// the file must exist.
		String cartella = dove.substring("http://localhost:7711/closer/".length(), dove.lastIndexOf('/'));
		assertTrue(new File("webapp/target/webhs-storage/" + cartella, id).isFile());

		documenti.delete(rossi, id);
		assertFalse(documenti.exists(rossi, id));
		assertNull(documenti.get(rossi, id));
		// Deleting the document must also remove its file from storage.
		assertFalse(new File("webapp/target/webhs-storage/" + cartella, id).exists());
	}

	/**
	 * Reads until read returns 0 or less, closes the stream and decodes the bytes as UTF-8.
	 */
	static String leggi(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
