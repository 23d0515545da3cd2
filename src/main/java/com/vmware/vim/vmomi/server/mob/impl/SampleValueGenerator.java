/*
 * Builds placeholder values for VMODL fields and renders them as text for a request template.
 * generateSampleValue calls generateAny at depth 0, which switches on the field's type kind.
 * Scalar kinds get fixed constants, arrays go through generateArray, and data objects and faults
 * go through generateComplexObject; both of those call back into generateAny one level deeper.
 * Kinds that isPrimitive accepts are returned through toString, while all others are marshalled to
 * indented XML using the configured version, indent and newline. The sample constants are static
 * and shared by every instance, and the only per-instance state is the constructor arguments.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.impl.vmodl.MethodNameImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vim.binding.vmodl.PropertyPath;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlEnumType;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.impl.VmodlFieldImpl;
import com.vmware.vim.vmomi.core.util.XMLPrettyPrinterFactory;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates corresponding sample XML for a VMODL type
 */
public class SampleValueGenerator {

   private static final Log LOG =
      LogFactory.getLog(SampleValueGenerator.class.getName());

   private static final String SAMPLE_STRING = "Sample";
   private static final String SAMPLE_ANY = "ANY";
   private static final PropertyPath SAMPLE_PROPERTY_PATH =
      new PropertyPath("Property.Path");
   /**
    * Set in a static block because the URI constructor throws the checked URISyntaxException,
    * which a plain field initializer cannot catch; a failure becomes ExceptionInInitializerError
    * when the class loads.
    */
   private static final URI SAMPLE_URI;
   static {
      try {
         SAMPLE_URI = new URI("http://example.com/path");
      } catch (URISyntaxException e) {
         throw new ExceptionInInitializerError(e);
      }
   }
   /**
    * Four fixed bytes used as the value of every BINARY field.
    */
   private static final Binary SAMPLE_BINARY =
      new BinaryImpl(new byte[] { (byte) 0xDE, (byte) 0xAD, (byte) 0xC0, (byte) 0xDE });
   /**
    * These single-element arrays are returned as they are for arrays of primitive kinds, so every
    * call hands out the same instance and a change to an element would show up in every later
    * sample.
    */
   private static final boolean[] SAMPLE_BOOLEAN_ARRAY = new boolean[] { false };
   private static final int[] SAMPLE_INT_ARRAY = new int[] { 42 };
   private static final byte[] SAMPLE_BYTE_ARRAY = new byte[] { 42 };
   private static final double[] SAMPLE_DOUBLE_ARRAY = new double[] { 42 };
   private static final float[] SMAPLE_FLOAT_ARRAY = new float[] { 42 };
   private static final short[] SMAPLE_SHORT_ARRAY = new short[] { 42 };
   private static final long[] SMAPLE_LONG_ARRAY = new long[] { 42 };
   private static final MethodName SAMPLE_METHOD_NAME =
      new MethodNameImpl("MethodName");
   private static final TypeName SAMPLE_TYPE_NAME =
      new TypeNameImpl("TypeName");

   /**
    * The version picks the marshaller, indent and newline go to the pretty printer, and the
    * context creates both the marshaller and the element fields used for arrays.
    */
   private final VmodlVersion _version;
   private final String _indent;
   private final String _newLine;
   private final VmodlContext _context;

   /**
    * Generates a sample value for <code>VmodlType</code>s to be used as a placeholder
    * in the MOB send request template.
    *
    * @param version The VMODL version.
    * @param indent The indent to use when marshalling data objects
    * @param newLine The newline to use when marshalling data objects
    */
   @Deprecated
   public SampleValueGenerator(VmodlVersion version, String indent, String newLine) {
      this(version, indent, newLine, VmodlContext.getContext()); // use the default context
   }

   /**
    * Generates a sample value for <code>VmodlType</code>s to be used as a placeholder
    * in the MOB send request template.
    *
    * @param version The VMODL version.
    * @param indent The indent to use when marshalling data objects
    * @param newLine The newline to use when marshalling data objects
    * @param context The VMODL context
    *
    */
   public SampleValueGenerator(VmodlVersion version, String indent, String newLine,
         VmodlContext context) {
      _version = version;
      _indent = indent;
      _newLine = newLine;
      _context = context;
   }

   /**
    * Generates a sample value for a <code>VmodlField</code>.
    *
    * @param field The <code>VmodlField</code>.
    * @return Sample field value.
    */
   public String generateSampleValue(VmodlField field) {
      try {
         Object value = generateAny(field, 0);
         // For these kinds the value's toString is the whole sample, e.g. an INT field yields "42"
         // and a STRING field yields "Sample".
         if (isPrimitive(field.getType())) {
            return value.toString();
         } else {
            StringWriter writer = new StringWriter();

            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            // Namespace repairing lets the writer declare any prefixes the marshaller uses, so the
            // marshalled fragment stands on its own.
            factory.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, true);
            XMLStreamWriter output =
               XMLPrettyPrinterFactory.createXMLStreamWriter(
                  factory.createXMLStreamWriter(writer), _indent, _newLine);
            Marshaller marshaller = _context.createMarshaller(_version);
            // Output reaches the StringWriter through the pretty printer, so writer.toString()
            // below holds the indented XML.
            marshaller.marshal(field, value, output);

            return writer.toString();
         }
      } catch (Exception e) {
         // Any failure, such as an unsupported kind or an enum with no constants, is logged and
         // returned as text starting with "Error: " instead of being thrown, so callers always get
         // a string.
         LOG.error(String.format("Error generating sample value for field %s of type %s",
            field.getName(), field.getType()), e);
         return "Error: " + e;
      }
   }

   /**
    * Splits kinds into those rendered through toString and those that need XML; MOREF counts as
    * non-primitive even though its sample is a single reference. Any kind not listed throws
    * InternalException, which generateSampleValue turns into an error string.
    */
   private boolean isPrimitive(VmodlType type) {
      switch (type.getKind()) {
      case BOOL:
      case INT:
      case BYTE:
      case DOUBLE:
      case FLOAT:
      case SHORT:
      case LONG:
      case STRING:
      case TYPE_NAME:
      case METHOD_NAME:
      case PROPERTY_PATH:
      case ANY:
      case ENUM:
      case DATETIME:
      case URI:
      case BINARY:
         return true;
      case MOREF:
      case ARRAY:
      case FAULT: // It's complex
      case DATA_OBJECT:
         return false;
      default:
         throw new InternalException(String.format("Unsupported type kind %s",
            type.getKind()));
      }
   }

   /**
    * Returns the sample object for one field by its type kind; depth is only passed on to arrays
    * and complex objects, which use it to limit optional nesting.
    */
   private Object generateAny(VmodlField field, int depth) {
      VmodlType type = field.getType();
      switch (type.getKind()) {
      case BOOL:
         return Boolean.FALSE;
      case INT:
         return 42;
      case BYTE:
         return (byte) 42;
      case DOUBLE:
         return (double) 42;
      case FLOAT:
         return (float) 42;
      case SHORT:
         return (short) 42;
      case LONG:
         return (long) 42;
      case STRING:
         return SAMPLE_STRING;
      case TYPE_NAME:
         return SAMPLE_TYPE_NAME;
      case METHOD_NAME:
         return SAMPLE_METHOD_NAME;
      case PROPERTY_PATH:
         return SAMPLE_PROPERTY_PATH;
      case ANY:
         return SAMPLE_ANY;
      case ENUM: {
         VmodlEnumType enumType = (VmodlEnumType) type;
         // Takes the first declared constant of the enum class; an enum with no constants would
         // index past the end, and that exception comes back as an error string.
         return enumType.getTypeClass().getEnumConstants()[0];
      }
      case DATETIME:
         // Uses the current time, so DATETIME samples differ from call to call.
         return Calendar.getInstance();
      case URI:
         return SAMPLE_URI;
      case BINARY:
         return SAMPLE_BINARY;
      case MOREF: {
         // The reference type is the WSDL name of the field's managed object type; the id and
         // server values are fixed text.
         ManagedObjectReference ref =
            new ManagedObjectReference(field.getManagedObjectType().getWsdlName(), "MOID",
               "Server GUID");
         return ref;
      }
      case ARRAY:
         return generateArray(field, depth);
      case FAULT:
      case DATA_OBJECT:
         return generateComplexObject(field, depth);
      default:
         throw new InternalException(String.format("Unsupported type kind %s",
            type.getKind()));
      }
   }

   /**
    * Creates an empty instance of the field's data object or fault type and fills its properties.
    * depth is the object's own nesting level. At depths 0 to 3, optional properties are filled as
    * well; from depth 4 on, only required ones are. For example, a top-level object fills its
    * optional children at depth 1, but a child created at depth 4 gets only its required
    * properties.
    */
   private Object generateComplexObject(VmodlField field, int depth) {
      ComplexType doType = (ComplexType) field.getType();
      Object obj = doType.newInstance();
      for (ComplexTypeField doField : doType.getProperties()) {
         String name = doField.getName();
         // Optional fields are filled only up to a fixed depth, and optional
         // dynamic properties are always skipped
         if (!doField.isOptional() || depth <= 3) {
            if (!doField.isOptional()
                  || !("dynamicProperty".equals(name) || "dynamicType".equals(name))) {
               // Children are generated one level deeper, which is what eventually stops the
               // optional nesting.
               Object val = generateAny(doField, depth + 1);
               doField.set(obj, val);
            }
         }
      }
      return obj;
   }

   /**
    * Builds a one-element sample array for an ARRAY field. Primitive component kinds reuse the
    * static arrays. Every other kind gets an element field of the component type, whose value
    * comes from generateAny one level deeper.
    */
   private Object generateArray(VmodlField field, int depth) {
      VmodlType type = field.getType();
      VmodlType compType = ((VmodlArrayType) type).getComponentType();
      switch (compType.getKind()) {
      case BOOL:
         return SAMPLE_BOOLEAN_ARRAY;
      case INT:
         return SAMPLE_INT_ARRAY;
      case BYTE:
         return SAMPLE_BYTE_ARRAY;
      case DOUBLE:
         return SAMPLE_DOUBLE_ARRAY;
      case FLOAT:
         return SMAPLE_FLOAT_ARRAY;
      case SHORT:
         return SMAPLE_SHORT_ARRAY;
      case LONG:
         return SMAPLE_LONG_ARRAY;
      case STRING:
      case TYPE_NAME:
      case METHOD_NAME:
      case PROPERTY_PATH:
      case ANY:
      case ENUM:
      case DATETIME:
      case URI:
      case BINARY:
      case MOREF:
      case FAULT:
      case DATA_OBJECT:
         try {
            VmodlFieldImpl compField = new VmodlFieldImpl(_context);
            compField.setType(compType);
            // The element field has no managed object type of its own, so for reference elements
            // the class name is copied from the outer array field, and generateAny's MOREF case
            // then reads it.
            if (compType.getKind() == VmodlType.Kind.MOREF) {
               String moClazz =
                     field.getManagedObjectType().getTypeClass().getName();
               compField.setManagedObjectClassName(moClazz);
            }
            Object[] array =
               (Object[]) Array.newInstance(compType.getTypeClass(), 1);
            array[0] = generateAny(compField, depth + 1);
            return array;
         } catch (Exception e) {
            // Any failure while building the element is rethrown as InternalException naming the
            // outer field.
            throw new InternalException(String.format(
               "Unable to generate array for field %1$s", field.getName()), e);
         }
      default:
         throw new InternalException(String.format(
            "Unsupported array component type kind %s", compType.getKind()));
      }
   }
}
