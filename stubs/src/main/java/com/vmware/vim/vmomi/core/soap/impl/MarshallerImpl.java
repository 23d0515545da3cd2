// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap.impl;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.Array;
import java.util.Base64;
import java.util.Calendar;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes VMODL values as SOAP document/literal XML. Elements are unprefixed and take the default
 * namespace that the writer has in scope; xsi:type is written where the declared type is ANY or
 * the value's type is a subtype of it. The query service flavour also gives each reference an
 * xlink:href of the form urn:vmomi:type:value:serverGuid.
 */
public class MarshallerImpl implements Marshaller {

   static final String XSI_NS = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;
   static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
   private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

   private final VmodlContext _ctx;
   private final VmodlVersion _version;
   private final boolean _qs;

   public MarshallerImpl(VmodlContext ctx, VmodlVersion version, boolean qs) {
      _ctx = ctx;
      _version = version;
      _qs = qs;
   }

   @Override
   public void marshal(VmodlField field, Object value, XMLStreamWriter out)
         throws MarshallException {
      try {
         if (value != null) {
            String ns = out.getNamespaceContext().getNamespaceURI("");
            writeField(field.getWsdlName(), field.getType(), value, ns == null ? "" : ns, out);
         }
         out.flush();
      } catch (XMLStreamException e) {
         throw new MarshallException("Unable to marshal field " + field.getName(), e);
      }
   }

   @Override
   public void marshalSoapFault(Exception fault, String declaredFaultWsdlName,
                                XMLStreamWriter out) throws MarshallException {
      try {
         String ns = "urn:" + _version.getNamespace();
         out.writeStartElement(SoapHelper.SOAPENV_PREFIX, "Fault", SoapHelper.SOAPENV_NS);
         SoapHelper.declareNamespace(out, SoapHelper.SOAPENV_PREFIX, SoapHelper.SOAPENV_NS);
         out.writeStartElement("", "faultcode", "");
         out.writeCharacters(SoapHelper.SOAPENV_PREFIX + ":Server");
         out.writeEndElement();
         out.writeStartElement("", "faultstring", "");
         out.writeCharacters(fault.getMessage() == null ? "" : fault.getMessage());
         out.writeEndElement();
         out.writeStartElement("", "detail", "");
         out.writeStartElement("", declaredFaultWsdlName + "Fault", ns);
         out.writeDefaultNamespace(ns);
         VmodlType type = typeOf(fault);
         writeXsiType(type, out);
         writeContent(type, fault, ns, out);
         out.writeEndElement();
         out.writeEndElement();
         out.writeEndElement();
         out.flush();
      } catch (XMLStreamException e) {
         throw new MarshallException("Unable to marshal fault " + fault.getClass().getName(), e);
      }
   }

   /**
    * Writes a value of the declared type: one element per item for an array, else one element.
    */
   private void writeField(String name, VmodlType declared, Object value, String ns,
                           XMLStreamWriter out) throws XMLStreamException, MarshallException {
      if (declared.getKind() == VmodlType.Kind.ARRAY) {
         VmodlType component = ((VmodlArrayType) declared).getComponentType();
         for (int i = 0; i < Array.getLength(value); i++) {
            Object item = Array.get(value, i);
            if (item != null) {
               writeElement(name, component, item, ns, out);
            }
         }
      } else {
         writeElement(name, declared, value, ns, out);
      }
   }

   /**
    * Writes one element for a non-null value, with xsi:type if the declared type does not
    * tell the value's type.
    */
   private void writeElement(String name, VmodlType declared, Object value, String ns,
                             XMLStreamWriter out) throws XMLStreamException, MarshallException {
      if (value instanceof ManagedObject) {
         value = ((ManagedObject) value)._getRef();
      }
      VmodlType type = declared;
      VmodlType.Kind kind = declared.getKind();
      if (kind == VmodlType.Kind.ANY || kind == VmodlType.Kind.DATA_OBJECT
            || kind == VmodlType.Kind.FAULT) {
         type = typeOf(value);
      }
      out.writeStartElement("", name, ns);
      if (kind == VmodlType.Kind.ANY || !type.getWsdlName().equals(declared.getWsdlName())) {
         writeXsiType(type, out);
      }
      writeContent(type, value, ns, out);
      out.writeEndElement();
   }

   private VmodlType typeOf(Object value) throws MarshallException {
      VmodlType type = _ctx.getVmodlTypeMap().getDynamicVmodlType(value);
      if (type == null) {
         throw new MarshallException("Not a VMODL value: " + value.getClass().getName());
      }
      return type;
   }

   private void writeXsiType(VmodlType type, XMLStreamWriter out) throws XMLStreamException {
      String typeName = type.getWsdlName();
      if (isXsdType(type.getKind())) {
         SoapHelper.declareNamespace(out, "xsd", XSD_NS);
         typeName = "xsd:" + typeName;
      }
      SoapHelper.declareNamespace(out, "xsi", XSI_NS);
      out.writeAttribute("xsi", XSI_NS, "type", typeName);
   }

   /**
    * True for the kinds whose WSDL names are XML Schema built-in types.
    */
   static boolean isXsdType(VmodlType.Kind kind) {
      switch (kind) {
      case ANY:
      case BOOL:
      case BYTE:
      case SHORT:
      case INT:
      case LONG:
      case FLOAT:
      case DOUBLE:
      case STRING:
      case DATETIME:
      case URI:
      case BINARY:
         return true;
      default:
         return false;
      }
   }

   /**
    * Writes the attributes and content of the element just opened for a value of this type.
    */
   private void writeContent(VmodlType type, Object value, String ns, XMLStreamWriter out)
         throws XMLStreamException, MarshallException {
      switch (type.getKind()) {
      case ARRAY: {
         // An array inside ANY: its items, named by the component type
         VmodlType component = ((VmodlArrayType) type).getComponentType();
         writeField(component.getWsdlName(), type, value, ns, out);
         break;
      }
      case DATA_OBJECT:
      case FAULT:
         for (ComplexTypeField property : ((ComplexType) type).getProperties()) {
            Object propertyValue = property.get(value);
            if (propertyValue != null) {
               writeField(property.getWsdlName(), property.getType(), propertyValue, ns, out);
            }
         }
         break;
      case MOREF:
      case MANAGED_OBJECT: {
         ManagedObjectReference ref = (ManagedObjectReference) value;
         out.writeAttribute("type", ref.getType());
         if (ref.getServerGuid() != null) {
            out.writeAttribute("serverGuid", ref.getServerGuid());
         }
         if (_qs) {
            SoapHelper.declareNamespace(out, "xlink", XLINK_NS);
            out.writeAttribute("xlink", XLINK_NS, "href", "urn:vmomi:" + ref.getType() + ":"
                  + ref.getValue() + (ref.getServerGuid() == null ? "" : ":" + ref.getServerGuid()));
         }
         out.writeCharacters(ref.getValue());
         break;
      }
      case ENUM:
         out.writeCharacters(((Enum<?>) value).name());
         break;
      case FLOAT:
      case DOUBLE:
         out.writeCharacters(value.toString().replace("Infinity", "INF"));
         break;
      case DATETIME:
         out.writeCharacters(CalendarHelper.formatXsdDateTime((Calendar) value));
         break;
      case BINARY:
         out.writeCharacters(Base64.getEncoder().encodeToString(value instanceof byte[]
               ? (byte[]) value : ((BinaryImpl) value).getData()));
         break;
      default:
         // Numbers, booleans, strings, URIs, type and method names and property paths
         out.writeCharacters(value.toString());
      }
   }
}
