package it.pisa.seldelor.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class calcoloPasqua {
    
    public calcoloPasqua() {
    }
    
    /**
     * Ritorna true se la data passata corrisponde alla data di Pasqua. oppure false
     * @param dataDaVerificare La data da confrontare.
     * @return true se la data passata e' la Pasqua o false se e' un'altra data.
     */
    public static final  boolean isPasqua(Date dataDaVerificare) {
        boolean risultato = false;
        
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dataDaVerificare);
        int year = gc.get(GregorianCalendar.YEAR);
        // MONTH is zero-based. Example: 31 March 2024 gives 2024*10000 + 2*100 + 31 = 20240231.
        // The time of day is ignored.
        int anno_mese_giorno_dataDaVerificare = year * 10000 + gc.get(GregorianCalendar.MONTH) * 100  + gc.get(GregorianCalendar.DAY_OF_MONTH);
        
        // For years outside 1583–2499, find returns null and this line throws
        // NullPointerException.
        Date dataPasqua = find(year).getTime();
        gc.setTime(dataPasqua);
        int anno_mese_giorno_dataPasqua = year * 10000 + gc.get(GregorianCalendar.MONTH) * 100  + gc.get(GregorianCalendar.DAY_OF_MONTH);
                
        if (anno_mese_giorno_dataPasqua == anno_mese_giorno_dataDaVerificare) {
            risultato = true;
        } else {
            risultato = false;
        }
        return risultato;
    }
    

    public static final GregorianCalendar find(int year) {
        /**
         * Calcola la data di Pasqua con il metodo di Gauss;
         * restituisce null per gli anni fuori dall'intervallo 1583-2499.
         */
        GregorianCalendar calendar = null;
        if((year >= 1583) && (year <= 2499))  {
            int a = year % 19;
            int b = year % 4;
            int c = year % 7;
            int m=0;
            int n=0;
            if((year >= 1583) && (year <= 1699)) {
                m = 22; n = 2;
            }
            if ((year >= 1700) && (year <= 1799)) {
                m = 23; n = 3;
            }
            if ((year >= 1800) && (year <= 1899)) {
                m = 23; n = 4;
            }
            if ((year >= 1900) && (year <= 2099)) {
                m = 24; n = 5;
            }
            if ((year >= 2100) && (year <= 2199)) {
                m = 24; n = 6;
            }
            if ((year >= 2200) && (year <= 2299)) {
                m = 25; n = 0;
            }
            if((year >= 2300) && (year <= 2399)) {
                m = 26; n = 1;
            }
            if ((year >= 2400) && (year <= 2499)) {
                m = 25; n = 1;
            }
            // Gauss's method. For 2024: a=10, b=0, c=1, m=24, n=5, so d=214%30=4 and e=33%7=5.
            // Since d+e=9 is less than 10, Easter is 9+22 = 31 March.
            int d = (19 * a + m) % 30;
            int e = (2 * b + 4 * c + 6 * d + n) % 7;
            // The calendar starts at the current instant. Only year, month and day are set, so the
            // time of day is kept.
            calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            if ((d + e) < 10) {
                // Pasqua in marzo
                calendar.set(Calendar.YEAR, year);
                // Zero-based month: 2 is March. Below, 3 is April.
                calendar.set(Calendar.MONTH, 2);
                calendar.set(Calendar.DAY_OF_MONTH, (d + e + 22));
            } else {
                // Pasqua in aprile
                calendar.set(Calendar.MONTH, 3);
                int day = (d + e - 9);
                // The two exceptions of the method: a computed 26 April becomes the 19th, and 25
                // April with d=28, e=6, a>10 becomes the 18th.
                if (26 == day) {
                    day = 19;
                }
                if ((25 == day) && (28 == d) && (6 == e) && (a > 10)) {
                    day = 18;
                }
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        }
        return calendar;
    }
}
