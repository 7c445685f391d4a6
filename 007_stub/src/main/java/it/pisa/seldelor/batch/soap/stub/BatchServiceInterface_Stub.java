/*
 * Client stub that turns a doService call into a literal SOAP request and turns the reply back
 * into a BatchServiceObject. _initialize must run first to fetch the doService and
 * doServiceResponse serializers from the registry. doService then wraps the argument in a
 * DoService body, sends it to the endpoint address property and unwraps the DoServiceResponse. The
 * operation code stored on the request is what _readFirstBodyElement later switches on to choose
 * _deserialize_doService.
 */
package it.pisa.seldelor.batch.soap.stub;

import com.sun.xml.rpc.client.SenderException;
import com.sun.xml.rpc.client.StreamingSenderState;
import com.sun.xml.rpc.client.StubBase;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.soap.message.InternalSOAPMessage;
import com.sun.xml.rpc.soap.message.SOAPBlockInfo;
import com.sun.xml.rpc.streaming.XMLReader;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerChain;

public class BatchServiceInterface_Stub extends StubBase
    implements BatchServiceInterface {

    /**
     * The constructor installs an initial endpoint address. Callers set the real address through
     * _setProperty before doService, as BatchSOAPClient does.
     */
    public BatchServiceInterface_Stub(HandlerChain handlerChain) {
        super(handlerChain);
        _setProperty(ENDPOINT_ADDRESS_PROPERTY, "REPLACE_WITH_ACTUAL_URL");
    }

    public BatchServiceObject doService(BatchServiceObject object) throws RemoteException {
        try {
            // _start builds per-call state from the handler chain, so each call gets its own
            // request and response messages.
            StreamingSenderState _state = _start(_handlerChain);
            InternalSOAPMessage _request = (InternalSOAPMessage) _state.getRequest();
            // The opcode must be set here, because _readFirstBodyElement reads it back from the
            // request to decide how to parse the reply.
            _request.setOperationCode(doService_OPCODE);
            DoService _myDoService = new DoService();
            _myDoService.setBatchServiceObject_1(object);
            SOAPBlockInfo _bodyBlock = new SOAPBlockInfo(doServiceQName);
            _bodyBlock.setValue(_myDoService);
            _bodyBlock.setSerializer(doServiceSerializer);
            _request.setBody(_bodyBlock);
            // The SOAP action header is sent as an empty string.
            _state.getMessageContext().setProperty("http.soap.action", "");
            _send((String) _getProperty(ENDPOINT_ADDRESS_PROPERTY), _state);
            InternalSOAPMessage _response = (InternalSOAPMessage) _state.getResponse();
            Object _responseObj = null;
            SOAPBlockInfo _responseBlock = _response.getBody();
            // The body value may still be a deserialization state rather than the object itself,
            // so getInstance resolves it before the cast to DoServiceResponse.
            _responseObj = _responseBlock.getValue();
            if (_responseObj instanceof SOAPDeserializationState)
                _responseObj =
                    ((SOAPDeserializationState) _responseObj).getInstance();
            return ((DoServiceResponse) _responseObj).getResult();
        } catch (RemoteException ex) {
            throw ex;
        } catch (JAXRPCException ex) {
            throw new RemoteException(ex.getMessage(), ex);
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RemoteException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Dispatches on the opcode stored by doService. Only opcode 0 is known; any other value raises
     * a SenderException that carries the opcode as text.
     */
    protected void _readFirstBodyElement(
        XMLReader bodyReader,
        SOAPDeserializationContext deserializationContext,
        StreamingSenderState _state)
        throws Exception {
        InternalSOAPMessage _request = (InternalSOAPMessage) _state.getRequest();
        int _opcode = _request.getOperationCode();
        switch (_opcode) {
            case doService_OPCODE :
                _deserialize_doService(
                    bodyReader,
                    deserializationContext,
                    _state);
                return;
            default :
                throw new SenderException(
                    "sender.response.unrecognizedOperation",
                    Integer.toString(_opcode));
        }
    }

    /**
     * Deserialises the doServiceResponse element and stores it as the response body, where
     * doService picks it up after _send returns.
     */
    private void _deserialize_doService(
        XMLReader bodyReader,
        SOAPDeserializationContext deserializationContext,
        StreamingSenderState _state)
        throws Exception {
        Object _myResponse =
            doServiceResponseSerializer.deserialize(
                doServiceResponseQName,
                bodyReader,
                deserializationContext);
        SOAPBlockInfo _myInfo = new SOAPBlockInfo(doServiceResponseQName);
        _myInfo.setValue(_myResponse);
        _state.getResponse().setBody(_myInfo);
    }

    protected String _getDefaultEnvelopeEncodingStyle() {
        return null;
    }

    public String _getImplicitEnvelopeEncodingStyle() {
        return "";
    }

    public String _getEncodingStyle() {
        return "http://schemas.xmlsoap.org/soap/encoding/";
    }

    /**
     * The encoding style is fixed, so any attempt to change it throws.
     */
    public void _setEncodingStyle(String value) {
        throw new UnsupportedOperationException("cannot set encoding style");
    }

    protected String[] _getNamespaceDeclarations() {
        return myNamespace_declarations;
    }

    public QName[] _getUnderstoodHeaders() {
        return understoodHeaderNames;
    }

    protected void _preHandlingHook(StreamingSenderState state)
        throws Exception {
        super._preHandlingHook(state);
    }

    protected boolean _preRequestSendingHook(StreamingSenderState state)
        throws Exception {
        int bk = 0;
        return super._preRequestSendingHook(state);
    }

    /**
     * Both serializers are looked up under the empty encoding style by class and type name,
     * matching the registrations in BATCHInterface_SerializerRegistry. They stay null until this
     * method runs.
     */
    public void _initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        super._initialize(registry);
        doServiceResponseSerializer =
            (CombinedSerializer) registry.getSerializer(
                "",
                DoServiceResponse.class,
                doServiceResponseTypeQName);
        doServiceSerializer =
            (CombinedSerializer) registry.getSerializer(
                "",
                DoService.class,
                doServiceTypeQName);
    }

    private static final QName _portName =
        new QName(
            "http://192.168.111.78:8080/batch/wsdl",
            "BatchServiceInterfacePort");
    /**
     * Zero is the only opcode _readFirstBodyElement accepts.
     */
    private static final int doService_OPCODE = 0;
    private static final QName doServiceQName =
        new QName("http://192.168.111.78:8080/batch/types", "doService");
    private static final QName doServiceTypeQName =
        new QName("http://192.168.111.78:8080/batch/types", "doService");
    private CombinedSerializer doServiceSerializer;
    private static final QName doServiceResponseQName =
        new QName(
            "http://192.168.111.78:8080/batch/types",
            "doServiceResponse");
    private static final QName doServiceResponseTypeQName =
        new QName(
            "http://192.168.111.78:8080/batch/types",
            "doServiceResponse");
    private CombinedSerializer doServiceResponseSerializer;
    /**
     * Binds the prefix ns0 to the types namespace used by the doService and doServiceResponse
     * elements.
     */
    private static final java.lang.String[] myNamespace_declarations =
        { "ns0", "http://192.168.111.78:8080/batch/types" };
    private static final QName[] understoodHeaderNames = {
    };
}
