/*
 * Checks that BustaMctcManager.imbustaEvento wraps an event in a SOAP envelope with the Username
 * and Password of the profile it is asked for. It also checks that the event can be recovered from
 * the envelope unchanged. The credentials come from the file that MctcTestSupport writes before
 * any test runs.
 */
package it.pisa.seldelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BustaMctcManagerTest {

	private static final String DICHIARAZIONE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String EVENTO = "<PresaInCarico xmlns=\"http://www.regione.toscana.it/sisrt/SALM\"><Id>7</Id></PresaInCarico>";

	@BeforeClass
	public static void credenziali() throws Exception {
		// Must run first: it writes the credentials file and points BustaMctcProperties at its
		// folder.
		MctcTestSupport.setUp();
	}

	@Test
	public void imbustaEventoWrapsWithCredentials() throws Exception {
		String busta = new BustaMctcManager().imbustaEvento(DICHIARAZIONE + EVENTO, "struttura");
		// An event that starts with an XML declaration keeps a single declaration, at the very
		// start of the envelope.
		assertTrue(busta, busta.startsWith(DICHIARAZIONE + "<soapenv:Envelope"));
		assertEquals(busta.indexOf("<?xml"), busta.lastIndexOf("<?xml"));
		DomMessage dom = new DomMessage(busta);
		assertEquals(MctcTestSupport.USERNAME_STRUTTURA, dom.xpathGetString("//*[local-name()='Username']"));
		assertEquals(MctcTestSupport.PASSWORD_STRUTTURA, dom.xpathGetString("//*[local-name()='Password']"));
		// Removing the envelope gives back the event bytes alone, without the declaration.
		assertEquals(EVENTO, new String(XmlUtils.removeSoapEnvelope(new ByteArray(busta.getBytes("UTF-8"))).toBytes(), "UTF-8"));

		busta = new BustaMctcManager().imbustaEvento(EVENTO, "cml");
		dom = new DomMessage(busta);
		assertEquals(MctcTestSupport.USERNAME_CML, dom.xpathGetString("//*[local-name()='Username']"));
		assertEquals(MctcTestSupport.PASSWORD_CML, dom.xpathGetString("//*[local-name()='Password']"));
		assertEquals("7", dom.xpathGetString("//*[local-name()='Id']"));
	}

	@Test
	public void imbustaEventoTwiceOnOneManager() throws Exception {
		BustaMctcManager manager = new BustaMctcManager();
		manager.imbustaEvento(EVENTO, "struttura");
		// A second call on the same manager must use the new profile and event, not values left
		// over from the first call.
		DomMessage dom = new DomMessage(manager.imbustaEvento(EVENTO.replace("7", "8"), "cml"));
		assertEquals(MctcTestSupport.USERNAME_CML, dom.xpathGetString("//*[local-name()='Username']"));
		assertEquals("8", dom.xpathGetString("//*[local-name()='Id']"));
	}
}
