/*
 * Declares the transport contract: post serializable objects to an address and receive the reply
 * as an object stream.
 */
package it.pisa.seldelor.io2;

import java.io.ObjectInputStream;
import java.io.Serializable;

public abstract class connection
{
  public abstract ObjectInputStream postObjects(String sUrl, Serializable[] obj) 
    throws Exception;
}
