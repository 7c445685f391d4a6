/*
 * Calls the remote printPdf operation over SOAP 1.1 through Apache Axis. The static block
 * describes the operation once, and the constructor stores the endpoint and service. Each printPdf
 * call builds a fresh Call from that service, sets it up for document/literal wrapped messages,
 * sends the one string argument and returns the string result. Port name, headers and attachments
 * held by the Axis Stub base class are copied onto every call.
 */
package it.pisa.seldelor.pdfbollettino.stubs;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client stub of the PDF print port: printPdf is a document/literal wrapped SOAP call to
 * the endpoint given to the constructor.
 */
public class PrintPDFServiceInterfaceBindingStub extends org.apache.axis.client.Stub implements PrintPDFServiceInterface {

	private static final String NS = "http://www.seldelor.it/wsdl";
	private static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

	private static final OperationDesc printPdfOper;

	static {
		// Built once at class load and shared by every instance. arg0 and return are unqualified
		// element names, and arg0 may be omitted.
		OperationDesc oper = new OperationDesc();
		oper.setName("printPdf");
		ParameterDesc param = new ParameterDesc(new QName("", "arg0"), ParameterDesc.IN, XSD_STRING, String.class, false, false);
		param.setOmittable(true);
		oper.addParameter(param);
		oper.setReturnType(XSD_STRING);
		oper.setReturnClass(String.class);
		oper.setReturnQName(new QName("", "return"));
		oper.setStyle(Style.WRAPPED);
		oper.setUse(Use.LITERAL);
		printPdfOper = oper;
	}

	public PrintPDFServiceInterfaceBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		// With no service given, a default Axis Service is created, so the stub works on its own.
		if (service == null) {
			super.service = new org.apache.axis.client.Service();
		} else {
			super.service = service;
		}
		super.cachedEndpoint = endpointURL;
	}

	public String printPdf(String input) throws RemoteException {
		// A null endpoint fails here, before any Call is built.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call call;
		try {
			call = (Call) super.service.createCall();
		} catch (javax.xml.rpc.ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		call.setTargetEndpointAddress(super.cachedEndpoint);
		if (super.cachedPortName != null) {
			call.setPortName(super.cachedPortName);
		}
		call.setOperation(printPdfOper);
		// A SOAPAction header is sent, with an empty value.
		call.setUseSOAPAction(true);
		call.setSOAPActionURI("");
		call.setEncodingStyle(null);
		// No xsi:type attributes and no multi-ref serialization, so the body carries plain literal
		// elements.
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		call.setOperationName(new QName(NS, "printPdf"));

		setRequestHeaders(call);
		setAttachments(call);
		Object resp = call.invoke(new Object[] { input });
		// Axis can hand back a fault as the result object instead of throwing it; it is rethrown
		// here.
		if (resp instanceof RemoteException) {
			throw (RemoteException) resp;
		}
		extractAttachments(call);
		return (String) resp;
	}
}
