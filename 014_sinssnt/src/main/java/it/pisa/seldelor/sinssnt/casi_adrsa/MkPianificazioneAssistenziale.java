/*
 * Builds a PianificazioneAssistenziale from a Hashtable of form values. The constructor records
 * the location code, passes it to the EveUtils helper, creates the empty model and fills it
 * straight away, so getObj returns a populated object once construction ends. Only location 1 is
 * handled. Six coded items under the "scinf_pianifica" prefix are mapped one by one and counted to
 * derive an overall need flag.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.PianificazioneAssistenziale;

import java.util.Hashtable;

public class MkPianificazioneAssistenziale 
{
  private PianificazioneAssistenziale pianAssist = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
 //--------------------
  public MkPianificazioneAssistenziale(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    // The helper gets the same location, so its remapping matches the branch chosen in setValori.
    utl.setUbicazione( ubic );
    pianAssist = new PianificazioneAssistenziale();
    setValori( h_d );
  }
 //--------------------
  public PianificazioneAssistenziale getObj()
  {
    return pianAssist;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
    // Any location other than 1 leaves the model as its constructor made it, with no need flag
    // set.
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
      String dbNm = "scinf_pianifica";
      int conta = 0;
      String risu = "";
      // conta is passed in before it is updated, so each call sees how many earlier items came
      // back as "1".
      risu = utl.remapValSkInf(h_d,dbNm,"01",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setRilevazioneTestScale(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"02",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setStesuraPianoAssist(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"03",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setCompilazioneCartella(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"04",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setPrimaVisita(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"05",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setConfrontoEquipe(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"06",conta);
      if (risu.equals("1")) conta++;
      pianAssist.setVisitaCordoglio(risu);
      // The flag is "1" when at least one of the six items mapped to "1", otherwise "2"; for
      // example, only item "04" returning "1" gives conta 1 and flag "1".
      pianAssist.setBisognoRilevato( (conta>0 ? "1" : "2") );
    }
    catch(Exception e)
    {
      // The exception is logged and rethrown unchanged, so the constructor that called this fails
      // too.
      System.out.println("==== MkPianificazioneAssistenziale.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
