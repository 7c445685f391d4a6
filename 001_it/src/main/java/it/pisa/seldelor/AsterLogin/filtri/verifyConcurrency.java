/*
 * Checks, on each request that is already validated under the VALIDATED_TOKEN session key, whether
 * the same user credential is in use elsewhere. When mutual exclusion is on, the filter tries to
 * reserve the session user and remote IP in ASTERConnectionEJB.unlcont. If that reservation is
 * refused or throws, it records an error and removes the validation. init must run first, because
 * it reads the session key and the optional marker-file name from the context parameters. Both
 * branches of doFilter then pass the request down the chain, so the filter never blocks a request
 * itself.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class verifyConcurrency extends ASTERConnectionEJB implements Filter {
  Authenticator auth = null;
  String VALIDATED_TOKEN, FILENAME_CONCURRENCY;
  FilterConfig filterC;

  public void init(FilterConfig filterC) throws ServletException {
    try {
      this.filterC = filterC;
      ServletContext c= filterC.getServletContext();
      VALIDATED_TOKEN= c.getInitParameter("VALIDATED_TOKEN");
      FILENAME_CONCURRENCY= c.getInitParameter("FileMutuaEs");
      // The logger is reconfigured only when the loggerFile context parameter is present;
      // otherwise the existing logging setup is left as it is.
      if (c.getInitParameter("loggerFile")!=null)
        scriviLog.inizializza(c.getInitParameter("loggerFile"), c.getInitParameter("loggerNomeIstanza"));
      scriviLog.scrivi("verifyConcurrency e' stato inzializzato correttamente...", 1);
    } catch (Throwable e) {
        scriviLog.scrivi("Errore in verifyConcurrency.init(): "+e, e, 3);
    }
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain ) 
      throws IOException, ServletException {		
	  try {
		  // The Authenticator is fetched again on every request and stored in the shared field; if
		  // this fails, auth keeps its previous value.
		  auth = Authenticator.getInstance(filterC.getServletContext());
	  } catch (Throwable e ) {
		  scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
	  }	  

	if (resp.isCommitted()) {
		scriviLog.scrivi("(verifyConcurrency) ATTENZIONE: il response è già committed!!", 2);
	}

      scriviLog.scrivi( "verifyConcurrency.doFilter() START ", 1, true );
      HttpServletRequest request = (HttpServletRequest)req;
      scriviLog.scrivi("Accesso da IP "+request.getRemoteAddr(), 0, true);
      if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {
          // The marker files are checked on every validated request, so creating or deleting one
          // takes effect without a restart.
          if (isConcurrency()) {
              // Lo devo INSERIRE NEL CONTENITORE del DELEGATE
              boolean prenotato= true;
              try {
                  // A false result and an exception are handled the same way: both count as "not
                  // reserved".
                  prenotato= ASTERConnectionEJB.unlcont.push(auth.getCredenzialiSession(request).getUser(),
                                                              request.getRemoteAddr());                  
              } catch (Throwable ee) {
                  scriviLog.scrivi("Errore reperendo la prenotazione su ASTERConnectionEJB.unlcont...", ee, 3);
                  prenotato= false;              
              }
              if (!prenotato) {
                  Vector errMessages= HttpUtil.getErrors(request);	
                  errMessages.add("Credenziale di autenticazione già in uso!");
                  HttpUtil.setErrors(request, errMessages);
                  // After the validation is removed, later filters and pages see the request as
                  // unauthenticated, and the error message stays available through HttpUtil.
                  Authenticator.removeValidated(request, VALIDATED_TOKEN);
              }
          }
			if (resp.isCommitted()) {
				scriviLog.scrivi("2- (verifyConcurrency) ATTENZIONE: il response è già committed!!", 2);
			}          
          
          chain.doFilter(req, resp);
      } else {
			if (resp.isCommitted()) {
				scriviLog.scrivi("3- (verifyConcurrency) ATTENZIONE: il response è già committed!!", 2);
			}          
          chain.doFilter(req, resp);
      }
  } 

  private boolean isConcurrency() {
      FileReader myfr= null;
      // Mutual exclusion defaults to enabled. Opening any one of the three files below turns it
      // off, and the checks run in that order.
      boolean meabilitata= true;
      try {
          try {
              String file= FILENAME_CONCURRENCY;
              // If the FileMutuaEs parameter is absent or holds the literal text "null", the
              // configured file is not checked.
              if (file!=null && !file.equals("null")) {
                  // The file is opened only to test that it exists and can be read, then closed at
                  // once. A missing file throws, and the empty catch leaves the flag at true.
                  myfr= new FileReader(file);
                  myfr.close();
                  meabilitata= false;
              };
          } catch (Throwable e) { }
          try {
              if (meabilitata) {
                  myfr= new FileReader("/tmp/seldelor_unlock_user");
                  myfr.close();
                  scriviLog.scrivi("verifyConcurrency: MUTUA ESCLUSIONE UTENTI DISABILITATA", 1);
                  meabilitata= false;
              }
          } catch (Throwable e) { }
          try {
              if (meabilitata) {
                  myfr= new FileReader("/home/seldelor/seldelor_unlock_user");
                  myfr.close();
                  scriviLog.scrivi("verifyConcurrency: MUTUA ESCLUSIONE UTENTI DISABILITATA", 1);
                  meabilitata= false;
              }
          } catch (Throwable e) { }
      } catch (Throwable ee) {
              scriviLog.scrivi("Errore tendando di risolvere la mutua esclusione: "+ee, ee, 3);
      }
      scriviLog.scrivi("verifyConcurrency: MUTUA ESCLUSIONE UTENTI:"+meabilitata, 1);
      return meabilitata;
  }

  public void destroy() {
    scriviLog.scrivi("verifyCOncurrency.destroy() eseguito!", 1);
  }

}
