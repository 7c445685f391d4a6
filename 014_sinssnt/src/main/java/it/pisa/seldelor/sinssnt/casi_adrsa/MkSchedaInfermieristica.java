/*
 * Assembles a SchedaInfermieristica, the nursing record, from eight section builders that each get
 * the same Hashtable and location code. All section builders are constructed first, each filling
 * its own model inside its constructor. Only then are their objects attached to the record through
 * getObj. Only location 1 triggers this assembly.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.SchedaInfermieristica;

import java.util.Hashtable;

public class MkSchedaInfermieristica 
{
  private SchedaInfermieristica skInf = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
 //--------------------
  public MkSchedaInfermieristica(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    utl.setUbicazione( ubic );
    // The record stays without sections if the location is not 1, because setValori then does
    // nothing.
    skInf = new SchedaInfermieristica();
    setValori( h_d );
  }
 //--------------------
  public SchedaInfermieristica getObj()
  {
    return skInf;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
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
      //- devo ottenere Object PianificazioneAssistenziale,
      //- SupportoProcDiagnosticoTerapeutico, MantIgieneCorp,
      //- MantAdeguataRespirazione, CureProcessiEliminatori,
      //- MantAdeguataAlimentazione, SostAdeguataMobilita,
      //- EducazTerapeutica
      //-----
      MkPianificazioneAssistenziale pianAssist = new MkPianificazioneAssistenziale(h_d,ubicazione);
      // Each section builder fills its model inside its constructor, so a failure in any of them
      // throws here before anything is attached to skInf.
      MkSupportoProcDiagnosticoTerapeutico suppProcDiagn = new MkSupportoProcDiagnosticoTerapeutico(h_d,ubicazione);
      MkMantIgieneCorp mantIgiene = new MkMantIgieneCorp(h_d,ubicazione);
      MkMantAdeguataRespirazione mantAdeResp = new MkMantAdeguataRespirazione(h_d,ubicazione);
      MkCureProcessiEliminatori cureProcElim = new MkCureProcessiEliminatori(h_d,ubicazione);
      MkMantAdeguataAlimentazione mantAdeAlim = new MkMantAdeguataAlimentazione(h_d,ubicazione);
      MkSostAdeguataMobilita sostAdeMob = new MkSostAdeguataMobilita(h_d,ubicazione);
      MkEducazTerapeutica educTerap = new MkEducazTerapeutica(h_d,ubicazione);
      //-----
      skInf.setPianificazioneAssistenziale( pianAssist.getObj() );
      // Attachment follows construction of all eight builders, so skInf gets either every section
      // or, on an exception, none of them.
      skInf.setSupportoProcDiagnosticoTerapeutico( suppProcDiagn.getObj() );
      skInf.setMantIgieneCorp( mantIgiene.getObj() );
      skInf.setMantAdeguataRespirazione( mantAdeResp.getObj() );
      skInf.setCureProcessiEliminatori( cureProcElim.getObj() );
      skInf.setMantAdeguataAlimentazione( mantAdeAlim.getObj() );
      skInf.setSostAdeguataMobilita( sostAdeMob.getObj() );
      skInf.setEducazTerapeutica( educTerap.getObj() );
    }
    catch(Exception e)
    {
      // A section failure is logged twice, once by that builder and once here, before it reaches
      // the caller.
      System.out.println("==== MkSchedaInfermieristica.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
