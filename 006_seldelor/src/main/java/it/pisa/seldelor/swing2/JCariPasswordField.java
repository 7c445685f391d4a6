/*
 * Password field that shows its text through a cariMaskEngine mask while it has focus, and keeps
 * an unmasked copy in an outside document. setDocument keeps the caller's document as a data store
 * with a listener and gives the component its own PlainDocument for display; docInsert and
 * docRemove copy outside changes into that display. Typing, cut and paste go through the mask
 * engine, which returns the new display text and a caret code. On focus loss an edited value is
 * written back unmasked, and registered JCariTextModifiedListeners are told when the text differs
 * from the one seen at focus gain.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.event.JCariTextModifiedEvent;
import it.pisa.seldelor.swing2.event.JCariTextModifiedListener;
import it.pisa.seldelor.util.CariStyle;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPasswordField;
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

public class JCariPasswordField extends JPasswordField {
	public JCariPasswordField() {
		this("", 0);
	}

	public JCariPasswordField(int n) {
		this("", n);
	}

	public JCariPasswordField(String s) {
		this(s, 256);
	}

	public JCariPasswordField(String s, int n) {
		this(null, s, n);
	}

	public JCariPasswordField(Document d, String s, int n) {
		super(d, s, n);
		Keymap m = getKeymap();
		EditorKit editor = new DefaultEditorKit();
		// Each binding below is resolved by action name against the DefaultEditorKit action list
		// and added to this component's keymap.
		JTextComponent.loadKeymap(m, defaultBindings, editor.getActions());

	}

	/**
	 * Binds Backspace, Delete, Right and Left with no modifiers to the DefaultEditorKit actions of
	 * those names, so these keys keep plain editing behaviour in this field.
	 */
	static final JTextComponent.KeyBinding[] defaultBindings = {
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete-previous"),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-next"),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "caret-forward"),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "caret-backward") };

	static final boolean debug = false;

	/**
	 * This string field's type is plain text.
	 */
	public static final int texttype = 0;

	/**
	 * This string field's type is numeric.
	 */
	public static final int numbtype = 1;

	/** This string field's type is date. */
	public static final int datetype = 2;

	/** This string field's type is time. */
	public static final int timetype = 3;

	/**
	 * Document the component actually displays; setDocument creates it on first call and reuses it
	 * afterwards. This field, _docListener and _document have no initializer, so a value assigned
	 * by setDocument before this class's field initializers run is kept.
	 */
	private PlainDocument _myDoc;

	private DocumentListener _docListener;

	/**
	 * Outside document given to setDocument; it holds the unmasked value and is watched by
	 * _docListener.
	 */
	private Document _document;

	/**
	 * Raised while lostFocus rewrites _document, so the resulting listener callbacks do not copy
	 * the value back into the display.
	 */
	private boolean _docListenerDisabled = false;

	private boolean _dataComplete = true;

	private boolean _haveFocus = false;

	// key handling
	private boolean _keyPressed = false;

	// control if the field has been modified since gaining the focus
	private boolean _activity = false;

	// first input position of the masked display
	private int _firstInputPos = 0;

	// mask engine
	private cariMaskEngine _maskEngine = new cariMaskEngine();

	private FocusAdapter _focusListener = null;

	private String DBName = "";

	private boolean isvalid = false;

	private String TableName = "";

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

	/**
	 * Besides storing the flag, switches the background between CariStyle.VALID_COLOR and
	 * CariStyle.STANDARD_COLOR_TEXT.
	 */
	public void setValid(boolean validity) {
		isvalid = validity;
		if (validity)
			setBackground(CariStyle.VALID_COLOR);
		else
			setBackground(CariStyle.STANDARD_COLOR_TEXT);

	}

	public boolean getValid() {
		return isvalid;
	}

	private String actionDB = "";

	public void setActionDB(String azionedb) {
		actionDB = azionedb;
	}

	public String getActionDB() {
		return actionDB;
	}
	/**
	 * With an empty mask the text is shown as is. Otherwise initDisplay writes the masked display
	 * into newData and returns the first input index. When the field has focus and is editable,
	 * the caret is set one past that index and moved back, which leaves that one character
	 * selected so the next key replaces it.
	 */
	public synchronized void setMaskedText(String t) {

		if (getMask().equals(""))
			super.setText(t);
		else {

			StringBuffer newData = new StringBuffer();
			_firstInputPos = _maskEngine.initDisplay(t, newData);
			super.setText(newData.toString());

			if (_haveFocus)
				if (isEditable()) {
					setCaretPosition(_firstInputPos + 1);
					moveCaretPosition(_firstInputPos);
				}
		}
	}

	/**
	 * Strips '_' fill characters from both ends of the displayed text; with no mask the text is
	 * returned unchanged. Example: "__12_" gives i = 4 after the trailing scan, so "__12", then i
	 * = 2 and "12". Inner fill survives, so "1_2" stays "1_2". When the text is empty or all '_',
	 * i stays 0 and "" is returned.
	 */
	public synchronized String getUnmaskedText() {
		String sTemp = "";
		String s;
		int i;

		if (getMask().equals(""))
			return (getText());

		i = 0;
		s = getText();

		// remove trailing unfilled positions
		for (int ii = _myDoc.getLength() - 1; ii >= 0; ii--) {
			if (s.charAt(ii) != '_') {
				i = ii + 1;
				break;
			}
		}

		sTemp = s.substring(0, i);

		// remove leading unfilled positions
		if (i != 0) {
			s = sTemp;
			for (int iii = 0; iii < s.length(); iii++) {
				if (s.charAt(iii) != '_') {
					i = iii;
					break;
				}
			}
			sTemp = s.substring(i, s.length());

			return (sTemp);
		}
		return ("");
	}

	/**
	 * The null check keeps a repeated addNotify from adding a second handler; removeNotify drops
	 * it, so it is created again the next time.
	 */
	public synchronized void addNotify() {
		if (_focusListener == null) {
			_focusListener = new FocusHandler(this);
			addFocusListener(_focusListener);
		}
		super.addNotify();

	}

	public synchronized void removeNotify() {
		if (_focusListener != null) {
			removeFocusListener(_focusListener);
			_focusListener = null;
		}
		super.removeNotify();

	}

	/**
	 * Does nothing on a read-only field. The engine splits the text into the selected part for the
	 * clipboard and the remaining display in newData; the same StringSelection is both contents
	 * and owner. The caret then returns to where the selection began.
	 */
	public synchronized void cut(Clipboard clipboard) {

		if (!(isEditable()))
			return;

		_activity = true;
		StringBuffer newData = new StringBuffer();

		int selStart = getSelectionStart();
		String clipboardData = _maskEngine.cut(getText(), selStart, getSelectionEnd(), newData);

		StringSelection ss = new StringSelection(clipboardData);
		clipboard.setContents(ss, ss);

		super.setText(newData.toString());
		setCaretPosition(selStart);
	}

	public synchronized void paste(Clipboard clipboard) {

		if (!(isEditable()))
			return;

		_activity = true;
		StringBuffer newData = new StringBuffer();
		String data = "";

		// A clipboard failure or non-string content is swallowed, and the engine then receives "".
		try {
			data = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
		}

		int pos = getCaretPosition();
		int newpos = _maskEngine.paste(getText(), data, pos, newData, getSelectionStart(), getSelectionEnd());
		// A negative result means the engine refused the paste: beep and leave the text as it was.
		if (newpos < 0) {
			getToolkit().beep();
			return;
		}
		if (newpos == -2)
			return;
		super.setText(newData.toString());
		if (newpos >= 0) {
			// Caret one past newpos, then moved back, so the character at newpos is selected.
			setCaretPosition(newpos + 1);
			moveCaretPosition(newpos);
		} else {
			setCaretPosition(0);
			moveCaretPosition(0);
			newpos -= getNumberOfCaseConvertors();
			if (newpos != -1)
				setCaretPosition((newpos) + 1000);
		}

	}

	/**
	 * Without a mask the superclass cut is used; with one, the system clipboard is handled through
	 * the mask engine.
	 */
	public void cut() {
		if (getMask().equals(""))
			super.cut();
		else
			cut(Toolkit.getDefaultToolkit().getSystemClipboard());
	}

	public void paste() {
		if (getMask().equals(""))
			super.paste();
		else
			paste(Toolkit.getDefaultToolkit().getSystemClipboard());
	}

	public void setMask(String mask) {
		_maskEngine.setMask(mask);
		setText(getText());
	}

	public String getMask() {
		return (_maskEngine.getMask());
	}

	public void setDatatype(int type) {
		_maskEngine.setDatatype(type);
	}

	public int getDatatype() {
		return (_maskEngine.getDatatype());
	}

	/**
	 * Always true without a mask. Otherwise the flag is re-checked with stripMask whenever the
	 * field was edited since gaining focus.
	 */
	public boolean isDataComplete() {
		if (getMask().equals(""))
			return true;

		if (!_activity)
			return true;
		// stripMask's output buffer is thrown away; only its boolean result is cached in
		// _dataComplete.
		_dataComplete = _maskEngine.stripMask(getText(), new StringBuffer());
		return _dataComplete;
	}

	protected String getMatchedText(String t) {
		return _maskEngine.getMatchedText(t);
	}

	/**
	 * Returns whether spaces in the field are ignored.
	 *
	 * @return true if spaces are ignored in the field, false if not
	 * @see #setSpaceIgnored(boolean)
	 */
	public boolean isSpaceIgnored() {
		return _maskEngine.isSpaceIgnored();
	}

	/**
	 * Sets whether spaces should be ignored in the field.
	 *
	 * @param spaceIgnored <code>true</code> if spaces should be ignored, <code>false</code> if not
	 * @see #isSpaceIgnored()
	 */
	public void setSpaceIgnored(boolean spaceIgnored) {
		_maskEngine.setSpaceIgnored(spaceIgnored);
	}

	/**
	 * Returns whether mask literals are implicitly part of the data value.
	 *
	 * @return boolean true if literals are implicitly included in the data value, false if not
	 * @see #setIncludeLiterals(boolean)
	 */
	public boolean isIncludeLiterals() {
		return _maskEngine.isIncludeLiterals();
	}

	/**
	 * Sets whether mask literals are implicitly part of the data value.
	 *
	 * @param includeLiterals boolean true if literals are implicitly included in the data value, false if not
	 * @see #isIncludeLiterals()
	 */
	public void setIncludeLiterals(boolean includeLiterals) {
		_maskEngine.setIncludeLiterals(includeLiterals);
	}

	/**
	 * Records the current text in oldText as the baseline lostFocus compares against, and clears
	 * _activity. An empty field is shown as the bare mask through setMaskedText(""). Otherwise,
	 * when masked and editable, the character at the caret is selected if the caret does not lie
	 * past the engine's last filter position. If any unmasked content is left, the display is
	 * replaced with the unmasked text and its first character is selected.
	 */
	protected void gotFocus(FocusEvent e) {

		oldText = getText();
		setText(super.getText().trim());

		_activity = false;
		_haveFocus = true;
		if (getText().length() == 0) {

			setMaskedText("");
		} else if (isEditable())
			if (!getMask().equals("")) {
				// select the character at the caret when it lies within the mask
				if (getCaretPosition() <= _maskEngine.lastFilterPosition()) {
					int oldCaretPosition = getCaretPosition();
					setCaretPosition(oldCaretPosition + 1);
					moveCaretPosition(oldCaretPosition);
				}
			}

		String testo = getUnmaskedText();

		if (!testo.equals("")) {
			setNomaskedText();
			setCaretPosition(1);
			moveCaretPosition(0);
		}
	}

	private String oldText = "";
	private String newText = "";

	/**
	 * Writes back only for a field that had focus, is editable and was edited: the outside
	 * document is cleared and refilled with the unmasked text while the listener is muted, and the
	 * finally block unmutes it even when an offset is bad.
	 */
	protected void lostFocus(FocusEvent e) {

		if (_haveFocus) {
			_haveFocus = false;
			if (isEditable())
				if (_activity) {
					try {
						_docListenerDisabled = true;
						_document.remove(0, _document.getLength());
						_document.insertString(0, getUnmaskedText(), null);
						processFocusEvent(e);
					} catch (BadLocationException ex) {
						badLocException();
					} finally {
						_docListenerDisabled = false;
					}

				}
		}

		// The display always ends as the trimmed unmasked text, compared with the value taken at
		// focus gain. Example: gained with "abc" and left with "abd", notifyUpdate("abc", "abd")
		// fires and oldText becomes "abd"; leaving unchanged fires nothing.
		String s = getUnmaskedText();
		s = s.trim();
		super.setText(s);
		String p = oldText;
		newText = s;
		oldText = newText;

		// test cambiamento
		if (!p.equals(this.newText)) {

			notifyUpdate(p, s);

		}

		String st = getUnmaskedText();
		if (!st.equals("")) {
			setCaretPosition(1);
		}
	}

	/**
	 * Reached only for the Right and Left arrows. A typed key runs its keymap binding if it has
	 * one, otherwise the keymap's default action with the typed character as command. Pressed and
	 * released events only run bindings.
	 */
	protected void InternalProcessComponentKeyEvent(KeyEvent keyevent) {

		int i = keyevent.getID();

		switch (i) {
		case KeyEvent.KEY_TYPED:
			// Try to map the keyCode; do nothing if there is one,
			// otherwise pass on to keymap.
			if (mapEventToAction(keyevent)) {
				break;
			}
			Keymap keymap1 = getKeymap();
			if (keymap1 != null) {
				Action action = keymap1.getDefaultAction();
				if (action != null) {
					ActionEvent actionevent = new ActionEvent(this, 1001, String.valueOf(keyevent.getKeyChar()),
							keyevent.getModifiers());
					action.actionPerformed(actionevent);
					keyevent.consume();
				}
			}
			break;

		case KeyEvent.KEY_PRESSED:
			mapEventToAction(keyevent);
			break;

		case KeyEvent.KEY_RELEASED:
			mapEventToAction(keyevent);
			break;

		default:
			break;
		}
	}

	/**
	 * Looks the event's keystroke up in the component keymap. A bound action runs with an
	 * ACTION_PERFORMED (1001) event whose command is the key character, or null for a key without
	 * one; the event is then consumed. Returns whether an action ran.
	 */
	private final boolean mapEventToAction(KeyEvent keyevent) {
		Keymap keymap1 = getKeymap();
		if (keymap1 != null) {
			KeyStroke keystroke = KeyStroke.getKeyStrokeForEvent(keyevent);
			Action action = keymap1.getAction(keystroke);
			if (action != null) {
				String s = null;
				if (keyevent.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
					s = String.valueOf(keyevent.getKeyChar());
				ActionEvent actionevent = new ActionEvent(this, 1001, s, keyevent.getModifiers());
				action.actionPerformed(actionevent);
				keyevent.consume();
				return true;
			}
		}
		return false;
	}

	/**
	 * True routes typing to the engine's processKeyModified, false to its processKey.
	 */
	protected boolean nuovoProcessKey = true;

	/**
	 * Arrow keys first go through the keymap bindings and are then also routed by event type. On
	 * an editable field, KEY_TYPED keys the engine handles go to processKey; on KEY_RELEASED
	 * _keyPressed is cleared and only control characters are processed. For typed and pressed
	 * events the tail consumes handled keys: the first sets _keyPressed, and a later one before
	 * the release processes control characters again. Other keys reach the superclass.
	 */
	protected void processComponentKeyEvent(KeyEvent keyevent) {

		int i = keyevent.getKeyCode();
		if (i == KeyEvent.VK_RIGHT || i == KeyEvent.VK_LEFT)
			InternalProcessComponentKeyEvent(keyevent);
		switch (keyevent.getID()) {
		case KeyEvent.KEY_TYPED:
			if (_maskEngine.isHandledKey(keyevent)) {
				if (isEditable()) {
					processKey(keyevent);
					break;
				}
			}

			super.processComponentKeyEvent(keyevent);
			break;

		case KeyEvent.KEY_PRESSED:
			break;

		case KeyEvent.KEY_RELEASED:
			_keyPressed = false;
			if (_maskEngine.isHandledKey(keyevent)) {
				if (isEditable()) {
					if (Character.isISOControl(keyevent.getKeyChar()))
						processKey(keyevent);
					return;
				}
			}
			super.processComponentKeyEvent(keyevent);
			return;

		default:
			return;
		}

		if (_maskEngine.isHandledKey(keyevent) && isEditable()) {
			keyevent.consume();
			if (_keyPressed) {
				if (Character.isISOControl(keyevent.getKeyChar()))
					processKey(keyevent);
			} else
				_keyPressed = true;
		} else
			super.processComponentKeyEvent(keyevent);
	}

	/**
	 * Marks the field edited and passes caret, text and selection to the engine. Result codes: -1
	 * beeps, -2 changes nothing, zero or more is the new caret, and any other negative encodes the
	 * caret as -(newpos + 3). Example: -5 resets the caret to 0, then puts it at 2.
	 */
	protected void processKey(KeyEvent e) {
		_activity = true;

		e.consume();
		StringBuffer newData = new StringBuffer("");
		String data = getText();

		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();

		int caretPosition = getCaretPosition();
		int newpos = 0;

		if (nuovoProcessKey)
			newpos = _maskEngine.processKeyModified(e, caretPosition, data, newData, selStart, selEnd);
		else
			newpos = _maskEngine.processKey(e, caretPosition, data, newData, selStart, selEnd);

		if (newpos == -1)
			getToolkit().beep();
		else if (newpos != -2) {
			super.setText(newData.toString());
			if (newpos >= 0)
				setCaretPosition(newpos);
			else {
				setCaretPosition(0);
				moveCaretPosition(0);
				setCaretPosition((newpos + 3) * -1);
			}
		}
	}

	/**
	 * The caller's document becomes the data store and gets the single shared listener, which is
	 * first removed from any previous one; the component itself always displays _myDoc.
	 */
	@Override
	public void setDocument(Document d) {

		if (_docListener == null)
			_docListener = new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent evt) {
					docChange(evt);
				}

				@Override
				public void removeUpdate(DocumentEvent evt) {
					docRemove(evt);
				}

				@Override
				public void insertUpdate(DocumentEvent evt) {
					docInsert(evt);
				}

			};

		if (_document != null)
			_document.removeDocumentListener(_docListener);
		_document = d;
		_document.addDocumentListener(_docListener);

		if (_myDoc == null)
			_myDoc = new PlainDocument();
		super.setDocument(_myDoc);
	}

	protected void docChange(DocumentEvent e) {
		if (_docListenerDisabled)
			return;

	}

	/**
	 * A removal in the outside document clears the display, except while lostFocus is writing.
	 */
	protected void docRemove(DocumentEvent e) {
		System.out.println("remove");
		if (_docListenerDisabled)
			return;
		super.setText("");
	}

	/**
	 * Reads the whole outside document from offset 0 and shows it masked. On a bad
	 * location it beeps and shows "".
	 */
	protected void docInsert(DocumentEvent e) {
		if (_docListenerDisabled)
			return;

		int len = _document.getLength();
		String data = "";
		try {
			data = _document.getText(0, len);
		} catch (BadLocationException ex) {
			badLocException();
		}

		setMaskedText(data);
	}

	/**
	 * A bad document offset is reported only by a beep.
	 */
	protected void badLocException() {
		getToolkit().beep();
	}

	private int getNumberOfCaseConvertors() {
		int retInt = 0;

		StringCharacterIterator iter = new StringCharacterIterator(getMask());
		while (iter.next() != CharacterIterator.DONE)
			if ((iter.current() == '<') || (iter.current() == '>'))
				retInt++;

		return retInt;
	}

	/**
	 * Listeners are kept in registration order; add and remove synchronize on this field.
	 */
	private Vector textListeners = new Vector();

	// The methods to support the listener model:
	public synchronized void addJCariTextListeners(JCariTextModifiedListener l) {
		textListeners.addElement(l);
	}

	public synchronized void removeJCariTextListeners(JCariTextModifiedListener l) {
		textListeners.removeElement(l);
	}

	/**
	 * Sets the text, then keeps only its unmasked form; for example, a display of "__12_" ends as
	 * "12".
	 */
	public void setUnmaskedText(String txt) {
		setText(txt);
		super.setText(getUnmaskedText());
	}

	public void setNomaskedText() {
		setText(getUnmaskedText());
	}

	/**
	 * Builds one event carrying the old and new text and calls every registered listener in turn
	 * on the calling thread.
	 */
	public void notifyUpdate(String oText, String nText) {
		JCariTextModifiedEvent e = new JCariTextModifiedEvent(this, oText, nText);

		// notify each registered listener
		for (int i = 0; i < textListeners.size(); i++) {
			JCariTextModifiedListener tl = (JCariTextModifiedListener) textListeners.elementAt(i);
			tl.onTextModified(e);
		}

	}
}
