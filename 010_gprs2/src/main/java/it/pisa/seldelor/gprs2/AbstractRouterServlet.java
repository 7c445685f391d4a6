/*
 * Base servlet for the routers: doGet hands GET requests to GprsUtil for an info page, auditStart
 * and auditEnd write pipe-separated timing lines to a fixed batch log, writeResult serializes a
 * result onto an ObjectOutputStream, and logNewException logs a message while building an
 * exception. The long that auditStart returns is meant to be passed to auditEnd. doGet needs util
 * to be set, which inizializza or another caller must do first.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.util.LogFile;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet base dei router: audit su file di log, scrittura dei risultati
 * su ObjectOutputStream e pagina informativa.
 */
public class AbstractRouterServlet extends HttpServlet {
	
	
	private static final long serialVersionUID = 7945657003033708236L;

	/**
	 * Il logger
	 */
	protected final Log LOG = LogFactory.getLog(getClass());
	
	/**
	 * Stays null until inizializza or another caller assigns it, and doGet dereferences it without
	 * checking.
	 */
	protected GprsUtil util = null;
	
	static final String MYOWNER = "Esempio Software S.r.l. - www.esempio.example";
	
	protected String myServletName;
	
	protected AbstractRouterServlet(String myServletName) {
		this.myServletName = myServletName;
	}
	
	protected void setServletName(String servletName) {
		this.myServletName = servletName;
	}
	
	public void inizializza(ServletConfig conf) throws Exception {
		super.init(conf);
		// Builds a GprsUtil only when none is set, so one assigned earlier (as Config2Router does)
		// is kept.
		if( util==null) util = new GprsUtil(this.getClass().getClassLoader());
	}
	
	public String getServletInfo() {
		return new StringBuffer().append(MYOWNER).append(" - ").append(myServletName).append(
			": autoprobing servlet interface to Class/EJB.").toString();
	}
	

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		util.generateInfoPage(req, res);
	}
	
	protected long auditStart(String keyName, String methodName, Object args)  {
		
		// Writes a start record such as "0|K|m|a|" for key K, method m and args a. Any failure
		// goes only to LOG, and even a failing LOG call is swallowed, so auditing never stops the
		// caller.
		try {
			LogFile.write(
				"/home/esempio/applicazioni/batch.log",
				new StringBuffer("0|").append(keyName).append("|").append(methodName).append("|").append(args).append("|").toString()
			);
		} catch (Throwable ex) {
			try {
				LOG.info(new StringBuffer().append(myServletName).append("").append(keyName).append(", method = ").append(methodName).append(" - LogFile.write(\"batch.log\") fallita: ").append(ex).toString());
			} catch (Throwable e) { }
		}
		// The time is taken after the log write, so the write's own duration is not counted in
		// auditEnd's elapsed time.
		return System.currentTimeMillis();
		
	}
	
	protected long auditEnd(String keyName, String methodName, long startTime)  {
		
		long stopTime = System.currentTimeMillis();

		// For example, start 1000 and stop 1250 give 250, written as "250|K|m|".
		long elapsedTime = stopTime - startTime;
		
		try {
			LogFile.write(
				"/home/esempio/applicazioni/batch.log",
				new StringBuffer().append( elapsedTime ).append( "|").append(keyName).append("|").append(methodName).append("|").toString()
			);
		} catch (Throwable ex) {
			try {
				LOG.info(new StringBuffer().append(myServletName).append(".doPost(").append(elapsedTime).append("").append(keyName).append(", method = ").append(methodName).append(" - LogFile.write(\"batch.log\") fallita: ").append(ex).toString());
			} catch (Throwable e) { }
		}
		
		return elapsedTime;
		
	}
	
	protected void writeResult(String keyName, String methodName, ObjectOutputStream oos, Object result)  {
		
		// The write and the flush are guarded separately, so the flush is still tried after a
		// failed write. Errors are only logged, and the caller is not told.
		try {
			oos.writeObject( result );
		} catch (Throwable ex) {
			LOG.error(new StringBuffer().append(myServletName).append(".doPost() errore in ObjectOutputStream.writeObject() per l'ejb = ").append(keyName).append(", method = ").append(methodName).append(": ").append(ex.getMessage()).toString(), ex);
		}
		
		try {
			oos.flush();
		} catch (Throwable ex) {
			LOG.error(new StringBuffer().append(myServletName).append(".doPost() - errore in ObjectOutputStream.flush() per l'ejb = ").append(keyName).append(", method = ").append(methodName).append(": ").append(ex.getMessage()).toString(), ex);
		}
		
	}
	
	/**
	 * Returns the exception instead of throwing it, so callers can write throw
	 * logNewException(msg).
	 */
	protected Exception logNewException(String msg) {
		LOG.error(msg);
		return new Exception(msg);
	}
	
	protected Exception logNewException(String msg, Throwable cause) {
		LOG.error(msg, cause);
		return new Exception(msg, cause);
	}
	
	
	
}
