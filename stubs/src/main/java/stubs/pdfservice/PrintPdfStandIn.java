// STAND-IN for the PrintPDFService SOAP web service (printPdf) that 012_pdfbollettino calls, which can't be had here.
package stubs.pdfservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.PageSequenceResults;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves printPdf(String) as a document/literal SOAP call on http://localhost:port/. The request
 * is {@code <fo><docinfo docID="..."><mergedoc>base64 FO</mergedoc>...</docinfo>...</fo>}: all the
 * FO documents, in order, are rendered with FOP into one PDF. The answer holds, for each docinfo,
 * {@code <envelopeInfo ID="docID"><pageStart/><pageStop/></envelopeInfo>} with its pages in that
 * PDF, then {@code <PdfByteCode64>} with the PDF in Base64. A request that can't be read or
 * rendered gets a SOAP Fault.
 */
public class PrintPdfStandIn implements HttpHandler {

	private static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_FO = "http://www.w3.org/1999/XSL/Format";
	private static final String NS_SERVICE = "http://www.seldelor.it/wsdl";

	private HttpServer server;
	private ExecutorService executor;

	/** Port 0: any free port. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String answer;
			try {
				Document request = parse(readAll(exchange.getRequestBody()));
				NodeList calls = request.getElementsByTagNameNS("*", "printPdf");
				if (calls.getLength() == 0)
					throw new IllegalArgumentException("no printPdf element in the request");
				Element arg = firstElement(calls.item(0));
				answer = printPdf(arg == null ? "" : arg.getTextContent());
			} catch (Exception e) {
				reply(exchange, 500, envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
						+ escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>"));
				return;
			}
			reply(exchange, 200, envelope("<ns:printPdfResponse xmlns:ns=\"" + NS_SERVICE + "\"><return>" + escape(answer)
					+ "</return></ns:printPdfResponse>"));
		} finally {
			exchange.close();
		}
	}

	private String printPdf(String input) throws Exception {
		Document request = parse(new InputSource(new StringReader(input)));
		NodeList docinfos = request.getElementsByTagName("docinfo");
		if (docinfos.getLength() == 0)
			throw new IllegalArgumentException("no docinfo in the request");

		Document fo = null;
		List<String> ids = new ArrayList<String>();
		List<Integer> sequences = new ArrayList<Integer>();
		for (int i = 0; i < docinfos.getLength(); i++) {
			Element docinfo = (Element) docinfos.item(i);
			int n = 0;
			NodeList mergedocs = docinfo.getElementsByTagName("mergedoc");
			for (int j = 0; j < mergedocs.getLength(); j++) {
				Document doc = parse(Base64.getMimeDecoder().decode(mergedocs.item(j).getTextContent()));
				if (fo == null) {
					fo = parse(("<fo:root xmlns:fo=\"" + NS_FO + "\"><fo:layout-master-set/></fo:root>").getBytes("US-ASCII"));
				}
				n += append(fo, doc);
			}
			ids.add(docinfo.getAttribute("docID"));
			sequences.add(Integer.valueOf(n));
		}
		if (fo == null)
			throw new IllegalArgumentException("no mergedoc in the request");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List results;
		synchronized (Driver.class) {
			Driver driver = new Driver();
			driver.setLogger(new ConsoleLogger(ConsoleLogger.LEVEL_WARN));
			driver.setRenderer(Driver.RENDER_PDF);
			driver.setOutputStream(pdf);
			driver.render(fo);
			results = driver.getResults().getPageSequences();
		}

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PDFServiceResponse>");
		int page = 0;
		int seq = 0;
		for (int i = 0; i < ids.size(); i++) {
			int pages = 0;
			for (int k = sequences.get(i).intValue(); k > 0; k--) {
				pages += ((PageSequenceResults) results.get(seq++)).getPageCount();
			}
			sb.append("<envelopeInfo ID=\"").append(escape(ids.get(i))).append("\">");
			sb.append("<pageStart>").append(page + 1).append("</pageStart>");
			sb.append("<pageStop>").append(page + pages).append("</pageStop>");
			sb.append("</envelopeInfo>");
			page += pages;
		}
		sb.append("<PdfByteCode64>").append(Base64.getEncoder().encodeToString(pdf.toByteArray())).append("</PdfByteCode64>");
		sb.append("</PDFServiceResponse>");
		return sb.toString();
	}

	/**
	 * Moves the page masters and page sequences of doc into fo, after those already there. A
	 * master whose name fo already has is not added again. Returns the number of page sequences
	 * added.
	 */
	private static int append(Document fo, Document doc) {
		Element masters = (Element) fo.getElementsByTagNameNS(NS_FO, "layout-master-set").item(0);
		int n = 0;
		for (Node c = doc.getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element) || !NS_FO.equals(c.getNamespaceURI()))
				continue;
			if ("layout-master-set".equals(c.getLocalName())) {
				for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && !hasMaster(masters, ((Element) m).getAttribute("master-name")))
						masters.appendChild(fo.importNode(m, true));
				}
			} else if ("page-sequence".equals(c.getLocalName())) {
				fo.getDocumentElement().appendChild(fo.importNode(c, true));
				n++;
			}
		}
		return n;
	}

	private static boolean hasMaster(Element masters, String name) {
		for (Node m = masters.getFirstChild(); m != null; m = m.getNextSibling()) {
			if (m instanceof Element && name.equals(((Element) m).getAttribute("master-name")))
				return true;
		}
		return false;
	}

	private static Element firstElement(Node parent) {
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element)
				return (Element) c;
		}
		return null;
	}

	private static Document parse(byte[] xml) throws Exception {
		return parse(new InputSource(new ByteArrayInputStream(xml)));
	}

	private static Document parse(InputSource xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(xml);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] envelope(String body) throws IOException {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP + "\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) >= 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
