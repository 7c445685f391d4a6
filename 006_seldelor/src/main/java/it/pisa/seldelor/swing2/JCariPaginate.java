package it.pisa.seldelor.swing2;

import com.borland.jbcl.layout.XYLayout;

import it.pisa.seldelor.swing2.util.cariTableCom;
import it.pisa.seldelor.swing2.util.utils;
import it.pisa.seldelor.util.ClassUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/** componente Paginatore associato ad una JCariTable: naviga tra le pagine
 * dei record recuperati dal datamodule e li rappresenta nella tabella.
 */
public class JCariPaginate extends JPanel
{
	private Object formdb=null;
	private cariTableCom caritablecom=null;
	private JCariTable cariTable=null;
  private Object form=null;
  /**
   * These are the pages already fetched, keyed by page number as a string, each a Vector of
   * records.
   */
  private Hashtable myCache=new Hashtable();

	// Variabili per la gestione della paginazione
	private int totElements=0; 								// tot elem della query
	private int totPages=0;										// tot Pagine
	private int rowsXPages=25;								// tot elementi di riga
  private int originalRowsXPages=25;  		  // tot elementi di riga associati sulla query
	private int currentPage=1;						 		// Pagina corrente
  private utils ut = new utils();
  private int currentRecord=0;           // il numero di riga selezionato
  public static final int FORWARD=1;
  public static final int BACKWARD=-1;
  private int direction = FORWARD;       // direzione di navigazione: FORWARD o BACKWARD
  /**
   * These codes are passed to the form's pageChanged to say which navigation ran.
   */
  public static final String CNG_TO_PAGE_NEXT = "N";
  public static final String CNG_TO_PAGE_PREVIOUS = "P";
  public static final String CNG_TO_PAGE_FIRST = "F";
  public static final String CNG_TO_PAGE_LAST = "L";
  private String methodToCall = "queryPaginate"; // nome del metodo impostato per le operazioni di select
  private boolean caching = true;                // caching tra FORM e db
  private boolean message = true;    // indica se mostrare il messaggio "Nessun record trovato."
//-------- METODI ---- CUSTOM ---------------------
//--------

/** imposta la necessita' di effettuare caching tra form e db
 */
public void setCaching( boolean newCaching )
{
  caching=newCaching;
}

/** recupera lo stato di caching
 */
public boolean getCaching()
{
  return caching;
}

/** refresh della cache
 */
public void refreshCache()
{
  myCache.clear();
}

/** recupera il nome del metodo impostato per le operazioni di select
 */
public String getMethodToCall()
{
  return methodToCall;
}

/** imposta il nome del metodo per le operazioni di select
 */
public void setMethodToCall( String newMethod)
{
  methodToCall=newMethod;
}

/** recupera il numero di riga selezionato
 */

public int getCurrentRecord() { return currentRecord; }

/** imposta il numero di riga selezionato
 */

public void setCurrentRecord( int recNum )
{
  currentRecord=recNum;
}

/** setta la direzione di navigazione del cursore
 */

public void setDirection( int dir )
{
  direction=dir;
}
/** recupera la direzione di navigazione del cursore
 */

public int getDirection()
{
  return direction;
}

/** imposta alcuni valori iniziali del paginatore
 * @param rowsXPages int -- totRighe per pagina per select. Se passato <= 0 resta il valore attuale
 * @param caching - memorizza in cache i dati delle pagine gia' passate
 */

public void init( int rowsXPages, boolean caching )
{

  // Values <= 0 leave the rows per page as they are. A positive value also resets the lower bound
  // for the size typed by the user.
  if ( rowsXPages > 0 )
  {
    setRowsXPages( rowsXPages );
  }
  setCaching( caching );
}

/** stessa cosa di init( int, boolean ) senza lo switch caching
 */

public void init( int rowsXPages )
{
  init( rowsXPages, caching );
}
/** setta datamodule, tabella e componente di comunicazione
 */
public void setValues( Object formdb, JCariTable cariTable, cariTableCom caritablecom )
{
	this.cariTable=cariTable;
	this.caritablecom=caritablecom;
	this.formdb=formdb;
}


/** setta (anche) il form
 */
public void setValues( Object form, Object formdb, JCariTable cariTable, cariTableCom caritablecom )
{
  setValues(formdb, cariTable,caritablecom);
  // The form is only used as the target of the page-change notification.
  this.form=form;
}




/** recupera il componente di comunicazione
 */
public cariTableCom getCaritableCom()
{
	return caritablecom;
}
/** recupera la JCariTable associata
 */
public JCariTable getJCariTable()
{
	return cariTable;
}
//-------- EVENTI -- AL Top Level ---------------------
//--------
  public void prova()
  {
  }
/** imposta il numero di righe di visualizzazione per pagina
 */
public void setRowsXPages( int rows )
{ rowsXPages = rows;
  // This sets both the current size and the bound checked in jTextField1_focusLost.
  originalRowsXPages = rows;
}


/** recupera il numero di righe selezionato per pagina
 */
public int gerRowsXPages()
  { return rowsXPages; }


/** imposta la pagina attuale
 */
public void setCurrentPage( int page )
{
  currentPage=page;
}

/** recupera la pagina attuale
 */
public int getCurrentPage()
{
  return currentPage;
}

/** imposta il totale degli elementi e calcola il totale di pagine
 */
public void setTotElements( int i )
{
  totElements = i;
  // totPages is the ceiling of totElements / rowsXPages: 51 elements at 25 per page give 2 whole
  // pages plus 1 partial, so 3. rowsXPages must be non-zero here or the division throws; init
  // skips values <= 0, but setRowsXPages does not.
  totPages = totElements / rowsXPages;
  if ( (totElements % rowsXPages) > 0 ) totPages++ ;

  // The label and the visibility only follow a new count here, and the Next and Last checks
  // compare against the totPages set here.
  JLabelDisplay.setText( currentPage+"/"+totPages );

  checkVisible();
}


/** reset alla prima pagina
 * richiamato dal Form
 **/
public void firstPage()
{
  // Page, record and direction are reset before ExecSelect, so the datamodule, which receives this
  // paginator, sees page 1 moving forward.
  refreshCache();
  currentPage = 1;
  currentRecord = 0;
  direction = FORWARD;
  ExecSelect();
  // The label uses the page count from the last setTotElements call.
  JLabelDisplay.setText( currentPage+"/"+totPages );
}


/** reset alla prima pagina
 * richiamato dal Form
 * @param Message indica se mostrare il messaggio di nessun record trovato
 **/
public void firstPage( boolean Message )
{
  // The flag stays set for every later empty result, not only for this call.
  message = Message;
  refreshCache();
  currentPage = 1;
  currentRecord = 0;
  direction = FORWARD;
  ExecSelect();
  JLabelDisplay.setText( currentPage+"/"+totPages );
}

//-------- METODI PRIVATI ----------------------------
//--------

/** Esegue la select ed istanzia i dati nella JCariTable
 */
private void ExecSelect()
{
  // The page number, as a string, is the cache key. A hit reloads the stored Vector into the table
  // through caritablecom. A miss fetches the page and stores the result under that key even when
  // caching is off, though the cache is only read while caching is true. A failed fetch stores
  // nothing, so the page is fetched again on the next visit.
  boolean cached=false;
  // operazioni di caching
  if ( caching )
  {
    Enumeration myKeys = myCache.keys();
    while ( myKeys.hasMoreElements() != false )
    {
      String key = myKeys.nextElement().toString();
      if ( key.equals( ""+currentPage ) )
      {
        // il dato è gia' in cache, lo sistemo sul form
        final Vector cachedPage = (Vector) myCache.get( currentPage+"" );
        SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
            caritablecom.putDBRecord( cachedPage );
            caritablecom.UpdateJTable( cariTable );
          }
        } );
        cached=true;
      }
    }
  }
  // non è stata eseguita nessuna query in cache...
  if ( cached==false )
  {

  // On a cache miss the datamodule is called by reflection. Every public method named
  // selectPaginate is invoked with this paginator as its only argument, so the datamodule can read
  // the current page, record, direction and rows per page from it. The method name is fixed here
  // and is not taken from methodToCall.
  Class c = formdb.getClass();
  Vector p = new Vector();
  Vector v = new Vector();

  p.add( this );

  try
   {
    // il datamodule recupera i record della pagina tramite selectPaginate( JCariPaginate )
    Method[] objmet = c.getMethods();
    for(int i=0;i<objmet.length;i++)
    {
      if ( objmet[i].getName().equals( "selectPaginate" ) )
        {
         // The result must be a Vector. A cast failure or an exception inside the datamodule is
         // caught below, and v then stays the empty Vector.
         v=(Vector) objmet[i].invoke( formdb, p.toArray() );
        }
      }
  }
    catch(Exception ex)
  {
      ex.printStackTrace();
      return;
  }
  // operazioni di caching
    myCache.put( currentPage+"", v );
  }
}

/**
* Rende visibile o no il componente in base al tot record recuperati dalla select.
*/

private void checkVisible()
{
  // When every element fits on one page the paginator hides itself, so 25 elements at 25 per page
  // show no navigation.
  if ( totElements <= rowsXPages )
    setVisible( false );
  else
    setVisible( true );

  // The empty-result dialog depends on message, which only firstPage(boolean) changes and which
  // then stays set for later calls.
  if ( totElements == 0 && message == true )
    new cariInfoDialog( null, "Nessun record trovato.", "Attenzione!" ).show();
}
//-------- EVENTI GENERATI da COMPONENTI -------------
//--------
/** JCariPaginate
 */

public JCariPaginate()
{
  // jbInit sets the panel visible again; checkVisible decides the final visibility once
  // setTotElements runs.
  setVisible( false );
  try {
    jbInit();
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }

}


/** inizializzazione dei componenti grafici
 */
private void jbInit() throws Exception
{
  border1 = BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) );
  this.setVisible(true);
  this.setBorder( BorderFactory.createLoweredBevelBorder() );
  this.setMaximumSize( new Dimension( 145, 24 ) );
  this.setMinimumSize( new Dimension( 145, 24 ) );
  this.setPreferredSize( new Dimension( 145, 24 ) );
  this.setToolTipText( "" );
  this.setLayout( flowLayout2 );
  this.setSize( new Dimension( 152, 25 ) );
  previousAction.setActionDB( "NEW" );
  previousAction.setActionName( "Nuovo" );
  previousAction.setLongDescription( "Nuovo" );
  previousAction.setShortDescription( "Nuovo" );
  previousAction.setSmallIcon( previousIcon );
  lastAction.setActionDB( "OPEN" );
  lastAction.setActionName( "Apri" );
  lastAction.setShortDescription( "Apri" );
  lastAction.setSmallIcon( lastIcon );
  nextAction.setActionDB( "SAVE" );
  nextAction.setActionName( "Salva" );
  nextAction.setShortDescription( "Salva" );
  nextAction.setSmallIcon( nextIcon );
  firstAction.setActionDB( "DELETE" );
  firstAction.setActionName( "Elimina" );
  firstAction.setShortDescription( "Rimuovi" );
  firstAction.setSmallIcon( firstIcon );
  nextIcon.setImageLocation( getClass().getResource("/IMAGES/Right.gif"));
  firstIcon.setImageLocation( getClass().getResource("/IMAGES/Begin.gif"));
  previousIcon.setImageLocation( getClass().getResource("/IMAGES/Left.gif"));
  lastIcon.setImageLocation( getClass().getResource("/IMAGES/Last.gif"));
  JActionButtonFirst.setAction( firstAction );
  JActionButtonFirst.setDisplay( 1 );
  JActionButtonFirst.setDefaultCapable( false );
  JActionButtonFirst.setAlignmentY( ( float )0 );
  JActionButtonFirst.setBorder( BorderFactory.createRaisedBevelBorder() );
  JActionButtonFirst.setMaximumSize( new Dimension( 20, 20 ) );
  JActionButtonFirst.setMinimumSize( new Dimension( 20, 20 ) );
  JActionButtonFirst.setPreferredSize( new Dimension( 20, 20 ) );
  JActionButtonFirst.setToolTipText( "Prima pagina" );
  JActionButtonFirst.setText( " " );
  JActionButtonFirst.setActionCommand( "Nuovo" );
  JActionButtonFirst.setHorizontalTextPosition(0);
  JActionButtonLast.setBorder( BorderFactory.createRaisedBevelBorder() );
  JActionButtonLast.setMaximumSize( new Dimension( 20, 20 ) );
  JActionButtonLast.setMinimumSize( new Dimension( 20, 20 ) );
  JActionButtonLast.setPreferredSize( new Dimension( 20, 20 ) );
  JActionButtonPrevious.setAction( previousAction );
  JActionButtonPrevious.setDisplay( 1 );
  JActionButtonPrevious.setDefaultCapable( false );
  JActionButtonPrevious.setToolTipText( "Pagina precedente" );
  JActionButtonPrevious.setText( " " );
  JActionButtonPrevious.setActionCommand( "Nuovo" );
  JActionButtonPrevious.setHorizontalTextPosition(0);
  JActionButtonPrevious.setForeground( Color.black );
  JActionButtonPrevious.setAlignmentY( ( float )0 );
  JActionButtonPrevious.setBorder( BorderFactory.createRaisedBevelBorder() );
  JActionButtonPrevious.setMaximumSize( new Dimension( 20, 20 ) );
  JActionButtonPrevious.setMinimumSize( new Dimension( 20, 20 ) );
  JActionButtonPrevious.setPreferredSize( new Dimension( 20, 20 ) );
  JActionButtonPrevious.setFont( new Font( "Dialog", 1, 10 ) );
  JActionButtonLast.setAction( lastAction );
  JActionButtonLast.setDisplay( 1 );
  JActionButtonLast.setDefaultCapable( false );
  JActionButtonLast.setToolTipText( "Ultima pagina" );
  JActionButtonLast.setText( " " );
  JActionButtonLast.setActionCommand( "Apri" );
  JActionButtonLast.setHorizontalTextPosition(0);
  JActionButtonLast.setFont( new Font( "Dialog", 1, 10 ) );
  JActionButtonLast.setAlignmentY( ( float )0 );
  JActionButtonNext.setAction( nextAction );
  JActionButtonNext.setDisplay( 1 );
  JActionButtonNext.setDefaultCapable( false );
  JActionButtonNext.setToolTipText( "Pagina successiva" );
  JActionButtonNext.setText( " " );
  JActionButtonNext.setActionCommand( "Stampa" );
  JActionButtonNext.setHorizontalTextPosition(0);
  JActionButtonNext.setForeground( Color.black );
  JActionButtonNext.setAlignmentY( ( float )0 );
  JActionButtonNext.setBorder( BorderFactory.createRaisedBevelBorder() );
  JActionButtonNext.setMaximumSize( new Dimension( 20, 20 ) );
  JActionButtonNext.setMinimumSize( new Dimension( 20, 20 ) );
  JActionButtonNext.setPreferredSize( new Dimension( 20, 20 ) );
  JActionButtonNext.setFont( new Font( "Dialog", 1, 10 ) );
  JActionButtonFirst.setIcon( firstIcon );
  JActionButtonPrevious.setIcon( previousIcon );
  JActionButtonNext.setIcon( nextIcon );
  JActionButtonLast.setIcon( lastIcon );
  flowLayout2.setHgap( 0 );
  flowLayout2.setVgap( 0 );
  jPanel1.setMaximumSize( new Dimension( 60, 20 ) );
  jPanel1.setMinimumSize( new Dimension( 60, 20 ) );
  jPanel1.setPreferredSize( new Dimension( 60, 20 ) );
  jPanel1.setLayout( flowLayout3 );
  JLabelDisplay.setFont( new Font( "Dialog", 0, 12 ) );
  JLabelDisplay.setForeground( Color.black );
  JLabelDisplay.setAlignmentY( ( float )0 );
  JLabelDisplay.setBorder( BorderFactory.createRaisedBevelBorder() );
  JLabelDisplay.setMaximumSize( new Dimension( 60, 20 ) );
  JLabelDisplay.setMinimumSize( new Dimension( 60, 20 ) );
  JLabelDisplay.setPreferredSize( new Dimension( 60, 20 ) );
  JLabelDisplay.setToolTipText( "Imposta righe per pagina" );
  JLabelDisplay.setHorizontalAlignment( 0);
  JLabelDisplay.setHorizontalTextPosition( 0);
  JLabelDisplay.addMouseListener( new MouseAdapter()
  {
    public void mouseClicked(MouseEvent e)
    {
      JLabelDisplay_mouseClicked( e );
    }
  } );
  flowLayout3.setHgap( 0 );
  flowLayout3.setVgap( 0 );
  jTextField1.setBorder( null );
  jTextField1.setMaximumSize( new Dimension( 60, 20 ) );
  jTextField1.setMinimumSize( new Dimension( 60, 20 ) );
  jTextField1.setPreferredSize( new Dimension( 60, 20 ) );
  jTextField1.setText( "jTextField1" );
  jTextField1.setHorizontalAlignment( 4 );
  jTextField1.addFocusListener( new FocusAdapter()
  {
    public void focusLost(FocusEvent e)
    {
      jTextField1_focusLost( e );
    }
  } );
  jTextField1.addMouseListener( new MouseAdapter()
  {
    public void mouseClicked(MouseEvent e)
    {
      jTextField1_mouseClicked( e );
    }
  } );
  add( JActionButtonFirst );
  add( JActionButtonPrevious );
  add( jPanel1,null );
  jPanel1.add( JLabelDisplay,null );
  jPanel1.add( jTextField1,null );
  add( JActionButtonNext );
  add( JActionButtonLast );

  SymComponent aSymComponent = new SymComponent(this);
  this.addComponentListener(aSymComponent);
  SymAction lSymAction = new SymAction();
  previousAction.addActionListener(lSymAction);
  lastAction.addActionListener(lSymAction);
  firstAction.addActionListener(lSymAction);
  nextAction.addActionListener(lSymAction);
}


cariBasicAction nextAction = new cariBasicAction();

cariBasicAction previousAction = new cariBasicAction();

cariBasicAction firstAction = new cariBasicAction();

cariBasicAction lastAction = new cariBasicAction();

cariImageIcon nextIcon = new cariImageIcon();

cariImageIcon previousIcon = new cariImageIcon();

cariImageIcon firstIcon = new cariImageIcon();

cariImageIcon lastIcon = new cariImageIcon();

static class SymComponent extends ComponentAdapter
{
  final JCariPaginate paginate;
  SymComponent(JCariPaginate paginate)
  {
    this.paginate = paginate;
  }
  public void componentResized(ComponentEvent event)
  {
    Object object = event.getSource();
  }
} //class
JCariActionButton JActionButtonNext = new JCariActionButton();

JCariActionButton JActionButtonPrevious = new JCariActionButton();

JCariActionButton JActionButtonFirst = new JCariActionButton();

JCariActionButton JActionButtonLast = new JCariActionButton();

JPanel jPanel1 = new JPanel();

JLabel JLabelDisplay = new JLabel();

FlowLayout flowLayout3 = new FlowLayout();

JTextField jTextField1 = new JTextField();

FlowLayout flowLayout1 = new FlowLayout();

Border border1;

XYLayout xYLayout1 = new XYLayout();

FlowLayout flowLayout2 = new FlowLayout();

class SymAction implements ActionListener
{
  public void actionPerformed(ActionEvent event)
  {
    Object object = event.getSource();
    // Dispatch goes by action identity, not by action command.
    if ( object == previousAction )
      previousAction_actionPerformed(event);
    else if ( object == lastAction )
      lastAction_actionPerformed(event);
    else if ( object == nextAction )
      nextAction_actionPerformed(event);
    else if ( object == firstAction )
      firstAction_actionPerformed(event);
  }
} //class

void previousAction_actionPerformed(ActionEvent event)
{
  // All navigation controls are disabled on the event thread before the worker starts, so a second
  // navigation cannot begin while a fetch is running. They are re-enabled only from the
  // invokeLater block.
  JActionButtonPrevious.requestFocus();
  JActionButtonNext.setEnabled( false );
  JActionButtonPrevious.setEnabled( false );
  JActionButtonLast.setEnabled( false );
  JActionButtonFirst.setEnabled( false );
  JLabelDisplay.setEnabled( false );
  JLabelDisplay.setText( "Attendere" );
  Thread demo;
  demo = new Thread( new Runnable()
  {
    public void run()
    {
      // On page 1 nothing is fetched, but the label refresh and the form notification still run.
      if( currentPage>1 )
      {
        currentPage--;
        ExecSelect();
      }
      // Swing components are updated back on the event dispatch thread, after the fetch on the
      // worker thread has finished.
      SwingUtilities.invokeLater( new Runnable()
      {
        public void run()
        {
          JLabelDisplay.setText( currentPage+"/"+totPages );
          JActionButtonNext.setEnabled( true );
          JActionButtonPrevious.setEnabled( true );
          JActionButtonLast.setEnabled( true );
          JActionButtonFirst.setEnabled( true );
          JLabelDisplay.setEnabled( true );
          notifyPageChangedToForm(CNG_TO_PAGE_PREVIOUS);
        }
      } );

    }
  });
  demo.start();
}

void lastAction_actionPerformed(ActionEvent event)
{
  JActionButtonLast.requestFocus();
  JActionButtonNext.setEnabled( false );
  JActionButtonPrevious.setEnabled( false );
  JActionButtonLast.setEnabled( false );
  JActionButtonFirst.setEnabled( false );
  JLabelDisplay.setEnabled( false );
  JLabelDisplay.setText( "Attendere" );
  // Last sets BACKWARD and always clears the cache, even when the current page is already the last
  // and nothing is fetched.
  direction = BACKWARD;   // direzione di navigazione del cursore
  refreshCache();
  Thread demo;
  demo = new Thread( new Runnable()
  {
    public void run()
    {
      if( currentPage<totPages )
      {
        currentPage = totPages;
        // currentRecord is zero-based: with 51 elements the last record is 50.
        currentRecord = totElements-1;
        ExecSelect();
      }
      SwingUtilities.invokeLater( new Runnable()
      {
        public void run()
        {
          JLabelDisplay.setText( currentPage+"/"+totPages );
          JActionButtonNext.setEnabled( true );
          JActionButtonPrevious.setEnabled( true );
          JActionButtonLast.setEnabled( true );
          JActionButtonFirst.setEnabled( true );
          JLabelDisplay.setEnabled( true );
          notifyPageChangedToForm(CNG_TO_PAGE_LAST);
        }
      } );

    }
  });
  demo.start();

}

void nextAction_actionPerformed(ActionEvent event)
{
  JActionButtonNext.requestFocus();
  JActionButtonNext.setEnabled( false );
  JActionButtonPrevious.setEnabled( false );
  JActionButtonLast.setEnabled( false );
  JActionButtonFirst.setEnabled( false );
  JLabelDisplay.setEnabled( false );
  JLabelDisplay.setText( "Attendere" );
  Thread demo;
  demo = new Thread( new Runnable()
  {
    public void run()
    {
      if( currentPage<totPages )
      {
        currentPage++;
        ExecSelect();
      }
      SwingUtilities.invokeLater( new Runnable()
      {
        public void run()
        {
          JLabelDisplay.setText( currentPage+"/"+totPages );
          JActionButtonNext.setEnabled( true );
          JActionButtonPrevious.setEnabled( true );
          JActionButtonLast.setEnabled( true );
          JActionButtonFirst.setEnabled( true );
          JLabelDisplay.setEnabled( true );
          notifyPageChangedToForm(CNG_TO_PAGE_NEXT);
        }
      } );

    }
  });
  demo.start();

}

void firstAction_actionPerformed(ActionEvent event)
{
  JActionButtonFirst.requestFocus();
  JActionButtonNext.setEnabled( false );
  JActionButtonPrevious.setEnabled( false );
  JActionButtonLast.setEnabled( false );
  JActionButtonFirst.setEnabled( false );
  JLabelDisplay.setEnabled( false );
  JLabelDisplay.setText( "Attendere" );

  // First sets FORWARD but keeps the cache, unlike Last.
  direction = FORWARD;   // direzione di navigazione del cursore

  Thread demo;
  demo = new Thread( new Runnable()
  {
    public void run()
    {
      if( currentPage>1 )
      {
        currentRecord=0;
        currentPage = 1;
        ExecSelect();
      }
      SwingUtilities.invokeLater( new Runnable()
      {
        public void run()
        {
          JLabelDisplay.setText( currentPage+"/"+totPages );
          JActionButtonNext.setEnabled( true );
          JActionButtonPrevious.setEnabled( true );
          JActionButtonLast.setEnabled( true );
          JActionButtonFirst.setEnabled( true );
          JLabelDisplay.setEnabled( true );
          notifyPageChangedToForm(CNG_TO_PAGE_FIRST);
        }
      } );

    }
  });
  demo.start();

}

void JLabelDisplay_mouseClicked(MouseEvent e)
{
  // Clicking the page label swaps it for a text field prefilled with the current rows per page;
  // losing focus applies the value.
  JLabelDisplay.setVisible( false );
  jTextField1.setText( ""+rowsXPages );
  jTextField1.setVisible( true );
}

void jTextField1_mouseClicked(MouseEvent e)
{

}

void jTextField1_focusLost(FocusEvent e)
{
  try
  {
    int newRows = Integer.parseInt( jTextField1.getText() );
    // Only values above the size last set through setRowsXPages or init are accepted. With 25 set,
    // typing 40 reloads from page 1 with 40 rows, while 20 or 25 is ignored. originalRowsXPages is
    // not changed here, so that lower bound stays.
    if ( newRows > originalRowsXPages )
    {
      rowsXPages = newRows;
      refreshCache();

      firstPage();

    }
  }
  catch ( Exception ex )
  {
    // valore non numerico: si mantiene il numero di righe attuale
  };;

  // This runs for accepted, ignored and non-numeric input alike, and swaps the text field back for
  // the label.
  JLabelDisplay.setVisible( true );
  jTextField1.setVisible( false );

}

  /** notifica il form che la pagina e' cambiata
  * @param tpChng - indica se la pagina e' stata cambiata in avanti, indietro, alla prima o all'ultima
  */
  private void notifyPageChangedToForm(String tpChng)
  {
    // Without a form set through the four-argument setValues nothing is notified. The form's
    // pageChanged is called by reflection with one of the CNG_TO_PAGE_ codes, and a missing method
    // is only logged.
    if ( form != null )
    {
      Vector parObj = new Vector();
      parObj.add(tpChng);
      try
      {
        ClassUtil.invoke(form,"pageChanged", parObj.toArray());
      }
      catch (NoSuchMethodException nsmE)
      {
        System.out.println("JCariPaginate.notifyChangePageToForm - METODO pageChanged NON trovato");
      }
      catch (Exception ex)
      {
        System.out.println("JCariPaginate.notifyChangePageToForm - eccezione=["+ex+"]");
        ex.printStackTrace();
      }
    }
  }



}
