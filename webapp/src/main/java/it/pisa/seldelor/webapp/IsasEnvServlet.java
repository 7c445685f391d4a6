package it.pisa.seldelor.webapp;

import it.pisa.seldelor.gprs2.GPIsasServlet;
import it.pisa.seldelor.gprs2.GprsUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GPIsasServlet di 010 come la registra web.xml: all'avvio chiama inizializza(ServletConfig), esporta i
 * componenti come i router (Router.esporta: l'ambiente ISAS e' quello del parametro gprs2.exportIsasEnv.*)
 * e legge properties.inf e sostituisci.inf dalla cartella del parametro loginfoDirectoryPath.
 * GET da' la pagina di avvio (ticket cid dai parametri CLASS_ID_FACTORY e PARAM_ID_FACTORY_n),
 * POST esegue login e loginCookie.
 */
public class IsasEnvServlet extends GPIsasServlet {

	public void init(ServletConfig conf) throws ServletException {
		try {
			inizializza(conf);
			Router.esporta(util, conf);
			readFileIntoMemory(pathConf);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		BufferedOutputStream out = new BufferedOutputStream(res.getOutputStream());
		loginDaMetodoGetVector(req, res, out, util.getIsasEnvName());
		out.flush();
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
		try {
			processaMetodiPost(GprsUtil.leggiRichiesta(req.getInputStream()), out, util.getIsasEnvName());
		} catch (Exception e) {
			out.writeObject(e);
		}
		out.flush();
	}
}
