package it.pisa.seldelor.swing2;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 *  Bean info class for JCariTextPane.
 */
public final class JCariTextPaneBeanInfo extends SimpleBeanInfo 
{
    /**
     * Bean description for JCariTextPane.
     */
    protected static final String m_WinHelpID = "0x6013F";
    /**
     * Returns a class reference to: JCariTextPane
     * 
     * @return Class reference to JCariTextPane (not null)
     */
    protected Class getBeanClass() 
    {
        return(JCariTextPane.class);
    }

    /**
     * Array of PropertyDescriptors for the bean
     * 
     * @return array of PropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Every property names its getter and setter explicitly. If JCariTextPane lacks one of
        // them, the IntrospectionException is rethrown as an Error.
        try {

         PropertyDescriptor DBName = new PropertyDescriptor("DBName", getBeanClass(), "getDBName", "setDBName");

          PropertyDescriptor TableName = new PropertyDescriptor ("TableName", getBeanClass(), "getTableName", "setTableName" );
          PropertyDescriptor Valid = new PropertyDescriptor("Valid", getBeanClass(), "getValid", "setValid");
          PropertyDescriptor TextLength = new PropertyDescriptor("TextLength", getBeanClass(), "getTextLength", "setTextLength");


        PropertyDescriptor   rv[] =  {DBName, TableName, Valid, TextLength};

            return(rv);
        }
        catch(IntrospectionException e)
        {
            throw new Error (e.toString());
        }
    }


    /*
     * Get the additional BeanInfos
     * @return array of additional bean info objects
     */
    public BeanInfo[] getAdditionalBeanInfo() 
    {
        try 
        {
            BeanInfo[] bi = new BeanInfo[1];
            // The superclass's bean info is added, so inherited properties show up beside these
            // four.
            bi[0] = Introspector.getBeanInfo(getBeanClass().getSuperclass());
            return(bi);
        } 
        catch(IntrospectionException e) 
        {
            throw new Error(e.toString());
        }
    }


}
