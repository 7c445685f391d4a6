/*
 * Encodes a password into a string of the same length. Each password character is combined with
 * the matching character of an auxiliary key, such as a user name, and the sum picks an entry of
 * the alfabeto table. getEncoded is the entry point: it calls encoda, logs any failure and returns
 * an empty string instead.
 */
package it.pisa.seldelor.password;

import java.util.Date;
import java.util.Vector;

public class PwdManager extends encodeManager{
  private static final org.apache.commons.logging.Log LOG=
        org.apache.commons.logging.LogFactory.getLog(
              it.pisa.seldelor.password.PwdManager.class);

  /**
   * Output table: encoda picks one entry from it by index for each password character.
   */
  private String[] alfabeto = {"P","A","O","B","N","C","M","D","L","E",
                               "K","F","J","G","I","H","0","Z","1","Y",
                               "2","X","3","W","4","V","5","U","6","T",
                               "7","S","8","R","9","Q"};

   public PwdManager() {
   }

   /**
    * A failure inside encoda, for example a null password or a null or empty key, comes back as
    * "", so callers can only tell it from an empty password through the error log.
    */
   public String getEncoded(String toEncode,String aux){
     try {
       return encoda(toEncode, aux);
     }catch (Exception e) {
       LOG.error("getEncoded(): "+e.toString());
       return "";
     }
   }

   public static void main(String[] args){
     PwdManager pm=new PwdManager();
     try{
       Vector v=new Vector();
       v.add("rosaria");
       for (int i=0;i< v.size();i++) {
         String test=""+v.get(i);
         // Encodes the same fixed password with each vector entry as the auxiliary key and logs
         // the result.
         LOG.debug("l'encode di '"+test+"' è "+pm.getEncoded("develop1",test));
       }
     }catch (Exception e) {
       LOG.error("Ecc2: "+e);
     }
   }

   private static boolean firstInvoke=true;
   private String encoda(String pwd,String kuser){
     if (firstInvoke){
       firstInvoke=false;
       LOG.debug("[DEBUG]  metodo it.pisa.seldelor.password.PwdManager.encoda() MODIFICATO il giorno 08/10/2008");
     }
     String ret="";
     try{
       int len_pwd=pwd.length();
       // The password length is read before this check so the error message can report it.
       if (kuser==null || kuser.length()<1)
         throw new IllegalArgumentException("[ERROR] Lo username è troppo corto; vale '"+kuser+"'; la password era lunga "+len_pwd+" - "+new Date().toString());
       // la chiave ausiliaria viene ripetuta fino a coprire tutta la password
       StringBuffer ausilio=new StringBuffer(kuser);
       // Repeats the key until it is at least as long as the password; e.g. key "ab" with a
       // 5-character password gives "ababab", and only the first 5 characters are used.
       while (ausilio.length()<len_pwd){
         ausilio.append(kuser);
       }
       char[] ch_pwd=pwd.toCharArray();
       char[] ch_ausilio=ausilio.toString().toCharArray();
       for (int i=0;i<ch_pwd.length;i++){
         char pwdChar=ch_pwd[i];
         char auxChar=ch_ausilio[i];
         // The two characters are added as numeric codes and reduced modulo alfabeto.length-1,
         // that is 35; e.g. codes 97 and 114 sum to 211, and 211 % 35 = 1 selects alfabeto[1].
         ret +=alfabeto[(pwdChar+auxChar)%(alfabeto.length-1)];
       }
     }catch (Exception e){
       // Every failure, including the argument check above, leaves as an unchecked exception that
       // getEncoded catches.
       throw new RuntimeException(e);
     }
     return ret;
   }

}
