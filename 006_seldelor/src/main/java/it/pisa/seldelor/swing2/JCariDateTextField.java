package it.pisa.seldelor.swing2;

import java.util.Calendar;

/**
 * Campo data gg/mm/aaaa: un JCariTextField con la maschera "99/99/9999". Il testo senza maschera
 * di una data vuota comincia con '_' o '/' (es. "/__/"); getJdbcdate e setJdbcdate leggono e
 * scrivono la data nel formato JDBC aaaa-mm-gg.
 */
public class JCariDateTextField extends JCariTextField {

	private static final long serialVersionUID = 1L;

	public JCariDateTextField() {
		super();
		setMask("99/99/9999");
		setDatatype(datetype);
	}

	/**
	 * La data mostrata come aaaa-mm-gg; "" se la data non e' completa o non esiste.
	 */
	public String getJdbcdate() {
		String d = getMatchedText(getText());
		if (d.indexOf('_') >= 0) {
			return "";
		}
		String jdbc = d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			f.parse(jdbc);
			return jdbc;
		} catch (java.text.ParseException e) {
			return "";
		}
	}

	/**
	 * Mostra una data aaaa-mm-gg (anche seguita dall'ora, come un Timestamp) come gg/mm/aaaa; null
	 * o "" mostrano la maschera vuota, ogni altro testo passa per la maschera cosi' com'e'.
	 */
	public void setJdbcdate(String data) {
		if (data == null || data.trim().equals("")) {
			setText("__/__/____");
		} else if (data.length() >= 10 && data.charAt(4) == '-' && data.charAt(7) == '-') {
			setText(data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4));
		} else {
			setText(data);
		}
	}

	/**
	 * Completa una data scritta in parte: giorno e mese di una cifra prendono lo zero davanti,
	 * mese e anno mancanti sono quelli di oggi, un anno di due cifre e' del 2000.
	 * Esempio (nel 2024): "5_/3_/____" diventa "05/03/2024", "12/03/10__" diventa "12/03/2010".
	 * Un campo senza giorno resta com'e'.
	 */
	public void terminaData() {
		String d = getMatchedText(getText());
		String gg = d.substring(0, 2).replace('_', ' ').trim();
		String mm = d.substring(3, 5).replace('_', ' ').trim();
		String aaaa = d.substring(6, 10).replace('_', ' ').trim();
		if (gg.length() == 0) {
			return;
		}
		Calendar oggi = Calendar.getInstance();
		if (gg.length() == 1) {
			gg = "0" + gg;
		}
		if (mm.length() == 0) {
			mm = String.valueOf(oggi.get(Calendar.MONTH) + 1);
		}
		if (mm.length() == 1) {
			mm = "0" + mm;
		}
		if (aaaa.length() == 0) {
			aaaa = String.valueOf(oggi.get(Calendar.YEAR));
		} else if (aaaa.length() <= 2) {
			aaaa = String.valueOf(2000 + Integer.parseInt(aaaa));
		}
		if (aaaa.length() == 4) {
			setText(gg + "/" + mm + "/" + aaaa);
		}
	}
}
