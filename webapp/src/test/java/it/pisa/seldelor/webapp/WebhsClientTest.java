/*
 * Drives the Swing client panel against the Jetty application started by ServerDiProva. It logs in
 * once in accedi, and the window test reuses the same properties. Components are found by walking
 * the whole component tree (tutti) and matching on type and visible text (trova), so the tests
 * depend on captions and on the order components were added. The tests cover the search tab,
 * turning a scanned page into a bilevel TIFF, a single close notice from the frame, code ordering,
 * and download addresses that must not carry the password.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.webhs.applet.AppletGlobals;
import it.pisa.seldelor.webhs.applet.ComparableArray;
import it.pisa.seldelor.webhs.applet.JDocumento;
import it.pisa.seldelor.webhs.applet.JDocumentoAster;
import it.pisa.seldelor.webhs.applet.JFrameWEBHS;
import it.pisa.seldelor.webhs.applet.JPanelWEBHS;
import it.pisa.seldelor.webhs.applet.URLViewerRegistry;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Il pannello del client Swing WEBHS, senza schermo, contro l'applicazione avviata. */
public class WebhsClientTest {

	static JPanelWEBHS pannello;
	/**
	 * Kept so the window test can clone the same login settings.
	 */
	static Properties accesso;

	@BeforeClass
	public static void accedi() throws Exception {
		Properties config = accesso = new Properties();
		config.setProperty("application_url", ServerDiProva.base() + "/");
		config.setProperty("username", "MROSSI");
		config.setProperty("password", "PASSWORD");
		config.setProperty("procedure_name", "WEBHS");
		pannello = new JPanelWEBHS();
		// Login runs here, against the running application; if it fails, every test in the class
		// fails.
		pannello.init(null, null, config);
	}

	@Test
	public void laRicercaPerCognomeElencaGliEsamiDelServer() throws Exception {
		JTabbedPane schede = (JTabbedPane) trova(pannello, JTabbedPane.class, null);
		Container ricerca = (Container) schede.getSelectedComponent();
		List campi = tutti(ricerca);
		// The text field for a label is taken to be the next component in the list, so this relies
		// on each label being added just before its field.
		for (int i = 0; i < campi.size(); i++)
			if (campi.get(i) instanceof JLabel && "Cognome: ".equals(((JLabel) campi.get(i)).getText()))
				((JTextComponent) campi.get(i + 1)).setText("Ross");
		((AbstractButton) trova(ricerca, AbstractButton.class, "Cerca")).doClick();

		Container risultato = (Container) schede.getSelectedComponent();
		// After the search, the selected tab is expected to become the result tab.
		assertTrue(schede.getTitleAt(schede.getSelectedIndex()).startsWith("Risultato Ricerca"));
		assertNotNull(trova(risultato, JTextComponent.class, "Rossi Maria"));
		assertNotNull(trova(risultato, JTextComponent.class, "Controllo annuale"));
	}

	@Test
	public void laPaginaDelloScannerDiventaUnTiff() throws Exception {
		File cartella = new File("webapp/target/scanner");
		cartella.mkdirs();
		// One-bit 40 by 20 page, black except for a white diagonal at (x, x/2); for example, x = 7
		// whitens pixel (7, 3).
		BufferedImage pagina = new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < 40; x++)
			pagina.setRGB(x, x / 2, 0xffffff);
		ImageIO.write(pagina, "png", new File(cartella, "pagina1.png"));
		// The folder holding the page is published through the scanner.dir system property before
		// the scanner panel is created.
		System.setProperty("scanner.dir", cartella.getPath());

		Accertamento acc = new Accertamento();
		acc.setCodiceAccertamento("ACC0001");
		Container scanner = pannello.createPanelScanner(acc, false);
		((AbstractButton) trova(scanner, AbstractButton.class, "Avvia scansione")).doClick();

		byte[] tiff = ((it.pisa.seldelor.webhs.applet.jtwain.JPanelScanner) scanner).getInput();
		// The format is told by the first ImageIO reader that recognizes the bytes, which must be
		// TIFF.
		assertEquals("tif", ((ImageReader) ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))).next()).getFormatName());
		BufferedImage letta = ImageIO.read(new ByteArrayInputStream(tiff));
		// A one-bit pixel size shows the page stayed bilevel; then every one of the 800 pixels is
		// compared.
		assertEquals(1, letta.getColorModel().getPixelSize());
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++)
				assertEquals(pagina.getRGB(x, y), letta.getRGB(x, y));
	}

	/** Serve uno schermo (per esempio xvfb-run): senza, il caso e' saltato. */
	@Test
	public void ilPulsanteDiChiusuraDellaFinestraChiudeIlPannelloUnaVolta() throws Exception {
		// A JFrame cannot be created without a display, so the test is skipped when headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		JApplet applet = new JApplet() { public AppletContext getAppletContext() { return null; } };
		JFrameWEBHS finestra = new JFrameWEBHS(applet, (Properties) accesso.clone());
		// A one-element array, so the lambda can increase the count.
		final int[] chiusure = { 0 };
		((JPanelWEBHS) finestra.getContentPane()).addCloseListener(e -> chiusure[0]++);
		finestra.pack();
		finestra.dispatchEvent(new WindowEvent(finestra, WindowEvent.WINDOW_CLOSING));
		// An empty task waits until all events queued before it have been handled, so the listener
		// has run before the check.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, chiusure[0]);
	}

	@Test
	public void codiciConCifreNonDecodificabiliSiOrdinanoPerIlTestoCheSegue() {
		// The codes differ only in their last letter, and the one with the earlier letter must
		// sort first.
		assertTrue(new ComparableArray("ACC09B").compareTo(new ComparableArray("ACC09C")) < 0);
	}

	@Test
	public void ilDownloadConUtenteEPasswordNonMetteLaPasswordNellIndirizzo() throws Exception {
		Object[] rossi = { "MROSSI", "PASSWORD", "WEBHS" };
		// The document record is created first, and then its five bytes are uploaded to the
		// address the server assigned to it, using the same credentials.
		Documento doc = DocumentoLocator.connect(ServerDiProva.base() + "/jrpc/DOCUMENTO").insert(rossi, new Documento("ACC0001", "lettera è", "txt", new Long(5)));
		FTPLocator.connect(doc.getUrlDocumento()).upload(rossi, doc.getUrlDocumento(), FTPInterface.FTP_FLAG_CREATE | FTPInterface.FTP_FLAG_FLUSH, 0,
				new ByteArrayInputStream("ciao!".getBytes("UTF-8")));
		final URL[] aperto = new URL[1];
		AppletGlobals globals = new AppletGlobals();
		globals.setServletUrl(ServerDiProva.base() + "/");
		globals.setCredentials(rossi);
		// Records the address instead of opening a viewer, so the test can inspect it.
		globals.setUrlViewersRegistry(new URLViewerRegistry() {
			public void showDocument(URL url, String mime_type, Long file_size) {
				aperto[0] = url;
			}
		});
		new JDocumentoAster(doc, null, globals).getButtonName().doClick();
		assertFalse(aperto[0].toString(), aperto[0].toString().contains("PASSWORD"));
		// The base is removed because ServerDiProva.get adds it again.
		assertEquals("ciao!", ServerDiProva.get(aperto[0].toString().substring(ServerDiProva.base().length())));
		new JDocumento(doc, null, globals).getButtonName().doClick();
		assertFalse(aperto[0].toString(), aperto[0].toString().contains("PASSWORD"));
		// The header must carry the non-ASCII description joined to the file extension.
		assertEquals("inline; Filename=lettera è.txt", aperto[0].openConnection().getHeaderField("Content-Disposition"));
	}

	/**
	 * Depth-first: each child is followed by all of its descendants, so the list order matches the
	 * order the components were added.
	 */
	static List tutti(Container c) {
		List l = new ArrayList();
		Component[] figli = c.getComponents();
		for (int i = 0; i < figli.length; i++) {
			l.add(figli[i]);
			if (figli[i] instanceof Container)
				l.addAll(tutti((Container) figli[i]));
		}
		return l;
	}

	/** Il primo componente del tipo dato, con il testo dato se non e' null. */
	static JComponent trova(Container c, Class tipo, String testo) {
		List l = tutti(c);
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			// Only buttons and text components expose text; anything else has null text and
			// matches only when no text is requested.
			String t = o instanceof AbstractButton ? ((AbstractButton) o).getText()
					: o instanceof JTextComponent ? ((JTextComponent) o).getText() : null;
			if (tipo.isInstance(o) && (testo == null || testo.equals(t)))
				return (JComponent) o;
		}
		// Returns null when nothing matches; callers cast the result or assert it is not null.
		return null;
	}
}
