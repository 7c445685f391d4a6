/*
 * Holds the request parsing shared by the download and redirect servlets. One helper builds the
 * credentials object that is passed to the permission check and the FTP client. The other turns a
 * Range header and the file_start and file_max_len parameters into an offset and a length, marking
 * the response as partial content when either is set.
 */
package it.pisa.seldelor.webhs.server.servlet;

import it.pisa.seldelor.jrpc.data.SessionData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletUtils {
	
    
	/**
	 * A session_id parameter takes precedence. Otherwise the result is a three-element String
	 * array of username, password and procedure_name, and any of these may be null when absent.
	 */
	public static Object extractCredentials(HttpServletRequest request)
    {
        String session_id = request.getParameter("session_id");
        if (session_id!=null)
        {
          return new SessionData(session_id);
        }

        String username = request.getParameter("username");
        String password = request.getParameter("password");
        String proc_name = request.getParameter("procedure_name");
        return (new String[] {username,password,proc_name});
    }
	
	
	

    
    public static long[] extract_bytes_range(HttpServletRequest request, HttpServletResponse response)
    {
        long offset=0;
        long max_len=-1;
        String param;
        param = request.getHeader("Range");
        // Only the bytes unit is read. "bytes=0-499" gives offset 0 and max_len 500, and
        // "bytes=500-" gives offset 500 with no limit. A suffix form such as "bytes=-500" is
        // skipped entirely because its first part is empty.
        if (param!=null && param.startsWith("bytes="))
        {
        	/* Range: <range-unit>=<first byte pos> - <last byte pos>*/
        	/* Esempio : Range: bytes=0-499 */
            String[] range_str = param.substring(6).split("-");
            if (range_str[0].length()!=0)
            {
	            try
	            {
	                offset = Long.parseLong(range_str[0]);
	            }
	            catch (NumberFormatException ex)
	            {
	                //ignore
	            }
	            if (range_str.length>1 && range_str[1].length()!=0)
	            {
		            try
		            {
		                max_len = (Long.parseLong(range_str[1])-offset+1);
		            }
		            catch (NumberFormatException ex)
		            {
		                //ignore
		            }
	            }
            }
        }
        // The explicit parameters are read after the header and override it. An unparsable value
        // is ignored and leaves the previous value in place.
        param = request.getParameter("file_start");
        if (param!=null)
        {
            try
            {
                offset = Long.parseLong(param);
            }
            catch (NumberFormatException ex)
            {
                //ignore
            }
        }
        param = request.getParameter("file_max_len");
        if (param!=null)
        {
            try
            {
                max_len = Long.parseLong(param);
            }
            catch (NumberFormatException ex)
            {
                //ignore
            }
        }
        // A request for the whole file from byte 0 keeps the default status.
        if (offset!=0 || max_len!=-1)
        {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        }
        return new long[] { offset,max_len };
    }

    
}
