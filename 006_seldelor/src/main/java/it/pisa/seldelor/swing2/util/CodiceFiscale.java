package it.pisa.seldelor.swing2.util;

/** Oggetto <B>CodiceFiscale</B> per gestire il codice fiscale delle persone
  * fisiche.
  *
  * <P>Un oggetto della classe <b>CodiceFiscale</b> contiene la stringa relativa
  * al codice fiscale; la classe permette di
  * <UL>
  * <LI>Stabilire se il Codice Fiscale assegnato sia o meno corretto.
  * <LI>Decodificare il Codice Fiscale ottenendo: sesso, data di nascita, comune di
  *     nascita.
  * </UL>
  */

public class CodiceFiscale
{
private String myStr="No value";
private String Female="F";
private String Male="M";
private boolean italian_style_date=true;
private boolean is_valid=false;
private String vocali="aAeEiIoOuU";
private static final String lettera[] = { "0","1","2","3","4","5","6","7","8","9",
						"A","B","C","D","E","F","G","H","I","J","K","L","M",
						"N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
						"*" };
private static final int pari[] = { 0,1,2,3,4,5,6,7,8,9,0,
			1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,
			20,21,22,23,24,25,0 } ;
private static final int dispari[] = {1,0,5,7,9,13,15,17,19,21,
			1,0,5,7,9,13,15,17,19,21,2,4,18,20,11,3,6,8,12,14,16,10,22,25,24,23,0 } ;

    private String getConsonantiCognome(String from){
        from=from.trim();
    	String result="";
    	from=eliminaSpazi(from);
    	from=eliminaApostrofo(from);
    	from=eliminaAccenti(from);
    	int n=3;
    	  // ANDIAMO A PRENDERE LE LETTERE CONSONANTI
    	for(int i=0; i< from.length(); i++){
	   		 if(vocali.indexOf(from.charAt(i))<0){//NON SONO VOCALI
	      		result+=from.charAt(i);
	   		 }
    	}
     	//SE SONO GIA ALMENO 3 CONSONANTI TORNO IL RISULTATO
    	if(result.length()>=n){
    	   return result.substring(0,n);
    	}
    	
	   	//SE NON HO ANCORA RAGGIUNTO IL 3 CARATTERE AGGIUNGO LE VOCALI
    	for(int i=0; i< from.length(); i++){
	   		 if(vocali.indexOf(from.charAt(i))>=0){//SONO VOCALI
	      		result+=from.charAt(i);
	   		 }
    	}
    	//SE SONO GIA ALMENO 3 CARATTERI TORNO IL RISULTATO
    	if(result.length()>=n){
      		return result.substring(0,n);
    	}
      	//SE I CARATTERI NON BASTANO COMPLETO CON X
    	for(int i=result.length(); i<n; i++){
    	  result+="X";
    	}
      return result;
   }
   
   
   private String getConsonantiNome(String from){
        from=from.trim();
   		String result="";
    	from=eliminaSpazi(from);
    	from=eliminaApostrofo(from);
    	from=eliminaAccenti(from);
    	int n=3;
    	// ANDIAMO A PRENDERE LE LETTERE CONSONANTI
   		 for(int i=0; i< from.length(); i++){
   		 if(vocali.indexOf(from.charAt(i))<0){//NON SONO VOCALI
      			result+=from.charAt(i);
   		 	}
   		}
   		//I NOMI HANNO UNA PARTICOLARITA':
   		// SE LE CONSONANTI SONO PIU' DI 3 DOBBIAMO SCARTARE LA SECONDA
   		if(result.length()>n) {
   		  result=result.substring(0,1)+result.substring(2,n+1);
   		}
   		//SE LA LUNGHEZZA DELLA STRINGA E' 3 RITORNIAMO IL RISULTATO
   		if(result.length()==n){
   			return result;
   		}
   		//SE NON HO ANCORA RAGGIUNTO IL 3 CARATTERE AGGIUNGO LE VOCALI
   		for(int i=0; i< from.length(); i++){
   		 if(vocali.indexOf(from.charAt(i))>=0){//SONO VOCALI
      			result+=from.charAt(i);
   		 }
   		}
   		//SE SONO IN TRE DOPO AVERE AGGIUNTO LE VOCALI TORNA IL RISULTATO
   		if(result.length()>=n){
      		return result.substring(0,n);
   		 }
   		//SE I CARATTERI NON BASTANO COMPLETO CON X
   		for(int i=result.length(); i<n; i++){
    	  result+="X";
   		}
   		return result;
   	}

   	private String eliminaSpazi(String str) {
     	String appo = new String(str);
     	StringBuffer appo1= new StringBuffer("");
     	for(int i=0;i <appo.length();i++){
       		if(appo.charAt(i)!=' '){
         		appo1.append(appo.charAt(i));
      		}
     	}
     	return new String(appo1);
   	}

   	private String eliminaApostrofo(String str) {
     	String appo = new String(str);
     	StringBuffer appo1= new StringBuffer("");
     	for(int i=0;i <appo.length();i++){
       	  if(appo.charAt(i)!='\''){
         	appo1.append(appo.charAt(i));
      	  }
     	}//fine del for
     	return new String(appo1);
   	}

   	private String eliminaAccenti(String str) {
     	String appo = new String(str);
     	appo = appo.toLowerCase();
     	appo = appo.replace('\350','e');
     	appo = appo.replace('\351','e');
     	appo = appo.replace('\340','a');
     	appo = appo.replace('\371','u');
     	appo = appo.replace('\362','o');
     	appo = appo.replace('\354','i');
     	appo = appo.toUpperCase();
     	return appo;
   	}

/**
 * Costruttore della classe.
 * Costruisce il codice fiscale a partire dai dati anagrafici.
 *
 * @param cognome cognome della persona per cui costruire il CF...
 * @param nome nome della persona per cui costruire il CF...
 * @param anno anno di nascita (4 cifre) della persona per cui costruire il CF...
 * @param mese mese di nascita (numerico in formato: "12" per Dicembre) della persona per cui costruire il CF...
 * @param giorno giorno di nascita della persona per cui costruire il CF...
 * @param comune codice catastale comune di nascita della persona per cui costruire il CF...
 * @param donna true se la persona per cui costruire il CF e' di sesso femminile
 *
 */
   	public CodiceFiscale(String cognome,String nome,String anno,String mese,String giorno,String comune,boolean donna) {
   	  this("","F","M",true);
   		int i,j,k,resto,quoziente,m;
   		int conta=0;
   		String month="";
   		String tmp=getConsonantiCognome(cognome);
   		tmp+=getConsonantiNome(nome);
   		tmp+=anno.substring(2,4);
   		m=Integer.parseInt(mese);
   		switch(m)
   		{
   			case 1 : month="A";
   			break;

   			case 2 : month="B";
   			break;

   			case 3 : month="C";
   			break;

   			case 4 : month="D";
   			break;

   			case 5 : month="E";
   			break;

   			case 6 : month="H";
   			break;

   			case 7 : month="L";
   			break;

   			case 8 : month="M";
   			break;

   			case 9 : month="P";
   			break;

   			case 10 : month="R";
   			break;

   			case 11 : month="S";
   			break;

   			case 12 : month="T";
   			break;
   		}
   		tmp+=month;

   		if (donna)
   		{
   			int gg=Integer.parseInt(giorno);
   			gg+=40;
   			giorno=""+gg;
   		}

   		if (giorno.length()<2) giorno="0"+giorno;
   		tmp+=giorno;
   		tmp+=comune;

   		for (i=0;i<15;i++)
   		{
   			String ele=tmp.substring(i,i+1);
   			for (j=0;j<=36;j++)
   			{
   				if (ele.compareTo(lettera[j])==0)
   				{
   					resto=(i+1)%2;
   					if (resto==0)
   					{
   						conta+=pari[j];
   					}
   					else
   					{
   						conta+=dispari[j];
   					}
   					j=36;
   				}
   			}
   		}
   		quoziente=conta/26;
   		k=(conta-quoziente*26)+11;
   		tmp+=lettera[k-1];
   		myStr=tmp;
   		is_valid=CheckIsValid();
	}

/**
 * Costruttore della classe.
 *
 * @param codice codice fiscale della persona su cui costruire oggetto
 * @param fem eventuale stringa per identificare <B>femminile</B> (default: F)
 * @param mal eventuale stringa per identificare <B>maschile</B>  (default: M)
 * @param it_style_date data in formato italiano (default: true)
 *
 */
public CodiceFiscale(String codice,String fem,String mal,boolean it_style_date)
{
	myStr=codice; Female=fem; Male=mal; italian_style_date=it_style_date;
	is_valid=CheckIsValid();
}

/**
 * Applica il costruttore con un argomento.
 *
 * @param codice codice fiscale
 *
 */
public CodiceFiscale(String codice)
{
	this(codice,"F","M",true);
}

/**
 * Estrae la data di nascita dal Codice Fiscale.
 *
 * @return Data in formato gg/mm/aaaa (oppure mm/gg/aaaa in funzione del
 * costruttore) oppure null se CF non valido
 *
 */
public String getDate()
{
	String day=null,month=null,year=null;

	if (!is_valid) return null;

	if (getSex().equals(Male))
	{
		day=myStr.substring(9,11);
	}
	else
	{
		if (myStr.charAt(9)<'5') day="0"+myStr.substring(10,11);
		else if (myStr.charAt(9)<'6') day="1"+myStr.substring(10,11);
			 else if (myStr.charAt(9)<'7') day="2"+myStr.substring(10,11);
				  else day="3"+myStr.substring(10,11);
	}
	switch(myStr.charAt(8))
	{
		case 'A' : month="01"; break;
		case 'B' : month="02"; break;
		case 'C' : month="03"; break;
		case 'D' : month="04"; break;
		case 'E' : month="05"; break;
		case 'H' : month="06"; break;
		case 'L' : month="07"; break;
		case 'M' : month="08"; break;
		case 'P' : month="09"; break;
		case 'R' : month="10"; break;
		case 'S' : month="11"; break;
		case 'T' : month="12"; break;
	}
	// il codice ha solo due cifre dell'anno: un anno oltre quello corrente e' del secolo scorso
	year=myStr.substring(6,8);
	year=(year.compareTo(new java.text.SimpleDateFormat("yy").format(new java.util.Date()))>0 ? "19" : "20")+year;
	if(italian_style_date)
		return day+"/"+month+"/"+year;
	else
		return month+"/"+day+"/"+year;
}

/**
 * Estrae il sesso dal Codice Fiscale.
 *
 * @return Sesso maschile oppure femminile (con le stringhe passate al
 * costruttore) oppure null se CF non valido
 *
 */
public String getSex()
{
	if(!is_valid) return null;
	if(myStr.charAt(9)>'3')
		return Female;
	else
		return Male;
}

/**
 * Estrae il Comune scritto nel Codice Fiscale.
 *
 * @return Comune (codice catastale) oppure null se CF non valido
 *
 */
public String getComune()
{
	if(!is_valid) return null;
	return myStr.substring(11,15);
}

/**
 * Ritorna informazioni sullo stato della stringa.
 *
 * @return true/false (a seconda che la stringa contenga o meno un valido CF)
 *
 */
public boolean isValid()
{
	return is_valid;
}

/**
 * Ritorna la stringa contenente il Codice Fiscale.
 *
 * @return Codice Fiscale
 *
 */
public String getCodice()
{
	return myStr;
}

private boolean CheckIsValid()
{
int i,j,resto,quoziente;
int k=0;
int conta=0;
int n=myStr.length();

if(n!=16) return false;
// controlliamo bene il codfis
  for (i=0;i<=n-1;i++)
  {
	String ele=myStr.substring(i,i+1);
	   if(ele.compareTo("0")<0 ||
		  ele.compareTo("9")>0 && ele.compareTo("A")<0 ||
		  ele.compareTo("Z")>0) return false;
	 
// verifica che il carattere di controllo sia esatto 
   if (i<n-1)
   {
	for (j=0;j<=36;j++)
	  {
		if (ele.compareTo(lettera[j])==0)
		{
		  resto=(i+1)%2;
		  if (resto==0)  conta=conta+pari[j];
		  else
			{
		   	  conta=conta+dispari[j] ;
			}
		  j=36;
	    }
	   } //per ogni carattere ammesso
     }
   else //controllo il 16 carattere
   {
	 quoziente=conta/26 ;
     k=conta-quoziente*26+11 ;
     if (!ele.equals(lettera[k-1])) return false;
   } //fine del controllo 16 carattere
  } // fine del for

for(int j1=0;j1<6;j1++) if(!isAlpha(myStr.charAt(j1))) return false;
if(!isNum(myStr.charAt(6))) return false;
if(!isNum(myStr.charAt(7))) return false;
if(!isAlpha(myStr.charAt(8))) return false;
if(!isNum(myStr.charAt(9))) return false;
if(!isNum(myStr.charAt(10))) return false;
if(!isAlpha(myStr.charAt(11))) return false;
if(!isAlpha(myStr.charAt(15))) return false;

return true;
}

private boolean isAlpha(char ch)
{
if((ch>='A' && ch<='Z') || (ch>='a' && ch<='z')) return true;
return false;
}

private boolean isNum(char ch)
{
if(ch>='0' && ch<='9') return true;
return false;
}

} // end class CodiceFiscale
