/*
 * Fills an Autonomia model with four daily-living values (dressing, bathing, toilet, feeding)
 * taken from badl_* keys of the data Hashtable. The constructor applies the location code and
 * fills the model at once, and getObj returns it. Only location 1 fills anything.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Autonomia;

import java.util.Hashtable;

public class MkAutonomia 
{
    private Autonomia auton = null;
    private EveUtils utl = new EveUtils();
    private int ubicazione = 0;
    private Object valFld = null;    
    
    public MkAutonomia(Hashtable h_d, int ubic) throws Exception
    {
        ubicazione = ubic;
        utl.setUbicazione(ubic);
        auton = new Autonomia();
        setValori(h_d);
    }
    
    public Autonomia getObj()
    {
        return auton;
    }
    
    /**
     * Any location other than 1 leaves every field of the model unset.
     */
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
            // Each value is copied as text, and only when isOkValue accepts it; a rejected key
            // leaves its setter uncalled.
            valFld = h_d.get("badl_vestirsi");
            if(utl.isOkValue(valFld))
            {
                auton.setVestizione(valFld.toString());
            }
            
            valFld = h_d.get("badl_bagno");
            if(utl.isOkValue(valFld))
            {
                auton.setIgiene(valFld.toString());
            }
            
            valFld = h_d.get("badl_toilette");
            if(utl.isOkValue(valFld))
            {
                auton.setUsoWC(valFld.toString());
            }
            
            valFld = h_d.get("badl_alimentazione");
            if(utl.isOkValue(valFld))
            {
                auton.setAlimentazione(valFld.toString());
            }
        }
        catch(Exception e)
        {
            System.out.println("==== MkAutonomia.setValori_Tosc(): eccezione=[" + e + 
            "] =====");
            throw e;
        }
    }
    
}
