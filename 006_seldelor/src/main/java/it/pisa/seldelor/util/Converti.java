package it.pisa.seldelor.util;

import java.math.BigDecimal;

/**
 * Converte un importo in lettere, come si scrive sui bollettini:
 * la parte intera in lettere, una barra e i centesimi in cifre.
 * Esempio: 1234.5 da "milleduecentotrentaquattro/50".
 */
public class Converti {

	private static final String[] UNITA = { "zero", "uno", "due", "tre", "quattro", "cinque", "sei", "sette",
			"otto", "nove", "dieci", "undici", "dodici", "tredici", "quattordici", "quindici", "sedici",
			"diciassette", "diciotto", "diciannove" };

	private static final String[] DECINE = { "", "", "venti", "trenta", "quaranta", "cinquanta", "sessanta",
			"settanta", "ottanta", "novanta" };

	public Converti() {
	}

	/**
	 * @param importo l'importo in euro; viene arrotondato al centesimo
	 * @return l'importo in lettere con i centesimi in cifre, es. "ventuno/05"
	 */
	public String get(Double importo) {
		BigDecimal bd = new BigDecimal(importo.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
		String segno = "";
		if (bd.signum() < 0) {
			segno = "meno";
			bd = bd.negate();
		}
		long interi = bd.longValue();
		int centesimi = bd.subtract(new BigDecimal(interi)).movePointRight(2).intValue();
		String cc = centesimi < 10 ? "0" + centesimi : String.valueOf(centesimi);
		String parole = interi == 0 ? UNITA[0] : lettere(interi);
		if (interi > 3 && interi % 10 == 3 && interi % 100 != 13) {
			// ventitré, milletré: il "tre" finale di un numero composto vuole l'accento
			parole = parole.substring(0, parole.length() - 3) + "tr\u00e9";
		}
		return segno + parole + "/" + cc;
	}

	/**
	 * Un numero maggiore di zero in lettere.
	 */
	private String lettere(long n) {
		StringBuffer sb = new StringBuffer();
		long miliardi = n / 1000000000L;
		long milioni = (n / 1000000L) % 1000;
		long migliaia = (n / 1000L) % 1000;
		int resto = (int) (n % 1000);

		if (miliardi > 0) {
			sb.append(miliardi == 1 ? "unmiliardo" : lettere(miliardi) + "miliardi");
		}
		if (milioni > 0) {
			sb.append(milioni == 1 ? "unmilione" : centinaia((int) milioni) + "milioni");
		}
		if (migliaia > 0) {
			sb.append(migliaia == 1 ? "mille" : centinaia((int) migliaia) + "mila");
		}
		if (resto > 0) {
			sb.append(centinaia(resto));
		}
		return sb.toString();
	}

	/**
	 * Da 1 a 999 in lettere.
	 */
	private String centinaia(int n) {
		StringBuffer sb = new StringBuffer();
		int c = n / 100;
		int r = n % 100;
		if (c > 0) {
			sb.append(c == 1 ? "cento" : UNITA[c] + "cento");
		}
		if (r > 0) {
			String dec;
			if (r < 20) {
				dec = UNITA[r];
			} else {
				int d = r / 10;
				int u = r % 10;
				dec = DECINE[d];
				if (u == 1 || u == 8) {
					// ventuno, ventotto: la decina perde la vocale finale
					dec = dec.substring(0, dec.length() - 1);
				}
				if (u > 0) {
					dec += UNITA[u];
				}
			}
			sb.append(dec);
		}
		return sb.toString();
	}
}
