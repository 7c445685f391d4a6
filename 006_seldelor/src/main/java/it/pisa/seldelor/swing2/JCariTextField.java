package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.event.JCariTextModifiedEvent;
import it.pisa.seldelor.swing2.event.JCariTextModifiedListener;
import it.pisa.seldelor.swing2.util.ErrorHelper;
import it.pisa.seldelor.util.CariStyle;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.StringCharacterIterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;

/**
 * Text field that formats input through a cariMaskEngine when a mask is set, and behaves as a
 * plain JTextField when the mask is empty. It shows its own PlainDocument and keeps any document
 * passed to setDocument as a separate external one, which receives the unmasked text when focus is
 * lost.
 */
public class JCariTextField extends JTextField {

    private static final long serialVersionUID = 6131435193117022512L;

    public static final int texttype = 0;
     protected boolean nuovoProcessKey = true;

    static final boolean debug = false;
    /**
     * Static, so one flag is shared by every instance of this class.
     */
    static boolean shouldYieldFocus_recurse = false;
    public static final int numbtype = 1;
    public static final int datetype = 2;
    /* Inizializzo con una stringa vuota per evitare NullPointerException
     * nel momento in cui il lostFocus viene chiamato direttamente senza che a sua volta
     * sia stato chiamato il gotFocus.
     */
    private String oldText = "";
    private String newText = "";
    public static final int timetype = 3;
    /**
     * The document actually displayed; getText() and getLength() both read it.
     */
    private PlainDocument _myDoc;
    private DocumentListener _docListener;
    /**
     * External document: edits to it are pushed into the display by docInsert and docRemove, and
     * it is rewritten with the unmasked text in shouldYieldFocus.
     */
    private Document _document;
    /**
     * True only while shouldYieldFocus rewrites _document, so its own edits are not echoed back
     * into the display.
     */
    private boolean _docListenerDisabled = false;
    private boolean _dataComplete = true;
    private boolean _haveFocus = false;
    private boolean _keyPressed = false;
    /**
     * Cleared on focus gain and set by cut, paste and processKey; it decides whether
     * isDataComplete rechecks and whether _document is rewritten on focus loss.
     */
    private boolean _activity = false; // flag indicates that anything changed.
    private int _firstInputPos = 0;
    private cariMaskEngine _maskEngine = new cariMaskEngine();
    private FocusAdapter _focusListener = null;
    private InputVerifier _inputVerifier = null;
    private String DBName = "";
    private boolean isvalid = false;

    private String TableName = "";

    private String actionDB = "";

    public JCariTextField() {
        this("", 0);
    }

    public JCariTextField(int numberOfColumns) {
        this("", numberOfColumns);
    }

    public JCariTextField(String initialText) {
        this(initialText, 256);
    }

    public JCariTextField(String initialText, int numberOfColumns) {
        this(null, initialText, numberOfColumns);
    }

    /**
     * Loads defaultBindings over the field's keymap, using the DefaultEditorKit actions looked up
     * by name.
     */
    public JCariTextField(javax.swing.text.Document doc, String initialText, int numberOfColumns) {
        super(doc, initialText, numberOfColumns);
        Keymap binding = getKeymap();

        EditorKit kit = new DefaultEditorKit();
        JTextComponent.loadKeymap(binding, defaultBindings, kit.getActions());
    }

    /**
     * Only these four keys are bound here; every other key keeps whatever the keymap already maps
     * it to.
     */
    static final JTextComponent.KeyBinding[] defaultBindings = {
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete-previous"), new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-next"),
     new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "caret-forward"),
         new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "caret-backward")

    };

 
    /**
     * Non-empty text is matched against the mask first; null or empty text, or text set before the
     * mask engine exists, is passed straight to JTextField, so clearing the field never goes
     * through the mask engine.
     */
    public synchronized void setText(String t) {
        if (t != null && t.length() > 0 && _maskEngine != null) {
            super.setText(getMatchedText(t));
        } else {
            super.setText(t);
        }
    }

    /**
     * Overload of generic text field text insertor - insert the masked text into
     * this field.
     *
     * @param t String to display in this field. the string should not contain
     * any of the filter characters (defined in cariMaskEngine).
     *
     */
    public synchronized void setMaskedText(String t) {
        if (getMask().equals("")) {
            // no input mask defined.
            super.setText(t);
        } else // insert the mask into the text and make some account of the first
        // character that is filterable so we can ensure the cursor starts there.
        {
            StringBuffer newData = new StringBuffer();
            // initDisplay fills newData with the masked display and returns the first input
            // position, which is used to place the caret.
            _firstInputPos = _maskEngine.initDisplay(t, newData);
            super.setText(newData.toString());
            if (_haveFocus && isEditable()) {
                this.setCaretPosition(_firstInputPos + 1); // Updated the caret and then restore it, since otherwise
                this.moveCaretPosition(_firstInputPos); // the mouse-click setting doesn't happen.
            }
        }

    }

    /**
     * method to return the current text value stripped of the leading and
     * trailing '_' mask characters
     */
    public synchronized String getUnmaskedText() {
        String s;
        int i;

        String sTemp = "";

        if (getMask().equals("")) {
            return getText();
        } else {
            s = getText();

            i = 0;
            // The loop bound is the length of _myDoc, which is the displayed document, so it
            // matches s.
            for (i = _myDoc.getLength() - 1; i >= 0; i--) {
                if (s.charAt(i) != '_') {
                    break;
                }
            }

            if ((i + 1) != 0) {
                sTemp = s.substring(0, i + 1);
            } else {
                return "";
            }

            if (sTemp.equals("") == false) {
                i = 0;
                s = sTemp;

                for (i = 0; i < s.length(); i++) {
                    // Use the illegal char pattern to remove the mask
                    if (s.charAt(i) != '_') {
                        break;
                    }
                }

                sTemp = s.substring(i, s.length());
            }

            return sTemp;
        }
    }

    /**
     * Installs the focus listener and the input verifier of this field.
     */
    public synchronized void addNotify() {
        if (_focusListener == null) {
            _focusListener = new GotFocusListener(this);
            addFocusListener(_focusListener);
        }

        if (_inputVerifier == null) {
            _inputVerifier = new FieldInputVerifier(this);
            // Uses super because this class's own setInputVerifier always throws.
            super.setInputVerifier(_inputVerifier);
        }
        super.addNotify();
    }

    /**
     * Removes the focus listener and the input verifier of this field.
     */
    public synchronized void removeNotify() {
        if (_focusListener != null) {
            removeFocusListener(_focusListener);
            _focusListener = null;
        }

        if (_inputVerifier != null) {
            super.setInputVerifier(null);
            _inputVerifier = null;
        }

        super.removeNotify();
    }

    /**
     * Disallow the setting of input verfiers - our data entry validation is
     * protected !!
     */
    public void setInputVerifier(InputVerifier inputVerifier) {
        throw new UnsupportedOperationException("JCariTextField.setInputVerifier()");
    }

    /**
     * method to process cut operations into the system clipboard.
     */
    public synchronized void cut(Clipboard clipboard) {
        if (isEditable() == false) // Don't allow if it's already set non-editable.
        {
            return;
        }
        _activity = true;

        StringBuffer newData = new StringBuffer();

        int selStart = this.getSelectionStart();

        String clipboardData = _maskEngine.cut(this.getText(), selStart, this.getSelectionEnd(), newData);
        StringSelection ss = new StringSelection(clipboardData);
        clipboard.setContents(ss, ss);
        super.setText(newData.toString());
        this.setCaretPosition(selStart);
    }

    /**
     * method to process paste operations out of the system clipboard.
     */
    public synchronized void paste(Clipboard clipboard) {
        if (isEditable() == false) {
            return;
        }

        _activity = true;

        StringBuffer newData = new StringBuffer();

        String data = "";

        // Unreadable or non-text clipboard content leaves data as "", and the paste continues with
        // that empty string.
        try {
            data = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
        } // Ignore

        int pos = this.getCaretPosition();
        int selStart = this.getSelectionStart();
        int selEnd = this.getSelectionEnd();

        int newpos = _maskEngine.paste(this.getText(), data, pos, newData, selStart, selEnd);

        // A negative result from the engine beeps and leaves the text unchanged.
        if (newpos < 0) {
            getToolkit().beep();
        } else {
            if (newpos == -2) {
                return; // User has indicated no changes.
            } else {
                super.setText(newData.toString());

                if (newpos >= 0) {
                    this.setCaretPosition(newpos + 1); // Updated the caret and then restore it, since otherwise
                    this.moveCaretPosition(newpos); // the mouse-click setting doesn't happen.
                } else {
                    setCaretPosition(0);
                    this.moveCaretPosition(0);
                    newpos -= getNumberOfCaseConvertors(); // remove symbols from caret count (those > 0 become
                    // those < 0)

                    if (newpos != -1)
                    {
                        setCaretPosition(newpos + 1000);
                    }
                }
            }

        }

    }

    /**
     * With no mask this is the standard JTextComponent cut; with a mask it goes through the system
     * clipboard and the mask engine.
     */
    public void cut() {
        if (getMask().equals("")) {
            super.cut();
        } else {
            cut(Toolkit.getDefaultToolkit().getSystemClipboard());
        }
    }

    public void paste() {
        if (getMask().equals("")) {
            super.paste();
        } else {
            paste(Toolkit.getDefaultToolkit().getSystemClipboard());
        }
    }

    /**
     * Method to set the input mask associated with this field. A mask is a pattern which the
     * underlying data must conform to, and defines the input and output format of
     * such data. If the mask is set to null the field will behave as a normal input
     * text field, though the right-alignment of numeric input will still be in force.
     * The mask constitutes a character template which defines which characters are
     * to be displayed and which are to abide by an input pattern. Each character
     * position in the template defined here corresponds to each character position
     * in the field. If the character in the template is an ordinary character an input
     * of that character by the user will be rejected; it will not be entered into the
     * field. If it is one of the cariMaskEngine.filterXXX groups, then user input
     * of that character will only be accepted if it belongs to that group.
     *
     * @param mask String containing the input/output mask.
     */
    public void setMask(String mask) {
        _maskEngine.setMask(mask);

        /* WARNING we need to redisplay the data after every setting of the mask
         cos we have to make sure the new mask has been correctly applied to
         the data it will subsequently self-impose.
         */
        setText(getText());
    }

    /**
     * Method to return the current mask associated with this field.
     *
     * @return the mask in use.
     */
    public String getMask() {
        return _maskEngine.getMask();
    }

    /**
     * Set the type of data this field will deal with. Since the field has little idea
     * whether the mask associated with it will produce valid numeric data (do to 999) or
     * valid date data (do to the 99/99/99) we must tell the field which to look at
     * so we can verify the data on output.
     *
     * @param type integer variable representing the type of data - (date, numeric, text)
     */
    public void setDatatype(int type) {
        _maskEngine.setDatatype(type);
    }

    /**
     * Get the type of data this field will deal with. As set by setDatatype().
     *
     * @return type of data this field is set to handle.
     */
    public int getDatatype() {
        return _maskEngine.getDatatype();
    }

    /**
     * Method to determine if the current view of the underlying data is complete.
     * One of the properties of data entry that can be performed is that a mask can
     * be imposed on the data to indicate blanks and prevent illegal characters. A
     * full mask can be "12/01/90" or it can be "12/  /90". The latter cannot be a
     * data item of this field because it is incomplete. This method returns a Boolean
     * flag indicating whether the current field is an incomplete mask or not.
     *
     * @return boolean flag - true if a complete mask or a non-masked text field,
     * false otherwise.
     */
    public boolean isDataComplete() {
        // No mask always counts as complete, and so does no editing since focus was gained.
        // Otherwise the flag is recomputed through stripMask and saved on every call.
        if (getMask().equals("")) {
            return true; // If there's no mask then the data is always complete.
        } else {
            if (_activity == false) {
                return true; // If there's been no activity then it must be ok.
            } else {
                return _dataComplete = _maskEngine.stripMask(getText(), new StringBuffer());
            }
        }
    }

    /**
     * Method to attempt to get as much of a match on the data supplied as the mask
     * will allow. During processing the
     * mask will be removed from the supplied data, and replaced only if it precisely
     * fits the current mask.
     *
     * @param t the data to attempt to match against the mask for this field
     * @return as much of the data t as matches the mask.
     */
    protected String getMatchedText(String t) {
        return _maskEngine.getMatchedText(t);
    }

    /**
     * Method that gets called when a FocusEvent of type FOCUS_GAINED is fired.
     * See our daughter class GotFocusListener.
     */
    protected void gotFocus(FocusEvent e) {
        oldText = getText();
        setText(super.getText().trim());
        _activity = false; // Reset activity flag - we only care about activity after we got focus.
        _haveFocus = true;
        // An empty field shows the bare mask template.
        if (getText().length() == 0) {
            setMaskedText("");
        } else if (isEditable() && !getMask().equals("")) {
            // When the caret is at or before the last filterable position, the set-then-move pair
            // leaves the character at the caret selected.
            if (getCaretPosition() <= _maskEngine.lastFilterPosition())
            {
                int oldCaretPosition = getCaretPosition();

                setCaretPosition(oldCaretPosition + 1);
                moveCaretPosition(oldCaretPosition);
            }
        }

    // If there is content, the display is replaced by its unmasked form and the caret goes to its
    // end; otherwise the caret goes to 0.
    String s = getUnmaskedText();
        if (!s.equals("")) {
            setNomaskedText();
            setCaretPosition(getUnmaskedText().length());
        } else {
            setCaretPosition(0);
        }

    }

    /**
     * Method called from FieldInputVerifier
     */
protected void lostFocus(FocusEvent e) { if (!shouldYieldFocus()) { ErrorHelper.addError(); } }
    /**
     * Always returns true. The external document is rewritten only on the first call after focus
     * was gained, and only if the field is editable and was edited.
     */
    protected boolean shouldYieldFocus() {
        if (_haveFocus) {
            _haveFocus = false;
            if (isEditable()) {
                if (_activity) {
                    try {
                        // The finally block re-enables the listener even if remove or insertString
                        // throws.
                        _docListenerDisabled = true;
                        _document.remove(0, _document.getLength());
                        _document.insertString(0, getUnmaskedText(), null);
                    } catch (BadLocationException ex) {
                        badLocException();
                    } finally {
                        _docListenerDisabled = false;
                    }
                }
            }
        }

        // These locals shadow the fields. The local oldText holds the value saved at the last
        // focus gain or loss, and it is compared below.
        String newText = getUnmaskedText().trim();
        super.setText(newText);
        String oldText = this.oldText;
        this.oldText = newText;
        this.newText = newText;

        // Passa il focus al componente successivo, evitando la ricorsione.
        if (hasFocus() && !shouldYieldFocus_recurse) {
            try {
                // Cleared in finally, so a failed focus request cannot leave the static flag set
                // for every field.
                shouldYieldFocus_recurse = true;
                Component c = getNextFocusableComponent();
                if (c != null) {
                    c.requestFocus();
                } else {
                    transferFocus();
                }

            } finally {
                shouldYieldFocus_recurse = false;
            }
        }

        // I listener vengono notificati solo se il testo e' cambiato.
        if (!oldText.equals(newText)) {
            // Listeners run only after the field has already moved focus on.
            notifyUpdate(oldText, newText);
        }

        // Both branches put the caret at 0, because an empty text has length 0.
        if ((getUnmaskedText().length()) != 0) {
            setCaretPosition(0);
        } else {
            setCaretPosition(getUnmaskedText().length());
        }

        return true;
    }

    /**
     * Follows JTextComponent dispatch. A typed key runs its bound action, or else the keymap's
     * default action with the key character as the command; pressed and released keys run only
     * bound actions.
     */
    protected void InternalProcessComponentKeyEvent(KeyEvent keyEvent) {
        int id = keyEvent.getID();
        switch (id) {
            case KeyEvent.KEY_TYPED:

                /* This executes the default action if the keymap did not
                 * map to an action.
                 */
                if (mapEventToAction(keyEvent)) {
                    break;
                } // no explicit binding for the key stroke.

                Keymap keymap = getKeymap();
                if (keymap == null) {
                    break;
                }
                // if the keymap does not have a default action,
                // it may implement a KeyListener and we can't
                // do anything rational here.
                Action action = keymap.getDefaultAction();
                if (action != null) {
                    // default is to pass the event along to
                    //     key typed bindings as the action command

                    ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(keyEvent.getKeyChar()), keyEvent.getModifiers());
                    action.actionPerformed(actionEvent);
                    keyEvent.consume();
                }

                break;

            case KeyEvent.KEY_PRESSED:
                mapEventToAction(keyEvent);
                break;

            case KeyEvent.KEY_RELEASED:
                mapEventToAction(keyEvent);
                break;
        }
    }

    /**
     * Returns true, and consumes the event, only when the keymap binds this keystroke. The action
     * command is null for keys without a character.
     */
    private final boolean mapEventToAction(KeyEvent keyEvent) {
        Keymap keymap = getKeymap();

        if (keymap != null) {
            KeyStroke keystroke = KeyStroke.getKeyStrokeForEvent(keyEvent);

            Action action = keymap.getAction(keystroke);

            if (action != null) {
                String s = null;

                if (keyEvent.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                    s = String.valueOf(keyEvent.getKeyChar());
                }

                ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, s, keyEvent.getModifiers());
                action.actionPerformed(actionEvent);
                keyEvent.consume();
                return true;
            }
        }

        return false;
    }

    /**
     * Left and right arrows are first sent through the keymap, and then go through the switch
     * below as well.
     */
    protected void processComponentKeyEvent(KeyEvent e) {
final int ke = e.getKeyCode() ;
        if ( ke== KeyEvent.VK_RIGHT || ke == KeyEvent.VK_LEFT )
        {
            InternalProcessComponentKeyEvent(e);
        }
        switch (e.getID()) {
            case KeyEvent.KEY_TYPED:

                if (_maskEngine.isHandledKey(e) && isEditable()) {
                    processKey(e);
                } else {
                    super.processComponentKeyEvent(e);
                }

                break;

            case KeyEvent.KEY_PRESSED:
                break;

            case KeyEvent.KEY_RELEASED:
                _keyPressed = false;
                if (_maskEngine.isHandledKey(e) && isEditable()) {
                    /// Need to add additional code to stop
                    // home/end key conflict with top and bottom arrows.
                    if (Character.isISOControl(e.getKeyChar())) {
                        processKey(e);
                    }
                } else {
                    super.processComponentKeyEvent(e);
                }
                return;

            default:
                return;
        }
        // We have to be careful the following code doesn't impinge on user
        // options as defined in JTextComponent.java.
        if (_maskEngine.isHandledKey(e) && isEditable()) {
            e.consume();
            if (_keyPressed) {
                if (Character.isISOControl(e.getKeyChar())) {
                    processKey(e);
                }
            } else {
                _keyPressed = true;
            }
        } else {
            super.processComponentKeyEvent(e);
        }
    }

    /**
     * Process the user's input subject to the current mask format.
     *
     * @param e the key event typed by the user.
     */
    protected void processKey(KeyEvent e) {
        if (!hasFocus()) {
            return;
        }
        _activity = true;

        e.consume();
        StringBuffer newData = new StringBuffer("");
        String data = getText();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();

        int caretPosition = getCaretPosition();
        int newpos = 0;

        // nuovoProcessKey starts true, so processKeyModified is used unless a subclass or caller
        // changes it.
        if (nuovoProcessKey) {
            newpos = _maskEngine.processKeyModified(e, caretPosition, data, newData, selStart, selEnd);
        } else {
            newpos = _maskEngine.processKey(
                    e, caretPosition, data, newData, selStart, selEnd);
        }
        // Engine result codes: -1 beeps, -2 leaves everything unchanged, and 0 or more is the new
        // caret position.
        if (newpos == -1) {
            getToolkit().beep();
        } else if (newpos == -2) {
            return; /// User has usurped default functionality.
        } else {
            super.setText(newData.toString());

            if (newpos >= 0) {
                setCaretPosition(newpos);
            } else {
                    setCaretPosition(0);
                moveCaretPosition(0);

                    // Other negative results encode the caret as -(newpos + 3): -3 gives 0 and -7
                    // gives 4.
                    setCaretPosition((newpos + 3) * -1); //converto x in intero positivo
            }
        }

    }

    /**
     * d must not be null, because it is dereferenced to add the listener. One listener is created
     * and moved from the old external document to the new one. The displayed document is always
     * the same _myDoc, created once.
     */
    public void setDocument(Document d) {
        if (_docListener == null) {
            _docListener = new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    docChange(e);
                }

                public void removeUpdate(DocumentEvent e) {
                    docRemove(e);
                }

                public void insertUpdate(DocumentEvent e) {
                    docInsert(e);
                }
            };
        }

        if (_document != null) {
            _document.removeDocumentListener(_docListener);
        }

        _document = d;
        _document.addDocumentListener(_docListener);

        if (_myDoc == null) {
            _myDoc = new PlainDocument();
        }
        super.setDocument(_myDoc);
    }

    protected void docChange(DocumentEvent e) {
        if (_docListenerDisabled) {
            return;
        }
    }

    /**
     * A removal in the external document clears the whole display, unless shouldYieldFocus caused
     * it.
     */
    protected void docRemove(DocumentEvent e) {
        System.out.println("remove");
        if (_docListenerDisabled) {
            return;
        }

        super.setText("");
    }

    /**
     * Copies the whole external document from offset 0 and shows it through the mask. A failed
     * read beeps and masks an empty string instead.
     */
    protected void docInsert(DocumentEvent e) {
        if (_docListenerDisabled) {
            return;
        }

        // Could be called back if we're notified of a change that
        // we actually initiated !!
        int len = _document.getLength();

        String data = "";

        try {
            data = _document.getText(0, len);
        } catch (BadLocationException ex) {
            badLocException();
        }
        setMaskedText(data);
    }

    protected void badLocException() {
        getToolkit().beep();
    }

    /**
     * This method uses a StringCharacetrIterator to traverse the current mask
     * and determine how many case convertor symbols (<, >) occur in the mask.
     *
     * @return integer value indicating number of case conversion characters
     */
    private int getNumberOfCaseConvertors() {
        int retInt = 0;
        //use the CharacterIterator to go through and comp values against orig
        StringCharacterIterator iter = new StringCharacterIterator(getMask());

        //start from the first character
        for (char c = iter.first(); c != StringCharacterIterator.DONE; c = iter.next()) {
            if (c == '<' || c == '>') {
                retInt++;
            }
        }

        return retInt;
    }

    /**
     * Query if this text field is ignoring input character spaces.
     *
     * @return boolean flag indicating whether this field is set to ignore blanks.
     */
    public boolean isSpaceIgnored() {
        return _maskEngine.isSpaceIgnored();
    }

    /**
     * Type of input space ignoring text field.
     *
     * @param spaceIgnored boolean flag indicating whether we should ignore spaces in the input
     */
    public void setSpaceIgnored(boolean spaceIgnored) {
        _maskEngine.setSpaceIgnored(spaceIgnored);
    }

    /**
     * Query if this text field is constructed to include the literal characters
     * it places into the field as part of the input mask. If so when displaying
     * data the field will prepatend any non-filterable characters that PRECEDE
     * the first valid input character position, and any non-filterable characters
     * that are contiguous with at least one filterable group.
     *
     * @return boolean result, true if we are to include the literals, false otherwise.
     */
    public boolean isIncludeLiterals() {
        return _maskEngine.isIncludeLiterals();
    }

    /**
     * Set this text field to be one that WILL include input mask literals in
     * the data it displays. Literal input mask characters are those characters
     * in the mask that are not filterable characters from the cariMaskEngine set.
     *
     * @param includeLiterals boolean parameter - true if field is to incldue literals
     * in the display, false otherwise.
     */
    public void setIncludeLiterals(boolean includeLiterals) {
        _maskEngine.setIncludeLiterals(includeLiterals);
    }

    public void setTableName(String name) {
        TableName = name;
    }

    public String getTableName() {
        return TableName;
    }

    public void setDBName(String name) {
        DBName = name;
    }

    public String getDBName() {
        return DBName;
    }

    /*
     * Metodi per Valid
     *
     */
    public void setValid(boolean validity) {

        // Also switches the background between CariStyle.VALID_COLOR and
        // CariStyle.STANDARD_COLOR_TEXT.
        isvalid = validity;
        if (validity == true) {
         setBackground(CariStyle.VALID_COLOR);
        }
        else {
  setBackground(CariStyle.STANDARD_COLOR_TEXT);
}
    }

    public boolean getValid() {
        return isvalid;
    }

    public void setActionDB(String azionedb) {
actionDB = azionedb;
    }

    public String getActionDB() {
     return actionDB ;
    }

    /**
     * The first set applies the mask; the second shows the unmasked result directly, without
     * matching it against the mask again.
     */
    public void setUnmaskedText(String txt) {
                setText(txt);

        super.setText( getUnmaskedText());
    }

    /**
     * Unlike setUnmaskedText, this sends the unmasked text back through mask matching.
     */
    public void setNomaskedText() {
        setText(getUnmaskedText());
    }
    
    
        /**
         * Listeners are called in the order they were added, on the calling thread.
         */
        public void notifyUpdate(String oText, String nText) {
        JCariTextModifiedEvent e = new JCariTextModifiedEvent(this, oText, nText);
        for (int i = 0; i < textListeners.size(); i++) {
            JCariTextModifiedListener tl = (JCariTextModifiedListener) textListeners.
                    elementAt(i);
            tl.onTextModified(e);
        }
    }

    /* Vettore per i listeners del campo di testo. */
    private Vector textListeners = new Vector();

    /*
     * Questi metodi sono per aggiungere un nuovo listener al vettore o per eliminarne
     * uno qual'ora esso venga tolto da una variabile JCariTextField.
     */
    public synchronized void addJCariTextListeners(JCariTextModifiedListener l) {
        textListeners.addElement(l);
    }
    
    public synchronized void removeJCariTextListeners(JCariTextModifiedListener l) {
        textListeners.removeElement(l);
    }
    
}
