/*
 * Draws one month as a grid of 42 day labels, 6 rows by 7 columns starting on Monday, padded with
 * the end of the previous month and the start of the next, and pages through months with two arrow
 * buttons. Days already loaded are passed in as a Vector of year-month-day strings, and each
 * redraw by drawMese highlights the whole grid row of any such day. SymMouse splits mouse clicks:
 * a single click waits on a Timer and, unless a double click cancels it, ClickTask hands it to
 * singleClick on the Swing thread, while a double click selects a whole row at once. Both paths
 * report the chosen day or week to the owning object by reflection, calling its public
 * MetodoGenerico_singleClickAction or MetodoGenerico_doubleClickAction. The shown month lives in
 * anno and mese, and getTabellaMese must have set calendario to the first of that month before any
 * painting or click handling reads its weekday.
 */
package it.pisa.seldelor.util;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import it.pisa.seldelor.swing2.cariImageIcon;
import it.pisa.seldelor.swing2.event.JCariTableEvent;
import it.pisa.seldelor.swing2.event.JCariTableListener;
import it.pisa.seldelor.swing2.event.JCariTextModifiedEvent;
import it.pisa.seldelor.swing2.event.JCariTextModifiedListener;
import it.pisa.seldelor.swing2.util.cariTableCom;
import it.pisa.seldelor.swing2.util.utils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Viene dato in input alla classe il padre e, opzionalmente,
 * la settimana caricata.
 */
//--------------------------------------------------------------------------------
public class JCariPanelCalendario extends JPanel  implements JCariTableListener, JCariTextModifiedListener {

  private static final  Log LOG = LogFactory.getLog(JCariPanelCalendario.class); 
    
  // Colori dei pulsanti
  private Color back_bottone  = new Color(255, 255, 0);
  private Color font_bottone  = new Color(255, 0, 0);
  //celle già caricate
  private Color back_caricato = new Color(255, 255, 165);
  /**
   * Foreground of current-month cells in a loaded row, while the Sunday column stays red.
   * back_caricato above is the matching background, and doubleClick and primaSettSel spot loaded
   * rows by comparing a label's background to that same Color instance with ==.
   */
  private Color font_caricato = new Color(0, 0, 255);
  //celle gia caricate dei mesi precedente e successivo
  private Color font_caricato2 = new Color(0, 0, 255);
  //celle scelte da selezionare
  private Color back_selezionato = Color.yellow;
  
  //celle selezionate da caricare
  private Color back_dacaricare = new Color(206, 255, 255);

  /**
   * Delay in milliseconds before a single click is acted on, which leaves time for the second
   * click of a double click to cancel it.
   */
  private static final long DOUBLE_CLICK_THRESHOLD = 600L;
  /**
   * Created in init and shared by every click; each single click schedules a new ClickTask on it.
   */
  private Timer timer;
  /**
   * Pending single-click task. init creates it so that SymMouse can call cancel on it even before
   * the first click.
   */
  private TimerTask task;
  /**
   * Latest single click, written by SymMouse and read by singleClick when the delay runs out; a
   * later click overwrites it.
   */
  private MouseEvent eventoSingleClick;
  
  private utils u = new utils();
  private int stato=0;
  private final int WAIT=0;
  private final int INSERT=1;
  private final int UPDATE_DELETE=2;
  private final int NONE=3;

  private int anno;
  private int mese;
  private Object padre;

  private cariTableCom operatore1 = new cariTableCom();
  private cariTableCom operatore2 = new cariTableCom();
  String tableop="";
  private String [] mesi = {"Gennaio","Febbraio","Marzo","Aprile",
                          "Maggio","Giugno","Luglio","Agosto",
                          "Settembre","Ottobre","Novembre","Dicembre"};
  /**
   * Day counts per 0-based month, with February at 28; each method that uses it adds one day
   * itself when GregorianCalendar.isLeapYear reports a leap year.
   */
  private int [] giorniMesi = {31,28,31,30,31,30,31,31,30,31, 30, 31};
  private Calendar c;
  /**
   * getTabellaMese resets it to the first day of the shown month, and every method here reads its
   * DAY_OF_WEEK to find how many leading cells belong to the previous month.
   */
  private GregorianCalendar calendario;
  /**
   * Texts of the 42 grid cells, row by row, at index row*7 + column with column 0 as Monday;
   * unfilled cells hold a single space.
   */
  private String [] tabellaMese = new String[42];
  /**
   * One listener shared by all 42 day labels; it tells the clicked label apart by its position,
   * not by reference.
   */
  SymMouse myMouse = new SymMouse(this);
   /**
    * Days picked by a double click, as day-month-year strings; emptied when the month changes and
    * when a new click starts.
    */
   Vector settimanaSelezionata = new Vector();
   /**
    * Loaded days, matched through each element's toString against year-month-day strings with a
    * two-digit month and day.
    */
   Vector settimanaCaricata= new Vector();
   /**
    * Rebuilt by prepareHashtable with the selection and the month and year texts.
    */
   Hashtable daSalvare = new Hashtable();
   private String primoGiorno;
   private String ultimoGiorno;


//--------------------------------------------------------------------------------
   private void init(){

        primoGiorno="2020-00-00";
        ultimoGiorno="0000-00-00";

        c= Calendar.getInstance();
        anno=c.get(Calendar.YEAR);
        mese=c.get(Calendar.MONTH);
        // mese is 0-based like Calendar.MONTH, so it indexes mesi and giorniMesi directly.
        calendario= new GregorianCalendar(anno, mese, 1);
        // A task that was never scheduled can still be cancelled, and the first click relies on
        // that.
        task = new ClickTask(this);
        timer = new Timer();
   }

//--------------------------------------------------------------------------------
  public JCariPanelCalendario(Object o, Vector caricata) {
    this();
    padre=o;
    settimanaCaricata=caricata;
    // The no-argument constructor has already drawn the month with an empty loaded list, so this
    // second draw paints the loaded rows. The caller's Vector is held by reference, so later
    // changes to it appear at the next redraw.
    drawMese();
  }

//------------------------------------------------------------------------
  public JCariPanelCalendario(Object o) {
    this();
    padre=o;
  }

//--------------------------------------------------------------------------------
  public JCariPanelCalendario() {
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    //---------------------------inizializzo l'oggetto-----------------------
    init();
    //---------------------------creo la schermata---------------------------
    try{
      // Must run after init, since it only builds the widgets, and before setDefault, whose
      // drawMese writes into the 42 labels created here. A failure is only logged and construction
      // goes on.
      jbInit();
         }catch(Exception e){
      e.printStackTrace();
      LOG.error("errore "+e);
   } 
    //----------------------------Setto il frame-----------------------------

   this.setVisible(true);
   setDefault();
   setStato(WAIT);
  }

//----------------------------------------------------------------------------
  /**
  Setto alcuni elementi al valore di default.
   */
//----------------------------------------------------------------------------
  private void setDefault() {
   u.setDefault(jPanelDett);
   drawMese();
  } 

//------------------------------------------------------------------------
   private void setStato(int protostato) {
  }

//--------------------------------------------------------------------------------
   private void jbInit() throws Exception {
     titledBorder2 = new TitledBorder("");
     border4 = BorderFactory.createEtchedBorder(Color.white, new Color(206, 255, 255));
     backIcon.setImageLocation(
			(getClass()).getResource("/IMAGES/Left.gif"));
     forwIcon.setImageLocation(
			(getClass()).getResource("/IMAGES/Right.gif"));

	   border1 = BorderFactory.createLineBorder(Color.black,2);
   	border2 = BorderFactory.createLineBorder(new Color(206, 255, 255),2);
	   border3 = BorderFactory.createLineBorder(Color.red,1);
	   titledBorder1 = new TitledBorder("");

    //layout
    jPaneMesi.setBackground(Color.white);
	  jPaneMesi.setBorder(border2);
	  jPaneMesi.setLayout(xYLayout1);
	  jPanelMain.setLayout(xYLayout4);

    //pulsante
    jButtoPrevious.setBackground(new Color(206, 255, 255));
    jButtoPrevious.setBorder( BorderFactory.createRaisedBevelBorder());
    jButtoPrevious.setToolTipText("");
    jButtoPrevious.setActionCommand("");
    jButtoPrevious.setIcon(backIcon);
 	  jButtoPrevious.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtoPrevious_actionPerformed(e);
      }
    } );

	  jTextFielMese.setBackground(new Color(255, 255, 227));
	  jTextFielMese.setFont(new Font("Dialog", 1, 10));
	  jTextFielMese.setForeground(Color.red);
	  jTextFielMese.setEditable(false);
	  // drawMese replaces this with the shown month's name from mesi, and the year field below
	  // with anno.
	  jTextFielMese.setText("Gennaio");
	  jTextFielMese.setHorizontalAlignment(SwingConstants.CENTER);

	  //pulsante
	  jButtoNext.setBackground(new Color(206, 255, 255));
	  jButtoNext.setBorder( BorderFactory.createRaisedBevelBorder());
	  jButtoNext.setToolTipText("");
	  jButtoNext.setActionCommand("");
	  jButtoNext.setIcon(forwIcon);
	  jButtoNext.addActionListener (new ActionListener() {

     public void actionPerformed(ActionEvent e) {
       jButtoNext_actionPerformed(e);
		  }
	  } );

 	  jTextFielAnno.setBackground(new Color(255, 255, 227));
	  jTextFielAnno.setFont(new Font("Dialog", 1, 10));
	  jTextFielAnno.setForeground(Color.red);
	  jTextFielAnno.setEditable(false);
   	jTextFielAnno.setText("2004");
	  jTextFielAnno.setHorizontalAlignment(SwingConstants.CENTER);
   	jPaneGiorni.setBackground(new Color(255, 255, 227));
	  jPaneGiorni.setBorder(border2);
	  jPaneGiorni.setLayout(xYLayout2);
    jLabeDom.setFont(new Font("Dialog", 1, 10));
	  jLabeDom.setForeground(Color.red);
	  jLabeDom.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabeDom.setText("D");
	  jLabelLun.setText("L");
	  jLabelLun.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelLun.setFont(new Font("Dialog", 1, 10));
	  jLabelLun.setForeground(Color.blue);
  	jLabelMart.setFont(new Font("Dialog", 1, 10));
	  jLabelMart.setForeground(Color.blue);
	  jLabelMart.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelMart.setText("M");
	  jLabelMerc.setFont(new Font("Dialog", 1, 10));
	  jLabelMerc.setForeground(Color.blue);
	  jLabelMerc.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelMerc.setText("M");
	  jLabelGio.setText("G");
	  jLabelGio.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelGio.setFont(new Font("Dialog", 1, 10));
	  jLabelGio.setForeground(Color.blue);
	  jLabelVen.setText("V");
	  jLabelVen.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelVen.setFont(new Font("Dialog", 1, 10));
	  jLabelVen.setForeground(Color.blue);
  	jLabelSab.setText("S");
	  jLabelSab.setHorizontalAlignment(SwingConstants.CENTER);
	  jLabelSab.setFont(new Font("Dialog", 1, 10));
	  jLabelSab.setForeground(Color.blue);
	  jPanel1.setBorder(BorderFactory.createEtchedBorder());
	  jPanel1.setLayout(xYLayout3);

    //optionpane
	  jOptionPane1.setForeground(Color.green);
	  jOptionPane1.setVisible(false);
   	jPanelDett.setBackground(new Color(255, 255, 227));
	  jPanelDett.setBorder(border4);
	  jPanelDett.setLayout(xYLayout5);
	  this.setLayout(xYLayout6);
	  xYLayout6.setWidth(146);
	  xYLayout6.setHeight(155);

    //aggiungo i componenti
    jPaneGiorni.add(jLabelLun, new XYConstraints(5, 2, 15, 15));
	  jPaneGiorni.add(jLabelMart, new XYConstraints(20, 2, 15, 15));
	  jPaneGiorni.add(jLabelMerc, new XYConstraints(35, 2, 15, 15));
	  jPaneGiorni.add(jLabelGio, new XYConstraints(50, 2, 15, 15));
	  jPaneGiorni.add(jLabelVen, new XYConstraints(65, 2, 15, 15));
  	jPaneGiorni.add(jLabelSab, new XYConstraints(80, 2, 15, 15));
	  jPaneGiorni.add(jLabeDom, new XYConstraints(95, 2, 15, 15));

	  jPanelDett.add(jPaneGiorni, new XYConstraints(12, 28, 119, 20));
	  jPanel1.add(jButtoPrevious, new XYConstraints(2, 2, 15, 15));
	  jPanel1.add(jTextFielMese,  new XYConstraints(18, 2, 59, 15));
	  jPanel1.add(jTextFielAnno,  new XYConstraints(79, 2, 31, 15));
	  jPanel1.add(jButtoNext,  new XYConstraints(112, 2, 15, 15));

	  jPanelDett.add(jPaneMesi, new XYConstraints(12, 46, 119, 99));
    jPanelDett.add(jPanel1, new XYConstraints(5, 6, 133, 22));
	  jPanelMain.add(jOptionPane1, new XYConstraints(205, 176, 168, 78));
	  jPanelMain.add(jPanelDett, new XYConstraints(0, 0, 144, 153));
	  this.add(jPanelMain, new XYConstraints(1, 1, 145, -1));

    //griglia dei giorni: 6 righe da 7 colonne
    int y=5;
    // x is the column, 0 to 6, and y is the top of the current row in pixels. They advance
    // together, so label i lands at row i/7, column i%7.
    int x=0;

    //dimensiona e pulisci i label, la domenica in rosso
    for(int i=0; i<42;i++){
      jLabelGiorni[i] = new JLabel();
      jLabelGiorni[i].setHorizontalAlignment(SwingConstants.CENTER);
      jLabelGiorni[i].setText(" ");
      jLabelGiorni[i].setFont(new Font("Dialog", 0, 10));
      jLabelGiorni[i].setBackground(Color.white);
      jLabelGiorni[i].setBorder(null);
      jLabelGiorni[i].setOpaque(true);
      jLabelGiorni[i].addMouseListener(myMouse);

      // Column 6 is Sunday, so its default foreground is red.
      if(x==6){
        jLabelGiorni[i].setForeground(Color.red);
      }
      // Label i goes at x = 5 + column*15, y = 5 + row*15, each cell 15 by 15 pixels.
      jPaneMesi.add(jLabelGiorni[i], new XYConstraints(5+x*15, y, 15, 15));
      x++;
      if(x==7){
        y+=15;
        x=0;
      }
    }//end for
  }

//--------------------------------------------------------------------------------
  /**
   Costruisce la tabella dei 42 giorni del mese corrente, completata
   con i giorni del mese precedente e del mese successivo.
   */
//--------------------------------------------------------------------------------
 public String [] getTabellaMese() {
  //pulizia Mese
  for(int i=0;i<42;i++){
    // Cleared first because the trailing fill may stop at index 34, and the last row must then
    // show spaces, not numbers left from another month.
    tabellaMese[i]=" ";
  }

  //creo il pieno in base al mese da costruire
  calendario = new  GregorianCalendar(anno,mese,1);
  // Cells before day 1 in a Monday-first row. DAY_OF_WEEK counts from Sunday = 1, so Monday gives
  // 0, Wednesday gives 4 - 2 = 2, and Sunday gives -1, which becomes 6.
  int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
  if(giorniBlank==-1){
    giorniBlank=6;
  }

  // Length of the shown month, plus one for February in a leap year.
  int giorniDelMese = giorniMesi[mese];

  if ((calendario.isLeapYear(anno) && mese==1)) // Bisestile
    giorniDelMese++;

  //controllo giorni riga sopra..
  // Se gennaio allora conto i giorni a ritroso..
  int meseprec = 0;
  if(mese==0){
		meseprec=11;
  }else{
    meseprec =  mese-1;
  }
  // First previous-month number to show. Example: a previous month of 30 days and 2 leading cells
  // give k = 29, so cells 0 and 1 read 29 and 30.
  int k= giorniMesi[meseprec] - giorniBlank+1;
    // When the previous month is February of a leap year, mese is March of the same anno and k
    // moves up one, so the row ends on 29.
    if ((meseprec==1 && calendario.isLeapYear(anno))) // Bisestile
       k++;

  //carico prima i giorni del mese precedente
  for(int i=0;i<giorniBlank;i++){
     tabellaMese[i]=k+"";
     k++;
  }

  // Day numbers 1 to giorniDelMese fill indices giorniBlank through giorniBlank + giorniDelMese -
  // 1.
  for(int i=giorniBlank;i <=giorniDelMese+giorniBlank-1;i++){
    tabellaMese[i]=Integer.toString(i-giorniBlank+1);
  }

  int mesesucc = 0;
  if(mese==11){
		mesesucc=0;
  }else{
    mesesucc =  mese+1;
  }
  int w=1;
  int c = giorniDelMese+giorniBlank;
  // If the month ends within the first 35 cells, only the fifth row is completed and the sixth
  // stays blank. Example: 31 days after 2 leading cells give c = 33, so indices 33 and 34 get 1
  // and 2; with 5 leading cells c = 36 and the fill runs to 41.
  int max = 41;
  if(c <= 35){
    max = 34;
  }
  //carico i giorni del mese dopo
  for(int i=giorniDelMese+giorniBlank;i <=max;i++){
    tabellaMese[i]=w+"";
    w++;
  }

  // Returns the field array itself, so drawMese and any caller see the same contents.
  return tabellaMese;
 }  

//--------------------------------------------------------------------------------
  /**
   Disegna il mese corrente evidenziando le settimane gia' caricate.
   */
//--------------------------------------------------------------------------------
 private void drawMese() {
   //titoli mesi
  jTextFielMese.setText(mesi[mese]);
  jTextFielAnno.setText(anno+"");

  // Backgrounds and borders are reset here so that rows highlighted for the last month shown do
  // not carry over.
  for(int i=0;i<42;i++){
    jLabelGiorni[i].setText(" ");
    jLabelGiorni[i].setBackground(Color.white);
    jLabelGiorni[i].setBorder(null);
  }

  // Rebuilds tabellaMese and moves calendario to the new month. The fill steps below read
  // calendario and the label texts, so they must come after it: fillPrecMese first resets every
  // foreground through defaultTab, and fillSelectedDay runs last over the current-month cells.
  getTabellaMese();
  for(int i=0;i<42;i++){
    jLabelGiorni[i].setText(tabellaMese[i]);
  }

  //giorni del mese precedente
  fillPrecMese();
  //giorni del mese successivo
  fillSuccMese();

  //selezione giorni
  fillSelectedDay();
 }

//--------------------------------------------------------------------------------
  /**
   Seleziona i Giorni che sono stati già caricati in precedenza.
   */
//--------------------------------------------------------------------------------
private void fillSelectedDay() {
  // Same leading-cell count as in getTabellaMese, read from calendario as set there.
  int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
  if(giorniBlank==-1){
    giorniBlank=6;
  }
  int giorniDelMese = giorniMesi[mese];

  if ((calendario.isLeapYear(anno) && mese==1)) // Bisestile
    giorniDelMese++;

  //evidenzio le settimane caricate, la domenica in rosso
  if (!settimanaCaricata.isEmpty()) {
    // Only current-month cells are tested here; the overload that takes PREC or another word
    // handles the leading and trailing cells.
    for (int i = giorniBlank; i < giorniDelMese + giorniBlank; i++) {
      int meseSelezionato = mese + 1;
      String mm =  Integer.toString(meseSelezionato);
      if (mm.length() == 1)
        mm = "0" + mm;
      String g = jLabelGiorni[i].getText();
      if (g.length() == 1)
        g = "0" + g;
      // Built as year-month-day with zero padding so it can match the loaded list.
      String gg = anno + "-" + mm + "-" + g;
      Enumeration en = settimanaCaricata.elements();
      while (en.hasMoreElements()) {
        String giornoSel = en.nextElement() + "";
        if (gg.equals(giornoSel)) {
          // A match paints the whole row that holds the day, row i/7, with the loaded colours and
          // the red 1-pixel border3.
          int y = i / 7;
          for (int k = 0; k < 7; k++) {
            int selectedIndex = y * 7 + k;
            String d = jLabelGiorni[selectedIndex].getText();

            jLabelGiorni[selectedIndex].setBackground(back_caricato);
              jLabelGiorni[selectedIndex].setBorder(border3);
            // True only for indices 6, 13, 20 and so on, the Sunday column; for indices 0 to 5
            // Java's remainder is negative and never 0.
            if ( (selectedIndex - 6) % 7 == 0)
              jLabelGiorni[selectedIndex].setForeground(Color.red);
            else
              jLabelGiorni[selectedIndex].setForeground(font_caricato);
          }
        }
      }//end while
    }//end for
  }}

//----------------------------------------------------------------------------
  /**
   Verifica se il giorno g del mese precedente ("PREC") o successivo
   e' tra quelli gia' caricati.
  */
//----------------------------------------------------------------------------
private boolean fillSelectedDay(String quando, String g) {

  // Takes the month next to the shown one, PREC for the previous month and any other string for
  // the next, wraps the year at January and December, and answers whether day g of that month is
  // in settimanaCaricata.
  int meseP = mese;
  int annoP = anno;
  if (quando.equals("PREC")){
    if(mese==0){
		  meseP=11;
		  annoP= anno-1;
    }else{
	    meseP = mese-1;
    }
   }else{
    if(mese==11){
		  meseP=0;
		  annoP= anno+1;
    }else{
	    meseP = mese+1;
    }
   }

  // Turns the 0-based month into the 1-based form used in the loaded strings.
  meseP++;

  String m = new String(meseP+"");
  if (m.length() == 1)
    m = "0" + m;
  if (g.length() == 1)
    g = "0" + g;

  // Example: mese 0 with PREC and g 28 gives annoP = anno - 1 and the string annoP-12-28, compared
  // below by equality with each element's toString.
  String gg = annoP + "-" + m + "-" + g;

  if (!settimanaCaricata.isEmpty()) {
    //cerco il giorno se presente nell'elenco dei giorni caricati
    Enumeration en = settimanaCaricata.elements();
    while (en.hasMoreElements()) {
      String giornoSel = en.nextElement() + "";
      if (gg.equals(giornoSel))
        return true;
    }
  }
  return false;
}  

//--------------------------------------------------------------------------------
  /**
   Colora i giorni del mese precedente mostrati nella prima riga.
   */
//--------------------------------------------------------------------------------
private void fillPrecMese() {
  // Resets every foreground before any highlight goes on, because drawMese calls this method first
  // among the painting steps.
  defaultTab();

  int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
  if(giorniBlank==-1){
    giorniBlank=6;
  }

  //i giorni della riga sopra
  for(int i=0;i<giorniBlank;i++){

   // Leading cells all lie in row 0, so a match paints that first row.
   if(fillSelectedDay("PREC",jLabelGiorni[i].getText())){
    int y=i/7;
      for(int k=0; k<7;k++){
        int selectedIndex=(y*7)+k;
        String d = jLabelGiorni[selectedIndex].getText();

        jLabelGiorni[selectedIndex].setBackground(back_caricato);
        jLabelGiorni[selectedIndex].setBorder(border3);
        if((selectedIndex-6)%7==0)
          jLabelGiorni[selectedIndex].setForeground(Color.red);
        else
          jLabelGiorni[selectedIndex].setForeground(font_caricato2);
      }

    }else{
     // A light green foreground marks a day of another month that is not loaded.
     jLabelGiorni[i].setForeground(new Color( 140, 215, 131 ));
    }
  }
}  

//--------------------------------------------------------------------------------
  /**
   Colora i giorni del mese successivo mostrati nelle ultime righe.
   */
//--------------------------------------------------------------------------------
private void fillSuccMese() {

  int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
  if(giorniBlank==-1){
    giorniBlank=6;
  }
  int giorniDelMese = giorniMesi[mese];
  if ((calendario.isLeapYear(anno) && mese==1)) // Bisestile
    giorniDelMese++;

  // Trailing cells run from the index after the last day up to 34 or 41, the same bounds
  // getTabellaMese filled. A loaded day paints its whole row; otherwise only that cell's
  // foreground turns light green.
  int c = giorniDelMese+giorniBlank;
  int max = 41;
  if(c <= 35){
    max = 34;
  }
  for(int i=giorniDelMese+giorniBlank;i <=max;i++){

    if(fillSelectedDay("SUCC",jLabelGiorni[i].getText()) ){
      int y=i/7;

      //tutta la riga
      for(int k=0; k<7;k++){
        int selectedIndex=(y*7)+k;
        String d = jLabelGiorni[selectedIndex].getText();
        jLabelGiorni[selectedIndex].setBackground(back_caricato);
        jLabelGiorni[selectedIndex].setBorder(border3);
        if((selectedIndex-6)%7==0){
          jLabelGiorni[selectedIndex].setForeground(Color.red);
        }
        else
          jLabelGiorni[selectedIndex].setForeground(font_caricato2);
      }
    }else{
     jLabelGiorni[i].setForeground(new Color( 140, 215, 131 ));
    }
  }
 }  

//--------------------------------------------------------------------------------
  /**
   defaultTab
   */
//--------------------------------------------------------------------------------
 void defaultTab(){

  // Default foregrounds are blue, and red for the Sunday column at indices 6, 13 and so on up to
  // 41. Backgrounds are left as they are.
  for(int i=0;i<42;i++){
    jLabelGiorni[i].setForeground(Color.blue);
    jLabelGiorni[i].setOpaque(true);
    if((i-6)%7==0)
      jLabelGiorni[i].setForeground(Color.red);
  }
}  

//--------------------------------------------------------------------------------
  /**
  prepareHashtable
  Mette nella hashtable i giorni,mese,anno
  di selezione per un  successivo salvataggio.
   */
//--------------------------------------------------------------------------------
 private void prepareHashtable() {
  // A new table each time. The selection Vector goes in by reference, so clearing
  // settimanaSelezionata later also empties the stored entry.
  daSalvare =new Hashtable();
  daSalvare.put("giorni",settimanaSelezionata);
  daSalvare.put("mese",jTextFielMese.getText());
  daSalvare.put("anno",jTextFielAnno.getText());
 }

//-------------------------------------------------------------------------------
  /**
  jButtoPrevious_actionPerformed
   */
//-------------------------------------------------------------------------------
 void jButtoPrevious_actionPerformed(ActionEvent e) {
  // Steps back one month, wrapping to December of the previous year. The row selection is dropped
  // because it belongs to the month being left.
  mese--;
  if(mese==-1){
    mese=11;
    anno--;
  }
  //pulizia vector selezione
  settimanaSelezionata.clear();
  drawMese();
 }  

//--------------------------------------------------------------------------------
  /**
  jButtoNext_actionPerformed
  */
//--------------------------------------------------------------------------------
 void jButtoNext_actionPerformed(ActionEvent e) {
  // Steps forward one month, wrapping to January of the next year, and drops the selection the
  // same way.
  mese++;
  if(mese==12){
    mese=0;
    anno++;
  }
  //pulizia vector selezione
  settimanaSelezionata.clear();
  drawMese();
 }  

//--------------------------------------------------------------------------------
 public static void main(String[] args) {
   // Builds a panel with no owner, so the click callbacks fail inside their try blocks and are
   // only logged.
   JCariPanelCalendario calendario1 = new JCariPanelCalendario();
  calendario1.setVisible(true);
 }  

//--------------------------------------------------------------------------------
  /**
  setVisible
   */
//--------------------------------------------------------------------------------
  public void setVisible(boolean b) {
    // Showing the panel also moves it to the top-left corner of its parent.
    if (b)
      setLocation(0, 0);
    super.setVisible(b);
  }

 cariImageIcon backIcon   = new cariImageIcon();
 cariImageIcon forwIcon   = new cariImageIcon();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelMain = new JPanel();
  JTextField jTextFielMese = new JTextField();
  JButton jButtoPrevious = new JButton();
  JButton jButtoNext = new JButton();
  JTextField jTextFielAnno = new JTextField();
  JPanel jPaneMesi = new JPanel();
  Border border1;
  Border border2;
  JPanel jPaneGiorni = new JPanel();
  Border border3;
  XYLayout xYLayout2 = new XYLayout();
  JLabel jLabeDom = new JLabel();
  JLabel jLabelLun = new JLabel();
  JLabel jLabelMart = new JLabel();
  JLabel jLabelMerc = new JLabel();
  JLabel jLabelGio = new JLabel();
  JLabel jLabelVen = new JLabel();
  JLabel jLabelSab = new JLabel();
  XYLayout xYLayout1 = new XYLayout();
  /**
   * Day cells at index row*7 + column, created and placed in jbInit.
   */
  JLabel [] jLabelGiorni = new JLabel[42];
  JPanel jPanel1 = new JPanel();
  XYLayout xYLayout3 = new XYLayout();
  XYLayout xYLayout4 = new XYLayout();
  TitledBorder titledBorder1;
  JOptionPane jOptionPane1 = new JOptionPane();
  JPanel jPanelDett = new JPanel();
  XYLayout xYLayout5 = new XYLayout();
  TitledBorder titledBorder2;
  XYLayout xYLayout6 = new XYLayout();
  private long ttime=0;
  Border border4;
  //--------------------------------------------------------------------------------
  /**
   SymMouse
   */
//--------------------------------------------------------------------------------
 static class SymMouse extends MouseAdapter {
    /**
     * The nested class is static, so the panel is passed in and every state change goes through
     * this reference.
     */
    final JCariPanelCalendario outer;

    SymMouse(JCariPanelCalendario outerClass) {
      outer = outerClass;
    }
   public void mouseClicked(MouseEvent event) {
      // A single click is deferred and a double click is handled at once; higher counts are
      // ignored.
      int clicks = event.getClickCount();
        if (clicks == 1) {
          // Saved for singleClick, which runs later and receives no event of its own.
          outer.eventoSingleClick=event;
          // A TimerTask can be scheduled only once: a click still waiting is cancelled, as it
          // would read this same event, and a fresh task is scheduled.
          outer.task.cancel();
          outer.task=new ClickTask(outer);
          //avvio la singleClick solo dopo che e' scaduto
          //il tempo DOUBLE_CLICK_THRESHOLD
          outer.timer.schedule(outer.task, DOUBLE_CLICK_THRESHOLD);
        } else
          if (clicks == 2) {
            //se si ha un doppio click ferma il task di singleClick e
            //avvia la doubleClick
            outer.task.cancel();
            // Runs on the event thread that delivered the click. The first click's task was
            // cancelled above, so singleClick is skipped if that task had not fired yet.
            outer.doubleClick(event);
          }
    }}

//--------------------------------------------------------------------------------
  /**
   doubleClick
   */
//--------------------------------------------------------------------------------
   void doubleClick(MouseEvent event){
  // 1-based month for the date strings built below.
  int meseSelezionato = mese+1;

  //rimuovo la selezione precedente se presente
  //riporto tutto il mese in default
   if(!settimanaSelezionata.isEmpty()){
    // A double click while a week is already picked clears it first: every background turns white,
    // which also removes the loaded-row colours until the next drawMese.
    for(int i=0;i<42;i++){
      jLabelGiorni[i].setBackground(Color.white);
    }
    settimanaSelezionata.removeAllElements();
 }
  int x =event.getComponent().getX();
  int y =event.getComponent().getY();
  boolean sbianco=false;

  // Turns the clicked label's position in its panel into row and column by subtracting 7 and
  // dividing by the 15-pixel cell pitch from jbInit; integer division truncates toward zero.
  y=(y-7)/15;
  x=(x-7)/15;
  int selectedIndex=(y*7)+x;
  int j=(y*7)+x;
  // A negative row changes nothing, and because the selection was emptied above, no callback
  // follows.
  if(y<0){

  }else{
  // Only components whose class is exactly javax.swing.JLabel count; subclasses do not match the
  // name.
  if(event.getComponent().getClass().getName().equals("javax.swing.JLabel")){
  //seleziono solo se nessun'altra settimana e' selezionata
  if(primaSettSel(y) && !jLabelGiorni[j].getText().equals(" ")){

    // Reached only when primaSettSel finds no other row picked and the clicked cell holds a day
    // number.
    String mm =  Integer.toString(meseSelezionato);
    if(mm.length()==1)
      mm="0"+mm;
    //blanck prima riga del mese
    int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
    if(giorniBlank==-1){
      giorniBlank=6;
    }
    //totale giorni del mese
    int giorniDelMese = giorniMesi[mese];

    if ((calendario.isLeapYear(anno) && mese==1)) // Bisestile
        giorniDelMese++;

    //ciclo tutta la riga
    for(int k=0; k<7;k++){

       // All seven cells of the row are visited, whichever column was clicked.
       selectedIndex=(y*7)+k;
       String gg=jLabelGiorni[selectedIndex].getText();

       if(gg.length()==1)
         gg="0"+gg;
       // Selection strings are day-month-year with a two-digit day and month, unlike the
       // year-month-day form of the loaded list.
       String giornoSelezionato=gg+"-"+mm+"-"+anno;

       if(y==0 && selectedIndex < giorniBlank){
         //primaSettimana e minore dei giorni del mese precedente
             String w_mese = mese+"";
         // Leading cell of row 0, so the month is the previous one. The 0-based mese already
         // equals that month's 1-based number, and January (0) becomes 12 of the year before.
         int w_anno = anno;
         if(w_mese.equals("0")){
           w_anno--;
           w_mese="12";
         }
         if(w_mese.length()==1)
           w_mese="0"+w_mese;
         giornoSelezionato=gg+"-"+w_mese+"-"+w_anno;
       }else if(selectedIndex > giorniBlank+giorniDelMese-1){
          //giorni del mese successivo
         int w = mese+2;
         // Trailing cell: mese + 2 is the next month in 1-based form, and 13 wraps to 1 of the
         // next year.
         String w_mese = w+"";
         int w_anno = anno;
         if(w_mese.equals("13")){
           w_anno++;
           w_mese="1";
         }
         if(w_mese.length()==1)
           w_mese="0"+w_mese;
         giornoSelezionato=gg+"-"+w_mese+"-"+w_anno;
       }

       // Three cases, each testing the background by identity. White, meaning not loaded, becomes
       // back_dacaricare and is added; back_caricato, meaning loaded, becomes back_selezionato and
       // is added; any other colour, meaning already picked, is whitened, removed from the list
       // and marks that a redraw is needed.
       if(jLabelGiorni[selectedIndex].getBackground()==Color.white){
         jLabelGiorni[selectedIndex].setBackground(back_dacaricare);
         // Appended in column order; a cell whitened below is left out of the list.
         settimanaSelezionata.add(giornoSelezionato);
       }else
         if(jLabelGiorni[selectedIndex].getBackground()==back_caricato){
           jLabelGiorni[selectedIndex].setBackground(back_selezionato);
           settimanaSelezionata.add(giornoSelezionato);
         }else{
         //sbianco tutto
           jLabelGiorni[selectedIndex].setBackground(Color.white);
           settimanaSelezionata.remove(giornoSelezionato);
           sbianco=true;
         }
    }//end for
    }
  }
  }

   // ora chiamo il padre
   String ret = "false";
   //se ho sbiancato ridisegno il mese
   if(sbianco){
    // Repaints the month so that rows whitened above get their loaded colours back.
    drawMese();
   }

    if (!settimanaSelezionata.isEmpty()) {
     //Il doubleClick viene gestito solo da chi usa
     //l'oggetto JCariPanelCalendario
    try {
      // Arguments for the owner: index 0 holds the selected day strings, 1 the month name as
      // shown, 2 the year text.
      Vector v = new Vector();
      v.insertElementAt(settimanaSelezionata, 0);
      v.insertElementAt(jTextFielMese.getText(), 1);
      v.insertElementAt(jTextFielAnno.getText(), 2);

      // getMethod finds only public methods, so the owner must declare a public
      // MetodoGenerico_doubleClickAction(Vector). A missing method, a null owner or an exception
      // thrown by the method all land in the catch below.
      Object[] arg = {
          v};
      // invoco il metodo del padre
      ret = (String)padre.getClass().getMethod("MetodoGenerico_doubleClickAction",
                   Vector.class).invoke(padre, arg);       
    }
    catch (Exception ex) {
	     // Errors are only logged; the selection and colours stay as they were set.
	     LOG.error("doubleClick(): ERRORE "+ex);
     } 
 }
}

//--------------------------------------------------------------------------------
  /**
   primaSettSel
   @return boolean
   @param int y
   */
//--------------------------------------------------------------------------------
  boolean primaSettSel(int y){
  // Returns false as soon as a row other than y has its column-1 cell coloured neither white nor
  // back_caricato, which means another row is picked. Column 1 works as a sample because painting
  // a whole row colours it along with the rest.
  int selectedIndex;
   for(int j=0;j<6;j++){

    if(j!=y){
      selectedIndex=(j*7)+1; //riga per riga, secondo giorno
      if(jLabelGiorni[selectedIndex].getBackground()!=Color.white
         && jLabelGiorni[selectedIndex].getBackground()!=back_caricato)
          return false;
    }
   }
  return true;
  }  

//--------------------------------------------------------------------------------
  /**
   isSettSel
   @return boolean
   @param Color col
   */
//--------------------------------------------------------------------------------
  boolean isSettSel(Color col){
   // True if any of the six rows has its column-1 cell painted exactly in col, compared by
   // identity.
   int selectedIndex;

   for(int j=0;j<6;j++){
    selectedIndex=(j*7)+1; //riga per riga, secondo giorno
    if(jLabelGiorni[selectedIndex].getBackground()==col)
    return true;
   }
  return false;
 }  

//--------------------------------------------------------------------------------
  /**
   getData
   @param GregorianCalendar gc
   @return String
   */
//--------------------------------------------------------------------------------
  String getData(GregorianCalendar gc){
  // Formats the calendar's date as eight digits, year then month then day, and pads a month or day
  // below 10 with a zero. Example: month 3, day 5 of year Y gives Y0305.
  String data;
  String dd;
  String mm;

  int dd_i = gc.get(Calendar.DATE);
  int mm_i = gc.get(Calendar.MONTH)+1;
  int aaaa = gc.get(Calendar.YEAR);

  dd=dd_i+"";
  mm=mm_i+"";
  if(dd_i<=9)
    dd="0"+dd_i;

  if(mm_i<=9)
    mm="0"+mm_i;

  data=aaaa+mm+dd;

  return data;
 }  

//--------------------------------------------------------------------------------
  /**
   formattaData
   @return String
   @param String campo
   */
//--------------------------------------------------------------------------------
  private String formattaData(String campo){
  // Reverses getData's eight-digit form into day-month-year joined by dashes; null, empty or any
  // other length returns the dataret default unchanged.
  String dataret="00-00-00000";
  String sep="-";

  if(campo == null || campo.equals(""))
    return dataret;

  String dataLetta = campo;
  if(dataLetta.length()==8){

    String aaaa = dataLetta.substring(0,4);
    String mm = dataLetta.substring(4,6);
    String gg = dataLetta.substring(6,8);

    // Example: Y0305 with a four-digit Y becomes 05-03-Y.
    dataret = gg+sep+mm+sep+aaaa;
  }

  return dataret;
 }  

//--------------------------------------------------------------------------------
  /**
   onTextModified
   @param JCariTextModifiedEvent e
   */
//--------------------------------------------------------------------------------
  public void onTextModified(JCariTextModifiedEvent e) {}

//--------------------------------------------------------------------------------
  /**
   onUpdate
   @param JCariTableEvent e
   */
//--------------------------------------------------------------------------------
    public void onUpdate(JCariTableEvent e) {}

//--------------------------------------------------------------------------------
  /**
   ClickTask
   */
//--------------------------------------------------------------------------------
static class ClickTask extends TimerTask {
    /**
     * Panel whose singleClick this task triggers.
     */
    final JCariPanelCalendario outer;

    ClickTask(JCariPanelCalendario outerClass) {
      outer = outerClass;
    }
   public void run() {
     // The Timer's own thread hands the click to the Swing event thread, where the labels and
     // the selection list are handled; the next single click schedules a new instance.
     SwingUtilities.invokeLater(new Runnable() {
       public void run() {
         outer.singleClick();
       }
     });
   }

    }
//--------------------------------------------------------------------------------
  /**
   singleClick
   */
//--------------------------------------------------------------------------------
  void singleClick(){
    // Handles the click that SymMouse saved; ClickTask runs it on the event thread.
    MouseEvent event= eventoSingleClick;

    //rimuovo la selezione precedente se presente
    //riporto tutto il mese in default
    for(int i=0;i<42;i++){
      // Every background turns white and the selection list is emptied, so a single click drops
      // any week picked before.
      jLabelGiorni[i].setBackground(Color.white);
    }
    if(!settimanaSelezionata.isEmpty()){
        settimanaSelezionata.removeAllElements();
    }
    int x =event.getComponent().getX();
    int y =event.getComponent().getY();
    boolean carico=false;
    String giornoSelezionato="";

    // Row and column from the label position, computed as in doubleClick.
    y=(y-7)/15;
    x=(x-7)/15;
    int selectedIndex=(y*7)+x;
    int j=(y*7)+x;
    int indice_remove=6;
    if(y<0){
    }else{
    if(event.getComponent().getClass().getName().equals("javax.swing.JLabel")){
    // Cells holding a space, such as the blank sixth row, are ignored.
    if(!jLabelGiorni[j].getText().equals(" ")){
      int meseSelezionato = mese+1;

      String mm =  Integer.toString(meseSelezionato);
      if(mm.length()==1)
        mm="0"+mm;
      //blanck prima riga del mese
      int giorniBlank = calendario.get(Calendar.DAY_OF_WEEK) - 2;
      if(giorniBlank==-1){
        giorniBlank=6;
      }
      //totale giorni del mese
      int giorniDelMese = giorniMesi[mese];

      if ((calendario.isLeapYear(anno) && mese==1)) // Bisestile
          giorniDelMese++;

         selectedIndex=(y*7)+x;
         String gg=jLabelGiorni[selectedIndex].getText();

         if(gg.length()==1)
           gg="0"+gg;

         // Day-month-year string for this one cell. Leading and trailing cells get the
         // neighbouring month and year below, as in doubleClick.
         giornoSelezionato=gg+"-"+mm+"-"+anno;

         if(y==0 && selectedIndex < giorniBlank){
           //primaSettimana e minore dei giorni del mese precedente
               String w_mese = mese+"";
           int w_anno = anno;
           if(w_mese.equals("0")){
             w_anno--;
             w_mese="12";
           }
           if(w_mese.length()==1)
             w_mese="0"+w_mese;
           giornoSelezionato=gg+"-"+w_mese+"-"+w_anno;
         }else if(selectedIndex > giorniBlank+giorniDelMese-1){
            //giorni del mese successivo
           int w = mese+2;
           String w_mese = w+"";
           int w_anno = anno;
           if(w_mese.equals("13")){
             w_anno++;
             w_mese="1";
           }
           if(w_mese.length()==1)
             w_mese="0"+w_mese;
           giornoSelezionato=gg+"-"+w_mese+"-"+w_anno;
         }

         // Every label was whitened above, so a valid click finds white here, colours the cell
         // back_dacaricare and sets carico.
         if(jLabelGiorni[selectedIndex].getBackground()==Color.white){
           jLabelGiorni[selectedIndex].setBackground(back_dacaricare);
           carico = true;
         }else{
           jLabelGiorni[selectedIndex].setBackground(Color.white);
           indice_remove--;
           carico = false;
         }
    }
    }
    }

    //Il singleClick viene gestito solo da chi usa
    //l'oggetto JCariPanelCalendario
    // chiamo il padre
    String ret = "false";
    if(carico){

      // Calls the owner's public MetodoGenerico_singleClickAction(String) with the day string and
      // then whitens the cell again. If the call throws, the cell keeps its colour and the error
      // is only logged.
      try {
          Object[] arg = {
              giornoSelezionato};
          ret = (String)padre.getClass().getMethod("MetodoGenerico_singleClickAction",
                       String.class).invoke(padre, arg);

          //riporto il colore sul giorno che ho tolto
          jLabelGiorni[selectedIndex].setBackground(Color.white);
      }
      catch (Exception ex) {
        LOG.error("singleClick(): ERRORE "+ex);
      } 
 }
  }

 }
