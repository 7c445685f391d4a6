package it.pisa.seldelor.AsterLogin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateOp
{
    /**
     * Formatta la data nel formato <b>'yyyy-MM-dd'</b> usato da JDBC
     * @param dt Date
     * @return la data in formato stringa 'yyyy-MM-dd'
     */
    public static String jdbcFormat(java.util.Date dt)
    {
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(dt);
    }

    /**
     * Restituisce la data sommata nei giorni passati
     * @param dt Date: data di cui sommare o sottrarre i giormi
     * @param giorni numero di giorni da sommare o sottrarre alla data
     */
    public static java.util.Date sommaGiorni(java.util.Date dt, int giorni)
    {
        java.util.GregorianCalendar attualeGreg = new java.util.GregorianCalendar();
        attualeGreg.setTime( dt );

        attualeGreg.add( GregorianCalendar.DATE, giorni );

        return attualeGreg.getTime();
    }

    /**
     * main() di Test
     */
    public static void main(String[] args)
    {
        //today
        Date dt = new Date();

        System.out.println("> oggi + 35 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt,  35) ) );
        System.out.println("> oggi + 17 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, 17) ) );
        System.out.println("> oggi +  7 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, 7) ) );
        System.out.println("> oggi +  2 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, 2) ) );
        System.out.println("> oggi -  2 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, -2) ) );
        System.out.println("> oggi -  7 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, -7) ) );
        System.out.println("> oggi - 15 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, -15) ) );
        System.out.println("> oggi - 25 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, -25) ) );
        System.out.println("> oggi - 35 = " + DateOp.jdbcFormat( DateOp.sommaGiorni(dt, -35) ) );
    }
}
