package it.pisa.seldelor.isas2;

public class ISASUserUnknowException extends ISASException
{
  /**
   * Crea una nuova istanza di ISASUserUnknowException.
   */
  public ISASUserUnknowException(String message)
  {
    super(message);
  }

}
