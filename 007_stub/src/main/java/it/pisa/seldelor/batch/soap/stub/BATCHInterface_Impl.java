/*
 * Builds client proxies for the batch service's single port. The constructor hands BasicService
 * three things: the service name, the one port name and the type mappings from
 * BATCHInterface_SerializerRegistry. Both getPort overloads recognise only BatchServiceInterface
 * and otherwise defer to the base class. getBatchServiceInterfacePort creates a new stub on every
 * call, gives it the port's handler chain and initialises its serializers from the base class's
 * internal type registry, which must happen before the stub's doService can run.
 */
package it.pisa.seldelor.batch.soap.stub;

import javax.xml.namespace.QName;

public class BATCHInterface_Impl
    extends com.sun.xml.rpc.client.BasicService
    implements BATCHInterface {

    public BATCHInterface_Impl() {
        super(
            serviceName, new QName[] {
                batchServiceInterfacePortQName,
        }, new BATCHInterface_SerializerRegistry().getRegistry());
    }

    /**
     * A stub is built here only when both the port name and the interface match. Any failure while
     * building it is wrapped in a ServiceException, so callers see one checked exception type.
     */
    public java.rmi.Remote getPort(QName portName, Class serviceDefInterface)
        throws javax.xml.rpc.ServiceException {
        try {
            if (portName.equals(batchServiceInterfacePortQName)
                && serviceDefInterface.equals(batchServiceInterfacePortClass)) {
                return getBatchServiceInterfacePort();
            }
        } catch (Exception t) {
            throw new com.sun.xml.rpc.client.ServiceExceptionImpl(
                new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(
                    t));
        }
        return super.getPort(portName, serviceDefInterface);
    }

    public java.rmi.Remote getPort(Class serviceDefInterface)
        throws javax.xml.rpc.ServiceException {
        try {
            if (serviceDefInterface.equals(batchServiceInterfacePortClass)) {
                return getBatchServiceInterfacePort();
            }
        } catch (Exception t) {
            throw new com.sun.xml.rpc.client.ServiceExceptionImpl(
                new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(
                    t));
        }
        return super.getPort(serviceDefInterface);
    }

    /**
     * Roles are set to an empty array. A JAXRPCException from _initialize passes through
     * unchanged, while any other exception is wrapped in one.
     */
    public BatchServiceInterface getBatchServiceInterfacePort() {
        java.lang.String[] roles = { };
        com.sun.xml.rpc.client.HandlerChainImpl handlerChain =
            new com.sun.xml.rpc.client.HandlerChainImpl(
                getHandlerRegistry().getHandlerChain(
                    batchServiceInterfacePortQName));
        handlerChain.setRoles(roles);
        BatchServiceInterface_Stub stub =
            new BatchServiceInterface_Stub(handlerChain);
        try {
            stub._initialize(super.internalTypeRegistry);
        } catch (javax.xml.rpc.JAXRPCException e) {
            throw e;
        } catch (Exception e) {
            throw new javax.xml.rpc.JAXRPCException(e.getMessage(), e);
        }
        return stub;
    }

    private static final QName serviceName =
        new QName("http://192.168.111.78:8080/batch/wsdl", "BATCHInterface");
    /**
     * getPort compares the caller's port name against this value, so it must equal the port name
     * the caller uses.
     */
    private static final QName batchServiceInterfacePortQName =
        new QName(
            "http://192.168.111.78:8080/batch/wsdl",
            "BatchServiceInterfacePort");

    private static final Class batchServiceInterfacePortClass =
        BatchServiceInterface.class;
}
