/*
 * Converts BatchServiceObject to and from literal XML with three child elements in a fixed order:
 * byteObject as base64Binary, integerInfo as int and stringInfo as string. initialize must run
 * before either direction to fetch the three member serializers from the registry. doSerialize
 * writes the members in that order and doDeserialize demands exactly that order, so a message
 * written here can be read back here.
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
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class BatchServiceObject_LiteralSerializer extends LiteralObjectSerializerBase implements Initializable {

    /**
     * Member element names have an empty namespace, so they appear unqualified in the XML.
     */
    private static final QName byteObjectQName = new QName("", "byteObject");
    private static final QName base64BinaryTypeQName = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
    private CombinedSerializer byteArraySerializer;
    private static final QName integerInfoQName = new QName("", "integerInfo");
    private static final QName intTypeQName = SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer integerSerializer;
    private static final QName stringInfoQName = new QName("", "stringInfo");
    private static final QName stringTypeQName = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer stringSerializer;

    /**
     * The two-argument form sets encodeType to false.
     */
    public BatchServiceObject_LiteralSerializer(QName type, String encodingStyle)
    {
	this(type, encodingStyle, false);
    }
    
        public BatchServiceObject_LiteralSerializer(QName type, String encodingStyle, boolean encodeType)
        {
            super(type, true, encodingStyle, encodeType);
        }

        /**
         * The three member serializers are null until this runs. Each is looked up under the empty
         * encoding style by Java class and XML type.
         */
        public void initialize(InternalTypeMappingRegistry registry) throws Exception {
            byteArraySerializer = (CombinedSerializer)registry.getSerializer(java.lang.String.valueOf(""), byte[].class, base64BinaryTypeQName);
            integerSerializer = (CombinedSerializer)registry.getSerializer(java.lang.String.valueOf(""), java.lang.Integer.class, intTypeQName);
            stringSerializer = (CombinedSerializer)registry.getSerializer(java.lang.String.valueOf(""), java.lang.String.class, stringTypeQName);
        }

        /**
         * Reads the members strictly in order, and for each one the reader must be on a start
         * element with the expected name. For example, if integerInfo came first, the name check
         * fails with unexpectedElementName, giving byteObject as expected and integerInfo as
         * found. If a member is missing and the parent element closes, the state check fails with
         * expectedElementName.
         */
        public Object doDeserialize(XMLReader reader, SOAPDeserializationContext context)
            throws Exception
        {
            it.pisa.seldelor.batch.soap.stub.BatchServiceObject instance = new it.pisa.seldelor.batch.soap.stub.BatchServiceObject();
            Object member = null;
            QName elementName = null;
            reader.nextElementContent();
            elementName = reader.getName();
            if(reader.getState() != XMLReader.START)
                throw new DeserializationException("literal.expectedElementName", reader.getName().toString());
            if(!elementName.equals(byteObjectQName))
                throw new DeserializationException("literal.unexpectedElementName", new Object[] {
                    byteObjectQName, reader.getName()
                });
            member = byteArraySerializer.deserialize(byteObjectQName, reader, context);
            instance.setByteObject((byte[])member);
            reader.nextElementContent();
            elementName = reader.getName();
            if(reader.getState() != XMLReader.START)
                throw new DeserializationException("literal.expectedElementName", reader.getName().toString());
            if(!elementName.equals(integerInfoQName))
                throw new DeserializationException("literal.unexpectedElementName", new Object[] {
                    integerInfoQName, reader.getName()
                });
            member = integerSerializer.deserialize(integerInfoQName, reader, context);
            instance.setIntegerInfo((Integer)member);
            reader.nextElementContent();
            elementName = reader.getName();
            if(reader.getState() != XMLReader.START)
                throw new DeserializationException("literal.expectedElementName", reader.getName().toString());
            if(!elementName.equals(stringInfoQName))
                throw new DeserializationException("literal.unexpectedElementName", new Object[] {
                    stringInfoQName, reader.getName()
                });
            member = stringSerializer.deserialize(stringInfoQName, reader, context);
            instance.setStringInfo((String)member);
            // After stringInfo the next event must be the end of the enclosing element, so any
            // extra trailing child makes verifyReaderState fail.
            reader.nextElementContent();
            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
            return instance;
        }

        public void doSerializeAttributes(Object instance, XMLWriter writer, SOAPSerializationContext context)
            throws Exception
        {
            it.pisa.seldelor.batch.soap.stub.BatchServiceObject instanceCast = (it.pisa.seldelor.batch.soap.stub.BatchServiceObject)instance;
        }

        /**
         * Writes each member through its type serializer, in the same order that doDeserialize
         * expects.
         */
        public void doSerialize(Object instance, XMLWriter writer, SOAPSerializationContext context)
            throws Exception
        {
            it.pisa.seldelor.batch.soap.stub.BatchServiceObject instanceCast = (it.pisa.seldelor.batch.soap.stub.BatchServiceObject)instance;
            byteArraySerializer.serialize(instanceCast.getByteObject(), byteObjectQName, null, writer, context);
            integerSerializer.serialize(instanceCast.getIntegerInfo(), integerInfoQName, null, writer, context);
            stringSerializer.serialize(instanceCast.getStringInfo(), stringInfoQName, null, writer, context);
        }
    
}
