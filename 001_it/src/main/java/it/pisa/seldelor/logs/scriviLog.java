/*
 * Static logging front end over a log4j Category held in one shared field. inizializza, which
 * loads a property file first, or initWebapp must run before messages reach log4j. Every scrivi
 * overload ends in the four-argument form, which maps the numeric level to debug/info/warn/error
 * and can prefix a timestamp built from data() and ora(). The file also has private helpers that
 * derive a help page address from a URL. hasHelpUrl downloads serialized objects from that
 * address, and main calls it with three local URLs.
 */
package it.pisa.seldelor.logs;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class scriviLog {
    
    //	tipi di log
    public static final int DEBUG   = 0;
    public static final int INFO    = 1;
    public static final int WARNING = 2;
    public static final int ERROR   = 3;
    /**
     * Shared by all callers; while null, scrivi prints to standard output instead of logging.
     */
    private static Category cat;
    /**
     *	carica le configurazioni di Log4J dal file indicato e crea la var statica
     *  'cat' di tipo Category.
     */
    public static void inizializza(String propertyFile, String nomeIstanza) {
        if(nomeIstanza == null)
            nomeIstanza = "URP";
        
        System.out.println(">>> '" + propertyFile + "' - istanza '" + nomeIstanza + "'");
        // Configuration is loaded before getInstance so that the category picks up the appenders
        // and levels from the file.
        PropertyConfigurator.configure(propertyFile);
        cat = Category.getInstance(nomeIstanza);
    }
    
    public static void initWebapp(String quale){
        System.out.println("scriviLog e la webapp del Log4J è "+quale);
        // Reads no property file, so the category uses whatever configuration log4j already holds.
        cat = Category.getInstance(quale);
    }
    
    public static void scrivi(String msg, int tipo, boolean dataEora) {
        scrivi(msg, null, tipo, dataEora);
    }
    
    
    public static void scrivi(String msg, int tipo) {
        scrivi(msg, null, tipo, false);
    }
    
    public static void scrivi(String msg, Throwable exp, int tipo) {
        scrivi(msg, exp, tipo, false);
    }
    
    public static void scrivi(String msg, Throwable exp, int tipo, boolean dataEora) {
        // Fallback path used before any initialisation: the level is printed as its number, e.g.
        // "[3] msg".
        if(cat == null){
            System.out.println("WARNING: cat è null!!!");
            System.out.println("[" + tipo + "] " + msg);
            if(exp != null)
                exp.printStackTrace();
            
            return;
        }
        
        if(dataEora) {
            // Turns "dd_Mese_yyyy" into "dd-Mese-yyyy" and "hh_mm_ss" into "hh:mm:ss" before the
            // arrow and message.
            msg = data().replace('_', '-') + " " + ora().replace('_', ':') + " --> " + msg;
        }
        
        if (exp != null) {
            // A tipo outside DEBUG..ERROR (0..3) matches no branch and nothing is logged.
            if (tipo == DEBUG) {
                cat.debug(msg, exp);
            } else if (tipo == INFO) {
                cat.info(msg, exp);
            } else if (tipo == WARNING) {
                cat.warn(msg, exp);
            } else if (tipo == ERROR) {
                cat.error(msg, exp);
            }
        } else {
            if (tipo == DEBUG) {
                cat.debug(msg);
            } else if (tipo == INFO) {
                cat.info(msg);
            } else if (tipo == WARNING) {
                cat.warn(msg);
            } else if (tipo == ERROR) {
                cat.error(msg);
            }
        }
    }
    
    /**
     * Messages without a level are logged at DEBUG with no timestamp.
     */
    public static void scrivi(String msg) {
        scrivi(msg, null, DEBUG, false);
    }
    
    /**
     *	restituisce il tempo nel formato 'hh_mm_ss'
     */
    private static String ora() {
        try {
            Calendar cal=Calendar.getInstance();
            
            // Hours are not zero-padded, so 9:05:07 becomes "9_05_07".
            Integer h=new Integer(cal.get(Calendar.HOUR_OF_DAY));
            String hh=h.toString();
            
            Integer m=new Integer(cal.get(Calendar.MINUTE));
            String mm=m.toString();
            
            if (mm.length()==1) { //	per formattare i minuti sempre a 2 digit
                mm="0"+mm;
            }
            
            Integer s=new Integer(cal.get(Calendar.SECOND));
            String ss=s.toString();
            
            if (ss.length()==1) { //	per formattare i secondi sempre a 2 digit
                ss="0"+ss;
            }
            
            return (new String(hh+"_"+mm+"_"+ss));
        } catch(Exception ex) {
            // Any failure yields an empty time string rather than propagating.
            ex.printStackTrace();
            return ("");
        } // fine del try-catch
    } // fine di ora()
    
    
    /**
     *	restituisce la data nel formato 'dd_Mese_yyyy'
     */
    private static String data() {
        try {
            Calendar cal=Calendar.getInstance();
            
            // Numero del giorno del mese
            String day=""+cal.get(Calendar.DAY_OF_MONTH);
            
            // Nome del mese
            String month=associa_mese(cal.get(Calendar.MONTH));
            
            // Anno
            String year=""+cal.get(Calendar.YEAR);
            
            // Pads single-digit days, e.g. 7 becomes "07".
            if (day.length()==1) { //	formattazione anche dei giorni ad una cifra
                day="0"+day;
            }
            
            return (day+"_"+month+"_"+year);
        } catch(Exception e) {
            e.printStackTrace();
            return ("");
        }
    }
    
    
    /**
     *	restituisce il mese in lettere dato il suo numero
     */
    private static String associa_mese(int m) {
        try {
            // Calendar.MONTH is zero-based, so 0 maps to Gennaio and 11 to Dicembre.
            if (m==0) {
                return ("Gennaio");
            } else if (m==1) {
                return ("Febbraio");
            } else if (m==2) {
                return ("Marzo");
            } else if (m==3) {
                return ("Aprile");
            } else if (m==4) {
                return ("Maggio");
            } else if (m==5) {
                return ("Giugno");
            } else if (m==6) {
                return ("Luglio");
            } else if (m==7) {
                return ("Agosto");
            } else if (m==8) {
                return ("Settembre");
            } else if (m==9) {
                return ("Ottobre");
            } else if (m==10) {
                return ("Novembre");
            } else if (m==11) {
                return ("Dicembre");
            } // endif
        } catch(Exception e) {
            e.printStackTrace();
            return ("");
        } // end try/catch
        // Values outside 0..11 give an empty month name.
        return ("");
        
    } // fine di associa_mese()
    
    private static String getHelpUrl(String qualeUrl){
        // For a path such as "/app/page.jsp", copies characters up to the second '/' and gives
        // "/app/help.jsp".
        if(qualeUrl.startsWith("/")){
            StringBuffer ret = new StringBuffer();
            int i=0;
            boolean goOn = true;
            
            do{
                ret.append(qualeUrl.charAt(i));
                i++;
                goOn = qualeUrl.charAt(i)!='/';
            }while(goOn);
            
            return ret + "/help.jsp";
        } else{
            // Non-path URLs are returned unchanged.
            return qualeUrl;
        }
    }
    
    /**
     * ricava l'indirizzo di helpprg.jsp del contesto dell'url indicato,
     * ne legge Vector e Hashtable serializzati e restituisce la dimensione del Vector
     * (0 in caso di errore).
     */
    private static int hasHelpUrl(String path, String qualeUrl){
        String addr = null;
        
        try {
            if(qualeUrl.startsWith("/")){
                StringBuffer ret = new StringBuffer();
                int i=0;
                boolean goOn = true;
                
                do{
                    ret.append(qualeUrl.charAt(i));
                    i++;
                    goOn = qualeUrl.charAt(i)!='/';
                }while(goOn);
                
                // Prefixes the base path to the first path segment, e.g. "/app/x" gives path +
                // "/app/helpprg.jsp".
                addr = path + ret + "/helpprg.jsp";
            } else{
                System.out.println(qualeUrl);
                int j=0;
                int i=qualeUrl.lastIndexOf("//");
                // j tracks the end of the context part in qualeUrl, starting just after "//".
                j+=i+2;
                
                System.out.println("j="+j+" i="+i);
                String tmp = qualeUrl.substring(i+2);
                System.out.println("1 "+tmp);
                i = tmp.indexOf("/");
                if(i>0){
                    j+=i;
                    System.out.println("j="+j+" i="+i);
                    tmp = tmp.substring(i+1);
                    System.out.println("2 "+tmp);
                    i = tmp.indexOf("/");
                    if(i>0){
                        j+=i+1;
                        tmp = tmp.substring(i);
                        System.out.println("2 "+tmp);
                        i = tmp.indexOf("/");
                        if(i>=0){
                            j+=i;
                        } else{
                            j = qualeUrl.length();
                        }
                    } else{
                        j = qualeUrl.length();
                    }
                } else{
                    j = qualeUrl.length();
                }
                System.out.println("j="+j+" i="+i);
                
                addr = qualeUrl.substring(0, j)+"/helpprg.jsp";
                
                System.out.println("3 "+addr);
            }
            URL url = new URL(addr);
            InputStream in = url.openStream();
            try {
                ObjectInputStream oin = new ObjectInputStream(in);
                // The response must hold a serialized Vector followed by a Hashtable, read in that
                // order; only the Vector's size is returned.
                Vector v = (Vector)oin.readObject();
                Hashtable h = (Hashtable)oin.readObject();
                System.out.println(v);
                System.out.println(h);
                return v.size();
            } finally {
                // Closes the stream even when deserialisation or a cast fails.
                in.close();
            }
        } catch (Throwable e) {
            System.err.println("Errore invocando '"+addr+"': " + e);
            e.printStackTrace();
            return 0;
        }
    }
    
    public static final void main(String args[]){
        // Exercises both branches that keep a context segment and the one that keeps the whole
        // URL.
        System.out.println(">>"+scriviLog.hasHelpUrl("http://127.0.0.1:8080/", "http://127.0.0.1:8080/sinssnt/sinssnt/sinssnt.html"));
        System.out.println(">>"+scriviLog.hasHelpUrl("http://127.0.0.1:8080/", "http://127.0.0.1:8080/Sins/sins/sins.html"));
        System.out.println(">>"+scriviLog.hasHelpUrl("http://127.0.0.1:8080/", "http://127.0.0.1:8080/asterLogin"));
    }
    
}
