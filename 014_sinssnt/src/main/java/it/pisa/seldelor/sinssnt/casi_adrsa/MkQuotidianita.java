/*
 * Builds a Quotidianita from a Hashtable of form values for location 1. It reads eight IADL-style
 * keys, passes each accepted value through EveUtils.remapValSkIadl and stores the result with the
 * matching setter. The constructor fills the model at once, so getObj is meant to be called after
 * construction. Keys that are missing or rejected by isOkValue leave that model field untouched.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Quotidianita;

import java.util.Hashtable;

public class MkQuotidianita 
{
  private Quotidianita quoti = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  /**
   * Scratch slot reused by every lookup in setValori_Tosc; it holds only the last key read.
   */
  private Object valFld = null;
 //--------------------
  public MkQuotidianita(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    utl.setUbicazione( ubic );
    quoti = new Quotidianita();
    setValori( h_d );
  }
 //--------------------
  public Quotidianita getObj()
  {
    return quoti;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
    // Only location 1 fills fields; other codes return the model empty.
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
      valFld = h_d.get("iadl_telefono");
      // The check comes before toString, so an absent key (null from Hashtable.get) is never
      // dereferenced.
      if(utl.isOkValue( valFld )) 
      {
        // The second argument differs per item (3 here, 1 for purchases and food, 2 for housework,
        // linen and money) and is passed to the helper as given.
        quoti.setCapacitaUsoTelefono( utl.remapValSkIadl( valFld.toString(), 3 )); 
      }
      valFld = h_d.get("iadl_acquisti");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setAcquisti( utl.remapValSkIadl( valFld.toString(), 1 )); 
      }
      valFld = h_d.get("iadl_prep_cibo");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setPreparazioneCibo( utl.remapValSkIadl( valFld.toString(), 1 )); 
      }
      valFld = h_d.get("iadl_gov_casa");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setGovernoCasa( utl.remapValSkIadl( valFld.toString(), 2 )); 
      }
      valFld = h_d.get("iadl_biancheria");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setBiancheria( utl.remapValSkIadl( valFld.toString(), 2 )); 
      }
      valFld = h_d.get("iadl_spostam");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setMezziTrasporto( utl.remapValSkIadl( valFld.toString(), 3 )); 
      }
      valFld = h_d.get("iadl_medicinali");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setResponsabilitaUsoFarmaci( utl.remapValSkIadl( valFld.toString(), 1 )); 
      }
      valFld = h_d.get("iadl_denaro");
      if(utl.isOkValue( valFld )) 
      {
        quoti.setCapacitaUsoDenaro( utl.remapValSkIadl( valFld.toString(), 2 )); 
      }
    }
    catch(Exception e)
    {
      System.out.println("==== MkQuotidianita.setValori_Tosc(): eccezione=[" + e + "] =====");
      // Rethrown after logging, so construction fails instead of handing the caller a partly
      // filled object.
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
