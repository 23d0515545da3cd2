// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * The reference of a managed object: the WSDL name of its type, its id and its server's GUID.
 */
public class ManagedObjectReference {
   private final String _type;
   private final String _value;
   private final String _serverGuid;

   /**
    * @param serverGuid may be null
    */
   public ManagedObjectReference(String type, String value, String serverGuid) {
      _type = type;
      _value = value;
      _serverGuid = serverGuid;
   }

   public String getType() {
      return _type;
   }

   public String getValue() {
      return _value;
   }

   public String getServerGuid() {
      return _serverGuid;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ManagedObjectReference)) {
         return false;
      }
      ManagedObjectReference other = (ManagedObjectReference) o;
      return eq(_type, other._type) && eq(_value, other._value)
            && eq(_serverGuid, other._serverGuid);
   }

   private static boolean eq(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }

   @Override
   public int hashCode() {
      return java.util.Arrays.hashCode(new Object[] { _type, _value, _serverGuid });
   }

   @Override
   public String toString() {
      return _type + ":" + _value + (_serverGuid == null ? "" : ":" + _serverGuid);
   }
}
