/*
 * Tests the merge of section templates and the printing of NDO pivot tables, checking output in
 * both FO and HTML. `unisci` loads a template from the `/stampe/` resources and writes its
 * sections with substituted values, then returns the merged bytes. `parseXml` turns FO bytes into
 * a DOM, so a successful parse also shows that values containing `&` and `<` were escaped. The
 * pivot tests fill an `NDOContainer` and call `calculate()` before handing it to `NDOPrinter`.
 * They then look for known totals in the printed text.
 */
package it.pisa.seldelor.ndo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.merge.mergeDocument;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Un modello a sezioni mfo unito con i valori in FO e in HTML, e una tabella pivot NDO
 * stampata in HTML e in FO.
 */
public class StampeFoHtmlTest {

	/**
	 * Namespace awareness is required: without it `getLocalName()` returns null and the `fo:root`
	 * checks below fail.
	 */
	private static Document parseXml(byte[] b) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	/**
	 * The sections are written in the order TESTA, RIGA, FINE, and the same Hashtable is reused,
	 * so RIGA still sees `#nome#`. The Double 1234.5 is expected to come out as "1.234,50" in both
	 * output types.
	 */
	private static byte[] unisci(String modello, int tipo) throws Exception {
		InputStream in = StampeFoHtmlTest.class.getResourceAsStream("/stampe/" + modello);
		mergeDocument doc = new mergeDocument(in, tipo);
		Hashtable h = new Hashtable();
		h.put("#nome#", "Rossi & figli");
		doc.writeSostituisci("TESTA", h);
		h.put("#prestazione#", "Visita <domiciliare>");
		h.put("#importo#", new Double(1234.5));
		doc.writeSostituisci("RIGA", h);
		doc.write("FINE");
		doc.close();
		return doc.get();
	}

	@Test
	public void modelloMfoInFoEHtml() throws Exception {
		Document fo = parseXml(unisci("lettera.mfo", NDOPrinter.FOP_TYPE));
		assertEquals("root", fo.getDocumentElement().getLocalName());
		assertEquals("http://www.w3.org/1999/XSL/Format", fo.getDocumentElement().getNamespaceURI());
		String testo = fo.getDocumentElement().getTextContent();
		assertTrue(testo, testo.contains("Gentile Rossi & figli"));
		assertTrue(testo, testo.contains("Visita <domiciliare>: euro 1.234,50"));

		// The HTML bytes are decoded as ISO-8859-1; `&` and `<` must appear as the numeric
		// references `&#38;` and `&#60;`.
		String html = new String(unisci("lettera_html.mfo", NDOPrinter.HTML_TYPE), "ISO-8859-1");
		assertTrue(html, html.startsWith("<html><body><h1>Gentile Rossi &#38; figli</h1>"));
		assertTrue(html, html.contains("<tr><td>Visita &#60;domiciliare&#62;</td><td>1.234,50</td></tr>"));
		assertTrue(html, html.endsWith("</table></body></html>"));
		// The HTML template must produce plain HTML with no FO root wrapped around it.
		assertFalse(html, html.contains("fo:root"));
	}

	@Test
	public void pivotNdoInHtmlEFo() throws Exception {
		// Row keys have two levels (zone, then F1/F2) and column keys have one. Worked totals:
		// Pisa/F1 is 2 accessi + 4 ore = 6. Pisa is 2+3 = 5 accessi and 4 ore, for 9. The general
		// totals are 5+10 = 15 accessi and 4+20 = 24 ore, for 39.
		NDOContainer cnt = new NDOContainer();
		NDOUtil u = new NDOUtil();
		cnt.put(u.mkPar("Pisa", "F1"), u.mkPar("Accessi"), new Integer(2));
		cnt.put(u.mkPar("Pisa", "F2"), u.mkPar("Accessi"), new Integer(3));
		cnt.put(u.mkPar("Pisa", "F1"), u.mkPar("Ore"), new Integer(4));
		cnt.put(u.mkPar("Livorno", "F1"), u.mkPar("Accessi"), new Integer(10));
		cnt.put(u.mkPar("Livorno", "F1"), u.mkPar("Ore"), new Integer(20));
		cnt.setSubTitle("Prestazioni per zona");
		cnt.calculate();

		NDOPrinter prt = new NDOPrinter();
		prt.addContainer(cnt, true, true, 1, 0, true, true);
		// Every run of whitespace becomes one space, so the assertions do not depend on the line
		// breaks or indentation of the generated HTML.
		String html = new String(prt.getDocument(NDOPrinter.HTML_TYPE), "ISO-8859-1").replaceAll("\\s+", " ");
		assertTrue(html, html.contains("Prestazioni per zona"));
		// righe Pisa/F1 e totali di Pisa e generali: accessi, ore, totale di riga
		assertTrue(html, html.contains("***F1***</td> <td colspan=1>2</td> <td colspan=1>4</td> <td colspan=1>6</td>"));
		assertTrue(html, html.contains("Totali ***Pisa***</td> <td colspan=1>5</td> <td colspan=1>4</td> <td colspan=1>9</td>"));
		assertTrue(html, html.contains("Totali generali</td> <td colspan=1>15</td> <td colspan=1>24</td> <td colspan=1>39</td>"));

		// The same calculated container goes to a new printer and is printed again as FO.
		prt = new NDOPrinter();
		prt.addContainer(cnt, true, true, 1, 0, true, true);
		Document fo = parseXml(prt.getDocument(NDOPrinter.FOP_TYPE));
		assertEquals("root", fo.getDocumentElement().getLocalName());
		String testo = fo.getDocumentElement().getTextContent().replaceAll("\\s+", " ");
		assertTrue(testo, testo.contains("Prestazioni per zona"));
		// The FO text content, with whitespace collapsed, must hold the same general totals: 15,
		// 24, 39.
		assertTrue(testo, testo.contains("Totali generali 15 24 39"));


		// il titolo di una colonna extra con & e <, mascherato come gli altri titoli
		cnt = new NDOContainer();
		cnt.put(u.mkPar("Pisa"), u.mkPar("Ore"), new Integer(1));
		// The extra column title contains `&` and `<`. The FO output is asserted to show it as
		// "Note + altro . 5", with those characters replaced.
		cnt.addExtraColumn(new NDOExtraColumn("Note & altro < 5", "NOTE", "#NOTE#", 2));
		cnt.calculate();
		prt = new NDOPrinter();
		prt.addContainer(cnt, true, true, 0, 0, true, true);
		testo = parseXml(prt.getDocument(NDOPrinter.FOP_TYPE)).getDocumentElement().getTextContent();
		assertTrue(testo, testo.contains("Note + altro . 5"));
	}

	@Test
	public void pivotConPrimoValoreNulloERigaExtra() throws Exception {
		// Checks two cases: a null first value for a cell does not block the later value 2, and a
		// row that was only registered through `getExtraRowPosition` reads back as 0.
		NDOContainer cnt = new NDOContainer();
		NDOUtil u = new NDOUtil();
		cnt.put(u.mkPar("Pisa"), u.mkPar("Accessi"), null);
		cnt.put(u.mkPar("Pisa"), u.mkPar("Accessi"), new Integer(2));
		cnt.getExtraRowPosition(u.mkPar("Lucca"));
		cnt.put(u.mkPar("Livorno"), u.mkPar("Accessi"), new Integer(10));
		assertEquals(new Integer(2), cnt.get(u.mkPar("Pisa"), u.mkPar("Accessi")));
		assertEquals(new Integer(0), cnt.get(u.mkPar("Lucca"), u.mkPar("Accessi")));
	}
}
