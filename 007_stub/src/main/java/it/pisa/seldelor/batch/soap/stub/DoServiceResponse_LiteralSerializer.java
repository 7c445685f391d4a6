/*
 * Converts a DoServiceResponse to and from document-literal XML whose wrapper holds one child
 * element, result, with no namespace. The content of that child is delegated to a
 * BatchServiceObject serializer fetched from the type mapping registry. initialize must therefore
 * run before any read or write, since both directions call the fetched serializer. Reading
 * requires result as the only child, and writing emits just that element with no attributes.
 */
package it.pisa.seldelor.batch.soap.stub;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.literal.LiteralObjectSerializerBase;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class DoServiceResponse_LiteralSerializer extends LiteralObjectSerializerBase implements Initializable {
    private static final QName RESULT_QNAME = new QName("", "result");
    private static final QName BATCH_SERVICE_OBJECT_TYPE_QNAME = new QName("http://192.168.111.78:8080/batch/types", "BatchServiceObject");
    private CombinedSerializer batchServiceObjectSerializer;

    public DoServiceResponse_LiteralSerializer(QName elementName, String encodingStyle) {
        this(elementName, encodingStyle, false);
    }

    public DoServiceResponse_LiteralSerializer(QName elementName, String encodingStyle, boolean encodeType) {
        super(elementName, true, encodingStyle, encodeType);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // The lookup is keyed by the empty encoding style, as the literal form uses, together with
        // both the Java class and the schema type name.
        this.batchServiceObjectSerializer = (CombinedSerializer)registry.getSerializer("", BatchServiceObject.class, BATCH_SERVICE_OBJECT_TYPE_QNAME);
    }

    public Object doDeserialize(XMLReader reader, SOAPDeserializationContext context) throws Exception {
        DoServiceResponse instance = new DoServiceResponse();
        Object member = null;
        // Advances past the wrapper's start tag to its first content; an empty wrapper leaves the
        // reader on an end tag, which ends in the expectedElementName error below.
        reader.nextElementContent();
        QName elementName = reader.getName();
        if (reader.getState() == XMLReader.START) {
            if (elementName.equals(RESULT_QNAME)) {
                instance.setResult((BatchServiceObject)this.batchServiceObjectSerializer.deserialize(RESULT_QNAME, reader, context));
                // Once the child serializer has consumed result, the next content must be the
                // wrapper's closing tag, so a second child makes verifyReaderState throw.
                reader.nextElementContent();
                XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
                return instance;
            }
            throw new DeserializationException("literal.unexpectedElementName", new Object[]{RESULT_QNAME, reader.getName()});
        }
        throw new DeserializationException("literal.expectedElementName", reader.getName().toString());
    }

    public void doSerializeAttributes(Object instance, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        DoServiceResponse instance1 = (DoServiceResponse)instance;
    }

    public void doSerialize(Object instance, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        DoServiceResponse instance1 = (DoServiceResponse)instance;
        // The result is handed over as is, even when null, so how a missing result is written
        // depends entirely on the delegated serializer.
        this.batchServiceObjectSerializer.serialize(instance1.getResult(), RESULT_QNAME, null, writer, context);
    }
}
