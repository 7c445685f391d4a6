package it.pisa.seldelor.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ClassUtil {


/**
 * Genera l'array Class[] dei tipi delle variabili passate con v
 */
    public static Class[] getTypes(Object[] v) throws Exception {
      // Only runtime classes are collected. A constructor or method declared with a supertype, an
      // interface or a primitive parameter will not match. A null element throws
      // NullPointerException.
      Class[] partypes = new Class[v.length];
      for (int i=0; i<v.length; i++) {
         partypes[i] = v[i].getClass();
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
    public static Object getInstance(final String classname, final Object[] v, final Class[] t) throws Exception {
      Class objc = Class.forName(classname);
      // getConstructor finds only public constructors. It throws NoSuchMethodException when no
      // constructor has exactly these parameter types.
      Constructor ct = objc.getConstructor(t);
      // An exception thrown by the constructor reaches the caller wrapped in
      // InvocationTargetException.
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
      // Lookup is by exact runtime argument types among public methods, so an overload taking a
      // supertype is not found.
      Method objmet = objc.getMethod(m, getTypes(v));
      retobj = objmet.invoke(obj, v);
      return retobj;
    } // invoke

} // ClassUtil
