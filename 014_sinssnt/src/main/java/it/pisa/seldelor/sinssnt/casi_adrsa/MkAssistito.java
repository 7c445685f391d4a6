/*
 * Builds an Assistito model from a data Hashtable. The constructor stores the location code,
 * passes it to EveUtils and fills the fields at once, so getObj returns a filled object right
 * after construction. Only location 1 fills anything, including nested full data from
 * MkDatiCompletiAssistito; any other location leaves the object as newly built.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.Assistito;

import java.util.Hashtable;

public class MkAssistito 
{
    private Assistito assist = null;
    private EveUtils utl = new EveUtils();
    private int ubicazione = 0;
    /**
     * Scratch holder that each step reuses for the field it is reading.
     */
    private Object valFld = null;    
    
    public MkAssistito(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception
    {
        ubicazione = ubic;
        utl.setUbicazione(ubic);
        assist = new Assistito();
        setValori(dbc, h_d);        
    }
    
    public Assistito getObj()
    {
        return assist;
    }
    
    public void setValori(ISASConnection dbc, Hashtable h_d) throws Exception
    {
        switch(ubicazione)
        {
            case 1:
                setValori_Tosc(dbc, h_d);
                break;
            
            default:
        }
    }
    
    private void setValori_Tosc(ISASConnection dbc, Hashtable h_d) throws Exception
    {
        try
        {
            MkDatiCompletiAssistito dtComplAss = new MkDatiCompletiAssistito(dbc, h_d, ubicazione);
            assist.setDatiCompleti(dtComplAss.getObj());
            
            valFld = h_d.get("team_numero");
            if(!utl.isOkValue(valFld))
            {
                // A missing or invalid team_numero becomes "-" before padding, so the TEAM code is
                // always set, padded with spaces to 28 using ADD_PRIMA.
                valFld = "-";
            }
            valFld = utl.addSpaces(valFld.toString(), 28, EveUtils.ADD_PRIMA);
            assist.setCodiceIstituzioneTEAM(valFld.toString());
            
            valFld = h_d.get("titolo_studio");
            // The study title is set only when present, after remapping through EveUtils with the
            // connection; otherwise it stays unset.
            if(utl.isOkValue(valFld))
            {
                assist.setTitoloStudio(utl.remapTitoloStudio(dbc, valFld.toString()));
            }
        }
        catch(Exception e)
        {
            System.out.println("==== MkAssistito.setValori_Tosc(): eccezione=[" + e + 
            "] =====");
            throw e;
        }
    }
        
}
