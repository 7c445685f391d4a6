/*
 * Apache Axis client-side locator for the PDF printing service. It keeps a mutable endpoint
 * address and WSDD port name, and builds PrintPDFServiceInterfaceBindingStub proxies bound to
 * them. The no-argument port getter parses the stored address and delegates to the URL overload.
 * The getPort variants choose the stub by endpoint interface or by port name. The setters change
 * the address and name that stubs created afterwards receive; stubs already returned keep their
 * own settings.
 */
package it.pisa.seldelor.pdfbollettino.stubs;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;

public class PrintPDFServiceLocator extends Service implements PrintPDFService {

/**
 * Service per stanpa di un pdf
 */

    public PrintPDFServiceLocator() {
    }


    public PrintPDFServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public PrintPDFServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for PrintPDFServiceInterfacePort
     private String PrintPDFServiceInterfacePort_address = "http://pdfservice.example:8085/PDFService/ws/example";


    public String getPrintPDFServiceInterfacePortAddress() {
        return PrintPDFServiceInterfacePort_address;
    }

    // The WSDD service name defaults to the port name.
    private String PrintPDFServiceInterfacePortWSDDServiceName = "PrintPDFServiceInterfacePort";

    public String getPrintPDFServiceInterfacePortWSDDServiceName() {
        return PrintPDFServiceInterfacePortWSDDServiceName;
    }

    public void setPrintPDFServiceInterfacePortWSDDServiceName(String name) {
        PrintPDFServiceInterfacePortWSDDServiceName = name;
    }

    /**
     * A malformed stored address is reported as a ServiceException wrapping the
     * MalformedURLException.
     */
    public PrintPDFServiceInterface getPrintPDFServiceInterfacePort() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(PrintPDFServiceInterfacePort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getPrintPDFServiceInterfacePort(endpoint);
    }

    public PrintPDFServiceInterface getPrintPDFServiceInterfacePort(java.net.URL portAddress) throws ServiceException {
        try {
            PrintPDFServiceInterfaceBindingStub _stub = new PrintPDFServiceInterfaceBindingStub(portAddress, this);
            _stub.setPortName(getPrintPDFServiceInterfacePortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setPrintPDFServiceInterfacePortEndpointAddress(String address) {
        PrintPDFServiceInterfacePort_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches when the requested interface is PrintPDFServiceInterface or a subtype of it.
            // A null class makes isAssignableFrom throw, which the catch below turns into a
            // ServiceException.
            if (it.pisa.seldelor.pdfbollettino.stubs.PrintPDFServiceInterface.class.isAssignableFrom(serviceEndpointInterface)) {
                PrintPDFServiceInterfaceBindingStub _stub = new PrintPDFServiceInterfaceBindingStub(new java.net.URL(PrintPDFServiceInterfacePort_address), this);
                _stub.setPortName(getPrintPDFServiceInterfacePortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Unlike the URL overload, any failure here, whether a bad address or an AxisFault,
            // becomes a ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName with this name in any namespace gets a stub
        // at the stored address.
        if ("PrintPDFServiceInterfacePort".equals(inputPortName)) {
            return getPrintPDFServiceInterfacePort();
        }
        else  {
            // Other port names fall back to lookup by interface, and the stub is then given the
            // caller's QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.seldelor.it/wsdl", "PrintPDFService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built lazily on the first call and always holds the single known port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://www.seldelor.it/wsdl", "PrintPDFServiceInterfacePort"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Needs the exact port name; any other name, including null, throws instead of being ignored.
if ("PrintPDFServiceInterfacePort".equals(portName)) {
            setPrintPDFServiceInterfacePortEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws ServiceException {
        // Only the QName's local part is used, so the namespace does not affect which port is
        // updated.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
