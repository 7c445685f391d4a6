/*
 * Shows a month calendar of daily intervention counts, with weekly and monthly totals, and lets
 * the user move month by month. The constructor starts on today's month. jbInit builds a 6-by-7
 * grid of day labels, an intervention label under each cell and a weekly-total column. drawMese
 * then fills the grid for the current anno/mese: day numbers come from getTabellaMese, and
 * fillInterventi looks up each shown date in the interventi table, which setInterventi replaces.
 * The previous/next buttons change mese, wrapping the year, and redraw; all state lives in the
 * anno, mese and interventi fields.
 */
package it.pisa.seldelor.swing2;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class JCariCalendarioPrestazioni extends JPanel
{
    /**
     * Displayed year and zero-based month (0 = January, as in Calendar.MONTH); every redraw reads
     * both.
     */
    private int anno;
    private int mese;
    /**
     * Short month names indexed by mese and written into the month field by drawMese.
     */
    private String []mesi = {"Gen","Febb","Mar","Apr","Mag","Giu",
                             "Lug","Ago","Set","Ott","Nov","Dic"};

    /**
     * Days per month for a non-leap year; getTabellaMese adds one to February in leap years.
     */
    private int [] giorniMesi = { 31,28,31,30,31,30,31,31,30,31,30,31};
    private Calendar c;
    private GregorianCalendar calendario;

    /**
     * Text of the 42 grid cells (6 weeks of 7 days, Sunday first), holding " " where no day falls.
     */
    private String [] tabellaMese = new String [42];
    /**
     * Interventions by date: keys are compared in their string form with "dd/mm/yyyy", and values
     * are shown as text and summed when they parse as integers.
     */
    private Hashtable interventi = new Hashtable();

    public JCariCalendarioPrestazioni()
    {
	// init sets anno and mese and jbInit creates the cell labels; both must run before drawMese,
	// which writes into those labels and would otherwise hit null array entries.
	init();
	try	   { jbInit(); } 
	catch (Exception e) { e.printStackTrace();	} 
	drawMese();
    }

    /**
     * Replaces the whole table and redraws at once so cells and totals reflect it; an empty table
     * clears the two summary fields.
     */
    public void setInterventi(Hashtable interventi)
    {
	this.interventi = interventi;
	drawMese();
    }

    private void init()
    {
	// Starts on the current month, with calendario set to its first day.
	c       = Calendar.getInstance();
	anno    = c.get(Calendar.YEAR);
	mese    = c.get(Calendar.MONTH);
	calendario  = new GregorianCalendar(anno,mese,1);
    }

    private void jbInit() throws Exception
    {
	border1 = BorderFactory.createLineBorder(Color.black,2);
	border2 = BorderFactory.createLineBorder(Color.black,2);
	border3 = BorderFactory.createLineBorder(Color.black,2);

	jPaneMesi.setBackground(Color.white);
	jPaneMesi.setBorder(border2);
	jPaneMesi.setBounds(new Rectangle(91,18,152,206));
	jPaneMesi.setLayout(xYLayout1);
	// jPanelMain has no layout manager, so its children are placed only by their setBounds
	// rectangles.
	jPanelMain.setLayout(null);
	this.setLayout(borderLayout1);

	backIcon.setImageLocation(getClass().getResource("/IMAGES/Back24.gif"));
	forwIcon.setImageLocation(getClass().getResource("/IMAGES/Forward24.gif"));

	jButtoPrevious.setToolTipText("");
	jButtoPrevious.setActionCommand("");
	jButtoPrevious.setIcon(backIcon);
	jButtoPrevious.addActionListener(new ActionListener()  {
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
		    jButtoPrevious_actionPerformed(e);
		};
	    });
	jTextFielMese.setFont(new java.awt.Font("Dialog", 0, 10));
	jTextFielMese.setText("Gennaio");
	jTextFielMese.setHorizontalAlignment(jTextFielMese.CENTER);

	jButtoNext.setToolTipText("");
	jButtoNext.setActionCommand("");
	jButtoNext.setIcon(forwIcon);
	jButtoNext.addActionListener(new ActionListener()  {
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
		    jButtoNext_actionPerformed(e);
		};
	    });

	jTextFielAnno.setFont(new java.awt.Font("Dialog", 0, 10));
	// Placeholder text; drawMese overwrites both fields with mesi[mese] and anno.
	jTextFielAnno.setText("2002");
	jTextFielAnno.setHorizontalAlignment(jTextFielMese.CENTER);

	jPaneGiorni.setBackground(new Color(239,206,206));
	jPaneGiorni.setBorder(border3);
	jPaneGiorni.setBounds(new Rectangle(91,1,152,19));
	jPaneGiorni.setLayout(xYLayout2);
	jLabeDom.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabeDom.setForeground(Color.red);
	jLabeDom.setHorizontalAlignment(jLabeDom.CENTER);
	jLabeDom.setText("D");
	jLabelLun.setText("L");
	jLabelLun.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelLun.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelLun.setForeground(Color.blue);
	jLabelMart.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelMart.setForeground(Color.blue);
	jLabelMart.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelMart.setText("M");
	jLabelMerc.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelMerc.setForeground(Color.blue);
	jLabelMerc.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelMerc.setText("M");
	jLabelGio.setText("G");
	jLabelGio.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelGio.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelGio.setForeground(Color.blue);
	jLabelVen.setText("V");
	jLabelVen.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelVen.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelVen.setForeground(Color.blue);
	jLabelSab.setText("S");
	jLabelSab.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelSab.setFont(new java.awt.Font("Dialog", 1, 10));
	jLabelSab.setForeground(Color.blue);
	jLabelTot.setText("Tot");
	jLabelTot.setHorizontalAlignment(jLabeDom.CENTER);
	jLabelTot.setFont(new java.awt.Font("Dialog", 0, 12));
	jLabelTot.setForeground(Color.black);
	jPanel1.setBorder(BorderFactory.createEtchedBorder());
	jPanel1.setBounds(new Rectangle(10, 1, 73, 54));
	jPanel1.setLayout(xYLayout3);
	backIcon.setImageLocation(getClass().getResource("/IMAGES/Back24.gif"));
	forwIcon.setImageLocation(getClass().getResource("/IMAGES/Forward24.gif"));
	this.setMaximumSize(new Dimension(150,240));
	this.setMinimumSize(new Dimension(150,240));
	this.setPreferredSize(new Dimension(150,240));
	jLabel1.setText("Acc. mese");
	jLabel1.setBounds(new Rectangle(9, 78, 62, 17));
	jLabel2.setBounds(new Rectangle(10, 135, 61, 17));
	jLabel2.setText("Acc. sett.");
	jTextFieldMese.setBackground(Color.white);
	jTextFieldMese.setEditable(false);
	jTextFieldMese.setBounds(new Rectangle(8, 96, 63, 21));
	jTextFieldMese.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jTextFieldMese_actionPerformed(e);
		}
	    });

	jTextFieldMedia.setBackground(Color.white);
	jTextFieldMedia.setEditable(false);
	jTextFieldMedia.setBounds(new Rectangle(9, 150, 63, 21));
	// Header letters start with Sunday at x 15 and step by 15, matching the day columns placed at
	// 15 + x*15; Tot sits above the weekly-total column at x 122.
	jPaneGiorni.add(jLabelLun,  new XYConstraints(30, 2, 12, 12));
	jPaneGiorni.add(jLabelMart, new XYConstraints(45, 2, 12, 12));
	jPaneGiorni.add(jLabelMerc, new XYConstraints(60, 2, 12, 12));
	jPaneGiorni.add(jLabeDom,   new XYConstraints(15, 2, 12, 12));
	jPaneGiorni.add(jLabelGio,  new XYConstraints(75, 2, 12, 12));
	jPaneGiorni.add(jLabelVen,  new XYConstraints(90, 2, 12, 12));
	jPaneGiorni.add(jLabelSab,  new XYConstraints(105, 2, 12, 12));
	jPaneGiorni.add(jLabelTot,  new XYConstraints(120, 2, 23, 12));
	jPanelMain.add(jPaneMesi, null);
	this.add(jPanelMain, BorderLayout.CENTER);
	jPanelMain.add(jPanel1, null);
	jPanel1.add(jButtoPrevious, new XYConstraints(2, 27, 22, 22));
	jPanel1.add(jTextFielMese, new XYConstraints(2, 2, 35, 22));
	jPanel1.add(jTextFielAnno, new XYConstraints
		    (37, 2, 30, 22));
	jPanel1.add(jButtoNext, new XYConstraints(41, 27, 23, 22));
	jPanelMain.add(jLabel2, null);
	jPanelMain.add(jPaneGiorni, null);
	jPanelMain.add(jTextFieldMese, null);
	jPanelMain.add(jTextFieldMedia, null);
	jPanelMain.add(jLabel1, null);
	// Column x runs 0..6 and each row is 32 px below the previous, so cell i lands in column i%7
	// of row i/7; e.g. i = 9 is column 2 of row 1, at (45, 37). Column 0 is Sunday and is painted
	// red.
	int y = 5;
	int x = 0;
	for (int i = 0;i<42;i++)
	{
	    jLabelGiorni[i] = new JLabel();
	    jLabelGiorni[i].setHorizontalAlignment(JLabel.CENTER);
	    jLabelGiorni[i].setText(" ");
	    jLabelGiorni[i].setBackground(Color.white);
	    jLabelGiorni[i].setOpaque(true);
	    jLabelGiorni[i].setFont(myFont);
	    jPaneMesi.add(jLabelGiorni[i],  new XYConstraints(15 + x*15, y, 15, 15));
	    if (x==0) jLabelGiorni[i].setForeground(Color.red);
	    x++;
	    if (x==7)
	    {
		y = y + 32;
		x = 0;
	    }
	}
	// Same grid, but starting at y 20, just under each 15-px day number, so jLabelInterventi[i]
	// sits below jLabelGiorni[i].
	y = 20;
	x = 0;
	for (int i = 0;i<42;i++)
	{
	    jLabelInterventi[i] = new JLabel();
	    jLabelInterventi[i].setHorizontalAlignment(JLabel.CENTER);
	    jLabelInterventi[i].setText(" ");
	    jLabelInterventi[i].setBackground(new Color(200,200,250));
	    jLabelInterventi[i].setOpaque(true);
	    jLabelInterventi[i].setFont(myFont);
	    jLabelInterventi[i].setForeground(Color.blue);
	    jPaneMesi.add(jLabelInterventi[i],  new XYConstraints(15 + x*15, y, 15, 15));
	    x++;
	    if (x==7)
	    {
		y = y + 32;
		x = 0;
	    }
	}
	// One weekly-total label per row at x 122, level with that row's intervention labels;
	// fillInterventi writes the sum of row k into index k.
	y = 20;
	for (int i = 0;i<6;i++)
	{
	    jLabelTotali[i] = new JLabel();
	    jLabelTotali[i].setHorizontalAlignment(JLabel.CENTER);
	    jLabelTotali[i].setText(" ");
	    jLabelTotali[i].setBackground(Color.white);
	    jLabelTotali[i].setOpaque(true);
	    jLabelTotali[i].setForeground(Color.blue);
	    jLabelTotali[i].setFont(myFont);
	    jPaneMesi.add(jLabelTotali[i],  new XYConstraints(122, y, 15, 15));
	    y = y + 32;
	}
	// Seven 2-px red rules at y 3, 35, ..., 195: one above each of the six rows and one below the
	// last.
	y = 3;
	x = 0;
	for (int i = 0;i<7;i++)
	{
	    jLabelSeparatoriRossi[i] = new JLabel();
	    jLabelSeparatoriRossi[i].setHorizontalAlignment(JLabel.CENTER);
	    jLabelSeparatoriRossi[i].setText(" ");
	    jLabelSeparatoriRossi[i].setBackground(Color.red);
	    jLabelSeparatoriRossi[i].setOpaque(true);
	    jPaneMesi.add(jLabelSeparatoriRossi[i],  new XYConstraints(15, y, 105, 2));
	    y = y + 32;
	}
    }
    /**
     * Puts day 1 in the column of its weekday, and the following days run on consecutively.
     * Example: if the 1st is a Tuesday, DAY_OF_WEEK is 3 and giorniBlank is 2, so a 31-day month
     * fills cells 2..32 with "1".."31" and leaves 0, 1 and 33..41 blank. Returns the shared
     * tabellaMese array itself.
     */
    public String[] getTabellaMese()
    {
	int i;
	int giorniBlank;
	int giorniDelMese;
	// Every cell is reset first so that days from a longer month shown earlier do not remain.
	for (i = 0;i<42;i++)
	{
	    tabellaMese[i] = " ";
	}
	calendario  = new GregorianCalendar(anno,mese,1);
	// celle vuote prima del primo giorno del mese (la domenica e' la colonna 0)
	giorniBlank  = calendario.get(calendario.DAY_OF_WEEK)-1;
	giorniDelMese = giorniMesi[mese];
	// February gains a day in leap years, e.g. February 2004 fills 29 cells.
	if (calendario.isLeapYear(anno) && (mese==1))
	    giorniDelMese=giorniDelMese+1;

	for ( i =  0;i<giorniBlank;i++)
	{
	    tabellaMese[i] = " ";
	}
	for ( i = giorniBlank;i<=giorniDelMese+giorniBlank-1;i++)
	{
	    tabellaMese[i] = Integer.toString(i-giorniBlank+1);
	}
	return tabellaMese;
    }
    /**
     * Clears all day, intervention and total labels, then writes the day numbers; fillInterventi
     * must run last because it reads the dates back from the day labels.
     */
    private  void drawMese()
    {
	int i;   
	jTextFielMese.setText(mesi[mese]);
	jTextFielAnno.setText(""+anno);
	for ( i =  0;i<42;i++)
	{
	    jLabelGiorni[i].setText(" ");
	    jLabelInterventi[i].setText(" ");
	}
	for ( i =  0;i<6;i++)
	{
	    jLabelTotali[i].setText(" ");
	}
	tabellaMese = getTabellaMese();
	for ( i = 0;i<42;i++)
	{
	    jLabelGiorni[i].setText(tabellaMese[i]);
	}
	fillInterventi();
    }
    private void fillInterventi()
    {
	// With no interventions the summary fields are emptied, and the grid keeps the blanks drawMese
	// just set.
	if (interventi.isEmpty())
	{
	    jTextFieldMese.setText("");
	    jTextFieldMedia.setText("");
	    return;
	}
	int x= 0;
	int y= 0;
	int totale = 0;
	int totalePerMese = 0;
	// For each cell the key is rebuilt from the label text, month and year, with day and month
	// zero-padded to two digits; every table key is then scanned for an exact string match.
	for (int i = 0;i<42;i++)
	{
	    int meseSelezionato = (mese+1);
	    String mm = Integer.toString(meseSelezionato);
	    if (mm.length()==1) mm="0"+mm;
	    String g  = jLabelGiorni[i].getText();
	    if (g.length()==1) g="0"+g;
	    // chiave nel formato gg/mm/aaaa
	    String gg = g+"/"+mm+"/"+anno;

	    Enumeration en = interventi.keys();
	    while (en.hasMoreElements())
	    {
		String chiave = ""+en.nextElement();
		if (chiave.equals(gg))
		{
		    String intervento = ""+interventi.get(chiave);
		    jLabelInterventi[i].setText(intervento);
		    try
		    {
			// A value that does not parse is still shown but adds nothing, because the exception
			// is swallowed.
			totale = totale + (Integer.parseInt(intervento));
		    }
		    catch (Exception e) {}
		}
	    }
	    x++;
	    // After every seventh cell the row's sum goes to its weekly-total label and into the month
	    // total, then restarts at zero; 42 cells give exactly six rows.
	    if (x==7)
	    {

		jLabelTotali[y].setText(""+totale);
		totalePerMese += totale;
		totale = 0;
		y++;
		x= 0;
	    }
	}
	// Shows the month total and its integer quotient by 4, e.g. 16 gives 4 and 18 also gives 4.
	jTextFieldMese.setText(""+totalePerMese);
	jTextFieldMedia.setText(""+(totalePerMese/4));
    }
    /**
     * Steps back one month, wrapping January to December of the previous year, then redraws.
     */
    void jButtoPrevious_actionPerformed(ActionEvent e)
    {
	mese = mese - 1;
	if (mese == -1)
	{
	    mese = 11;
	    anno = anno - 1;
	}
	drawMese();
    }
    /**
     * Steps forward one month, wrapping December to January of the next year, then redraws.
     */
    void jButtoNext_actionPerformed(ActionEvent e)
    {
	mese = mese + 1;
	if (mese == 12)
	{
	    mese = 0;
	    anno = anno + 1;
	}
	drawMese();
    }
    cariImageIcon backIcon         = new cariImageIcon();
    cariImageIcon forwIcon         = new cariImageIcon();
    BorderLayout borderLayout1     = new BorderLayout();
    JPanel jPanelMain              = new JPanel();
    JToolBar jToolBar1             = new JToolBar();
    JTextField jTextFielMese       = new JTextField();
    JButton jButtoPrevious         = new JButton();
    JButton jButtoNext             = new JButton();
    JTextField jTextFielAnno       = new JTextField();
    JPanel jPaneMesi               = new JPanel();
    Border border1;
    Border border2;
    JPanel jPaneGiorni             = new JPanel();
    Border border3;
    XYLayout xYLayout2             = new XYLayout();
    JLabel jLabeDom                = new JLabel();
    JLabel jLabelLun               = new JLabel();
    JLabel jLabelMart              = new JLabel();
    JLabel jLabelMerc              = new JLabel();
    JLabel jLabelGio               = new JLabel();
    JLabel jLabelVen               = new JLabel();
    JLabel jLabelSab               = new JLabel();
    JLabel jLabelTot               = new JLabel();
    XYLayout xYLayout1             = new XYLayout();
    /**
     * Cell labels indexed 0..41 row by row, Sunday first, matching tabellaMese.
     */
    JLabel[] jLabelGiorni          = new JLabel[42];
    JLabel[] jLabelInterventi      = new JLabel[42];
    JPanel jPanel1                 = new JPanel();
    XYLayout xYLayout3             = new XYLayout();
    /**
     * Seven separator rules and six weekly totals, one total per grid row.
     */
    JLabel[] jLabelSeparatoriRossi = new JLabel[7];
    JLabel[] jLabelTotali          = new JLabel[6];
    Font myFont = new Font("Dialog", 0, 10);
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    /**
     * Read-only summary fields: the month total and that total divided by 4.
     */
    JTextField jTextFieldMese = new JTextField();
    JTextField jTextFieldMedia = new JTextField();

    /**
     * Opens a frame on the current month with sample counts of 4 for dates from July to September
     * 2003, which show only after navigating to those months.
     */
    public static void main(String [] a)
    {
	JFrame p = new JFrame();
	Hashtable h = new Hashtable();
	h.put("12/07/2003","4");
	h.put("15/07/2003","4");
	h.put("20/07/2003","4");
	h.put("27/07/2003","4");
	h.put("12/08/2003","4");
	h.put("15/08/2003","4");
	h.put("06/08/2003","4");
	h.put("12/09/2003","4");
	h.put("22/09/2003","4");
	JCariCalendarioPrestazioni c = new JCariCalendarioPrestazioni();
	c.setInterventi(h);
	p.getContentPane().add(c,BorderLayout.CENTER);
	p.setVisible(true);
    }

    void jTextFieldMese_actionPerformed(ActionEvent e) {

    }
}
