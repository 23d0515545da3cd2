// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * The type of a fault class (and the base of data object types). Its properties are the
 * non-static fields with a public getter (getX, or isX for boolean) and setter setX, where x is
 * the field name without a leading '_': the superclass's first, each class's in declaration
 * order, none of the java.* classes.
 */
class ComplexTypeImpl extends TypeImpl implements ComplexType {
   private ComplexTypeField[] _properties;

   ComplexTypeImpl(Kind kind, String wsdlName, Class<?> typeClass) {
      super(kind, wsdlName, typeClass);
   }

   /**
    * Finds the properties; called once the type is in the map, so a property may refer to it.
    */
   void init(VmodlTypeMapImpl typeMap, VmodlContext ctx) {
      List<ComplexTypeField> properties = new ArrayList<ComplexTypeField>();
      addProperties(getTypeClass(), typeMap, ctx, properties);
      _properties = properties.toArray(new ComplexTypeField[properties.size()]);
   }

   private static void addProperties(Class<?> clazz, VmodlTypeMapImpl typeMap, VmodlContext ctx,
         List<ComplexTypeField> properties) {
      if (clazz == null || clazz.getName().startsWith("java.")) {
         return;
      }
      addProperties(clazz.getSuperclass(), typeMap, ctx, properties);
      for (Field field : clazz.getDeclaredFields()) {
         String name = field.getName().startsWith("_") ? field.getName().substring(1)
               : field.getName();
         String cap = VmodlTypeMapImpl.capitalize(name);
         Method getter = findMethod(clazz, "get" + cap);
         if (getter == null && field.getType() == boolean.class) {
            getter = findMethod(clazz, "is" + cap);
         }
         Method setter = findMethod(clazz, "set" + cap, field.getType());
         VmodlType type = typeMap.getVmodlType(field.getType());
         if (!Modifier.isStatic(field.getModifiers()) && getter != null && setter != null
               && type != null) {
            properties.add(new ComplexTypeFieldImpl(ctx, name, type,
                  !field.getType().isPrimitive(), getter, setter));
         }
      }
   }

   private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
      try {
         return clazz.getMethod(name, params);
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   @Override
   public boolean isA(ComplexType other) {
      return other.getTypeClass().isAssignableFrom(getTypeClass());
   }

   @Override
   public ComplexTypeField getProperty(String name) {
      for (ComplexTypeField property : _properties) {
         if (property.getName().equals(name)) {
            return property;
         }
      }
      return null;
   }

   @Override
   public ComplexTypeField[] getProperties() {
      return _properties;
   }

   @Override
   public Object newInstance() {
      try {
         return getTypeClass().getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new InternalException("Cannot create an instance of " + getWsdlName(), e);
      }
   }
}
