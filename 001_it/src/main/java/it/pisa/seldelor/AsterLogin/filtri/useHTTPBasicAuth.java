package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * La funzione useHTTPBasicAuth verifica se in sessione è
 * memorizzata una variabile con chiave VALIDATED_TOKEN.
 * Se la chiave esiste nessuna azione, altrimenti si effettua
 * l'autenticazione HTTP basic via API authentication. 
 * Poi, se ottengo user e password, li inserisco in sessione
 * come provenienti da autenticazione HTTP Basic; a quel punto
 * la chiave VALIDATED_TOKEN viene messa in sessione. Se l'utente
 * non dà le credenziali manda messaggio di errore. 
 	<filter> 
		<filter-name>useHTTPBasicAuth</filter-name> 
		<filter-class>it.pisa.seldelor.AsterLogin.filtri.useHTTPBasicAuth</filter-class> 
	</filter> 

	<filter-mapping> 
		<filter-name>useHTTPBasicAuth</filter-name> 
		<url-pattern>/protected/*</url-pattern> 
	</filter-mapping>

	<context-param>
		<param-name>VALIDATED_TOKEN</param-name>
		<param-value>usrbearer</param-value>
	</context-param>

	<context-param> 
		<param-name>application</param-name> 
		<param-value>FIRMA</param-value> 
	</context-param> 

 */
public class useHTTPBasicAuth implements Filter {
  Authenticator auth = null;
  String VALIDATED_TOKEN;
  FilterConfig filterC;
  
  public void init(FilterConfig filterC) throws ServletException {
    try {
      this.filterC = filterC;
      VALIDATED_TOKEN= filterC.getServletContext().getInitParameter("VALIDATED_TOKEN");
      scriviLog.scrivi("useHTTPBasicAuth e' stato inzializzato correttamente...", 1);
    } catch (Throwable e) {
        scriviLog.scrivi("Errore in useHTTPBasicAuth.init(): "+e, e, 3);
    }
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain ) 
      throws IOException, ServletException {
      try {
          auth = Authenticator.getInstance(filterC.getServletContext());
      } catch (Throwable e ) {
          scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
      }


      scriviLog.scrivi( "useHTTPBasicAuth.doFilter() START ", 1, true );
      HttpServletRequest request = (HttpServletRequest)req;
      scriviLog.scrivi("Accesso da IP "+request.getRemoteAddr(), 0, true);

      if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {
          chain.doFilter(req, resp);
          return;
      }

      Vector errMessages = HttpUtil.getErrors(request);
      Hashtable credenziali = null;
      Enumeration e  = request.getParameterNames();
      while (e.hasMoreElements()) {
          String req_text= ""+e.nextElement();
          scriviLog.scrivi( "TESTER useHTTPBasicAuth.doFilter() req_text "+req_text+" con valore '****'" );
      }
      
      Enumeration e1  = request.getAttributeNames();
      while (e1.hasMoreElements()) {
          String att_text= ""+e1.nextElement();
          scriviLog.scrivi( "TESTER useHTTPBasicAuth.doFilter() att_text "+att_text+" con valore '****'" );
      }
      
      
      try {
          credenziali = auth.getCredenzialiHttpBasicAuth(request);
      } catch (Throwable ee) {
        scriviLog.scrivi("Exception in useHTTPBasicAuth.doFilter: "+ee, ee, 3);
      }
      if ( credenziali!=null && 
            auth.autenticate(credenziali, errMessages) ) {
        scriviLog.scrivi("Accesso autorizzato ('"+credenziali.get("isas_kuser")+"' , '****')", 0);
        auth.setValidated(request, VALIDATED_TOKEN, credenziali );
        chain.doFilter(req, resp);
       return;
      }
      scriviLog.scrivi( "useHTTPBasicAuth.doFilter() END - start setBasicSAuth ", 1, true );
      scriviLog.scrivi("Accesso non autorizzato ('"+((credenziali!=null)?credenziali.get("isas_kuser"):"")+
                         "' , '****')", 2);
      scriviLog.scrivi( "useHTTPBasicAuth.doFilter() END - end setBasicSAuth ", 1, true );
      HttpUtil.setErrors(request, errMessages);
      chain.doFilter(req, resp);
  } 

  public void destroy() {
    scriviLog.scrivi("useHTTPBasicAuth.destroy() eseguito!", 1);
  }

}
