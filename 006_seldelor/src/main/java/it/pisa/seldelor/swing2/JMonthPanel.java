/*
 * Shows one month as a grid of day fields under weekday initials that start on Sunday, and tracks
 * one highlighted day whose text is returned as the selected day. setMonYear builds the grid for a
 * given year and month. It must run before focus handling or the right/left/up/down calls, because
 * it creates the day fields those methods recolor. firstTime decides whether a build highlights
 * TODAYDATE or keeps the previous index. A double click on the panel or on a day disposes the
 * owning calendar.
 */
package it.pisa.seldelor.swing2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class JMonthPanel extends JPanel {
  /**
   * Indexed by 0-based month, which is what mese holds after setMonYear subtracts one.
   */
  private String[] mesi = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio",
      "Giugno", "Luglio", "Agosto", "Settembre", "Ottobre", "Novembre",
      "Dicembre"};
  /**
   * Day counts for a common year; setMonYear adds one to February in leap years.
   */
  private int[] giorniMesi = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
  private int mese;
  JPanel dPanel;
  JPanel wPanel;
  JPanel mPanel;
  public JLabel[] lbl = new JLabel[31];
  /**
   * One field per day of the month: index i holds day i+1, so selectedIndex is the day minus one.
   */
  JTextField[] jtx = new JTextField[31];
  int month;
  int year;
  int setDay;
  int TODAYDATE;
  boolean flag;
  boolean leap;
  int lastDate;
  private String selectedDay="";
  /**
   * Index into jtx of the highlighted day, which is drawn red with white text while the other days
   * are yellow with black.
   */
  private int selectedIndex=0;
  /**
   * Any user selection clears this; while it is true, setMonYear highlights TODAYDATE instead of
   * keeping the previous index.
   */
  private boolean firstTime=true;
  private JCariCalendar father;

  public String getSelectedDay(){
        return selectedDay;
  }
  public void resetSelectedDay(){
      selectedDay="";
  }
  /**
   * Shared by the panel and every day field, so a double click on either of them disposes the
   * calendar.
   */
  SymMouse myMouse=new SymMouse(this);

  public JMonthPanel(JCariCalendar param) {
    father=param;
    addMouseListener(myMouse);
    wPanel = new JPanel(new GridLayout(1, 7));
    // Six rows of seven give 42 cells, enough for a 31-day month that starts on Saturday (6 blanks
    // + 31 days = 37).
    dPanel = new JPanel(new GridLayout(6, 7));
    mPanel = new JPanel(new BorderLayout());
    add(mPanel);

    setVisible(true);
  }

  public void createWeek() {
    // The week starts on Sunday, matching the offset setMonYear takes from DAY_OF_WEEK; the Sunday
    // label is red.
    String [] s = {"D","L","M","M","G","V","S"};
    JLabel [] lblWeek = new JLabel [7];
    for (int i=0;i<7;i++){
        lblWeek[i]=new JLabel(s[i]);
        wPanel.add(lblWeek[i]);
    }
    lblWeek[0].setForeground(Color.red);
  }


  void this_focusGained(FocusEvent e) {
            String name=e.getComponent().getName();
            
            // setMonYear names each field with its index, so parsing the name maps the focused
            // field back into jtx.
            jtx[selectedIndex].setBackground(Color.yellow);
            jtx[selectedIndex].setForeground(Color.black);
            selectedIndex=Integer.parseInt(name);
            selectedDay=jtx[selectedIndex].getText();
            jtx[selectedIndex].setBackground(Color.red);
            jtx[selectedIndex].setForeground(Color.white);
            firstTime=false;
  }

  public void setMonYear(int annox, int mesew, boolean leaps) {
    Calendar calendar = Calendar.getInstance();
    // Converts the month from 1-12 to Calendar's 0-based month.
    mese = mesew - 1;
    GregorianCalendar calendario = new GregorianCalendar(annox,mese,1);
    // DAY_OF_WEEK is 1 for Sunday, so this is the number of leading blank cells: a month that
    // starts on Wednesday (4) gets 3 blanks, with day 1 in cell 3.
    int giorniBlank = (calendario.get(Calendar.DAY_OF_WEEK)) - 1;
    int giorniDelMese = giorniMesi[mese];
    if ((calendario.isLeapYear(annox) == true) && (mese == 1))
      giorniDelMese++;
    // Ensures createWeek runs once, so the weekday labels are not added again on later rebuilds.
    if (flag == false) {
      createWeek();
      flag = true;
    }

    dPanel.removeAll();
    // The 31 day fields are recreated on every call, each with new listeners.
    for (int i = 0; i < 42; i++) {
      if(i<31){
        jtx[i] = new JTextField(Integer.toString(i + 1),2);
        jtx[i].setEditable(false);
        jtx[i].setBorder(null);
        jtx[i].setBackground(Color.yellow);
        jtx[i].setSelectionColor(Color.red);
        jtx[i].setName(Integer.toString(i));

        jtx[i].addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                this_focusGained(e);
            }
          });

        jtx[i].addMouseListener(myMouse);
      }
      // Cells from giorniBlank to giorniBlank+giorniDelMese-1 get the day fields and the rest get
      // blank fillers: for a 28-day February with 3 blanks, cells 3..30 hold days 1..28.
      if ((i >= giorniBlank)&&(i <=((giorniDelMese+giorniBlank)-1)))
        dPanel.add(jtx[i - giorniBlank]);
      else {
        JTextField j=new JTextField("");
        j.setBorder(null);
        j.setBackground(Color.yellow);
        dPanel.add(j);
      }
    }
    if (firstTime){
        selectedIndex=TODAYDATE;
        jtx[TODAYDATE].setBackground(Color.red);
        jtx[TODAYDATE].setForeground(Color.white);
        selectedDay=jtx[TODAYDATE].getText();
    } else {
        // Clamps a carried-over day to the new month's last day, e.g. index 30 (the 31st) becomes
        // 27 in a 28-day February.
        if (selectedIndex>giorniDelMese-1)
            selectedIndex=giorniDelMese-1;
        jtx[selectedIndex].setBackground(Color.red);
        jtx[selectedIndex].setForeground(Color.white);
        selectedDay=jtx[selectedIndex].getText();
    }
    wPanel.setForeground(Color.white);
    dPanel.setBackground(Color.yellow);
    dPanel.setBorder(BorderFactory.createEtchedBorder());
    mPanel.add(wPanel, "North");
    mPanel.add(dPanel, "Center");
  }

  public void right(){
            jtx[selectedIndex].setBackground(Color.yellow);
            jtx[selectedIndex].setForeground(Color.black);
            selectedIndex+=1;
            // Stepping past the last day wraps back to the first.
            if (selectedIndex>lastDate-1)
                selectedIndex=0;
            selectedDay=jtx[selectedIndex].getText();
            jtx[selectedIndex].setBackground(Color.red);
            jtx[selectedIndex].setForeground(Color.white);
            firstTime=false;

  }
  public void left(){
            jtx[selectedIndex].setBackground(Color.yellow);
            jtx[selectedIndex].setForeground(Color.black);
            selectedIndex-=1;
            // Stepping before the first day wraps to the last.
            if (selectedIndex<0)
                selectedIndex=lastDate-1;
            selectedDay=jtx[selectedIndex].getText();
            jtx[selectedIndex].setBackground(Color.red);
            jtx[selectedIndex].setForeground(Color.white);
            firstTime=false;
  }
  public void up(){
            jtx[selectedIndex].setBackground(Color.yellow);
            jtx[selectedIndex].setForeground(Color.black);
            // Moving up one grid row means seven days earlier; this clamps at the first day
            // instead of wrapping.
            selectedIndex-=7;
            if (selectedIndex<0)
                selectedIndex=0;
            selectedDay=jtx[selectedIndex].getText();
            jtx[selectedIndex].setBackground(Color.red);
            jtx[selectedIndex].setForeground(Color.white);
            firstTime=false;
  }
  public void down(){
            jtx[selectedIndex].setBackground(Color.yellow);
            jtx[selectedIndex].setForeground(Color.black);
            // Seven days later; this clamps at the last day instead of wrapping.
            selectedIndex+=7;
            if (selectedIndex>lastDate-1)
                selectedIndex=lastDate-1;
            selectedDay=jtx[selectedIndex].getText();
            jtx[selectedIndex].setBackground(Color.red);
            jtx[selectedIndex].setForeground(Color.white);
            firstTime=false;
  }
  public void rt(){

      System.out.println("ret");
      father.dispose();

  }
  static class SymMouse extends MouseAdapter {
	final JMonthPanel panel;
	SymMouse(JMonthPanel owner) {
	    panel = owner;
	}
	public void mouseClicked(MouseEvent m) {
	    panel.doubleMouseClicked(m);
	}
  }
  void doubleMouseClicked(MouseEvent m) {
      // Only a double click closes the calendar; single clicks do nothing.
      if (m.getClickCount()==2){
          father.dispose();
      }

  }
}
