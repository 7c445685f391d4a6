package it.pisa.seldelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Una data senza ora, costruita da stringhe di 8 cifre.
 * Formati (parametro fmt): 0 = ggmmaaaa, 1 = aaaammgg.
 * Le date da confrontare (confrontaConDt, isUguOSucc, isPrecedente, contaGgOggiValeUno)
 * si passano sempre come aaaammgg.
 */
public class DataWI {

	private static final String[] FORMATI = { "ddMMyyyy", "yyyyMMdd" };
	private static final String[] FORMATI_BARRA = { "dd/MM/yyyy", "yyyy/MM/dd" };
	private static final String[] FORMATI_TRATTINO = { "dd-MM-yyyy", "yyyy-MM-dd" };

	private static final long MS_GIORNO = 24L * 60 * 60 * 1000;

	/** Mezzanotte del giorno rappresentato. */
	private final Date data;

	/**
	 * La data di oggi.
	 */
	public DataWI() {
		this(new Date());
	}

	/**
	 * @param ggmmaaaa data di 8 cifre, es. "31122010"
	 */
	public DataWI(String ggmmaaaa) {
		this(ggmmaaaa, 0);
	}

	/**
	 * @param dt data di 8 cifre nel formato fmt
	 * @param fmt 0 = ggmmaaaa, 1 = aaaammgg
	 * @throws IllegalArgumentException se dt non e' una data valida nel formato
	 */
	public DataWI(String dt, int fmt) {
		this.data = parse(dt, FORMATI[fmt]);
	}

	/**
	 * Il giorno di d (java.util.Date o java.sql.Date); l'ora viene scartata.
	 */
	public DataWI(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		this.data = c.getTime();
	}

	private static Date parse(String dt, String formato) {
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setLenient(false);
		try {
			if (dt == null || dt.length() != formato.length()) {
				throw new ParseException(dt, 0);
			}
			return sdf.parse(dt);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data non valida: '" + dt + "' (formato " + formato + ")");
		}
	}

	/**
	 * Vero se dt e' una data valida scritta come gg/mm/aaaa, gg-mm-aaaa, aaaa-mm-gg o aaaa/mm/gg.
	 * Null o stringa vuota danno false.
	 */
	public static boolean validaData(String dt) {
		if (dt == null) {
			return false;
		}
		String s = dt.trim();
		String[] formati = { "dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "yyyy/MM/dd" };
		for (int i = 0; i < formati.length; i++) {
			if (s.length() != formati[i].length()) {
				continue;
			}
			try {
				parse(s, formati[i]);
				return true;
			} catch (IllegalArgumentException e) {
				// si prova il formato successivo
			}
		}
		return false;
	}

	public java.sql.Date getSqlDate() {
		return new java.sql.Date(data.getTime());
	}

	/**
	 * La data come 8 cifre: fmt 0 = ggmmaaaa, 1 = aaaammgg.
	 */
	public String getString(int fmt) {
		return new SimpleDateFormat(FORMATI[fmt]).format(data);
	}

	/**
	 * La data con le barre: fmt 0 = gg/mm/aaaa, 1 = aaaa/mm/gg.
	 */
	public String getFormattedString(int fmt) {
		return new SimpleDateFormat(FORMATI_BARRA[fmt]).format(data);
	}

	/**
	 * La data con i trattini: fmt 0 = gg-mm-aaaa, 1 = aaaa-mm-gg (il formato JDBC).
	 */
	public String getFormattedString2(int fmt) {
		return new SimpleDateFormat(FORMATI_TRATTINO[fmt]).format(data);
	}

	/**
	 * Confronta questa data con aaaammgg.
	 * @return 0 se uguali, 1 se questa e' successiva, 2 se questa e' precedente
	 */
	public int confrontaConDt(String aaaammgg) {
		int c = data.compareTo(parse(aaaammgg, FORMATI[1]));
		if (c == 0) {
			return 0;
		}
		return c > 0 ? 1 : 2;
	}

	/**
	 * Vero se questa data e' uguale o successiva ad aaaammgg.
	 */
	public boolean isUguOSucc(String aaaammgg) {
		return confrontaConDt(aaaammgg) != 2;
	}

	/**
	 * Vero se questa data e' precedente ad aaaammgg.
	 */
	public boolean isPrecedente(String aaaammgg) {
		return confrontaConDt(aaaammgg) == 2;
	}

	/**
	 * Giorni da questa data ad aaaammgg contando entrambi gli estremi: lo stesso giorno vale 1.
	 * Se aaaammgg e' precedente il risultato e' zero o negativo.
	 */
	public int contaGgOggiValeUno(String aaaammgg) {
		Date fine = parse(aaaammgg, FORMATI[1]);
		// l'arrotondamento assorbe l'ora in piu' o in meno dei cambi d'ora legale
		return (int) Math.round((fine.getTime() - data.getTime()) / (double) MS_GIORNO) + 1;
	}

	/**
	 * Una nuova data spostata di gg giorni (anche negativi); questa resta invariata.
	 */
	public DataWI aggiungiGg(int gg) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.add(Calendar.DATE, gg);
		return new DataWI(c.getTime());
	}
}
