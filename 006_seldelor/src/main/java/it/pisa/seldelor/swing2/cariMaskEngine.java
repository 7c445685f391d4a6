package it.pisa.seldelor.swing2;

import java.awt.event.KeyEvent;
import java.io.Serializable;

/**
 * Motore delle maschere di input usato da JCariTextField, JCariPasswordField e
 * JCariMaskedTextField.
 * <p>
 * Caratteri della maschera: <code>9</code> una cifra, <code>L</code> una lettera,
 * <code>A</code> una lettera o una cifra, <code>*</code> un carattere qualsiasi;
 * <code>&gt;</code> e <code>&lt;</code> non occupano posizioni e convertono in maiuscolo o
 * minuscolo le posizioni che seguono; <code>\</code> rende letterale il carattere seguente.
 * Ogni altro carattere e' un letterale mostrato cosi' com'e'. Una posizione non ancora riempita
 * si mostra con <code>_</code>. Esempio: la maschera "99/99/9999" mostra "__/__/____".
 * <p>
 * Codici di ritorno di processKey, processKeyModified e paste: -1 tasto rifiutato (il campo
 * emette un beep), -2 nessuna modifica.
 */
public class cariMaskEngine implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char VUOTO = '_';
	private static final int RIFIUTATO = -1;
	private static final int NESSUNA_MODIFICA = -2;

	private String mask = "";
	/** Per ogni posizione mostrata: il filtro ('9', 'L', 'A', '*') oppure 0 per un letterale. */
	private char[] filtro = new char[0];
	/** Il carattere delle posizioni letterali. */
	private char[] letterale = new char[0];
	/** 1 maiuscolo, -1 minuscolo, 0 nessuna conversione. */
	private int[] maiuscolo = new int[0];

	private int datatype = 0;
	private boolean spaceIgnored = false;
	private boolean includeLiterals = false;

	public cariMaskEngine() {
	}

	/**
	 * Imposta la maschera; null o "" tolgono la maschera.
	 */
	public void setMask(String m) {
		mask = (m == null) ? "" : m;
		StringBuffer f = new StringBuffer();
		StringBuffer l = new StringBuffer();
		int[] caso = new int[mask.length()];
		int conv = 0;
		int n = 0;
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (c == '>') {
				conv = 1;
			} else if (c == '<') {
				conv = -1;
			} else if (c == '9' || c == 'L' || c == 'A' || c == '*') {
				f.append(c);
				l.append(VUOTO);
				caso[n++] = conv;
			} else {
				if (c == '\\' && i + 1 < mask.length()) {
					c = mask.charAt(++i);
				}
				f.append((char) 0);
				l.append(c);
				caso[n++] = 0;
			}
		}
		filtro = f.toString().toCharArray();
		letterale = l.toString().toCharArray();
		maiuscolo = new int[n];
		System.arraycopy(caso, 0, maiuscolo, 0, n);
	}

	public String getMask() {
		return mask;
	}

	/**
	 * Il tipo di dato del campo (testo, numero, data, ora: le costanti di JCariTextField); viene
	 * solo conservato per il campo.
	 */
	public void setDatatype(int type) {
		datatype = type;
	}

	public int getDatatype() {
		return datatype;
	}

	/**
	 * Con true lo spazio digitato viene ignorato.
	 */
	public void setSpaceIgnored(boolean b) {
		spaceIgnored = b;
	}

	public boolean isSpaceIgnored() {
		return spaceIgnored;
	}

	/**
	 * Con true stripMask lascia nel testo senza maschera anche i caratteri letterali.
	 */
	public void setIncludeLiterals(boolean b) {
		includeLiterals = b;
	}

	public boolean isIncludeLiterals() {
		return includeLiterals;
	}

	private boolean isFiltro(int pos) {
		return filtro[pos] != 0;
	}

	private boolean accetta(int pos, char c) {
		switch (filtro[pos]) {
			case '9':
				return Character.isDigit(c);
			case 'L':
				return Character.isLetter(c);
			case 'A':
				return Character.isLetterOrDigit(c);
			case '*':
				return !Character.isISOControl(c);
			default:
				return false;
		}
	}

	private char converti(int pos, char c) {
		if (maiuscolo[pos] > 0) {
			return Character.toUpperCase(c);
		}
		if (maiuscolo[pos] < 0) {
			return Character.toLowerCase(c);
		}
		return c;
	}

	/** La prima posizione filtro da pos in avanti, -1 se non ce ne sono. */
	private int prossimoFiltro(int pos) {
		for (int i = Math.max(pos, 0); i < filtro.length; i++) {
			if (isFiltro(i)) {
				return i;
			}
		}
		return -1;
	}

	/** L'ultima posizione filtro da pos all'indietro, -1 se non ce ne sono. */
	private int precedenteFiltro(int pos) {
		for (int i = Math.min(pos, filtro.length - 1); i >= 0; i--) {
			if (isFiltro(i)) {
				return i;
			}
		}
		return -1;
	}

	/** La maschera vuota: i letterali e '_' nelle posizioni filtro. */
	private char[] vuota() {
		return letterale.clone();
	}

	/** Vero se t ha gia' la forma della maschera: stessa lunghezza e letterali al loro posto. */
	private boolean haForma(String t) {
		if (t == null || t.length() != filtro.length) {
			return false;
		}
		for (int i = 0; i < filtro.length; i++) {
			char c = t.charAt(i);
			if (isFiltro(i) ? (c != VUOTO && !accetta(i, c)) : c != letterale[i]) {
				return false;
			}
		}
		return true;
	}

	/** Il testo mostrato per t, come getMatchedText. */
	private char[] mostra(String t) {
		if (haForma(t)) {
			char[] d = t.toCharArray();
			for (int i = 0; i < d.length; i++) {
				if (isFiltro(i) && d[i] != VUOTO) {
					d[i] = converti(i, d[i]);
				}
			}
			return d;
		}
		char[] d = vuota();
		if (t == null) {
			return d;
		}
		int p = prossimoFiltro(0);
		for (int i = 0; i < t.length() && p >= 0; i++) {
			char c = t.charAt(i);
			if (c != VUOTO && accetta(p, c)) {
				d[p] = converti(p, c);
				p = prossimoFiltro(p + 1);
			}
		}
		return d;
	}

	private void svuota(char[] d, int da, int a) {
		for (int i = Math.max(da, 0); i < a && i < d.length; i++) {
			if (isFiltro(i)) {
				d[i] = VUOTO;
			}
		}
	}

	/**
	 * Il testo t nella maschera. Se t ha gia' la forma della maschera (es. "12/__/2010") resta
	 * com'e'; altrimenti i suoi caratteri accettabili riempiono le posizioni in ordine e gli altri
	 * (letterali, '_', caratteri non ammessi) vengono scartati: "12032010" diventa "12/03/2010".
	 */
	public String getMatchedText(String t) {
		if (mask.equals("")) {
			return t;
		}
		return new String(mostra(t));
	}

	/**
	 * Scrive in newData il testo t nella maschera.
	 * @return la prima posizione di input
	 */
	public int initDisplay(String t, StringBuffer newData) {
		newData.append(mostra(t));
		int p = prossimoFiltro(0);
		return p < 0 ? 0 : p;
	}

	/**
	 * Scrive in newData il testo senza maschera: i caratteri inseriti, e i letterali se
	 * isIncludeLiterals().
	 * @return true se la maschera e' completa oppure del tutto vuota
	 */
	public boolean stripMask(String text, StringBuffer newData) {
		char[] d = mostra(text);
		int posizioni = 0;
		int piene = 0;
		for (int i = 0; i < d.length; i++) {
			if (!isFiltro(i)) {
				if (includeLiterals) {
					newData.append(d[i]);
				}
			} else {
				posizioni++;
				if (d[i] != VUOTO) {
					piene++;
					newData.append(d[i]);
				}
			}
		}
		return piene == posizioni || piene == 0;
	}

	/**
	 * L'ultima posizione di input, -1 senza posizioni.
	 */
	public int lastFilterPosition() {
		return precedenteFiltro(filtro.length - 1);
	}

	/**
	 * Con una maschera, il motore gestisce i caratteri stampabili, Backspace e Canc; i tasti con
	 * Ctrl, Alt o Meta e gli altri tasti di controllo restano al campo.
	 */
	public boolean isHandledKey(KeyEvent e) {
		if (mask.equals("")) {
			return false;
		}
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
			return false;
		}
		return c == '\b' || c == KeyEvent.VK_DELETE || !Character.isISOControl(c);
	}

	/**
	 * Toglie dal testo le posizioni selezionate, che tornano '_'.
	 * @return i caratteri tolti, da mettere negli appunti
	 */
	public String cut(String text, int selStart, int selEnd, StringBuffer newData) {
		char[] d = mostra(text);
		StringBuffer tolti = new StringBuffer();
		for (int i = Math.max(selStart, 0); i < selEnd && i < d.length; i++) {
			if (isFiltro(i) && d[i] != VUOTO) {
				tolti.append(d[i]);
			}
		}
		svuota(d, selStart, selEnd);
		newData.append(d);
		return tolti.toString();
	}

	/**
	 * Incolla data dalla posizione pos (o al posto della selezione), saltando i caratteri non
	 * ammessi.
	 * @return l'ultima posizione scritta, -1 se nessun carattere e' stato accettato
	 */
	public int paste(String text, String data, int pos, StringBuffer newData, int selStart, int selEnd) {
		char[] d = mostra(text);
		if (selStart < selEnd) {
			svuota(d, selStart, selEnd);
			pos = selStart;
		}
		int ultima = RIFIUTATO;
		int p = prossimoFiltro(pos);
		for (int i = 0; data != null && i < data.length() && p >= 0; i++) {
			char c = data.charAt(i);
			if (c != VUOTO && accetta(p, c)) {
				d[p] = converti(p, c);
				ultima = p;
				p = prossimoFiltro(p + 1);
			}
		}
		if (ultima >= 0) {
			newData.append(d);
		}
		return ultima;
	}

	/**
	 * Applica un tasto digitato. Restituisce il nuovo cursore (o RIFIUTATO, NESSUNA_MODIFICA) e in
	 * scritta[0] la posizione scritta da un carattere, -1 per Backspace e Canc.
	 */
	private int modifica(KeyEvent e, int pos, String data, StringBuffer newData, int selStart, int selEnd,
			int[] scritta) {
		scritta[0] = -1;
		if (e.getID() != KeyEvent.KEY_TYPED) {
			return NESSUNA_MODIFICA;
		}
		char c = e.getKeyChar();
		char[] d = mostra(data);
		pos = Math.max(0, Math.min(pos, d.length));
		boolean selezione = selStart < selEnd;
		int cursore;
		if (c == '\b' || c == KeyEvent.VK_DELETE) {
			if (selezione) {
				svuota(d, selStart, selEnd);
				cursore = Math.max(selStart, 0);
			} else if (c == '\b') {
				int p = precedenteFiltro(pos - 1);
				if (p < 0) {
					return RIFIUTATO;
				}
				d[p] = VUOTO;
				cursore = p;
			} else {
				int p = prossimoFiltro(pos);
				if (p < 0) {
					return RIFIUTATO;
				}
				d[p] = VUOTO;
				cursore = pos;
			}
		} else {
			if (c == ' ' && spaceIgnored) {
				return NESSUNA_MODIFICA;
			}
			if (selezione) {
				svuota(d, selStart, selEnd);
				pos = Math.max(selStart, 0);
			}
			int p = prossimoFiltro(pos);
			// in un campo ancora vuoto fino a qui si comincia dalla prima posizione
			if (p >= 0 && tutteVuote(d, 0, p)) {
				p = prossimoFiltro(0);
			}
			if (p >= 0 && accetta(p, c)) {
				d[p] = converti(p, c);
				scritta[0] = p;
				cursore = p + 1;
			} else if (pos < d.length && !isFiltro(pos) && letterale[pos] == c) {
				// digitare il letterale porta oltre il letterale
				scritta[0] = pos;
				cursore = pos + 1;
			} else {
				return RIFIUTATO;
			}
		}
		newData.append(d);
		return cursore;
	}

	private boolean tutteVuote(char[] d, int da, int a) {
		for (int i = da; i < a; i++) {
			if (isFiltro(i) && d[i] != VUOTO) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applica il tasto e; il campo mette il cursore a newpos + 1 per un valore &gt;= 0 (la
	 * posizione appena scritta) e a -(newpos + 3) per gli altri valori negativi (dopo Backspace o
	 * Canc).
	 */
	public int processKey(KeyEvent e, int pos, String data, StringBuffer newData, int selStart, int selEnd) {
		int[] scritta = new int[1];
		int cursore = modifica(e, pos, data, newData, selStart, selEnd, scritta);
		if (cursore < 0) {
			return cursore;
		}
		return scritta[0] >= 0 ? scritta[0] : -(cursore + 3);
	}

	/**
	 * Applica il tasto e e restituisce direttamente il nuovo cursore; dopo un carattere il cursore
	 * salta i letterali che seguono, es. dopo il secondo giorno di "12/__/____" va sul mese.
	 */
	public int processKeyModified(KeyEvent e, int pos, String data, StringBuffer newData, int selStart, int selEnd) {
		int[] scritta = new int[1];
		int cursore = modifica(e, pos, data, newData, selStart, selEnd, scritta);
		if (cursore >= 0 && scritta[0] >= 0) {
			int p = prossimoFiltro(cursore);
			if (p > cursore) {
				cursore = p;
			}
		}
		return cursore;
	}
}
