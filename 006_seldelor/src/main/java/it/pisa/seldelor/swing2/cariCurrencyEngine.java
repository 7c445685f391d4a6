package it.pisa.seldelor.swing2;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Formatting and key editing engine for currency text fields.
 */

public class cariCurrencyEngine
{
	final static boolean DEBUG = false;

	/**
	 * Creates currency formatter using system default decimal points and separators.
	 */
	public cariCurrencyEngine()
	{
		this(getDefaultDecimalSeparator(), getDefaultGroupingSeparator());
	}

	/**
	 * Creates currency formatter by specifying decimal point and separator.
	 *
	 * @param decimalPoint   character used as the decimal point in the number.
	 * @param separator      character used to separate every few digits to the left of the decimal point.
	 */
	public cariCurrencyEngine(char decimalPoint, char separator)
	{
		setDecimalPoint(decimalPoint);
		setSeparator(separator);
	}

	/**
	 * Sets whether to place commas in the number.
	 *
	 * @param b true to place commas, false to not place commas.  default is commas.
	 */
	public void setCommas(boolean b)
	{
		_commas = b;
	}

	/**
	 * Sets whether to display currency symbol at the front or back of the number.
	 *
	 * @param b true to display at the front of the number, false to display at the end of the number. default is front.
	 */
	public void setCurrencyLeading(boolean b)
	{
		_currencySymbolLeads = b;
	}

	/**
	 * Toggles the display between an ATM mode display or a more conventional one.
	 * Note: ATM Mode implies no cursor and all text replacement.
	 *
	 * @param b true for ATM mode.  Default is false.
	 */
	public void setATMmode(boolean b)
	{
		_ATMmode = b;
	}

	/**
	 * Sets the currency symbol to use.
	 *
	 * @param s currency symbol such as "$" for U.S. dollar. default is "".
	 */
	public void setCurrencySymbol(String s)
	{
		_currencySymbol = s;
	}

	/**
	 * Sets the decimal point to use.
	 *
	 * @param c character to use as the decimal point.
	 * If c is the same as the grouping character, result is undefined.
	 */
	public void setDecimalPoint(char c)
	{
		_decimalPoint = c;
	}

	/**
	 * Sets the character used to separate every few digits of the number to the left of the decimal point.
	 *
	 * @param c character used to separate every few digits to the left of the decimal point.
	 */
	public void setSeparator(char c)
	{
		_separator = c;
	}

	/**
	 * Sets how many digits to display to the right of the decimal point.
	 *
	 * @param c    digits to display after the decimal point.  Default is 2.
	 */
	public void setDigitsAfterDecimal(int c)
	{
		_digitsAfterDecimal = c;
	}

	/**
	 * Gets the current commas setting.
	 *
	 * @return true when commas are present.
	 */
	public boolean getCommas()
	{
		return (_commas);
	}

	/**
	 * Gets the currency lead position.
	 *
	 * @return true when the symbol leads the number.
	 */
	public boolean getCurrencyLeading()
	{
		return (_currencySymbolLeads);
	}

	/**
	 * Gets the current ATM mode setting.
	 *
	 * @return true when the data is in ATM mode.
	 */
	public boolean getATMmode()
	{
		return (_ATMmode);
	}

	/**
	 * Gets the currency symbol.
	 *
	 * @return a String representing the current currency symbol.
	 */
	public String getCurrencySymbol()
	{
		return (_currencySymbol);
	}

	/**
	 * Gets the decimal point.
	 *
	 * @return character representing the current decimal point.
	 */
	public char getDecimalPoint()
	{
		return (_decimalPoint);
	}
        
    /**
     * Gets the separator.
     *
     * @return character representing the separator 
     */
    public char getSeparator()
    {
            return (_separator);
    }
    
	/**
	 * Gets the number of digits displayed to the right of the decimal point.
	 *
	 * @return number of digits to the right of the decimal point.
	 */
	public int getDigitsAfterDecimal()
	{
		return (_digitsAfterDecimal);
	}

	/**
	 * Format the data. Pad it out.  To be called once before the insertions begin.
	 *
	 * @param data  String of sigfigs to be manipulated.
	 * @param newData  String buffer which  should hold the result
	 * @return a cursor position.
	 */
	public int initDisplay(String data, StringBuffer newData)
	{
		if (debug)
		{
			System.out.println("Engine: initDisplay data = '" + data + "'");
		}
		// An empty field is normalized to zeros, giving "0.00" with 2 digits. In ATM mode the
		// cursor goes to the end, otherwise it goes to 0.
		if (data.length() == 0)
		{
			normalize(newData);
		}
		else
		{
			newData.append(data);
			scale(newData);
		}
		return (_ATMmode ? newData.length() : 0);
	}

	/**
	 * Keypress processor.  Call this before checking your own KeyEvents.
	 * If keyPressed returns -1, do not consume the event as it was not handled (and won't be).
	 *
	 * @param e  The keyboard event we're handling.
	 * @param pos    Ctext cursor position.
	 * @param data   Pre-edit String in field.
	 * @param newData    Post-edit String (if it changes) or empty if not.
	 * @param selStart   Start of a selection.
	 * @param selEnd     End of a selection.
	 * @return  -1 if the keystroke is not handled.  Otherwise, the cursor location in NEW TEXT.
	 */
	public int processKey(KeyEvent e, int pos, String data, StringBuffer newData, int selStart, int selEnd)
	{
		char key = e.getKeyChar();
		newData.append(data);
		int decpos = data.indexOf(_decimalPoint);
		int datalen = data.length();

		// Process control keys first
		if (!_ATMmode)
		{
			switch (e.getKeyCode())
			{

				case KeyEvent.VK_BACK_SPACE:
					// Outside ATM mode the decimal point cannot be back-spaced away.
					if ((pos == decpos) || (selStart == decpos))
					{
						return (-1);
					}
					else if ((selEnd == selStart) && (pos > 0))
					{
						int ll = newData.length();
						if (ll == pos)
						{
							if (ll > 0)
							{
								newData.setLength(ll - 1);
								return (pos - 1);
							}
							else
							{
								return (-1);
							}
						}
						else
						{
							return (pos);
						}
					}
					else
					{
						clearSelectedText(selStart, selEnd, newData, false);
						return (pos);
					}

				case KeyEvent.VK_DELETE:
					if ((pos == decpos) || (selStart == decpos))
					{
						return (-1);
					}
					else if ((selEnd == selStart) && (pos < datalen))
					{
						clearSelectedText(pos, pos + 1, newData, false);
					}
					else
					{
						clearSelectedText(selStart, selEnd, newData, false);
					}
					return (pos);

				case KeyEvent.VK_LEFT:
					return (pos - 1);

				case KeyEvent.VK_RIGHT:
					return (pos + 1);
			}   // Done with control keys
		}

		// Process real keys.
		// ATM mode processing is separate.
		if (_ATMmode)
		{
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					// In ATM mode, deleting is refused when the cursor or the selection start sits
					// right after the decimal point.
					if ((pos == (decpos + 1)) || (selStart == (decpos + 1)))
					{
						return (-1);
					}
					if (selStart < selEnd)
					{
						clearSelectedText(selStart, selEnd, newData, true);
						return (selStart);
					}
					else
					{
						// At the end of the text the character before the cursor is removed,
						// otherwise the one under it.
						deleteChar(newData, (pos == datalen) ? pos - 1 : pos);
					}
					normalize(newData);
					int delta = newData.length() - datalen;
					// A cursor that sat just before the point is placed relative to the point. Any
					// other cursor moves by the change in length that normalizing caused.
					return (pos == (decpos - 1) ? decpos + (delta == 0 ? 1 : 0) : pos + delta);

				case KeyEvent.VK_LEFT:
					return (pos - 1);

				case KeyEvent.VK_RIGHT:
					return (pos + 1);
			}   // Done with ATM  mode special control keys

		}
		// Only digits, the decimal point and '-' get through, and in ATM mode only digits. A
		// second decimal point typed before the existing one just moves the cursor past it.
		if (!Character.isDigit(key))
		{
			if (((key != _decimalPoint) && (key != '-')) || _ATMmode)
			{
				return (-1);
			}
			if ((key == _decimalPoint) && (decpos != -1))
			{
				return (pos <= decpos ? decpos + 1 : -1);
			}
			if ((key == '-') && (data.indexOf("-") > -1))
			{
				return (-1);
			}
		}
		// The minus sign is accepted once, always goes to the front, and puts the cursor after it.
		if (key == '-')
		{
			newData.insert(0, key);
			return (1);
		}
		try
		{
			// Refuses input that would land in front of the minus sign. The exception is ignored
			// because selEnd may equal the text length.
			if (newData.charAt(selEnd) == '-')
			{
				return (-1);
			}
		}
		catch (Exception e1)
		{
		}

		clearSelectedText(selStart, selEnd, newData, true);
		if (_ATMmode)
		{
			if (selStart < selEnd)
			{
				newData.insert(selStart + 1, key);
			}
			else
			{
				try
				{
					if (newData.charAt(pos + 1) == '-')
					{
						return (-1);
					}
				}
				catch (Exception e1)
				{
				}
				newData.insert(pos, key);
			}
			normalize(newData);
			return (selStart < selEnd ? selStart + 1 : pos + newData.length() - datalen);
		}
		else
		{
			if (selStart < selEnd)
			{
				pos = selStart;
				newData.insert(selStart, key);
			}
			else
			{
				newData.insert(pos, key);
			}
			return (pos + 1);
		}
	}

    /**
     * BackSpace processor.  Call this only if processKey() returns -1.
     *
     *
     * @param pos    Ctext cursor position.
     * @param data   Pre-edit String in field.
     * @param newData    Post-edit String (if it changes) or empty if not.
     * @param selStart   Start of a selection.
     * @param selEnd     End of a selection.
     * @return  -1 if the key is not handled.  Otherwise, the cursor location in NEW TEXT.
     */
    public int processBackSpace(int pos, String data, StringBuffer newData, int selStart, int selEnd)
    {
	    newData.append(data);
	    int decpos = data.indexOf(_decimalPoint);
	    int datalen = data.length();
		// Handle back space as special case

		if (pos == 0)
		{
			return (-1);
		}
		if (selEnd == selStart)
		{
			// No selection--do normal backup
			int ll = newData.length();
			// Refuses to back up over the decimal point, so the fraction always keeps its point.
			if ((ll >= pos) && (pos != (decpos + 1)))
			{
				newData.deleteCharAt(pos - 1);
				return (pos - 1);
			}
			return (-1);
		}
		else	// There's a selection, so clear it without regard to back space's usual limits.
		{
			clearSelectedText(selStart, selEnd, newData, false);
			return (selStart);
		}
	}

	/**
	 * Check the current event to see if you want to process it in your own handler or pass it
	 * to our engine via processKey().
	 * Process back space event separately.
	 *
	 * @param e event we'll be checking.
	 * @return event is -1 to always ignore,  0 to process and ignore, 1 to always process.
	 */
	public int isHandledKey(KeyEvent e)
	{
		char c = e.getKeyChar();
		if (!Character.isISOControl(c))
		{
			return (1);
		}
		else
		{
			switch (e.getKeyCode())
			{
				// An event without key code right after a back space is ignored.
				case KeyEvent.VK_UNDEFINED:
					// The character event that follows a back space press carries no key code. It
					// is swallowed once so the back space is not applied twice.
					if (_wasBackSpace)
					{
						_wasBackSpace = false;
						return (-1);
					}
					return (0);

				// Pass along all other special keys to keyPressed.
				case KeyEvent.VK_BACK_SPACE:
					_wasBackSpace = true;
					return (1);

				case KeyEvent.VK_DELETE:
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_RIGHT:
					return (1);

				default:
					return (0);
			}
		}
	}

	/**
	 * Display string with all punctuation and currency removed.
	 *
	 * @param data text to compress.
	 * @return String compressed of all non-standard characters.
	 */
	public String compress(String data)
	{
		StringBuffer newData = new StringBuffer();
		if (data.length() == 0)
		{
			return (newData.toString());
		}
		newData.append(data);
		scale(newData);
		String result = newData.toString();
		result = result.replace(getDecimalPoint(), getDefaultDecimalSeparator());

		// Trailing zeros are trimmed from the fraction, and the point is dropped only when every
		// fraction digit is zero. With 2 digits, "12.50" becomes "12.5" and "12.00" becomes "12".
		// The result uses the default-locale decimal separator, not _decimalPoint.
		for (int digitsNumber = _digitsAfterDecimal; digitsNumber >= 1; digitsNumber--)
		{
			boolean onlyZeros = true;
			for (int characterIndex = result.length() - digitsNumber; characterIndex < result.length(); characterIndex++)
			{
				if (result.charAt(characterIndex) != '0')
				{
					onlyZeros = false;
					break;
				}
			}
			if (onlyZeros)
			{
				return (result.substring(0, result.length() - digitsNumber - ((digitsNumber == _digitsAfterDecimal) ? 1 : 0)));
			}
		}
		return (result);
	}

	/**
	 * Apply grouping of every few digits and currency symbol to a pure number string.
	 *
	 * @param data The unformatted string to be formatted.
	 * @param newData Receives the formatted string.
	 * A StringBuffer is passed so existing buffer can be reused.
	 */
	public void postFormat(String data, StringBuffer newData)
	{
		// newData is expected to be empty on entry, since data is appended to it and the whole
		// buffer is scaled.
		if (data.length() == 0)
		{
			newData.setLength(0);
			return;
		}
		newData.append(data);
		scale(newData);
		data = newData.toString();

		newData.setLength(0);
		if (_currencySymbolLeads)
		{
			newData.append(_currencySymbol);
		}

		int j = newData.length();
		newData.append(data);
		if (!_currencySymbolLeads)
		{
			newData.append(_currencySymbol);
		}

		int decpos = data.indexOf(_decimalPoint);
		if (decpos == -1)
		{
			decpos = data.length();
		}
		decpos += j;	// position in newData, past any leading currency symbol

		// Skip any prepended symbols and minus sign.

		int firstDigitPos = 0;
		int newDataLen = newData.length();
		while ((firstDigitPos < newDataLen) && !Character.isDigit(newData.charAt(firstDigitPos)))
		{
			firstDigitPos++;
		}
		j = firstDigitPos + 1;

		// Now add in any commas.

		for (int i = firstDigitPos + 1; i < decpos; i++)
		{
			// A separator goes wherever the distance from the first digit matches the integer
			// digit count modulo the locale grouping size. "1234567.00" with size 3 becomes
			// "1,234,567.00", and "-1234.00" becomes "-1,234.00".
			if (_commas && (i >= firstDigitPos) && ((i - firstDigitPos) % defDecimalFormat.getGroupingSize() == (decpos - firstDigitPos) % defDecimalFormat.getGroupingSize()))
			{
				newData.insert(j++, _separator);
			}
			j++;
		}
	}

	private String cutExtraBefore(String data, int len)
	{
		int cifre = data.length();
		// Only digits before the decimal point are counted. More than len of them turns the value
		// into "0" and shows a dialog.
		if (cifre < len)
		{
			return data;
		}
		int decpos = data.indexOf(_decimalPoint);
		if (decpos > -1)
		{
			cifre = decpos;
		}
		if (cifre > len)
		{

			if (waiting == 0)
			{
				// Abbiamo inserito troppi caratteri per la parte intera
				waiting = 1;
				cariInfoDialog in = new cariInfoDialog(null, "Inserito numero con troppe cifre", "Errore!");
				in.show();
			}
			waiting = 0;
			return "0";
		}
		return data;
	}

	public void cutExtraDigits(String data, StringBuffer newData)
	{
		if (data.compareTo(",") == 0)
		{
			data = "0";
		}

		int decpos = data.indexOf(_decimalPoint);

		// Extra fraction digits are truncated, not rounded. "1.239" becomes "1.23" with 2 digits.
		if (decpos > -1 && decpos < data.length())
		{
			String decimals = data.substring(decpos + 1);
			if (decimals.length() > _digitsAfterDecimal)
			{
				newData.append(cutExtraBefore(data.substring(0, decpos), 13) + _decimalPoint + decimals.substring(0, _digitsAfterDecimal));
			}
			else
			{
				newData.append(cutExtraBefore(data, 13));
			}
		}
		else
		{
			newData.append(cutExtraBefore(data, 13));
		}
	}

	public void cut(StringBuffer newData, int selStart, int selEnd)
	{
		clearSelectedText(selStart, selEnd, newData, true);
	}

	/**
	 * Paste given text into the existing text.
	 *
	 * @param data String to paste into.
	 * @param pasteData String to paste.
	 * @param pos position of cursor in text.
	 * @param selStart what position selection started at.
	 * @param selEnd what position selection ended at.
	 */
	public void paste(StringBuffer data, String pasteData, int pos, int selStart, int selEnd)
	{
		String s = data.toString();
		int decpos = s.indexOf(_decimalPoint);
		StringBuffer pd = new StringBuffer();

		int pastelen = pasteData.length();
		for (int i = 0; i < pastelen; i++)
		{
			char c = pasteData.charAt(i);
			// Only digits are pasted, plus a decimal point when the field has none yet.
			if (Character.isDigit(c) || ((decpos == -1) && (_decimalPoint == c)))
			{
				pd.append(c);
			}
		}

		if ((pd.length() > 0))
		{
			clearSelectedText(selStart, selEnd, data, false);
			data.setLength(0);	// clear the buffer before rebuilding it
		}
		else
		{
			return;	// nothing to paste, text stays as it is
		}

		data.append(s.substring(0, selStart) + pd.toString() + s.substring(pos, s.length()));
		if (_ATMmode)
		{
			normalize(data);
		}

	}

	/**
	 * Remove the selected text from the field.
	 *
	 * @param selStart starting location of selected text.
	 * @param selEnd ending location of selected text.
	 * @param data String to process, modified in place.
	 * @param norm true if normalization is needed due to backspace.
	 */
	void clearSelectedText(int selStart, int selEnd, StringBuffer data, boolean norm)
	{
		int selLen = selEnd - selStart;
		if (selLen > 0)
		{
			String s = data.toString();
			int oldlen = data.length();
			// The remaining text is written at the front and the buffer is cut to the old length
			// minus the selection, so the caller's buffer object is edited in place.
			data.insert(0, (s.substring(0, selStart) + s.substring(selEnd)));
			data.setLength(oldlen - selLen);
			if (_ATMmode && norm)
			{
				normalize(data);
			}
		}
	}

	/**
	 * Normalize number to ATM format.  Handle leading zeros and decimal point insertion only.
	 *
	 *
	 * @param sigfigs Significant figures string to format.
	 */
	private void normalize(StringBuffer sigfigs)
	{
		int decpos = sigfigs.toString().indexOf(_decimalPoint);
		// lod is the index the decimal point should sit at. For "12345" with 2 digits, lod is 2
		// and the result is "123.45". For "5" it is -2, two zeros are prepended, and the result is
		// "0.05".
		int lod = sigfigs.toString().length() - 1 - _digitsAfterDecimal;
		// The rebuild is skipped only when the point is already at lod with at least one integer
		// digit in front of it.
		if ((decpos != lod) || (decpos < 1))
		{
			if (decpos != -1)
			{
				deleteChar(sigfigs, decpos);
				lod--;
			}
			while (lod++ < 0)
			{
				sigfigs.insert(0, '0');
			}
			sigfigs.insert(sigfigs.length() - _digitsAfterDecimal, _decimalPoint);
		}
		// Strips leading zeros but always keeps one digit before the point, so "007.50" becomes
		// "7.50" and "0.05" stays as it is.
		while ((sigfigs.charAt(0) == '0') && (sigfigs.charAt(1) != _decimalPoint))
		{
			deleteChar(sigfigs, 0);
		}
	}

	/**
	 * Scale number to specified digits after decimal point.
	 *
	 * @param newData The value of the current contents of the
	 * field, to be formatted.
	 */
	private void scale(StringBuffer newData)
	{
		if (newData.length() == 0)
		{
			newData.setLength(0);
			return;
		}
		String data = newData.toString();
                
                // The separator is parked on '~' before the decimal point is swapped, so the two
                // replacements cannot collide when the custom characters are the default ones
                // reversed. With decimal ',' and separator '.' against a default of '.' and ',',
                // "1.234,5" becomes "1~234,5", then "1~234.5", then "1,234.5".
                char tempChar = '~';    // Temp substitute
                
                if (_separator != getDefaultGroupingSeparator()) {
                    data = data.replace(_separator, tempChar);
                }
                if (_decimalPoint != getDefaultDecimalSeparator()) {
                    data = data.replace(_decimalPoint, getDefaultDecimalSeparator());
                }
                if (_separator != getDefaultGroupingSeparator()){
                    data = data.replace(tempChar,getDefaultGroupingSeparator());
                }
		BigDecimal bigDecData;
                Number tmpData = null;
		try
		{
                    // Parsing uses the default-locale format, which is why the text was first
                    // rewritten to the default separators. Any parse failure is rethrown as a
                    // NumberFormatException.
                    tmpData = defDecimalFormat.parse(data);
		}
		catch (Exception e)
		{
			throw new NumberFormatException(e.getMessage());
		}
                // The parsed Number's toString can be in exponent form, so it is expanded to plain
                // digits before the BigDecimal is built from it.
                data = numberToString(tmpData);
		bigDecData = new BigDecimal(data);
		bigDecData = bigDecData.setScale(_digitsAfterDecimal, BigDecimal.ROUND_HALF_UP);
                
		data = bigDecData.toString();
		// BigDecimal.toString always uses '.', whatever the locale, so '.' is looked up here and
		// mapped to _decimalPoint further down.
		int pointPos = data.indexOf('.');
		if (pointPos == -1)
		{
			data += ".";
			pointPos = data.indexOf('.');
		}
		// Pads the fraction with zeros up to _digitsAfterDecimal. With 2 digits, "12" becomes
		// "12.00" and "12.5" becomes "12.50".
		while ((data.length() - pointPos) <= _digitsAfterDecimal)
		{
			data += String.valueOf(0);
		}
                if (_decimalPoint != '.') {
                    data = data.replace('.',_decimalPoint);
                }
		newData.setLength(0);
		newData.append(data);
	}

    /**
     * IMPLEMENTATION NOTE. Used by scale() to format a number not in scientific notation.
     *
     * @param num a number, possibly in scientific notation, like 1.23E+3
     * @return the same number, formatted without scientific notation, like 1230
     */
    public static String numberToString(Number num) {
        // The mantissa is expected to hold a '.' before the 'E', as Double.toString produces. For
        // 1.23E+3 the fraction "23" is padded to "230" and the result is "1230". For 1.5E-3 the
        // result is "0.0015".
        String data = num.toString().toUpperCase();
        int ePos = data.indexOf('E');
        if (ePos!=-1) {
            int pointPos = data.indexOf('.');
            String powerStr = data.substring(ePos + 1);
            int power = (new Integer(powerStr)).intValue();
            StringBuffer buf = new StringBuffer();
            if (power >= 0) {
                buf.append(data.substring(0,pointPos));
                String fracString = data.substring(pointPos + 1,ePos);
                while (power > fracString.length()) {
                    fracString += String.valueOf(0);
                }
                buf.append(
                     fracString.substring(0, power));
                if(fracString.length()>power) {
                    buf.append('.');
                    buf.append(fracString.substring(power));
                }
            }else {
                buf.append(0);
                buf.append('.');
                power = Math.abs(power);
                StringBuffer zeros = new StringBuffer();
                    while (power - 1 > zeros.length()) {
                    zeros.append(0);
                }
                buf.append(zeros);
                buf.append(data.substring(0,pointPos));
                String fracString = data.substring(pointPos + 1,ePos);
                buf.append(fracString);
            }
            data = buf.toString();
        }
        return data;
    }

	/**
	 * Delete a character in-place.
	 *
	 * @param data String to remove character from.
	 * @param pos position to remove.
	 */
	void deleteChar(StringBuffer data, int pos)
	{
		int len = data.length();
		// Positions outside the text are ignored.
		if ((pos < 0) || (pos >= len))
		{
			return;
		}
		String s = data.toString();
		data.insert(0, s.substring(0, pos) + (pos < len - 1 ? s.substring(pos + 1) : ""));
		data.setLength(len - 1);
	}

	/**
	 * Useful method in case you can't trust the static DecimalFormatSymbols class.
	 *
	 * @return the DECIMAL SEPARATOR for the default locale.
	 */
	public static char getDefaultDecimalSeparator()
	{
		return (defDecimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
	}

	/**
	 * Useful method in case you can't trust the static DecimalFormatSymbols class.
	 *
	 * @return the GROUPING SEPARATOR for the default locale.
	 */
	public static char getDefaultGroupingSeparator()
	{
		return (defDecimalFormat.getDecimalFormatSymbols().getGroupingSeparator());
	}


	int waiting = 0;

	boolean _commas = true;	// desired format options
	boolean _currencySymbolLeads = true;
	boolean _ATMmode = false;
	String _currencySymbol = "";
	char _decimalPoint = getDefaultDecimalSeparator();
	char _separator = getDefaultGroupingSeparator();
	int _digitsAfterDecimal = 2;
	boolean _wasBackSpace = false;
	/**
	 * The default-locale format is captured once when the class loads, and its symbols and
	 * grouping size are used by every instance.
	 */
	private static DecimalFormat defDecimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	private static boolean debug = false;

}
