/*
 * Builds a Residenza from a Hashtable of form values. For location 1 it copies the region,
 * municipality, foreign state and health-unit keys as plain strings, skipping any key that
 * isOkValue rejects. The model is filled inside the constructor, and getObj returns it.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Residenza;

import java.util.Hashtable;

public class MkResidenza 
{
  private Residenza resid = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
 //--------------------
  public MkResidenza(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    utl.setUbicazione( ubic );
    resid = new Residenza();
    // Filling happens here, so a bad value throws from the constructor itself.
    setValori( h_d );
  }
 //--------------------
  public Residenza getObj()
  {
    return resid;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
    // There is no case for other locations, so the Residenza keeps its initial values.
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
      valFld = h_d.get("res_regione");
      if(utl.isOkValue( valFld )) 
      {
        // Stored via toString as is; unlike the other builders, no EveUtils remap is applied.
        resid.setRegioneResidenza( valFld.toString() );
      }
      valFld = h_d.get("res_comune");
      if(utl.isOkValue( valFld )) 
      {
        resid.setComuneResidenza( valFld.toString() );
      }
      valFld = h_d.get("res_statoest");
      if(utl.isOkValue( valFld )) 
      {
        resid.setStatoEsteroResidenza( valFld.toString() );
      }
      valFld = h_d.get("res_usl");
      if(utl.isOkValue( valFld )) 
      {
        resid.setASLResidenza( valFld.toString() );
      }
    }
    catch(Exception e)
    {
      System.out.println("==== MkResidenza.setValori_Tosc(): eccezione=[" + e + "] =====");
      // Logged, then rethrown to the constructor's caller.
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
