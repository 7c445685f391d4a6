package it.pisa.seldelor.isas2;

public class ISASWrongPasswordException extends ISASException
{
  /**
   * Crea una nuova istanza di ISASWrongPasswordException.
   */
  public ISASWrongPasswordException(String message)
  {
    super(message);
  }

}
