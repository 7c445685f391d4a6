package it.pisa.seldelor.util;

import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CommonUtility {

  public static boolean yesNoBox(Container parent, String title, String msg) {
    // The parent must sit inside a Frame. Otherwise the walk reaches null and getParent throws
    // NullPointerException. A Frame passed directly is used as is.
    Container p = parent;
    while (!(p instanceof Frame))
     p = p.getParent();
    YesNoDialog dlg = new YesNoDialog((Frame)p, title, msg);
    return dlg.ask();
  } // yesNoBox

  public static void msgBox(Container parent, String title, String msg) {
    // Same Frame lookup as yesNoBox, so the same rule applies: a parent outside any Frame ends in
    // NullPointerException.
    Container p = parent;
    while (!(p instanceof Frame))
     p = p.getParent();
    MsgBoxDialog dlg = new MsgBoxDialog((Frame)p, title, msg);
    dlg.show();
  } // msgBox

/**
 * Genera l'array Class[] dei tipi delle variabili passate con v
 */
    public static Class[] getTypes(Object[] v) throws Exception {
      // Types come from runtime classes, so declared parameters must match them exactly. A null
      // element throws NullPointerException.
      Class[] partypes = new Class[v.length];
      for (int i=0; i<v.length; i++) {
         partypes[i] = (Class)v[i].getClass();
      }
      return partypes;
    } // getTypes


/**
 * This function returns an instance of the named class,
 * with parameters passed to the constructor.
 * @param classname name of the class to instantiate
 * @param v array containing the parameters
 */
    public static Object getInstance(String classname, Object[] v) throws Exception {
      Class[] t = getTypes(v);
      return getInstance(classname, v, t);
    } // getInstance


/**
 * This function returns an instance of the named class,
 * with parameters passed to the constructor.
 * @param classname name of the class to instantiate
 * @param v array containing the parameters
 * Class[] t classes of the parameters
 */
    public static Object getInstance(String classname, Object[] v, Class[] t) throws Exception {
      Class objc = Class.forName(classname);
      // Only a public constructor with exactly these parameter types is found. Otherwise
      // NoSuchMethodException is thrown.
      Constructor ct = objc.getConstructor(t);
      return ct.newInstance(v);
    } // getInstance


/**
 * This function invoke the method with parameters passed
 * @param obj Object whose method is to be invoked
 * @param m the name of the method to invoke
 * @param v array containing the parameters
 */
    public static Object invoke (Object obj, String m, Object[] v) throws Exception {
      Object retobj = null;
      Class objc = obj.getClass();
      // Lookup uses exact runtime argument types among public methods. Exceptions thrown by the
      // invoked method arrive wrapped in InvocationTargetException.
      Method objmet = objc.getMethod(m, getTypes(v));
      retobj = objmet.invoke(obj, v);
      return retobj;
    } // invoke

} // CommonUtility
