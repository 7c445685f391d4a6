/*
 * Fills a CodiceAssistenza model with the ASL, region, zone and project codes from the data
 * Hashtable, for location 1 only. The constructor sets the location and fills the model at once,
 * and getObj returns it. Each code is set only when EveUtils.isOkValue accepts it.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.CodiceAssistenza;

import java.util.Hashtable;

public class MkCodiceAssistenza 
{
    private CodiceAssistenza codAssistenza = null;
    private EveUtils utl = new EveUtils();
    private int ubicazione = 0;
    private Object valFld = null;    
    
    public MkCodiceAssistenza(Hashtable h_d, int ubic) throws Exception
    {
        ubicazione = ubic;
        utl.setUbicazione(ubic);
        codAssistenza = new CodiceAssistenza();
        setValori(h_d);
    }
    
    public CodiceAssistenza getObj()
    {
        return codAssistenza;
    }
    
    public void setValori(Hashtable h_d) throws Exception
    {
        switch(ubicazione)
        {
            case 1:
                setValori_Tosc(h_d);
                break;
            
            default:
        }
    }
    
    private void setValori_Tosc(Hashtable h_d) throws Exception
    {
        try
        {
            valFld = h_d.get("codice_usl");
            if(utl.isOkValue(valFld))
            {
                codAssistenza.setCodiceASL(valFld.toString());
            }
            
            valFld = h_d.get("codice_regione");
            if(utl.isOkValue(valFld))
            {
                codAssistenza.setCodiceRegione(valFld.toString());
            }
            // zona_segnalazione is the key that GestSegnalazione.settaDatiDefault fills from the
            // operator's zone, with "1" as its fallback.
            valFld = h_d.get("zona_segnalazione");
            if(utl.isOkValue(valFld))
            {
                codAssistenza.setCodiceZona(valFld.toString());
            }
            
            // Unlike the other codes, the project code is derived from the whole Hashtable by
            // EveUtils.getCodiceProgetto, not read from a single key.
            valFld = utl.getCodiceProgetto(h_d);
            if(utl.isOkValue(valFld))
            {
                codAssistenza.setCodiceProgetto(valFld.toString());
            }
        }
        catch(Exception e)
        {
            System.out.println("==== MkCodiceAssistenza.setValori_Tosc(): eccezione=[" + e + 
            "] =====");
            throw e;
        }
    }
        
}
