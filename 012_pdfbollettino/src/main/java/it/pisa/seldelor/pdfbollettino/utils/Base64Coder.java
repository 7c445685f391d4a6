package it.pisa.seldelor.pdfbollettino.utils;

import java.util.Base64;

/**
 * Base64 of the documents sent to and returned by the PDF service.
 */
public class Base64Coder {

	/**
	 * Plain Base64, with no line breaks.
	 */
	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped.
	 */
	public static byte[] decode(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
