/*
 * Hosts a JPanelWEBHS in an internal frame titled "Allegati" that can be resized, closed,
 * maximized and iconified, and delegates every WEBHSCommands method to the panel. A close event
 * from the panel disposes the frame, and the frame's closed event closes the panel. The closing
 * flag, reset in finally blocks, stops each listener from setting off the other in a loop. Both
 * listeners print to standard output whether they act or skip because a close is already running.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.swing2.container.CariModalInternalFrame;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class JInternalDialogWEBHS extends CariModalInternalFrame implements WEBHSCommands {
	private static final long serialVersionUID = 3275258544025605080L;

	final JPanelWEBHS main;
	/**
	 * True only while one of the close listeners is running; it is shared by both listeners and by
	 * close().
	 */
	boolean closing = false;


	public JInternalDialogWEBHS(JApplet applet) {
		this(applet, null);
	}


	public JInternalDialogWEBHS(JApplet applet, Properties config) {
		setTitle("Allegati");
		setResizable(true);
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);

		main = new JPanelWEBHS(applet, config);
		setContentPane(main);

		main.addCloseListener(new PropertyChangeListener() {
			public void propertyChange (final PropertyChangeEvent evt) {
				System.out.println(new StringBuffer()
					.append("WEBHS JInternalFrame: received panel close event, ")
					.append(closing ? "but already closing" : "will close myself")
					.toString());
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
		addInternalFrameListener(new InternalFrameAdapter() {
			// Runs once the internal frame has been closed or disposed, including by the dispose
			// in the panel listener, when the flag makes it skip.
			public void internalFrameClosed(InternalFrameEvent ev) {
				System.out.println(new StringBuffer()
					.append("WEBHS JInternalFrame: received window close event, ")
					.append(closing ? "but already closing" : "will close panel")
					.toString());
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



	/**
	 * Only delegates to the superclass, so visibility behaves as in CariModalInternalFrame.
	 */
	public void setVisible(boolean vis) {
		super.setVisible(vis);
	}

	public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura) { return main.createPanelRicerca(pulsante_chiusura); }
	public JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ricerca, boolean pulsante_chiusura) { return main.createPanelRisultatoRicerca(ricerca, pulsante_chiusura); }
	public JPanelRisultato createPanelPaziente(String codicePaziente, boolean pulsante_chiusura) { return main.createPanelPaziente(codicePaziente, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(String codiceAccertamento, boolean pulsante_chiusura) { return main.createPanelAccertamento(codiceAccertamento, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(Properties acc_table, boolean pulsante_chiusura) { return main.createPanelAccertamento(acc_table, pulsante_chiusura); }
	public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura) { return main.createPanelAccertamento(acc, pulsante_chiusura); }
	public JPanel webhs_command(Properties prop, boolean ricerca_libera) { return main.webhs_command(prop, ricerca_libera); }


	/**
	 * Returns without action while either close listener is running. Otherwise disposal fires
	 * internalFrameClosed, which closes the panel.
	 */
	public void close() {
		if (!closing)
			dispose();
	}
}
