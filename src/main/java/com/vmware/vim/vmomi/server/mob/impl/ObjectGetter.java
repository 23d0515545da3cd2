/*
 * Resolves a dotted property path such as a.b["k"].c[2] to a value, starting at a managed object.
 * getObjectAtPath splits the path on dots. It reads the first segment by invoking the managed
 * property's accessor through the local client with the stored version and session. Each later
 * segment is read directly from a complex type field of the previous value. Any segment may carry
 * a bracketed key, which picks an array element by its "key" property, and every failure is logged
 * and yields null, which ends the walk.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gets an object given a path and a managed object 
 */
public class ObjectGetter {
   /**
    * Version, session and local client are fixed for the life of a getter and are used only for
    * accessor calls; the context supplies the type map that finds each value's dynamic type.
    */
   private static Log _logger = LogFactory.getLog(ObjectGetter.class);
   private LocalClient _localClient;
   private VmodlVersion _version;
   private Session _session;
   private final VmodlContext _context;
   
   public ObjectGetter(LocalClient localClient, VmodlVersion version, Session session, VmodlContext context) {
     _localClient = localClient;
     _version = version;
     _session = session;
     _context = context;
   }
   
   /**
    * One path segment split into its property name and an optional key: a String for a quoted key,
    * an Integer for a numeric key, and null when the segment has no brackets.
    */
   private static class ParsedProperty {
      private String baseProp;
      private Object key;
   }
    
   /**
    * Examples: items["k7"] gives base "items" and key "k7"; items[3] gives base "items" and
    * Integer 3; name gives base "name" and no key. The method returns null when the bracket text
    * is neither quoted nor an integer, as in items[x].
    */
   private ParsedProperty parseProperty(String prop) {
      ParsedProperty result = new ParsedProperty();
      
      // The quoted form is checked first because it also contains a plain "[".
      if (prop.indexOf("[\"") != -1) {
         result.baseProp = prop.substring(0, prop.indexOf("["));
         result.key = prop.substring(prop.indexOf("[") + 2, prop.indexOf("\"]"));
      } else if (prop.indexOf("[") != -1) {
         // array and integer key
         result.baseProp = prop.substring(0, prop.indexOf("["));
         try {
            result.key = new Integer(prop.substring(prop.indexOf("[") + 1, prop.indexOf("]")));
         } catch (NumberFormatException e) {
            return null; // neither quoted nor an integer: no such item
         }
      } else {
         result.baseProp = prop;      
         result.key = null;
      } 
      
      return result;
   }
   
   /**
    * If no item with the given key is found, returns null.
    * 
    */
   private Object findItemWithKey(Object array, Object key) {
      if (array == null || !array.getClass().isArray()) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Object is not an array");
         }         
         return null;
      }
      
      int length = Array.getLength(array);
      for (int i = 0; i < length; i++) {
         Object item = Array.get(array, i);
         VmodlType itemType = _context.getVmodlTypeMap().getDynamicVmodlType(item);
         Object itemKey;
         try {
            // Each item is expected to be a complex type with a "key" property. If the lookup or
            // the cast fails for one item, the whole search ends with null rather than skipping
            // that item.
            itemKey = ((ComplexType) itemType).getProperty("key").get(item);
         } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
               _logger.error(String.format("Cannot get value from %s at path 'key'", itemType.getWsdlName()), e);
            }
            return null;
         }
         
         if (key.equals(itemKey)) {
            return item;
         } else if (itemKey instanceof ManagedObjectReference &&
               key.equals(((ManagedObjectReference) itemKey).getValue())) {
            return item;
         }
      }
      
      if (_logger.isErrorEnabled()) {
         _logger.error("Could not find object in array with key " + key);
      }
      
      return null;
   }
   
   /**
    * Reads one segment from a managed object: it looks up the managed property by its base name,
    * calls that property's getter with no arguments through the local client, and reads the value
    * back from the future. Unknown types, unparseable segments, missing properties and invocation
    * errors all return null after logging.
    */
   private Object getPropertyFromManagedObject(ManagedObject mObject, String prop) {
      ManagedObjectType moType = (ManagedObjectType) _context.getVmodlTypeMap().getDynamicVmodlType(mObject);
      
      if (moType == null) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Requested managed object is not a VMODL type");
         }         
         return null;
      }
      
      ParsedProperty parsedProp = parseProperty(prop);
      if (parsedProp == null) {
         return null;
      }
            
      ManagedProperty p = moType.getManagedProperty(parsedProp.baseProp);
      if (p == null) {
         if (_logger.isErrorEnabled()) {
            _logger.error(String.format("No property in type %s at path %s", 
                  moType.getWsdlName(), parsedProp.baseProp));
         }
         return null;
      }
      ManagedMethod getter = p.getAccessor();
      Future<Object> f = new BlockingFuture<Object>();
      
      Object obj;
      try {
         _localClient.invoke(mObject, getter, new Object[]{}, _version, _session, f);
         obj = f.get();
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Cannot get value from " + moType.getWsdlName() + " at path " + parsedProp.baseProp, e);
         }         
         return null;
      }
      // A key on the segment means the property value must be an array to search.
      if (parsedProp.key != null) {
         return findItemWithKey(obj, parsedProp.key);
      }

      return obj;
   }
   
   /**
    * Works like the managed-object case, but reads the field value from the complex type directly,
    * with no server call. Errors while looking up or reading the field are logged and give null.
    */
   private Object getPropertyFromComplexObject(Object cObject, String prop) {
      VmodlType type = _context.getVmodlTypeMap().getDynamicVmodlType(cObject);

      if (type == null || !(type instanceof ComplexType)) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Requested complex object is not a VMODL type");
         }                  
         return null;
      }
      ComplexType cType = (ComplexType)type;
      ParsedProperty parsedProp = parseProperty(prop);
      if (parsedProp == null) {
         return null;
      }
      Object obj;
      try {
         ComplexTypeField field = cType.getProperty(parsedProp.baseProp);
         obj = field.get(cObject);
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error(String.format(
                  "Cannot get value from %s at path %s", 
                  type.getWsdlName(), parsedProp.baseProp), e);
         }         
         return null;
      }
      
      if (parsedProp.key != null) {
         return findItemWithKey(obj, parsedProp.key);
      }
      
      return obj;
   }
   
   /**
    * Example: for the path "a.b[2]", a is read from mObject through its accessor, then field b of
    * that value, then the item in b whose key equals Integer 2. An empty path, or one made only of
    * dots, has no tokens and returns null without logging.
    */
   public Object getObjectAtPath(ManagedObject mObject, String doPath) {
      StringTokenizer st = new StringTokenizer(doPath, ".");
      if (!st.hasMoreTokens()) {
         return null;
      }
      
      String prop = st.nextToken();
      Object obj = getPropertyFromManagedObject(mObject, prop);
      // The walk stops at the first null, so one missing middle segment makes the whole result
      // null.
      while (obj != null && st.hasMoreTokens()) {
         prop = st.nextToken();
         obj = getPropertyFromComplexObject(obj, prop);
      }
      
      if (obj == null && _logger.isErrorEnabled()) {
         _logger.error(String.format("Cannot get value from %s at path %s",
               mObject._getRef().getValue(), doPath));
      }
      
      return obj;
   }
}
