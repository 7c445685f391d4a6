package it.pisa.seldelor.AsterLogin.util;

import it.pisa.seldelor.logs.scriviLog;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class FactoryId
{
    private static final String defaultPath = "/home/seldelor/applicazioni/asterLogin/";

    /**
     * Restituisce il gestore id securecodegeneretor, corretto per il parametro passato come argomento.
     * procede nella seguente maniera, se:<br>
     * -parameter è null, restituisce un istanza di GestoreDbId() perchè è stato usato il costruttore senza parametri di securecodegeneretor
     * -parameter è di tipo String, restituisce un istanza di GestoreFileId() perchè è stato usato il costruttore di secure code
     *  generetor con la stringa come argomento, indicante la path dove salvare gli id nel file system.
     * -parameter è di tipo Vector, restituisce un istanza della classe passata in args.get(0), e funziona
     *  cosi se :
     *   -args.size = 1, cio significa la classe implementa un costruttore senza parametri e una new(),
     *                  quindi non bisogna costruire i parametri non ne ha
     *   -args.size > 1, cio significa che la classe che bisogna costruire ha un costruttore implementato
     *                   con parametri, dunque si costruiscono i parametri passati da args.elementAt() con indice
     *                   maggiore o uguale di 1.
     * -se nel caso Vector la costruzione della classe fallisce, viene restituita un'istanza di
     *  GestoreFileId() sulla path di default
     * -per parametri di altro tipo viene lanciata un'eccezione
     */


	public static GestoreId getGestoreId(Object parameter)
        throws Exception
    {

        scriviLog.scrivi("getGestoreId("+parameter+")", 0);

        if (parameter == null){
            return new GestoreDbId();
        } else {
            if ("java.lang.String".equals( parameter.getClass().getName() )){
                return new GestoreFileId((String)parameter);
            } else {
                if ("java.util.Vector".equals( parameter.getClass().getName() )){
                    try {
                        Vector v = ((java.util.Vector)parameter);
                        Class c = Class.forName((String)v.elementAt(0));
                        if (v.size()>1){
                            Class[] pc = new Class[v.size()-1];
                            Object[] oc = new Object[v.size()-1];
                            for (int i = 1; i< v.size();i++){
                                pc[i-1]=v.elementAt(i).getClass();
                                oc[i-1]=v.elementAt(i);
                            }
                            Constructor csrt = c.getConstructor(pc);
                            return (GestoreId)csrt.newInstance(oc);
                        } else {
                            return (GestoreId) c.newInstance();
                        }
                    } catch (Throwable xx){
                        try {
                            System.out.println("Object parameter="+parameter);
                            System.out.println("Object class    ="+parameter.getClass().getName());
                            if ("java.util.Vector".equals( parameter.getClass().getName() )){
                                Vector ve = (Vector)parameter;
                                for (int i=0; i < ve.size(); i++){
                                    if (ve.elementAt(i) != null){
                                        System.out.println("Parameter["+i+"] value ="+ve.elementAt(i));
                                        System.out.println("Parameter["+i+"] class ="+ve.elementAt(i).getClass().getName());
                                    } else {
                                        System.out.println("Parameter["+i+"] is NULL!!!!!!");
                                    }
                                }
                            }
                        } catch (Throwable xz){
                            xz.printStackTrace();
                        }
                        xx.printStackTrace();
                        return new GestoreFileId(defaultPath);
                    }

                } else {
                    throw new Exception ("getGestoreId: Parametro di tipo non corretto");
                }
            }
        }
	}

	public static GestoreId getGestoreId() throws Exception
    {
        return FactoryId.getGestoreId(null);
	}
}
