/*
 * Wraps a JPanelWEBHS in an internal frame titled "Allegati" and forwards the WEBHSCommands
 * methods shown here to that panel. Closing is linked both ways. A close event from the panel
 * disposes the frame, and the frame's closed event closes the panel. The shared closing flag is
 * set around each of these calls so that the event fired back by the other side is logged and
 * ignored instead of starting the cycle again.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class JInternalFrameWEBHS extends JInternalFrame
		implements WEBHSCommands
{
	private static final long serialVersionUID = 3275258544025605080L;

	/**
	 * Panel used as the content pane; every command method below is delegated to it, and it is
	 * built once in the constructor.
	 */
	final JPanelWEBHS main;

	/**
	 * True only while one side of the close pair is running, so the panel-close and frame-close
	 * listeners cannot keep triggering each other.
	 */
	boolean closing = false;

	public JInternalFrameWEBHS(JApplet applet)
	{
		// Passes a null configuration on to JPanelWEBHS.
		this(applet, null);
	}

	public JInternalFrameWEBHS(JApplet applet, Properties config)
	{
		super("Allegati", true, true, true, true);

		// crea il pannello principale del WEBHS:
		main = new JPanelWEBHS(applet, config);

		setContentPane(main); // aggiunge il pannello al JInternalFrame

		// aggiungo il listener sulla chiusura del pannello:
		// (in modo da chiudere anche il JInternalFrame)
		main.addCloseListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				System.out.println(new StringBuffer("WEBHS JInternalFrame: received panel close event, ")
						.append(closing ? "but already closing" : "will close myself").toString());
				if(!closing)
				{
					// Set before dispose() because disposing fires internalFrameClosed, which
					// would otherwise call main.close() and send the close back here; finally
					// resets it even if dispose throws.
					closing = true;
					try
					{
						dispose();
					}
					finally
					{
						closing = false;
					}
				}
			}
		});

		// aggiungo il listener sulla chiusura del JInternalFrame:
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent ev)
			{
				System.out.println(new StringBuffer("WEBHS JInternalFrame: received window close event, ")
						.append(closing ? "but already closing" : "will close panel").toString());
				if(!closing)
				{
					// Same guard in the other direction: if main.close() reports back through the
					// close listener, that listener sees closing set and does not dispose again.
					closing = true;
					try
					{
						main.close();
					}
					finally
					{
						closing = false;
					}
				}
			}
		});
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	// Ridefinizioni WEBHSCommands:

	public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura)
	{ return main.createPanelRicerca(pulsante_chiusura); }

	public JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ricerca, boolean pulsante_chiusura)
	{ return main.createPanelRisultatoRicerca(ricerca, pulsante_chiusura); }

	public JPanelRisultato createPanelPaziente(String codicePaziente, boolean pulsante_chiusura)
	{ return main.createPanelPaziente(codicePaziente, pulsante_chiusura); }

	public JPanelAccertamento createPanelAccertamento(String codiceAccertamento, boolean pulsante_chiusura)
	{ return main.createPanelAccertamento(codiceAccertamento, pulsante_chiusura); }

	public JPanelAccertamento createPanelAccertamento(Properties acc_table, boolean pulsante_chiusura)
	{ return main.createPanelAccertamento(acc_table, pulsante_chiusura); }

	public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura)
	{ return main.createPanelAccertamento(acc, pulsante_chiusura); }

	public JPanel webhs_command(Properties prop, boolean ricerca_libera)
	{ return main.webhs_command(prop, ricerca_libera); }

	/**
	 * Does nothing while a close is under way, so a request made during either listener's handling
	 * does not dispose a second time.
	 */
	public void close()
	{
		if(!closing)
			dispose();
	}
}
