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

/**
 * Builds the type mapping registry the batch port uses for its literal message types.
 */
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
        // Each step pairs a Java class with an XML type QName and one serializer instance; the
        // serializer factory and the deserializer factory wrap that same object.
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "BatchServiceObject");
        ser = new BatchServiceObject_LiteralSerializer(qname,"",false);
        clazz =
            (batchServiceObjectClass == null)
                ? (batchServiceObjectClass =
                    loadClass("it.pisa.seldelor.batch.soap.stub.BatchServiceObject"))
                : batchServiceObjectClass;
        registerSerializer(mapping, clazz, qname, ser);
        // byte[] maps to xsd:base64Binary. BatchServiceObject_LiteralSerializer looks up this
        // exact pair for its byteObject field.
        qname =
            SchemaConstants
                .QNAME_TYPE_BASE64_BINARY;
        ser =
            new LiteralSimpleTypeSerializer(
                qname,
                "",
                XSDBase64BinaryEncoder.getInstance());
        clazz = (byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass;
        registerSerializer(mapping, clazz, qname, ser);
        // The doService and doServiceResponse wrappers must be registered under the QNames that
        // BatchServiceInterface_Stub._initialize asks for.
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "doServiceResponse");
        ser = new DoServiceResponse_LiteralSerializer(qname,"",false);
        clazz =
            (doServiceResponseClass == null)
                ? (doServiceResponseClass =
                    loadClass("it.pisa.seldelor.batch.soap.stub.DoServiceResponse"))
                : doServiceResponseClass;
        registerSerializer(mapping, clazz, qname, ser);
        qname =
            new QName(
                "http://192.168.111.78:8080/batch/types",
                "doService");
        ser = new DoService_LiteralSerializer(qname,"",false);
        clazz =
            (doServiceClass == null)
                ? (doServiceClass =
                    loadClass("it.pisa.seldelor.batch.soap.stub.DoService"))
                : doServiceClass;
        registerSerializer(mapping, clazz, qname, ser);

        return registry;
    }

    /**
     * The cast to Deserializer requires every registered serializer to also deserialize; one that
     * does not fails here with ClassCastException.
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

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches, filled on first use by getRegistry.
     */
    static Class batchServiceObjectClass;
    static Class byteArrayClass;
    static Class doServiceResponseClass;
    static Class doServiceClass;
}
