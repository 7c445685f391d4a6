/*
 * Maps seven elimination-care items (codes 01 to 07 of scinf_eliminazione) to a
 * CureProcessiEliminatori model, then marks whether any need was found. The constructor applies
 * the location and fills the model at once, and getObj returns it. Only location 1 fills anything.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.CureProcessiEliminatori;

import java.util.Hashtable;

public class MkCureProcessiEliminatori 
{
    private CureProcessiEliminatori cureProcElim = null;
    private EveUtils utl = new EveUtils();
    private int ubicazione = 0;
    private Object valFld = null;    
    
    public MkCureProcessiEliminatori(Hashtable h_d, int ubic) throws Exception
    {
        ubicazione = ubic;
        utl.setUbicazione(ubic);
        cureProcElim = new CureProcessiEliminatori();
        setValori(h_d);
    }
    
    public CureProcessiEliminatori getObj()
    {
        return cureProcElim;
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
            String dbNm = "scinf_eliminazione";
            // Counts the items mapped to "1". It is passed into each remapValSkInf call, so each
            // item sees how many earlier items returned "1" and the order of the calls matters.
            int conta = 0;
            String risu = "";
            
            risu = utl.remapValSkInf(h_d, dbNm, "01", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setAlvoIntervIgienicoAlimentare(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "02", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setAlvoClistere(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "03", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setEsplRettale(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "04", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setCateterismoVescicale(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "05", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setValutazRistagnoVescicale(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "06", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setGestStomie(risu);
            
            risu = utl.remapValSkInf(h_d, dbNm, "07", conta);
            if (risu.equals("1")) conta++;
            cureProcElim.setGestDeviazUrinarie(risu);
            
            // "1" when at least one item returned "1", otherwise "2". For example, if only items
            // 02 and 05 return "1", conta ends at 2 and the result is "1".
            cureProcElim.setBisognoRilevato(conta > 0 ? "1" : "2");
        }
        catch(Exception e)
        {
            System.out.println("==== MkCureProcessiEliminatori.setValori_Tosc(): eccezione=[" + e + 
            "] =====");
            throw e;
        }
    }
        
}
