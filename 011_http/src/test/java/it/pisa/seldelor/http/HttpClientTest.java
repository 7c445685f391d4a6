/*
 * Runs HttpClient end to end over HTTPS with client certificates against an MctcStandIn server,
 * using SoapResponseParser to read its replies. Each test builds a client through
 * HttpClientFactory from the Properties of config() under the prefix "mctc.". The tests check
 * parsed replies, multipart replies, credentials added through soap_header, the exception each
 * error status raises, and the delay of a throttled URI. The server's reply status and multipart
 * mode are shared by all tests, so any test that changes them sets them back in a finally block.
 */
package it.pisa.seldelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mctc.MctcStandIn;

/**
 * HttpClient against the MCTC stand-in over HTTPS with a client certificate.
 */
public class HttpClientTest {

	private static final String CONTENT_TYPE = "text/xml; charset=UTF-8";
	private static final String EVENTO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<pren:RichiestaServizio xmlns:pren=\"http://www.dtt.it/xsd/PrenotaPatenteWS\"><pren:Codice>42</pren:Codice></pren:RichiestaServizio>";
	/**
	 * Set as delay_if_throttled, and used by throttledUriWaits as the lower bound of the wait.
	 */
	private static final long DELAY = 1000;

	private static MctcStandIn standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		MctcTestSupport.setUp();
		// The server is given the struttura credentials; a request without them gets a 500 fault,
		// as httpErrorCodesRaiseTheirExceptions shows.
		standIn = new MctcStandIn(MctcTestSupport.USERNAME_STRUTTURA, MctcTestSupport.PASSWORD_STRUTTURA);
		// Started on port 0; config() reads the port actually in use from getPort().
		standIn.start(0, MctcTestSupport.serverKeystore, MctcTestSupport.STORE_PASSWORD,
				MctcTestSupport.serverTruststore, MctcTestSupport.STORE_PASSWORD);
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
		HttpClientFactory.destroy();
	}

	private static Properties config() throws Exception {
		Properties p = new Properties();
		p.setProperty("mctc.endpoint_url", "https://localhost:" + standIn.getPort() + "/PrenotaPatente-ws/services/%{SoapAction}");
		p.setProperty("mctc.keystore_url", MctcTestSupport.clientKeystore.toURI().toURL().toString());
		p.setProperty("mctc.keystore_password", MctcTestSupport.STORE_PASSWORD);
		p.setProperty("mctc.truststore_url", MctcTestSupport.clientTruststore.toURI().toURL().toString());
		p.setProperty("mctc.truststore_password", MctcTestSupport.STORE_PASSWORD);
		p.setProperty("mctc.response_parser_class", SoapResponseParser.class.getName());
		p.setProperty("mctc.delay_if_throttled", Long.toString(DELAY));
		p.setProperty("mctc.timeout_millis", "20000");
		// A key outside the "mctc." prefix, which client() passes to ConfigData.
		p.setProperty("other.endpoint_url", "https://localhost:1/ignored");
		return p;
	}

	private static HttpClient client(Properties p) throws Exception {
		return HttpClientFactory.createHttpClient(new ConfigData(p, "mctc."));
	}

	private static HttpMessage evento(String action) {
		String busta = new BustaMctcManager().imbustaEvento(EVENTO, "struttura");
		// The SOAP action is sent in quotes; sendReturnsParsedReply expects it back without them.
		return new HttpMessage(new HttpContent(busta, CONTENT_TYPE), "\"urn:acquisizioneCMLSecondaFase/" + action + "\"");
	}

	@Test
	public void sendReturnsParsedReply() throws Exception {
		standIn.setReplyStatus(200);
		HttpClient client = client(config());

		Hashtable h = client.send(evento("RichiestaServizio"), "invio");
		assertEquals("OK", h.get("Esito"));
		assertEquals(MctcTestSupport.USERNAME_STRUTTURA, h.get("Utente"));
		assertEquals("urn:acquisizioneCMLSecondaFase/RichiestaServizio", h.get("SoapAction"));

		// MIME multipart reply: the SOAP part is parsed, the attachment left aside
		standIn.setMultipart(true);
		try {
			HttpMessage message = evento("RichiestaServizioAllegato");
			h = client.send(message, "allegato");
			assertEquals("OK", h.get("Esito"));
			// After send, the response of the message holds the parsed multipart: the SOAP part
			// and one attachment.
			assertEquals(2, message.getResponse().getMimeMultipart().getCount());
		} finally {
			standIn.setMultipart(false);
		}

		// credentials put in by the configured soap_header of a request without Header
		Properties p = config();
		// The header text uses an @{soapenv} placeholder for the envelope prefix. The password is
		// escaped so it stays valid XML text whatever characters it has.
		p.setProperty("mctc.soap_header", "<@{soapenv}:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<wsse:UsernameToken><wsse:Username>" + MctcTestSupport.USERNAME_STRUTTURA + "</wsse:Username>"
				+ "<wsse:Password>" + XmlUtils.escapeXml(MctcTestSupport.PASSWORD_STRUTTURA) + "</wsse:Password>"
				+ "</wsse:UsernameToken></wsse:Security></@{soapenv}:Header>");
		// This envelope has no Header, so the credentials can only come from the configured
		// soap_header.
		byte[] body = XmlUtils.addSoapEnvelope(new ByteArray("<pren:Codice xmlns:pren=\"urn:x\">42</pren:Codice>".getBytes("UTF-8"))).toBytes();
		h = client(p).send(new HttpMessage(new HttpContent(body, CONTENT_TYPE), "Header"), "header");
		assertEquals("OK", h.get("Esito"));
	}

	@Test
	public void httpErrorCodesRaiseTheirExceptions() throws Exception {
		HttpClient client = client(config());

		byte[] anonimo = XmlUtils.addSoapEnvelope(new ByteArray("<a>1</a>".getBytes("UTF-8"))).toBytes();
		try {
			// An envelope without credentials must fail with a 500 whose message ends with the
			// fault text of the reply.
			client.send(new HttpMessage(new HttpContent(anonimo, CONTENT_TYPE), "Anonimo"), "errore");
			fail("no credentials, no reply");
		} catch (HttpClientException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("HTTP 500"));
			assertTrue(ex.getMessage(), ex.getMessage().endsWith("could not be authenticated or authorized"));
		}

		try {
			// The status is set inside try, so finally restores 200 even when send does not throw.
			standIn.setReplyStatus(404);
			client.send(evento("Errore404"), "errore");
			fail("404");
		} catch (HttpClientException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("HTTP 404"));
		} finally {
			standIn.setReplyStatus(200);
		}

		try {
			standIn.setReplyStatus(503);
			client.send(evento("Errore503"), "errore");
			fail("503");
		} catch (TemporaryFailureException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("HTTP 503"));
		} finally {
			standIn.setReplyStatus(200);
		}
	}

	@Test
	public void sendWithoutEventGetsSoapFault() throws Exception {
		// An empty event: the server replies with a fault that asks for an event in the Body.
		String busta = new BustaMctcManager().imbustaEvento("", "struttura");
		try {
			client(config()).send(new HttpMessage(new HttpContent(busta, CONTENT_TYPE), "\"urn:acquisizioneCMLSecondaFase/Vuoto\""), "vuoto");
			fail("no event, no reply");
		} catch (HttpClientException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("HTTP 500"));
			assertTrue(ex.getMessage(), ex.getMessage().endsWith("with an event in its Body"));
		}
	}

	@Test
	public void throttledUriWaits() throws Exception {
		HttpClient client = client(config());
		try {
			standIn.setReplyStatus(503);
			client.send(evento("Throttle"), "throttle");
			fail("503");
		} catch (TemporaryFailureException ex) {
			// the URI is now throttled
		} finally {
			standIn.setReplyStatus(200);
		}

		long start = System.currentTimeMillis();
		assertEquals("OK", client.send(evento("Throttle"), "throttle").get("Esito"));
		// The 503 above throttled the URI, so this send must wait at least DELAY before it goes
		// out.
		assertTrue(System.currentTimeMillis() - start >= DELAY);

		// a normal reply lifts the throttle
		start = System.currentTimeMillis();
		assertEquals("OK", client.send(evento("Throttle"), "throttle").get("Esito"));
		// The successful reply at the previous send lifted the throttle, so this send must not
		// wait.
		assertTrue(System.currentTimeMillis() - start < DELAY);
	}
}
