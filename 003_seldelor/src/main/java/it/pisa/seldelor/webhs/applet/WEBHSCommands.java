package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Interfaccia ai metodi pubblici dell'applet.
 */
public interface WEBHSCommands {

  JPanelRicerca createPanelRicerca(boolean readOnly);

  JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ra, boolean readOnly);

  JPanelRisultato createPanelPaziente(String cod_fis_pz, boolean readOnly);

  /**
   * These overloads build the same panel from an id, from a Properties set, or from an
   * Accertamento.
   */
  JPanelAccertamento createPanelAccertamento(String id_accertamento, boolean readOnly);

  JPanelAccertamento createPanelAccertamento(Properties args, boolean readOnly);

  JPanelAccertamento createPanelAccertamento(Accertamento a, boolean readOnly);

  JPanel webhs_command(Properties args, boolean open);

  void close();

}
