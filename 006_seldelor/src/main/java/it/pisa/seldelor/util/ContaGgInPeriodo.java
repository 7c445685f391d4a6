/*
 * Counts, for each day of the week, how many days of a period given as day/month/year strings
 * qualify, leaving out Saturdays, Sundays and holidays unless the matching flag allows them. A
 * caller sets the period, either as two dates or as a whole month, and the three flags, then calls
 * getNumOccorenzeGgInPeriodo and reads the per-weekday counters. The counters are instance fields
 * that are only ever incremented, so a second count on the same instance adds to the first totals.
 * Holidays are a fixed day/month list for the year plus Easter and the day after it.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.exception.CariException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ContaGgInPeriodo {

	dateutility dtUtil=new dateutility();

	private String dtIni=null;
	private String dtFin=null;
	private boolean consideraFestivi=false;
	private boolean consideraSabati=false;
	private boolean consideraDomeniche=false;

	/**
	 * One counter per weekday, raised only by incrementa while getNumOccorenzeGgInPeriodo walks
	 * the period.
	 */
	private int numGg_lun=0;
	private int numGg_mar=0;
	private int numGg_mer=0;
	private int numGg_gio=0;
	private int numGg_ven=0;
	private int numGg_sab=0;
	private int numGg_dom=0;


	public int getNumGg_lun() { return numGg_lun; }
	public int getNumGg_mar() { return numGg_mar; }
	public int getNumGg_mer() { return numGg_mer; }
	public int getNumGg_gio() { return numGg_gio; }
	public int getNumGg_ven() { return numGg_ven; }
	public int getNumGg_sab() { return numGg_sab; }
	public int getNumGg_dom() { return numGg_dom; }
	public int getNumGg_tot() { return numGg_lun+
																	  numGg_mar+
																	  numGg_mer+
																	  numGg_gio+
																	  numGg_ven+
																	  numGg_sab+
																	  numGg_dom;}
	/**
	 * Index 0 is Monday through index 6 Sunday, in the order of the getters above; a new array is
	 * built on each call.
	 */
	public int[] getArrNumGg() {
		int[] listaNumGgContati=new int[] {numGg_lun,
																			 numGg_mar,
																			 numGg_mer,
																			 numGg_gio,
																			 numGg_ven,
																			 numGg_sab,
																			 numGg_dom};
		return listaNumGgContati;
	}

	public void setDtIni(String dtIni) {
		this.dtIni=dtIni;
	}
	public void setDtFin(String dtFin) {
		this.dtFin=dtFin;
	}
	public void setConsideraFestivi(boolean consideraFestivi) {
		this.consideraFestivi=consideraFestivi;
	}
	public void setConsideraSabati(boolean consideraSabati) {
		this.consideraSabati=consideraSabati;
	}
	public void setConsideraDomeniche(boolean consideraDomeniche) {
		this.consideraDomeniche=consideraDomeniche;
	}
	public void setDtIniAndDtFinPeriodo(String dtIniP, String dtFinP) {
		setDtIni(dtIniP);
		setDtFin(dtFinP);
	}
	public void setMeseAndAnno(int mese, String anno) {
		// Pads the month to two digits, so mese=2 and anno "2015" give "01/02/2015", and
		// getDtFineMese turns that into "28/02/2015".
		String mm = (mese<10) ? "0"+mese : mese+"";
		String dtIniMese="01/"+mm+"/"+anno;
		String dtFinMese=getDtFineMese(dtIniMese);
		setDtIni(dtIniMese);
		setDtFin(dtFinMese);

	}
	public void setDtIniPerMese(String dtIniP) {
		setDtIni(dtIniP);
		setDtFin(getDtFineMese(dtIniP));
	}
	public void setDtFinPerMese(String dtFinP) {
		setDtIni(getDtIniMese(dtFinP));
		setDtFin(dtFinP);
	}

	public void setConsideraGgNonFeriali(boolean contaFest, boolean contaSab, boolean contaDom) {
		setConsideraFestivi  (contaFest);
		setConsideraSabati   (contaSab);
		setConsideraDomeniche(contaDom);
	}

	/**
	 * Counts every day of 2016 with all three flags on, then prints each counter, the total and
	 * the array.
	 */
	public static void main(String[] args) {
		String dataI="01/01/2016";
		String dataF="31/12/2016";
		int mese=2;
		String anno="2015";
		boolean contaF=true;
		boolean contaS=true;
		boolean contaD=true;
		ContaGgInPeriodo contaGg=new ContaGgInPeriodo();
		contaGg.setDtIniAndDtFinPeriodo(dataI,dataF);
		contaGg.setConsideraGgNonFeriali(contaF,contaS,contaD);
		System.out.println("ContaGgInPeriodo main: data inizio=["+contaGg.dtIni+"] - data fine=["+contaGg.dtFin+"] - contaF=["+contaGg.consideraFestivi+"] - contaS=["+contaGg.consideraSabati+"] - contaD=["+contaGg.consideraDomeniche+"]");
		try {
			contaGg.getNumOccorenzeGgInPeriodo();
		} catch (Exception ex) {
			System.out.println("ECCEZIONE: "+ex);
		}
		System.out.println("num LUN="+contaGg.getNumGg_lun());
		System.out.println("num MAR="+contaGg.getNumGg_mar());
		System.out.println("num MER="+contaGg.getNumGg_mer());
		System.out.println("num GIO="+contaGg.getNumGg_gio());
		System.out.println("num VEN="+contaGg.getNumGg_ven());
		System.out.println("num SAB="+contaGg.getNumGg_sab());
		System.out.println("num DOM="+contaGg.getNumGg_dom());
		System.out.println("num TOT="+contaGg.getNumGg_tot());
		int[] arrNum=contaGg.getArrNumGg();
		for (int k=0;k<arrNum.length;k++) {
			System.out.println("array["+k+"]="+arrNum[k]);
		}
	}


	public ContaGgInPeriodo() {
	}

	// Conta, per ogni giorno della settimana, i giorni da considerare nel periodo
	public void getNumOccorenzeGgInPeriodo ( )  throws Exception {
		String nmMetodo="getNumOccorenzeGgInPeriodo";
		System.out.println(this.getClass().getName()+"."+nmMetodo+" - IN: data inizio=["+dtIni+"] - data fine=["+dtFin+"] - contaF=["+consideraFestivi+"] - contaS=["+consideraSabati+"] - contaD=["+consideraDomeniche+"]");
		String msg_exc="Periodo non valido: data inizio="+dtIni+" - data fine"+dtFin;
		if (!ISASUtil.valida(dtIni) || !ISASUtil.valida(dtFin))
			throw new CariException(msg_exc,-2);
		// A comparison result of 1 rejects the period with the same exception as an invalid date;
		// any other result runs the loop.
		int confrontoDt=dtUtil.confrontaDate(dtIni,dtFin);
    if (confrontoDt==1) {
			throw new CariException(msg_exc,-2);
    } else {
			// Innesco il ciclo a partire dalla data inizio
			GregorianCalendar gCalIniP=dtUtil.getGreg(dtIni);
			// This local shadows the dtIni field and holds the day being processed, formatted for
			// comparison with dtFin.
			String dtIni="";
			// The do-while always processes the start day, and because the day is compared after
			// it is counted, the end date itself is included.
			do {
				dtIni=dtUtil.getData(gCalIniP, "dd/mm/yyyy");
				if (isGgDaContare(gCalIniP)) {
					incrementa(gCalIniP.get(Calendar.DAY_OF_WEEK));
				}
				gCalIniP.add(Calendar.DATE,1);
			} while (dtUtil.confrontaDate(dtIni,dtFin)!=0);
		}
	}

	private void incrementa(int ggSett) {
		switch (ggSett) {
			// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so each value is mapped to
			// its counter here.
			case 1: numGg_dom++; break;
			case 2: numGg_lun++; break;
			case 3: numGg_mar++; break;
			case 4: numGg_mer++; break;
			case 5: numGg_gio++; break;
			case 6: numGg_ven++; break;
			case 7: numGg_sab++; break;
			default: break;
		}
	}

	private boolean isGgDaContare( GregorianCalendar gCal) throws Exception {
		String nmMetodo="isGgDaContare";
		boolean ret=false;
		int ggSett=gCal.get(Calendar.DAY_OF_WEEK);
		String data=dtUtil.getData(gCal,"gg/mm/aaaa");
		// Controllo Sabato
		if (ggSett==7 && !consideraSabati) {
			ret=false;
		// Controllo Domenica
		} else if (ggSett==1 && !consideraDomeniche) {
			ret=false;
		// Controllo Festivo
		} else {
			// Counts the day if it is not a holiday, or if holidays are to be counted anyway.
			ret=(!isGgFestivo(data)||consideraFestivi);
		}
		return ret;
	}

	private boolean isGgFestivo(String strData) {
		int anno=dtUtil.getAnno(strData);
		// The year's list is rebuilt on every call and matched as strings, so strData must use the
		// same zero-padded day/month/year form as the list.
		if (getFeste(anno).contains(strData)) {
			return true;
		}
		return false;
  }

	// elenco delle date festive dell'anno passato (formato gg/mm/aaaa)
	public Vector getFeste(int annoPassato){
		Vector feste=new Vector();
		feste.add("01/01/"+annoPassato);
		feste.add("06/01/"+annoPassato);
		feste.add("25/04/"+annoPassato);
		feste.add("01/05/"+annoPassato);
		feste.add("02/06/"+annoPassato);
		feste.add("15/08/"+annoPassato);
		feste.add("01/11/"+annoPassato);
		feste.add("08/12/"+annoPassato);
		feste.add("25/12/"+annoPassato);
		feste.add("26/12/"+annoPassato);
	  // Easter and the day after are added in the same string form as the fixed dates, taken from
	  // calcoloPasqua.find for the given year.
	  feste.add(dtUtil.getData(getPasqua(annoPassato), "gg/mm/aaaa"));
		feste.add(dtUtil.getData(getPasquetta(annoPassato),"gg/mm/aaaa"));
		return feste;
	}
	public GregorianCalendar getPasqua(int annoPassato) {
		return calcoloPasqua.find(annoPassato);
	}
	public GregorianCalendar getPasquetta(int annoPassato) {
		GregorianCalendar gc=getPasqua(annoPassato);
		// Easter Monday is Easter plus one calendar day; add rolls over month ends, so Easter on
		// 31 March gives 1 April.
		gc.add(Calendar.DATE,1);
		return gc;
	}

	public String getDtFineMese(String dtNelMese) {
		GregorianCalendar gCalIni=dtUtil.getGreg(dtNelMese);//dd/mm/yyyy
		// getActualMaximum accounts for leap years: a date in February 2016 gives 29, one in
		// February 2015 gives 28.
		int maxGg=gCalIni.getActualMaximum(Calendar.DAY_OF_MONTH);
		return maxGg+"/"+dtUtil.getMeseSt(dtNelMese)+"/"+dtUtil.getAnno(dtNelMese);
	}
	public String getDtIniMese(String dtNelMese) {
		return "01"+"/"+dtUtil.getMeseSt(dtNelMese)+"/"+dtUtil.getAnno(dtNelMese);
	}

}
