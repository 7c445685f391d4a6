/*
 * Converts numbers and dates between text forms: it rounds or truncates decimal strings, groups
 * thousands with dots and writes decimals with a comma, reads day-first or year-first dates into
 * the format keys declared below, and works out ages and weekday positions. getDateFromIta and
 * getDateFromJDBC split a date into day, month, year and time text and pass them to getFormatted,
 * which checks and rebuilds them. getEuroFormat chains fromScientToDec, round2Dec and sepMigliaia,
 * and the double SetVisualNumber relies on getNumberRound. Every method works only on its
 * arguments, and none reads instance state.
 */
package it.pisa.seldelor.util;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class NumberDateFormat {
	/**
	 * These are format keys, not SimpleDateFormat patterns: getFormatted compares its formato
	 * argument to their values with equals, so a caller can pass the constant or the same literal
	 * text. The fields are public and not final, so reassigning one changes which text
	 * getFormatted accepts.
	 */
	public static String DATE_ITA_SHORT = "DD/MM/YY";
	public static String DATE_ITA_LONG = "DD/MM/YYYY";
	public static String DATE_ITA_MINUS_SHORT = "DD-MM-YY";
	public static String DATE_ITA_MINUS_LONG = "DD-MM-YYYY";
	public static String DATE_ITA_WITH_TIME_SHORT = "DD/MM/YY HH24:MI";
	public static String DATE_ITA_WITH_TIME_LONG = "DD/MM/YYYY HH24:MI";
	public static String DATE_ITA_MINUS_WITH_TIME_SHORT = "DD-MM-YY HH24:MI";
	public static String DATE_ITA_MINUS_WITH_TIME_LONG = "DD-MM-YYYYY HH24:MI";
	public static String DATE_ITA_ONLY_TIME = "HH24:MI";

	/**
	 * These are year-first keys for the same lookup; DATE_JDBC_DDMMMYY writes the month as a
	 * three-letter abbreviation.
	 */
	public static String DATE_JDBC_SHORT = "YY-MM-DD";
	public static String DATE_JDBC_LONG = "YYYY-MM-DD";
	public static String DATE_JDBC_WITH_TIME_LONG = "YYYY-MM-DD HH24:MI";
	public static String DATE_JDBC_WITH_TIME_SHORT = "YY-MM-DD HH24:MI";
	public static String DATE_JDBC_ONLY_TIME = "HH24:MI";
	public static String DATE_JDBC_DDMMMYY = "DD-MMM-YY";

	/**
	 * Uses '.' both as the input separator and the output separator.
	 */
	public static String getNumberRound(String numero, int posizione) {
		return getNumberRound(numero, posizione, ".", ".");
	}

	/**
	 * Rounds half-up to posizione decimals by working on the text, so no floating-point error
	 * creeps in. Inputs without a separator, inputs with a single zero decimal, and inputs that
	 * already have few enough decimals all return early, mostly unchanged.
	 */
	public static String getNumberRound(String numero, int posizione, String charSep, String charSepResult) {
		String intero = "";
		String decimale = "";
		String result = "";

		int posVirgola = 0;
		int lunghezza = 0;
		int number = 0;
		BigInteger number2 = null;

		// A negative number of places yields null rather than a string.
		if(posizione < 0) return null;

		posVirgola = numero.indexOf(charSep);

		// A whole number such as "12" comes back as given.
		if(posVirgola < 0) return numero;

		intero = numero.substring(0, posVirgola);
		decimale = numero.substring(posVirgola + 1);
		lunghezza = decimale.length();

		// A lone zero decimal is dropped, so "7.0" gives "7".
		if(lunghezza == 1 && Integer.parseInt(decimale) == 0) return intero;

		// With no more digits than requested, nothing is padded: "12.3" with 2 places stays
		// "12.3".
		if(lunghezza < posizione + 1) return numero;
		// Zero places cuts the decimals without rounding, so "12.9" gives "12".
		if(posizione == 0) return intero;

		// Only the digit just after the kept ones decides the rounding; 5 to 9 round up.
		number = Integer.parseInt(decimale.substring(posizione, posizione + 1));
		if(number > 4) {
			number = Integer.parseInt(decimale.substring(posizione - 1, posizione));
			number++;
			// When there is no carry, only the last kept digit changes: "12.345" with 2 places
			// gives 4+1=5 and so "12.35".
			if(number<10) {
				result = new StringBuffer(intero).append(charSepResult).append(decimale.substring(0, posizione - 1)).append(number).toString();
			} else {
				// A carry is handled by joining the integer and kept decimals into one BigInteger
				// and moving one unit away from zero. For example, "1.995" gives 199+1=200, which
				// is split back into "2" and "00" to make "2.00", and "-1.995" gives "-2.00".
				number2 = new BigInteger(new StringBuffer(intero).append(decimale.substring(0, posizione)).toString());
				number2 = number2.add(new BigInteger(number2.signum() < 0 ? "-1" : "1"));
				result = number2.toString();
				lunghezza = result.length();
				decimale = result.substring(lunghezza - posizione);
				intero = result.substring(0, lunghezza - posizione);
				result = new StringBuffer(intero).append(charSepResult).append(decimale).toString();
			}
		} else
			result = new StringBuffer(intero).append(charSepResult).append(decimale.substring(0, posizione)).toString();
		return result;
	}

	/**
	 * Returns the whole part of any object by cutting its text at the first '.', so 12.7 gives 12
	 * and null gives 0. Text that isn't an int throws NumberFormatException.
	 */
	public static int getIntPart(Object campo) {
		int ret = 0;
		if(campo != null) {
			String conta = new StringBuffer().append(campo).toString();
			if(conta.indexOf(".") != -1) conta = conta.substring(0, conta.indexOf("."));
			ret = Integer.parseInt(conta);
		}
		return ret;
	}


	/**
	 * Both arguments must be year-first text with the year at 0-4, the month at 5-7 and the day at
	 * 8-10. The age is the difference in years.
	 */
	public static int getAge(String dataold, String datanew) {
		int eta = 0;
		int tempeta = 0;

		int[] datavecchia = new int[3];
		Integer giorno = new Integer(dataold.substring(8, 10));
		datavecchia[0] = giorno.intValue();
		Integer mese = new Integer(dataold.substring(5, 7));
		datavecchia[1] = mese.intValue();
		Integer anno = new Integer(dataold.substring(0, 4));
		datavecchia[2] = anno.intValue();

		int[] datanuova = new int[3];
		Integer day = new Integer(datanew.substring(8, 10));
		datanuova[0] = day.intValue();
		Integer mounth = new Integer(datanew.substring(5, 7));
		datanuova[1] = mounth.intValue();
		Integer year = new Integer(datanew.substring(0, 4));
		datanuova[2] = year.intValue();

		tempeta = datanuova[2] - datavecchia[2];

		// The year difference drops by one when the later date's month, or its day in the same
		// month, hasn't reached the earlier date's. So month 5 day 19 against month 5 day 20 turns
		// a difference of 30 into 29.
		if(datanuova[1] < datavecchia[1]) {
			tempeta--;
		} else if(datanuova[1] == datavecchia[1]) {
			if(datanuova[0] < datavecchia[0]) tempeta--;
		}

		eta = tempeta;
		return eta;
	}


	/**
	 * Builds the text "0101" followed by the current four-digit year, turns it into a date through
	 * DataWI, and then subtracts age whole years.
	 */
	public static java.sql.Date getBirtdayDate(int age) {
		GregorianCalendar DefGreg;
		DataWI dataWI;
		java.sql.Date df;
		String datasystem = getJdbcSystemDate();
		String datasistema = new StringBuffer("0101").append(datasystem.substring(0, 4)).toString();
		dataWI = new DataWI(datasistema);
		DefGreg = new GregorianCalendar();
		DefGreg.setTime(dataWI.getSqlDate());
		DefGreg.add(GregorianCalendar.YEAR, -age);
		df = new java.sql.Date(DefGreg.getTime().getTime());
		return df;
	}

	/**
	 * Both arguments are expected as ten-character day-first text with separators at positions 2
	 * and 5. The first is rebuilt as day, month, year digits and the second as year, month, day
	 * digits before DataWI compares them. Null input or input of another length returns -1.
	 */
	public static int dateCompare(String data_inizio, String data_fine) {
		if(data_inizio != null && data_fine != null) {
			if(data_inizio.length() == 10 && data_fine.length() == 10) {
				String dt_inizio = new StringBuffer(data_inizio.substring(0, 2)).append(data_inizio.substring(3, 5)).append(data_inizio.substring(6, 10)).toString();
				DataWI dataINIZIO = new DataWI(dt_inizio);
				String dt_fine = new StringBuffer(data_fine.substring(6, 10)).append(data_fine.substring(3, 5)).append(data_fine.substring(0, 2)).toString();
				return dataINIZIO.confrontaConDt(dt_fine);
			} else
				return -1;
		} else
			return -1;
	}

	/**
	 * Gives today's date as yyyy-MM-dd in the default time zone. A new formatter is made on each
	 * call, so no formatter is shared between threads.
	 */
	public static String getJdbcSystemDate() {
		java.util.Date d = new Date();
		SimpleDateFormat local_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return local_dateFormat.format(d);
	}

	/**
	 * Removes every '.' and then turns the first ',' into '.', so "1.234,56" becomes "1234.56".
	 * Null or blank input gives "0.00".
	 */
	public static String cutThousandSeparator(String numero) throws Exception {
		String newNum = "0.00";
		if(numero != null && !numero.trim().equals("")) {
			int pos = 0;
			while((pos = numero.indexOf(".")) >= 0) {
				numero = new StringBuffer(numero).replace(pos, pos + 1, "").toString();
			}
			// A comma at index 0 isn't converted, so ",5" stays ",5".
			if((pos = numero.indexOf(",")) > 0) {
				numero = new StringBuffer(numero).replace(pos, pos + 1, ".").toString();
			}
			newNum = numero;
			return newNum;
		} else
			return newNum;
	}

	/**
	 * Reads day-first text (dd?mm?yyyy) and returns a Monday-based weekday index from 0 to 6; the
	 * month is lowered by one because Calendar months start at zero.
	 */
	public static int getPosInSett(String dtG) {
		GregorianCalendar gCalAppo = new GregorianCalendar(Integer.parseInt(dtG.substring(6, 10)), Integer.parseInt(dtG.substring(3, 5)) - 1, Integer.parseInt(dtG.substring(0, 2)));
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 2 maps Monday to 0 and
		// Saturday to 5, and the -1 left for Sunday becomes 6.
		int ggInSett = (gCalAppo.get(Calendar.DAY_OF_WEEK)) - 2;
		return (ggInSett == -1) ? 6 : ggInSett;
	}

	/**
	 * Turns a count of minutes into "HH.MM" text, so 135 gives 2 hours and 15 minutes, or "02.15".
	 * Null or blank input gives "00.00", and text that isn't a number throws
	 * NumberFormatException.
	 */
	public static String getHhMmTime(String numero) throws Exception {
		if(numero == null) return "00.00";
		if(numero.trim().equals("")) return "00.00";

		int contaH = 0;
		long num = new Long(numero).longValue();
		// Whole hours are counted by subtracting 60 repeatedly. The hours are not capped, so 6000
		// minutes gives "100.00".
		while(num >= 60) {
			contaH++;
			num = num - 60;
		}

		numero = new StringBuffer(((contaH > 9) ? ("" + contaH) : ("0" + contaH))).append(".").append(((num > 9) ? ("" + num) : ("0" + num))).toString();
		return numero;
	}

	/**
	 * Has the same early returns as getNumberRound but simply cuts to posizione decimals, so
	 * "12.349" with 2 places gives "12.34".
	 */
	public static String getNumberTrunc(String numero, int posizione, String charSep, String charSepResult) {
		String intero = "";
		String decimale = "";
		String result = "";

		int posVirgola = 0;
		int lunghezza = 0;
		int number = 0;

		if(posizione < 0) return null;

		posVirgola = numero.indexOf(charSep);

		if(posVirgola < 0) return numero;

		intero = numero.substring(0, posVirgola);
		decimale = numero.substring(posVirgola + 1);
		lunghezza = decimale.length();

		if(lunghezza == 1 && Integer.parseInt(decimale) == 0) return intero;

		if(lunghezza < posizione + 1) return numero;
		if(posizione == 0) return intero;


		result = new StringBuffer(intero).append(charSepResult).append(decimale.substring(0, posizione)).toString();
		return result;
	}

	/**
	 * Reads day-first text by collecting runs of digits: each non-digit character ends the current
	 * field, in the order day, month, year. After the third separator the rest of the string is
	 * kept as the time, untouched.
	 */
	public static String getDateFromIta(String data, String formato) {
		String result = null;
		String giorno = "";
		String mese = "";
		String anno = "";
		String time = "";
		int i = 0;
		int j = 0;
		char tmp;
		StringBuffer attuale = new StringBuffer();

		// Any non-digit counts as a separator, so '/', '-', '.' or a space all work. The fields
		// keep their own width, since nothing is zero-padded here.
		while(i < data.length() && j < 3) {
			tmp = data.charAt(i++);
			if(tmp >= '0' && tmp <= '9') {
				attuale.append(tmp);
			} else {
				if(j == 2) {
					anno = attuale.toString();
				} else if(j == 1) {
					mese = attuale.toString();
				} else if(j == 0) {
					giorno = attuale.toString();
				}
				j++;
				attuale.setLength(0);
			}
		}

		// Three separators mean text followed the year, as in "dd/mm/yyyy hh:mi", where the space
		// is the third separator. Otherwise the loop ran out of characters while the year was
		// still being collected.
		if(j == 3) {
			time = data.substring(i);
		} else {
			anno = attuale.toString();
		}

		result = getFormatted(giorno, mese, anno, time, formato);
		return result;
	}

	/**
	 * Works like getDateFromIta, but the fields arrive as year, month, day.
	 */
	public static String getDateFromJDBC(String data, String formato) {
		String result = null;
		String giorno = "";
		String mese = "";
		String anno = "";
		String time = "";
		int i = 0;
		int j = 0;
		char tmp;
		StringBuffer attuale = new StringBuffer();

		while(i < data.length() && j < 3) {
			tmp = data.charAt(i++);
			if(tmp >= '0' && tmp <= '9') {
				attuale.append(tmp);
			} else {
				if(j == 0) {
					anno = attuale.toString();
				} else if(j == 1) {
					mese = attuale.toString();
				} else if(j == 2) {
					giorno = attuale.toString();
				}
				j++;
				attuale.setLength(0);
			}
		}

		if(j == 3) {
			time = data.substring(i);
		} else {
			giorno = attuale.toString();
		}

		result = getFormatted(giorno, mese, anno, time, formato);
		return result;
	}

	/**
	 * Returns null when the day is above 31, the month above 12, or any field isn't an int,
	 * including an empty field. A format that matches no key gives "".
	 */
	private static String getFormatted(String giorno, String mese, String anno, String time, String formato) {
		String result = "";
		int i, m;
		try {
			i = Integer.parseInt(giorno);
			if(i > 31) throw new NumberFormatException();
			m = Integer.parseInt(mese);
			if(m > 12) throw new NumberFormatException();
			// From here i holds the year, while m keeps the month for the DDMMMYY branch.
			i = Integer.parseInt(anno);
		} catch (NumberFormatException e) {
			return null;
		}

		// Two-digit years pivot at 30: 25 becomes 2025 and 85 becomes 1985. A year of 100 or more
		// stays as given.
		if(i < 30) {
			i += 2000;
			anno = new StringBuffer().append(i).toString();
		} else if(i < 100) {
			i += 1900;
			anno = new StringBuffer().append(i).toString();
		}

		// Short forms keep what follows the first two year characters, which for a four-digit year
		// is the last two digits.
		if(formato.equals(DATE_ITA_SHORT)) {
			result = new StringBuffer(giorno).append("/").append(mese).append("/").append(anno.substring(2)).toString();
		} else if(formato.equals(DATE_ITA_LONG)) {
			result = new StringBuffer(giorno).append("/").append(mese).append("/").append(anno).toString();
		} else if(formato.equals(DATE_ITA_MINUS_SHORT)) {
			result = new StringBuffer(giorno).append("-").append(mese).append("-").append(anno.substring(2)).toString();
		} else if(formato.equals(DATE_ITA_MINUS_LONG)) {
			result = new StringBuffer(giorno).append("-").append(mese).append("-").append(anno).toString();
		} else if(formato.equals(DATE_ITA_WITH_TIME_SHORT)) {
			result = new StringBuffer(giorno).append("/").append(mese).append("/").append(anno.substring(2)).append(" ").append(time).toString().trim();
		} else if(formato.equals(DATE_ITA_WITH_TIME_LONG)) {
			result = new StringBuffer(giorno).append("/").append(mese).append("/").append(anno).append(" ").append(time).toString();
		} else if(formato.equals(DATE_ITA_MINUS_WITH_TIME_SHORT)) {
			result = new StringBuffer(giorno).append("-").append(mese).append("-").append(anno.substring(2)).append(" ").append(time).toString().trim();
		} else if(formato.equals(DATE_ITA_MINUS_WITH_TIME_LONG)) {
			result = new StringBuffer(giorno).append("-").append(mese).append("-").append(anno).append(" ").append(time).toString().trim();
		} else if(formato.equals(DATE_ITA_ONLY_TIME)) {
			result = time;
		} else if(formato.equals(DATE_JDBC_SHORT)) {
			result = new StringBuffer(anno.substring(2)).append("-").append(mese).append("-").append(giorno).toString();
		} else if(formato.equals(DATE_JDBC_LONG)) {
			result = new StringBuffer(anno).append("-").append(mese).append("-").append(giorno).toString();
		} else if(formato.equals(DATE_JDBC_WITH_TIME_LONG)) {
			result = new StringBuffer(anno).append("-").append(mese).append("-").append(giorno).append(" ").append(time).toString();
		} else if(formato.equals(DATE_JDBC_WITH_TIME_SHORT)) {
			result = new StringBuffer(anno.substring(2)).append("-").append(mese).append("-").append(giorno).append(" ").append(time).toString();
		} else if(formato.equals(DATE_JDBC_ONLY_TIME)) {
			result = time;
		} else if(formato.equals(DATE_JDBC_DDMMMYY)) {
			// Each abbreviation takes three characters, so month m starts at (m-1)*3; month 3, for
			// example, reads characters 6 to 8.
			i = (m - 1) * 3;
			result = new StringBuffer(giorno).append("-").append("GENFEBMARAPRMAGGIULUGAGOSETOTTNOVDIC".substring(i, i + 3)).append("-").append(anno.substring(2)).toString();
		}
		return result;
	}

	/**
	 * Swaps the decimal mark in one direction only. If a comma appears after index 0, every comma
	 * becomes a dot; otherwise every dot becomes a comma. So "1,5" gives "1.5", "1.5" gives "1,5",
	 * and "1.234,5" gives "1.234.5".
	 */
	public static String scambiaPuntoEVirgola(String toConvert) {
		String app = "";
		if(toConvert == null) return toConvert;

		if(toConvert.indexOf(",") > 0)
			app = toConvert.replace(',', '.');
		else
			app = toConvert.replace('.', ',');
		return app;
	}

	/**
	 * Groups the integer part with dots and keeps any comma decimals. For example, "-1234567,89"
	 * splits into the sign "-", ",89" and "1234567", which becomes "-1.234.567,89". A ",0" ending
	 * is dropped, and null or the text "null" gives "".
	 */
	public static String SetVisualNumber(String toNumber) {
		String app = "";
		int i = 0;
		boolean find = true;
		String segno = "";
		String virgola = "";

		if(toNumber == null || toNumber.equals("null")) toNumber = "";

		i = toNumber.indexOf(",");
		if(i > 0) virgola = toNumber.substring(i);
		if(virgola.equals(",0")) virgola = "";
		if(i > 0) toNumber = toNumber.substring(0, i);
		i = toNumber.indexOf("-");
		if(i == 0) {
			segno = toNumber.substring(0, i + 1);
			toNumber = toNumber.substring(i + 1);
		}
		i = toNumber.length();
		if(i <= 3) {
			app = toNumber;
			find = false;
		}
		// Peels three digits at a time off the right and prefixes each group with '.', until three
		// or fewer digits remain to lead the result.
		while(find) {
			app = new StringBuffer(".").append(toNumber.substring(i - 3)).append(app).toString();
			toNumber = toNumber.substring(0, i - 3);
			i = toNumber.length();
			if(i <= 3) {
				find = false;
				app = new StringBuffer(toNumber).append(app).toString();
			}
		}
		return new StringBuffer(segno).append(app).append(virgola).toString();
	}

	/**
	 * Formats a double with grouping dots and comma decimals, reading the digits from Double's
	 * text form, which uses '.'. One decimal is padded to two, so 1234.5 gives "1.234,50"; longer
	 * decimals are rounded to two places.
	 */
	public static String SetVisualNumber(double Number) {
		String toNumber = new StringBuffer().append(Number).toString();
		String app = "";
		String result = "";
		int i = 0;
		boolean find = true;
		String segno = "";
		String virgola = "";

		i = toNumber.indexOf(".");
		if(i > 0) virgola = new StringBuffer(",").append(toNumber.substring(i + 1)).toString();
		if(virgola.equals(",0")) virgola = "";
		if(i > 0) toNumber = toNumber.substring(0, i);

		i = toNumber.indexOf("-");
		if(i == 0) {
			segno = toNumber.substring(0, i + 1);
			toNumber = toNumber.substring(i + 1);
		}
		result = toNumber;
		// A decimal part longer than ",dd" is rounded through getNumberRound with ',' on both
		// sides. The integer digits are taken back from its result because a carry can change
		// them: 1234.995 becomes "1235,00".
		if(virgola.length() > 3) {
			result = getNumberRound(new StringBuffer(result).append(virgola).toString(), 2, ",", ",");
			virgola = result.substring(result.indexOf(","));
			if(result.indexOf(",") > 0) toNumber = result.substring(0, result.indexOf(","));
		} else if(!(virgola.equals("")) && virgola.length() < 3)
			virgola = new StringBuffer(virgola).append("0").toString();
		i = toNumber.length();
		if(i <= 3) {
			app = toNumber;
			find = false;
		}
		while(find) {
			app = new StringBuffer(".").append(toNumber.substring(i - 3)).append(app).toString();
			toNumber = toNumber.substring(0, i - 3);
			i = toNumber.length();
			if(i <= 3) {
				find = false;
				app = new StringBuffer(toNumber).append(app).toString();
			}
		}
		return new StringBuffer(segno).append(app).append(virgola).toString();
	}

	/**
	 * Rebuilds word with each occurrence of character c replaced by s. The input is trimmed first
	 * unless b is true. Null or empty input, after any trim, gives "".
	 */
	public static String replace(String word, char c, String s, boolean b) {
		String ret = "";
		if(!b && word != null) word = word.trim();
		if(word != null && !word.equals("")) {
			for(int i = 0; i < word.length(); i++) {
				char ch = word.charAt(i);
				if(ch == c) {
					ret = new StringBuffer(ret).append(s).toString();
				} else {
					ret = new StringBuffer(ret).append(ch).toString();
				}
			}
			return ret;
		} else
			return "";
	}

	/**
	 * Always trims and compares one character at a time to c, so only a one-character c can ever
	 * match.
	 */
	public static String replace(String word, String c, String s) {
		String ret = "";
		if(word != null) word = word.trim();

		if(word != null && !word.equals("")) {
			for(int i = 0; i < word.length(); i++) {
				String ch = word.substring(i, i + 1);
				if(ch.equals(c)) {
					ret = new StringBuffer(ret).append(s).toString();
				} else {
					ret = new StringBuffer(ret).append(ch).toString();
				}
			}
			return ret;
		} else
			return "";
	}

	/**
	 * Formats with the German locale's currency format but clears the positive and negative
	 * prefixes and suffixes, so no currency sign is printed and negatives get a leading '-'.
	 * Grouping and decimal marks come from the German symbols.
	 */
	public static String formatEuro(double currency) {
		NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.GERMAN);
		int maxCurrencyLength = 9;
		if(cf instanceof DecimalFormat) {
			DecimalFormat cdf = (DecimalFormat) cf;

			cdf.setPositivePrefix("");
			cdf.setNegativePrefix("-");
			cdf.setPositiveSuffix("");
			cdf.setNegativeSuffix("");

			return cdf.format(currency);
		} else {
			return (cf.format(currency));
		}

	}

	/**
	 * Null, empty or "null" text gives "". Otherwise the text is parsed as a Double with a '.'
	 * decimal, which throws NumberFormatException when the text isn't a number, and is then
	 * formatted like formatEuro(double).
	 */
	public static String formatEuro(String number) {
		if(number == null || number.equals("") || number.equals("null")) return "";

		NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.GERMAN);
		Double dou = new Double(number);
		double currency = dou.doubleValue();
		int maxCurrencyLength = 9;
		if(cf instanceof DecimalFormat) {
			DecimalFormat cdf = (DecimalFormat) cf;

			cdf.setPositivePrefix("");
			cdf.setNegativePrefix("-");
			cdf.setPositiveSuffix("");
			cdf.setNegativeSuffix("");

			return cdf.format(currency);
		} else {
			return (cf.format(currency));
		}

	}

	/**
	 * Produces "1.234,57"-style text from a '.'-decimal number such as "1234.567". It expands any
	 * exponent form first, rounds to two decimals, groups the integer part with dots and joins the
	 * decimals with a comma. Null or blank input gives "0,00".
	 */
	public static String getEuroFormat(String num) throws Exception {
		if(num == null) return "0,00";
		String s = num.trim();
		if(s.length() == 0) return "0,00";

		int posE = s.indexOf("E");

		if(posE != -1) {
			s = fromScientToDec(s, posE);
		}

		// round2Dec always returns text containing '.', so posPunto below is never -1 here.
		s = round2Dec(s);
		int posPunto = s.indexOf(".");
		String parteIntera = s.substring(0, posPunto);
		parteIntera = sepMigliaia(parteIntera);
		return new StringBuffer(parteIntera).append(",").append(s.substring(posPunto + 1)).toString();
	}

	/**
	 * Rewrites exponent text such as "1.5E3" as plain decimal text. The mantissa is split at its
	 * point, with appo holding the fraction digits, and the digits are then shifted by the
	 * exponent.
	 */
	private static String fromScientToDec(String num, int posE) throws Exception {
		String appo = "";
		int posPunto = num.indexOf(".");
		if(posPunto != -1) {
			appo = num.substring(posPunto + 1, posE);
		} else {
			posPunto = posE;
		}
		StringBuffer strBufNum = new StringBuffer(num.substring(0, posPunto));

		int espo = Integer.parseInt(num.substring(posE + 1));

		// With a negative exponent the point moves left. pos is where it lands within the unsigned
		// digits, so for "1.5E-3", pos = 1 - 0 - 3 = -2, which gives "0." followed by two zeros
		// and "15", or "0.0015".
		if(espo < 0) {
			String segno = "";
			String cifre = num.substring(0, posPunto);
			if(cifre.startsWith("-")) {
				segno = "-";
				cifre = cifre.substring(1);
			}
			cifre = cifre + appo;
			int pos = posPunto - segno.length() + espo;
			StringBuffer dec = new StringBuffer(segno);
			if(pos > 0) {
				dec.append(cifre.substring(0, pos)).append('.').append(cifre.substring(pos));
			} else {
				dec.append("0.");
				for(int k = pos; k < 0; k++) dec.append('0');
				dec.append(cifre);
			}
			return dec.append("00").toString();
		}

		// With a positive exponent the fraction digits are copied and padded with zeros, and the
		// point is placed after the espo-th of them. So "1.2345E2" becomes "123.45" and "1.5E3"
		// becomes "1500.". The "00" appended next gives the latter two decimals.
		for(int j = 0, maxLung = Math.max(appo.length(), espo); j < maxLung; j++) {
			if(j < appo.length()) {
				strBufNum.append(appo.charAt(j));
			} else {
				strBufNum.append('0');
			}
			if(j == espo - 1) strBufNum.append('.');
		}

		strBufNum.append("00");
		return strBufNum.toString();

	}

	/**
	 * Rounds half-up to exactly two decimals on the text, so the result is always "int.dd". Text
	 * without a point gets ".00", and a single decimal digit is padded, so "3.5" gives "3.50".
	 */
	private static String round2Dec(String num) throws Exception {
		int cifra3;
		String decRounded = "00";
		String parteInt = num;
		String parteDec;
		if(num == null) return "0.00";
		if(num.length() == 0) return "0.00";

		int posPunto = num.indexOf(".");
		if(posPunto != -1) {
			parteInt = num.substring(0, posPunto);
			parteDec = num.substring(posPunto + 1);
			if(parteDec.length() > 2) {
				cifra3 = Integer.parseInt(parteDec.substring(2, 3));

				// Rounding up joins the integer and two decimals into one long and moves one unit
				// away from zero: "2.995" gives 299+1=300, which is "3.00", and "-0.995" gives
				// -99-1=-100, which is "-1.00".
				if(cifra3 > 4) {
					long appo_int;
					String appo = new StringBuffer(parteInt).append(parteDec.substring(0, 2)).toString();
					appo_int = new Long(appo).longValue();
					appo_int = appo_int + (parteInt.startsWith("-") ? -1 : 1);
					// Padding to at least three digits keeps an integer digit in front of the two
					// decimals, so "0.005" gives 0+1=1, padded to "001", which is "0.01".
					appo = new StringBuffer().append(Math.abs(appo_int)).toString();
					while(appo.length() < 3) appo = "0" + appo;
					decRounded = appo.substring(appo.length() - 2);
					parteInt = new StringBuffer(appo_int < 0 ? "-" : "").append(appo.substring(0, appo.length() - 2)).toString();
				} else {
					decRounded = parteDec.substring(0, 2);
				}
			} else if(parteDec.length() > 1) {
				decRounded = parteDec;
			} else if(parteDec.length() > 0) {
				decRounded = new StringBuffer(parteDec).append("0").toString();
			}
		}
		return new StringBuffer(parteInt).append(".").append(decRounded).toString();

	}

	/**
	 * Inserts a dot before every group of three digits, counted from the right, by recursing on
	 * everything left of the last three. So "1234567" gives "1.234" + ".567". Null gives "0".
	 */
	public static String sepMigliaia(String numero) throws Exception {
		if(numero == null) return "0";
		String appo = "";
		int lung = numero.length();
		if(lung > 3) {
			appo = numero.substring(lung - 3);
			numero = new StringBuffer(sepMigliaia(numero.substring(0, lung - 3))).append(".").append(appo).toString();
		}
		return numero;
	}

	/**
	 * Takes two day-first dates. It returns -1 when either one is empty or an unfilled input mask.
	 * Otherwise it returns 1 when the later date falls after the earlier date plus one year, and 0
	 * when it falls on or before that.
	 */
	public int IsLessThanOneYear(String dta, String dtb)
	{
		boolean valid_a = (!dta.equals("") && !dta.equals("/__/") && !dta.equals("__/__/____")) ? true : false;
		boolean valid_b = (!dtb.equals("") && !dtb.equals("/__/") && !dtb.equals("__/__/____")) ? true : false;

		if(valid_a && valid_b) {
			// The key "YYYY-MM-DD" matches DATE_JDBC_LONG, so each date becomes year-first text
			// for java.sql.Date.valueOf, which throws IllegalArgumentException on text it can't
			// read.
			String data_a = NumberDateFormat.getDateFromIta(dta, "YYYY-MM-DD");
			String data_b = NumberDateFormat.getDateFromIta(dtb, "YYYY-MM-DD");
			java.sql.Date a = java.sql.Date.valueOf(data_a);
			java.sql.Date b = java.sql.Date.valueOf(data_b);

			Calendar earlier = Calendar.getInstance();
			Calendar later = Calendar.getInstance();
			if(a.compareTo(b) < 0) {
				earlier.setTime(a);
				later.setTime(b);
			} else {
				earlier.setTime(b);
				later.setTime(a);
			}
			// Adding the year to whichever date comes first makes the result the same whatever
			// order the two arguments come in.
			earlier.add(Calendar.YEAR, 1);
			if(earlier.before(later))
				return 1;
			else
				return 0;
		}

		else
			return -1;
	}

	public String formDate(Object dataI, String formato) {
		return formDate(dataI, formato, false);
	}

	/**
	 * Accepts a java.sql.Date, which is read through its yyyy-mm-dd text, or a String; any other
	 * type counts as empty. Empty input with a known format gives zero fields, such as
	 * "00/00/0000".
	 */
	public String formDate(Object dataI, String formato, boolean it) {
		String giorno = "00";
		String mese = "00";
		String anno = "0000";
		String data = "";
		if(dataI != null) {
			if(dataI instanceof java.sql.Date)
				data = ((java.sql.Date) dataI).toString();
			else if(dataI instanceof String) data = (String) dataI;
		}
		if(data != null && !data.equals("")) {
			// A separator at index 2 means day-first text and one at index 4 means year-first
			// text. Otherwise the text is read as eight compact digits: yyyymmdd, or ddmmyyyy when
			// it is true.
			if(data.charAt(2) == '-' || data.charAt(2) == '/') {
				giorno = data.substring(0, 2);
				mese = data.substring(3, 5);
				anno = data.substring(6, 10);
			} else if(data.charAt(4) == '-' || data.charAt(4) == '/') {
				giorno = data.substring(8, 10);
				mese = data.substring(5, 7);
				anno = data.substring(0, 4);
			} else {
				if(!it) {
					giorno = data.substring(6, 8);
					mese = data.substring(4, 6);
					anno = data.substring(0, 4);
				} else {
					giorno = data.substring(0, 2);
					mese = data.substring(2, 4);
					anno = data.substring(4, 8);
				}
			}

		}
		if(formato.equals("gg-mm-aaaa"))
			return new StringBuffer(giorno).append("-").append(mese).append("-").append(anno).toString();
		else if(formato.equals("aaaa-mm-gg"))
			return new StringBuffer(anno).append("-").append(mese).append("-").append(giorno).toString();
		if(formato.equals("gg/mm/aaaa"))
			return new StringBuffer(giorno).append("/").append(mese).append("/").append(anno).toString();
		else if(formato.equals("aaaa/mm/gg"))
			return new StringBuffer(anno).append("/").append(mese).append("/").append(giorno).toString();
		else if(formato.equals("ggmmaaaa"))
			return new StringBuffer(giorno).append(mese).append(anno).toString();
		else if(formato.equals("aaaammgg"))
			return new StringBuffer(anno).append(mese).append(giorno).toString();

		// A format outside the six handled keys returns the date text unchanged: "" for null or
		// other types, the given text otherwise.
		return data;
	}

	public Double getObjDouble(Object s) {
		return new Double(getDouble(s));
	}

	/**
	 * Converts a Double, an Integer or a non-empty String to double and gives 0 for anything else.
	 * Commas in strings become dots before parsing, so "3,5" gives 3.5, while non-numeric text
	 * throws NumberFormatException.
	 */
	public double getDouble(Object s) {
		double d = 0;
		if(s != null) {
			if(s instanceof Double) d = ((Double) s).doubleValue();
			if(s instanceof String && !s.toString().equals("")) d = Double.parseDouble(s.toString().replace(',', '.'));
			if(s instanceof Integer) d = ((Integer) s).intValue();
		}
		return d;
	}
}
