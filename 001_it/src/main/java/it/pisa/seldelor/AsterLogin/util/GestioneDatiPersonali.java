/*
 * Adds password recovery by email to ASTERConnectionEJB. A per-user string array from
 * getEmailDataWithDomanda drives both public methods: entries 0 to 2 must be non-blank for the
 * user to count as having an email. inviaMail generates a 12-character password, fills the subject
 * and body templates, sends the mail, and then stores the new password through applyCrypto and
 * forzaCambioPassword.
 */
package it.pisa.seldelor.AsterLogin.util;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.logs.scriviLog;
import it.pisa.seldelor.util.email;

import java.security.SecureRandom;

/**
 * Classe che estendendo ASTERConnectionEJB fornisce i metodi per il recupero
 * della password tramite email (vedi documentazione in ASTERConnectionEJB)
 */
public class GestioneDatiPersonali extends ASTERConnectionEJB
{
	/**
	 * Placeholders replaced in subject and body templates by the user name and new password.
	 */
	public static String USR_TOKEN = "#USR#";
	public static String PWD_TOKEN = "#PWD#";
	public static String defaultTxtEmailHtml=
		     new StringBuffer ("<h1>Notifica di cambio password per l'utente ").append (USR_TOKEN).append ("</h1>")
		     				   .append ("<p>In seguito alla sua richiesta le &egrave; stata fornita una nuova password:</p>")
		                           .append ("<p><font size=\"+1\" color=\"red\">").append (PWD_TOKEN).append ("</font></p>")
		     				   .append ("<p>La invitiamo ad accedere al sistema e a modificarla al pi&ugrave; presto.</p>")
		     				   .toString();
	public static String defaultTxtEmail=
		     new StringBuffer ("Notifica di cambio password per l'utente ").append (USR_TOKEN).append (".\n")
		     				   .append ("\nIn seguito alla sua richiesta le e' stata fornita una nuova password:\n")
		                           .append (PWD_TOKEN).append ("\n")
		     				   .append ("\nLa invitiamo ad accedere al sistema e a modificarla al piu' presto.\n")
		     				   .toString();
	public static String defaultSubjectEmail =
	new StringBuffer("Richiesta password per l'utente ").append(USR_TOKEN).toString();
   /**
    * Restituisce la domanda di controllo dell'utente se esiste un'email valida, altrimenti null
    *
    * @return la domanda di controllo ("(nessuna domanda)" se assente) oppure null
    */
  public String getDomandaAndExistEmail(String user)
  {

    // Each array entry is logged before validation; the result is the security question or null.
    String[] tmp = super.getEmailDataWithDomanda(user);
	 if ((tmp !=null) && (tmp.length>0))
	 {   for (int i=0;i<tmp.length;i++)
	 	   scriviLog.scrivi("getEmailDataWithDomanda(user="+user+")["+i+"]='"+tmp[i]+"'", 0);
	}
    else scriviLog.scrivi("getEmailDataWithDomanda(user="+user+") restituisce null o di dimensione 0: "+tmp, 0);
  	 return existEmail(tmp);
  }


  /**
   * Entries 0 to 2 must be non-null and non-blank, and entry 2 must also differ from a fixed
   * marker; then entry 6 is returned, or "(nessuna domanda)" when it is absent or null.
   */
  private String existEmail (String[] hostPortDestMitt)
  {
	if ((hostPortDestMitt!=null) && (hostPortDestMitt.length>=3) && (hostPortDestMitt[0]!=null) && !hostPortDestMitt[0].trim().equals("") &&
         (hostPortDestMitt[1]!=null) && !hostPortDestMitt[1].trim().equals("") && (hostPortDestMitt[2]!=null) &&
         !hostPortDestMitt[2].trim().equals("") && !hostPortDestMitt[2].trim().equals("@@@"))
		  return  (hostPortDestMitt.length>6)? ((hostPortDestMitt[6]!=null)? hostPortDestMitt[6]: "(nessuna domanda)") : "(nessuna domanda)";
	 else return null;
  }



  private String getPassword()
  {
	  // Prefix "P" plus the digits of a random long below 10^10, padded with a fixed digit suffix
	  // and cut to 12 characters; e.g. random part 123 gives "P123" followed by the first eight
	  // suffix digits. Since at least 18 characters are built, the substring never fails.
	  String rand = new StringBuffer ("P").append(((long)(java.lang.Math.abs(new SecureRandom().nextDouble())*10000000000L))).toString();
	  return new StringBuffer (rand).append("1028335368678769").toString().substring(0, 12);
  }

   private String getText (String txt, String user, String newPwd)
   {
   	if (txt == null)
   		return null;
   	// A null template gives null; otherwise both tokens are replaced as regular expressions.
   	return txt.replaceAll (USR_TOKEN, user).replaceAll (PWD_TOKEN, newPwd);
   }

  /** Invia la nuova password e rende non valida quella vecchia.
   * Restituisce l'esito dell'invio, -1 se non esiste un'email valida, -111 in caso di errore
   */
   public int inviaMail(String user, Authenticator aut)
   {
    	// Layout as used here: entries 0 and 1 build the email object, 2 is the recipient, 3 is
    	// the first send argument, 4 the body, 5 the subject.
    	String [] hostPortDestMittTextSubj = super.getEmailDataWithDomanda(user);
      int errore=-1;
     // Without a valid email the result stays -1 and nothing is sent or changed.
     if (existEmail(hostPortDestMittTextSubj)!=null)
	 {
        email mail = new email(hostPortDestMittTextSubj[0], hostPortDestMittTextSubj[1]);
        String newPwd = getPassword();
        try {
          // Blank body or subject entries fall back to the defaults; an array shorter than 6 makes
          // this indexing throw, which the catch turns into -111.
          String txt = hostPortDestMittTextSubj[4];
          if (txt==null || "".equals (txt))
          	txt = defaultTxtEmail;
          String subject = hostPortDestMittTextSubj[5];
          if (subject ==null || "".equals (subject))
          	subject = defaultSubjectEmail;
          errore = mail.send (hostPortDestMittTextSubj [3], new String[] {hostPortDestMittTextSubj[2]},
                              getText (subject, user, newPwd), getText(txt, user, newPwd),  null, null);
          // Runs only after send returns, whatever code it gives; if send throws, the stored
          // password is not changed.
          super.forzaCambioPassword(user, aut.applyCrypto(newPwd, user));
        } catch (Throwable e)
        {
          scriviLog.scrivi("Errore in inviaMail", e, 3);
          scriviLog.scrivi("Email creata con '"+hostPortDestMittTextSubj[0]+"', '"+hostPortDestMittTextSubj[1]+"'", 0);
          scriviLog.scrivi("Usato: mail.send("+ hostPortDestMittTextSubj [3]+", "+hostPortDestMittTextSubj[2]+", "+
                           getText (hostPortDestMittTextSubj[5], user, "****")+", "+ getText(hostPortDestMittTextSubj[4], user, "****")+", "+
                            "null, null);", e, 3);
          // The log calls above mask the password as "****".
          errore = -111;
        }
    } // end if ExistEmail

  return errore;
  } //inviaMail()

} //GestioneDatiPersonali
