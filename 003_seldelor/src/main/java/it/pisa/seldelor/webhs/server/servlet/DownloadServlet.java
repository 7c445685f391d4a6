/*
 * Streams a stored document to an HTTP client after checking read permission. doGet takes the
 * credentials from the request, derives the document id from file_url and asks QueryDocumento for
 * an 'R' permission. It then reads the byte range, sets the headers and content type, and picks
 * the first registered DispatcherServlet. The FTP client that FTPServerIndex returns for the URL
 * then writes the bytes straight to the response stream. POST requests are handled exactly like
 * GET.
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
	
	
	 //Initialize global variables
	private static final Log logger = LogFactory.getLog(DispatcherServlet.class);
	
	
	  public void init(ServletConfig config) throws ServletException
	  {
	    try
	    {
	      super.init(config);
	      logger.info("DownloadServlet started for servlet '"+config.getServletName()+"'");
	    }
	    catch (ServletException ex)
	    {
	      logger.error("DownloadServlet failed to start for servlet '"+config.getServletName()+"'",ex);
	      throw ex;
	    }
	  }
	

	  /**
	   * For example "store#42" gives "42". A null fileURL throws NullPointerException, which doGet
	   * turns into a ServletException.
	   */
	  private static String deepExtractFileId(String fileURL)
	    {
		  	/* the document id is the part of fileURL after the last '#' (the whole URL if there is none) */
		  	return fileURL.substring(1+fileURL.lastIndexOf('#'));
		    
	    }
	  
	
	  @Override
	  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	  {
			Object credentials = ServletUtils.extractCredentials(request);
			String fileURL = null;
			// The permission check runs before any header or status is set, so a refused or
			// malformed request fails without sending content. Every failure here, including a
			// missing file_url, is rethrown as a ServletException.
			try
			{
		        fileURL = request.getParameter("file_url"); 
		        String fileId = deepExtractFileId(fileURL);
				QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'R');
			}
		  	catch (Throwable th)
		  	{
		            throw new ServletException(th.getMessage(), th);
		  	}
			
			
	        // This must run before the body is written, since it may set the 206 partial content
	        // status.
	        long[] offset_and_max_len = ServletUtils.extract_bytes_range(request, response);
	        long offset = offset_and_max_len[0];
	        long max_len = offset_and_max_len[1];
			
			String param,mime_type=null;
			param = request.getParameter("file_name");
			
	        if (param!=null)
	        {
	          response.addHeader("Content-Disposition", "inline; Filename="+param);
	    		 // mime type from the file name extension
	    			String file_ext = param.substring(1+param.lastIndexOf('.'));
	    			mime_type =MimeTypes.get(file_ext);
	        }
	          
			param = request.getParameter("file_type");
			// An explicit file_type overrides any type guessed from the file name.
			if (param != null)
			{
			  mime_type=param;
			  // a type chosen by the link never runs as an active page; PDF is left out because
			  // the browsers' PDF viewer does not open in a sandbox
			  if (!mime_type.equalsIgnoreCase("application/pdf"))
			    response.setHeader("Content-Security-Policy", "sandbox");
			}
			else
			if (mime_type==null)
			{
		          mime_type="application/octet-stream";
			}

	        
	        response.setContentType(mime_type);
	        
	        DispatcherServlet disp=null;
	        GenericServlet[] disp_list = ServletRegistry.getInstance().get(DispatcherServlet.class);
	        // If no DispatcherServlet is registered, null is passed on to FTPServerIndex.
	        if (disp_list!=null && disp_list.length!=0)
	        {
	        	disp =(DispatcherServlet)disp_list[0];
	        }
	        FTPInterface ftp_client = FTPServerIndex.getFTP(disp,fileURL);

	        // Bytes go directly to the response stream starting at offset; a max_len of -1 is the
	        // value meaning no length limit was asked for.
	        ftp_client.download_to(credentials,fileURL,offset,max_len,response.getOutputStream());
	  }
	  
	  @Override
	  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	  {
		  doGet(request,response);
	  }
	
}
