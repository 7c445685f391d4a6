package it.pisa.seldelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Posta inviata da email a un server SMTP di prova (GreenMail) su localhost, con host e porta
 * dati come li riceve il codice (costruttore di email, argomenti di sendPdf).
 */
public class EmailTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	private GreenMail smtp;

	@Before
	public void avvia() {
		// Port 0 lets the system choose a free port; the tests read the real port back from
		// `getSmtp().getPort()`.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void ferma() {
		// Stopping the server after each test means neither its port nor its received messages
		// carry into the next test.
		smtp.stop();
	}

	@Test
	public void inviaConAllegatoEPdf() throws Exception {
		int porta = smtp.getSmtp().getPort();
		File dir = cartella.getRoot();
		// The attachment is written to the temporary folder. `send` receives that folder with a
		// trailing separator and the file names as a separate array.
		FileOutputStream f = new FileOutputStream(new File(dir, "referto.txt"));
		f.write("esito negativo".getBytes("US-ASCII"));
		f.close();

		email mail = new email("localhost", String.valueOf(porta));
		mail.setSignature("Ufficio ADI");
		int esito = mail.send("adi@asl.example", new String[] { "mario.rossi@example.org" }, "Referto",
				"In allegato il referto.", dir.getPath() + File.separator, new String[] { "referto.txt" });
		// `send` is expected to return 0 here and `sendPdf` to return 1; these are simply the
		// values the tests require.
		assertEquals(0, esito);

		Vector pdf = new Vector();
		pdf.add("%PDF-1.4 prova".getBytes("US-ASCII"));
		assertEquals(1, mail.sendPdf(pdf, "localhost", porta, new String[] { "anna.bianchi@example.org" },
				"adi@asl.example", "Piano assistenziale", "Il piano in PDF.", "piano.pdf", "smtp"));

		// Waits up to 5000 ms for both messages. They are then read in the order they were sent.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage[] ricevuti = smtp.getReceivedMessages();
		assertEquals(2, ricevuti.length);

		MimeMessage primo = ricevuti[0];
		assertEquals("Referto", primo.getSubject());
		assertEquals("mario.rossi@example.org", primo.getRecipients(Message.RecipientType.TO)[0].toString());
		Multipart parti = (Multipart) primo.getContent();
		assertEquals("In allegato il referto.", GreenMailUtil.getBody(parti.getBodyPart(0)).trim());
		assertEquals("referto.txt", parti.getBodyPart(1).getFileName());
		assertEquals("esito negativo", GreenMailUtil.getBody(parti.getBodyPart(1)).trim());

		MimeMessage secondo = ricevuti[1];
		assertEquals("Piano assistenziale", secondo.getSubject());
		parti = (Multipart) secondo.getContent();
		assertEquals("piano.pdf", parti.getBodyPart(0).getFileName());
		assertTrue(parti.getBodyPart(0).getContentType().startsWith("application/pdf"));
		// In the PDF message the PDF is part 0, and part 1 is a body that includes the signature
		// set earlier.
		assertTrue(GreenMailUtil.getBody(parti.getBodyPart(1)).contains("Ufficio ADI"));
	}

	@Test
	public void inviaAllaListaSaltandoLaVoceVuota() throws Exception {
		email mail = new email("localhost", String.valueOf(smtp.getSmtp().getPort()));
		// The recipient list is separated by semicolons and includes a blank entry; that blank
		// must be skipped, leaving two TO addresses on a single message.
		assertEquals(0, mail.send("adi@asl.example", "mario.rossi@example.org; ;anna.bianchi@example.org", "Avviso",
				"Visita domani.", null, null));
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		assertEquals(2, smtp.getReceivedMessages()[0].getRecipients(Message.RecipientType.TO).length);
	}
}
