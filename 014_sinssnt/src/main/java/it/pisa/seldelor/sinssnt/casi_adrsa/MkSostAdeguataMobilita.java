/*
 * Builds a SostAdeguataMobilita, the mobility support section, from a Hashtable for location 1,
 * mapping five coded items under "scinf_mobilita" through EveUtils.remapValSkInf. Each result is
 * stored with its setter and counted when it equals "1", and the count then sets the overall need
 * flag. Filling happens in the constructor, so getObj returns the finished object.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.SostAdeguataMobilita;

import java.util.Hashtable;

public class MkSostAdeguataMobilita 
{
  private SostAdeguataMobilita sostAdeMob = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
 //--------------------
  public MkSostAdeguataMobilita(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    utl.setUbicazione( ubic );
    sostAdeMob = new SostAdeguataMobilita();
    // Must run after the model is created, because setValori_Tosc writes into it.
    setValori( h_d );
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
  public SostAdeguataMobilita getObj()
  {
    return sostAdeMob;
  }
 //--------------------
  private void setValori_Tosc(Hashtable h_d)
                              throws Exception
  {
    try
    {
      String dbNm = "scinf_mobilita";
      int conta = 0;
      String risu = "";
      // The running count goes in before the increment, so item "01" always sees 0.
      risu = utl.remapValSkInf(h_d,dbNm,"01",conta);
      // Only the exact string "1" counts; any other result, including an empty string, does not.
      if (risu.equals("1")) conta++;
      sostAdeMob.setMobilizzazionePostura(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"02",conta);
      if (risu.equals("1")) conta++;
      sostAdeMob.setPrevenzioneLesioniDecubito(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"03",conta);
      if (risu.equals("1")) conta++;
      sostAdeMob.setIstruzioneUsoAusili(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"04",conta);
      if (risu.equals("1")) conta++;
      sostAdeMob.setValutazAmbienteDomestico(risu);
      risu = utl.remapValSkInf(h_d,dbNm,"05",conta);
      if (risu.equals("1")) conta++;
      sostAdeMob.setInterventiSoggRischioUdP(risu);
      // For example, results "2","1","2","1","2" give conta 2 and flag "1"; five results that are
      // not "1" give "2".
      sostAdeMob.setBisognoRilevato( (conta>0 ? "1" : "2") );
    }
    catch(Exception e)
    {
      System.out.println("==== MkSostAdeguataMobilita.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
