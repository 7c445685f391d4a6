/*
 * Checks XmlUtils on small literal messages. It covers wrapping a payload in a SOAP 1.1 envelope
 * and removing it again, reading and inserting a MetadatiFlusso block, and escaping text. Each
 * test compares exact strings, so any change XmlUtils makes to spacing, prefixes or attribute
 * order breaks them.
 */
package it.pisa.seldelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmlUtilsTest {

	/**
	 * UTF-8 is used in both directions, so the strings compared are exactly the bytes the envelope
	 * methods read and write.
	 */
	private static String str(ByteArray b) throws Exception {
		return new String(b.toBytes(), "UTF-8");
	}

	private static ByteArray bytes(String s) throws Exception {
		return new ByteArray(s.getBytes("UTF-8"));
	}

	@Test
	public void addsAndRemovesTheEnvelope() throws Exception {
		String busta = str(XmlUtils.addSoapEnvelope(bytes("<a>1</a>")));
		assertEquals("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<a>1</a></soapenv:Body></soapenv:Envelope>", busta);
		assertEquals("<a>1</a>", str(XmlUtils.removeSoapEnvelope(bytes(busta))));

		String altra = "<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<S:Header><h/></S:Header><S:Body Id=\"b\">\n  <a>1</a>\n</S:Body></S:Envelope>";
		// The S prefix, the XML declaration, the Header, the Id attribute on Body and the newlines
		// around the payload are all gone from the result. Only the trimmed content of Body comes
		// back.
		assertEquals("<a>1</a>", str(XmlUtils.removeSoapEnvelope(bytes(altra))));
		// resetSoapEnvelope takes a plain byte array and rebuilds the envelope in the soapenv form
		// shown above, dropping the Header.
		assertEquals(busta, new String(XmlUtils.resetSoapEnvelope(altra.getBytes("UTF-8")), "UTF-8"));
		// Input with no envelope comes back unchanged.
		assertEquals("<a>1</a>", str(XmlUtils.removeSoapEnvelope(bytes("<a>1</a>"))));
	}

	@Test
	public void readsAndInsertsTheMetadata() {
		String metadati = "<MetadatiFlusso><CodiceOperatore>OP1</CodiceOperatore></MetadatiFlusso>";
		String richiesta = "<ws:RichiestaServizioAllegato xmlns:ws=\"urn:ws\">" + metadati
				+ "<AllegatoVerbaleInvalidita>pdf</AllegatoVerbaleInvalidita></ws:RichiestaServizioAllegato>";
		assertTrue(XmlUtils.existsMetadati(richiesta));
		String letti = XmlUtils.getMetadati(richiesta);
		// getMetadati returns the block with CodiceOperatore renamed to CodiceOperatoreASL.
		assertEquals("<MetadatiFlusso><CodiceOperatoreASL>OP1</CodiceOperatoreASL></MetadatiFlusso>", letti);

		String senza = "<ws:Invio xmlns:ws=\"urn:ws\"><AllegatoVerbaleInvalidita>pdf</AllegatoVerbaleInvalidita></ws:Invio>";
		assertFalse(XmlUtils.existsMetadati(senza));
		// The block goes right after the start tag of the root element, before its first child.
		String con = XmlUtils.insertMetadati(senza, letti);
		assertEquals("<ws:Invio xmlns:ws=\"urn:ws\">" + letti
				+ "<AllegatoVerbaleInvalidita>pdf</AllegatoVerbaleInvalidita></ws:Invio>", con);
		assertTrue(XmlUtils.existsMetadati(con));
	}

	@Test
	public void escapesACharacterOutsideTheBasicPlaneAsOneReference() {
		// In Java, U+1F600 is the surrogate pair D83D DE00. It must become one reference, 0x1F600
		// = 128512, not one per surrogate; é is 0xE9 = 233.
		assertEquals("&lt;&#233;&#128512;", XmlUtils.escapeXml("<\u00e9\ud83d\ude00"));
	}
}
