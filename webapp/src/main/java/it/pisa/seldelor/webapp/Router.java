/*
 * Wires the gprs2 router servlets into the web application. Each nested class subclasses one
 * router servlet, and its init runs the inherited inizializza through avvia and then calls esporta
 * with the inherited util. avvia turns any exception into a ServletException, so esporta runs only
 * after inizializza has returned normally. esporta is also called by IsasEnvServlet, and it reads
 * every context init parameter, so each of these servlets gets the same list of components.
 */
package it.pisa.seldelor.webapp;

import it.pisa.seldelor.gprs2.EnvFileRouterServlet;
import it.pisa.seldelor.gprs2.FileRouterServlet;
import it.pisa.seldelor.gprs2.FileRouterTp2Servlet;
import it.pisa.seldelor.gprs2.GPRouterServlet;
import it.pisa.seldelor.gprs2.GprsElement;
import it.pisa.seldelor.gprs2.GprsUtil;
import it.pisa.seldelor.gprs2.Report2RouterServlet;
import it.pisa.seldelor.gprs2.ReportRouterServlet;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Le servlet router di 010 come le registra web.xml: all'avvio chiamano inizializza(ServletConfig)
 * ed esportano i componenti elencati nei parametri di contesto "gprs2.export.CHIAVE" (nome della
 * classe) e "gprs2.exportIsasEnv.CHIAVE" (componente ambiente ISAS, con i parametri Isas*).
 */
public class Router {

	static final String EXPORT = "gprs2.export.";
	static final String EXPORT_ISAS_ENV = "gprs2.exportIsasEnv.";

	/**
	 * Parameters with neither prefix are skipped. The text after the prefix names the component
	 * and the value is passed on: gprs2.export.LOGIN = a.b.C gives export(CLASS_TYPE, "LOGIN",
	 * "a.b.C", null, null). A name starting with gprs2.exportIsasEnv. never matches the first
	 * test, because there "export" is followed by I, not by a dot.
	 */
	static void esporta(GprsUtil util, ServletConfig conf) {
		ServletContext sc = conf.getServletContext();
		for (Enumeration e = sc.getInitParameterNames(); e.hasMoreElements();) {
			String nome = (String) e.nextElement();
			if (nome.startsWith(EXPORT))
				util.export(GprsElement.CLASS_TYPE, nome.substring(EXPORT.length()), sc.getInitParameter(nome), null, null);
			else if (nome.startsWith(EXPORT_ISAS_ENV))
				util.exportIsasEnv(GprsElement.CLASS_TYPE, nome.substring(EXPORT_ISAS_ENV.length()),
						sc.getInitParameter(nome), null, null, sc, true);
		}
	}

	/** La inizializza(ServletConfig) di un router. */
	interface Avvio {
		void inizializza(ServletConfig conf) throws Exception;
	}

	/**
	 * Lets init, which may throw only ServletException, call an inizializza that declares
	 * Exception; the original exception is kept as the cause.
	 */
	static void avvia(Avvio router, ServletConfig conf) throws ServletException {
		try {
			router.inizializza(conf);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public static class GP extends GPRouterServlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}

	public static class File extends FileRouterServlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}

	public static class EnvFile extends EnvFileRouterServlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}

	public static class FileTp2 extends FileRouterTp2Servlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}

	public static class Report extends ReportRouterServlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}

	public static class Report2 extends Report2RouterServlet {
		public void init(ServletConfig conf) throws ServletException {
			avvia(this::inizializza, conf);
			esporta(util, conf);
		}
	}
}
