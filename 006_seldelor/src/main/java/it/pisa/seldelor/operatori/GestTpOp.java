/*
 * Keeps operator type codes and their descriptions in two parallel Vectors, where position i of
 * chiaviTpOper is described by position i of descrTpOper. The constructors fill the pair from a
 * fixed built-in list (a larger one when tutteLeTipologie is true), from a Hashtable, or from
 * caller Vectors sorted by description. Lookups go from a code to its description or from a fixed
 * description to its code. The combo builders return a two-element Vector of String arrays,
 * descriptions first and codes second, in ascending description order.
 */
package it.pisa.seldelor.operatori;

import it.pisa.seldelor.util.ISASUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Classe di gestione dati tipi qualifiche per l'attore.
 */
public class GestTpOp {
  
  /**
   * Every add to this list is paired with an add to descrTpOper; changing one list alone makes the
   * lookups by position return mismatched pairs.
   */
  private Vector chiaviTpOper = new Vector();
  private Vector descrTpOper  = new Vector();
  /**
   * Only inizializza reads this flag, so it matters only at the point the lists are filled.
   */
  private boolean tutteLeTipologie = false;

  /**
   * Every code declared here appears in the full list built by inizializza; codes from 20 to 50
   * and from 60 to 90 appear only when tutteLeTipologie is true.
   */
  public static final String  /* Codici tipologie attori */
  CTS_COD_ASSISTENTE_SOCIALE          = "01",
  CTS_COD_INFERMIERE                  = "02",
  CTS_COD_MEDICO                      = "03",
  CTS_COD_FISIOTERAPISTA              = "04",
  CTS_COD_AMMINISTRATIVO              = "05",
  CTS_COD_OSTETRICO                   = "06",
  CTS_COD_PSICHIATRA                  = "07",
  CTS_COD_GINECOLOGO                  = "08",
  CTS_COD_PSICOLOGO                   = "09",
  CTS_COD_PEDIATRA                    = "10",
  CTS_COD_DIETISTA                    = "11",
  CTS_COD_EDUC_PROFESSIONALE          = "12",
  CTS_COD_FISIOKINESITERAPISTA        = "13",
  CTS_COD_LOGOPEDISTA                 = "14",
  CTS_COD_NEUROPSIC_INFANTILE         = "15",
  CTS_COD_OTA                         = "16",
  CTS_COD_CONSULENTE                  = "17",
  CTS_COD_NEUROPSICOMOTRICISTA        = "18",
  CTS_COD_PSICONCOLOGO                = "19",
  CTS_COD_CHIRURGO                    = "20",
  CTS_COD_ANESTETISTA                 = "25",
  CTS_COD_NEUROLOG                    = "30",
  CTS_COD_ONCOLOGO                    = "35",
  CTS_COD_DERMATOLOGO                 = "40",
  CTS_CAREGIVER                       = "44",
  CTS_COD_INTERNISTA                  = "45", 
  CTS_COD_FISIATRA                    = "50",
  CTS_COD_PNEUMOLOGO                  = "51",
  CTS_MEDICO_CURE_PALLIATIVE          = "52",
  CTS_COD_CARDIOLOGO                  = "53",
  CTS_COD_GERIATRA                    = "54",
  CTS_COD_MEDICO_CRI                  = "55",
  CTS_COD_CONSULENTE_LEGALE           = "56",
  CTS_COD_MEDIATORE_CULTURALE         = "57",
  CTS_COD_ALTRA_FIGURA_PROFESSIONALE  = "60",
  CTS_COD_GUARDIA_MEDICA              = "65",   
  CTS_COD_TERAPISTA_OCCUPAZIONALE     = "70",   
  CTS_COD_SOCIOLOGO                   = "71", 
  CTS_COD_PUERICULTRICE               = "72",
  CTS_COD_MEDICO_OSPEDALIERO          = "90",
  CTS_COD_MEDICO_SPECIALISTA          = "98",
  CTS_COD_MMG                         = "99";
  
  /**
   * These are not final, so inizializza reads whatever values they hold at the moment it builds
   * the full list.
   */
  public static  String 
  CTS_CAREGIVER_DESCRIZIONE                = "Caregiver",  
  CTS_MEDICO_OSPEDALIERO_DESCRIZIONE       = "Medico ospedaliero";

  
  //constructor
  public GestTpOp()  {
    inizializza();
  }
  
  //constructor differenziato per tutti gli attori
  public GestTpOp(boolean tutteLeTipologie)  {
    // Must be set before inizializza runs, because that method checks it.
    this.tutteLeTipologie = tutteLeTipologie;
    inizializza(); 
  }
  
  
  //SOLO PER DEBUG 
  public void stampaOperatori() {
    // Prints each code and description pair to standard output in list order.
    for (int i=0;i<chiaviTpOper.size();i++) {
      String cod=""+chiaviTpOper.get(i);
      String desc=""+descrTpOper.get(i);
      System.out.println(cod+"= "+desc);
    }
  }
  
  /**
   * Copies keys and descriptions in the table's enumeration order, which a Hashtable does not tie
   * to insertion or code order; the built-in list is not loaded.
   */
  public GestTpOp(Hashtable tabella)  {
    inizializzaChiaviDescr(tabella);
  }
  
  /**
   * The instance lists are still empty while inizializzaChiaviDescr runs, so its getDescrDodice
   * fallback finds nothing and a missing or invalid description becomes the code itself. The
   * arrays arrive sorted, so both lists end up in description order.
   */
  public GestTpOp(Vector codTipoOperatori, Vector descrTipoOperatori) {
    Vector elementi=inizializzaChiaviDescr(codTipoOperatori, descrTipoOperatori);
    String[] item=(String[])elementi.get(0);
    String[] values=(String[])elementi.get(1);
    for (int i=0;i<item.length;i++) {
      chiaviTpOper.add(values[i]);
      descrTpOper.add(item[i]);
    }
  }
  
  //utilizzato in caso i dati delle tipologie siano disomogenei con i codici
  public Vector inizializzaChiaviDescr(Vector codTipoOperatore, Vector descrizioneTipoOperatore) {
    // Returns [sorted descriptions, codes] built from the arguments and leaves the instance lists
    // untouched. A null description, or one failing ISASUtil.valida, falls back to getDescrDodice
    // on this instance's table, and then to the code itself for a code that table lacks.
    Vector elementi = new Vector();
    Vector codOperatori=new Vector();
    Vector descrTpOperatori=new Vector();
    String descrizione="";
    for (int i=0;i<codTipoOperatore.size();i++) {
      String codOperatore="";
      codOperatore=""+codTipoOperatore.get(i);
      codOperatori.add(codOperatore);
      Object obj=descrizioneTipoOperatore.get(i);
      if (obj!=null && ISASUtil.valida(""+obj))
        descrizione=""+obj;
      else
        descrizione=getDescrDodice(codOperatore);
      if (descrizione==null)
        descrizione=codOperatore;
      descrTpOperatori.add(descrizione);
    }
    //restituiti ordinati per descrizione
    elementi=getArrayComboOrdDescr(codOperatori,descrTpOperatori);
    return elementi;
  }
  
  
  
  /**
   * Sorts a copy of the descriptions' string forms, leaving the argument's order alone; natural
   * String order puts uppercase before lowercase, so "MMG" sorts before "Medico" and "OTA" before
   * "Ostetrico".
   */
  private Enumeration ordinaPerDescrizione (Vector descrizioneTpOper) {
    //ordina le descrizioni che popolano la combo
    Enumeration ele=descrizioneTpOper.elements();
    Vector temp=new Vector();
    while (ele.hasMoreElements()) {
      String e=ele.nextElement().toString();
      temp.addElement(e);
    }
    Collections.sort(temp);
    return temp.elements();

  }
  
  /**
   * Works like the two-argument getArrayComboOrdDescr but takes descriptions first. Each sorted
   * description is matched back with indexOf, so duplicate descriptions all take the code of their
   * first occurrence: descriptions ["B","A","B"] with codes ["1","2","3"] give codes
   * ["2","1","1"].
   */
  public Vector getOperatoriComboDescr (Vector descrTpOper, Vector codTpOper) {
    Enumeration e = ordinaPerDescrizione(descrTpOper);
    //devo restituire due vettori per generare le due liste in maniera spaiata
    String[] item=new String[descrTpOper.size()];
    String[] values=new String[descrTpOper.size()];
    
    Vector v=new Vector();
    int i=0;
    
    while (e.hasMoreElements()) {
      String elemento=e.nextElement().toString();
      int indice=descrTpOper.indexOf(elemento);
      String subelemento=codTpOper.get(indice).toString();
      item[i]=elemento;
      values[i]=subelemento;
      i++;     
    }
    v.add(item);
    v.add(values);
    return v;
    
  }
  
  
  /**
   * Needs an exact, case-sensitive match on the built-in description text; returns null when the
   * lists were filled from a table or Vectors without that text.
   */
  public String getCodiceMMG() {
    int i=descrTpOper.indexOf("MMG");
    if (i==-1)
      return null;
    return chiaviTpOper.get(i).toString();
  }
  
  /**
   * Same exact-text lookup as getCodiceMMG, returning null when "Geriatra" is absent.
   */
  public String getCodiceGer(){
    int i=descrTpOper.indexOf("Geriatra");
    if (i==-1)
      return null;
    return chiaviTpOper.get(i).toString();
  }
  
  public String getCodiceINF(){
    int i=descrTpOper.indexOf("Infermiere");
    if (i==-1)
      return null;
    return chiaviTpOper.get(i).toString();
  }
  
  public String getCodiceAS(){
    int i=descrTpOper.indexOf("Assistente sociale");
    if (i==-1)
      return null;
    return chiaviTpOper.get(i).toString();
  }
  
  public String getCodiceMED(){
    int i=descrTpOper.indexOf("Medico");
    if (i==-1)
      return null;
    return chiaviTpOper.get(i).toString();
  }
  
  /**
   * Reverse lookup by code string; returns null when the code is absent, and callers such as
   * inizializzaChiaviDescr depend on that null.
   */
  public String getDescrDodice(String cod) {
    int i=chiaviTpOper.indexOf(cod);
    if (i==-1)
      return null;
    return descrTpOper.get(i).toString();
  }
  
  
  private void inizializzaChiaviDescr (Hashtable tabella) {
    Enumeration e = tabella.keys();
    
    while (e.hasMoreElements()) {
      String chiave = e.nextElement().toString();
      chiaviTpOper.add(chiave);
      descrTpOper.add(tabella.get(chiave).toString());
    }
    
  }
  
  /**
   * Appends to the existing lists without clearing them, so a second call duplicates every entry.
   */
  private void inizializza() {
    
    chiaviTpOper.add("01");
    descrTpOper.add("Assistente sociale");
    
    chiaviTpOper.add("02");
    descrTpOper.add("Infermiere");
    
    chiaviTpOper.add("03");
    descrTpOper.add("Medico");
    
    chiaviTpOper.add("04");
    descrTpOper.add("Fisioterapista");
    
    chiaviTpOper.add("05");
    descrTpOper.add("Amministrativo");
    
    chiaviTpOper.add("06");
    descrTpOper.add("Ostetrico");
    
    chiaviTpOper.add("07");
    descrTpOper.add("Psichiatra");
    
    chiaviTpOper.add("08");
    descrTpOper.add("Ginecologo");
    
    chiaviTpOper.add("09");
    descrTpOper.add("Psicologo");
    
    chiaviTpOper.add("10");
    descrTpOper.add("Pediatra");
    
    chiaviTpOper.add("11");
    descrTpOper.add("Dietista");
    
    chiaviTpOper.add("12");
    descrTpOper.add("Educatore professionale");
    
    chiaviTpOper.add("13");
    descrTpOper.add("Fisiokinesiterapista");
    
    chiaviTpOper.add("14");
    descrTpOper.add("Logopedista");     
    
    chiaviTpOper.add("15");
    descrTpOper.add("Neuropsichiatra infantile");     
    
    chiaviTpOper.add("16");
    descrTpOper.add("OTA");     
    
    chiaviTpOper.add("17");
    descrTpOper.add("Consulente");     
    
    chiaviTpOper.add("18");
    descrTpOper.add("Neuropsicomotricista");     
    
    chiaviTpOper.add("19");
    descrTpOper.add("Psiconcologo");  
    
    chiaviTpOper.add("51");
    descrTpOper.add("Pneumologo");  
    
    chiaviTpOper.add("52");
    descrTpOper.add("Medico cure palliative"); 
    
    chiaviTpOper.add("53");
    descrTpOper.add("Cardiologo"); 
    
    chiaviTpOper.add("54");
    descrTpOper.add("Geriatra"); 
    
    chiaviTpOper.add("98");
    descrTpOper.add("Medico specialista"); 
    
    chiaviTpOper.add("99");
    descrTpOper.add("MMG");     
    
    chiaviTpOper.add("55");
    descrTpOper.add("Medico CRI");     
    
    chiaviTpOper.add("56");
    descrTpOper.add("Consulente legale");
    
    chiaviTpOper.add("57");
    descrTpOper.add("Mediatore culturale");
    
    if (tutteLeTipologie) {
      
      chiaviTpOper.add("20");
      descrTpOper.add("Chirurgo");     
      
      chiaviTpOper.add("25");
      descrTpOper.add("Anestesista"); 
      
      chiaviTpOper.add("30");
      descrTpOper.add("Neurologo");
      
      chiaviTpOper.add("35");
      descrTpOper.add("Oncologo");
      
      chiaviTpOper.add("40");
      descrTpOper.add("Dermatologo"); 
      
      chiaviTpOper.add("45");
      descrTpOper.add("Internista");
      
      chiaviTpOper.add("50");
      descrTpOper.add("Fisiatra");    
      
      chiaviTpOper.add("65");
      descrTpOper.add("Guardia medica");    
      
      chiaviTpOper.add("70");
      descrTpOper.add("Terapista occupazionale");
      
      chiaviTpOper.add("60");
      descrTpOper.add("Altra figura professionale");
      
      chiaviTpOper.add("44");
      descrTpOper.add(CTS_CAREGIVER_DESCRIZIONE);
      
      chiaviTpOper.add("71");
      descrTpOper.add("Sociologo");   
      
      chiaviTpOper.add("72");
      descrTpOper.add("Puericultore");
      
      chiaviTpOper.add("90");
      descrTpOper.add(CTS_MEDICO_OSPEDALIERO_DESCRIZIONE);
    }
    
  }
  
  /**
   * Reloads the built-in list only when it is empty, then copies the pairs into a new table; a
   * code seen again replaces the earlier description.
   */
  public Hashtable faiHashTpOper () {
    Hashtable h = new Hashtable();
    if (chiaviTpOper.size()<=0)
      inizializza();
    for (int i=0;i<chiaviTpOper.size();i++) 
      h.put(chiaviTpOper.get(i).toString(),descrTpOper.get(i).toString());
    
    return h;
  }  
  
  
  /**
   * Same as the Vector version, but over this instance's own descriptions.
   */
  private Enumeration ordinaPerDescrizione () {
    //ordina le descrizioni che popolano la combo
    Enumeration ele=descrTpOper.elements();
    Vector temp=new Vector();
    while (ele.hasMoreElements()) {
      String e=ele.nextElement().toString();
      temp.addElement(e);
    }
    Collections.sort(temp);
    return temp.elements();

  }
  
  /**
   * The parameter descrTpOper shadows the field, so only the arguments are read; codTpOper must be
   * at least as long as descrTpOper, or the code lookup throws.
   */
  public Vector getArrayComboOrdDescr (Vector codTpOper, Vector descrTpOper) {
    Enumeration e = ordinaPerDescrizione(descrTpOper);
    //devo restituire due vettori per generare le due liste in maniera spaiata
    
    String[] item=new String[descrTpOper.size()];
    String[] values=new String[descrTpOper.size()];
    
    Vector v=new Vector();
    int i=0;
    
    while (e.hasMoreElements()) {
      String elemento=e.nextElement().toString();
      int indice=descrTpOper.indexOf(elemento);
      String subelemento=codTpOper.get(indice).toString();
      item[i]=elemento;
      values[i]=subelemento;
      i++;
        
    }
    v.add(item);
    v.add(values);
    return v;
  }
  
  
  
  /**
   * Builds the combo arrays from this instance's own lists; duplicate descriptions behave as in
   * getOperatoriComboDescr.
   */
  public Vector getArrayComboOrdDescr() {
    Enumeration e = ordinaPerDescrizione();
    //devo restituire due vettori per generare le due liste in maniera spaiata
    
    String[] item=new String[descrTpOper.size()];
    String[] values=new String[descrTpOper.size()];
    
    Vector v=new Vector();
    int i=0;
    
    while (e.hasMoreElements()) {
      String elemento=e.nextElement().toString();
      int indice=descrTpOper.indexOf(elemento);
      String subelemento=chiaviTpOper.get(indice).toString();
      item[i]=elemento;
      values[i]=subelemento;
      i++;
        
    }
    v.add(item);
    v.add(values);
    return v;
  }

  /**
   * Returns the live list, so changes made through it alter this instance and must be matched in
   * getDescrTpOper.
   */
  public Vector getChiaviTpOper() {
    return chiaviTpOper;
  }

  public Vector getDescrTpOper() {
    return descrTpOper;
  }
  
  /**
   * Compares the integers that ISASUtil.getValoreIntero returns for both arguments, not the
   * strings themselves.
   */
  public static boolean  stessoOperatore(String tipo_operatore, String ctsCodInfermiere) {
    boolean uguali=false;
    int tpOperatore=ISASUtil.getValoreIntero(tipo_operatore);
    int codOp=ISASUtil.getValoreIntero(ctsCodInfermiere);
    if (tpOperatore==codOp)
      uguali=true;
    return uguali;
  }

}
