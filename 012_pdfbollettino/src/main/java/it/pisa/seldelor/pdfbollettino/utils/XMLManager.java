/*
 * Builds and reads the XML exchanged with two remote services. The createDocXMpx variants assemble
 * an MPX request from a parameter table and an address table: a header with the zCode, username
 * and password fields, one set, one pdf, one envelope, an address block and the encoded PDF text.
 * createDocXPDFService turns a table of document IDs to byte arrays into an fo document.
 * readPdfServiceResponse returns a table keyed envelopeInfo, totPages and PdfByteCode64, which is
 * the shape the createDocXMpx methods read from par, and readMPXServiceResponse collects non-zero
 * status codes. Call the setters before building MPX requests, because the header and envelope
 * read those fields.
 */
package it.pisa.seldelor.pdfbollettino.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLManager {

	/**
	 * Written into the Header Username attribute by all three MPX builders; if it was never set,
	 * the string builders write the text null.
	 */
	private String username;

	private String password;

	/**
	 * Written into the Header ZCode attribute by all three MPX builders.
	 */
	private String zCode;

	/**
	 * Read only by the two string-built MPX requests, as the Set Test attribute; the DOM builder
	 * writes ON instead.
	 */
	private String test;

	/**
	 * Copied into the Envelope WorkProcessID attribute by every MPX builder.
	 */
	private String workProcessID;

	/**
	 * Builds the MPX request as one string with no line breaks between tags, using anno and
	 * domanda joined by an underscore as both CustomerSetID and CustomerPdfID; for example, anno
	 * 12 and domanda 345 give "12_345". par must hold totPages, PdfByteCode64 and an envelopeInfo
	 * Hashtable with pageStart, pageStop and ID. addr must hold cognome, nome, indirizzo, cap,
	 * comune and prov. A missing key makes the toString call on it throw NullPointerException.
	 */
	public String createDocXMpx(Hashtable par, Hashtable addr, String anno, String domanda) {
		String doc = "";
		StringBuffer sb = new StringBuffer(doc);
		String mpx = "<MPX>";
		sb.append(mpx);
		String header = new StringBuffer("<Header ZCode=\"").append(escapeXml(zCode)).append("\" Username=\"").append(escapeXml(username))
				.append("\" Password=\"").append(escapeXml(password)).append("\" />").toString();
		sb.append(header);
		String set = new StringBuffer("<Set Test=\"").append(escapeXml(test)).append("\" CustomerSetID=\"").append(escapeXml(anno))
				.append("_").append(escapeXml(domanda)).append("\">").toString();
		sb.append(set);
		String pdf = new StringBuffer(" <Pdf NumPages=\"").append(escapeXml(par.get("totPages").toString()))
				.append("\" Type=\"online\" CustomerPdfID=\"").append(escapeXml(anno)).append("_").append(escapeXml(domanda)).append("\" >")
				.toString();
		sb.append(pdf);
		// envelopeInfo is a nested Hashtable, as built by readPdfServiceResponse; if it is absent,
		// hEnvelope is null and the next statement throws.
		Hashtable hEnvelope = (Hashtable) par.get("envelopeInfo");
		String envelope = new StringBuffer("<Envelope PageStart=\"").append(escapeXml(hEnvelope.get("pageStart").toString()))
				.append("\" PageEnd=\"").append(escapeXml(hEnvelope.get("pageStop").toString())).append("\" WorkProcessID=\"")
				.append(escapeXml(workProcessID)).append("\" CustomerEnvelopeID=\"").append(escapeXml(hEnvelope.get("ID").toString()))
				.append("\">").toString();
		sb.append(envelope);
		String data = "<Data>";
		sb.append(data);
		// AddressLine1 is cognome, a space, then nome, each escaped separately.
		String addressLine1 = new StringBuffer("<AddressLine1>").append(escapeXml(addr.get("cognome").toString())).append(" ")
				.append(escapeXml(addr.get("nome").toString())).append("</AddressLine1>").toString();
		sb.append(addressLine1);
		// AddressLine2 is always written empty, and Country below is fixed to IT whatever addr
		// holds.
		String addressLine2 = "<AddressLine2 />";
		sb.append(addressLine2);
		String addressLine3 = new StringBuffer("<AddressLine3>").append(escapeXml(addr.get("indirizzo").toString())).append(
				"</AddressLine3>").toString();
		sb.append(addressLine3);
		String CAP = new StringBuffer("<CAP>").append(escapeXml(addr.get("cap").toString())).append("</CAP>").toString();
		sb.append(CAP);
		String city = new StringBuffer("<City>").append(escapeXml(addr.get("comune").toString())).append("</City>").toString();
		sb.append(city);
		String localCode = new StringBuffer("<LocalCode>").append(escapeXml(addr.get("prov").toString())).append("</LocalCode>")
				.toString();
		sb.append(localCode);
		String country = "<Country>IT</Country>";
		sb.append(country);
		String cData = "</Data>";
		sb.append(cData);
		String cEnvelope = "</Envelope>";
		sb.append(cEnvelope);
		// PdfByteCode64 comes after the closed Envelope, so it is a sibling of Envelope inside
		// Pdf; the closing tags after it close Pdf, Set and MPX in the reverse order of opening.
		String pdfByteCode64 = new StringBuffer("<PdfByteCode64>").append(escapeXml(par.get("PdfByteCode64").toString())).append(
				"</PdfByteCode64>").toString();
		sb.append(pdfByteCode64);
		String cPdf = "</Pdf>";
		sb.append(cPdf);
		String cSet = "</Set>";
		sb.append(cSet);
		String cMPX = "</MPX>";
		sb.append(cMPX);
		return sb.toString();
	}
	
	
	/**
	 * Produces the same request as the four-argument version, except that id_postel alone, with no
	 * underscore join, fills both CustomerSetID and CustomerPdfID.
	 */
	public String createDocXMpx(Hashtable par, Hashtable addr, String id_postel) {
		String doc = "";
		StringBuffer sb = new StringBuffer(doc);
		String mpx = "<MPX>";
		sb.append(mpx);
		String header = new StringBuffer("<Header ZCode=\"").append(escapeXml(zCode)).append("\" Username=\"").append(escapeXml(username))
				.append("\" Password=\"").append(escapeXml(password)).append("\" />").toString();
		sb.append(header);
		String set = new StringBuffer("<Set Test=\"").append(escapeXml(test)).append("\" CustomerSetID=\"").append(escapeXml(id_postel))
				.append("\">").toString();
		sb.append(set);
		String pdf = new StringBuffer(" <Pdf NumPages=\"").append(escapeXml(par.get("totPages").toString()))
				.append("\" Type=\"online\" CustomerPdfID=\"").append(escapeXml(id_postel)).append("\" >")
				.toString();
		sb.append(pdf);
		Hashtable hEnvelope = (Hashtable) par.get("envelopeInfo");
		String envelope = new StringBuffer("<Envelope PageStart=\"").append(escapeXml(hEnvelope.get("pageStart").toString()))
				.append("\" PageEnd=\"").append(escapeXml(hEnvelope.get("pageStop").toString())).append("\" WorkProcessID=\"")
				.append(escapeXml(workProcessID)).append("\" CustomerEnvelopeID=\"").append(escapeXml(hEnvelope.get("ID").toString()))
				.append("\">").toString();
		sb.append(envelope);
		String data = "<Data>";
		sb.append(data);
		String addressLine1 = new StringBuffer("<AddressLine1>").append(escapeXml(addr.get("cognome").toString())).append(" ")
				.append(escapeXml(addr.get("nome").toString())).append("</AddressLine1>").toString();
		sb.append(addressLine1);
		String addressLine2 = "<AddressLine2 />";
		sb.append(addressLine2);
		String addressLine3 = new StringBuffer("<AddressLine3>").append(escapeXml(addr.get("indirizzo").toString())).append(
				"</AddressLine3>").toString();
		sb.append(addressLine3);
		String CAP = new StringBuffer("<CAP>").append(escapeXml(addr.get("cap").toString())).append("</CAP>").toString();
		sb.append(CAP);
		String city = new StringBuffer("<City>").append(escapeXml(addr.get("comune").toString())).append("</City>").toString();
		sb.append(city);
		String localCode = new StringBuffer("<LocalCode>").append(escapeXml(addr.get("prov").toString())).append("</LocalCode>")
				.toString();
		sb.append(localCode);
		String country = "<Country>IT</Country>";
		sb.append(country);
		String cData = "</Data>";
		sb.append(cData);
		String cEnvelope = "</Envelope>";
		sb.append(cEnvelope);
		String pdfByteCode64 = new StringBuffer("<PdfByteCode64>").append(escapeXml(par.get("PdfByteCode64").toString())).append(
				"</PdfByteCode64>").toString();
		sb.append(pdfByteCode64);
		String cPdf = "</Pdf>";
		sb.append(cPdf);
		String cSet = "</Set>";
		sb.append(cSet);
		String cMPX = "</MPX>";
		sb.append(cMPX);
		return sb.toString();
	}

	/**
	 * Builds the same MPX tree through DOM and serializes it, so the Transformer does the escaping
	 * instead of escapeXml. Unlike the string builders, it writes Test as the constant ON and
	 * ignores the test field, and its output is indented, declared as ISO-8859-1 and has no XML
	 * declaration. It reads the same par and addr keys and throws NullPointerException on the same
	 * missing entries.
	 */
	public String createDocXMpxOri(Hashtable par, Hashtable addr, String anno, String domanda)
			throws ParserConfigurationException, TransformerException, TransformerConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();

		DOMImplementation impl = builder.getDOMImplementation();

		Document doc = impl.createDocument(null, // default namespace
				"MPX", // root tag
				null); // no DOCTYPE

		Element header = doc.createElement("Header");

		header.setAttribute("Password", password);
		header.setAttribute("Username", username);
		header.setAttribute("ZCode", zCode);
		// Header and Set are both direct children of the MPX root, with Header first.
		doc.getDocumentElement().appendChild(header);

		Element set = doc.createElement("Set");
		// String.valueOf turns a null anno into "null", and StringBuffer.append does the same for
		// a null domanda, so the ID still forms, for example "null_345".
		set
				.setAttribute("CustomerSetID", new StringBuffer(String.valueOf(anno)).append("_").append(domanda)
						.toString());
		set.setAttribute("Test", "ON");

		doc.getDocumentElement().appendChild(set);

		Element pdf = doc.createElement("Pdf");
		pdf
				.setAttribute("CustomerPdfID", new StringBuffer(String.valueOf(anno)).append("_").append(domanda)
						.toString());
		pdf.setAttribute("Type", "online");
		pdf.setAttribute("NumPages", par.get("totPages").toString());

		set.appendChild(pdf);
		Hashtable hEnvelope = (Hashtable) par.get("envelopeInfo");
		Element envelope = doc.createElement("Envelope");
		envelope.setAttribute("CustomerEnvelopeID", hEnvelope.get("ID").toString());
		envelope.setAttribute("WorkProcessID", workProcessID);
		envelope.setAttribute("PageEnd", hEnvelope.get("pageStop").toString());
		envelope.setAttribute("PageStart", hEnvelope.get("pageStart").toString());
		pdf.appendChild(envelope);

		Element data = doc.createElement("Data");
		envelope.appendChild(data);

		Element addressLine1 = doc.createElement("AddressLine1");
		// Each text node is created with a placeholder and then overwritten by setNodeValue, so
		// only the value from addr reaches the output.
		Node value = doc.createTextNode("addressLine1");
		String a1 = new StringBuffer(String.valueOf(addr.get("cognome").toString())).append(" ").append(
				addr.get("nome").toString()).toString();
		value.setNodeValue(a1);
		addressLine1.appendChild(value);
		data.appendChild(addressLine1);

		// AddressLine2 gets no child, so it serializes as an empty element.
		Element addressLine2 = doc.createElement("AddressLine2");

		data.appendChild(addressLine2);

		Element addressLine3 = doc.createElement("AddressLine3");
		value = doc.createTextNode("addressLine3");
		value.setNodeValue(addr.get("indirizzo").toString());
		addressLine3.appendChild(value);
		data.appendChild(addressLine3);

		Element CAP = doc.createElement("CAP");
		value = doc.createTextNode("CAP");
		value.setNodeValue(addr.get("cap").toString());
		CAP.appendChild(value);
		data.appendChild(CAP);

		Element city = doc.createElement("City");
		value = doc.createTextNode("city");
		value.setNodeValue(addr.get("comune").toString());
		city.appendChild(value);
		data.appendChild(city);

		Element localCode = doc.createElement("LocalCode");
		value = doc.createTextNode("localCode");
		value.setNodeValue(addr.get("prov").toString());
		localCode.appendChild(value);
		data.appendChild(localCode);

		Element country = doc.createElement("Country");
		value = doc.createTextNode("country");
		value.setNodeValue("IT");
		country.appendChild(value);
		data.appendChild(country);

		Element pdfByteCode64 = doc.createElement("PdfByteCode64");
		value = doc.createTextNode("pdfByteCode64");
		value.setNodeValue(par.get("PdfByteCode64").toString());
		pdfByteCode64.appendChild(value);
		// Appending after envelope makes PdfByteCode64 the last child of Pdf, which matches the
		// layout of the string builders.
		pdf.appendChild(pdfByteCode64);

		DOMSource domSource = new DOMSource(doc);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// Dropping the declaration lets the result be used as a bare fragment, unlike the fo
		// document built below.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		// This property in the Apache xslt namespace sets four spaces per nesting level when
		// INDENT is yes, on transformers that recognise it.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);

		transformer.transform(domSource, sr);
		return sw.toString();
	}

	/**
	 * Defaults aggiungiPagVuota to true, so no noPagVuota attribute is written.
	 */
	public String createDocXPDFService(Hashtable par, boolean stampaBollettino) throws 
		TransformerConfigurationException,ParserConfigurationException,TransformerException {

		return createDocXPDFService(par,stampaBollettino,true);
		
	}
	/**
	 * Serializes par, which maps each document ID to a Vector of byte arrays, into an fo root with
	 * one docinfo child per ID and one mergedoc child per array, holding the characters returned
	 * by Base64Coder.encode. The docinfo order follows the Hashtable key enumeration, which has no
	 * defined order, while the mergedoc order follows the Vector. An empty par gives a root with
	 * no children. This serializer keeps the XML declaration.
	 */
	public String createDocXPDFService(Hashtable par, boolean stampaBollettino, boolean aggiungiPagVuota) throws
			ParserConfigurationException, TransformerException, TransformerConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();

		DOMImplementation impl = builder.getDOMImplementation();

		Document doc = impl.createDocument(null, // default namespace
				"fo", // root tag
				null); // no DOCTYPE

		Enumeration keys = par.keys();
		while (keys.hasMoreElements()) {

			// Keys should be Strings, because the toString result is used again as the lookup key
			// in par.get below.
			String docID = keys.nextElement().toString();

			Element document = doc.createElement("docinfo");

			document.setAttribute("docID", docID);
			// The flags are written only as the value SI; when an attribute is absent, the flag is
			// off.
			if (stampaBollettino)
				document.setAttribute("stampaBollettino", "SI");
			
			if (!aggiungiPagVuota){
				// This message goes to standard output once for each docID when blank pages are
				// suppressed.
				System.out.println("NO pagina_vuota");
				document.setAttribute("noPagVuota", "SI");
			}
			doc.getDocumentElement().appendChild(document);

			// Each value must be a Vector of byte arrays. An empty Vector gives a docinfo with no
			// mergedoc, and a missing value throws at size().
			Vector allDocs = (Vector) par.get(docID);
			for (int i = 0; i < allDocs.size(); i++) {
				byte[] mDoc = (byte[]) allDocs.get(i);
				char[] c = Base64Coder.encode(mDoc);
				Element mergeDoc = doc.createElement("mergedoc");
				Node value = doc.createTextNode("md");
				value.setNodeValue(new String(c));
				mergeDoc.appendChild(value);
				document.appendChild(mergeDoc);
			}
		}

		DOMSource domSource = new DOMSource(doc);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);

		transformer.transform(domSource, sr);
		return sw.toString();
	}

	/**
	 * Parses the fo service reply into the table shape that createDocXMpx expects in par. Any
	 * failure, such as a missing pageStart or pageStop child or a non-numeric pageStop, is printed
	 * and rethrown as a plain Exception that carries only a message.
	 */
	public Hashtable readPdfServiceResponse(String resXml) throws Exception {
		try {

			Hashtable hRes = new Hashtable();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities in the service response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getBytes encodes with the platform default charset before the parser reads the
			// bytes.
			InputStream in = new ByteArrayInputStream(resXml.getBytes());

			Document doc = db.parse(in);
			// normalize merges adjacent text nodes, so the item(0) reads below get the whole text
			// of each child element.
			doc.getDocumentElement().normalize();

			// leggo la prima parte

			int totPages = 0;

			NodeList nodeLst = doc.getElementsByTagName("envelopeInfo");

			// With several envelopeInfo elements, each one overwrites envelopeInfo and totPages,
			// so the last one wins. With none, envelopeInfo is absent and totPages stays 0.
			for (int s = 0; s < nodeLst.getLength(); s++) {
				Hashtable h = new Hashtable();
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element fstElmnt = (Element) fstNode;
					String ID = fstElmnt.getAttribute("ID");
					h.put("ID", ID);
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("pageStart");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					String pageStart = fstNm.item(0).getNodeValue();
					h.put("pageStart", pageStart);

					NodeList lstNmElmntLst = fstElmnt.getElementsByTagName("pageStop");
					Element lstNmElmnt = (Element) lstNmElmntLst.item(0);
					NodeList lstNm = lstNmElmnt.getChildNodes();
					String pageStop = lstNm.item(0).getNodeValue();
					h.put("pageStop", pageStop);

					// Parsing throws NumberFormatException for non-numeric text. Otherwise
					// totPages becomes the last page number; for example, pageStart 1 and pageStop
					// 4 give totPages "4".
					Integer pStop = new Integer(pageStop);
					totPages = pStop;
					hRes.put("envelopeInfo", h);

				}
			}
			// totPages is stored as text, because createDocXMpx calls toString on it anyway.
			hRes.put("totPages", new StringBuffer().append(totPages).toString());
			nodeLst = doc.getElementsByTagName("PdfByteCode64");
			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					// Text is taken from the first PdfByteCode64 element on every pass, so with
					// several such elements the stored value is that of the first.
					Element fstNmElmnt = (Element) nodeLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					hRes.put("PdfByteCode64", (fstNm.item(0)).getNodeValue());

				}
			}
			return hRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Errore lettuta xml restituito dal PDFService");
		}
	}

	/**
	 * Parses the MPX reply and records only codes that differ from "0": globalCode from Header,
	 * setCode from each Set, pdfCode and envelopeCodePdf from the first Pdf in a Set, and
	 * envelopeCode from the first Envelope. Later Sets overwrite earlier ones. An empty result
	 * means no non-zero code was found. A missing attribute reads as the empty string, which is
	 * not "0" and is stored, for every key except envelopeCodePdf.
	 */
	public Hashtable readMPXServiceResponse(String resXml) throws Exception {

		try {

			Hashtable hRes = new Hashtable();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities in the service response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(resXml.getBytes());

			Document doc = db.parse(in);
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("Header");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					// Always reads the first Header, so several Header elements all yield its
					// GlobalCode.
					Element fstNmElmnt = (Element) nodeLst.item(0);
					String globalCode = fstNmElmnt.getAttribute("GlobalCode");
					if (!globalCode.equals("0"))
						hRes.put("globalCode", globalCode);
				}
			}

			nodeLst = doc.getElementsByTagName("Set");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element fstElmnt = (Element) fstNode;
					String setCode = fstElmnt.getAttribute("SetCode");
					// Each SetCode is printed to standard output before it is filtered.
					System.out.println("setCode: " + setCode);
					if (!setCode.equals("0"))
						hRes.put("setCode", setCode);

					// leggo Pdf
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("Pdf");
					// A Set without a Pdf makes item(0) null, and the next call throws; the catch
					// below turns that into the generic exception.
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					Element pdfN = (Element) fstNm;
					String pdfCode = pdfN.getAttribute("PdfCode");
					if (!pdfCode.equals("0"))
						hRes.put("pdfCode", pdfCode);
					String envelopeCode = pdfN.getAttribute("EnvelopeCode");
					// EnvelopeCode on Pdf is optional: it is stored as envelopeCodePdf only when
					// it is present, non-empty and not 0.
					if (envelopeCode != null && !envelopeCode.isEmpty() && !envelopeCode.equals("0"))
						hRes.put("envelopeCodePdf", envelopeCode);

					// leggo envelope
					NodeList lstNmElmntLst = fstElmnt.getElementsByTagName("Envelope");
					// Unlike Pdf, Envelope may be missing, and this check skips it instead of
					// throwing.
					if (lstNmElmntLst.getLength() > 0) {
						Element lstNmElmnt = (Element) lstNmElmntLst.item(0);
						NodeList lstNm = lstNmElmnt.getChildNodes();
						Element envelopeN = (Element) lstNm;
						envelopeCode = envelopeN.getAttribute("EnvelopeCode");
						if (!envelopeCode.equals("0"))
							hRes.put("envelopeCode", envelopeCode);

					}

				}
			}
			return hRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Errore lettuta xml restituito da Postel");
		}

	}

	/**
	 * Turns any value into text that can sit in double-quoted attributes or element content. A
	 * null becomes the text "null" via String.valueOf. For example, A&"B" becomes
	 * A&amp;&quot;B&quot;.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			// The apostrophe is escaped too, so the result also fits single-quoted attributes,
			// although the callers here quote with double quotes.
			case '\'': out.append("&apos;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getzCode() {
		return zCode;
	}

	public void setzCode(String zCode) {
		this.zCode = zCode;
	}

	public String getWorkProcessID() {
		return workProcessID;
	}

	public void setWorkProcessID(String workProcessID) {
		this.workProcessID = workProcessID;
	}

	/**
	 * Affects only the string-built MPX requests; createDocXMpxOri writes ON whatever this holds.
	 */
	public void setTest(String test) {
		this.test = test;
	}

	public String getTest() {
		return test;
	}

}
