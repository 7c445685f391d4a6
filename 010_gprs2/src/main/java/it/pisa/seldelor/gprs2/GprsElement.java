/*
 * Describes one callable target, either a plain class or an EJB, by an action type plus the names
 * it needs. getObject and invokeMethod switch on that type and delegate to the GprsBase helpers.
 * The type starts as UNKNOW_TYPE; with that value or any unlisted int, both methods throw.
 */
package it.pisa.seldelor.gprs2;

import java.util.Vector;

public class GprsElement extends GprsBase {
    
    public GprsElement(
    		int type, String className, String jndiName, String homeName
    ) {
        setActionType(type);
        setClassName(className);
        setEjbJndiName(jndiName);
        setEjbHomeName(homeName);
    }
    
    /**
     * CLASS_TYPE yields a new instance. EJB_TYPE yields a created bean that is not removed here,
     * unlike in invokeMethod.
     */
    public Object getObject(ClassLoader classLoader) throws Exception {
        switch(actionType) {
        case CLASS_TYPE:
            return load(classLoader, getClassName()).newInstance();        	
        case EJB_TYPE:
            return connectEjb(classLoader, getEjbJndiName(), getEjbHomeName());
        default:
            throw new Exception(
            		"GprsElement.getObject(): tipo sconosciuto!");
        }
    }
    
    /**
     * Each call builds a fresh instance or bean, so no state is kept between calls on the same
     * element.
     */
    public Object invokeMethod(
    		ClassLoader classLoader, String methodName, Vector args
    ) throws Exception {
        Object obj = null;
        
        switch(actionType) {
        case CLASS_TYPE:
            obj = invokeClass(classLoader, getClassName(), methodName, args);
            break;
        case EJB_TYPE:
            obj = invokeEjb(classLoader, getEjbJndiName(), getEjbHomeName(), 
                    methodName, args);
            break;
        default:
            throw new Exception("GprsElement.invokeMethod(" +
                    getWebappName(classLoader) + "," + methodName +
                    "): " + "Tipo di attivazione sconosciuto!");
        }
        return obj;
    }
    
    public void setActionType(int type) {
        actionType = type;
    }
    
    public void setClassName(String name) {
        className = name;
    }
    
    public void setEjbJndiName(String name) {
        jndiName = name;
    }
    
    public void setEjbHomeName(String name) {
        homeName = name;
    }
    
    public int getActionType() {
        return actionType;
    }
    
    public String getClassName() {
        return className;
    }
    
    public String getEjbJndiName() {
        return jndiName;
    }
    
    public String getEjbHomeName() {
        return homeName;
    }
    
    private int actionType = UNKNOW_TYPE;
    private String className;
    private String jndiName;
    private String homeName;
    
    /**
     * The allowed values of actionType; only CLASS_TYPE and EJB_TYPE are dispatched.
     */
    public static final int UNKNOW_TYPE = 0;
    public static final int CLASS_TYPE = 1;
    public static final int EJB_TYPE   = 2;
}
