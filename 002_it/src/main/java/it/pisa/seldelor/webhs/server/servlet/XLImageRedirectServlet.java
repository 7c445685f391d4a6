/*
 * Sends the client an HTTP redirect to an image server on port 7711 of the same host, instead of
 * serving the file itself. doGet first runs the same credential and 'R' permission check as
 * downloads. It then resolves the file URL through FTPServerIndex, unwrapping FTPServerProxy
 * layers until it reaches an FTPServerFS_Abstract. The redirect target comes from the last two
 * components of that server's canonical local path. Remote URLs and other server kinds end in a
 * ServletException, and POST behaves as GET.
 */
package it.pisa.seldelor.webhs.server.servlet;

import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.jrpc.server.servlet.DispatcherServlet;
import it.pisa.seldelor.jrpc.server.servlet.ServletBase;
import it.pisa.seldelor.jrpc.server.servlet.ServletRegistry;
import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.server.FTPServerFS_Abstract;
import it.pisa.seldelor.webhs_ftp.server.FTPServerIndex;
import it.pisa.seldelor.webhs_ftp.server.FTPServerProxy;

import java.io.File;
import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XLImageRedirectServlet extends ServletBase {

	private static final long serialVersionUID = -6616134078542860045L;
	private static final Log logger = LogFactory.getLog(XLImageRedirectServlet.class);

	public XLImageRedirectServlet() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
			logger.info(new StringBuffer("XLImageRedirectServlet started for servlet '")
				.append(config.getServletName()).append("'").toString()
			);
		}
		catch(ServletException ex) {
			logger.error(
				new StringBuffer("XLImageRedirectServlet failed to start for servlet '")
					.append(config.getServletName()).append("'").toString(),
				ex
			);
			throw ex;
		}
	}

	/**
	 * Uses the same extraction as the download servlet: "x/y#42" gives "42", and a URL without '#'
	 * is returned whole.
	 */
	private static String deepExtractFileId(String fileURL) {
		int sharp_offset = fileURL.lastIndexOf('#');
		return fileURL.substring(1 + sharp_offset);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		Object credentials = ServletUtils.extractCredentials(request);

		String fileURL = null;
		// Any exception from reading file_url, extracting the id or checking the permission is
		// wrapped in a ServletException, so no redirect is sent.
		try {
			fileURL = request.getParameter("file_url");
			String fileId = deepExtractFileId(fileURL);

			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'R');
		}
		catch(Throwable ex) {
			throw new ServletException(ex.getMessage(), ex);
		}

		// Redirect to the XLImage server:

		ServletRegistry instance = ServletRegistry.getInstance();
		GenericServlet[] disp_list = instance.get(DispatcherServlet.class);
		DispatcherServlet disp = disp_list != null && disp_list.length != 0
			? (DispatcherServlet)disp_list[0]
			: null; // null if no DispatcherServlet is registered
		// unwrap proxies until the FTP server actually holding the file is reached
		for(;;) {
			// This is checked on each pass, so a URL unmasked by a proxy that turns out to be
			// remote is also rejected.
			if(LocatorBase.is_remote(fileURL)) throw new ServletException(new UnsupportedOperationException(
				"can only redirect to XLImage server for local (relative) file URLs"
			));
			FTPInterface ftp = FTPServerIndex.getFTP(disp, fileURL);
			if(ftp instanceof FTPServerProxy) {
				// The unmasked URL is resolved again on the next pass, so chained proxies are
				// followed until a non-proxy server is reached.
				fileURL = ((FTPServerProxy)ftp).unmask(fileURL);
				continue;
			}
			if(!(ftp instanceof FTPServerFS_Abstract)) throw new ServletException(new UnsupportedOperationException(
				"can only redirect to XLImage server for files managed by FTPServerFS server"
			));

			File f = ((FTPServerFS_Abstract)ftp).local_file(fileURL).getCanonicalFile();
			// Backslashes become slashes so that Windows paths split the same way as Unix ones.
			String[] file_path = f.getCanonicalPath().replace('\\', '/').split("/");
			String redirect_to;
			if(file_path.length >= 2) {
				redirect_to = new StringBuffer(file_path[file_path.length - 2])
					.append('/').append(file_path[file_path.length - 1]).toString();
			}
			else redirect_to = file_path[file_path.length - 1];
			redirect_to =  new StringBuffer("http://").append(request.getServerName())
				.append(":7711/closer/").append(redirect_to).append("?cmd=src")
				.toString();

			response.sendRedirect(redirect_to);

			// The loop ends only here or through an exception.
			break;
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		this.doGet(request, response);
	}
}
