package it.pisa.seldelor.sinssnt.gestconti;

import it.pisa.seldelor.util.BigDecimalCalculator;

import java.io.Serializable;

public class gestCostiServ implements Serializable {

  BigDecimalCalculator calc = new BigDecimalCalculator(4,6);

  /**
   * The three arrays are parallel. One index gives label, code and monthly multiplier, so entries
   * must be added or removed together.
   */
  String [] unimis_items = {"costo al giorno","costo al mese",
      "costo al giorno freq settimanale","costo all\'ora / km frequenza al giorno",
      "costo all\'ora / km frequenza al mese","costo all\'ora / km frequenza settimanale ",
      "costo al minuto frequenza settimanale "};

  String [] unimis_cod = {"G","M","S","O","R","T","U"};

  String [] unimis_val = {"30","1","4","30","1","4","7"};

  /**
   * Calcola il costo mensile dato il costo unitario e la frequenza
   *
   * @param frequenza
   * @param unimis
   * @param costoUnitario
   */
  public double getImportoMensile(int frequenza,String unimis, double costoUnitario) throws Exception {
    double riportoMensile = recuperaValoreUnitaMisureMese(unimis);
    double costoMensile = 0.0;
    // Example: frequency 3, unit "S" (4), unit cost 10 gives 3 × 10 × 4 = 120.
    costoMensile = calc.multiply(frequenza, costoUnitario);
    costoMensile = calc.multiply(costoMensile,riportoMensile);
    return costoMensile;
  }

  public double getCostoUnitario(int frequenza,String unimis, double impTotale) {
    double riportoMensile = recuperaValoreUnitaMisureMese(unimis);
    double costoUnitario = 0.0;
    // This is the inverse of getImportoMensile: 120 with frequency 3 and "S" gives 120 / 3 / 4 =
    // 10. All multipliers are non-zero.
    if (impTotale != 0.0 && frequenza != 0)
    {
      costoUnitario = calc.divide(impTotale,frequenza);
      costoUnitario = calc.divide(costoUnitario,riportoMensile);
      return costoUnitario;
    }
    else return 0.0;
  }

  private int recuperaIndice(String val)
  {
    int indice = 0;
    int tot = unimis_cod.length;
    for (int i = 0;i < tot; i++)
    {
      // An unknown code falls back to index 0, that is "G" with 30. A null code throws
      // NullPointerException.
      if (val.equals(unimis_cod[i]))
      {
        indice = i;
        break;
      }
    }
    return indice;
  }

  /**
   * Calcola la componente percentuale del costo totale
   * @param tot
   * @param perc
   */
  public double getCostoPercentuale(double tot,double perc)
  {
    return calc.percentage(tot,perc);
  }

  /**
   * Calcola la percentuale applicata al costo Totale
   * @param totale
   * @param parz
   * @return
   */
  public double getPercentualeApplicata(double totale,double parz)
  {
    // The order of checks matters. A total of 0 with a positive part gives 100, and a zero part
    // gives 0 even when the total is 0. Example: 25 on 200 gives 2500 / 200 = 12.5.
    if (totale == 0.0 && parz > 0.0) return 100.0;
    if (parz == 0.0) return 0.0;
    double c1 = calc.multiply(parz,100.0);
    return calc.divide(c1,totale);
  }


  /**
   * Singolo metodo per la gestione dei valori delle unita' di misura
   * per il calcolo del costo mensile
   *
   * @param unitaMisura
   * @return
   */
  public double recuperaValoreUnitaMisureMese(String unitaMisura)
  {
    int pos = recuperaIndice(unitaMisura);
    double valoreUnitaMisura = 0.0;
    valoreUnitaMisura = Double.parseDouble(unimis_val[pos]);
    return valoreUnitaMisura;
  }


}
