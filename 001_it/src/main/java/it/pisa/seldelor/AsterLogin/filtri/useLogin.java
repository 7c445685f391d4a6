package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * La funzione useLogin verifica se in sessione è
 * memorizzata una variabile con chiave VALIDATED_TOKEN.
 * Se la chiave esiste nessuna azione, altrimenti si effettua
 * l'autenticazione tramite i parametri passati sulla queryString 
 * costituiti da user e password che vengono salvati in sessione
 * se la chiave VALIDATED_TOKEN viene messa in sessione. Se l'utente
 * non dà le credenziali manda messagio di errore. 
 	<filter> 
		<filter-name>useLogin</filter-name> 
		<filter-class>it.pisa.seldelor.AsterLogin.filtri.useLogin</filter-class> 
	</filter> 
	
	<filter-mapping> 
		<filter-name>useLogin</filter-name> 
		<url-pattern>/protected/*</url-pattern> 
	</filter-mapping>

	<context-param>
		<param-name>VALIDATED_TOKEN</param-name>
		<param-value>usrbearer2</param-value>
	</context-param>

	<context-param>
		<param-name>USR_TOKEN</param-name>
		<param-value>user</param-value>
	</context-param>

	<context-param>
		<param-name>PWD_TOKEN</param-name>
		<param-value>pwd</param-value>
	</context-param>

	<context-param>
		<param-name>USELOGIN_UPPERCASE</param-name>
		<param-value>false</param-value>
	</context-param>

	<context-param> 
		<param-name>application</param-name> 
		<param-value>SeldelorServlet</param-value> 
	</context-param> 

	<context-param> 
		<param-name>database</param-name>
		<param-value>java:comp/env/jdbc/oracle920</param-value> 
	</context-param>

	<context-param> 
		<param-name>AsterLoginMapping</param-name>
		<param-value>/ds/seldelor_mapping.jsp</param-value> 
	</context-param>

	<context-param> 
		<param-name>AsterLoginFindPwd</param-name>
		<param-value>/aster/findPwd.jsp</param-value> 
	</context-param>

	<context-param>
		<param-name>DO_NOT_UPPERCASE</param-name>
		<param-value>true</param-value>
	</context-param>

*/
public class useLogin implements Filter {
  Authenticator auth = null;
  static String VALIDATED_TOKEN, USR_TOKEN, PWD_TOKEN;
  static boolean DO_NOT_UPPERCASE = false;
  
  FilterConfig filterC;
  
  public void init(FilterConfig filterC) throws ServletException {
    try {
      this.filterC = filterC;
      ServletContext c = filterC.getServletContext();
      VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");
      USR_TOKEN = c.getInitParameter("USR_TOKEN");
      if (USR_TOKEN==null) {
        USR_TOKEN="user";
      }
      PWD_TOKEN = c.getInitParameter("PWD_TOKEN");
      if (PWD_TOKEN==null) {
        PWD_TOKEN="pwd";
      }
      // DO_NOT_UPPERCASE diventa TRUE se il parametro DO_NOT_UPPERCASE e' presente (qualunque valore)
      String obj= c.getInitParameter("DO_NOT_UPPERCASE");
      String obj1= c.getInitParameter("USELOGIN_UPPERCASE");
      if (obj!=null && obj1==null) {		// ...e il parametro USELOGIN_UPPERCASE non e' presente
          DO_NOT_UPPERCASE=true;
      }
      scriviLog.scrivi("useLogin e' stato inzializzato correttamente...", 1);
    } catch (Throwable e) {
        scriviLog.scrivi("Errore in useLogin.init(): "+e, e, 3);
    }
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain ) 
      throws IOException, ServletException {
	  
	if (resp.isCommitted()) {
		scriviLog.scrivi("(useLogin - 1) ATTENZIONE: il response è già committed!!", 2);
	}	  

      try {
          auth = Authenticator.getInstance(filterC.getServletContext());
      } catch (Throwable e ) {
          scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
      }


      scriviLog.scrivi( "useLogin.doFilter() START ", 1, true );
      HttpServletRequest request = (HttpServletRequest)req;
      scriviLog.scrivi("Accesso da IP "+request.getRemoteAddr(), 0, true);

      if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {
		  
		  if (resp.isCommitted()) {
			scriviLog.scrivi("(useLogin - 2) ATTENZIONE: il response è già committed!!", 2);
		  }		  
          chain.doFilter(req, resp);
          return;
      }

	try {
		
      // Se non sono già validato
      Vector errMessages = HttpUtil.getErrors(request);
      int orig= errMessages.size();
      Hashtable credenziali = auth.getCredenzialiRequest(request, USR_TOKEN, PWD_TOKEN, true, !DO_NOT_UPPERCASE );	// true se REGISTERED, !DO_NOT_UPPERCASE se va messo in UPPERCASE
      if ( credenziali!=null ) {
             // Uso le credenziali per effettuare l'autenticazione
         if (!auth.autenticate(credenziali, errMessages) ) {
              scriviLog.scrivi("Accesso non autorizzato ('"+((credenziali!=null)?credenziali.get("isas_kuser"):"")+
                                 "' , '****')", 2);
         } else {
	         scriviLog.scrivi("Accesso autorizzato ('"+credenziali.get("isas_kuser")+"' , '****', '"+credenziali.get("isas_descr")+"')", 0);
	         auth.setValidated(request, VALIDATED_TOKEN, credenziali );
	         scriviLog.scrivi( "useLogin.doFilter() END - start CHAIN ", 1, true );
          }
          if (errMessages.size()>orig ) {
             HttpUtil.setErrors(request, errMessages);
          }
      } else {
          scriviLog.scrivi("Nessuna credenziale fornita...", 0);
      }
      
      if (resp.isCommitted()) {
		scriviLog.scrivi("(useLogin - 4) ATTENZIONE: il response è già committed!!", 2);
      }       
	} catch (Throwable e) {
		scriviLog.scrivi("Exception in useLogin.doFilter: "+e, e, 3);
	}  
      chain.doFilter(req, resp);
      
  } 

  public void destroy() {
    scriviLog.scrivi("useLogin.destroy() eseguito!", 1);
  }

  static public void main(String[] args) {
  }
}
