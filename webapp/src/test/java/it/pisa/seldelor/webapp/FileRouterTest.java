/*
 * Calls three file routers over HTTP through RouterDiProva. A named file in the input folder is
 * passed line by line to the test component's maiuscole method, and the result goes to the named
 * file in the output folder. The second test checks that a path leaving the input folder is
 * refused. filerouter and envfilerouter return an exception whose cause is FileNotFoundException.
 * filerouterTp2 fails the HTTP call with status 500 and writes no output file.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** I router a file (FileRouter, EnvFileRouter, FileRouterTp2) con il componente di prova. */
public class FileRouterTest {

	@Test
	public void leRigheDelFileArrivanoAlComponenteELeUsciteSonoScritte() throws Exception {
		String base = RouterDiProva.base();
		Files.write(new File(RouterDiProva.ingresso, "anagrafe.txt").toPath(), Arrays.asList("rossi mario", "bianchi anna"));
		Object esito = RouterDiProva.chiama(base + "/filerouter", "PROVA", "maiuscole",
				RouterDiProva.vettore("MROSSI", "anagrafe.txt", new Object[] { "anagrafe.out" }));
		assertEquals("2 righe", esito);
		// Each input line comes out upper-cased, in the same order.
		assertEquals(Arrays.asList("ROSSI MARIO", "BIANCHI ANNA"), Files.readAllLines(new File(RouterDiProva.uscita, "anagrafe.out").toPath()));
	}

	@Test
	public void unFileFuoriDallaCartellaDiIngressoERifiutato() throws Exception {
		String base = RouterDiProva.base();
		// fuori.txt sits in the input folder's parent, reachable only through "../".
		Files.write(new File(RouterDiProva.ingresso.getParentFile(), "fuori.txt").toPath(), Arrays.asList("segreto"));
		Files.write(new File(RouterDiProva.ingresso, "dentro.txt").toPath(), Arrays.asList("permesso"));
		String[] routers = { "/filerouter", "/envfilerouter" };
		for (int i = 0; i < routers.length; i++) {
			Object esito = RouterDiProva.chiama(base + routers[i], "PROVA", "maiuscole",
					RouterDiProva.vettore("MROSSI", "../fuori.txt", new Object[] { "x.out" }));
			// Here the failure comes back as a returned exception object, not a thrown one.
			assertTrue(routers[i] + ": " + esito, ((Exception) esito).getCause() instanceof FileNotFoundException);
		}
		// Inside its folder Tp2 works normally and reports one line.
		assertEquals("1 righe", RouterDiProva.chiama(base + "/filerouterTp2", "PROVA", "maiuscole",
				RouterDiProva.vettore("MROSSI", "dentro.txt", new Object[] { "x.out" })));
		try {
			RouterDiProva.chiama(base + "/filerouterTp2", "PROVA", "maiuscole",
					RouterDiProva.vettore("MROSSI", "../fuori.txt", new Object[] { "y.out" }));
			fail();
		} catch (IOException e) {
			// Tp2 instead fails the call itself, seen as an IOException that mentions status 500.
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
		assertFalse(new File(RouterDiProva.uscita, "y.out").exists());
	}
}
