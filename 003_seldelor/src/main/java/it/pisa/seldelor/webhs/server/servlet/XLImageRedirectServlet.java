/*
 * Sends the browser to an image server for a stored document instead of streaming the document
 * itself. First doGet runs the same credential extraction and 'R' permission check used for
 * downloads. It then resolves file_url through FTPServerIndex, unwrapping proxy servers one at a
 * time until it reaches a file-system server. Finally it redirects to the image server on the same
 * host, naming the file by its last two canonical path components. Remote URLs and any other kind
 * of server end the request with a ServletException. POST behaves like GET.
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


	 //Initialize global variables
	private static final Log logger = LogFactory.getLog(XLImageRedirectServlet.class);
	
	
	  public void init(ServletConfig config) throws ServletException
	  {
	    try
	    {
	      super.init(config);
	      logger.info("XLImageRedirectServlet started for servlet '"+config.getServletName()+"'");
	    }
	    catch (ServletException ex)
	    {
	      logger.error("XLImageRedirectServlet failed to start for servlet '"+config.getServletName()+"'",ex);
	      throw ex;
	    }
	  }
	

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
			// A missing file_url fails inside deepExtractFileId and, like a refused permission, is
			// reported as a ServletException before anything is sent.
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
			
	        DispatcherServlet disp=null;
	        GenericServlet[] disp_list = ServletRegistry.getInstance().get(DispatcherServlet.class);
	        // When no DispatcherServlet is registered, null is passed to FTPServerIndex.
	        if (disp_list!=null && disp_list.length!=0)
	        {
	        	disp =(DispatcherServlet)disp_list[0];
	        }
	        
	        // follow proxies until the file system server that actually holds the file
	        while (true)
	        {
	        	// This check runs on every pass, so a URL that a proxy unmasks into a remote one
	        	// is also refused.
	        	if (LocatorBase.is_remote(fileURL)) throw new ServletException(new UnsupportedOperationException("can only redirect to XLImage server for local (relative) file URLs"));
	        	FTPInterface ftp_client = FTPServerIndex.getFTP(disp,fileURL);
	            if(ftp_client instanceof FTPServerProxy)
	            {
                    // The unmasked URL replaces fileURL and the loop resolves it again. The loop
                    // ends only through the redirect or an exception.
                    fileURL = ((FTPServerProxy)ftp_client).unmask(fileURL);
	            }
	            else if (ftp_client instanceof FTPServerFS_Abstract)
	            {
	        		// The file-system server maps the id after the last '#' to a local file. The
	        		// canonical form resolves links and relative segments before the path is
	        		// split.
	        		File file = ((FTPServerFS_Abstract)ftp_client).local_file(deepExtractFileId(fileURL)).getCanonicalFile();
	        		String redirect_to;
	        		// Backslashes are normalised so that Windows paths split the same way; for
	        		// example /data/vol3/abc.tif becomes vol3/abc.tif.
	        		String[] file_path = file.getCanonicalPath().replace('\\', '/').split("/");
	        		if (file_path.length>=2) redirect_to = file_path[file_path.length-2]+'/'+file_path[file_path.length-1];
	        		else redirect_to = file_path[file_path.length-1];
	        		// The host name comes from the request, so the redirect points at the same
	        		// host the client used, on a fixed port.
	        		redirect_to = "http://"+request.getServerName()+":7711/closer/"+redirect_to+"?cmd=src";
	        		response.sendRedirect(redirect_to);
	        		break;
	            }
	            else
	            {
	            	throw new ServletException(new UnsupportedOperationException("can only redirect to XLImage server for files managed by FTPServerFS server"));
	            }
	        }
	  }
	  
	  @Override
	  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	  {
		  doGet(request,response);
	  }
	
}
