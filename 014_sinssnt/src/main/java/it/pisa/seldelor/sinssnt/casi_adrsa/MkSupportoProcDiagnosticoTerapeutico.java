/*
 * Builds a SupportoProcDiagnosticoTerapeutico, the diagnostic and therapeutic support section,
 * from a Hashtable of form values. For location 1 it walks nineteen items coded "01" to "19" under
 * the "scinf_supporto" prefix. Each item goes through EveUtils.remapValSkInf, is stored with its
 * setter and is counted when the result is "1", and the count decides the overall need flag. Like
 * the other sections, it is filled in the constructor and later attached to the nursing record by
 * MkSchedaInfermieristica.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.SupportoProcDiagnosticoTerapeutico;

import java.util.Hashtable;

public class MkSupportoProcDiagnosticoTerapeutico 
{
  private SupportoProcDiagnosticoTerapeutico suppProcDiagn = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
 //--------------------
  public MkSupportoProcDiagnosticoTerapeutico(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    utl.setUbicazione( ubic );
    suppProcDiagn = new SupportoProcDiagnosticoTerapeutico();
    // Fills the object before the constructor returns, so getObj needs no further call afterwards.
    setValori( h_d );
  }
 //--------------------
  public SupportoProcDiagnosticoTerapeutico getObj()
  {
    return suppProcDiagn;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
    // Only location 1 fills the section; any other code leaves it as created, without the need
    // flag set.
    switch(ubicazione)
    {
      case 1:
        setValori_Tosc( h_d );
        break; 
    }
  }
 //--------------------
  private void setValori_Tosc(Hashtable h_d)
                              throws Exception
  {
    try
    {
      // Shared prefix given to remapValSkInf along with each two-digit item code from "01" to
      // "19".
      String dbNm = "scinf_supporto";
      // Local, so every call to setValori starts counting from zero and a repeat call does not add
      // to an earlier count.
      int conta = 0;
      String risu = "";
      // conta reflects only earlier items when passed in: item "01" sees 0, and item "10" sees how
      // many of "01" to "09" returned "1".
      risu = utl.remapValSkInf(h_d,dbNm,"01",conta);
      // equals is called on the result, so a null from the helper would throw
      // NullPointerException, which the catch logs and rethrows.
      if (risu.equals("1")) conta++;
      suppProcDiagn.setEsecuzioneEsami(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"02",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setTerapSottocutanea(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"03",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setTerapIntramuscolare(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"04",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setTerapEndovenosa(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"05",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setTerapSottocutInfusione(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"06",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setCateterismoVenosoPerif(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"07",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setCateterismoVenosoCentr(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"08",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setGestPompaInfusionale(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"09",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setGestCateteriSpinali(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"10",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setGestDrenaggi(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"11",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setMedicazSemplici(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"12",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setMedicazComplesse(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"13",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setBendaggi(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"14",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setBendaggioAdesivoElastico(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"15",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setToiletteLesione(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"16",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setUlcere1e2(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"17",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setUlcere2e3(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"18",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setControlloDolore(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"19",conta);
      if (risu.equals("1")) conta++;
      suppProcDiagn.setECGTelemetria(risu);
      // For example, if only items "05" and "18" return "1", conta ends at 2 and the flag is "1";
      // with no "1" results the flag is "2".
      suppProcDiagn.setBisognoRilevato( (conta>0 ? "1" : "2") );
    }
    catch(Exception e)
    {
      // Logged with the class name, then rethrown so a caller such as MkSchedaInfermieristica also
      // receives it.
      System.out.println("==== MkSupportoProcDiagnosticoTerapeutico.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
