/*
 * Currency input field that shows a number in Italian form, with a comma as the decimal mark, and
 * hands keystroke, cut and paste edits to a cariCurrencyEngine that rebuilds the text.
 * editingStarted switches the field to the editable form when it gains focus. When focus leaves,
 * shouldYieldFocus calls editingStopped, which trims extra decimal digits and applies the engine's
 * post-format. The flags _haveFocus and _isFormatted record which of the two forms is on screen.
 * setText routes values containing a dot through setUnmaskedText and putItValue, while getText,
 * getItValue and getValue turn the display back into dot-decimal strings. A Document passed to
 * setDocument is listened to, and its changes are reformatted into a private PlainDocument that
 * the field actually displays.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.util.CariStyle;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class cariCurrencyTextField extends JCariTextField {
    private static final long serialVersionUID = -6992187234893325374L;
    private final static boolean debug = false;
    private PlainDocument _myDoc = null;
    private DocumentListener _docListener = null;
    private Document _document = null;
    /**
     * When true, the document listener callbacks return without touching the displayed text.
     */
    private boolean _docListenerDisabled = false;
    private cariCurrencyEngine _engine = new cariCurrencyEngine();
    private FocusAdapter _focusListener = null;
    /**
     * Cache of the raw display text: getDataText refreshes it from the field, and editingStarted
     * and docRemove reset it to null.
     */
    private String _dataText = null;
    /**
     * True between editingStarted and editingStopped. setFormattedText uses it to choose between
     * the editable form with caret placement and the post-formatted form.
     */
    private boolean _haveFocus = false;
    /**
     * True when the shown text has been post-formatted, which makes editingStarted rebuild the
     * editable form.
     */
    private boolean _isFormatted = false;
    /**
     * Set by the first KEY_PRESSED of a handled key and cleared by KEY_TYPED or KEY_RELEASED, so
     * the key is applied once by whichever event comes next.
     */
    private boolean _keyPressed = false;
    /**
     * Records whether the user edited the text since editingStarted; cut, paste and processKey set
     * it.
     */
    private boolean _activity = false;
    private boolean _listeningToFocus = true;
    private boolean isvalid = false;
    private String dbname = "";
    private String TableName = "";

    public cariCurrencyTextField() {
        this("", 0);
    }
    public cariCurrencyTextField(int numberOfColumns){
        this("",numberOfColumns);
    }
    public cariCurrencyTextField(String initialText){
        this(initialText,256);
    }
    public cariCurrencyTextField(String initialText,int numberOfColumns)
    {
        this(null, initialText, numberOfColumns);
    }
    /**
     * The superclass gets empty text and initialText then goes through the overridden setText, so
     * a dotted value such as "12.5" is parsed and formatted instead of shown raw.
     */
    public cariCurrencyTextField(Document doc, String initialText, int numberOfColumns)
    {
        super(doc, "", numberOfColumns);
        setText(initialText);

        setHorizontalAlignment(JCariTextField.RIGHT);
    }
    public synchronized void setFormattedText(String data)
    {
        StringBuffer s = new StringBuffer();
        _dataText = data;

        // initDisplay writes the display text into s and returns the caret position to use while
        // editing.
        int pos = _engine.initDisplay(data, s);

        if(!_haveFocus)
        {
            StringBuffer newData = new StringBuffer();
            _engine.postFormat(s.toString(), newData);
            s = newData;
            _isFormatted = true;

            if(_focusListener == null)
            {
                super.setText(s.toString());
                return;
            }
        }

        super.setText(s.toString());
        if(_haveFocus)
        {
            setCaretPosition(pos);
            // An empty value outside ATM mode is selected whole, so the first keystroke replaces
            // it.
            if(data.length() == 0 && !_engine.getATMmode())
                select(0, s.length());
            _isFormatted = false;
        }
    }

    /**
     * Parses elem as a dot-decimal number and rewrites it with the engine's digit count using
     * Italian symbols, then post-formats it via formatMio. For example, with 2 digits the pattern
     * is "#0.00" and "1234.5" becomes "1234,50".
     */
    public void putItValue(String elem) {

       // controllo il numero di cifre decimali e lo formatto
       if (elem==null) return;
       try
       {
           String formatLocale = "#0.";
           int digits = (_engine).getDigitsAfterDecimal();
           for (int i = 0; i<digits; i++){
               formatLocale = formatLocale+"0";
           }
           DecimalFormat df = new DecimalFormat(formatLocale);
           df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));
           double val = Double.parseDouble(elem);
           elem = df.format(val);
       } catch (Exception exx)
       {
           System.out.println("WARN: errore in putItValue, " + exx);
       }

       // An empty string fails to parse and lands here, clearing the field before formatMio runs.
       if (elem.equals("")) {
           super.setText(elem);
           _dataText = super.getText();
           formatMio();
           return;
       }

       // Ricerca il punto
       int punto = elem.lastIndexOf('.');
       // Replaces just the last dot with a comma, so an unparsed "1.2x" becomes "1,2x".
       if (punto > -1) {
           elem = elem.substring(0,punto) + "," + elem.substring(punto+1);
       }
       super.setText(elem);

       formatMio();
    }
    /**
     * Reads the raw display text, drops every dot and turns commas into dots, so "1.234,50" gives
     * "1234.50".
     */
    public String getItValue() {
       String tmpOrig = getDataText();
       StringBuffer tmp = new StringBuffer();

       for (int i = 0; i< tmpOrig.length(); i++) {
           char ch = tmpOrig.charAt(i);
           if(ch != '.') {
               if (ch == ',') { tmp.append('.');}
               else
               tmp.append(ch);
           }
       }
       return tmp.toString();
    }
    /**
     * Post-formats the current raw text in place. getDataText also refreshes _dataText, which
     * getValue relies on.
     */
    public synchronized void format() {
        StringBuffer newData = new StringBuffer();
        _engine.postFormat(getDataText(), newData);
        super.setText(newData.toString());
        _isFormatted = true;
    }
    // taglia le cifre in eccesso prima di formattare
    public synchronized void formatMio() {
        cutExtraDigits();
        StringBuffer newData = new StringBuffer();
        _engine.postFormat(getDataText(), newData);
        super.setText(newData.toString());
        _isFormatted = true;
    }
    public synchronized String getDataText()
    {
        //controllo il testo della visualizzazione
        _dataText = super.getText();
        return _dataText;
    }

    public boolean isCurrencyLeading() {return _engine.getCurrencyLeading();}
    public boolean isSeparatorEnabled() {return _engine.getCommas();}
    public boolean getATMmode() {return _engine.getATMmode();}
    public String getCurrencySymbol() {return _engine.getCurrencySymbol();}
    public char getDecimalPoint() {return _engine.getDecimalPoint();}
    public char getSeparator() {return _engine.getSeparator();}
    public int getDigitsAfterDecimal() {return _engine.getDigitsAfterDecimal();}

    /**
     * Engine settings take effect on the next formatting or key edit; changing them does not
     * redraw the current text.
     */
    public void setCurrencyLeading(boolean b) {_engine.setCurrencyLeading(b);}
    public void setSeparatorEnabled(boolean b) {_engine.setCommas(b);}
    public void setATMmode(boolean b) {_engine.setATMmode(b);}
    public void setCurrencySymbol(String s) {_engine.setCurrencySymbol(s);}
    public void setDecimalPoint(char c) {_engine.setDecimalPoint(c);}
    public void setSeparator(char c) {_engine.setSeparator(c);}
    public void setDigitsAfterDecimal(int n) {_engine.setDigitsAfterDecimal(n);}

    /**
     * Copies the selected range to the clipboard and lets the engine remove it from the text. It
     * then clears the selection and puts the caret where the selection began. Does nothing when
     * the field is not editable.
     */
    public synchronized void cut(Clipboard clipboard)
    {
        if(!isEditable())
            return;
        _activity = true;

        String s = super.getText();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();

        StringSelection ss = new StringSelection(s.substring(selStart, selEnd));
        clipboard.setContents(ss, ss);

        StringBuffer newData = new StringBuffer(s);
        _engine.cut(newData, selStart, selEnd);

        super.setText(newData.toString());
        select(0, 0);
        setCaretPosition(selStart);
    }
    public synchronized void paste(Clipboard clipboard)
    {
        if(!isEditable())
            return;
        _activity = true;
        String pasteData = "";
        try
        {
            // A failed or non-string clipboard read leaves pasteData empty, and the engine still
            // runs with it.
            pasteData = (String)clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);

        } catch (Exception e) {

        }
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        int pos = getCaretPosition();

        StringBuffer data = new StringBuffer(super.getText());
        _engine.paste(data, pasteData, pos, selStart, selEnd);

        super.setText(data.toString());
        select(0, 0);
        // The engine may shorten the text, so the caret is clamped to the new length.
        if(data.length() < pos)
            pos = data.length();
        setCaretPosition(pos);
    }
    public void cut()
    {
        cut(Toolkit.getDefaultToolkit().getSystemClipboard());
    }
    public void paste()
    {
        paste(Toolkit.getDefaultToolkit().getSystemClipboard());
    }
    public String getValue() {
        // Ritorna il testo aggiustato
        format();
        return _engine.compress(_dataText);
    }
    /**
     * Switches to the editable form only if the text was post-formatted or is empty, then drops
     * the cached _dataText.
     */
    public void editingStarted()
    {
        _activity = false;
        _haveFocus = true;
        if(_isFormatted || super.getText().length() == 0)
            setFormattedText(getDataText());
        _dataText = null;
    }
    protected void gotFocus(FocusEvent e) {
        super.gotFocus(e);
        // When focus handling is on, selects all current text and then starts editing.
        if(isListeningToFocus()){
            String st = getDataText();
            st = getText();
            if (st!=null && st.length()>0){
                setSelectionStart(0);
                setSelectionEnd(st.length());
            }
            editingStarted();
        }
    }

    /**
     * Always lets focus go. Leaving the field first ends editing, which is what reformats the
     * value.
     */
    protected boolean shouldYieldFocus()
    {
        if(_haveFocus && isListeningToFocus()){
                editingStopped();
        }
        return true;
    }
    // Taglia i digit in eccesso all'immissione
    private void cutExtraDigits() {
        String data = super.getText();
        // A lone minus sign is treated as zero before the engine trims digits.
        if (data != null && data.compareTo("-")==0){
            data = "0";
        }
        StringBuffer newData = new StringBuffer();
        _engine.cutExtraDigits(data,newData);
        super.setText(newData.toString());
    }
    public void editingStopped()
    {
        // Guarded by _haveFocus, so a second call after focus is already gone does not reformat
        // again.
        if(_haveFocus) {
            cutExtraDigits();
            format();
            _haveFocus = false;

            if(isEditable() && _activity)
            {
                try {
                    _docListenerDisabled = true;
                }finally{
                    _docListenerDisabled = false;
                }
            }
        }
    }

    protected void processComponentKeyEvent(KeyEvent e)
    {
        // The result picks the route: positive means the engine edits the text, -1 sends the key
        // to the backspace path, and anything else goes to normal Swing handling.
        int handled = _engine.isHandledKey(e);

        switch(e.getID())
        {
            case KeyEvent.KEY_TYPED: // 400
                if(handled > 0 && isEditable())
                {
                    processKey(e);
                    _keyPressed = false;
                }
                else if(handled == -1 && isEditable())
                {
                    e.consume();
                    processKey(null);
                    _keyPressed = false;
                }
                else
                {
                    super.processComponentKeyEvent(e);
                }
                break;

            case KeyEvent.KEY_RELEASED: // 402
                // Applies a handled key only if its KEY_PRESSED was held back and no KEY_TYPED
                // followed, so a key with no typed event still takes effect once.
                if(_keyPressed)
                {
                    if(handled > 0 && isEditable())
                    {
                        processKey(e);
                    }
                    else {
                        super.processComponentKeyEvent(e);
                    }
                }
                _keyPressed = false;

                break;

            case KeyEvent.KEY_PRESSED: // 401
                // The first press is consumed and remembered. Further presses before release, as
                // from auto-repeat, are applied at once.
                if(handled > 0 && isEditable())
                {
                    if(_keyPressed) // Skip 1st keyPressed in the stream before Release
                    {
                        processKey(e);
                    }
                    else {
                        e.consume();
                        _keyPressed = true;
                    }
                }
                else
                {
                    super.processComponentKeyEvent(e);
                }
                break;
        }
    }

    /**
     * A null event means backspace. The edit starts at the selection start, and the engine returns
     * the new caret position. A position outside 0 to the new length counts as rejection: the text
     * stays and the caret returns to pos.
     */
    protected void processKey(KeyEvent e)
    {

        _activity = true;
        if(e != null) e.consume();
        int pos = getCaretPosition();

        StringBuffer newData = new StringBuffer("");
        StringBuffer data = new StringBuffer(super.getText());

        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if(selEnd >= selStart)
            pos = selStart;

        int newpos = 0;
        if(e != null)
            newpos = _engine.processKey(e, pos, data.toString(), newData, selStart, selEnd);
        else
            newpos = _engine.processBackSpace(pos, data.toString(), newData, selStart, selEnd);


        if(newpos >= 0 && newpos <= newData.length())
        {
            super.setText(newData.toString());
            select(0, 0);
            setCaretPosition(newpos);
        }
        else
        {
            setCaretPosition(pos);
        }
    }

    /**
     * Keeps d as the source document and listens to it, while the field displays a private
     * PlainDocument created once. A replaced source document loses the listener.
     */
    public void setDocument(Document d)
    {
        if(_docListener == null)
        {
            _docListener = new javax.swing.event.DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    docChange(e);
                }

                public void removeUpdate(DocumentEvent e)
                {
                    docRemove(e);
                }

                public void insertUpdate(DocumentEvent e)
                {
                    docInsert(e);
                }
            };
        }
        if(_document != null)
            _document.removeDocumentListener(_docListener);

        _document = d;
        _document.addDocumentListener(_docListener);

        if(_myDoc == null)
            _myDoc = new PlainDocument();
        super.setDocument(_myDoc);
    }

    protected void docChange(DocumentEvent e)
    {
        if(_docListenerDisabled)
            return;

    }

    /**
     * Any removal from the source document clears the shown text and the cached value.
     */
    protected void docRemove(DocumentEvent e)
    {
        if(_docListenerDisabled)
            return;
        super.setText("");
        _dataText = null;
    }

    /**
     * Always reads the whole document from offset 0. On BadLocationException it beeps and shows an
     * empty value.
     */
    protected void docInsert(DocumentEvent e)
    {
        if(_docListenerDisabled)
            return;

        int len = _document.getLength();
        String data = "";
        try
        {
            data = _document.getText(0, len);
        }
        catch(BadLocationException ex) {
            badLocException();
        }
        setFormattedText(data);
    }

    protected void badLocException(){
        this.getToolkit().beep();
        System.out.println("Bad Location Exception in JCurrencyTextField");
    }

    public boolean isListeningToFocus(){
        return _listeningToFocus;
    }
    public void setListeningToFocus(boolean listeningToFocus)
    {
        _listeningToFocus = listeningToFocus;
    }
    public void setTableName(String name) {
            TableName=name;
    }
    public String getTableName() {
                return TableName;
    }
    /**
     * Stores the flag and shows it through the background colour taken from CariStyle.
     */
    public void setValid(boolean bool){
            isvalid = bool;
            if (bool) {
                    setBackground(CariStyle.VALID_COLOR);
            }   else {
                    setBackground(CariStyle.STANDARD_COLOR_TEXT);
            }
    }
    public boolean getValid() {
            return isvalid ;
    }
    public void setDBName(String nome) {
            dbname = nome;
    }
    public String getDBName() {
            return dbname;
    }
    // metodo per impostare il testo in maschera a partire da un valore non formattato

    public void setUnmaskedText(String txt){
        // sostituisco la virgola con il punto
        int virgola = txt.indexOf(",");
        // Only the first comma becomes a dot, so "12,5" reaches putItValue as "12.5" and, with two
        // digits, shows as "12,50".
        if ( virgola > -1) {
            txt = txt.substring(0,virgola)+"."+txt.substring(virgola + 1);
        }
        putItValue(txt);

    }

    /**
     * Text containing a dot is treated as a numeric value and formatted; anything else, including
     * null, goes to the field unchanged.
     */
    public void setText(String s) {
        if (s!=null && s.indexOf(".")>-1){
            setUnmaskedText(s);
        } else {
            super.setText(s);
        }
    }
    /**
     * Turns commas into dots and removes dots only when a comma is present, so "1.234,50" gives
     * "1234.50" while "12.5" stays "12.5". Null gives an empty string.
     */
    public String getText() {
        String tmpOrig = super.getText();
        StringBuffer tmp = new StringBuffer();
        tmp.append("");
        int virgola = -1;
        if (tmpOrig!=null){
            virgola = tmpOrig.indexOf(",");
            for (int i = 0; i< tmpOrig.length(); i++) {
                char ch = tmpOrig.charAt(i);
                if(ch != '.') {
                    if (ch == ',') { tmp.append('.');}
                    else
                        tmp.append(ch);
                }
               else
                    if (virgola==-1){ tmp.append(ch);}
            }

        }
        return tmp.toString();
    }
    
    /**
     * Checks that the unmasked text parses as a number once commas become dots. If it does not,
     * shows a warning dialog quoting the value and leaves the text as it is.
     */
    public void controlloValore() {
      String strVal = getUnmaskedText();
      String strVal2 = strVal.replace(',','.');
      try {
        double valore = Double.parseDouble(strVal2);
      } catch (Exception e) {
          cariInfoDialog dialog = new cariInfoDialog(this,strVal+"  Valore non corretto !"," Errore" );
          dialog.show();
      }
    }
}
