/*
 * Wraps a JPanelWEBHS in an applet: init() creates the panel with this applet as its argument,
 * makes it the content pane and sets the size to 800x600. Each WEBHSCommands method, and close(),
 * hands its arguments to the same-named method of that panel and returns what the panel returns.
 * destroy() ends by calling the panel's close(). Every forwarding method needs init() to have run
 * first, because main is null until then.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JPanel;

public class JAppletWEBHS extends JApplet implements WEBHSCommands
{
	private static final long serialVersionUID = 3863321079922601013L;

	/**
	 * Set once in init(); every command below reaches the panel only through this field.
	 */
	private JPanelWEBHS main;

	/**
	 * The applet container creates the applet through this public no-argument constructor.
	 */
	public JAppletWEBHS() { }

	public void init()
	{
		main = new JPanelWEBHS(this);
		setContentPane(main);
		// The size is set after the panel is installed as content.
		setSize(800, 600);
	}

	public void destroy()
	{
		// Routes through close(), so applet teardown and an explicit close() both end in
		// main.close().
		this.close();
	}

	public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura)
	{
		return main.createPanelRicerca(pulsante_chiusura);
	}

	public JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ricerca, boolean pulsante_chiusura)
	{
		return main.createPanelRisultatoRicerca(ricerca, pulsante_chiusura);
	}

	public JPanelRisultato createPanelPaziente(String codicePaziente, boolean pulsante_chiusura)
	{
		return main.createPanelPaziente(codicePaziente, pulsante_chiusura);
	}

	public JPanelAccertamento createPanelAccertamento(String codiceAccertamento, boolean pulsante_chiusura)
	{
		return main.createPanelAccertamento(codiceAccertamento, pulsante_chiusura);
	}

	public JPanelAccertamento createPanelAccertamento(Properties acc_data, boolean pulsante_chiusura)
	{
		return main.createPanelAccertamento(acc_data, pulsante_chiusura);
	}

	public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura)
	{
		return main.createPanelAccertamento(acc, pulsante_chiusura);
	}

	/**
	 * The flag is passed through unchanged; the panel alone decides what comes back.
	 */
	public JPanel webhs_command(Properties prop, boolean ricerca_libera)
	{
		return main.webhs_command(prop, ricerca_libera);
	}

	public void close()
	{
		main.close();
	}
}
