/*
 * Drives the ZK attachment pages of exams in a headless Chromium. apri loads a .zul page with
 * credentials and the application address in the query, and the helpers wait for ZK's client to go
 * idle before reading rows, tabs and message boxes from the DOM. The tests then check server state
 * through the JRPC and FTP beans rather than the page. One browser, started once, serves all
 * tests, and they share the server's data too, so documents added to ACC0101 or ACC0102 remain for
 * later tests; assertions therefore look for named rows or compare counts before and after.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.common.DocumentoInterface;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Le pagine ZK degli allegati agli esami come ZK le serve (~./ui/webhs/*.zul su /zkau/web),
 * in Chromium senza schermo; le pagine chiamano i bean JRPC dell'applicazione avviata.
 */
public class AllegatiZkTest {

	/**
	 * User, password and procedure, passed first to every JRPC and FTP call; they match what apri
	 * puts in the query.
	 */
	static final Object[] ROSSI = { "MROSSI", "PASSWORD", "WEBHS" };

	static ChromeDriver browser;

	@BeforeClass
	public static void avviaChromium() throws Exception {
		// Needs Chromium and chromedriver at these fixed paths; the fresh temporary profile keeps
		// runs from sharing browser state.
		ChromeOptions opzioni = new ChromeOptions();
		opzioni.setBinary("/usr/bin/chromium");
		opzioni.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		browser = new ChromeDriver(new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).usingAnyFreePort().build(), opzioni);
	}

	@AfterClass
	public static void chiudiChromium() {
		browser.quit();
	}

	/** Apre una pagina come la aprirebbe l'utente, con le credenziali e l'indirizzo dell'applicazione. */
	static void apri(String pagina, String utente, String parametri) throws Exception {
		// application_url is encoded because it is the value of a single query parameter;
		// parametri is appended as given, so callers pass pairs that need no encoding. Waiting for
		// the empty text passes as soon as a body exists, so what it really waits for is ZK going
		// idle.
		String base = ServerDiProva.base();
		browser.get(base + "/zkau/web/ui/webhs/" + pagina + "?username=" + utente + "&password=PASSWORD&procedure_name=WEBHS"
				+ "&application_url=" + URLEncoder.encode(base + "/", "UTF-8") + "&" + parametri);
		aspettaTesto("");
	}

	/**
	 * Each of the two waits lasts up to 20 seconds, and a timeout fails the test; the second
	 * requires zAu to exist with no request in flight, so the DOM already shows the server's last
	 * reply.
	 */
	static void aspettaTesto(String testo) {
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(ExpectedConditions.textToBePresentInElementLocated(By.tagName("body"), testo));
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(d -> (Boolean) ((JavascriptExecutor) d)
				.executeScript("return typeof zAu != 'undefined' && !zAu.processing()"));
	}

	/** Le righe visibili delle griglie. */
	@SuppressWarnings("unchecked")
	static List<String> righe() {
		// jq is ZK's bundled jQuery; only visible list items count, so rows in hidden tabs or
		// windows are left out.
		return (List<String>) browser.executeScript(
				"return jq('.z-listitem:visible').map(function () { return jq.trim(jq(this).text()); }).get()");
	}

	static void aspettaScheda(String etichetta) {
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(ExpectedConditions.textToBePresentInElementLocated(
				By.cssSelector(".z-tab-selected"), etichetta));
		aspettaTesto("");
	}

	/**
	 * The text sits inside a single-quoted XPath literal, so it must not contain an apostrophe;
	 * the first matching row in document order is returned, and findElement throws if none
	 * matches.
	 */
	static WebElement riga(String testo) {
		return browser.findElement(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'" + testo + "')]"));
	}

	/**
	 * Hidden copies of a button stay in the DOM, so only the first displayed one is clicked; if
	 * none is displayed nothing happens and the following wait or assertion fails.
	 */
	static void premi(String pulsante) {
		for (WebElement b : browser.findElements(By.xpath("//button[normalize-space()='" + pulsante + "']")))
			if (b.isDisplayed()) {
				b.click();
				break;
			}
	}

	/**
	 * Waits for a visible ZK message box and returns all its text; tests call it twice in one
	 * assertTrue, once for the failure message and once for the check.
	 */
	static String messaggio() {
		WebElement m = new WebDriverWait(browser, Duration.ofSeconds(20))
				.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(".z-messagebox")));
		return m.getText();
	}

	/**
	 * Reads the permission mask as the server stored it, not as the page shows it.
	 */
	static String maschera(String esame) throws Exception {
		return AccertamentoLocator.connect(ServerDiProva.base() + "/jrpc/ACCERTAMENTO").get(ROSSI, esame)
				.getPermessiAccertamento().getJisas_mask();
	}

	@Test
	public void laPaginaDellEsameMostraLAssistito() throws Exception {
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0101");
		aspettaTesto("Giovanni Neri (NREGNN50C03G702Z) nato il 03/03/1950 a Pisa");
	}

	@Test
	public void unFileCaricatoSiAggiungeESiArchivia() throws Exception {
		// Relative to the working directory, so the test expects to run from the project root. The
		// content is 15 ASCII bytes, the size the page must show next to the name without its
		// extension.
		File file = new File("webapp/target/zk/nota.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "nota del medico".getBytes("UTF-8"));
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0102");
		browser.findElement(By.cssSelector("input[type=file]")).sendKeys(file.getAbsolutePath());
		aspettaTesto("nota (txt, 15 bytes)");

		Documento caricato = null;
		// If no document is named nota, caricato stays null and the download line fails with a
		// NullPointerException.
		for (Documento d : AccertamentoLocator.connect(ServerDiProva.base() + "/jrpc/ACCERTAMENTO").get(ROSSI, "ACC0102").getDocumentiAllegati())
			if ("nota".equals(d.getNomeDocumento()))
				caricato = d;
		String scaricato = "";
		// Polls up to 50 times, sleeping 200 ms after each miss (about ten seconds), and stops as
		// soon as the content matches.
		for (int i = 0; i < 50 && !scaricato.equals("nota del medico"); i++, Thread.sleep(200))
			scaricato = ServerDiProva.get("/download?username=MROSSI&password=PASSWORD&procedure_name=WEBHS&file_url="
					+ URLEncoder.encode(caricato.getUrlDocumento(), "UTF-8"));
		assertEquals("nota del medico", scaricato);
	}

	@Test
	public void caricareSenzaFileMostraIlMessaggioDelController() throws Exception {
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0102");
		int prima = righe().size();
		((JavascriptExecutor) browser).executeScript("jq(arguments[0]).change()", browser.findElement(By.cssSelector("input[type=file]")));
		assertTrue(messaggio(), messaggio().startsWith("Errore: "));
		assertEquals(prima, righe().size());
	}

	@Test
	public void unDocumentoCancellatoSparisceDallaPaginaEDalServer() throws Exception {
		DocumentoInterface documenti = DocumentoLocator.connect(ServerDiProva.base() + "/jrpc/DOCUMENTO");
		// The record is created through JRPC and 3 bytes are uploaded to the URL it returns, so
		// the page lists a document that has a real file.
		Documento doc = documenti.insert(ROSSI, new Documento("ACC0102", "da cancellare", "txt", new Long(3)));
		FTPLocator.connect(doc.getUrlDocumento()).upload(ROSSI, doc.getUrlDocumento(), FTPInterface.FTP_FLAG_CREATE, 0,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0102");
		aspettaTesto("da cancellare");
		riga("da cancellare").click();
		premi("Cancella");
		assertTrue(messaggio(), messaggio().contains("da cancellare"));
		browser.findElement(By.cssSelector(".z-messagebox-window .z-messagebox-button")).click();
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(d -> !righe().toString().contains("da cancellare"));
		assertFalse(documenti.exists(ROSSI, doc.getIdDocumento()));
	}

	@Test
	public void dopoUnaCancellazioneLaRigaSceltaCancellaIlSuoDocumento() throws Exception {
		DocumentoInterface documenti = DocumentoLocator.connect(ServerDiProva.base() + "/jrpc/DOCUMENTO");
		Documento[] docs = new Documento[2];
		// Both documents are deleted one after the other on the same page, without reloading it;
		// the final check proves the second selection removed the second document.
		for (int i = 0; i < 2; i++) {
			docs[i] = documenti.insert(ROSSI, new Documento("ACC0101", "allegato " + i, "txt", new Long(1)));
			FTPLocator.connect(docs[i].getUrlDocumento()).upload(ROSSI, docs[i].getUrlDocumento(), FTPInterface.FTP_FLAG_CREATE, 0,
					new ByteArrayInputStream(new byte[] { 1 }));
		}
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0101");
		for (int i = 0; i < 2; i++) {
			String nome = "allegato " + i;
			aspettaTesto(nome);
			riga(nome).click();
			premi("Cancella");
			messaggio();
			browser.findElement(By.cssSelector(".z-messagebox-window .z-messagebox-button")).click();
			new WebDriverWait(browser, Duration.ofSeconds(20)).until(d -> !righe().toString().contains(nome));
		}
		assertFalse(documenti.exists(ROSSI, docs[1].getIdDocumento()));
	}

	@Test
	public void lImmagineApertaNonHaLaPasswordNellIndirizzo() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		Documento doc = DocumentoLocator.connect(ServerDiProva.base() + "/jrpc/DOCUMENTO").insert(ROSSI, new Documento("ACC0101", "lastra", "png", new Long(png.size())));
		FTPLocator.connect(doc.getUrlDocumento()).upload(ROSSI, doc.getUrlDocumento(), FTPInterface.FTP_FLAG_CREATE | FTPInterface.FTP_FLAG_FLUSH, 0,
				new ByteArrayInputStream(png.toByteArray()));
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0101");
		aspettaTesto("lastra");
		riga("lastra").click();
		premi("Apri");
		WebElement img = new WebDriverWait(browser, Duration.ofSeconds(20)).until(ExpectedConditions.presenceOfElementLocated(By.cssSelector("img[src*='/download?']")));
		// naturalWidth reaching 4 proves the image actually loaded through that address; Selenium
		// returns JavaScript integers as Long, hence Long.valueOf(4).
		assertFalse(img.getAttribute("src"), img.getAttribute("src").contains("password="));
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(d -> Long.valueOf(4).equals(browser.executeScript("return arguments[0].naturalWidth", img)));
	}

	@Test
	public void senzaIndirizzoDellApplicazioneLaListaDellAssistitoLoDice() throws Exception {
		browser.get(ServerDiProva.base() + "/zkau/web/ui/webhs/allegatiAssistito.zul?username=MROSSI&password=PASSWORD&procedure_name=WEBHS"
				+ "&ASSISTITO_CODICE_FISCALE=NREGNN50C03G702Z");
		assertTrue(messaggio(), messaggio().contains("Manca l'indirizzo dell'applicazione"));
	}

	@Test
	public void laListaDellAssistitoApreUnaSchedaPerEsame() throws Exception {
		apri("allegatiAssistito.zul", "MROSSI", "ASSISTITO_CODICE_FISCALE=NREGNN50C03G702Z");
		aspettaTesto("Radiografia del torace");
		// Reopening ACC0101 selects its existing tab instead of adding one, so exactly three tabs
		// remain, in opening order.
		assertEquals(2, righe().size());
		Actions azioni = new Actions(browser);
		azioni.doubleClick(riga("Controllo cardiologico")).perform();
		aspettaScheda("ACC0101");
		browser.findElement(By.xpath("//li[contains(@class,'z-tab')][contains(.,'Assistito')]")).click();
		azioni.doubleClick(riga("Radiografia del torace")).perform();
		aspettaScheda("ACC0102");
		browser.findElement(By.xpath("//li[contains(@class,'z-tab')][contains(.,'Assistito')]")).click();
		azioni.doubleClick(riga("Controllo cardiologico")).perform();
		aspettaScheda("ACC0101");

		List<String> schede = new ArrayList<String>();
		for (WebElement scheda : browser.findElements(By.cssSelector(".z-tab")))
			schede.add(scheda.getText().trim());
		assertEquals("[Assistito NREGNN50C03G702Z, ACC0101, ACC0102]", schede.toString());
	}

	@Test
	public void iPermessiSiSalvanoPerIlProprietarioESiRifiutanoAgliAltri() throws Exception {
		apri("accertamento.zul", "MROSSI", "ACCERTAMENTO_ID=ACC0101");
		premi("Permessi");
		aspettaTesto("Permessi dell'esame");
		List<WebElement> caselle = browser.findElements(By.cssSelector(".z-window-modal input[type=checkbox]"));
		// Toggles the seventh checkbox of the modal window, in page order, and saves.
		caselle.get(6).click();
		premi("Salva");
		new WebDriverWait(browser, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-modal")));
		assertEquals("RWDR--R--", maschera("ACC0101"));

		// As LBIANCHI the eighth checkbox is disabled, saving is refused with a message, and the
		// stored mask stays as MROSSI left it.
		apri("accertamento.zul", "LBIANCHI", "ACCERTAMENTO_ID=ACC0101");
		premi("Permessi");
		aspettaTesto("Permessi dell'esame");
		assertFalse(browser.findElements(By.cssSelector(".z-window-modal input[type=checkbox]")).get(7).isEnabled());
		premi("Salva");
		assertEquals("Non si hanno i permessi per salvare", messaggio());
		assertEquals("RWDR--R--", maschera("ACC0101"));
	}
}
