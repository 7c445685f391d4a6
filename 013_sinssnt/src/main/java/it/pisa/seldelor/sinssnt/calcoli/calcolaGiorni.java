/*
 * Counts the days a patient attends a residential institute within a date range. A presence record
 * flags weekdays with 'S'; inserisciGiorni turns those flags into a table keyed by Calendar
 * day-of-week numbers. contaGGPresenza walks the range day by day and counts the dates whose
 * weekday is in that table, and its database overload also skips the institute's closure dates.
 * getNumeroPresenze and getNumeroGGAssistito_ko fetch the valid presence periods that overlap the
 * range, clip each one to the range and add up the per-period counts; getNumPresenzeEffettive then
 * subtracts recorded absences. caricoTuttiGiorni writes a presence record whose weekday flags copy
 * the institute's weekdays and, when the record is new, closes the patient's other open periods
 * through chiudiPresenze.
 */
package it.pisa.seldelor.sinssnt.calcoli;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.dateutility;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class calcolaGiorni
{
    /**
     * Formats the start and end dates written into presence records, using the pattern
     * "aaaa-mm-gg".
     */
    NumberDateFormat ndf = new NumberDateFormat();
    /**
     * Prefix for every log line and exception message the class produces.
     */
    private static String nomeEJB = "calcolaGiorni ";
    /**
     * Maps "1".."7" to the three-letter weekday names that caricoTuttiGiorni uses as flag field
     * names on presence records. The numbering (1 = Sunday, 7 = Saturday) matches
     * Calendar.DAY_OF_WEEK.
     */
    private Hashtable intToGiorni = new Hashtable();
    /**
     * Inverse of intToGiorni. Inside this class it is only read through its getter.
     */
    private Hashtable giorniToInt = new Hashtable();
    /**
     * Maps "1".."7" to full Italian weekday names. It is only exposed through getHashTraduzioni.
     */
    private Hashtable traduzioneGiorni = new Hashtable();
    /**
     * Used by getNumeroPresenze for date comparison. chiudiPresenze and calcolaGiorniHash create
     * their own local instances instead.
     */
    dateutility dt = new dateutility();

    /**
     * Fills the three lookup tables with String keys and String values, so lookups must use "2"
     * and not the Integer 2.
     */
    public calcolaGiorni()
    {
        traduzioneGiorni.put("1", "Domenica");
        traduzioneGiorni.put("2", "Lunedi");
        traduzioneGiorni.put("3", "Martedi");
        traduzioneGiorni.put("4", "Mercoledi");
        traduzioneGiorni.put("5", "Giovedi");
        traduzioneGiorni.put("6", "Venerdi");
        traduzioneGiorni.put("7", "Sabato");
        giorniToInt.put("dom", "1");
        giorniToInt.put("lun", "2");
        giorniToInt.put("mar", "3");
        giorniToInt.put("mer", "4");
        giorniToInt.put("gio", "5");
        giorniToInt.put("ven", "6");
        giorniToInt.put("sab", "7");
        intToGiorni.put("1", "dom");
        intToGiorni.put("2", "lun");
        intToGiorni.put("3", "mar");
        intToGiorni.put("4", "mer");
        intToGiorni.put("5", "gio");
        intToGiorni.put("6", "ven");
        intToGiorni.put("7", "sab");
    }

    public Hashtable getHashIntToGiorni()
    {
        // Returns the live table, not a copy, so a caller that changes it also changes the flag
        // names caricoTuttiGiorni writes.
        return intToGiorni;
    }

    public Hashtable getHashGiorniToInt()
    {
        // Returns the live table; changes made by a caller persist in this instance.
        return giorniToInt;
    }

    public Hashtable getHashTraduzioni()
    {
        // Returns the live table of weekday names.
        return traduzioneGiorni;
    }

    /**
	 * Restituisce i giorni della settimana (1:dom ... 7:sab) che hanno il flag 'S' nel record di presenza
	 */
    public Hashtable inserisciGiorni(Hashtable presenzeIstituto)
    {
        // The result uses the same string keys as Calendar.DAY_OF_WEEK, so it can be passed
        // straight to contaGGPresenza as the weekday set. Example: {lun=S, mar=N, sab=S} gives
        // {"2"="lun", "7"="sab"}. A missing key or any value other than exactly "S" leaves that
        // day out.
        Hashtable giorniP = new Hashtable();

        try
        {

            if (presenzeIstituto.containsKey("dom"))
                if (presenzeIstituto.get("dom").toString().equals("S"))
                {
                    giorniP.put("1", "dom");
                }
            if (presenzeIstituto.containsKey("lun"))
                if (presenzeIstituto.get("lun").toString().equals("S"))
                {
                    giorniP.put("2", "lun");
                }
            if (presenzeIstituto.containsKey("mar"))
                if (presenzeIstituto.get("mar").toString().equals("S"))
                {
                    giorniP.put("3", "mar");
                }
            if (presenzeIstituto.containsKey("mer"))
                if (presenzeIstituto.get("mer").toString().equals("S"))
                {
                    giorniP.put("4", "mer");
                }
            if (presenzeIstituto.containsKey("gio"))
                if (presenzeIstituto.get("gio").toString().equals("S"))
                {
                    giorniP.put("5", "gio");
                }
            if (presenzeIstituto.containsKey("ven"))
                if (presenzeIstituto.get("ven").toString().equals("S"))
                {
                    giorniP.put("6", "ven");
                }
            if (presenzeIstituto.containsKey("sab"))
                if (presenzeIstituto.get("sab").toString().equals("S"))
                {
                    giorniP.put("7", "sab");
                }

        }
        catch (Exception e)
        {
            // Any exception, such as a null input table, is logged and turns into a null result
            // instead of an empty table. Callers that pass the result on to contaGGPresenza must
            // check for null, because that method calls containsKey on it.
            System.out.println(nomeEJB + " ERRORE inserisciGiorni () " + e);
            return null;
        }
        return giorniP;
    }

    /**
     * Walks the inclusive range one month at a time, and within each month one day at a time. It
     * counts each day whose DAY_OF_WEEK number, as a string, is a key of gg. Both dates may be
     * day-first ("dd/mm/yyyy" or "dd-mm-yyyy") or year-first ("yyyy-mm-dd"). Example: 01/03/2021
     * to 07/03/2021 with gg keys "2", "4" and "6" counts Monday 1, Wednesday 3 and Friday 5, and
     * returns 3.
     */
    public int contaGGPresenza(String dataInizio, String dataFine, Hashtable gg)
    {
        // Month lengths for a non-leap year; February gets one extra day below when the current
        // year is a leap year.
        int[] giorniMesi = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        GregorianCalendar cal = getGreg(dataInizio);
        // The numeric Calendar fields are 5 = DAY_OF_MONTH, 2 = MONTH (zero-based) and 1 = YEAR.
        int g = cal.get(5); //GiorniIniziali
        int mese = cal.get(2); //mese iniziale
        int anno = cal.get(1);
        // The end month comes back already zero-based from getGGMMAAAA, so it compares directly
        // with k.
        Vector v = getGGMMAAAA(dataFine);
        int meseFinale = Integer.parseInt(v.get(1).toString());
        int ggFinale = Integer.parseInt(v.get(0).toString());
        int annoFinale = Integer.parseInt(v.get(2).toString());
        int giorniPresenza = 0;
        int k = mese;
        // Once the year has rolled over, the start day no longer applies when k comes back to the
        // start month's index. Example: for 15/03/2020 to 20/03/2021, March 2021 is counted from
        // day 1, not day 15.
        boolean incrementatoAnno = false;
        // If the start month is after the end month in the same year, or the start year is after
        // the end year, the loop never runs and the result is 0.
        while (anno < annoFinale || (anno == annoFinale && k <= meseFinale))
        {
            // The month is set before the day, and the calendar resolves both on the DAY_OF_WEEK
            // read, so each day is looked up in the intended month.
            cal.set(Calendar.MONTH, k);
            int giorniMese = giorniMesi[k];
            if (k == Calendar.FEBRUARY)
            {
                if (cal.isLeapYear(anno))
                    giorniMese++;
            }

            // il primo giorno conta solo nel mese iniziale, l'ultimo solo nel mese e anno finali
            int gi = (k == mese && !incrementatoAnno) ? g : 1;
            // The last month stops at the end day, and every other month runs to its full length.
            // If the start day is after the end day in the same month, the inner loop is empty and
            // the walk ends with 0.
            int gf = (k == meseFinale && anno == annoFinale) ? ggFinale : giorniMese;

            for (int j = gi; j <= gf; j++)
            {
                cal.set(Calendar.DAY_OF_MONTH, j);
                int giornoSettimanale = cal.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK gives 1 (Sunday) to 7 (Saturday); it is turned into a string to
                // match the keys built by inserisciGiorni.
                if (gg.containsKey(giornoSettimanale + ""))
                    giorniPresenza++;
                // On the end day of the final month the method returns the current count at once,
                // without finishing the outer loop.
                if (k == meseFinale && anno == annoFinale)
                {
                    if (j == ggFinale)
                    {
                        return giorniPresenza++;
                    }
                }

            }
            // Advances the zero-based month with wrap-around; a wrap to January also moves the
            // year on, both locally and in the calendar.
            k = (k + 1) % 12;

            if (k == 0)
            {
                anno++;
                incrementatoAnno = true;
                cal.set(Calendar.YEAR, anno);
            }

        }
        return giorniPresenza;
    }

    /**
     * Same month and day walk as the overload above, but a matching weekday counts only when the
     * date is not in the institute's closure table. The closure table is read once for the whole
     * range before the walk starts.
     */
    public int contaGGPresenza(ISASConnection dbc, String dataInizio, String dataFine, Hashtable gg, String codist,
            String tipoist)
    {
        int[] giorniMesi = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        System.out.println("contaGGPresenza() - DATA INIZIO == " + dataInizio + " DATA FINE == " + dataFine);
        System.out.println("contaGGPresenza() - GIORNI ASSISTITO " + gg.toString());
        System.out.println("contaGGPresenza() - CODICE ISTITUTO " + codist);
        // Closure dates come from rsa_apertura_istituto for this institute and type, limited to
        // the requested range.
        Hashtable ggChiusuraIst = getGGChiusuraIstituto(dbc, dataInizio, dataFine, codist, tipoist);
        GregorianCalendar cal = getGreg(dataInizio);
        int g = cal.get(5); //GiorniIniziali
        int mese = cal.get(2); //mese iniziale
        int anno = cal.get(1);
        Vector v = getGGMMAAAA(dataFine);
        int meseFinale = Integer.parseInt(v.get(1).toString());
        int ggFinale = Integer.parseInt(v.get(0).toString());
        int annoFinale = Integer.parseInt(v.get(2).toString());
        int giorniPresenza = 0;
        int k = mese;
        boolean incrementatoAnno = false;
        while (anno < annoFinale || (anno == annoFinale && k <= meseFinale))
        {
            cal.set(Calendar.MONTH, k);
            int giorniMese = giorniMesi[k];
            if (k == Calendar.FEBRUARY)
            {
                if (cal.isLeapYear(anno))
                    giorniMese++;
            }
            // il primo giorno conta solo nel mese iniziale, l'ultimo solo nel mese e anno finali
            int gi = (k == mese && !incrementatoAnno) ? g : 1;
            // Same clipping as the first overload: the end day applies only in the final month of
            // the final year.
            int gf = (k == meseFinale && anno == annoFinale) ? ggFinale : giorniMese;

            for (int j = gi; j <= gf; j++)
            {
                cal.set(Calendar.DAY_OF_MONTH, j);
                int giornoSettimanale = cal.get(Calendar.DAY_OF_WEEK);
                if (gg.containsKey(giornoSettimanale + ""))
                {
                    // k is zero-based, so k + 1 turns it into the 1 to 12 month that
                    // istituto_aperto uses to build the "yyyy-mm-dd" key.
                    if (istituto_aperto(ggChiusuraIst, j, (k + 1), anno))
                        giorniPresenza++;
                }
                // Returns as soon as the end day has been checked, just as the first overload
                // does.
                if (k == meseFinale && anno == annoFinale)
                {
                    if (j == ggFinale)
                    {
                        return giorniPresenza++;
                    }
                }
            }
            // Month wrap-around, with a year increment when the month returns to January.
            k = (k + 1) % 12;
            if (k == 0)
            {
                anno++;
                incrementatoAnno = true;
                cal.set(Calendar.YEAR, anno);
            }
        }
        System.out.println("contaGGPresenza() - giorniPresenza == " + giorniPresenza);
        return giorniPresenza;
    }

    /**
	 *  il param deve contenere n_cartella, cod_istituto e cod_tipoist
	 */
    public int getNumeroGGAssistito_ko(ISASConnection dbc, Hashtable param, String dataInizio, String dataFine)
            throws SQLException
    {
        // Both date arguments must be in "yyyy-mm-dd" form, because they are cut by fixed
        // positions below. The parameter values are concatenated straight into the SQL text.
        System.out.println(nomeEJB + " getNumeroGGAssistito() -- inizio == " + dataInizio + " fine == " + dataFine);
        System.out.println("HASH == " + param.toString());
        int giorniTot = 0;
        ISASCursor dbcur = null;
        try
        {
            String codist = param.get("cod_istituto").toString().trim();
            String tipoist = param.get("cod_tipoist").toString();
            String cartella = param.get("n_cartella").toString();
            String dI = "";
            String dF = "";
            // Rearranges "yyyy-mm-dd" into "ddmmyyyy" for DataWI. Example: "2021-03-05" becomes
            // "05032021".
            dI = dataInizio.substring(8, 10) + dataInizio.substring(5, 7) + dataInizio.substring(0, 4);
            dF = dataFine.substring(8, 10) + dataFine.substring(5, 7) + dataFine.substring(0, 4);
            DataWI d1 = new DataWI(dI);
            DataWI d2 = new DataWI(dF);
            // Selects the valid periods that overlap the request: those starting on or before
            // dataFine that either have no end or end on or after dataInizio.
            String sel = "SELECT * FROM rsa_presenza_istituto WHERE " //	 FILTRO SUL CODICE DELL'ASSISTITO
                    + " n_cartella = " + cartella + " AND cod_istituto = '" + codist + "' AND" + " cod_tipoist = '"
                    + tipoist + "' AND flag_valid = 'S' AND " //FILTRO SULL'INTERVALLO DI TEMPO
                    + " data_inizio <= " + dbc.formatDbDate(dataFine) + " AND (data_fine IS NULL OR "
                    + "(data_fine IS NOT NULL AND data_fine >= " + (dbc.formatDbDate(dataInizio)) + " ))";
            System.out.println(nomeEJB + " getNumeroGGAssistito() -- sel == " + sel);
            dbcur = dbc.startCursor(sel);
            if (dbcur != null)
            {
                while (dbcur.next())
                {
                    ISASRecord rec = dbcur.getRecord();
                    // Weekday set for this period alone, because each presence record carries its
                    // own flags.
                    Hashtable giorniP = inserisciGiorni(rec.getHashtable()); // prendo presenze assistito
                    String dIpresenza = ((java.sql.Date) rec.get("data_inizio")).toString();
                    String dFpresenza = null;
                    if (rec.get("data_fine") != null)
                    {
                        dFpresenza = ((java.sql.Date) rec.get("data_fine")).toString();
                    }
                    //Formatto la data inizio presenza per verificare quale data inizio utilizzare
                    dIpresenza = dIpresenza.substring(0, 4) + dIpresenza.substring(5, 7) + dIpresenza.substring(8, 10);
                    //confrontoDate conDta1==dI (iniziale),conDta2==dIpresenza
                    int res = d1.confrontaConDt(dIpresenza);
                    String dIRif = null;
                    // A comparison result of 2 picks the presence's own start; any other result
                    // keeps the request start. Both candidates are "yyyy-mm-dd" strings, which
                    // contaGGPresenza parses through its year-first branch.
                    if (res == 2)
                    {
                        // si usa come data inizio quella della presenza
                        dIRif = (((java.sql.Date) rec.get("data_inizio")).toString());
                    }
                    else
                    {
                        dIRif = dataInizio; //prendo la data inizio iniziale della richiesta
                    }
                    String dFRif = null;
                    // A period with no end date is counted up to the request end.
                    if (dFpresenza == null)
                        dFRif = dataFine; // LA DATAFINE MASSIMA E' QUELLA PASSATA IN INPUT AL CALCOLO
                    else
                    {
                        //Formatto la data fine presenza per verificare quale data fine utilizzare
                        dFpresenza = dFpresenza.substring(0, 4) + dFpresenza.substring(5, 7) + dFpresenza.substring(8,
                                10);
                        System.out.println("DATA FINE PRESENZA: " + dFpresenza);
                        System.out.println(" DATA FINE LIQ == " + dF);
                        //confrontoDate conDta1==dF (iniziale),conDta2==dFPresenza
                        res = d2.confrontaConDt(dFpresenza);
                        System.out.println("RES == " + res);
                        if (res == 2)
                        {
                            // si usa come data fine quella della richiesta
                            dFRif = dataFine;
                        }
                        else
                        {
                            // si usa come data fine quella della presenza
                            dFRif = (((java.sql.Date) rec.get("data_fine")).toString());
                        }
                    }
                    // The database overload is used, so closure days are excluded, and the closure
                    // query runs again for every period.
                    int ggParziali = contaGGPresenza(dbc, dIRif, dFRif, giorniP, codist, tipoist);
                    System.out.println(" GG PARZIALI == " + ggParziali);
                    // LE PRESENZE VENGONO INCREMENTATE
                    giorniTot += ggParziali;
                }
            } //fine si while
            System.out.println("GIORNI TOTALI == " + giorniTot);
            return giorniTot;
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + " getNumeroGGAssistito()  " + e);
            // Any failure, including a missing key in param (toString on null), is rethrown as
            // SQLException with the original message attached.
            throw new SQLException(nomeEJB + " getNumeroGGAssistito()  " + e);
        }
        finally
        {
            try
            {
                // The cursor is closed whether the loop finished or failed, and an error while
                // closing is only logged.
                if (dbcur != null)
                    dbcur.close();
            }
            catch (Exception e)
            {
                System.out.println(nomeEJB + " ERR closedbcur  - " + e);
            }
        }
    }

    // Gestione festivita' di chiusura istituto (intera giornata)

    private boolean istituto_aperto(Hashtable ggChiusura, int giorno, int mese, int anno)
    {
        // Builds a zero-padded "yyyy-mm-dd" key. Example: day 5, month 3, year 2021 gives
        // "2021-03-05"; the day is treated as closed only if that exact string is a key of
        // ggChiusura.
        String m = "";
        if (mese < 10)
            m = "0" + mese;
        else
            m = "" + mese;
        String g = "";
        if (giorno < 10)
            g = "0" + giorno;
        else
            g = "" + giorno;
        String a = "" + anno;
        String data = a + "-" + m + "-" + g;
        if (ggChiusura.containsKey(data))
        {
            return false;
        }
        else
            return true;
    }

    /**
     * Returns the dates marked aperto = 'N' for the institute between the two dates, each mapped
     * to "chiuso". On a query error it logs and returns whatever was loaded so far, so an unread
     * closure date is counted as an open day.
     */
    private Hashtable getGGChiusuraIstituto(ISASConnection dbc, String dataInizio, String dataFine, String codist,
            String tipoist)
    {
        Hashtable h = new Hashtable();
        ISASCursor dbcur = null;
        try
        {
            // The date bounds are inclusive on both sides.
            String sel = " SELECT data FROM rsa_apertura_istituto WHERE cod_istituto = '" + codist
                    + "' AND cod_tipoist = '" + tipoist + "' AND aperto = 'N' " + " "
                    // dataInizio <= data <=dataFine
                    + "  AND data >= " + dbc.formatDbDate(dataInizio) + " " + " AND data <= "
                    + dbc.formatDbDate(dataFine);
            dbcur = dbc.startCursor(sel);
            if (dbcur != null)
            {
                while (dbcur.next())
                {
                    ISASRecord rec = dbcur.getRecord();
                    // The key is the string form of the data column, so it must use the same
                    // "yyyy-mm-dd" layout that istituto_aperto builds, or closures will never
                    // match.
                    String data = rec.get("data").toString();
                    h.put(data, "chiuso");
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + " ERRORE getGGChiusuraIstituto() - " + e);
        }
        finally
        {
            try
            {
                if (dbcur != null)
                    dbcur.close();
            }
            catch (Exception e)
            {
                System.out.println(nomeEJB + " ERR closedbcur  - " + e);
            }
        }
        return h;
    }

    /**
     * Splits a date into a Vector of [day, zero-based month, year] strings. A separator at index 2
     * means day-first and a separator at index 4 means year-first. Example: "05/03/2021" and
     * "2021-03-05" both give ["05", "2", "2021"].
     */
    private Vector getGGMMAAAA(String data)
    {
        String giorno = "00";
        String mese = "00";
        String anno = "0000";
        if (data.charAt(2) == '-' || data.charAt(2) == '/')
        {
            giorno = data.substring(0, 2);
            mese = data.substring(3, 5);
            anno = data.substring(6, 10);
        }
        else if (data.charAt(4) == '-' || data.charAt(4) == '/')
        {
            giorno = data.substring(8, 10);
            mese = data.substring(5, 7);
            anno = data.substring(0, 4);
        }

        // The month is made zero-based here so that it lines up with Calendar.MONTH and the index
        // into giorniMesi.
        mese = (Integer.parseInt(mese) - 1) + "";
        Vector v = new Vector();

        v.add(giorno);
        v.add(mese);
        v.add(anno);
        return v;
    }

    /**
     * Parses a date with the same two layouts as getGGMMAAAA and subtracts 1 from the month,
     * because the GregorianCalendar constructor takes zero-based months.
     */
    private GregorianCalendar getGreg(String data)
    {
        String giorno = "00";
        String mese = "00";
        String anno = "0000";
        if (data.charAt(2) == '-' || data.charAt(2) == '/')
        {
            giorno = data.substring(0, 2);
            mese = data.substring(3, 5);
            anno = data.substring(6, 10);
        }
        else if (data.charAt(4) == '-' || data.charAt(4) == '/')
        {
            giorno = data.substring(8, 10);
            mese = data.substring(5, 7);
            anno = data.substring(0, 4);
        }
        return new GregorianCalendar(Integer.parseInt(anno), Integer.parseInt(mese) - 1, Integer
                .parseInt(giorno));
    }

    /**
     * Needs tipo_istituto, cod_istituto and n_cartella in h, plus either data or data_inizio. It
     * writes the presence record for that start date with the institute's weekdays flagged 'S',
     * and returns those weekdays keyed "1".."7". When no weekdays are configured it writes nothing
     * and returns an empty table.
     */
    public Hashtable caricoTuttiGiorni(ISASConnection dbc, Hashtable h) throws SQLException
    {

        Hashtable hR = new Hashtable();
        boolean done = false;
        String tipoist = null;
        String ist = null;
        ISASCursor dbcur = null;
        boolean nuova_pres = false;

        try
        {
            // The casts fail with ClassCastException when a value is not a String; that is turned
            // into SQLException. A missing key only shows up later, as a NullPointerException on
            // trim.
            tipoist = (String) h.get("tipo_istituto");
            ist = (String) h.get("cod_istituto");
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + " ERRORE - manca chiave prim. -" + e);
            throw new SQLException(nomeEJB + " ERRORE - manca chiave prim. -" + e);
        }

        try
        {
            // giorni della settimana di presenza nell'istituto
            String sel = " select  * from rsa_giorni_istituto where   cod_istituto = '" + ist.trim()
                    + "' and cod_tipoist = '" + tipoist + "' ";

            System.out.println(nomeEJB
                    + " caricoTuttiGiorni() - select per giorni settimana presenza in rsa " + sel);
            dbcur = dbc.startCursor(sel);
            // Each row carries giorno_sett, a day number from 1 (Sunday) to 7 (Saturday).
            Vector v = dbcur.getAllRecord();
            Object data_inizio = null;

            // A non-empty data value wins over data_inizio. The chosen date is both the lookup key
            // and the start date written to the record.
            if (h.containsKey("data") && !h.get("data").equals(""))
                data_inizio = h.get("data");
            else
                data_inizio = h.get("data_inizio");
            ISASRecord dbrP = null;

            if (v.size() > 0)
            {
                Enumeration en = v.elements();

                //preventiva 
                String selPrev = "select * from rsa_presenza_istituto where  n_cartella=" + h.get("n_cartella")
                        + " and cod_istituto='" + ist.trim() + "'" + " and cod_tipoist='" + tipoist + "'"
                        + " and  data_inizio=" + dbc.formatDbDate(data_inizio.toString());

                System.out.println("caricoTuttiGiorni select preventiva il caricamento " + selPrev);

                // A record with the same patient, institute, type and start date is updated in
                // place; otherwise a new one is created and marked for the closing step.
                dbrP = dbc.readRecord(selPrev);

                if (dbrP == null)
                { //nuovo rec

                    System.out.println("caricoTuttiGiorni record 0 ---> inserisco nuovo rec pres");
                    dbrP = dbc.newRecord("rsa_presenza_istituto");
                    nuova_pres = true;
                }

                //mette tutti i giorni a "N"
                for (int i = 1; i <= 7; i++)
                {
                    // All seven flags are reset first so that an existing record drops any day the
                    // institute no longer offers.
                    dbrP.put((String) intToGiorni.get(i + ""), "N");
                }

                while (en.hasMoreElements()) //mette flags
                {
                    ISASRecord dbr = (ISASRecord) en.nextElement();
                    String dayI = dbr.get("giorno_sett").toString(); // numero da 1:dom a 7:sab

                    dbrP.put((String) (intToGiorni.get(dayI)), "S");
                    // The returned table mirrors the 'S' flags in the same shape that
                    // inserisciGiorni produces.
                    hR.put(dayI, (String) intToGiorni.get(dayI));

                }

                dbrP.put("n_cartella", h.get("n_cartella"));
                dbrP.put("cod_istituto", ist.trim());
                dbrP.put("cod_tipoist", tipoist);

                if (h.containsKey("flag_valid") && !h.get("flag_valid").equals(""))
                    dbrP.put("flag_valid", h.get("flag_valid"));
                if (h.containsKey("cod_org_mod") && !h.get("cod_org_mod").equals(""))
                    dbrP.put("cod_org_mod", h.get("cod_org_mod"));

                // The start date is written in the "aaaa-mm-gg" pattern, whichever key it was read
                // from.
                dbrP.put("data_inizio", ndf.formDate(data_inizio.toString(), "aaaa-mm-gg"));

                System.out.println("caricoTuttiGiorni recordInserito/aggiornato==" + dbrP.getHashtable().toString());

                // Inserts or updates the record, depending on whether it came from newRecord or
                // readRecord.
                dbc.writeRecord(dbrP);

                // The cursor is closed here on both branches before done is set, and the finally
                // block skips closing when done is true, so it is never closed twice on the normal
                // path.
                dbcur.close();
            } //fine if v.size()>0
            else
                dbcur.close();

            done = true;

            // Other periods are closed only when a new record was inserted; updating an existing
            // record leaves them as they are.
            if (nuova_pres)
            {
                System.out.println("caricoTuttiGiorni ho inserito nuovo rec devo chiudere rec precedenti");
                //cerca presenze in corso non allineate
                chiudiPresenze(dbc, dbrP);
            }

            return hR;
        }
        catch (Exception ex)
        {
            System.out.println(nomeEJB + " ERRORE caricoTuttiGiorni() - " + ex);
            throw new SQLException(nomeEJB + " Errore caricoTuttiGiorni()- " + ex);
        }
        finally
        {
            try
            {
                // Closes the cursor only when the body failed before reaching done = true.
                if (!done)
                {
                    if (dbcur != null)
                        dbcur.close();
                }
            }
            catch (Exception e)
            {
                System.out.println(nomeEJB + " ERR closedbcur  - " + e);
            }
        }

    }

    private void debugMessage(String s)
    {
        System.out.println(s);
    }

    /**
     * h is the record just written by caricoTuttiGiorni. Every other period for the same patient,
     * institute and type that is still open or that ends after the cutoff is given data_fine equal
     * to the cutoff. The record's own start date is excluded from the search, so it is never
     * closed.
     */
    private void chiudiPresenze(ISASConnection dbc, ISASRecord h) throws Exception
    {
        debugMessage(nomeEJB + " chiudiPresenze() -  H == " + h.getHashtable().toString());
        String ist = h.get("cod_istituto").toString();
        String cartella = h.get("n_cartella").toString();
        String datainizio = h.get("data_inizio").toString();
        dateutility dt = new dateutility();
        // The cutoff is the date returned by getDataNGiorni for the new start date with an offset
        // of -1.
        String datafine = dt.getDataNGiorni(h.get("data_inizio").toString(), -1);
        ISASCursor cur = null;
        String tipo_ist = h.get("cod_tipoist").toString();
        try
        {
            // SQL gives AND precedence over OR, so the flag_valid filter applies only to the
            // periods that have an end date; periods with a null data_fine are matched whatever
            // their flag.
            String sel = "SELECT * FROM rsa_presenza_istituto " + "WHERE n_cartella = " + cartella
                    + " AND cod_istituto = '" + ist.trim() + "' AND " + " (data_fine IS NULL OR "
                    + "data_fine > " + (dbc.formatDbDate(datafine)) + " and flag_valid='S'  )"
                    + " AND data_inizio!=" + (dbc.formatDbDate(datainizio)) + " AND cod_tipoist='" + tipo_ist + "'";
            debugMessage(nomeEJB + " !!!!!!!!! per rec vecchio!!!! "
                    + " chiudiPresenze() - sel == " + sel);
            // potra' ritornare piu' di un record
            cur = dbc.startCursor(sel);
            if (cur != null)
            {
                while (cur.next())
                {
                    ISASRecord rec = cur.getRecord();
                    if (rec != null)
                    {
                        // The row is read again as a single record by adding its own start date to
                        // the same filter, and that copy is the one written back.
                        String selKey = sel + " AND data_inizio = "
                                + (dbc.formatDbDate(rec.get("data_inizio").toString()));
                        debugMessage(nomeEJB + " chiudiPresenze() -- sel2 == " + selKey);
                        ISASRecord dbr = dbc.readRecord(selKey);
                        if (dbr != null)
                        {
                            // Only data_fine changes; the weekday flags of the closed period stay
                            // as they were.
                            dbr.put("data_fine", ndf.formDate(datafine, "aaaa-mm-gg"));
                            dbc.writeRecord(dbr);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + " ERRORE chiudiPresenze() - " + e);
            // The exception is rethrown after logging, so caricoTuttiGiorni reports it as
            // SQLException.
            throw e;
        }
        finally
        {
            try
            {
                if (cur != null)
                    cur.close();
            }
            catch (Exception e)
            {
                System.out.println(nomeEJB + " ERR closedbcur  - " + e);
            }
        }
    }

    /**
	 * Conta i giorni di presenza per ciascun anno compreso tra le due date (chiave: anno)
	 */
    public Hashtable calcolaGiorniHash(String dataInizio, String dataFine, Hashtable days)
    {
        // Both dates must be exactly 10 characters long; anything else returns an empty table
        // without counting. Each value is the count for one year, stored as a string.
        Hashtable hGiorni = new Hashtable();
        if (dataInizio.length() == 10 && dataFine.length() == 10)
        {
            int annoIni = 0;
            int annoFine = 0;
            int giorni = 0;
            dateutility dt = new dateutility();
            try
            {
                annoIni = dt.getAnno(dataInizio);
                annoFine = dt.getAnno(dataFine);
                // A range spanning several years is split into one counting range per calendar
                // year, so that each year gets its own total.
                if (annoIni != annoFine)
                {
                    for (int i = annoIni; i <= annoFine; i++)
                    {
                        if (i < annoFine)
                        {
                            String dataStart = null;
                            if (i != annoIni)
                            {
                                // Middle and last years start on 01/01 and every year but the last
                                // ends on 31/12. These day-first strings use getGreg's index-2
                                // branch, while the caller's dates may use either layout.
                                dataStart = "01/01/" + i;
                            }
                            else
                                dataStart = dataInizio;
                            String dataEnd = "31/12/" + i;
                            giorni = this.contaGGPresenza(dataStart, dataEnd, days);
                        }
                        else if (i == annoFine)
                        {
                            String dataStart = "01/01/" + i;
                            giorni = this.contaGGPresenza(dataStart, dataFine, days);
                        }
                        // Example: 15/12/2020 to 10/01/2021 gives "2020" for the days from 15 to
                        // 31 December and "2021" for the days from 1 to 10 January.
                        hGiorni.put("" + i, "" + giorni);
                    }
                }
                else
                {
                    giorni = this.contaGGPresenza(dataInizio, dataFine, days);
                    hGiorni.put("" + annoIni, "" + giorni);
                }
            }
            catch (Exception e)
            {
                // On an error the years already counted stay in the returned table, and the later
                // years are missing.
                System.out.println(nomeEJB + " Errore nella calcolaGiorniHash()" + e);
            }
            return hGiorni;
        }
        else
            return hGiorni;
    }

    /**
     * Applies the flag_valid filter whenever h contains that key, and turns every failure into
     * SQLException.
     */
    public Hashtable getGiorniSettimana(ISASConnection dbc, Hashtable h) throws SQLException
    {
        try
        {
            return getGiorniSettimana(dbc, h, true);
        }
        catch (Exception ex)
        {
            throw new SQLException(nomeEJB + " getGiorniSettimana Errore  " + ex);
        }
    }

    /**
     * Returns the weekday set ("1".."7" to the day name) of the presence period in effect on h's
     * data date. The result is an empty table when there is no such period, and null if the flags
     * cannot be read.
     */
    public Hashtable getGiorniSettimana(ISASConnection dbc, Hashtable h, boolean test_flag) throws SQLException
    {
        Hashtable ht = new Hashtable();
        Hashtable hR = new Hashtable();
        try
        {
            String sel = getSelect(dbc, h, test_flag);
            System.out.println(nomeEJB + " getGiorniSettimana " + sel);

            // readRecord yields a single row; getSelect pins the start date to one value, so the
            // row is the latest period covering the date.
            ISASRecord dbrP = dbc.readRecord(sel);
            if (dbrP != null)
                ht = dbrP.getHashtable();
            if (!ht.isEmpty())
            {
                calcolaGiorni cg = new calcolaGiorni();
                hR = cg.inserisciGiorni(ht);
            }
            return hR;
        }
        catch (Exception ex)
        {
            throw new SQLException(nomeEJB + " getGiorniSettimana Errore - " + ex);
        }
    }

    /**
     * Needs n_cartella, cod_istituto, tipo_istituto and data in h; a missing data key fails on
     * toString. Example: open periods starting 2021-01-01 and 2021-03-10, with data 2021-04-01,
     * make the subquery's maximum 2021-03-10, so the later period is chosen.
     */
    private String getSelect(ISASConnection dbc, Hashtable h, boolean test_flag)
    {
        String ist = h.get("cod_istituto").toString().trim();
        String sel = "select  * from rsa_presenza_istituto where n_cartella=" + h.get("n_cartella")
                + " and cod_istituto='" + ist + "'" + " and cod_tipoist='" + h.get("tipo_istituto") + "'";

        // When test_flag is set and flag_valid is present, the same filter is added to both the
        // outer query and the subquery, so the maximum start date is taken only among matching
        // periods.
        if (test_flag)
            if (h.containsKey("flag_valid"))
                sel += "  and flag_valid='" + h.get("flag_valid") + "'";

        //max
        sel += " and data_inizio=(select max(p.data_inizio) data_inizio  "
                + "from rsa_presenza_istituto p where " + "p.n_cartella=" + h.get("n_cartella")
                + " and p.cod_istituto='" + ist + "'" + " and p.cod_tipoist='" + h.get("tipo_istituto") + "'"
                + " and p.data_inizio<=" + dbc.formatDbDate(h.get("data").toString())
                + " and (p.data_fine is null or p.data_fine >=" + (dbc.formatDbDate(h.get("data").toString())) + ")";
        if (test_flag)
            if (h.containsKey("flag_valid"))
                sel += "  and p.flag_valid='" + h.get("flag_valid") + "'";
        sel += ")"; //chiudo la select max
        return sel;

    }

    /**
	 *  il param deve contenere n_cartella, cod_istituto e cod_tipoist
	 */
    public int getNumeroPresenze(ISASConnection dbc, Hashtable param, String dataInizio, String dataFine)
            throws SQLException
    {
        // Works like getNumeroGGAssistito_ko: it finds the overlapping valid periods, clips each
        // one to the request with dt.confrontaDate on the original strings, and sums the
        // closure-aware counts. An optional ass_datric key also drops periods that start before
        // that date.
        System.out.println(nomeEJB + " getNumeroGGAssistito() -- inizio == " + dataInizio + " fine == " + dataFine);
        System.out.println("HASH == " + param.toString());
        int giorniTot = 0;
        ISASCursor dbcur = null;
        try
        {
            String codist = param.get("cod_istituto").toString().trim();
            String tipoist = param.get("cod_tipoist").toString();
            String cartella = param.get("n_cartella").toString();
            String dataRic = dataInizio;

            String sel = "SELECT * FROM rsa_presenza_istituto WHERE " //	 FILTRO SUL CODICE DELL'ASSISTITO
                    + " n_cartella = " + cartella + " AND cod_istituto = '" + codist + "' AND" + " cod_tipoist = '"
                    + tipoist + "' AND flag_valid = 'S' AND " //FILTRO SULL'INTERVALLO DI TEMPO
                    + " data_inizio <= " + dbc.formatDbDate(dataFine);
            // ass_datric narrows only the SQL selection; the counting range of each period is
            // still clipped against dataInizio.
            if (param.containsKey("ass_datric"))
            {
                dataRic = param.get("ass_datric").toString();
                sel += " and data_inizio >= " + dbc.formatDbDate(dataRic);
            }

            // Adds the overlap test: the period has no end, or ends on or after the request start.
            sel += //  FINE FILTRO SULL'INTERVALLO DI TEMPO
            " and data_inizio <= " + dbc.formatDbDate(dataFine)
                    + // FILTRO DI VALIDITA

                    " AND (data_fine IS NULL OR (data_fine IS NOT NULL AND data_fine >= "
                    + (dbc.formatDbDate(dataInizio)) + " )" + ")";

            System.out.println(nomeEJB + " getNumeroGGAssistito() -- sel == " + sel);
            dbcur = dbc.startCursor(sel);
            if (dbcur != null)
            {
                while (dbcur.next())
                {
                    ISASRecord rec = dbcur.getRecord();
                    Hashtable giorniP = inserisciGiorni(rec.getHashtable()); // prendo presenze assistito
                    String dIpresenza = ((java.sql.Date) rec.get("data_inizio")).toString();
                    String dFpresenza = null;
                    if (rec.get("data_fine") != null)
                    {
                        dFpresenza = ((java.sql.Date) rec.get("data_fine")).toString();
                    }

                    // A result of 2 picks the presence start; any other result keeps the request
                    // start. The presence date comes from java.sql.Date.toString in "yyyy-mm-dd"
                    // form.
                    int res = dt.confrontaDate(dataInizio, dIpresenza);
                    String dIRif = null;
                    if (res == 2)
                    {
                        // si usa come data inizio quella della presenza
                        dIRif = (((java.sql.Date) rec.get("data_inizio")).toString());
                    }
                    else
                    {
                        dIRif = dataInizio; //prendo la data inizio iniziale della richiesta
                    }
                    String dFRif = null;
                    if (dFpresenza == null)
                        dFRif = dataFine; // LA DATAFINE MASSIMA E' QUELLA PASSATA IN INPUT AL CALCOLO
                    else
                    {
                        // For the end date, a result of 2 keeps the request end and any other
                        // result uses the presence end.
                        res = dt.confrontaDate(dataFine, dFpresenza);
                        System.out.println("RES == " + res);
                        if (res == 2)
                        {
                            // si usa come data fine quella della richiesta
                            dFRif = dataFine;
                        }
                        else
                        {
                            // si usa come data fine quella della presenza
                            dFRif = (((java.sql.Date) rec.get("data_fine")).toString());
                        }
                    }
                    // Each period is counted over its clipped range, skipping institute closure
                    // days.
                    int ggParziali = contaGGPresenza(dbc, dIRif, dFRif, giorniP, codist, tipoist);
                    System.out.println(" GG PARZIALI == " + ggParziali);
                    // LE PRESENZE VENGONO INCREMENTATE
                    giorniTot += ggParziali;
                }
            } //fine si while
            System.out.println("GIORNI TOTALI == " + giorniTot);
            return giorniTot;
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + " getNumeroGGAssistito()  " + e);
            // Any failure, including a missing parameter key, is rethrown as SQLException.
            throw new SQLException(nomeEJB + " getNumeroGGAssistito()  " + e);
        }
        finally
        {
            try
            {
                if (dbcur != null)
                    dbcur.close();
            }
            catch (Exception e)
            {
                System.out.println(nomeEJB + " ERR closedbcur  - " + e);
            }
        }
    }

    /**
     * Returns the presence days from getNumeroPresenze minus the absence rows recorded in presenze
     * over the same range. It returns -1 when the patient number is unusable or the presence count
     * fails.
     */
    public int getNumPresenzeEffettive(ISASConnection dbc, String dataInizio, String dataFine, String cartella,
            String codist, String tipoist)
    {
        int n_gg_presenza = 0;
        int n_gg_assenza = 0;
        // Stays -1 unless the subtraction below is reached.
        int n_gg_totali = -1;
        try
        {
            Hashtable gg = new Hashtable();
            // Hashtable rejects null values, so a null cartella throws here; the catch then leaves
            // the result at -1.
            gg.put("n_cartella", cartella);
            gg.put("cod_istituto", codist);
            gg.put("cod_tipoist", tipoist);
            n_gg_presenza = getNumeroPresenze(dbc, gg, dataInizio, dataFine);

            // When there are no presence days, the absence query is skipped and the result is 0.
            if (n_gg_presenza > 0)
            {
                // A blank value or the literal text "null" counts as no patient number and gives
                // -1.
                if ((cartella == null) || (cartella.trim().equals("null")) || (cartella.trim().equals("")))
                {
                    System.out
                            .println(nomeEJB
                                    + ".contaGGPresenzaAssenza non \u00e8 specificato il num di cartella nell'hashtable di parametri ="
                                    + gg.toString());
                    return n_gg_totali;
                }
                else
                {
                    cartella = cartella.trim();
                }
                // Counts absence rows for the patient whose data_asse falls inside the inclusive
                // range.
                String query_assenza = " select count(*) as gg_assenza  from presenze  where  n_cartella = "
                        + cartella + " and " + " (data_asse >=" + (dbc.formatDbDate(dataInizio))
                        + "  and " + " data_asse <=" + (dbc.formatDbDate(dataFine)) + " )";

                System.out.println(nomeEJB + ".contaGGPresenzaAssenza query_assenza=" + query_assenza);
                ISASRecord dbrAss = dbc.readRecord(query_assenza);
                try
                {
                    if (dbrAss != null)
                    {
                        // If the count cannot be read, the absences stay at 0 and the presence
                        // total is returned unchanged.
                        n_gg_assenza = (new Integer(dbrAss.get("gg_assenza") + "")).intValue();
                    }
                }
                catch (Exception ee)
                {
                    System.out.println(nomeEJB + ".contaGGPresenzaAssenza errore nel calcolo delle assenze " + ee);
                }
                System.out.println(nomeEJB + ".contaGGPresenzaAssenza n_gg_assenza=" + n_gg_assenza);
            }
            // The absence row count is subtracted directly. Example: 20 presence days and 3
            // absence rows give 17.
            n_gg_totali = n_gg_presenza - n_gg_assenza;
            System.out.println(nomeEJB + ".contaGGPresenzaAssenza n_gg_totali=" + n_gg_totali);
        }
        catch (Exception e)
        {
            System.out.println(nomeEJB + ".contaGGPresenzaAssenza errore " + e);
        }
        return n_gg_totali;

    }

}; /* Class calcolaGiorni */
