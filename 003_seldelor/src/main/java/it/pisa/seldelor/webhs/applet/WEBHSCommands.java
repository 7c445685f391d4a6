/*
 * Declares the applet's commands. Each builds and returns a Swing panel from a search object, a
 * code string, an identifier, a Properties bag or a data object, and each takes a boolean flag.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Interfaccia ai metodi pubblici dell'applet.
 */
public interface WEBHSCommands {

  JPanelRicerca createPanelRicerca(boolean pulsante_chiusura);

  JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ra, boolean pulsante_chiusura);

  JPanelRisultato createPanelPaziente(String cod_fis_pz, boolean pulsante_chiusura);

  JPanelAccertamento createPanelAccertamento(String id_accertamento, boolean pulsante_chiusura);

  JPanelAccertamento createPanelAccertamento(Properties args, boolean pulsante_chiusura);

  JPanelAccertamento createPanelAccertamento(Accertamento a, boolean pulsante_chiusura);

  /**
   * Unlike the create methods, this returns a plain JPanel, so callers get no specific panel
   * subtype.
   */
  JPanel webhs_command(Properties args, boolean ricerca_libera);

  void close();

}
