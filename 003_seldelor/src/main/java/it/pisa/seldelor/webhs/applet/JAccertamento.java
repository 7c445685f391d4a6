/*
 * Wraps one Accertamento as a row of six read-only text fields (code, type, date, place, patient,
 * description) and makes rows sortable. The constructor fills each field from the record, using
 * empty text for missing parts. One mouse listener is attached to all fields: pressing greys the
 * whole row, releasing restores white, and a click asks the main JPanelWEBHS in the globals to
 * open the detail panel for this code. setCompareKey chooses which value compareTo uses and its
 * direction.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.jrpc.util.Utils;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class JAccertamento implements Comparable {

  public static final int KEY_CODICE = 0, KEY_TIPO = 1, KEY_DATA = 2, KEY_LUOGO = 3, KEY_PAZIENTE = 4, KEY_DESCR = 5;

  private int sort_key = KEY_DATA;

  private int sort_flip = 1;

  private final AppletGlobals globals;

  private final Accertamento acc;

  private final JTextField codice = new JTextField(),
    tipo = new JTextField(),
    data = new JTextField(),
    luogo = new JTextField(),
    paziente = new JTextField(),
    descr = new JTextField();

  private final Comparable split_codice;

  public JAccertamento(final Accertamento acc, final JPanelRisultato jpanel, AppletGlobals globals) {
    this.acc = acc;
    this.globals = globals;
    split_codice = new ComparableArray(acc.getCodiceAccertamento());
    codice.setText(Formatter.mask(acc.getCodiceAccertamento()));

    TipoAccertamento tipo_acc = acc.getTipoAccertamento();
    String txt;

    // Type and place read "description (code)", e.g. "Visita (V01)"; with an empty code the
    // parenthesis part is empty and only a trailing space follows the description.
    if (tipo_acc != null) {
      txt = new StringBuffer().append(Formatter.mask(tipo_acc.getDescrizioneTipoAccertamento())).append(' ').append(Formatter.parenthesis_mask(tipo_acc.getCodiceTipoAccertamento())).toString();
    } else {
      txt = "";
    }
    tipo.setText(txt);

    Date date = acc.getDataAccertamento();

    if (date != null) {
      txt = Utils.date2ddmmyyyy(date);
    } else {
      txt = "";
    }
    data.setText(txt);

    StrutturaSocioSanitaria ssc = acc.getStrutturaSocioSanitaria();

    if (ssc != null) {
      txt = new StringBuffer().append(Formatter.mask(ssc.getDescrizioneStruttura())).append(' ').append(Formatter.parenthesis_mask(ssc.getCodiceStruttura())).toString();
    } else {
      txt = "";
    }
    luogo.setText(txt);

    Paziente paz = acc.getPaziente();

    if (paz != null) {
      txt = new StringBuffer().append(Formatter.mask(paz.getCognomePaziente())).append(' ').append(Formatter.mask(paz.getNomePaziente())).toString();
    } else {
      txt = "";
    }
    paziente.setText(txt);
    descr.setText(Formatter.mask(acc.getDescrizAccertamento()));

    MouseListener detail_mouse_listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) {
        show_detail_panel();
      }
      public void mousePressed(MouseEvent e) {
        for (int i = 0; i < jtext.length; i++)
          jtext[i].setBackground(Color.LIGHT_GRAY);
      }
      public void mouseReleased(MouseEvent e) {
        for (int i = 0; i < jtext.length; i++)
          jtext[i].setBackground(Color.WHITE);
      }
    };
    // jtext is built by field initializers, which run before this body and after the six fields it
    // lists are created, because it is declared below them.
    for (int i = 0; i < jtext.length; i++) {
      jtext[i].setEditable(false);
      jtext[i].setBackground(Color.WHITE);
      jtext[i].addMouseListener(detail_mouse_listener);
    }
  }

  public JTextField getCodice() {
    return codice;
  }

  public JTextField getTipo() {
    return tipo;
  }

  public JTextField getData() {
    return data;
  }

  public JTextField getLuogo() {
    return luogo;
  }

  public JTextField getPaziente() {
    return paziente;
  }

  public JTextField getDescrizione() {
    return descr;
  }

  final void show_detail_panel() {
    globals.getPanelWEBHS().createPanelAccertamento(acc.getCodiceAccertamento(), true);
  }

  /**
   * sort_flip multiplies every result: ascending true keeps natural order, false inverts it. The
   * default is KEY_DATA in natural order.
   */
  public void setCompareKey(int key, boolean ascending) {
    // Valid keys are KEY_CODICE to KEY_DESCR, 0 to 5.
    sort_key = key;
    sort_flip = ascending ? 1 : -1;
  }

  /**
   * KEY_CODICE uses the split code so numeric parts sort by value, and KEY_DATA uses the Date
   * itself so sorting is chronological. Every other key reads the field text at jtext[key - 1],
   * e.g. KEY_LUOGO 3 reads luogo.
   */
  private Comparable getCompareValue() {
    Comparable value;
    if (sort_key == KEY_CODICE)
      value = split_codice;
    else if (sort_key == KEY_DATA)
      value = acc.getDataAccertamento();
    else
      value = jtext[sort_key - 1].getText();
    return value;
  }

  // indexed by sort key - 1; codice is last since it is sorted by split_codice
  final JTextComponent[] jtext = {tipo, data, luogo, paziente, descr, codice};

  /**
   * Only this row's key and direction are used, so all rows being sorted need the same
   * setCompareKey settings. Identical values, including two nulls, are equal; a null value ranks
   * after non-null ones when ascending and before them when descending.
   */
  public int compareTo(final Object o) {
    if (!(o instanceof JAccertamento))
      return 1;
    final JAccertamento other = (JAccertamento) o;
    Comparable value = getCompareValue(), other_value = other.getCompareValue();
    if (value == other_value)
      return 0;
    if (value == null || other_value == null)
      return value == null ? sort_flip : -sort_flip;
    return sort_flip * value.compareTo(other_value);
  }
}
