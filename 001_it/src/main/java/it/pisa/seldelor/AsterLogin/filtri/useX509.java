package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.X509.getX509Certificate;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;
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
 * La funzione useX509 verifica se e' in assegnato un certificato X509
 * che puo` essere usato.
 <filter>
 <filter-name>useX509</filter-name>
 <filter-class>it.pisa.seldelor.AsterLogin.filtri.useX509</filter-class>
 </filter>

 <filter-mapping>
 <filter-name>useX509</filter-name>
 <url-pattern>/protectedX509States/<codstato>/*</url-pattern>
 </filter-mapping>
 <context-param>
 <param-name>VALIDATED_TOKEN</param-name>
 <param-value>apptokenchar2</param-value>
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
 <param-name>DO_NOT_UPPERCASE</param-name>  <!-- se non specificato non va in uppercase -->
 <param-value>true</param-value>
 </context-param>

 <context-param>
 <param-name>application</param-name>
 <param-value>AsterExpress</param-value>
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
  <param-name>AsterLoginFindDrop</param-name>
  <param-value>/aster/findDrop.jsp</param-value>
 </context-param>
 <context-param>
  <param-name>AsterLoginFilterUrlVariable</param-name>
  <param-value>aster/loginRedirect.jsp</param-value>
 </context-param>
 <context-param>
  <param-name>AsterLoginRULE</param-name>  <!-- FONDAMENTALE per single signon a aster: altrimenti dà errore in setQUALIFICALILEGGE() -->
  <param-value>Leggi e Ordinanze Regionali.*</param-value>
 </context-param>
 <context-param>
  <param-name>AsterLoginPREF</param-name>
  <param-value>/st/SESSION.getOPERATORE_PREF()|.</param-value>
 </context-param>
 <context-param>
  <param-name>ldapSecurity</param-name>
  <param-value></param-value>
 </context-param>

 <context-param>
  <param-name>database</param-name>
  <param-value>java:comp/env/jdbc/oracle920</param-value>
 </context-param>
 */
public class useX509 implements Filter {
  Authenticator auth;
  String VALIDATED_TOKEN;
  FilterConfig filterC;


  public void init(FilterConfig filterC) throws ServletException {
    try {
      this.filterC = filterC;
      VALIDATED_TOKEN = filterC.getServletContext().getInitParameter("VALIDATED_TOKEN");
      scriviLog.scrivi("useX509 e' stato inzializzato correttamente...", 1);
    } catch (Throwable e) {
        scriviLog.scrivi("Errore in useX509.init(): "+e, e, 3);
    }
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain )
  throws IOException, ServletException {

    try {
      auth = Authenticator.getInstance(filterC.getServletContext());
  } catch (Throwable e ) {
      scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
  }
  if (auth!=null && req.getRemoteAddr()!=null) {
    String ipAddress= req.getRemoteAddr();
    scriviLog.scrivi("useX509.doFilter() e accesso da IP "+ipAddress, 0, true);
    Authenticator.setIPADDRESS(ipAddress);
    scriviLog.scrivi("useX509.doFilter() e accesso da IP settato "+Authenticator.getIPADDRESS(), 0, true);
  }


    scriviLog.scrivi( "useX509.doFilter() START ", 1, true );
    HttpServletRequest request = (HttpServletRequest)req;
    scriviLog.scrivi("Accesso da IP "+request.getRemoteAddr(), 0, true);

    // Se sono già validato continuo serenamente.
      if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {
          chain.doFilter(req, resp);
          return;
      } else  if ("https".equals(req.getScheme().toLowerCase())) {
          // Altrimenti verifico che usi https
          try {
              scriviLog.scrivi("useX509.doFilter() riconosce l'uso di https...", 0);
              Vector errMessages = HttpUtil.getErrors(request);
              String cn= getX509Certificate.getCNCertificate(request);
              if (cn!=null) {
                  scriviLog.scrivi("Accesso con cn ('"+cn+"')", 0);
                  Hashtable credenziali= auth.prendiCredenzialiDaCn(cn,errMessages,false);
                  if (credenziali!=null) {
                      scriviLog.scrivi("useX509 mette in sessione...", 0 );
                      auth.setValidated(request, VALIDATED_TOKEN, credenziali, false );
                  }
              } else {
                scriviLog.scrivi("cn nullo!!", 0 );
              }
              HttpUtil.setErrors(request, errMessages);
          } catch (Throwable e) {
              scriviLog.scrivi("Exception in useX509.doFilter: "+e, 3);
          }
      }
      chain.doFilter(req, resp);
  }

  public void destroy() {
    scriviLog.scrivi("use509.destroty() eseguito!", 1);
  }

}
