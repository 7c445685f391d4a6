package it.pisa.seldelor.swing2;

import it.pisa.seldelor.util.CariStyle;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * JTextPane legato a un campo del DB (DBName, TableName), con il flag di campo obbligatorio
 * (Valid) e una lunghezza massima del testo (TextLength, 0 = nessun limite).
 */
public class JCariTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	private String DBName = "";
	private String TableName = "";
	private boolean isvalid = false;
	private int textLength = 0;

	public JCariTextPane() {
		super();
		// il limite di lunghezza vale per il documento di partenza, che e' un AbstractDocument
		if (getDocument() instanceof AbstractDocument) {
			((AbstractDocument) getDocument()).setDocumentFilter(new LimiteLunghezza());
		}
	}

	/**
	 * Tronca gli inserimenti che porterebbero il testo oltre textLength caratteri.
	 */
	private class LimiteLunghezza extends DocumentFilter {

		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, string, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text != null && textLength > 0) {
				int spazio = textLength - (fb.getDocument().getLength() - length);
				if (spazio < text.length()) {
					text = text.substring(0, Math.max(spazio, 0));
				}
			}
			super.replace(fb, offset, length, text, attrs);
		}
	}

	public void setDBName(String name) {
		DBName = name;
	}

	public String getDBName() {
		return DBName;
	}

	public void setTableName(String name) {
		TableName = name;
	}

	public String getTableName() {
		return TableName;
	}

	/**
	 * Un campo obbligatorio ha lo sfondo CariStyle.VALID_COLOR.
	 */
	public void setValid(boolean validity) {
		isvalid = validity;
		setBackground(validity ? CariStyle.VALID_COLOR : CariStyle.STANDARD_COLOR_TEXT);
	}

	public boolean getValid() {
		return isvalid;
	}

	public void setTextLength(int len) {
		textLength = len;
	}

	public int getTextLength() {
		return textLength;
	}
}
