/*
 * Prints what BeanFactory.extractBeanCreationParams returns for the first argument, or for a
 * built-in string of two quoted values whose second holds escaped quotes.
 */
package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.jrpc.server.standalone.BeanFactory;

public class TestDispatcher
{
  public static void main(String[] args)
  {
    String param_string = (args.length > 0 ? args[0] : "\"param1\", \"\\\"param2\\\"\"");
    
    Object[] params = BeanFactory.extractBeanCreationParams(param_string);
    System.out.println(java.util.Arrays.toString(params));
  }
}
