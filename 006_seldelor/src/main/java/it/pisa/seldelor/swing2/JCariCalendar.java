/*
 * Modal Swing date-picker dialog that opens on a dd/MM/yyyy string, or on the current date when
 * the string is blank or holds underscores, and hands back the chosen day in the same format
 * through getDate. Month and year combos with previous/next buttons sit above a JMonthPanel. Combo
 * changes, button presses and navigation keys all funnel into createCalendar, which reads month
 * and year back from the combos, recomputes monthCode, yearCode and the leap flag, and passes
 * year, month and leap to the panel. initiateDate must fill month, year and todayDate before
 * jbInit, because initFrame reads them to make the first selections.
 */
package it.pisa.seldelor.swing2;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.util.procdate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Implements FocusListener so the dialog itself can log focus changes of jComboMesi through
 * displayMessage.
 */
public  class JCariCalendar extends JDialog  implements FocusListener {

    /**
     * Month abbreviations in calendar order; position + 1 is the month number. The combo holds
     * these same String instances, which the identity test in createCalendar relies on.
     */
    String[] mesi = {"Gen","Feb","Mar","Apr","Mag","Giu","Lug","Ago","Set","Ott","Nov","Dic"};
    String strMon;
    /**
     * month is 1..12 and year is four digits, both rewritten from the combos by every
     * createCalendar call.
     */
    int month, year;
    int todayDate, monthCode, yearCode,total,magicCode;
    /**
     * Fixed at 1, so total is always worked out for the first day of the shown month.
     */
    int date = 1;
    Calendar calendar;
    /**
     * Written by getMagicCode: true when year is divisible by 4, which matches the Gregorian rule
     * for every year 1901..2098 offered in the combo.
     */
    boolean leap = false;
    /**
     * Set only by getDate when a day is selected; isDateModified compares against it.
     */
    private String currentDate;
    JMonthPanel mPanel;
    private static Border borderFocused = new BevelBorder(BevelBorder.LOWERED,Color.red, Color.red);
    private Border originalPrevButtonBorder;
    private Border originalNextButtonBorder;
    private Border originalAnniBorder;
    private Border originalMesiBorder;


    JPanel jPanel1 = new JPanel();
    XYLayout xYLayout1 = new XYLayout();
    XYLayout xYLayout2 = new XYLayout();
    JToolBar jToolBar1 = new JToolBar();
    JButton jButtonPrevious = new JButton();
    JComboBox jComboMesi = new JComboBox();
    JComboBox jComboAnni = new JComboBox();
    JButton jButtonNext = new JButton();

     private void initiateDate(  String data  ) {
          if (   data == null || data.indexOf("_") > -1 || data.equals("") ) {
           /*
          Se non c'e' la data oppure c'e' ma con frazioni mancanti allora di default viene impostata la data di sistema
          */

          this.calendar = Calendar.getInstance();

          // Any non-null value for this profile parameter replaces the machine clock with
          // procdate.getDate().
          if (profile.getParameter( "lettura_sysdate" ) != null ) {
               this.calendar.setTime( procdate.getDate() );
          }

          // Calendar.MONTH counts from 0; adding 1 gives the 1..12 form that mesi[month - 1] and
          // getMonthCode expect.
          this.month =  this.calendar.get( Calendar.MONTH )+1;
          this.year = this.calendar.get( Calendar.YEAR );
          this.todayDate = this.calendar.get( Calendar.DATE );
          }
          else {
              // Fixed positions for dd/MM/yyyy: "05/03/2024" gives day 5, month 3, year 2024. A
              // non-numeric part throws NumberFormatException out of the constructor.
              this.month =  Integer.parseInt(  data.substring( 3,5 ) );
              this.year =  Integer.parseInt(  data.substring( 6 ) );
              this.todayDate = Integer.parseInt( data.substring( 0, 2 ) );
          }

     }


     public JCariCalendar( String data  ) {
          initiateDate(  data  );

          try {
               jbInit();
          }

          catch( Exception e ) {
               e.printStackTrace();
          }

            mPanel.requestFocus();

     }

     private void jbInit() throws Exception{

          getContentPane().setBackground( Color.lightGray );
          this.setResizable( false );
          this.setTitle( "Calendario" );
          this.setSize( 200, 220 );
          this.setModal( true );
          jPanel1.setMaximumSize( new Dimension( 200, 220 ) );
          jPanel1.setMinimumSize( new Dimension( 200, 220 ) );
          jPanel1.setPreferredSize( new Dimension( 200, 220 ) );
          jPanel1.setLayout( xYLayout1  );

          jToolBar1.setBackground( Color.lightGray );
          jToolBar1.setBorder( BorderFactory.createEtchedBorder() );
          jButtonPrevious.setText( "<" );
          jButtonPrevious.addFocusListener( new FocusAdapter() {
               public void focusGained(FocusEvent e) {
                    jButtonPrevious_focusGained(e);
               }

               public void focusLost(FocusEvent e) {
                    jButtonPrevious_focusLost(e);
               }
          } );
          // Previous, months, years and Next form a closed focus cycle around the toolbar.
          jButtonPrevious.setNextFocusableComponent( jComboMesi );
          jButtonPrevious.setMargin( new Insets( 0, 0, 0, 0 ) );
          jButtonPrevious.addActionListener( new java.awt.event.ActionListener() {
               public void actionPerformed( ActionEvent e ) {
                    jButtonPrevious_actionPerformed( e );
               }
          } );

          jComboMesi.setMaximumSize( new Dimension( 60, 26 ) );
          jComboMesi.setMinimumSize( new Dimension( 60, 26 ) );
          jComboMesi.setNextFocusableComponent( jComboAnni );
          jComboMesi.setPreferredSize( new Dimension( 60, 26 ) );
          jComboMesi.setMaximumRowCount( 12 );
          jComboMesi.addFocusListener( this );
          jButtonNext.setText( ">" );
          jButtonNext.addFocusListener( new FocusAdapter() {
               public void focusGained(FocusEvent e) {
                    jButtonNext_focusGained(e);
               }

               public void focusLost(FocusEvent e) {
                    jButtonNext_focusLost(e);
               }
          } );
          jButtonNext.setNextFocusableComponent( jButtonPrevious );
          jButtonNext.setMargin( new Insets( 0, 0, 0, 0 ) );
          jButtonNext.addActionListener( new java.awt.event.ActionListener() {
               public void actionPerformed( ActionEvent e ) {
                    jButtonNext_actionPerformed( e );
               }
          } );

          jComboAnni.setMaximumSize( new Dimension( 60, 26 ) );
          jComboAnni.setMinimumSize( new Dimension( 60, 26 ) );
          jComboAnni.setNextFocusableComponent( jButtonNext );
          jComboAnni.setPreferredSize( new Dimension( 60, 26 ) );
          jComboAnni.setMaximumRowCount( 12 );
          jComboAnni.addFocusListener( new FocusAdapter() {
               public void focusGained(FocusEvent e) {
                    jComboAnni_focusGained(e);
               }

               public void focusLost(FocusEvent e) {
                    jComboAnni_focusLost(e);
               }
          } );
          // Combos are filled before any item listener is attached, so auto-selecting the first
          // item fires nothing; createCalendar would otherwise run while mPanel is still null.
          addMonthsAndYears();
          mPanel = new  JMonthPanel(  this  );

          getContentPane().add( jPanel1, BorderLayout.CENTER );
          jPanel1.add( jToolBar1, new XYConstraints( 23, 5, 150, 25 ) );
		    jPanel1.add( mPanel, new XYConstraints( 13, 28, 170, 140 ) );

          jToolBar1.add( jButtonPrevious, null );
          jToolBar1.add( jComboMesi, null );
          jToolBar1.add( jComboAnni, null );
          jToolBar1.add( jButtonNext, null );

          KeyListenerCalendar cal = new KeyListenerCalendar();
          cal.setCariCalendar(  this );

          this.addKeyListener(cal);

          jComboMesi.addItemListener( new java.awt.event.ItemListener() {
               public void itemStateChanged( ItemEvent e ) {
                    jComboMesi_itemStateChanged( e );
               }
          } );
          jComboAnni.addItemListener( new java.awt.event.ItemListener() {
               public void itemStateChanged( ItemEvent e ) {
                    jComboAnni_itemStateChanged( e );
               }
          } );

          originalPrevButtonBorder =jButtonPrevious.getBorder();
          originalNextButtonBorder =jButtonNext.getBorder();
          originalAnniBorder =jComboAnni.getBorder();
          originalMesiBorder =jComboMesi.getBorder();

          // Runs after the item listeners exist, so the selections it makes trigger createCalendar
          // and draw the first month.
          initFrame();

          jComboMesi.addFocusListener( new FocusAdapter() {
               public void focusGained(FocusEvent e) {
                    jComboMesi_focusGained(e);
               }
          } );

     }

     private void initFrame() {
          // Stored zero-based: the 15th becomes 14.
          mPanel.TODAYDATE=todayDate-1;
          monthCode = getMonthCode(month);
          yearCode = getYearCode(year);
          total = date + monthCode + yearCode;
          magicCode = getMagicCode(total);
          // Selecting the year fires createCalendar, which overwrites month with the month combo's
          // current entry (still "Gen" at start). The copy restores the requested month before it
          // is selected.
          int meseCopia = month;
          jComboAnni.setSelectedItem(Integer.toString(year));
          month = meseCopia;
          // Passes the very instance from mesi, so the == comparison in createCalendar finds it.
          jComboMesi.setSelectedItem(mesi[month - 1]);
      }
     private int getMonthCode(int month) {
          // Indexed by month - 1; a month outside 1..12 throws ArrayIndexOutOfBoundsException.
          int[] codes = new int[12];
          codes[0] = 1; codes[1] = 4; codes[2] = 4; codes[3] = 0;
          codes[4] = 2; codes[5] = 5; codes[6] = 0; codes[7] = 3;
          codes[8] = 6; codes[9] = 1; codes[10] = 4; codes[11] = 6;
          int[] monthCodes = codes;
          return monthCodes[month - 1];
     }

     private int getYearCode(int year) {
          // Walks every year from 1901 up to the target, adding 1 per year and 2 per year
          // divisible by 4, wrapping within 0..7. Trace: 1901→1, 1902→2, 1903→3, 1904→5, 1905→6,
          // 1906→7, 1907→1.
          int yearCode=year;
          for(int k=1901 ;k<2099;k++) {
               if (k==2101 || k==2201 || k==2301 ||
	           k==2501|| k==2601 || k==2701) {
	           yearCode--;
	       }
	       // On the first pass this clears the starting value (the year itself); afterwards it
	       // wraps 7 back to 0.
	       if (yearCode > 6) {
	           yearCode = 0;
               }
              if (k % 4 == 0) {
	           // 6 + 2 would be 8, one past the reset threshold, so it wraps straight to 1.
	           if (yearCode == 6) {
	               yearCode = 1;
	           }
	           else {
	               yearCode += 2;
	           }
	       }
	       else {
	           yearCode++;
	       }
              // A year outside 1901..2098 never matches, so the loop runs to the end and returns
              // the value reached for 2098.
              if (year==k) {
                  break;
              }
          }
          return yearCode;
     }
     /**
      * Reads the fields year and month rather than parameters, so callers must update them first.
      * Writes magicCode and leap as side effects, and leap is true only for a year divisible by 4.
      * The result is always in 1..7: a total of 14 gives 0, then 7; a total of 7 stays 7; January
      * or February of a year divisible by 4 subtracts 1 first.
      */
     private int getMagicCode(int total) {
          // March 1904: total = 1 + 4 (codes[2]) + 5 (yearCode) = 10; 1904 is divisible by 4 but
          // month is not below 3, so nothing is subtracted; 10 % 7 = 3, and leap becomes true.
          magicCode=total;
          leap = false;
          if (year % 4 == 0) {
               if (month < 3) {
                   magicCode--;
               }
            leap = true;
          }
          if (magicCode > 7) {
               magicCode %= 7;
          }
          if (magicCode == 0) {
               magicCode = 7;
          }
          return magicCode;
     }

     public String getDate() {
          String day = mPanel.getSelectedDay();
          // With no day picked the placeholder is returned and currentDate keeps its earlier
          // value.
          if (day==null || day.equals( "" ) ) {
               return "__/__/____";
          }
          if(day.length()==1) {
              day = new StringBuffer("0").append( day ).toString();
          }
          // The combo lists months in order, so index + 1 is the month number.
          int selMon = jComboMesi.getSelectedIndex()+1;
          String month = new StringBuffer().append( selMon ).toString();
          if(month.length()==1) {
              month = new StringBuffer("0").append( month ).toString();
          }
          String year = jComboAnni.getSelectedItem().toString();
          // Day "7", month index 2 and year "2024" yield "07/03/2024".
          this.currentDate= new StringBuffer(day).append( "/" ).append( month ).append( "/" ).append( year ).toString();
          return currentDate;
     }

     public boolean isDateModified() {
          String day = mPanel.getSelectedDay();
          if (day==null || day.equals( "" ) ) {
               // Two spaces, not underscores, so a missing day yields a string that never equals a
               // date stored by getDate.
               day = "  ";
          }
          if(day.length()==1) {
              day = new StringBuffer("0").append( day ).toString();
          }
          int selMon = jComboMesi.getSelectedIndex()+1;
          String month = new StringBuffer().append( selMon ).toString();
          if(month.length()==1) {
              month = new StringBuffer("0").append( month ).toString();
          }
          String year = jComboAnni.getSelectedItem().toString();
          String myDate= new StringBuffer(day).append( "/" ).append( month ).append( "/" ).append( year ).toString();
          // currentDate is null until getDate first succeeds, so before that this always returns
          // true.
          if (  myDate.equals( this.currentDate ) ) {
               return false;
          }
          else {
               return true;
          }

     }


     void this_focusLost(FocusEvent e) {
          // Ends the whole JVM, not just the dialog.
          System.exit( 0 );
     }

     public static void main( String[] args ) {
          // The underscores send initiateDate down the current-date path; setVisible blocks until
          // this modal dialog closes.
          JCariCalendar c = new JCariCalendar( "__/__/____" );

          c.setVisible( true );

     }

     private void addMonthsAndYears() {
          for (int i=0;i<mesi.length;i++) {
               jComboMesi.addItem(mesi[i]);
          }
          jComboMesi.addFocusListener( this );
          // Offers 1901..2098, so a year's combo index is year - 1901.
          for (int i=1901;i<2099;i++) {
               jComboAnni.addItem(Integer.toString(i));
          }
     }

     void jButtonPrevious_actionPerformed( ActionEvent e ) {
          int indexMonth = jComboMesi.getSelectedIndex();
          int indexYear = jComboAnni.getSelectedIndex();

          // On January 1901 neither branch runs, and createCalendar just redraws the same month.
          if (indexMonth > 0) {
               jComboMesi.setSelectedIndex(indexMonth - 1);
          }
          else if (indexYear > 0)
          {
              // Each setSelectedIndex fires the item listeners. The month is set first, so
              // createCalendar briefly draws December of the old year before the year changes and
              // the final call runs.
              jComboMesi.setSelectedIndex(11);
              jComboAnni.setSelectedIndex(indexYear - 1);
          }
          createCalendar();
     }

     void jButtonNext_actionPerformed( ActionEvent e ) {
          int indexMonth = jComboMesi.getSelectedIndex();
          int indexYear = jComboAnni.getSelectedIndex();

          // On December 2098 nothing moves; otherwise it mirrors the previous button, with January
          // of the next year as the wrap.
          if (indexMonth < 11) {
               jComboMesi.setSelectedIndex(indexMonth + 1);
          }
          else if (indexYear < jComboAnni.getItemCount() - 1)
          {
              jComboMesi.setSelectedIndex(0 );
              jComboAnni.setSelectedIndex(indexYear + 1);
          }
          createCalendar();
     }


     public void itemStateChanged(ItemEvent ie) {
          createCalendar();
     }
     private void createCalendar(){
          // Compared with ==, not equals: this works only because the combo items are the mesi
          // instances. With no match, month keeps its old value.
          strMon = jComboMesi.getSelectedItem().toString();
          for (int i=0;i<12;i++) {
               if(strMon==mesi[i]){
               month = i+1;
               }
          }
          // JComboBox fires an ItemEvent for the deselected and for the selected item, so each
          // change runs this method twice with the same result.
          year = Integer.parseInt(jComboAnni.getSelectedItem().toString());
          monthCode = getMonthCode(month);
          yearCode = getYearCode(year);
          total = date + monthCode + yearCode;
          magicCode = getMagicCode(total);
          // The panel gets the month as 1..12 together with the leap flag computed just above.
          mPanel.setMonYear( year, month, leap);
          validate();
     }


     void jComboMesi_itemStateChanged( ItemEvent e ) {
          createCalendar();
     }

     void jComboAnni_itemStateChanged( ItemEvent e ) {
          createCalendar();
    }

    /**
     * Page Up and Page Down move one month forward and back through the button handlers. Enter and
     * the arrow keys are passed to mPanel, and any other code is ignored.
     */
    public void navigaConTasto(int code) {
       ActionEvent e;
 	 	switch(code) {
	        case java.awt.event.KeyEvent.VK_ENTER :
                    mPanel.rt();
                    break;
                case java.awt.event.KeyEvent.VK_PAGE_UP:
                    // A synthetic event with this dialog as source; the button handlers never read
                    // it.
                    e = new ActionEvent( this, 0, "", 0 );
	             jButtonNext_actionPerformed( e );
 		          break;
 	 	  	case java.awt.event.KeyEvent.VK_PAGE_DOWN:
                 e = new  ActionEvent( this, 0, "", 0 );
                 jButtonPrevious_actionPerformed( e );
	            break;
		 	case java.awt.event.KeyEvent.VK_LEFT:
                    mPanel.left();
 	            break;
	        case java.awt.event.KeyEvent.VK_RIGHT:
 			      mPanel.right();
	    		    break;
	        case java.awt.event.KeyEvent.VK_UP:
                    mPanel.up();
           		break;
	        case java.awt.event.KeyEvent.VK_DOWN:
                    mPanel.down();
 	            break;
        }

    }


     void jButtonPrevious_focusGained( FocusEvent e ) {
     }

     void jButtonPrevious_focusLost( FocusEvent e ) {
     }

     void jComboMesi_focusGained( FocusEvent e ) {
     }

     void jComboMesi_focusLost( FocusEvent e ) {
    }

     void jComboAnni_focusGained( FocusEvent e ) {
      // Prints a fixed marker to standard output each time the year combo gains focus.
      System.out.println( "aa" );
     }

     void jComboAnni_focusLost( FocusEvent e ) {
     }

     void jButtonNext_focusGained( FocusEvent e ) {
     }

     void jButtonNext_focusLost( FocusEvent e ) {
     }

         // The following two methods implement the FocusListener interface

    public void focusGained(FocusEvent e) {
        // jComboMesi adds this listener in both jbInit and addMonthsAndYears, so each of its focus
        // changes prints two lines.
        displayMessage("Focus gained", e);
    }

    public void focusLost(FocusEvent e) {
        displayMessage("Focus lost", e);
    }

    void displayMessage(String prefix, FocusEvent e) {
        // AWT marks a focus change temporary when it is expected to come back, as on window
        // deactivation.
        System.out.println( prefix
                + (e.isTemporary() ? " (temporary):" : ":")
                + e.getComponent().getClass().getName());
    }

 }
