package it.pisa.seldelor.webhs.launcher;

import it.pisa.seldelor.webhs.applet.JAppletWEBHS;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Avvio del client WEBHS fuori dal browser: una finestra con l'applet JAppletWEBHS, a cui i
 * parametri che prima dava la pagina arrivano dalla riga di comando.
 * <p>
 * Argomenti: URL dell'applicazione, utente, password, procedura. Senza utente e password il
 * pannello chiede le credenziali con la sua finestra di login.
 */
public class AvvioWEBHS {

	public static void main(String[] args) throws MalformedURLException {
		final Properties parametri = new Properties();
		final String[] chiavi = { "application_url", "username", "password", "procedure_name" };
		for (int i = 0; i < args.length && i < chiavi.length; i++)
			parametri.setProperty(chiavi[i], args[i]);
		final URL base = new URL(parametri.getProperty("application_url"));

		JAppletWEBHS applet = new JAppletWEBHS();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return parametri.getProperty(name); }
			public AppletContext getAppletContext() { return null; }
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
