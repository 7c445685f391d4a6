/*
 * Hosts a JPanelWEBHS as the content of a top-level window and forwards every WEBHSCommands method
 * to that panel. Closing is linked both ways: a close event from the panel disposes the frame, and
 * the frame's windowClosed event closes the panel. The shared closing flag stops each listener
 * from setting off the other in a loop.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JFrameWEBHS extends JFrame implements WEBHSCommands {
	private static final long serialVersionUID = 3275258544025605080L;

	final JPanelWEBHS main;
	/**
	 * True only while one of the two close listeners is running. It is set and reset in
	 * try/finally, so an exception cannot leave it stuck at true.
	 */
	boolean closing = false;


	public JFrameWEBHS(JApplet applet) {
		this(applet, null);
	}


	public JFrameWEBHS(JApplet applet, Properties config) {
		main = new JPanelWEBHS(applet, config);
		setContentPane(main);
		// DISPOSE_ON_CLOSE makes the window's close button dispose the frame, which fires
		// windowClosed and so closes the panel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		main.addCloseListener(new PropertyChangeListener() {
			public void propertyChange (final PropertyChangeEvent evt) {
				if (!closing) {
					closing = true;
					try {
						dispose();
					}
					finally {
						closing = false;
					}
				}
			}
		});

		// Alla chiusura della finestra chiude anche il pannello
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent ev) {
				if (!closing) {
					closing = true;
					try {
						main.close();
					}
					finally {
						closing = false;
					}
				}
			}
		});
	}


	public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura) { return main.createPanelRicerca(pulsante_chiusura); }
	public JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ricerca, boolean pulsante_chiusura) { return main.createPanelRisultatoRicerca(ricerca, pulsante_chiusura); }
	public JPanelRisultato createPanelPaziente(String codicePaziente, boolean pulsante_chiusura) { return main.createPanelPaziente(codicePaziente, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(String codiceAccertamento, boolean pulsante_chiusura) { return main.createPanelAccertamento(codiceAccertamento, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura) { return main.createPanelAccertamento(acc, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(Properties acc_table, boolean pulsante_chiusura) { return main.createPanelAccertamento(acc_table, pulsante_chiusura); }
	public JPanel webhs_command(Properties prop, boolean ricerca_libera) { return main.webhs_command(prop, ricerca_libera); }
	/**
	 * Does nothing while a close is already running; otherwise disposing fires windowClosed, which
	 * closes the panel.
	 */
	public void close() { if (!closing) dispose(); }
}
