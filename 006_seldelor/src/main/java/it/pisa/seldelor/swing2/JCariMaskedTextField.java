package it.pisa.seldelor.swing2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JCariMaskedTextField extends JTextField {

	/**
	 * Constant that specifies text mask characters
	 */
	public static final int texttype = 0;

	/**
	 * Constant that specifies number mask characters
	 */
	public static final int numbtype = 1;

	/**
	 * Constant that specifies date mask characters
	 */
	public static final int datetype = 2;

	/**
	 * Constant that specifies time mask characters
	 */
	public static final int timetype = 3;

	/**
	 * Constructs a new empty instance of textmask.
	 */
	public JCariMaskedTextField() {
		this("", texttype);
	}

	/**
	 * Constructs a new empty instance of a textmask taking columns as a parameter
	 * @param numberOfColumns The desired number of columns
	 */
	public JCariMaskedTextField(int numberOfColumns) {
		this("", numberOfColumns);
	}

	/**
	 * Constructs a new instance of a textmask with the given initial text.
	 * @param initialText The text to display
	 */
	public JCariMaskedTextField(String initialText) {
		// Defaults to 256 columns.
		this(initialText, 256);
	}

	/**
	 * Constructs a new instance of a textmask with the given initial text and given number of columns.
	 * @param initialText The text to display
	 * @param numberOfColumns The number of columns wide
	 */
	public JCariMaskedTextField(String initialText, int numberOfColumns) {
		this(null, initialText, numberOfColumns);

	}

	/**
	 * Constructs a new instance of a textmask with the given initial text and given number of columns.
	 * @param initialText The text to display
	 */
	public JCariMaskedTextField(Document doc, String initialText, int numberOfColumns) {
		// The model is the document passed in; setDocument below decides what is actually
		// displayed.
		super(doc, initialText, numberOfColumns);
	}

	/**
	 * Set the current text, applying mask to the result. If mask is non-blank, then the text will
	 * be reformatted immediately to conform to the mask. If no mask is set, text will be unaffected.
	 * 
	 * @param t The initial text to display. The <code>setText</code> method applies the mask to the
	 *            resulting display. So rather than being <em>raw</em> text, <code>t</code> can be
	 *            supplied in <em>masked</em> form.
	 */
	@Override
	public synchronized void setText(String t) {
		// Null or empty text, or text set before the mask engine exists, is set as is.
		if ((t != null) && (t.length() > 0) && (_maskEngine != null)) {
			super.setText(getMatchedText(t));
		} else {
			super.setText(t);
		}
	}

	/**
	 * Set the current text, applying mask to the supplied string.<br>
	 * If mask is non-blank, then the mask will be applied
	 * If mask is blank, then the current text is simply replaced with the new data
	 * 
	 * @param t The initial text to display. The <code>setMaskedText</code> method applies the mask to the
	 *            resulting display. So rather than being <em>raw</em> text, <code>t</code> can be
	 *            supplied in <em>masked</em> form.
	 */
	public synchronized void setMaskedText(String t) {
		if (getMask().equals("")) {
			// no mask present, do simple replace
			super.setText(t);
		} else {
			StringBuffer newData = new StringBuffer();
			// The engine returns the first input position, which is stored for caret placement.
			_firstInputPos = _maskEngine.initDisplay(t, newData);
			super.setText(newData.toString());
			if (_haveFocus && isEditable()) {
				// An end before the start collapses to the start in JTextComponent.select. This
				// places the caret at _firstInputPos + 1 with nothing selected.
				select(_firstInputPos + 1, _firstInputPos);
			}
		}
	}

	/**
	 * Returns the masked (formatted) text that is displayed in masked
	 * field, separators will be stripped out
	 * @return data the formatted text
	 */
	public synchronized String getUnmaskedText() {
		if (getMask().equals("")) {
			// no mask present, return current text
			return getText();
		} else {
			StringBuffer newData = new StringBuffer();
			// Side effect: refreshes the cached completion flag read by isDataComplete.
			_dataComplete = _maskEngine.stripMask(getText(), newData);
			return newData.toString();
		}
	}

	/**
	 * Via notification that there is a new peer for this component, it
	 * might be a good time to add a listener.
	 */
	public synchronized void addNotify() {
		// The listener is created only once, so repeated addNotify calls never register it twice.
		if (_focusListener == null) {
			_focusListener = new FocusAdapter() {

				public void focusGained(FocusEvent e) {
					gotFocus(e);
				}

				public void focusLost(FocusEvent e) {
					lostFocus(e);
				}
			};

			addFocusListener(_focusListener);
		}
		super.addNotify(); // invoke superclass
	}

	/**
	 * Via notification that this component is about to lose its peer, it
	 * might be a good time to lose a listener.
	 */
	public synchronized void removeNotify() {
		if (_focusListener != null) {
			removeFocusListener(_focusListener);
			// Cleared so the next addNotify attaches a fresh listener.
			_focusListener = null;
		}
		super.removeNotify(); // invoke superclass
	}

	/**
	 * Moves the selected content to the system clipboard, applying the mask
	 * during the clear operation so that placeholders are preserved
	 * 
	 * @param clipboard The clipboard
	 */
	public synchronized void cut(Clipboard clipboard) {
		// if not editable, return
		if (!isEditable()) {
			return;
		}
		_activity = true;
		StringBuffer newData = new StringBuffer();
		int selStart = getSelectionStart();
		String clipboardData = _maskEngine.cut(getText(), selStart, getSelectionEnd(), newData);
		// put clipboard data on clipboard
		StringSelection ss = new StringSelection(clipboardData);
		clipboard.setContents(ss, ss);
		// update mask display fields
		super.setText(newData.toString());
		// The caret returns to where the removed selection began.
		setCaretPosition(selStart);
	}

	/**
	 * Moves the contents of the system clipboard into the masked field,
	 * at the current cursor location
	 * 
	 * @param clipboard component's clipboard
	 */
	public synchronized void paste(Clipboard clipboard) {
		// if not editable, return
		if (!isEditable()) {
			return;
		}
		_activity = true;
		StringBuffer newData = new StringBuffer();
		// If the clipboard has no readable string, the empty string is still passed to the engine.
		String data = "";
		try {
			// probably should do more error checking with this,
			// just want to make sure string can be retrieved
			data =
				(String) clipboard.getContents(this).getTransferData(
					DataFlavor.stringFlavor);
		} catch (Exception e) {
			// ignore this
		}
		int pos = getCaretPosition();
		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();
		int newpos = _maskEngine.paste(getText(), data, pos, newData, selStart, selEnd);
		// Any negative result beeps and leaves the text unchanged.
		if (newpos < 0) {
			getToolkit().beep();    // Ring Bell!
			return; // no update to paste attempt
		} else if (newpos == -2) {
			return; // nothing worth updating
		}

		super.setText(newData.toString());
		if (newpos >= 0) {
			select(newpos + 1, newpos);
		} else {
			select(0, 0);
			newpos = newpos - getNumberOfCaseConvertors(); // compensate for case convertors
			if (newpos != -1) // position stops at +1 from left when needed
			{
				setCaretPosition(newpos + 1000);
			}
		}
	}

	/**
	 * Calls cut() with clipboard obtained from the current toolkit.
	 */
	@Override
	public void cut() {
		if (getMask().equals("")) {
			// no mask present, do normal cut
			super.cut();
		} else {
			cut(Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}

	/**
	 * Calls paste() with the clipboard obtained from the current toolkit.
	 */
	@Override
	public void paste() {
		if (getMask().equals("")) {
			// no mask present, do normal paste
			super.paste();
		} else {
			paste(Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}

	/**
	 * The mask property is the formatting mask for editable fields
	 * containing user-entered data
	 * @param mask New mask for component
	 */
	public void setMask(String mask) {
		_maskEngine.setMask(mask);
		// Re-setting the current text reapplies the new mask to what is shown.
		setText(getText()); // reset mask
	}

	/**
	 * The mask property is the formatting mask for editable fields
	 * containing user-entered data
	 * @return mask for component
	 */
	public String getMask() {
		return _maskEngine.getMask();
	}

	/**
	 * The datatype property is the datatype of this component
	 * @param type the datatype
	 */
	public void setDatatype(int type) {
		_maskEngine.setDatatype(type);
	}

	/**
	 * The datatype property is the datatype of this component
	 * @return the datatype for this component
	 */
	public int getDatatype() {
		return _maskEngine.getDatatype();
	}

	/**
	 * Gets the current completion status of the mask
	 * 
	 * @return completion status
	 * <br><b>true</b> - all mask data entered
	 * <br><b>false</b> - mask not completely filled in
	 */
	public boolean isDataComplete() {
		if (getMask().equals("")) // no mask: set complete to true
		{
			return true;
		} else {
			// Until the user types, cuts or pastes after gaining focus, the field reports
			// complete, even if it is empty.
			if (!_activity) { // no activity in this field, say is complete
				return true;
			} else { // check status
				// Recomputed on every call once there has been activity in this field.
				_dataComplete =
					_maskEngine.stripMask(getText(), new StringBuffer());
			}
		}
		return _dataComplete;
	}

	/**
	 * Method that provides a hook for the model to find out what should be displayed in the view.
	 * This involves finding the nearest match to the supplied text, then applying the mask
	 * criteria
	 * 
	 * @param t The string to be matched with the mask.
	 * @return The final <em>masked</em> text to be displayed.
	 */
	protected String getMatchedText(String t) {
		return _maskEngine.getMatchedText(t);
	}

	/**
	 * Handles behavior when this widget gets focus
	 * 
	 * @param e The <code>FocusEvent</code> to handle
	 */
	protected void gotFocus(FocusEvent e) {
		// Activity is reset on every focus gain, so isDataComplete judges only this visit.
		_activity = false;
		_haveFocus = true;
		// An empty field gets the blank mask layout displayed.
		if (getText().length() == 0) {
			// reset mask
			setMaskedText("");
		} else if (
			isEditable() && (!getMask().equals("")) && (getCaretPosition() <= _maskEngine.lastFilterPosition())) {
			// move caret to next available slot
			select(getCaretPosition() + 1, getCaretPosition());
		}
	}

	/**
	 * Handles behavior when this widget loses focus
	 * 
	 * @param e The <code>FocusEvent</code> to handle
	 */
	protected void lostFocus(FocusEvent e) {
		_haveFocus = false;
		if (isEditable() && _activity) {
			try {
				// remove current (formatted) data and insert unformatted data
				_docListenerDisabled = true;

				// This writes the unmasked text to the external document; the displayed document
				// is not touched here.
				_document.remove(0, _document.getLength());
				_document.insertString(0, getUnmaskedText(), null);
			} catch (BadLocationException ex) {
				badLocException();
			} finally {
				// Re-enabled in finally, so a BadLocationException cannot leave the listeners
				// switched off.
				_docListenerDisabled = false;
			}
		}
	}

	/**
	 * Handles mask key processing KeyPressed, KeyTyped, KeyReleased
	 * 
	 * @param e The <code>KeyEvent</code> to handle
	 */
	protected void processComponentKeyEvent(KeyEvent e) {
		_activity = true;
		switch (e.getID()) {
			case KeyEvent.KEY_TYPED:
				// only process keys this component wants
				// if key is handled and field is editable
				if (_maskEngine.isHandledKey(e) && isEditable()) {
					processKey(e);
				} else {
					// some other key: do default handling
					super.processComponentKeyEvent(e);
				}
				break;

			case KeyEvent.KEY_PRESSED:
				// only process keys this component wants
				// if key is handled and field is editable
				if (_maskEngine.isHandledKey(e) && isEditable()) {
					// Consumed so that Swing's default key bindings do not also act on a key the
					// mask handles.
					e.consume(); // consume event to prevent Swing processing
					// process the key as long as it is a control key
					if (_keyPressed) {
						// A press that arrives while the key is still held is an auto-repeat; only
						// control characters are acted on then.
						if (Character.isISOControl(e.getKeyChar())) {
							processKey(e);
						}
					} else // first press: only remember it
					{
						// The first press is only recorded and is not processed.
						_keyPressed = true;
					}
				} else {
					// some other key: do default handling
					super.processComponentKeyEvent(e);
				}
				break;

			case KeyEvent.KEY_RELEASED :
				// Cleared on every release, whether or not the key is handled.
				_keyPressed = false;
				// only process keys this component wants: end field edit
				// if key is handled and field is editable
				if (_maskEngine.isHandledKey(e) && isEditable()) {
					// process the key as long as it is a control key
					if (Character.isISOControl(e.getKeyChar())) {
						processKey(e);
					}
				} else {
					// some other key: do default handling
					super.processComponentKeyEvent(e);
				}
				break;
		}
	}

	/**
	 * Does actual key processing into the field
	 * <ul>
	 * <li>Assume key pre-filtered and maps to fieldPos
	 * <li>Does integer validation where appropriate
	 * </ul>
	 * 
	 * @param e The <code>KeyEvent</code> to handle
	 */
	protected void processKey(KeyEvent e) {
		_activity = true;
		e.consume();
		StringBuffer newData = new StringBuffer("");
		String data = getText();
		int selStart = getSelectionStart();
		int newpos = _maskEngine.processKey(e, getCaretPosition(), data, newData, selStart, getSelectionEnd());
		// -1 means the key is rejected, and -2 means the text is unchanged.
		if (newpos == -1) {
			getToolkit().beep();    // Ring Bell!
		} else if (newpos == -2) {
			; // same data, don't bother updating
		} else {
			super.setText(newData.toString());
			if (newpos >= 0) {
				// As in setMaskedText, this leaves the caret at newpos + 1 with no selection; for
				// example, 3 gives 4.
				select(newpos + 1, newpos);
			} else {
				select(0, 0);
				// negative values encode the caret position
				setCaretPosition((newpos + 3) * -1);

			}
		}
	}

	/**
	 * Sets the current document for the component. We add our own <code>PlainDocument</code>
	 * to the component, but hold on to the supplied document for later use
	 * 
	 * @param d The document to use
	 */
	public void setDocument(Document d) {
		// add document listener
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
		// remove any old listener and hold on to new document
		if (_document != null) {
			_document.removeDocumentListener(_docListener);
		}
		_document = d;
		// d must not be null. The supplied document is only listened to for changes.
		_document.addDocumentListener(_docListener);
		// reset document to internal version
		if (_myDoc == null) {
			_myDoc = new PlainDocument();
		}
		// The displayed model is always the internal PlainDocument, created once and reused.
		super.setDocument(_myDoc);
	} // end setDocument

	/**
	 * Updates display when a match is made on a document change
	 * 
	 * @param e The <code>DocumentEvent</code> to handle
	 */
	protected void docChange(DocumentEvent e) {
		if (_docListenerDisabled) {
			return;
		}
	} // end docChange

	/**
	 * Updates display when document data is removed
	 * 
	 * @param e The <code>DocumentEvent</code> to handle
	 */
	protected void docRemove(DocumentEvent e) {
		if (_docListenerDisabled) {
			return;
		}
		// reset text field
		super.setText("");
	} // end docRemove

	/**
	 * Updates display when document data is inserted
	 * 
	 * @param e The <code>DocumentEvent</code> to handle
	 */
	protected void docInsert(DocumentEvent e) {
		if (_docListenerDisabled) {
			return;
		}
		// only insert of unformatted text data is allowed (i.e. - through typing in)
		// other actions must use setText or setMaskedText and those will
		// do the processing
		int len = _document.getLength();
		String data = "";

		try {
			// Reads the whole document from position 0. On failure data stays empty, so the
			// mask is redrawn blank.
			data = _document.getText(0, len);
		} catch (BadLocationException ex) {
			badLocException();
		}

		// apply mask
		setMaskedText(data);
	} // end docInsert

	/**
	 * Called whenever a Bad Location Exception is thrown inside JTextField or JDocument
	 */
	protected void badLocException() {
		getToolkit().beep(); // ring bell
		System.out.println(
			"Bad Location Exception in JMaskedTextField");
	}

	/**
	 * Returns the number of case converters contained in the mask string
	 * @return the number of case converters
	 */
	private int getNumberOfCaseConvertors() {
		int retInt = 0;
		StringCharacterIterator iter =
			new StringCharacterIterator(getMask());
		while (iter.next() != CharacterIterator.DONE) {
			if ((iter.current() == '<') || (iter.current() == '>')) // convertor is present
			{
				retInt++;
			}
		}
		return retInt;
	}

	/**
	 * Our document
	 */
	private PlainDocument _myDoc = null;

	/**
	 * Document listener that monitors external document
	 */
	private DocumentListener _docListener = null;

	/**
	 * Holds a reference to the external document (for removing listener)
	 */
	private Document _document;

	/**
	 * Temporarily holds flag on whether document listener is working
	 */
	private boolean _docListenerDisabled = false;

	/**
	 * Holds completion status of data entered into mask
	 */
	private boolean _dataComplete = true;

	/**
	 * Holds flag on whether this component has focus or not
	 */
	private boolean _haveFocus = false;

	/**
	 * Set by the first KEY_PRESSED event and cleared on KEY_RELEASED;
	 * repeated KEY_PRESSED events for control keys are processed while it is set.
	 */
	private boolean _keyPressed = false;

	/**
	 * Holds whether there has been any activity in this field since gaining focus
	 */
	private boolean _activity = false;

	/**
	 * Holds initial input position
	 */
	private int _firstInputPos = 0;
	private cariMaskEngine _maskEngine = new cariMaskEngine();

	private FocusAdapter _focusListener = null;
	private boolean debug = false;

	private String	actionDB	= "";

	public void setActionDB(String azionedb) {
		actionDB = azionedb;
	}

	public String getActionDB() {
		return actionDB;
	}

}
