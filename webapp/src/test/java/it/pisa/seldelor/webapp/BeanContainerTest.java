/*
 * Exercises a standalone bean container built from a properties file, and a bean reached through a
 * locator on local: that is bound to that container. It also covers loading of nested include
 * files, and FileCopy both for a server document round trip and for a plain local copy. Paths
 * start relative to the working directory under webapp/target/beancontainer, so the tests expect
 * to run from the project root. The two FileCopy tests with a session rely on the login and jrpc
 * helpers of WebhsServerTest.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.InitializableBean;
import it.pisa.seldelor.jrpc.server.standalone.BeanContainerProperties;
import it.pisa.seldelor.jrpc.server.standalone.SimpleBeanContainer;
import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;
import it.pisa.seldelor.webhs_ftp.common.FileCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** Contenitore di bean autonomo con un locator su local:, e FileCopy verso il server. */
public class BeanContainerTest {

	/**
	 * Used both to create the database and inside the container's configuration, so the bean reads
	 * the rows just created.
	 */
	static final String URL_DB = "jdbc:stubs-oracle:hsqldb:mem:beancontainer;sql.syntax_ora=true;get_column_name=false";

	@Test
	public void beanLocaleNelContenitoreTrovaGliEsami() throws Exception {
		AvvioDatabase.crea("stubs.oracle.OracleDriver", URL_DB);
		File dir = new File("webapp/target/beancontainer");
		dir.mkdirs();
		File conf = new File(dir, "beans.properties");
		FileOutputStream out = new FileOutputStream(conf);
		// The ISAS and the application connections point at the same database, and
		// Bean.ACCERTAMENTO names the server class registered under ACCERTAMENTO.
		out.write(("IsasDbDriver=stubs.oracle.OracleDriver\nIsasDbConnection=" + URL_DB + "\nIsasDbType=ORAX\n"
				+ "ApplicationDbDriver=stubs.oracle.OracleDriver\nApplicationDbConnection=" + URL_DB + "\nApplicationDbType=ORAX\n"
				+ "Bean.ACCERTAMENTO=it.pisa.seldelor.webhs.server.AccertamentoServer\n").getBytes("UTF-8"));
		out.close();
		SimpleBeanContainer contenitore = new SimpleBeanContainer(conf.getPath());
		contenitore.init();

		// The local: locator gives a bean object, which is then initialized with the container and
		// the name ACCERTAMENTO, the same name as the configuration key.
		AccertamentoInterface acc = AccertamentoLocator.connect("local:");
		((InitializableBean) acc).init("ACCERTAMENTO", contenitore);
		RicercaAccertamenti ricerca = new RicercaAccertamenti();
		// A % pattern on the surname; exactly one exam, ACC0001, is expected.
		ricerca.setCognomePaziente("ross%");
		Accertamento[] trovati = acc.find(new Object[] { "MROSSI", "PASSWORD", "WEBHS" }, ricerca);
		assertEquals(1, trovati.length);
		assertEquals("ACC0001", trovati[0].getCodiceAccertamento());
		assertEquals("Elettrocardiogramma", trovati[0].getTipoAccertamento().getDescrizioneTipoAccertamento());
	}

	@Test
	public void leInclusioniDelPrimoFileInclusoVengonoCaricate() throws Exception {
		new File("webapp/target/beancontainer").mkdirs();
		// main includes a and b, and a includes c, so reading c=3 shows that includes inside the
		// first included file are followed too.
		String[][] file = { { "main", "INCLUDE_FILES=webapp/target/beancontainer/a.properties;webapp/target/beancontainer/b.properties" },
				{ "a", "INCLUDE_FILES=webapp/target/beancontainer/c.properties" }, { "b", "b=2" }, { "c", "c=3" } };
		for (String[] f : file)
			Files.write(new File("webapp/target/beancontainer/" + f[0] + ".properties").toPath(), f[1].getBytes("UTF-8"));
		BeanContainerProperties conf = new BeanContainerProperties();
		conf.load_include_files(getClass().getClassLoader(), "webapp/target/beancontainer/main.properties");
		assertEquals("3", conf.getProperties().getProperty("c"));
	}

	@Test
	public void fileCopyCaricaERiscaricaUnDocumento() throws Exception {
		SessionData rossi = WebhsServerTest.login("MROSSI", "PASSWORD");
		byte[] contenuto = "lettera per il medico".getBytes("UTF-8");
		new File("webapp/target/beancontainer").mkdirs();
		Files.write(new File("webapp/target/beancontainer/lettera.txt").toPath(), contenuto);
		Documento doc = DocumentoLocator.connect(WebhsServerTest.jrpc("DOCUMENTO")).insert(rossi,
				new Documento("ACC0001", "lettera", "txt", new Long(contenuto.length)));

		FileCopy copia = new FileCopy(rossi);
		// Uploads the local file to the URL that insert gave the document, then downloads it to
		// copia.txt; equal bytes prove the round trip.
		copia.copy(new URL("file:webapp/target/beancontainer/lettera.txt"), new URL(doc.getUrlDocumento()));
		copia.copy(new URL(doc.getUrlDocumento()), new URL("file:webapp/target/beancontainer/copia.txt"));
		assertArrayEquals(contenuto, Files.readAllBytes(new File("webapp/target/beancontainer/copia.txt").toPath()));
	}

	@Test
	public void fileCopyCopiaUnFileLocaleDaPercorsoAssoluto() throws Exception {
		File sorgente = new File("webapp/target/beancontainer/referto.txt").getAbsoluteFile();
		sorgente.getParentFile().mkdirs();
		Files.write(sorgente.toPath(), "referto".getBytes("UTF-8"));
		File copia = new File(sorgente.getParentFile(), "referto-copia.txt");
		// A null session is enough when both ends are local files.
		new FileCopy(null).copy(sorgente, copia);
		assertArrayEquals(Files.readAllBytes(sorgente.toPath()), Files.readAllBytes(copia.toPath()));
	}
}
