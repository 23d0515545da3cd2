// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

/**
 * A method of a managed object type, from its Java form void name(P1 p1, .., Future&lt;R&gt;): the
 * WSDL name is the Java name capitalised, the parameters are named as compiled (-parameters),
 * the result "returnval" has R's type (none for Void), the faults are the MethodFault classes of
 * the throws clause.
 */
class ManagedMethodImpl implements ManagedMethod {
   private static final String RESULT_NAME = "returnval";

   private final Method _method;
   private final VmodlField[] _parameters;
   private final VmodlField _result;
   private final VmodlType[] _faults;
   private ManagedProperty _property;

   private ManagedMethodImpl(Method method, VmodlField[] parameters, VmodlField result,
         VmodlType[] faults) {
      _method = method;
      _parameters = parameters;
      _result = result;
      _faults = faults;
   }

   /**
    * The method for this Java method, or null if a parameter or the result has no VMODL type.
    */
   static ManagedMethodImpl create(Method method, VmodlTypeMapImpl typeMap, VmodlContext ctx) {
      Parameter[] javaParams = method.getParameters();
      VmodlField[] parameters = new VmodlField[javaParams.length - 1];
      for (int i = 0; i < parameters.length; i++) {
         VmodlType type = typeMap.getVmodlType(javaParams[i].getType());
         if (type == null) {
            return null;
         }
         parameters[i] = new VmodlFieldImpl(ctx, javaParams[i].getName(), type,
               !javaParams[i].getType().isPrimitive());
      }
      Class<?> resultClass = resultClass(javaParams[parameters.length].getParameterizedType());
      VmodlType resultType = null;
      if (resultClass != Void.class) {
         resultType = resultClass == null ? null : typeMap.getVmodlType(resultClass);
         if (resultType == null) {
            return null;
         }
      }
      List<VmodlType> faults = new ArrayList<VmodlType>();
      for (Class<?> exception : method.getExceptionTypes()) {
         if (MethodFault.class.isAssignableFrom(exception)) {
            faults.add(typeMap.getVmodlType(exception));
         }
      }
      return new ManagedMethodImpl(method, parameters,
            new VmodlFieldImpl(ctx, RESULT_NAME, resultType, true),
            faults.toArray(new VmodlType[faults.size()]));
   }

   /**
    * R of Future&lt;R&gt;: Object for a raw Future or a type variable, null for a generic array.
    */
   private static Class<?> resultClass(Type futureType) {
      if (!(futureType instanceof ParameterizedType)) {
         return Object.class;
      }
      Type result = ((ParameterizedType) futureType).getActualTypeArguments()[0];
      if (result instanceof WildcardType) {
         result = ((WildcardType) result).getUpperBounds()[0];
      }
      if (result instanceof ParameterizedType) {
         result = ((ParameterizedType) result).getRawType();
      }
      if (result instanceof Class) {
         return (Class<?>) result;
      }
      return result instanceof java.lang.reflect.TypeVariable ? Object.class : null;
   }

   void setManagedProperty(ManagedProperty property) {
      _property = property;
   }

   /**
    * True for the asynchronous Java form of this method and for its synchronous form (the same
    * name and parameters without the Future).
    */
   boolean matches(Method method) {
      if (!method.getName().equals(_method.getName())) {
         return false;
      }
      Class<?>[] params = _method.getParameterTypes();
      Class<?>[] other = method.getParameterTypes();
      return Arrays.equals(params, other)
            || Arrays.equals(Arrays.copyOf(params, params.length - 1), other);
   }

   @Override
   public String getName() {
      return _method.getName();
   }

   @Override
   public String getWsdlName() {
      return VmodlTypeMapImpl.capitalize(_method.getName());
   }

   @Override
   public Method getMethod() {
      return _method;
   }

   @Override
   public VmodlField[] getParameters() {
      return _parameters;
   }

   @Override
   public VmodlField getResult() {
      return _result;
   }

   @Override
   public VmodlType getFault(String faultWsdlName) {
      for (VmodlType fault : _faults) {
         if (fault.getWsdlName().equals(faultWsdlName)) {
            return fault;
         }
      }
      return null;
   }

   @Override
   public VmodlType[] getFaults() {
      return _faults;
   }

   @Override
   public ManagedProperty getManagedProperty() {
      return _property;
   }

   @Override
   public boolean isVisible(VmodlVersion version) {
      return true;
   }

   @Override
   public boolean isInternal() {
      return false;
   }

   @Override
   public String getPrivilegeId() {
      return null;
   }

   @Override
   public String toString() {
      return getWsdlName();
   }
}
