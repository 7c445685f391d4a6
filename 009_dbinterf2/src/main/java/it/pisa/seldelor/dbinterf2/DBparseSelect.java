/*
 * Splits a SQL query into its select list, its FROM list and the rest, and when the select list is
 * just "*", rewrites it as one "qualifier.*" per FROM entry. The constructor does all the parsing.
 * For DER database types it first rewrites NVL calls as COALESCE and keeps that text as the
 * original; it then searches an uppercase copy for SELECT, FROM, WHERE and ORDER. getNormalized
 * builds its result from the three parts, printMe logs them, and main runs a sample query through
 * the parser.
 */
package it.pisa.seldelor.dbinterf2;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that get a query SQL and split in 3 parts: SELECT FROM <other>
 * <p>
 * It's used to get "a.*" from "a" in the SELECT clause.
 */
public class DBparseSelect {

    // Log object for this class
    private static final Log LOG = LogFactory.getLog(DBparseSelect.class);

    private String dbType = "INF";
    /**
     * True only when dbType starts with "DER"; it turns on the NVL-to-COALESCE rewrite in the
     * constructor.
     */
    private boolean substituteNVL = false;

    /**
     * select is uppercase with spaces removed, from is uppercase and trimmed, while other keeps
     * the original case from the FROM keyword to the end.
     */
    private String select = "";
    private String from = "";
    private String other = "";

    /**
     * Characters dropped by normalizeIt; the constructor fills it with a single space key only.
     */
    private Hashtable forbidden = null;
    /**
     * Query text after any NVL rewrite, returned unchanged by getNormalized when the select list
     * is not "*".
     */
    private String vero_originale = null;

    // tolgo i caratteri vietati...
    private String normalizeIt(String old) {
        String ch;
        StringBuffer sb = new StringBuffer("");
        for (int i=0; i<old.length(); i++) {
            ch = old.substring(i, i+1);
            // Only a space is a key, so tabs and newlines survive; "A.*, B" becomes "A.*,B".
            if (forbidden.get(ch)== null) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // emulo un replaceall di stringhe..
    private String replaceAllSql(String orig, String oldS, String newS) {
        int i = 0, j =0 ;
        int l = oldS.length();
        StringBuffer ris = new StringBuffer();
        char prima;

        // A match is replaced only when it follows a space, bracket, comma, arithmetic or
        // concatenation sign, tab or newline; the character after it is not checked. Example: "x
        // NVL(a)" becomes "x COALESCE(a)" but "ANVL(a)" is kept.
        while ((j = orig.indexOf(oldS,i))> -1) {
            // At index 0 the preceding character is taken as 'a', which is not a separator, so a
            // match at the very start is left as it is.
            if (j>0) prima = orig.charAt(j-1);
            else prima = 'a';

            if (prima == ' '  || prima == '(' ||
                prima == ',' || prima == '|' ||
                prima == '+' || prima == '-' || prima == '*' || prima == '/' ||
                prima == '\t' || prima == '\n') {
                    ris = ris.append(orig.substring(i,j));
                    ris.append(newS);
            } else {
                ris = ris.append(orig.substring(i,j+l));
            }
            // Searching resumes after the match, so overlapping occurrences are not considered.
            i = j+l;
        }
        if (i==0 && j==0) return orig;
        return ris.append(orig.substring(i)).toString();
    }

    public DBparseSelect(String dbType, String originale) {
        // preliminari...
        if (dbType != null) {
            this.dbType = dbType;
            this.substituteNVL = (dbType.startsWith("DER"));
        }

        this.forbidden = new Hashtable(10);
        this.forbidden.put(" ","SPAZIO");
        int i=0;

        // The check ignores case, but only the five listed spellings are then replaced.
        if ( substituteNVL && (originale.toUpperCase().indexOf("NVL") > -1)) {
            // sostituisco le eventuali chiamate ad una funzione NVL con la
            // COALESCE di Derby:
            // faccio una replaceAll di "NVL" con COALESCE...
            originale = this.replaceAllSql(originale,"NVL","COALESCE");
            originale = this.replaceAllSql(originale,"nvl","COALESCE");
            originale = this.replaceAllSql(originale,"Nvl","COALESCE");
            originale = this.replaceAllSql(originale,"nVL","COALESCE");
            originale = this.replaceAllSql(originale,"NVl","COALESCE");
        }

        // vero originale...
        this.vero_originale = new String(originale);
        // Keyword positions are found in this uppercase copy and reused as offsets into
        // vero_originale, which relies on both strings having the same length.
        String orig = new String(originale).toUpperCase();

        i=orig.indexOf("SELECT");
        if (i > -1) {
            int j = orig.indexOf("FROM");
            if (j > -1) {
                // The first FROM is used, and +6 skips "SELECT"; for "SELECT a, b FROM t" select
                // is " A, B " before normalizing.
                select = orig.substring(i+6,j);

                // solo se c'e' le clausola WHERE
                i = orig.indexOf("WHERE");
                if (i > -1) {
                    from = orig.substring(j+4,i);
                    // other starts at FROM itself, so getNormalized can put a new SELECT clause
                    // straight in front of it.
                    other = vero_originale.substring(j);
                } else { // si e' in testa e in coda...
                    // Without WHERE, the FROM list ends at ORDER or, if there is none, at the end
                    // of the query.
                    int k = orig.indexOf("ORDER");
                    if (k == -1) k = orig.length();
                    from = orig.substring(j+4,k);
                    other = vero_originale.substring(j);
                }

                select = normalizeIt(select);
                from = from.trim();
            } else {
                // With no SELECT or no FROM every part is empty, so getNormalized returns
                // vero_originale.
                azzera();
            }
        } else {
            azzera();
        }
    }

    private void azzera() {
        select = "";
        from = "";
        other = "";
    }

    public String getNormalized() {
        // va a ricavare dalla from i tipo elence.* ...
        String mySelect = null;
        // Example: "select * from a x, b where x.id=b.id" has from "A X, B", giving "SELECT
        // X.*,B.* from a x, b where x.id=b.id".
        if (this.select.compareTo("*") == 0) {
            mySelect = "";
            StringTokenizer st = new StringTokenizer(from,",");
            while (st.hasMoreTokens()) {
                // the qualifier is the last word of the entry: the alias if given, otherwise the table
                String qualifier = null;
                StringTokenizer words = new StringTokenizer(st.nextToken());
                while (words.hasMoreTokens()) qualifier = words.nextToken();
                // An empty entry, as between ",,", adds nothing.
                if (qualifier == null) continue;
                mySelect = new StringBuffer(String.valueOf(mySelect)).append(",").append(qualifier).append(".*").toString();
            }
            // Drops the comma added before the first qualifier.
            if (mySelect.indexOf(",") == 0) mySelect = mySelect.substring(1);
            String retStr = "";
            // If no qualifier was found, no SELECT is written and the result is a space followed
            // by other.
            if (mySelect.compareTo("") != 0) retStr = new StringBuffer(String.valueOf(retStr)).append("SELECT ").append(mySelect).toString();
            return new String(new StringBuffer(String.valueOf(retStr)).append(" ").append(other).toString());
        } else {
            return new String(this.vero_originale);
        }
    }

    public void printMe() {
        LOG.debug(new StringBuffer("-> \"").append(this.vero_originale).append("\"").toString());
        LOG.debug(new StringBuffer("-> \"").append(this.getNormalized()).append("\"\n").toString());
        LOG.debug(new StringBuffer("1) SELECT   : '").append(select).append("'").toString());
        LOG.debug(new StringBuffer("2) FROM     : '").append(from).append("'").toString());
        LOG.debug(new StringBuffer("4) OTHER    : '").append(other).append("'\n").toString());
    }

    public static void main(String args[]) {
        String str = "SELECT gen.*, c.n_cartella cartella, c.cognome cognome, c.nome nome, c.data_nasc, c.cod_fisc, " +
" NVL(TRIM(c.cognome),'') || ' ' ||  NVL(TRIM (c.nome),'') assistito, ".substring(1) +
"ap.ap_data_apertura data_contatto, ap.ap_data_chiusura data_chiusura, ap.ap_ass_ref, " +
"ap.jisas_uid, ap.jisas_gid, ap.jisas_mask, " +
"si.cod_settore_interv cod_settore, si.des_settore_interv descr_settore, " +
"ti.cod_tipo_interv cod_tipo, ti.des_tipo_interv descr_tipo, " +
"i.cod_intervento, i.des_intervento descr_intervento, " +
"gi.cod_gruppo_interv cod_gruppo, gi.des_gruppo_interv descr_gruppo, " +
"'GENERICO' tipo_dettaglio " +
"FROM cartella c, ass_progetto ap, ass_interventi ai, ass_interventi_dett gen, " +
"tab_settore_interv si, tab_tipo_interv ti, tab_interventi i, tab_gruppo_interv gi " +
"WHERE gen.n_cartella = c.n_cartella " +
"AND gen.n_cartella = ai.n_cartella " +
"AND gen.n_progetto = ai.n_progetto " +
"AND gen.cod_obbiettivo = ai.cod_obbiettivo " +
"AND gen.n_intervento = ai.n_intervento " +
"AND ai.n_cartella = ap.n_cartella " +
"AND ai.n_progetto = ap.n_progetto " +
"AND SUBSTR(ai.int_cod_intervento, 1, 2) = si.cod_settore_interv " +
"AND SUBSTR(ai.int_cod_intervento, 3, 2) = ti.cod_tipo_interv " +
"AND SUBSTR(ai.int_cod_intervento, 5, 4) = i.cod_intervento " +
"AND si.cod_settore_interv = ti.cod_settore_interv " +
"AND ti.cod_settore_interv = i.cod_settore_interv " +
"AND ti.cod_tipo_interv = i.cod_tipo_interv " +
"AND gi.cod_gruppo_interv = i.cod_gruppo_interv " +
"AND ai.int_data_ins >= to_date('2011-09-29', 'YYYY-MM-DD') " +
"AND ai.int_data_ins <= to_date('2011-09-30', 'YYYY-MM-DD') " +
"AND gen.flag_livello = '1' " +
"AND gen.flag_esito = '1' " +
"ORDER BY descr_settore, descr_tipo, descr_intervento, cognome, nome, cartella ";
        // The DER type makes the sample's NVL calls become COALESCE before parsing.
        DBparseSelect pj = new DBparseSelect ("DER",str);
        pj.printMe();

    }
}
