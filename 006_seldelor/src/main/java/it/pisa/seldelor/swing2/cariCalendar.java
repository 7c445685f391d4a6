/*
 * Draws a month calendar on an AWT panel and keeps the chosen day in dCurrent. A month combo box
 * and a year spinner sit at the top, above a row of weekday letters and a six-by-seven grid of day
 * numbers. Mouse only records a clicked grid cell; paint turns that cell into a day, rewrites
 * dCurrent, moves the highlight and fires an action event when the date differs from dLast. Combo
 * and spinner changes go through Action, which rebuilds dCurrent and repaints, and setDate changes
 * it from a string. Date and color changes raise vetoable and bound property events.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.util.procdate;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;

import symantec.itools.awt.ComboBox;
import symantec.itools.awt.util.spinner.NumericSpinner;
import symantec.itools.awt.util.spinner.Spinner;
import symantec.itools.beans.PropertyChangeSupport;
import symantec.itools.beans.VetoableChangeSupport;
import symantec.itools.lang.OS;
import symantec.itools.util.GeneralUtils;

public class cariCalendar extends Panel {

String actionCommand;

public cariCalendar() {

  this(new Date());

}

/**
 * Children are placed by hand, and the overridden setLayout ignores calls, so the null layout must
 * be set through super. The deprecated Date getters give years since 1900 and zero-based months,
 * hence the +1900 for the spinner and the direct use of getMonth as a combo index.
 */
public cariCalendar(Date defaultdate) {

super.setLayout(null);

bNeedsPlatformHelp = ComboBox.needsPlatformHelp();

dCurrent  = defaultdate;
dLast     = dCurrent;

combo = new ComboBox();

try {

DateFormatSymbols dfs=new DateFormatSymbols();
String monthsSymbols[]=dfs.getMonths();
// DateFormatSymbols.getMonths returns thirteen entries, the last one empty in Gregorian locales,
// so at most twelve are added and each combo index matches a zero-based month.
int length=monthsSymbols.length>12?12:monthsSymbols.length;

for(int i=0;i < length;i++){

		combo.addItem(monthsSymbols[i]);

}

  }catch (PropertyVetoException p){}

add(combo);

sc = new NumericSpinner();
add (sc);

try {

	sc.setMin(1900);
	sc.setMax(9999);

	sc.setCurrent(1900 + dCurrent.getYear());
 	sc.setEditable(false);

	combo.select(0); // give index of item to select
	combo.select(dCurrent.getMonth());


} catch (PropertyVetoException p){}

if(OS.isMacintosh()){

	selectedColor = Color.black;

}
else{

	selectedColor = Color.blue;


}

// On Mac the default font is kept; elsewhere a smaller plain font goes with the fixed combo
// geometry that paint uses when the combo needs platform help.
if (OS.isMacintosh()==false) {

	if (bNeedsPlatformHelp) {
	setFont(new Font("Dialog", Font.PLAIN, 9));
}
	else{
	setFont(new Font("Dialog", Font.BOLD, 10));
}

}


}

// set
public void setDate(String date) throws PropertyVetoException {

// The old value is the formatted getDate text, so the equality test compares strings, and a string
// in another format counts as a change. A listener can veto by throwing before anything changes.
// An unparseable string falls back to the current moment. After a change, firstDay and
// lastSelectedDate are cleared so paint recomputes the first weekday and the highlight from
// dCurrent.
String oldValue = getDate();

if (!GeneralUtils.objectsEqual(oldValue, date)) {
    vetos.fireVetoableChange("Date",oldValue, date);

		Date newDate;

		 try {newDate=new Date(date);} catch (Exception e) {

		 		newDate=new Date();

		 }
		if (!dCurrent.equals(newDate)) {

				dCurrent=newDate;
				combo.select(dCurrent.getMonth());
				sc.setCurrent(1900 + dCurrent.getYear());
				firstDay=-1;

					lastSelectedDate=-1;

			repaint();
		}

    changes.firePropertyChange("Date",oldValue,date);
}

}

// get
public String getDate() {

// Formatting in the long style and parsing back yields the same calendar day with the time of day
// dropped; procdate.getitaDate then builds the returned text. On any failure the current moment's
// toString is returned instead.
Date dat;
try { dat=dCurrent;

	  DateFormat df1 = DateFormat.getDateInstance(DateFormat.LONG);
		String str1 = "";

		str1 = df1.format(dCurrent);

		Date d = df1.parse(str1);

		str1 =procdate.getitaDate(d);


	return str1;

	}
	catch (Exception e) { return new Date().toString();}

}

// set selected color
public void setSelectedColor(Color c) throws PropertyVetoException {

Color oldValue = selectedColor;

if (!GeneralUtils.objectsEqual(oldValue,c)) {

	vetos.fireVetoableChange("SelectedColor", oldValue, c);

	    selectedColor = c;

	    repaint();

	    changes.firePropertyChange("SelectedColor", oldValue, c);
	}
}

// get selected color
public Color getSelectedColor() {

    return selectedColor;
}

/**
 * Listeners are created at most once per peer; removeNotify clears them, so each add/remove cycle
 * attaches one Mouse and one Action.
 */
public synchronized void addNotify() {

    super.addNotify();

    if (mouse == null) {

        mouse = new Mouse(this);
        addMouseListener(mouse);

    }

    if (action == null) {

        action = new Action();

		((Spinner)sc).addActionListener(action);
	  	combo.addActionListener(action);

      }

}

public synchronized void removeNotify() {

    if (mouse != null) {
        removeMouseListener(mouse);
        mouse = null;
    }

    if (action != null) {

				((Spinner)sc).removeActionListener(action);
				combo.removeActionListener(action);
        action = null;

		}

    super.removeNotify();
}

/**
 * Skips the default background clear, so old highlights stay on screen; paint erases the previous
 * highlight itself in its deselection branch.
 */
public void update(Graphics g) {

    paint(g);
}


/**
 * Also resolves clicks: Mouse only stores a cell in dateSelectedx/dateSelectedy, and this method
 * works out which day it is, updates dCurrent and fires the action event. It also stores topRow,
 * which Mouse reads.
 */
public void paint(Graphics g) {
    if (!sc.getBackground(). equals(getBackground())) {

        sc.setBackground(getBackground());

    }

		Dimension spinnerSize = ((Spinner)sc).getPreferredSize();
		sc.setBounds(getSize().width - spinnerSize.width - edgePad, edgePad, spinnerSize.width, spinnerSize.height);

		FontMetrics fm = getFontMetrics(getFont());

		Rectangle r=bounds();

		if (bNeedsPlatformHelp) {

			combo.reshape(12,20,100,34);

			topRow = 70;
			selectHeight = fm.getHeight() + 2;
			centerNumber = 14;

			heightAdjust = 6;
			numberAdjust = 6;

		} else {

			Dimension comboSize = combo.getPreferredSize();
			combo.setBounds(edgePad, edgePad, comboSize.width, comboSize.height);

			topRow = spinnerSize.height + edgePad + 2;

			selectHeight = fm.getHeight();
			centerNumber = 14;

			heightAdjust = 2;
			numberAdjust = 0;

		}
		// ----------------------------------------------

		int widthWith2EdgeAdj=r.width - ( 2 * edgePad );
		// Seven columns and seven rows: the first row holds the weekday letters, the other six
		// hold days. Example: at 250x200 without platform help and with a spinner 20 high, topRow
		// is 24, blockwidth is 35 and blockheight is (200-24-2)/7 = 24.
		int blockwidth=widthWith2EdgeAdj/7;
		int blockheight=(r.height-topRow- edgePad) /7;
		int halfBlockwidth= blockwidth / 2;

		int xloc = halfBlockwidth - fm.stringWidth("S")/2;

		int yloc = topRow + centerNumber;

		// The frame and weekday header are redrawn only on full repaints; a repaint caused by a
		// click updates only the day cells.
		if (dateSelectedx<0 ){

		int widthWithEdgeAdj=r.width - edgePad;
		int topRowBlockHeight=topRow + ( 7 * blockheight);

		g.setColor(Color.black);
		g.drawLine(edgePad,topRow,r.width - edgePad - 2,topRow);

		g.setColor(Color.lightGray);
		g.drawLine(edgePad,topRowBlockHeight,widthWithEdgeAdj-3,topRowBlockHeight);

		g.setColor(Color.white);
		g.drawLine(edgePad + 1,topRowBlockHeight+1,widthWithEdgeAdj-2,topRowBlockHeight+1);

		g.setColor(Color.black);
		g.drawLine(edgePad,topRow,edgePad,topRowBlockHeight);
		g.setColor(Color.lightGray);
		g.drawLine(widthWithEdgeAdj-2,topRow,widthWithEdgeAdj-2,topRowBlockHeight);
		g.setColor(Color.white);
		g.drawLine(widthWithEdgeAdj-1,topRow,widthWithEdgeAdj-1,topRowBlockHeight);

		g.fillRect(edgePad + 1,topRow +blockheight, widthWith2EdgeAdj-3, 6*blockheight);

		g.setColor(Color.gray);
		g.fillRect(edgePad + 1,topRow +1, widthWith2EdgeAdj-3, blockheight+1);

		g.setColor(Color.white);

	if(OS.isMacintosh()) yloc += (blockheight+1)/2-fm.getHeight()/2;

	g.drawString("S",xloc,yloc-1);
	xloc=blockwidth+(halfBlockwidth-(fm.stringWidth("M")/2));
	g.drawString("M",xloc,yloc-1);
	xloc=blockwidth*2+(halfBlockwidth-(fm.stringWidth("T")/2));
	g.drawString("T",xloc,yloc-1);
	xloc=blockwidth*3+(halfBlockwidth-(fm.stringWidth("W")/2));
	g.drawString("W",xloc,yloc-1);
	xloc=blockwidth*4+(halfBlockwidth-(fm.stringWidth("T")/2));
	g.drawString("T",xloc,yloc-1);
	xloc=blockwidth*5+(halfBlockwidth-(fm.stringWidth("F")/2));
	g.drawString("F",xloc,yloc-1);
	xloc=blockwidth*6+(halfBlockwidth-(fm.stringWidth("S")/2));
	g.drawString("S",xloc,yloc-1);


}

	// The weekday of the first of the month, 0 for Sunday, is cached in firstDay until something
	// resets it to -1. Example: a month starting on Wednesday gives 3, so row 0 leaves columns 0
	// to 2 empty and day 1 lands in column 3.
	Date dMonthStart = new  Date(dCurrent.getYear(),dCurrent.getMonth(),1);

	dMonthStart = new  Date(dCurrent.getYear(),dCurrent.getMonth(),1);
	if (firstDay<0) firstDay = dMonthStart.getDay();

	int initdate=-1;
	int caldate=1;
	int templastdate=-1;

	int month=dCurrent.getMonth()+1;

	// With no remembered highlight, the day of dCurrent is highlighted. Otherwise the remembered
	// day is highlighted again only on a full repaint; during a click it is erased and the clicked
	// cell is highlighted instead.
	if (lastSelectedDate<1) {

		initdate=dCurrent.getDate();

	}else{
		if (dateSelectedx<0) initdate=lastSelectedDate;
	}

	g.setColor(Color.black);

	for(int j=0;j<6;j++) {

			for(int i=0;i<7;i++) {

				// maxMonthx/maxMonthy hold the cell of the month's last day from the previous
				// paint, so a click past it is dropped and drawing stops.
				if (maxMonthy<dateSelectedy || (maxMonthy==dateSelectedy && maxMonthx< dateSelectedx)) {

					dateSelectedx=-1;
					dateSelectedy=-1;

					j=6;
					break;
				}

				if (j==0 && i<firstDay) {

						// A click on one of the empty cells before day 1 is dropped the same way.
						if (dateSelectedx==i && dateSelectedy==j) {

							dateSelectedx=-1;
							dateSelectedy=-1;
							j=6;
							break;

						}
				}else{

					xloc=i*blockwidth+(halfBlockwidth-(fm.stringWidth(Integer.toString(caldate)) /2));
					yloc=topRow + heightAdjust + 4 + numberAdjust + ((j+2)*blockheight-(fm.getHeight()));


					if (dateSelectedx<0 && initdate!=caldate) {

						if (caldate < 10) {

							g.drawString(Integer.toString(caldate),xloc,yloc);
						}
						else{
							g.drawString(Integer.toString(caldate),xloc,yloc);
						}

					}else {
						if ((dateSelectedx==i && dateSelectedy==j)	|| initdate == caldate ) { // seleziona
							//un giorno o seleziona valore passato nel costruttore o metodo

							if ((dateSelectedx==i && dateSelectedy==j)) {

								// se l'utente ha selezionato un il dtato punta un objetto data
								// e lo setta al giorno selezionato

								int tempYear=dCurrent.getYear();
								int tempMonth=dCurrent.getMonth();

								// dCurrent gets a new object rather than being changed, so dLast,
								// which still references the earlier one, can detect the change
								// below. The day is set to 1 before year and month so that today's
								// day, for example 31, cannot roll the month over when the target
								// month is shorter.
								dCurrent=new Date();

								dCurrent=new Date();
								dCurrent.setDate(1);
								dCurrent.setYear(tempYear);
								dCurrent.setMonth(tempMonth);
								dCurrent.setDate(caldate);

							}

							g.setColor(selectedColor);

							if (caldate < 10) g.fillRect(xloc,yloc-selectHeight+heightAdjust,
							 							fm.stringWidth(Integer.toString(caldate))+2,selectHeight);

							else g.fillRect(xloc,yloc-selectHeight+heightAdjust,
						 										fm.stringWidth(Integer.toString(caldate)),selectHeight);

							g.setColor(Color.white);

							if (caldate < 10)  g.drawString(Integer.toString(caldate),xloc,yloc);
							else g.drawString(Integer.toString(caldate),xloc,yloc);

							templastdate=caldate;

							g.setColor(Color.black);
						}
						else{
							// = deselezione

							if (caldate == lastSelectedDate ) {

									// Erases the previous highlight by painting white over it and
									// redrawing the number in black, since update does not clear
									// the panel.
									g.setColor(Color.white);

									if (caldate < 10) g.fillRect(xloc,yloc-selectHeight+heightAdjust,
									 							fm.stringWidth(Integer.toString(caldate))+2,selectHeight);

									else g.fillRect(xloc,yloc-selectHeight+heightAdjust,
															fm.stringWidth(Integer.toString(caldate)),selectHeight);


									g.setColor(Color.black);

									if (caldate < 10) g.drawString(Integer.toString(caldate),xloc,yloc);
									else g.drawString(Integer.toString(lastSelectedDate),xloc,yloc);

									lastSelectedDate=-1;
							}

						}

					}

					// Stops after the month's last day and remembers its cell for the next click
					// check: 31 for most months, 30 for April, June, September and November, and
					// for February 29 or 28 depending on isLeapYear.
					if (caldate>=31){
						maxMonthx=i;
						maxMonthy=j;
						j=6;
						break;
					}else if(caldate >=30 && (month==4 || month ==6 || month ==9 || month ==11)){
						maxMonthx=i;
						maxMonthy=j;
						j=6;
						break;
					}else if ( caldate>=29 && ( month == 2 )){
						maxMonthx=i;
						maxMonthy=j;
						j=6;
						break;
					}else if (	caldate>=28 && (month == 2 && (isLeapYear(1900 + dCurrent.getYear())==false))	){
						maxMonthx=i;
						maxMonthy=j;
						j=6;
						break;
					}

					caldate++;
				}
		}
	}

  // Remembers the highlighted day so the next click can erase it.
  if (lastSelectedDate<0)	lastSelectedDate=templastdate;

		dateSelectedx=-1;
		dateSelectedy=-1;

				// An action event fires only when dCurrent holds a different date from the last
				// one reported. dLast then shares the object, which works because each change
				// assigns a new Date to dCurrent.
				if (!dLast.equals(dCurrent))	{

					dLast = dCurrent;
					sourceActionEvent();

				}



}

/**
 * The same fixed 250x200 size is also returned as the minimum.
 */
public Dimension preferredSize() {

        return new Dimension(250, 200);

}

public Dimension minimumSize() {

return new Dimension(250, 200);

}


/**
 * Register a listener to the <tt>PropertyChangeEvent</tt>.
 * @param listener
 * The listener to register.
 */
public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {

	((java.beans.PropertyChangeSupport)changes).addPropertyChangeListener(listener);

}

/**
 * Remove a registered listener from the <tt>PropertyChangeEvent</tt>.
 * @param listener
 * The listener to remove.
 */
public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	((java.beans.PropertyChangeSupport)changes).removePropertyChangeListener(listener);

}


public synchronized void addVetoableChangeListener(VetoableChangeListener listener)
{
    ((java.beans.VetoableChangeSupport)vetos).addVetoableChangeListener(listener);
}


public synchronized void removeVetoableChangeListener(VetoableChangeListener listener)
{
    ((java.beans.VetoableChangeSupport)vetos).removeVetoableChangeListener(listener);
}

// SET
public void setActionCommand(String command) throws PropertyVetoException {
        String oldValue = actionCommand;
        // Unlike the other setters, the veto and change events fire even when the command is
        // unchanged.
        vetos.fireVetoableChange("ActionCommand", oldValue, command);
        actionCommand = command;
        changes.firePropertyChange("ActionCommand", oldValue, command);
}


// GET
public String getActionCommand() {
    return actionCommand;
}

public synchronized void addActionListener(ActionListener l)
{
	     actionListener = AWTEventMulticaster.add(actionListener, l);
}

public synchronized void removeActionListener(ActionListener l)
{
         actionListener = AWTEventMulticaster.remove(actionListener, l);
}


/**
 * The event carries actionCommand, which stays null until setActionCommand is called.
 */
public void sourceActionEvent(){

  if(actionListener != null){
    actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
  }

}

/**
 * Hit-testing uses the top row that paint stores and the same grid arithmetic as paint, so the two
 * must be changed together. Example: width 250 gives (250-4)/7 = 35 per column, and x = 80 maps to
 * 80/35 = column 2.
 */
static class Mouse extends MouseAdapter {

	final cariCalendar calendar;

	Mouse(cariCalendar calendar)
	{
	    this.calendar = calendar;
	}

	public synchronized void mousePressed(MouseEvent e)
	{
		int topRow =-1;

		int x = e.getX();
		int y = e.getY();

		// Rebuilds the grid the same way as paint; with platform help the top row is the fixed 70,
		// and the adjust fields are set to the values paint uses.
		if (calendar.bNeedsPlatformHelp) {

			 topRow = 70;
			 calendar.centerNumber = 14;
			 calendar.heightAdjust = 6;
			 calendar.numberAdjust = 6;

		} else {

			topRow = calendar.topRow;
			calendar.numberAdjust = 0;

		}

		Rectangle r=calendar.bounds();

		int blockheight=(r.height-topRow-calendar.edgePad)/7;
		int blockwidth=(r.width-2*calendar.edgePad)/7;

		// Only clicks inside the six day rows count; the header row and the margin below are
		// ignored. Example: with topRow 24 and blockheight 24, y = 100 gives row (100-24-24)/24 =
		// 2.
		if (x >= 0 && x < (7 * blockwidth) && y >= (topRow + blockheight) && y < (topRow + 7 * blockheight)	)	{

			calendar.dateSelectedx= x / blockwidth ;
			calendar.dateSelectedy= (y - topRow - blockheight)/blockheight ;

			calendar.repaint();
			// repaint only queues a paint request, so clearing firstDay afterwards still takes
			// effect before paint runs.
			calendar.firstDay = -1;
		}


	}

}
// -------------------------------------------------------

class Action implements ActionListener{

	/**
	 * Being an inner class, it reads and replaces the calendar's fields directly.
	 */
	public void actionPerformed(ActionEvent e){

		Object target = e.getSource();

    if(target instanceof ComboBox)
    {

			 	int dy = dCurrent.getDate();
        int mo = combo.getSelectedIndex();
        int yr = dCurrent.getYear();

				// The deprecated Date constructor rolls an overflowing day into the next month, so
				// the loop steps the day back until the month matches. Example: January 31 with
				// February picked in a non-leap year gives March 3, then 30 gives March 2, 29
				// gives March 1 and 28 gives February 28. Clearing lastSelectedDate makes paint
				// highlight the day of dCurrent.
				dCurrent = new Date(yr, mo, dy);

				while (dCurrent.getMonth()!=mo)	{

						dCurrent = new Date(yr, mo, --dy);
						lastSelectedDate=-1;
				}

				firstDay=-1;
				repaint();

    }

		if(target==sc){
			 	int dy = dCurrent.getDate();
        int mo = dCurrent.getMonth();
				// Same clamping for a year change; for example, February 29 moved to a non-leap
				// year becomes February 28.
				int yr = ((Spinner)sc).getCurrent()-1900;

				dCurrent = new Date(yr, mo, dy);

				while (dCurrent.getMonth()!=mo){
						dCurrent=new Date(yr, mo, --dy);
						lastSelectedDate=-1;
				}

				firstDay=-1;
				repaint();

		}

  }

}
// vuoto x impedire cambiamenti di manager
public void setLayout(LayoutManager mgr)
{
    return;
}

/**
 * Gregorian rule: 2000 is a leap year, 1900 is not.
 */
boolean isLeapYear (int year){

	if (year%4 ==0 && (year%100 !=0 || year%400 ==0)) return true;

	return false;

}

ActionListener actionListener = null;

protected ComboBox combo;

protected boolean bNeedsPlatformHelp;
protected NumericSpinner sc;

protected Date dCurrent;
protected Date dLast;
protected Color selectedColor;
protected String cal[][];

protected int edgePad=2;
/**
 * Grid cell of a click not yet handled by paint; -1 means none.
 */
protected int dateSelectedx =-1;
protected int dateSelectedy =-1;

/**
 * Day number highlighted by the last paint, or -1 to let paint take it from dCurrent.
 */
protected int lastSelectedDate =-1;
protected int maxMonthx=-1;
protected int maxMonthy=-1;

/**
 * Weekday of the first day of the shown month; -1 until paint computes it.
 */
protected int firstDay=-1;

/**
 * Written by paint from the layout and read by Mouse; -1 before the first paint.
 */
protected int topRow=-1;
protected int selectHeight=-1;
protected int centerNumber=-1;
protected int heightAdjust=-1;
protected int numberAdjust=-1;

private Action action = null;
private Mouse mouse = null;

private VetoableChangeSupport vetos= new VetoableChangeSupport(this);
private PropertyChangeSupport changes = new PropertyChangeSupport(this);

}
