// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlContext;

/**
 * The type of a Java interface extending ManagedObject. Its methods are the interface's (own and
 * inherited) methods whose last parameter is a Future; a method getX(Future) is also the
 * accessor of the property x.
 */
class ManagedObjectTypeImpl extends TypeImpl implements ManagedObjectType {
   private static final Log _logger = LogFactory.getLog(ManagedObjectTypeImpl.class);

   private ManagedMethodImpl[] _methods;
   private ManagedProperty[] _properties;

   ManagedObjectTypeImpl(Class<?> moInterface) {
      super(Kind.MANAGED_OBJECT, moInterface.getSimpleName(), moInterface);
   }

   /**
    * Finds the methods and properties; called once the type is in the map.
    */
   void init(VmodlTypeMapImpl typeMap, VmodlContext ctx) {
      Method[] javaMethods = getTypeClass().getMethods();
      Arrays.sort(javaMethods, new Comparator<Method>() {
         @Override
         public int compare(Method m1, Method m2) {
            return m1.getName().compareTo(m2.getName());
         }
      });
      List<ManagedMethodImpl> methods = new ArrayList<ManagedMethodImpl>();
      List<ManagedProperty> properties = new ArrayList<ManagedProperty>();
      for (Method javaMethod : javaMethods) {
         Class<?>[] params = javaMethod.getParameterTypes();
         if (Modifier.isStatic(javaMethod.getModifiers()) || params.length == 0
               || params[params.length - 1] != Future.class) {
            continue;
         }
         ManagedMethodImpl method = ManagedMethodImpl.create(javaMethod, typeMap, ctx);
         if (method == null) {
            _logger.warn("Skipping " + javaMethod + ": a parameter or its result has no VMODL type");
            continue;
         }
         methods.add(method);
         String name = javaMethod.getName();
         if (params.length == 1 && name.startsWith("get") && name.length() > 3
               && method.getResult().getType() != null) {
            ManagedProperty property = new ManagedPropertyImpl(ctx,
                  Character.toLowerCase(name.charAt(3)) + name.substring(4),
                  method.getResult().getType(), method);
            method.setManagedProperty(property);
            properties.add(property);
         }
      }
      _methods = methods.toArray(new ManagedMethodImpl[methods.size()]);
      _properties = properties.toArray(new ManagedProperty[properties.size()]);
   }

   @SuppressWarnings("unchecked")
   @Override
   public Class<? extends ManagedObject> getTypeClass() {
      return (Class<? extends ManagedObject>) super.getTypeClass();
   }

   @Override
   public ManagedProperty getManagedProperty(Method method) {
      for (ManagedProperty property : _properties) {
         if (((ManagedMethodImpl) property.getAccessor()).matches(method)) {
            return property;
         }
      }
      return null;
   }

   @Override
   public ManagedProperty getManagedProperty(String name) {
      for (ManagedProperty property : _properties) {
         if (property.getName().equals(name)) {
            return property;
         }
      }
      return null;
   }

   @Override
   public ManagedProperty[] getManagedProperties() {
      return _properties;
   }

   @Override
   public ManagedMethod getMethod(Method method) {
      for (ManagedMethodImpl managedMethod : _methods) {
         if (managedMethod.matches(method)) {
            return managedMethod;
         }
      }
      return null;
   }

   @Override
   public ManagedMethod getWsdlMethod(String wsdlName) {
      for (ManagedMethod method : _methods) {
         if (method.getWsdlName().equals(wsdlName)) {
            return method;
         }
      }
      return null;
   }

   @Override
   public ManagedMethod[] getMethods(boolean inherited) {
      List<ManagedMethod> methods = new ArrayList<ManagedMethod>();
      for (ManagedMethod method : _methods) {
         if (inherited || method.getMethod().getDeclaringClass() == getTypeClass()) {
            methods.add(method);
         }
      }
      return methods.toArray(new ManagedMethod[methods.size()]);
   }
}
