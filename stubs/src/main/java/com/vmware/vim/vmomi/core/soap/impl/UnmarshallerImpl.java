// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap.impl;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.impl.vmodl.MethodNameImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.PropertyPath;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads what MarshallerImpl writes. Elements are matched by local name; xsi:type (its local
 * part) picks the type of ANY values and of data object and fault subtypes, and is ignored
 * elsewhere.
 */
public class UnmarshallerImpl implements Unmarshaller {

   private final VmodlContext _ctx;

   /**
    * Every type is visible in every version, so the version does not change what is read.
    */
   public UnmarshallerImpl(VmodlContext ctx, VmodlVersion version) {
      _ctx = ctx;
   }

   @Override
   public Object unmarshal(VmodlField field, XMLStreamReader in)
         throws XMLStreamException, UnmarshallException {
      if (in.getEventType() == XMLStreamConstants.START_DOCUMENT) {
         in.nextTag();
      }
      try {
         if (field.getType().getKind() == VmodlType.Kind.ARRAY) {
            return readItems((VmodlArrayType) field.getType(), in.getLocalName(), in);
         }
         return readElement(field.getType(), in);
      } catch (IllegalArgumentException e) {
         throw new UnmarshallException("Invalid value for field " + field.getName(), e);
      }
   }

   /**
    * Reads the consecutive elements of this name (any name if null) as the items of an array;
    * leaves the reader on the first START_ELEMENT or END_ELEMENT after them.
    */
   private Object readItems(VmodlArrayType type, String name, XMLStreamReader in)
         throws XMLStreamException, UnmarshallException {
      List<Object> items = new ArrayList<Object>();
      while (in.isStartElement() && (name == null || name.equals(in.getLocalName()))) {
         items.add(readElement(type.getComponentType(), in));
         in.nextTag();
      }
      Object array = type.newInstance(items.size());
      for (int i = 0; i < items.size(); i++) {
         Array.set(array, i, items.get(i));
      }
      return array;
   }

   /**
    * Reads the element at the reader's START_ELEMENT as a value of the declared type; leaves the
    * reader on its END_ELEMENT.
    */
   private Object readElement(VmodlType declared, XMLStreamReader in)
         throws XMLStreamException, UnmarshallException {
      if ("true".equals(in.getAttributeValue(MarshallerImpl.XSI_NS, "nil"))) {
         in.getElementText();
         return null;
      }
      VmodlType type = declared;
      VmodlType.Kind kind = declared.getKind();
      String xsiType = in.getAttributeValue(MarshallerImpl.XSI_NS, "type");
      if (xsiType != null && (kind == VmodlType.Kind.ANY || kind == VmodlType.Kind.DATA_OBJECT
            || kind == VmodlType.Kind.FAULT)) {
         type = _ctx.getVmodlTypeMap().getVmodlType(xsiType.substring(xsiType.indexOf(':') + 1));
         if (type == null) {
            throw new UnmarshallException("Unknown type " + xsiType);
         }
      }
      switch (type.getKind()) {
      case ARRAY:
         in.nextTag();
         return readItems((VmodlArrayType) type, null, in);
      case DATA_OBJECT:
      case FAULT:
         return readComplex((ComplexType) type, in);
      case MOREF:
      case MANAGED_OBJECT: {
         String moType = in.getAttributeValue(null, "type");
         String serverGuid = in.getAttributeValue(null, "serverGuid");
         return new ManagedObjectReference(moType, in.getElementText().trim(), serverGuid);
      }
      default:
         return parse(type, in.getElementText());
      }
   }

   private Object readComplex(ComplexType type, XMLStreamReader in)
         throws XMLStreamException, UnmarshallException {
      Object result = type.newInstance();
      in.nextTag();
      while (in.isStartElement()) {
         ComplexTypeField property = findProperty(type, in.getLocalName());
         Object value;
         if (property.getType().getKind() == VmodlType.Kind.ARRAY) {
            value = readItems((VmodlArrayType) property.getType(), in.getLocalName(), in);
         } else {
            value = readElement(property.getType(), in);
            in.nextTag();
         }
         if (value != null) {
            property.set(result, value);
         }
      }
      return result;
   }

   private static ComplexTypeField findProperty(ComplexType type, String wsdlName)
         throws UnmarshallException {
      for (ComplexTypeField property : type.getProperties()) {
         if (property.getWsdlName().equals(wsdlName)) {
            return property;
         }
      }
      throw new UnmarshallException(String.format("Type %s has no property %s",
            type.getWsdlName(), wsdlName));
   }

   /**
    * Parses the XML Schema lexical form of a simple value; an ANY value without xsi:type is a
    * string.
    *
    * @throws IllegalArgumentException if the text is not of the type
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   private static Object parse(VmodlType type, String text) {
      String trimmed = text.trim();
      switch (type.getKind()) {
      case BOOL:
         return "true".equals(trimmed) || "1".equals(trimmed);
      case BYTE:
         return Byte.valueOf(trimmed);
      case SHORT:
         return Short.valueOf(trimmed);
      case INT:
         return Integer.valueOf(trimmed);
      case LONG:
         return Long.valueOf(trimmed);
      case FLOAT:
         return Float.valueOf(trimmed.replace("INF", "Infinity"));
      case DOUBLE:
         return Double.valueOf(trimmed.replace("INF", "Infinity"));
      case DATETIME:
         return CalendarHelper.parseXsdDateTime(trimmed);
      case URI:
         return URI.create(trimmed);
      case BINARY: {
         byte[] data = Base64.getMimeDecoder().decode(trimmed);
         return type.getTypeClass() == Binary.class ? new BinaryImpl(data) : data;
      }
      case TYPE_NAME:
         return new TypeNameImpl(trimmed);
      case METHOD_NAME:
         return new MethodNameImpl(trimmed);
      case PROPERTY_PATH:
         return new PropertyPath(trimmed);
      case ENUM:
         return Enum.valueOf((Class) type.getTypeClass(), trimmed);
      default:
         return text;
      }
   }
}
