/*
 * Builds a search form for accertamenti and turns the filled-in fields into a RicercaAccertamenti
 * query. The form has patient, operator and exam fields plus a from/to date range. The constructor
 * lays out the form through init, which places each row with the left/right/at helpers; all of
 * them rewrite one shared GridBagConstraints. showRicerca must follow construction: it stores the
 * title and adds the Cerca button, and optionally Chiudi, to the bottom strip. Cerca runs
 * esegui_ricerca, which hands a non-empty query to the main WEBHS panel to open a results panel.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JPanelRicerca extends JPanel {

  static private final long serialVersionUID=-2190766925946228486L;

  // invarianti
  static final private int ncols=2;
  
  // dati globali di applet
  private final AppletGlobals globals;
  
  // dati di istanza
  private String title;
  /**
   * Next free grid row while init builds the form; each heading, spacer and field row takes one
   * row, so reordering the add calls means keeping the increments in step.
   */
  private int nrows;
  
  private final JPanel pane=new JPanel();
  /**
   * One constraints object is reused for every add; GridBagLayout copies the constraints when a
   * component is added, so later rewrites do not move components already placed.
   */
  private final GridBagConstraints constraint=new GridBagConstraints();
  
  private final JLabel jLPaziente=ColoriEtichette.blue(new JLabel("Assistito",SwingConstants.CENTER));
  private final JLabel jLCodicePaziente=ColoriEtichette.blue(new JLabel("Codice Fiscale: ",SwingConstants.RIGHT));
  private final JLabel jLNomePaziente=ColoriEtichette.blue(new JLabel("Nome:",SwingConstants.RIGHT));
  private final JLabel jLCognomePaziente=ColoriEtichette.blue(new JLabel("Cognome: ",SwingConstants.RIGHT));
  private final JLabel jLOperatore=ColoriEtichette.blue(new JLabel("Operatore",SwingConstants.CENTER));
  private final JLabel jLCodiceOperatore=ColoriEtichette.blue(new JLabel("Codice Fiscale: ",SwingConstants.RIGHT));
  private final JLabel jLAccertamento=ColoriEtichette.blue(new JLabel("Accertamento",SwingConstants.CENTER));
  private final JLabel jLCodiceAccertamento=ColoriEtichette.blue(new JLabel("Codice: ",SwingConstants.RIGHT));
  private final JLabel jLTipoAccertamento=ColoriEtichette.blue(new JLabel("Tipo: ",SwingConstants.RIGHT));
  private final JLabel jLDescrizAccertamento=ColoriEtichette.blue(new JLabel("Descrizione: ",SwingConstants.RIGHT));
  private final JLabel jLData=ColoriEtichette.blue(new JLabel("Data: ",SwingConstants.RIGHT));
  private final JLabel jLDataMinima=ColoriEtichette.blue(new JLabel("Dal ",SwingConstants.RIGHT));
  private final JLabel jLDataMassima=ColoriEtichette.blue(new JLabel("Al ",SwingConstants.RIGHT));

  private final JTextField jTCodicePaziente=new JTextField();
  private final JTextField jTNomePaziente=new JTextField();
  private final JTextField jTCognomePaziente=new JTextField();
  /**
   * esegui_ricerca reads the day combos' selected index directly as the day number and treats
   * index 0 as no day chosen.
   */
  private final JComboBox jCGiornoMin=new JComboBox();
  private final JComboBox jCMeseMin=new JComboBox();
  private final JTextField jTAnnoMin=new JTextField();
  private final Box jXDataMin=Box.createHorizontalBox();
  private final JComboBox jCGiornoMax=new JComboBox();
  private final JComboBox jCMeseMax=new JComboBox();
  private final JTextField jTAnnoMax=new JTextField();
  private final Box jXDataMax=Box.createHorizontalBox();
  private final JTextField jTCodiceOperatore=new JTextField();
  private final JTextField jTCodiceAccertamento=new JTextField();
  private final JTextField jTTipoAccertamento=new JTextField();
  private final JTextField jTDescrizAccertamento=new JTextField();

  private final JPanel jPButtons=new JPanel();
  private final JButton jBCerca=new JButton("Cerca");
  private JButton jBChiudi;
  
  
  public JPanelRicerca(AppletGlobals globals) {
    super();
    this.globals=globals;
    init();
  }
  
  private void init() {
    nrows=0;
    setLayout(new BorderLayout());
    add(pane,BorderLayout.NORTH);
    pane.setLayout(new GridBagLayout());
    // Section headings span both columns (ncols) and fill horizontally; the bare new JLabel rows
    // below act as empty spacer rows between sections.
    pane.add(jLPaziente,constraints(0,nrows++,ncols));
      pane.add(jLCodicePaziente,left(nrows));
      pane.add(jTCodicePaziente,right(nrows++));
      pane.add(jLNomePaziente,left(nrows));
      pane.add(jTNomePaziente,right(nrows++));
      pane.add(jLCognomePaziente,left(nrows));
      pane.add(jTCognomePaziente,right(nrows++));
    pane.add(new JLabel(),constraints(0,nrows++,ncols));
    pane.add(jLOperatore,constraints(0,nrows++,ncols));
      pane.add(jLCodiceOperatore,left(nrows));
      pane.add(jTCodiceOperatore,right(nrows++));
    pane.add(new JLabel(),constraints(0,nrows++,ncols));
    pane.add(jLAccertamento,constraints(0,nrows++,ncols));
      pane.add(jLCodiceAccertamento,left(nrows));
      pane.add(jTCodiceAccertamento,right(nrows++));
      pane.add(jLTipoAccertamento,left(nrows));
      pane.add(jTTipoAccertamento,right(nrows++));
      // Index 0 is empty so the selected index equals the month number, 1 for gennaio up to 12 for
      // dicembre.
      String[] mesi={
        "","gennaio","febbraio","marzo","aprile","maggio","giugno",
        "luglio","agosto","settembre","ottobre","novembre","dicembre"
      };
      // Date minima e massima: giorno, mese e anno sullo stesso rigo
      jLDataMinima.setPreferredSize(new Dimension(30,15));
      jLDataMassima.setPreferredSize(new Dimension(30,15));
      jCGiornoMin.setModel(new RangeComboBoxModel(1,31,true));
      jCGiornoMax.setModel(new RangeComboBoxModel(1,31,true));
      jCMeseMin.setModel(new DefaultComboBoxModel(mesi));
      jCMeseMax.setModel(new DefaultComboBoxModel(mesi));
      jTAnnoMin.setPreferredSize(new Dimension(60,15));
      jTAnnoMax.setPreferredSize(new Dimension(60,15));
      jXDataMin.add(jLDataMinima);
      jXDataMin.add(jCGiornoMin);
      jXDataMin.add(jCMeseMin);
      jXDataMin.add(jTAnnoMin);
      jXDataMax.add(jLDataMassima);
      jXDataMax.add(jCGiornoMax);
      jXDataMax.add(jCMeseMax);
      jXDataMax.add(jTAnnoMax);
      // The Data label spans two rows so it sits beside both the Dal row and the Al row; the empty
      // labels fill column 2 of each of those rows.
      pane.add(jLData,left(nrows,2));
      pane.add(jXDataMin,at(1,nrows));
      pane.add(new JLabel(),at(2,nrows++));
      pane.add(jXDataMax,at(1,nrows));
      pane.add(new JLabel(),at(2,nrows++));
      pane.add(jLDescrizAccertamento,left(nrows));
      pane.add(jTDescrizAccertamento,right(nrows++));
    // The listener is attached here, but the Cerca button only appears once showRicerca adds it to
    // jPButtons.
    jBCerca.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        esegui_ricerca();
      }
    });
    add(jPButtons,BorderLayout.SOUTH);
  }
  
  /**
   * Label cell in column 0: small weight, no fill, right-aligned against its field.
   */
  private GridBagConstraints left(int gridy) {
    return constraints(0,gridy,1,1,0.1,0d,GridBagConstraints.NONE,GridBagConstraints.EAST);
  }
    private GridBagConstraints left(int gridy,int height) {
      return constraints(0,gridy,1,height,0.1,0d,GridBagConstraints.NONE,GridBagConstraints.EAST);
    }
  /**
   * Field cell in column 1: takes most of the extra width (weight 1 against 0.1) and stretches
   * horizontally.
   */
  private GridBagConstraints right(int gridy) {
    return(constraints(1,gridy,1,1,1d,0d,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST));
  }
  private GridBagConstraints at(int gridx,int gridy) {
    return constraints(gridx,gridy,1,1,0.25,0d,GridBagConstraints.NONE,GridBagConstraints.WEST);
  }
  private GridBagConstraints constraints(int gridx,int gridy,int widthx) {
    return(constraints(
       gridx,gridy,
       widthx,1,
       1.0d,0.0d,
       GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER
    ));
  }
  private GridBagConstraints constraints(
    int gridx,int gridy,int gridwidth,int gridheight,
    double weightx,double weighty,int fill,int anchor
  ) {
    constraint.gridx=gridx;
    constraint.gridy=gridy;
    constraint.gridwidth=gridwidth;
    constraint.gridheight=gridheight;
    constraint.weightx=weightx;
    constraint.weighty=weighty;
    constraint.anchor=anchor;
    constraint.fill=fill;
    // Every call sets the same 2-pixel internal padding; fields not set here, such as insets, keep
    // their defaults.
    constraint.ipadx=constraint.ipady=2;
    return(constraint);
  }

  /**
   * Stores the title that close later passes to removePanel; revalidate makes the layout pick up
   * the newly added buttons.
   */
  public void showRicerca(String title,boolean pulsante_chiusura) {
    this.title=title;
    jPButtons.add(jBCerca);
    if(pulsante_chiusura) {
      jBChiudi=new JButton("Chiudi");
      jBChiudi.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          close();
        }
      });
      jPButtons.add(jBChiudi);
    }
    revalidate();
  }

  /**
   * Turns a field into a prefix match: "ros" becomes "ros%", while "ros%" is returned unchanged;
   * only a trailing % is checked.
   */
  static private String appendSQLWildcard(String txt) {
    return(
      txt.endsWith("%")
      ?txt
      :new StringBuffer(txt).append('%').toString()
    );
  }

  private void esegui_ricerca() {
    RicercaAccertamenti ricerca=new RicercaAccertamenti();
    Date intervallo[]=new Date[2];
    String txt;
    int giorno,mese;
    boolean go=false;
    // A field counts as filled when its text is non-empty; text is not trimmed, so a field holding
    // only spaces is still sent. go records whether any criterion was set.
    if((txt=jTCodicePaziente.getText()).length()!=0) {
      go=true;
      ricerca.setCodiceFiscalePaziente(appendSQLWildcard(txt));
    }
    if((txt=jTNomePaziente.getText()).length()!=0) {
      go=true;
      ricerca.setNomePaziente(appendSQLWildcard(txt));
    }
    if((txt=jTCognomePaziente.getText()).length()!=0) {
      go=true; 
      ricerca.setCognomePaziente(appendSQLWildcard(txt));
    }
    if((txt=jTCodiceOperatore.getText()).length()!=0) {
      go=true;
      ricerca.setCodiceFiscaleOperatore(appendSQLWildcard(txt));
    }
    if((txt=jTCodiceAccertamento.getText()).length()!=0) {
      go=true;
      ricerca.setCodiceAccertamento(appendSQLWildcard(txt));
    }
    if((txt=jTTipoAccertamento.getText()).length()!=0) {
      go=true;
      ricerca.setTipoAccertamento(appendSQLWildcard(txt));
    }
    if((txt=jTDescrizAccertamento.getText()).length()!=0) {
      go=true;
      ricerca.setDescrizAccertamento(appendSQLWildcard(txt));
    }
    // A bound is used only when day, month and year are all given; the && chain stops at the first
    // empty part, so a partly filled date is ignored. A non-numeric year makes Integer.parseInt
    // throw NumberFormatException out of the handler, and no search is opened.
    if(
      (giorno=jCGiornoMin.getSelectedIndex())!=0 && 
      (mese=jCMeseMin.getSelectedIndex())!=0 && 
      (txt=jTAnnoMin.getText()).length()!=0
    ) {
      go=true;
      intervallo[0]=mkdate(giorno,mese,Integer.parseInt(txt));
    }
    if(
      (giorno=jCGiornoMax.getSelectedIndex())!=0 && 
      (mese=jCMeseMax.getSelectedIndex())!=0 && 
      (txt=jTAnnoMax.getText()).length()!=0
    ) {
      go=true;
      intervallo[1]=mkdate(giorno,mese,Integer.parseInt(txt));
    }
    // Nothing happens when every field is empty; otherwise the range is sent even with a bound
    // missing, left null in the array.
    if(go) {
      ricerca.setIntervalloDataAccertamento(intervallo);
      globals.getPanelWEBHS().createPanelRisultatoRicerca(ricerca,true);
    }
  }
  /**
   * clear() zeroes every field, milliseconds included, before the time is set to 12:00:00. Month 1
   * maps to Calendar.JANUARY, which is 0. The default Calendar is lenient, so day 31 with febbraio
   * in 2023 rolls over to 3 March 2023.
   */
  private Date mkdate(int giorno,int mese,int anno) {
    Calendar cal=Calendar.getInstance();
    cal.clear();
    cal.set(anno,mese-1+Calendar.JANUARY,giorno,12,0,0);
    return(cal.getTime());
  }
  /**
   * Removes this panel from the main WEBHS panel by the title stored in showRicerca.
   */
  private void close() {
    globals.getPanelWEBHS().removePanel(title);
  }
}
