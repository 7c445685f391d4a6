/* STAND-IN for the batch SOAP print service that 007's BatchSOAPClient calls (doService) and its PDF servlet (job_type=get_document); serves on localhost only. */
package stubs.batch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.fop.apps.Driver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * POST {context}: a doService SOAP request whose BatchServiceObject carries the FO document in
 * byteObject. The FO is rendered to PDF with FOP 0.20.5 and kept under a new session id, which the
 * reply returns in integerInfo. GET {context}/pdf?job_type=get_document&amp;job_id=N: the PDF of
 * session N.
 */
public class BatchStandIn implements HttpHandler {

	private static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Map documents = new HashMap();
	private int lastSession = 0;
	private HttpServer server;
	private ExecutorService executor;

	/** Run by hand for the web application: port (default 8091, as in web.xml) and context (default /batch). */
	public static void main(String[] args) throws IOException {
		new BatchStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 1 ? args[1] : "/batch");
	}

	/** Serves http://localhost:port{context} (port 0: any free port). */
	public void start(int port, String context) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(context, this);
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
			if ("POST".equals(exchange.getRequestMethod()))
				doService(exchange);
			else
				getDocument(exchange);
		} catch (Exception e) {
			reply(exchange, 500, "text/xml; charset=UTF-8", envelope("<env:Fault><faultcode>env:Server</faultcode><faultstring>"
					+ String.valueOf(e).replaceAll("[<>&]", "") + "</faultstring></env:Fault>", ""));
		} finally {
			exchange.close();
		}
	}

	private void doService(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
		Element operation = (Element) request.getElementsByTagNameNS("*", "doService").item(0);
		byte[] fo = Base64.getMimeDecoder().decode(text(operation, "byteObject"));
		String info = text(operation, "stringInfo");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		int session;
		synchronized (this) {
			Driver driver = new Driver(new InputSource(new ByteArrayInputStream(fo)), pdf);
			driver.setRenderer(Driver.RENDER_PDF);
			driver.run();
			session = ++lastSession;
			documents.put(new Integer(session), pdf.toByteArray());
		}
		String ns = operation.getNamespaceURI();
		reply(exchange, 200, "text/xml; charset=UTF-8", envelope("<ns0:doServiceResponse><result>"
				+ "<byteObject></byteObject>"
				+ "<integerInfo>" + session + "</integerInfo>"
				+ "<stringInfo>" + info.replaceAll("[<>&]", "") + "</stringInfo>"
				+ "</result></ns0:doServiceResponse>", " xmlns:ns0=\"" + ns + "\""));
	}

	private void getDocument(HttpExchange exchange) throws IOException {
		Map params = new HashMap();
		String query = exchange.getRequestURI().getRawQuery();
		String[] pairs = query != null ? query.split("&") : new String[0];
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				params.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
		}
		byte[] pdf = null;
		if ("get_document".equals(params.get("job_type")) && params.get("job_id") != null) {
			synchronized (this) {
				pdf = (byte[]) documents.get(Integer.valueOf((String) params.get("job_id")));
			}
		}
		if (pdf == null)
			reply(exchange, 404, "text/plain", "no such document".getBytes("UTF-8"));
		else
			reply(exchange, 200, "application/pdf", pdf);
	}

	private static String text(Element parent, String localName) {
		return parent.getElementsByTagNameNS("*", localName).item(0).getTextContent();
	}

	private static byte[] envelope(String body, String namespaces) throws IOException {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + NS_SOAP + "\"" + namespaces + ">"
				+ "<env:Body>" + body + "</env:Body></env:Envelope>").getBytes("UTF-8");
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
