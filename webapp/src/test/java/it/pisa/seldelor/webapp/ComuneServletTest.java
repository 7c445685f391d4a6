/*
 * Sends GET requests to the /comune servlet through ServerDiProva and checks the returned HTML for
 * expected table cells and paging text. The idcomune parameter picks the municipal registry. One
 * code gives generated rows that echo the search, another reads saved records, and an unknown code
 * still answers but finds nothing. A request without cognome gets the input form instead of
 * results. Each test depends only on the page text.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** L'anagrafe dei comuni dal servlet come lo registra web.xml. */
public class ComuneServletTest {

	@Test
	public void comuneDummyGeneraLeAnagraficheCercate() throws Exception {
		// The dummy registry is expected to return the searched surname and name as a single row.
		String html = ServerDiProva.get("/comune?idcomune=050026&cognome=ROSSI&nome=MARIA&metodo=u");
		assertTrue(html, html.contains("<td>ROSSI</td><td>MARIA</td>"));
		assertTrue(html, html.contains("Risultati 1-1 di {currentRecord=3, dimension=3}"));
	}

	@Test
	public void comuneSerializzatoLeggeIFileSalvati() throws Exception {
		// Code 048017 reads saved records; both saved people are expected even though the surname
		// searched is X.
		String html = ServerDiProva.get("/comune?idcomune=048017&cognome=X");
		assertTrue(html, html.contains("<td>BIANCHI</td><td>GIOVANNI</td>"));
		assertTrue(html, html.contains("<td>VERDI</td><td>ANNA</td>"));
		// With an empty surname, cod_famiglia drives a family lookup; the value may be a numeric
		// family id or a fiscal code, as the next request shows.
		String famiglia = ServerDiProva.get("/comune?idcomune=048017&cognome=&cod_famiglia=501");
		assertTrue(famiglia, famiglia.contains("<td>BIANCHI</td><td>MARIA</td>"));
		String perCodice = ServerDiProva.get("/comune?idcomune=048017&cognome=&cod_famiglia=BNCGNN60A01D612X");
		assertTrue(perCodice, perCodice.contains("BNCMRA62C41D612Z"));
	}

	@Test
	public void famigliaPerIdDalComuneDummy() throws Exception {
		// For the dummy registry a numeric family id comes back in its own cell.
		String html = ServerDiProva.get("/comune?idcomune=050026&cognome=&cod_famiglia=77");
		assertTrue(html, html.contains("<td>77</td>"));
	}

	@Test
	public void famigliaPerCodiceFiscaleDalComuneDummy() throws Exception {
		// With a fiscal code the expected cell holds the literal parameter name, not the value
		// passed.
		String html = ServerDiProva.get("/comune?idcomune=050026&cognome=&cod_famiglia=RSSMRA60A01G702X");
		assertTrue(html, html.contains("<td>cod_famiglia</td>"));
	}

	@Test
	public void senzaCognomeMostraIlModuloEUnComuneIgnotoUsaIlDefault() throws Exception {
		String form = ServerDiProva.get("/comune?idcomune=050026");
		assertTrue(form, form.contains("<b>it.pisa.seldelor.comune.DummyComune</b>"));
		assertTrue(form, form.contains("<form method=\"post\">"));
		// An unknown municipality code still answers, but with no rows and both counters at zero.
		String ignoto = ServerDiProva.get("/comune?idcomune=999999&cognome=ROSSI");
		assertFalse(ignoto, ignoto.contains("<td>ROSSI</td>"));
		assertTrue(ignoto, ignoto.contains("di {currentRecord=0, dimension=0}"));
		// An empty idcomune gets the form, naming the default registry class.
		String vuoto = ServerDiProva.get("/comune?idcomune=");
		assertTrue(vuoto, vuoto.contains("<b>it.pisa.seldelor.comune.DefaultComune</b>"));
	}
}
