/*
 * Streams a stored file, or a byte range of it, to the HTTP client after checking read permission.
 * doGet reads the credentials and the "file_url" parameter and passes the id after the last '#' to
 * QueryDocumento.check_permesso with 'R'. It then takes the byte range from ServletUtils and sets
 * headers and content type from "file_name" and "file_type". Finally it hands the response output
 * stream to the FTPInterface that FTPServerIndex picks for the URL. POST requests take the same
 * path.
 */
package it.pisa.seldelor.webhs.server.servlet;

import it.pisa.seldelor.io.MimeTypes;
import it.pisa.seldelor.jrpc.server.servlet.DispatcherServlet;
import it.pisa.seldelor.jrpc.server.servlet.ServletBase;
import it.pisa.seldelor.jrpc.server.servlet.ServletRegistry;
import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.server.FTPServerIndex;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadServlet extends ServletBase {

	private static final long serialVersionUID = -7593969672336583432L;
	private static final Log logger = LogFactory.getLog(DispatcherServlet.class);

	public DownloadServlet() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
			logger.info(new StringBuffer("DownloadServlet started for servlet '")
				.append(config.getServletName()).append("'").toString()
			);
		}
		catch(ServletException ex) {
			logger.error(
				new StringBuffer("DownloadServlet failed to start for servlet '")
					.append(config.getServletName()).append("'").toString(),
				ex
			);
			throw ex;
		}
	}

	/**
	 * Returns the text after the last '#', so "x/y#42" gives "42". With no '#', lastIndexOf is -1
	 * and the whole URL is returned. A null URL throws NullPointerException, which doGet wraps.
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
		// Any failure here ends the request with a ServletException before headers or body are
		// written, including a missing parameter or a refused check.
		try {
			fileURL = request.getParameter("file_url");
			String fileId = deepExtractFileId(fileURL);

			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'R');
		}
		catch(Throwable ex) {
			throw new ServletException(ex.getMessage(), ex);
		}

		// Check for possible (partial) file extraction:

		long[] offset_and_max_len = ServletUtils.extract_bytes_range(request, response);
		// An offset of 0 and a max_len of -1 ask for the whole file; any other pair has already
		// made ServletUtils set status 206.
		long offset = offset_and_max_len[0], max_len = offset_and_max_len[1];

		// Check for specified MIME type (by file name extension):

		String param;
		param = request.getParameter("file_name");
		String mime_type = null;
		if(param != null) {
			response.addHeader("Content-Disposition", new StringBuffer("inline; Filename=").append(param).toString());

			// The text after the last dot picks the type, so "report.pdf" looks up "pdf"; a name
			// with no dot looks up the whole name.
			mime_type = MimeTypes.get(param.substring(1 + param.lastIndexOf('.')));
		}

		param = request.getParameter("file_type");
		if(param != null) {
			// An explicit file_type overrides the type guessed from file_name.
			mime_type = param;
			// A type chosen by the link never runs as an active page; PDF is left out because the
			// browsers' PDF viewer does not open in a sandbox:
			if(!mime_type.equalsIgnoreCase("application/pdf"))
				response.setHeader("Content-Security-Policy", "sandbox");
		}
		else if(mime_type == null) mime_type = "application/octet-stream";

		response.setContentType(mime_type);

		// Download file:

		ServletRegistry instance = ServletRegistry.getInstance();
		GenericServlet[] disp_list = instance.get(DispatcherServlet.class);
		// FTPServerIndex receives the first registered DispatcherServlet.
		DispatcherServlet disp = disp_list != null && disp_list.length != 0
			? (DispatcherServlet)disp_list[0]
			: null; // null if no DispatcherServlet is registered
		FTPInterface ftp = FTPServerIndex.getFTP(disp, fileURL);
		// The full fileURL, not only the extracted id, selects both the server and the file.
		ftp.download_to(credentials, fileURL, offset, max_len, response.getOutputStream());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		this.doGet(request, response);
	}


}
