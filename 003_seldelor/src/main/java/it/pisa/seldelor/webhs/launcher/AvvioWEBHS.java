package it.pisa.seldelor.webhs.launcher;

import it.pisa.seldelor.webhs.applet.JAppletWEBHS;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Avvio del client WEBHS fuori dal browser: una finestra con l'applet JAppletWEBHS, a cui i
 * parametri che prima dava la pagina arrivano dalla riga di comando.
 * <p>
 * Argomenti: URL dell'applicazione, utente, password, procedura. Senza utente e password il
 * pannello chiede le credenziali con la sua finestra di login.
 */
public class AvvioWEBHS {

	private static final Log log = LogFactory.getLog(AvvioWEBHS.class);

	public static void main(String[] args) throws MalformedURLException {
		final Properties parametri = new Properties();
		final String[] chiavi = { "application_url", "username", "password", "procedure_name" };
		for (int i = 0; i < args.length && i < chiavi.length; i++)
			parametri.setProperty(chiavi[i], args[i]);
		final URL base = new URL(parametri.getProperty("application_url"));

		// Il contesto che dava il browser: i documenti che nessun visualizzatore prende si aprono
		// nel browser del desktop.
		final AppletContext contesto = new AppletContext() {
			public AudioClip getAudioClip(URL url) { return null; }
			public Image getImage(URL url) { return null; }
			public Applet getApplet(String name) { return null; }
			public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
			public void showDocument(URL url) { showDocument(url, "_blank"); }
			public void showDocument(URL url, String target) {
				try {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
						Desktop.getDesktop().browse(url.toURI());
					else
						log.warn("Il desktop non apre indirizzi nel browser: " + url);
				} catch (Exception e) {
					log.error("Apertura nel browser di " + url + " fallita", e);
				}
			}
			public void showStatus(String status) { }
			public void setStream(String key, InputStream stream) { }
			public InputStream getStream(String key) { return null; }
			public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
		};
		JAppletWEBHS applet = new JAppletWEBHS();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return parametri.getProperty(name); }
			public AppletContext getAppletContext() { return contesto; }
			public void appletResize(int width, int height) { }
		});
		JFrame frame = new JFrame("WEBHS");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(applet);
		applet.init();
		applet.start();
		frame.setSize(800, 600);
		frame.setVisible(true);
	}
}
