/*
 * Bean metadata for JCariTable. It publishes the DBName and TableName properties through their
 * named getter and setter methods, and it asks the Introspector to describe the superclass so
 * inherited properties appear alongside them.
 */
package it.pisa.seldelor.swing2;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public final class JCariTableBeanInfo extends SimpleBeanInfo
{

    protected static final String m_WinHelpID = "0x6013F";

    public JCariTableBeanInfo()
    {
    }

    protected Class getBeanClass()
    {
        return JCariTable.class;
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo beanInfos[] = new BeanInfo[1];
            // Introspects JCariTable's direct superclass. An IntrospectionException is rethrown as
            // an Error carrying the exception text.
            beanInfos[0] = Introspector.getBeanInfo(getBeanClass().getSuperclass());
            return beanInfos;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // The constructor throws IntrospectionException if a named getter or setter is absent
            // from JCariTable; that becomes an Error.
            PropertyDescriptor dbNameDescriptor = new PropertyDescriptor("DBName", getBeanClass(), "getDBName", "setDBName");
            
            PropertyDescriptor tableNameDescriptor = new PropertyDescriptor("TableName", getBeanClass(), "getTableName", "setTableName");
            
            PropertyDescriptor descriptors[] = {
                dbNameDescriptor, tableNameDescriptor 
            };
            return descriptors;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }
}
