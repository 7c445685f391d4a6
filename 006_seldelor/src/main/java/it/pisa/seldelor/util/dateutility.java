package it.pisa.seldelor.util;

import it.pisa.seldelor.swing2.cariInfoDialog;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helpers for dates held as strings "gg/mm/aaaa" or "aaaa-mm-gg", with either '-' or '/' as
 * separator, plus java.util.Date and java.sql.Date values.
 */
public class dateutility
{

  public static void main(String[] args) {
     dateutility dt = new dateutility();
     String dataI= "20/12/2011";
     String dataF= "19/12/2012";
     System.out.println("dateutility main: data inizio [ "+dataI+"] data fine=[ "+dataF+"]"); 
     int mm = dt.getNMesi(dataI, dataF);
     System.out.println("dateutility main: mesi calcolati getNMesi=["+mm+"]");
     String data=dt.getDataNMesi(dataI, mm);         
     System.out.println("dateutility main: data calcolata in base ai mesi=[ "+data+"]");
     int mem=dt.getNMesiEffettivi(dataI, dataF);
     System.out.println("dateutility main: mesi calcolati getNMesiEffettivi=["+mem+"]");    
  } 
  //legge l'anno al formato YYYY



  /** opera su una stringa dt nel formato gg/mm/aaaa o gg-mm-aaaa
    * oppure nel formato aaaa/mm/gg o aaaa-mm-gg;
    * il formato si riconosce dalla posizione dei separatori
    **/
    public int getAnno(Object dt)     {
     String data="";
     data=dt.toString();
     String anno="0000";

     // The layout is told apart by where the first separator sits: index 2 means day first, index
     // 4 means year first. If neither matches, "0000" is parsed and the result is 0.
     if (data.charAt(2)=='-' || data.charAt(2)=='/')
       anno = data.substring( 6,10);
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
         anno = data.substring( 0,4);

      // A string shorter than 5 characters fails in charAt, and a non-numeric field throws
      // NumberFormatException.
      return Integer.parseInt(anno);

     }


  //legge il mese come numero intero
    public int getMese(Object dt)     {
     String data="";
     data=dt.toString();
     String mese="00";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
       mese = data.substring( 3,5);
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
         mese = data.substring( 5,7);



      return Integer.parseInt(mese);
    }


    //legge il mese come stringa
    public String getMeseSt(Object dt)     {
     String data="";
     data=dt.toString();
     String mese="00";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
       mese = data.substring( 3,5);
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
         mese = data.substring( 5,7);



      return mese;
    }


//legge il giorno come numero intero
    public int getGiorno(Object dt)     {
     String data="";
     data=dt.toString();

     String giorno="00";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
       giorno = data.substring( 0,2);
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
         giorno = data.substring( 8,10);


      return Integer.parseInt(giorno);
    }

//legge il giorno come stringa
    public String getGiornoSt(Object dt)     {
     String data="";
     data=dt.toString();

     String giorno="00";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
       giorno = data.substring( 0,2);
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
         giorno = data.substring( 8,10);


      return giorno;
    }

//ritorna il GregorianCalendar corrispondente alla data
    public GregorianCalendar getGreg( String data)
    {
     String giorno="00";
     String mese="00";
     String anno="0000";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
     {
       giorno = data.substring( 0,2);
       mese = data.substring( 3,5);
       anno = data.substring( 6,10);
     }
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
       {
         giorno = data.substring( 8,10);
         mese = data.substring( 5,7);
         anno = data.substring( 0,4);
       }

    // GregorianCalendar months are zero-based, so "20/12/2011" becomes year 2011, month 11, day
    // 20.
    return new GregorianCalendar(Integer.parseInt(anno),Integer.parseInt(mese)-1,Integer.parseInt(giorno));
  }


  public boolean isData(Object val)
  {
    if(val instanceof Date)
      return true;
    if(val instanceof java.util.Date)
      return true;
    if(val instanceof String) {
      String data=val.toString();
      // Only the length and the separator positions are checked. The digits are never checked, so
      // "ab/cd/efgh" is accepted.
      if(data.length() != 10)
        return false;
      if( ((data.charAt(2)=='-' || data.charAt(2)=='/') &&
           (data.charAt(5)=='-' || data.charAt(5)=='/') ) ||
          ( (data.charAt(4)=='-' || data.charAt(4)=='/') &&
           (data.charAt(7)=='-' || data.charAt(7)=='/') ))
        return true;
    }
    return false;
  }

  public String getData(Object dt)
  {
      return getData(dt,"gg/mm/aaaa");
  }

 public String getData(Object dt,String formato)     {

     String data="";
     data=dt.toString();


     String giorno="00";
     String mese="00";
     String anno="0000";

     if (data.charAt(2)=='-' || data.charAt(2)=='/')
     {
       giorno = data.substring( 0,2);
       mese = data.substring( 3,5);
       anno = data.substring( 6,10);
     }
     else
       if (data.charAt(4)=='-' || data.charAt(4)=='/')
       {
         giorno = data.substring( 8,10);
         mese = data.substring( 5,7);
         anno = data.substring( 0,4);
       }

   // Any format other than the three named ones falls through to "aaaa-mm-gg".
   if( formato.equals("gg-mm-aaaa")) {
   	data=giorno+"-"+mese+"-"+anno;
   }else if( formato.equals("gg/mm/aaaa")) {
      data=giorno+"/"+mese+"/"+anno;
	}else if( formato.equals("aaaa/mm/gg")){
   	data=anno+"/"+mese+"/"+giorno;
	}else
      data=anno+"-"+mese+"-"+giorno;

            return data;
     }



  /** Questo metodo ritorna una stringa del tipo gg-mm-aaaa
    */
  public String getData(GregorianCalendar gc)
  {
      return getData(gc,"gg-mm-aaaa");
  }
  public String getData(GregorianCalendar gc,String formato)    {

       int gg=gc.get(Calendar.DAY_OF_MONTH);
       int mm=gc.get(Calendar.MONTH)+1;
      String mese=mm+"";
      String giorno=gg+"";
      // Day and month are padded to two digits. The year is printed as is.
      if(mm<10)
        mese="0"+mm;
      if(gg<10)
         giorno="0"+gg;

      int aaaa  =gc.get(Calendar.YEAR);

      String data= "";
      if( formato.equals("gg-mm-aaaa")) {
   	data=giorno+"-"+mese+"-"+aaaa;
      }else if( formato.equals("gg/mm/aaaa")) {
      	data=giorno+"/"+mese+"/"+aaaa;
	}else if( formato.equals("aaaa/mm/gg")){
   	data=aaaa+"/"+mese+"/"+giorno;
	}else
      data=aaaa+"-"+mese+"-"+giorno;

      return data;
   }


  public String getDataNMesi(String day, int mesi) {
      GregorianCalendar gc=getGreg( day );
      // Adding the months and then stepping back one day gives the last day of a period of mesi
      // months. For example, 20/12/2011 plus 12 months is 20/12/2012, minus one day is
      // "19-12-2012".
      gc.add(gc.MONTH,mesi);
      gc.add(gc.DAY_OF_MONTH,-1);
      day=getData(gc);
      return day;
  }


  /**
   * Same computation as the String overload, but with the parameters swapped and a java.util.Date
   * returned.
   */
  public java.util.Date getDataNMesi(int mesi, String day) {
      GregorianCalendar gc=getGreg( day );
      gc.add(gc.MONTH,mesi);
      gc.add(gc.DAY_OF_MONTH,-1);
      return gc.getTime();
  }


  public String getDataNGiorni(String day, int giorni) {
      GregorianCalendar gc=getGreg( day );
      gc.add(gc.DAY_OF_MONTH,giorni);
      day=getData(gc);
      return day;
  }


  public java.util.Date getDataNGiorni(int giorni, String day) {
      GregorianCalendar gc=getGreg( day );
      gc.add(gc.DAY_OF_MONTH,giorni);
      return gc.getTime();
  }


/**
 * Questo metodo ritorna il numero di giorni tra le due date richieste.
 */
public int getNGiorni(Object dataIn,Object dataFi) {
    if (dataIn==null || dataFi==null) return 0;
    if (dataIn.toString().equals("") || dataFi.toString().equals("")) return 0;
    int day=0;
    // The count includes both ends, so equal dates give 1 and 01/01/2012 to 03/01/2012 gives 3. A
    // start after the end gives 0.
    if (confrontaDate(dataIn,dataFi)==1) return 0;
    GregorianCalendar gcI= getGreg(dataIn.toString());
    Object data=dataIn;
    day=1;
    while (confrontaDate(data,dataFi)!=0) {
      gcI.add(gcI.DAY_OF_MONTH,1);
      data=getData(gcI);
      ++day;
    }
    return day;
  }
/**
 * Questo metodo ritorna il numero di mesi tra le due date richieste.
 * Es:
 * dataIn = 03/07/2002
 * dataFi = 31/07/2002
 * risultato = 1
 */
  public int getNMesi(Object dataIn,Object dataFi) {
    if (dataIn==null || dataFi==null) return 0;
    if (dataIn.toString().equals("") || dataFi.toString().equals("")) return 0;
    GregorianCalendar gcI= getGreg(dataIn.toString());
    Object data=dataIn;
    // Only year and month are compared, so every calendar month touched is counted, both ends
    // included. 20/12/2011 to 19/12/2012 gives 13. The loop stops when it reaches the month
    // of dataFi. A dataIn in a later month gives 0.
    if (confrontaDateMese(dataIn,dataFi)==1) return 0;
    int mese=1;
    while (confrontaDateMese(data,dataFi)!=0) {
      gcI.add(gcI.MONTH,1);
      data=getData(gcI);
      ++mese;
    }
    return mese;
  }

/**
 * Questo metodo ritorna il numero di mesi tra le due date richieste,
 * contando anche un mese incompleto.
 * Es:
 * dataIn = 03/07/2002
 * dataFi = 31/07/2002
 * risultato = 1
 */
  public int getNMesiEffettivi(Object dataIn,Object dataFi) {
    if (dataIn==null || dataFi==null) return 0;
    if (dataIn.toString().equals("") || dataFi.toString().equals("")) return 0;
    String data_a=ndf.formDate(dataIn,"aaaa-mm-gg");
    String data_b=ndf.formDate(dataFi,"aaaa-mm-gg");
    Date a = Date.valueOf(data_a);
    Date b = Date.valueOf(data_b);
    Calendar earlier = Calendar.getInstance();
    Calendar later = Calendar.getInstance();
    // The arguments are swapped when needed, so their order does not matter.
    if (a.compareTo(b)<0) {
        earlier.setTime(a);
        later.setTime(b);
    }
    else {
        earlier.setTime(b);
        later.setTime(a);
    }
    int mesi = 0;
    // Any part month counts as a whole one. 03/07/2002 to 31/07/2002 takes one step (03/08 is no
    // longer before 31/07), giving 1. Equal dates give 0.
    while(earlier.before(later)) {
      earlier.add(Calendar.MONTH,1);
      mesi++;
    }
    return mesi;
  }

  /**
   * This instance is used by confrontaDate, confrontaDateMese and getNMesiEffettivi. ControlloDate
   * creates its own.
   */
  NumberDateFormat ndf =new NumberDateFormat();

  /**
   * confronta due date: oggetti che possono essere di classe
   * java.sql.Date
   * java.util.Date
   * String formattata in blocchi di 8 numeri
   *
   * restituisce 0 se sono uguali
   * restituisce 1 se data1 maggiore di data2
   * 2 se data1  è minore data2
   **/
  public int confrontaDate(Object data1,Object data2) {
    // In aaaammgg form the integer order matches the date order: 20111220 < 20121219.
    int dt1=Integer.parseInt(ndf.formDate(data1,"aaaammgg"));
    int dt2=Integer.parseInt(ndf.formDate(data2,"aaaammgg"));
    if (dt1==dt2) return 0;
    else if (dt1>dt2) return 1;
    return 2;
  }


  public int confrontaDateMese(Object data1,Object data2) {
    // The first six digits are aaaamm, so days are ignored here.
    int dt1=Integer.parseInt(ndf.formDate(data1,"aaaammgg").substring(0,6));
    int dt2=Integer.parseInt(ndf.formDate(data2,"aaaammgg").substring(0,6));
    if (dt1==dt2) return 0;
    else if (dt1>dt2) return 1;
    return 2;
  }



  public boolean ControlloDate(Object dataIn,Object dataFi) {
    // An empty value on either side is treated as a valid interval.
    if (dataIn.toString().equals("") || dataFi.toString().equals("") )
      return true;
    NumberDateFormat ndf = new NumberDateFormat();
    int check = ndf.dateCompare(dataIn.toString(),dataFi.toString());
    // A dateCompare result of -1 or 1 shows the warning dialog and rejects the interval. Any other
    // result passes.
    if (check==-1 || check==1) {
      cariInfoDialog cd = new cariInfoDialog(null,"Intervallo di date non valido!","Attenzione");
      cd.show();
      return false;
    }
    return true;
  }




  /**
   * Questo metodo ritorna l'ultima data dell'anno corrispondente al parametro.
   * @param day in formato gg/mm/aaaa o gg-mm-aaaa
   * @return java.util.Date corrispondente alla data "anno 31 dicembre".
   */
  public java.util.Date getFineAnno( String day) {
  	GregorianCalendar gc=getGreg( day);
  	// GregorianCalendar resolves set fields only when it is next read. That makes setting day 31
  	// before December safe even when the current month is shorter, so the result is 31 December of
  	// the year in day.
  	gc.set(gc.DAY_OF_MONTH, 31);
  	gc.set(gc.MONTH, Calendar.DECEMBER);
  	return gc.getTime();
  }

   /**
   * Questo metodo calcola il numero di giorni tra le due date
   */
  public int daysBetween(java.util.Date d1, java.util.Date d2){
  	// The millisecond difference in local time (zone offsets included) is divided by 86,400,000
  	// and truncated toward zero, so 36 hours gives 1. The result is negative when d2 is before d1.
  	TimeZone tz = TimeZone.getDefault();
  	return (int)( ((d2.getTime() + tz.getOffset(d2.getTime())) - (d1.getTime() + tz.getOffset(d1.getTime()))) / (1000l *24l*60l*60l));
  }

  /**
   * Questo metodo ritorna la data del primo giorno del mese e dell'anno corrispondente al parametro anno e m
   * @param int m - numero del mese
   * @param String anno - anno
   * @return String formato aaaa-mm-gg
   */
  public static String getInizioMese( int m,String anno) {
  	String ret="";
  	// A month outside 1..12 returns "". The year is concatenated unchecked.
  	switch(m) {
  		case 1:
  			ret=anno+"-01-01";
  			break;
  		case 2:
  			ret=anno+"-02-01";
  			break;
  		case 3:
  			ret=anno+"-03-01";
  			break;
  		case 4:
  			ret=anno+"-04-01";
  			break;
  		case 5:
  			ret=anno+"-05-01";
  			break;
  		case 6:
  			ret=anno+"-06-01";
  			break;
  		case 7:
  			ret=anno+"-07-01";
  			break;
  		case 8:
  			ret=anno+"-08-01";
  			break;
  		case 9:
  			ret=anno+"-09-01";
  			break;
  		case 10:
  			ret=anno+"-10-01";
  			break;
  		case 11:
  			ret=anno+"-11-01";
  			break;
  		case 12:
  			ret=anno+"-12-01";
  			break;
  	}
  	return ret;
  }
  /**
   * Questo metodo ritorna la data dell'ultimo giorno del mese e dell'anno corrispondente al parametro anno e m
   * @param int m - numero del mese
   * @param String anno - anno
   * @return String formato aaaa-mm-gg
   */
  public static String getFineMese( int m,String anno) {
  	String ret="";
  	switch(m) {
  		case 1:
  			ret=anno+"-01-31";
  			break;
  		case 2:
  			// February's length comes from isBisestile.
  			ret=anno+"-02-"+(isBisestile(anno)?"29":"28");
  			break;
  		case 3:
  			ret=anno+"-03-31";
  			break;
  		case 4:
  			ret=anno+"-04-30";
  			break;
  		case 5:
  			ret=anno+"-05-31";
  			break;
  		case 6:
  			ret=anno+"-06-30";
  			break;
  		case 7:
  			ret=anno+"-07-31";
  			break;
  		case 8:
  			ret=anno+"-08-31";
  			break;
  		case 9:
  			ret=anno+"-09-30";
  			break;
  		case 10:
  			ret=anno+"-10-31";
  			break;
  		case 11:
  			ret=anno+"-11-30";
  			break;
  		case 12:
  			ret=anno+"-12-31";
  			break;
  	}
  	return ret;
  }

  /**
   * Questo metodo ritorna true se l'anno passato è bisestile
   * @param String anno - anno
   * @return boolean
   */
  public static boolean isBisestile(String anno) {
  	// Only two-digit groups are tested. For years ending in "00" the century digits must divide by
  	// 4 (2000 → 20 → true, 1900 → 19 → false). Otherwise the last two digits must (2012 → 12 →
  	// true). anno needs at least 4 characters.
  	if( anno.substring(2,4).equals("00") ) {
  		if( (Integer.parseInt(anno.substring(0,2))%4)==0 )
  			return true;
  		else
  			return false;
  	}else {
  		if( (Integer.parseInt(anno.substring(2,4))%4)==0 )
  			return true;
  		else
  			return false;
  	}
  }

  /**
   * Questo metodo ritorna la data del primo giorno del mese e dell'anno corrispondente al parametro anno e mese.
   * @param int m - numero del mese
   * @param String anno - anno
   * @return String formato aaaa-mm-gg
   */
  public static String getInizioMesexDBR( int m,String anno) {
  	String ret="";
  	switch(m) {
  		case 1:
  			ret=anno+"-01-01";
  			break;
  		case 2:
  			ret=anno+"-02-01";
  			break;
  		case 3:
  			ret=anno+"-03-01";
  			break;
  		case 4:
  			ret=anno+"-04-01";
  			break;
  		case 5:
  			ret=anno+"-05-01";
  			break;
  		case 6:
  			ret=anno+"-06-01";
  			break;
  		case 7:
  			ret=anno+"-07-01";
  			break;
  		case 8:
  			ret=anno+"-08-01";
  			break;
  		case 9:
  			ret=anno+"-09-01";
  			break;
  		case 10:
  			ret=anno+"-10-01";
  			break;
  		case 11:
  			ret=anno+"-11-01";
  			break;
  		case 12:
  			ret=anno+"-12-01";
  			break;
  	}
  	return ret;
  }
  /**
   * Questo metodo ritorna la data dell'ultimo giorno del mese e dell'anno corrispondente al parametro anno e mese
   * @param int m - numero del mese
   * @param String anno - anno
   * @return String formato aaaa-mm-gg
   */
  public static String getFineMesexDBR( int m,String anno) {
  	String ret="";
  	switch(m) {
  		case 1:
  			ret=anno+"-01-31";
  			break;
  		case 2:
  			ret=anno+"-02-"+(isBisestile(anno)?"29":"28");
  			break;
  		case 3:
  			ret=anno+"-03-31";
  			break;
  		case 4:
  			ret=anno+"-04-30";
  			break;
  		case 5:
  			ret=anno+"-05-31";
  			break;
  		case 6:
  			ret=anno+"-06-30";
  			break;
  		case 7:
  			ret=anno+"-07-31";
  			break;
  		case 8:
  			ret=anno+"-08-31";
  			break;
  		case 9:
  			ret=anno+"-09-30";
  			break;
  		case 10:
  			ret=anno+"-10-31";
  			break;
  		case 11:
  			ret=anno+"-11-30";
  			break;
  		case 12:
  			ret=anno+"-12-31";
  			break;
  	}
  	return ret;
  }

}
