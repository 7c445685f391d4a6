package it.pisa.seldelor.webhs.server.servlet;

import it.pisa.seldelor.jrpc.data.SessionData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Collects methods for not dupplicated code in some servlets.
 */
public class ServletUtils {
	
	/**
	 * Extract a credentials from an HTTP request
	 * @param request
	 * @return one of: a String array (that encodes username, password, procedure name) or a SessionData object
	 */
	public static Object extractCredentials(HttpServletRequest request) {
		Object credentials;

		String session_id = request.getParameter("session_id");

		if(session_id != null) {
			credentials = new SessionData(session_id);
		}
		else {
			String username = request.getParameter("username");
			String password = request.getParameter("password");
			String proc_name = request.getParameter("procedure_name");
			credentials = new String[] { username, password, proc_name };
		}
		return credentials;
	}

	/**
	 * Given an http request for extracting a byte range from a file,
	 * analize the "Range: bytes=" header (if present) and then the "file_start" and "file_max_len"
	 * parameters, which take precedence. If the asked range is not the whole file, sets a HTTP status 206 "Partial content"
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse ( client )
	 * @return a two-component long[] vector: offset, max_len
	 */	
	public static long[] extract_bytes_range(HttpServletRequest request, HttpServletResponse response) {
		
		// Check for possible (partial) file extraction:
		long offset = 0, max_len = -1;
		
		String param = request.getHeader("Range");
		if(param != null && param.startsWith("bytes=")) {
			String[] range = param.substring(6).split("-");
			if(range[0].length() != 0) {
				try {
					offset = Long.parseLong(range[0]);
				}
				catch(NumberFormatException nfex) {}
				if(range.length > 1 && range[1].length() != 0) {
					try {
						max_len = Long.parseLong(range[1]) - offset + 1;
					}
					catch(NumberFormatException nfex) {}
				}
			}
		}
	
		param = request.getParameter("file_start");
		if(param != null) {
			try {
				offset = Long.parseLong(param);
			}
			// do nothing : keep the previous offset
			catch(NumberFormatException nfex) {}
		}
	
		param = request.getParameter("file_max_len");
		if(param != null) {
			try {
				max_len = Long.parseLong(param);
			}
			catch(NumberFormatException nfex) {}
		}
		
		if(offset != 0 || max_len != -1) {
			response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
		}
		
		return new long[] { offset, max_len };
	}
}
