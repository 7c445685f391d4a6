/*
 * Builds the type mapping registry used by BATCHInterface_Impl. Starting from the standard
 * registry, it takes the mapping for the empty encoding style and registers four Java-to-XML
 * bindings: BatchServiceObject, byte arrays as base64Binary, DoServiceResponse and DoService. Each
 * binding uses one serializer object for both directions through registerSerializer.
 */
package it.pisa.seldelor.batch.soap.stub;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.literal.LiteralSimpleTypeSerializer;
import com.sun.xml.rpc.encoding.simpletype.XSDBase64BinaryEncoder;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class BATCHInterface_SerializerRegistry
    implements SerializerConstants {

    public TypeMappingRegistry getRegistry() {

        // standard type mapping registry

        TypeMappingRegistry registry =
            BasicService
                .createStandardTypeMappingRegistry();
        registry.getTypeMapping("http://www.w3.org/2002/06/soap-encoding");
        registry.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");

        // start type mapping

        TypeMapping mapping = registry.getTypeMapping("");
        QName qname = null;
        Class clazz = null;
        Serializer ser = null;
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "BatchServiceObject");
        // The last argument turns off writing the XML type of the element.
        ser = new BatchServiceObject_LiteralSerializer(qname,"",false);
        clazz = BatchServiceObject.class;
        registerSerializer(mapping, clazz, qname, ser);
        qname =
            SchemaConstants
                .QNAME_TYPE_BASE64_BINARY;
        ser =
            new LiteralSimpleTypeSerializer(
                qname,
                "",
                XSDBase64BinaryEncoder.getInstance());
        // Byte arrays map to xsd:base64Binary, the pairing that
        // BatchServiceObject_LiteralSerializer requests for its byteObject member.
        clazz = byte[].class;
        registerSerializer(mapping, clazz, qname, ser);
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "doServiceResponse");
        ser = new DoServiceResponse_LiteralSerializer(qname,"",false);
        clazz = DoServiceResponse.class;
        registerSerializer(mapping, clazz, qname, ser);
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "doService");
        ser = new DoService_LiteralSerializer(qname,"",false);
        clazz = DoService.class;
        registerSerializer(mapping, clazz, qname, ser);

        return registry;
    }

    /**
     * Wraps the same serializer in singleton serializer and deserializer factories. Because of the
     * cast, every serializer passed here must also implement Deserializer, or registration throws
     * a ClassCastException.
     */
    private static void registerSerializer(
        TypeMapping mapping,
        Class clazz,
        QName qname,
        Serializer ser) {
        mapping.register(
            clazz,
            qname,
            new SingletonSerializerFactory(ser),
            new SingletonDeserializerFactory((Deserializer) ser));
    }
}
