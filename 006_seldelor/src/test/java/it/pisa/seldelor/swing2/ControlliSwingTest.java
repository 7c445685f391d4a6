/*
 * Exercises swing2 controls and helpers directly, without opening a window; every assertion reads
 * component or model state. `giorno` finds a day label in the calendar's component tree, and
 * `click` sends mouse events to it, for the calendar test. The currency tests build their expected
 * strings from the engine's own decimal and grouping separators, so they hold under any locale.
 */
package it.pisa.seldelor.swing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.operatori.GestTpOp;
import it.pisa.seldelor.swing2.models.cariDateTableCellRenderer;
import it.pisa.seldelor.swing2.models.cariStringTableModel;
import it.pisa.seldelor.swing2.util.CodiceFiscale;
import it.pisa.seldelor.util.JCariPanelCalendario;
import it.pisa.seldelor.util.compareHashtable;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Controlli swing2 usati senza finestre: campi, calendario, motore degli importi, modelli di
 * tabella e codice fiscale; tipi di operatore delle combo e confronto dei valori di una form.
 */
public class ControlliSwingTest {

	@Test
	public void campiCreatiConUnTestoIniziale() {
		assertEquals("12", new JCariMaskedTextField("12").getText());
		assertEquals("12", new JCariTextField("12").getText());
	}

	@Test
	public void bottoneToltoDalGruppo() {
		// After `remove`, the panel must hold no components and the button must have no action
		// listeners left.
		JCariButtonGroupPanel p = new JCariButtonGroupPanel();
		JButton b = new JButton("a");
		p.add(b);
		p.remove(b);
		assertEquals(0, p.getComponentCount());
		assertEquals(0, b.getActionListeners().length);
	}

	@Test
	public void dataVuotaInTabella() {
		// The only check is that rendering a null date value does not throw.
		new cariDateTableCellRenderer().getTableCellRendererComponent(new JTable(1, 1), null, false, false, 0, 0);
	}

	@Test
	public void giorno31InUnMesePiuCorto() {
		// `jtx[30]` is the box for day 31 of January 2024. Switching to February, which has 29
		// days in 2024, must bring the selection down to 29.
		JMonthPanel p = new JMonthPanel(null);
		p.setMonYear(2024, 1, true);
		p.this_focusGained(new FocusEvent(p.jtx[30], FocusEvent.FOCUS_GAINED));
		p.setMonYear(2024, 2, true);
		assertEquals("29", p.getSelectedDay());
	}

	@Test
	public void importoConSimboloInTestaHaIRaggruppamenti() {
		// With symbol "E" at the front, 1234567 followed by the decimal point and 00 must be
		// grouped in threes: E1, 234, 567, each group joined by the engine's separator, then the
		// decimal point and 00.
		cariCurrencyEngine e = new cariCurrencyEngine();
		e.setCurrencySymbol("E");
		StringBuffer sb = new StringBuffer();
		e.postFormat("1234567" + e.getDecimalPoint() + "00", sb);
		char s = e.getSeparator();
		assertEquals("E1" + s + "234" + s + "567" + e.getDecimalPoint() + "00", sb.toString());
	}

	@Test
	public void incollareTestoSenzaCifreNonDuplica() {
		// Pasting text with no digits must leave the buffer exactly as it was.
		StringBuffer d = new StringBuffer("12" + cariCurrencyEngine.getDefaultDecimalSeparator() + "50");
		String prima = d.toString();
		new cariCurrencyEngine().paste(d, "abc", 5, 5, 5);
		assertEquals(prima, d.toString());
	}

	@Test
	public void righeDiLarghezzaDiversaERigaTolta() {
		// `##` splits a row into cells, so the rows have 2 and 1 cells. After row 0 is removed,
		// its read-only flag must not carry over to the row that moves up, and column 1 must be
		// editable even though that row had one cell.
		cariStringTableModel m = new cariStringTableModel();
		m.setItems(new String[] { "a##b", "c" });
		m.setEditable(true);
		m.setCellEditable(0, 0, false);
		m.removeRow(0);
		assertTrue(m.isCellEditable(0, 0));
		assertTrue(m.isCellEditable(0, 1));
	}

	@Test
	public void copiaDiUnModelloConUnaCellaVuota() {
		// The emptied cell in row 1 must not shift the other cells: "e" and "f" stay in columns 1
		// and 2 of the copy.
		cariStringTableModel da = new cariStringTableModel();
		da.setItems(new String[] { "a##b##c", "d##e##f" });
		da.setValueAt("", 1, 0);
		cariStringTableModel m = new cariStringTableModel();
		m.CopiaModel(da, 3);
		assertEquals("e", m.getValueAt(1, 1));
		assertEquals("f", m.getValueAt(1, 2));
	}

	@Test
	public void codiceFiscaleCalcolatoEValido() {
		// The fiscal code holds only two digits of the year. The 2005 case checks that "05" is
		// read back as 2005, not 1905.
		CodiceFiscale cf = new CodiceFiscale("ROSSI", "MARIO", "1980", "01", "01", "H501", false);
		assertTrue(cf.isValid());
		assertEquals("01/01/1980", cf.getDate());
		assertEquals("01/01/2005", new CodiceFiscale("ROSSI", "MARIO", "2005", "01", "01", "H501", false).getDate());
	}

	/** La casella del giorno gg del mese mostrato, quella che riceve i click. */
	static JLabel giorno(Container c, String gg) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component f = c.getComponent(i);
			if (f instanceof JLabel && gg.equals(((JLabel) f).getText()) && f.getMouseListeners().length > 0)
				return (JLabel) f;
			JLabel l = f instanceof Container ? giorno((Container) f, gg) : null;
			if (l != null)
				return l;
		}
		return null;
	}

	static void click(JLabel l, int n) {
		// `n` is the click count, 1 or 2. `dispatchEvent` delivers the event to the label's
		// listeners at once, on the calling thread.
		l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, n, false));
	}

	@Test
	public void calendarioDueClickSuGiorniDiversiPoiDoppioClick() throws Exception {
		JCariPanelCalendario cal = new JCariPanelCalendario();
		click(giorno(cal, "15"), 1);
		click(giorno(cal, "16"), 1);
		// il click singolo parte dopo 600 ms; senza padre il 16 resta del colore "da caricare"
		Thread.sleep(1000);
		// The empty task runs only after the events already queued on the event thread, so any
		// pending single-click action has finished before the double click.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The double click on the day that was clicked second only has to complete without an
		// exception.
		click(giorno(cal, "16"), 2);
	}

	@Test
	public void tipoOperatoreSenzaDescrizione() {
		// When the description for code 77 is null, `getDescrDodice` is expected to return the
		// code itself.
		GestTpOp t = new GestTpOp(new Vector(Arrays.asList("01", "77")), new Vector(Arrays.asList("Assistente sociale", null)));
		assertEquals("77", t.getDescrDodice("77"));
	}

	@Test
	public void formConUnCampoSvuotatoOAggiunto() {
		// A key removed from the form ("note") and a key added ("tel") each count as a change. A
		// clone with the same keys and values does not.
		Hashtable prima = new Hashtable();
		prima.put("nome", "Mario");
		prima.put("note", "x");
		Hashtable dopo = new Hashtable();
		dopo.put("nome", "Mario");
		assertTrue(new compareHashtable(prima).isModified(dopo));
		dopo.put("tel", "050");
		assertTrue(new compareHashtable(prima).isModified(dopo));
		dopo = (Hashtable) prima.clone();
		assertFalse(new compareHashtable(prima).isModified(dopo));
	}
}
