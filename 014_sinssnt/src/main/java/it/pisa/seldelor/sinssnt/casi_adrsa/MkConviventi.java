/*
 * Fills a Conviventi model for location 1 from the badante and num_fam keys. The constructor
 * applies the location and fills the model at once, and getObj returns it.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Conviventi;

import java.util.Hashtable;

public class MkConviventi 
{
    private Conviventi conviv = null;
    private EveUtils utl = new EveUtils();
    private int ubicazione = 0;
    private Object valFld = null;    
    
    public MkConviventi(Hashtable h_d, int ubic) throws Exception
    {
        ubicazione = ubic;
        utl.setUbicazione(ubic);
        conviv = new Conviventi();
        setValori(h_d);
    }
    
    public Conviventi getObj()
    {
        return conviv;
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
            valFld = h_d.get("badante");
            if(utl.isOkValue(valFld))
            {
                // badante is mapped through remapValSN before storing;
                // GestSegnalazione.settaDatiDefault gives it "N" by default.
                conviv.setAssistenteNonFamiliareConvivente(utl.remapValSN(valFld.toString()));
            }
            
            valFld = h_d.get("num_fam");
            if(!utl.isOkValue(valFld))
            {
                // A missing or invalid num_fam becomes "00" before addZeros pads it to two
                // characters, so this field is always set.
                valFld = "00";
            }
            conviv.setNucleoFamiliareConvivente(utl.addZeros(valFld.toString(), 2, EveUtils.ADD_PRIMA));
        }
        catch(Exception e)
        {
            System.out.println("==== MkConviventi.setValori_Tosc(): eccezione=[" + e + 
            "] =====");
            throw e;
        }
    }
        
}
