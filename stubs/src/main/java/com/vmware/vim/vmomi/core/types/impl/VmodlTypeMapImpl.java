// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.vmware.vim.binding.impl.vmodl.DynamicPropertyImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vim.binding.vmodl.PropertyPath;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlType.Kind;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

/**
 * Derives the type of a Java class the first time it is asked for, together with the types it
 * refers to, and keeps them by class and by WSDL name.
 * <p>
 * Simple kinds have their XSD names; a primitive and its box share one type, whose type class is
 * the primitive. BINARY has two types named base64Binary: byte[] (the one found by name) and
 * Binary. Values of subclasses and implementations (a GregorianCalendar, a BinaryImpl, an enum
 * constant with a body, an object or proxy implementing a managed object interface) have the type
 * of the VMODL class or interface. DynamicProperty and DynamicPropertyImpl share the data object
 * type "DynamicProperty"; otherwise a type's name is its class's simple name.
 */
class VmodlTypeMapImpl implements VmodlTypeMap {
   private final VmodlContext _context;
   private final Map<Class<?>, VmodlType> _byClass = new HashMap<Class<?>, VmodlType>();
   private final Map<String, VmodlType> _byName = new HashMap<String, VmodlType>();

   VmodlTypeMapImpl(VmodlContext context) {
      _context = context;
      addSimple(Kind.ANY, "anyType", Object.class, null);
      addSimple(Kind.BOOL, "boolean", boolean.class, Boolean.class);
      addSimple(Kind.BYTE, "byte", byte.class, Byte.class);
      addSimple(Kind.SHORT, "short", short.class, Short.class);
      addSimple(Kind.INT, "int", int.class, Integer.class);
      addSimple(Kind.LONG, "long", long.class, Long.class);
      addSimple(Kind.FLOAT, "float", float.class, Float.class);
      addSimple(Kind.DOUBLE, "double", double.class, Double.class);
      addSimple(Kind.STRING, "string", String.class, null);
      addSimple(Kind.DATETIME, "dateTime", Calendar.class, null);
      addSimple(Kind.URI, "anyURI", URI.class, null);
      addSimple(Kind.BINARY, "base64Binary", byte[].class, null);
      addSimple(Kind.BINARY, "base64Binary", Binary.class, null);
      addSimple(Kind.TYPE_NAME, "TypeName", TypeName.class, null);
      addSimple(Kind.METHOD_NAME, "MethodName", MethodName.class, null);
      addSimple(Kind.PROPERTY_PATH, "PropertyPath", PropertyPath.class, null);
      addSimple(Kind.MOREF, "ManagedObjectReference", ManagedObjectReference.class, null);
      DataObjectTypeImpl dynamicProperty =
            new DataObjectTypeImpl("DynamicProperty", DynamicPropertyImpl.class);
      register(DynamicPropertyImpl.class, dynamicProperty);
      register(DynamicProperty.class, dynamicProperty);
      dynamicProperty.init(this, context);
      for (Class<?> clazz : new Class<?>[] { ManagedObject.class, MethodFault.class,
            RuntimeFault.class, SystemError.class, InvalidRequest.class, InvalidArgument.class,
            ManagedObjectNotFound.class, SecurityError.class }) {
         getVmodlType(clazz);
      }
   }

   private void addSimple(Kind kind, String name, Class<?> clazz, Class<?> box) {
      VmodlType type = new TypeImpl(kind, name, clazz);
      register(clazz, type);
      if (box != null) {
         register(box, type);
      }
   }

   private void register(Class<?> clazz, VmodlType type) {
      _byClass.put(clazz, type);
      if (type != null && !_byName.containsKey(type.getWsdlName())) {
         _byName.put(type.getWsdlName(), type);
      }
   }

   static String capitalize(String name) {
      return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
   }

   @Override
   public synchronized VmodlType getVmodlType(Class<?> clazz) {
      if (clazz == null) {
         return null;
      }
      if (_byClass.containsKey(clazz)) {
         return _byClass.get(clazz);
      }
      Class<?> vmodlClass = vmodlClass(clazz);
      if (vmodlClass != clazz) {
         VmodlType type = vmodlClass == null ? null : getVmodlType(vmodlClass);
         _byClass.put(clazz, type);
         return type;
      }
      if (clazz.isArray()) {
         VmodlType type = new ArrayTypeImpl(clazz, getVmodlType(clazz.getComponentType()));
         register(clazz, type);
         return type;
      } else if (clazz.isEnum()) {
         VmodlType type = new EnumTypeImpl(clazz);
         register(clazz, type);
         return type;
      } else if (clazz.isInterface() && ManagedObject.class.isAssignableFrom(clazz)) {
         ManagedObjectTypeImpl type = new ManagedObjectTypeImpl(clazz);
         register(clazz, type);
         type.init(this, _context);
         return type;
      } else if (MethodFault.class.isAssignableFrom(clazz)) {
         ComplexTypeImpl type = new ComplexTypeImpl(Kind.FAULT, clazz.getSimpleName(), clazz);
         register(clazz, type);
         type.init(this, _context);
         return type;
      } else if (DataObject.class.isAssignableFrom(clazz) && !clazz.isInterface()) {
         ComplexTypeImpl type = new DataObjectTypeImpl(clazz.getSimpleName(), clazz);
         register(clazz, type);
         type.init(this, _context);
         return type;
      }
      _byClass.put(clazz, null);
      return null;
   }

   /**
    * The class whose type a class has: itself, the VMODL class or interface it extends or
    * implements, the array class of its component's type, or null for an array of no VMODL type.
    */
   private Class<?> vmodlClass(Class<?> clazz) {
      for (Class<?> base : new Class<?>[] { Calendar.class, Binary.class, TypeName.class,
            MethodName.class }) {
         if (base.isAssignableFrom(clazz)) {
            return base;
         }
      }
      if (Enum.class.isAssignableFrom(clazz) && !clazz.isEnum() && clazz != Enum.class) {
         return clazz.getSuperclass();
      }
      if (!clazz.isInterface() && ManagedObject.class.isAssignableFrom(clazz)) {
         for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
               if (ManagedObject.class.isAssignableFrom(i)) {
                  return i;
               }
            }
         }
      }
      if (clazz.isArray()) {
         VmodlType component = getVmodlType(clazz.getComponentType());
         return component == null ? null
               : Array.newInstance(component.getTypeClass(), 0).getClass();
      }
      return clazz;
   }

   /**
    * Also finds array types of known components, by "ArrayOf" and the component's name
    * capitalised.
    */
   @Override
   public synchronized VmodlType getVmodlType(String typeName) {
      VmodlType type = _byName.get(typeName);
      if (type == null && typeName.startsWith("ArrayOf")) {
         String componentName = typeName.substring("ArrayOf".length());
         VmodlType component = getVmodlType(componentName);
         if (component == null && !componentName.isEmpty()) {
            component = getVmodlType(Character.toLowerCase(componentName.charAt(0))
                  + componentName.substring(1));
         }
         if (component != null) {
            type = getVmodlType(Array.newInstance(component.getTypeClass(), 0).getClass());
         }
      }
      return type;
   }

   @Override
   public synchronized VmodlType getLoadedVmodlType(String wsdlName) {
      return _byName.get(wsdlName);
   }

   @Override
   public VmodlType getDynamicVmodlType(Object value) {
      return value == null ? null : getVmodlType(value.getClass());
   }
}
