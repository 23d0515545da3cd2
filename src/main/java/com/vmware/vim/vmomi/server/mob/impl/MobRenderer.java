/*
 * Writes the HTML of MOB pages for managed objects, method forms and data objects into a
 * PrintWriter, using FormatStrings templates, with RequestSettings choosing visible members,
 * display names and links. renderManagedObject reads each property by calling its accessor through
 * the LocalClient and waiting on the result. It then passes every value to renderField, which
 * switches on the VMODL kind. Data objects either become a link to their own page or are expanded
 * inline through renderEmbeddedComplexObject and renderComplexObjectInt, which call renderField
 * again for each field. Arrays go through renderArrayField to helpers for each item kind.
 * renderMethod writes an invocation form whose inputs are prefilled, plus any result.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.impl.vmodl.DynamicPropertyImpl;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.soap.impl.CalendarHelper;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.Util;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.util.EscapeCharactersUtil;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.session.Session;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class that contains all rendering logic of MOB.
 */
public class MobRenderer {
   private final Log              _logger;
   /**
    * Used to invoke property getters on managed objects while rendering.
    */
   private final LocalClient      _localClient;
   /**
    * Filters which parameters, fields, properties and methods are shown.
    */
   private final VmodlVersion     _version;
   /**
    * Session under which property getters are invoked.
    */
   private final Session          _session;
   /**
    * Base URL path passed to every link and form action built by the settings.
    */
   private final String           _urlPath;
   private final RequestSettings  _settings;
   private final SampleValueGenerator     _generator;
   private final VmodlContext _context;

   public MobRenderer(LocalClient          localClient,
                      VmodlVersion version,
                      Session              session,
                      SampleValueGenerator gen,
                      String               urlPath,
                      RequestSettings      set,
                      VmodlContext context)
   {
      // The logger is keyed on the runtime class, so a subclass logs under its own name.
      this._logger                = LogFactory.getLog(getClass());
      this._localClient           = localClient;
      this._version               = version;
      this._session               = session;
      this._urlPath               = urlPath;
      this._settings              = set;
      this._generator             = gen;
      this._context               = context;
   }

   /**
    * Wraps the fields in an embedded table and turns off data-object links, so nested data objects
    * are expanded inline in the same page instead of linked.
    */
   public void renderEmbeddedComplexObject(
                        ManagedObjectReference      owner,
                        Object                      obj,
                        ComplexType                       type,
                        CharSequence                basePath,
                        PrintWriter                 pw)
   {
      pw.write(FormatStrings.EMBEDDED_TABLE_START);
      renderComplexObjectInt(owner, obj, type, basePath, false, pw);
      pw.write(FormatStrings.TABLE_END);
   }

   /**
    * Writes only the field rows, with nested data objects rendered as links; any surrounding table
    * markup is left to the caller.
    */
   public void renderComplexObject(
                        ManagedObjectReference  owner,
                        Object                  obj,
                        ComplexType                   type,
                        CharSequence            basePath,
                        PrintWriter             pw)
   {
      renderComplexObjectInt(owner, obj, type, basePath, true, pw);
   }

   /**
    * Writes the method page header, then one input row per visible parameter inside a form that
    * posts back with the nonce, and finally the result if one is given.
    */
   public void renderMethod(ManagedObject        mObject,
                            ManagedObjectType moType,
                            ManagedMethod method,
                            Map<String, String []> args,
                            Object               result,
                            String               nonce,
                            PrintWriter          pw)
   {
      VmodlType resultType = method.getResult().getType();
      pw.format(
          FormatStrings.METHOD_PAGE_HEADER,
          _settings.resolveDisplayName(moType),
          mObject._getRef().getValue(),
          _settings.resolveDisplayName(method),
          _settings.resolveDisplayName(resultType));

      StringBuilder paramString = new StringBuilder();
      VmodlField[] parameters = method.getParameters();
      for (VmodlField param : parameters) {
         // Parameters not visible in the current version get no input row at all.
         if (param.isVisible(this._version)) {
            String formatString = null;
            // Structured kinds (any, data objects, faults, references, managed objects and arrays)
            // get the complex input template; all scalar kinds get the simple one.
            switch (param.getType().getKind()) {
            case ANY:
            case DATA_OBJECT:
            case FAULT:
            case MOREF:
            case MANAGED_OBJECT:
            case ARRAY:
               formatString = FormatStrings.COMPLEX_TYPE_INPUT;
               break;
            default:
               formatString = FormatStrings.SIMPLE_TYPE_INPUT;
               break;
            }

            String paramName = _settings.resolveDisplayName(param);
            String argValue = "";
            // Arguments are looked up by display name, and only the first submitted value is used;
            // for example, args {"name": ["a", "b"]} prefills "a". A parameter without a submitted
            // value gets a generated sample value instead.
            if (args != null && args.containsKey(paramName)) {
               argValue = args.get(paramName)[0];
            } else {
               argValue = _generator.generateSampleValue(param);
            }
            // The value is XML-escaped before it is placed inside the input markup.
            String inputField = String.format(formatString, paramName, EscapeCharactersUtil.escapeXml(argValue));
            paramString.append(String.format(
                  FormatStrings.MO_METHOD_PARAM,
                  paramName,
                  param.isOptional() ? "optional" : "required",
                  _settings.resolveDisplayName(param.getType()),
                  inputField));
         }
      }

      String action = null;
      try {
         // If the form action cannot be encoded, the method logs and returns after the header and
         // without the form or result.
         action = _settings.resolveMethodAction(_urlPath, mObject, method);
      } catch (UnsupportedEncodingException e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Bad encoding", e);
         }
         return;
      }

      pw.format(
            FormatStrings.MO_METHOD_FORM,
            action,
            MobTask.SESSION_NONCE_NAME,
            nonce,
            paramString);

      // A null result means no invocation output, so only the form is shown.
      if (result != null) {
         pw.print("<br />");
         renderMethodResult(mObject, result, pw);
      }
   }

   /**
    * Shows a result as an embedded table, wrapping values that cannot be shown as a complex object
    * in a single DynamicProperty row.
    */
   private void renderMethodResult(ManagedObject mObject,
                                   Object            result,
                                   PrintWriter       pw) {
      if (result == null) {
         return;
      }

      Object cObj;
      ComplexType cType;

      VmodlType type = _context.getVmodlTypeMap().getDynamicVmodlType(result);
      // The result is shown directly only when its dynamic type is complex and that type's class
      // is exactly the result's runtime class.
      if (type instanceof ComplexType && type.getTypeClass().equals(result.getClass())) {
         cType = (ComplexType) type;
         cObj = result;
      } else {
         DynamicProperty d = new DynamicPropertyImpl();
         d.setName("Return value");
         // A complex type whose class differs from the result's class is shown as the result's
         // string form; any other value is stored as is.
         if (type instanceof ComplexType) {
            d.setVal(result.toString());
         } else {
            d.setVal(result);
         }
         cObj = d;
         // The wrapper is rendered with the complex type registered for DynamicProperty.
         cType = (ComplexType) _context.getVmodlTypeMap().getVmodlType(DynamicProperty.class);
      }

      // The heading names the result's own dynamic type, not the DynamicProperty wrapper.
      pw.format(FormatStrings.METHOD_RESULT, _settings.resolveDisplayName(type));
      renderEmbeddedComplexObject(mObject._getRef(), cObj, cType, "", pw);
   }

   /**
    * Renders one row per field, taking the field list from the runtime type of obj so that a
    * subtype's extra fields are shown; the settings then filter that list by version.
    */
   private void renderComplexObjectInt(ManagedObjectReference owner,
                                            Object             obj,
                                            ComplexType              compType,
                                            CharSequence             basePath,
                                            boolean            withCoLinks,
                                            PrintWriter        pw)
   {
      ComplexType dynamicType = (ComplexType) Util.getVmodlObjectType(obj, _context);
      ComplexTypeField[] props = _settings.resolveFieldsList(dynamicType, this._version);
      for (ComplexTypeField p : props) {
         // Field values are read through the type metadata, and unset fields come back as null and
         // render as Unset.
         Object value = p.get(obj);
         renderField(p.getName(),
                     p.getType(),
                     value, owner, basePath,
                     FormatStrings.PROPERTY_START_FORMAT,
                     FormatStrings.PROPERTY_END,
                     withCoLinks,
                     pw);
      }
   }

   /**
    * Writes the property rows and closes their table, so the caller must have opened it, then
    * opens the method table and writes one link per method.
    */
   public void renderManagedObject(ManagedObject       mObject,
                                   ManagedObjectType  moType,
                                   PrintWriter        pw)
   {
      ManagedProperty[] props = _settings.resolvePropertyList(moType, this._version);
      for (ManagedProperty p : props) {
         ManagedMethod getter = p.getAccessor();
         Object val;
         try {
            // The getter is invoked with no arguments, and f.get() blocks until the value or
            // failure arrives.
            Future<Object> f = new BlockingFuture();
            _localClient.invoke(mObject, getter, new Object[0], this._version, this._session, f);
            val = f.get();
         } catch (Exception e) {
             if (_logger.isWarnEnabled()) {
                _logger.warn("Caught unexpected exception while getting property.", e);
             }
             // A property whose getter fails is logged and skipped entirely, so it gets no row.
             continue;
         }

         // Top-level properties start with an empty base path and use data-object links.
         renderField(p.getName(),
                     p.getType(), val,
                     mObject._getRef(),
                     "",
                     FormatStrings.PROPERTY_START_FORMAT,
                     FormatStrings.PROPERTY_END,
                     true,
                     pw);

      }
      pw.print(FormatStrings.TABLE_END);
      pw.print("<br />");

      pw.print(FormatStrings.MO_METHOD_TABLE_START);
      ManagedMethod[] methods = _settings.resolveMethodList(moType, this._version);

      for (ManagedMethod method : methods) {
         VmodlType resultType = method.getResult().getType();
         pw.format(FormatStrings.METHOD_FORMAT,
                   _settings.resolveDisplayName(resultType),
                   _settings.resolveMethodLink(_urlPath, mObject, method));
      }
   }

   /**
    * Writes the start template with the name and the declared type's display name, then the value
    * according to its kind, then the end template; a null value prints Unset.
    */
   private void renderField(String           name,
                            VmodlType           type,
                            Object           obj,
                            ManagedObjectReference owner,
                            CharSequence     basePath,
                            String           fieldStartTemplate,
                            String           fieldEnd,
                            boolean          withCoLinks,
                            PrintWriter      pw) {
      pw.format(fieldStartTemplate, name, _settings.resolveDisplayName(type));

      if (obj != null) {
         // A declared ANY is replaced by the value's dynamic type, but the header already written
         // still shows the declared type.
         if (type.getKind() == VmodlType.Kind.ANY) {
            type = _context.getVmodlTypeMap().getDynamicVmodlType(obj);
         }

         switch (type.getKind()) {
         case ANY:
            // XXX: Value is still set to ANY, handle this case best we can
            pw.print("XXX UNEXPECTED value is not a VMODL type");
            break;

         case DATA_OBJECT:
         case FAULT: {
            // Builds a dotted path: base "config" and name "hardware" give "config.hardware"; an
            // empty base gives just "hardware".
            StringBuilder path = new StringBuilder(basePath);
            if (path.length() != 0) {
               path.append(".");
            }
            path.append(name);
            // With links on, the data object is shown as a link to its own page, and an encoding
            // failure leaves the value cell empty; with links off, it is expanded inline with the
            // longer path as its base.
            if (withCoLinks) {
               try {
                  pw.write(_settings.resolveDataObjectLink(_urlPath, owner, path.toString(), name));
               } catch (UnsupportedEncodingException e) {
                  if (_logger.isWarnEnabled()) {
                     _logger.warn("Bad encoding", e);
                  }
               }
            } else {
               renderEmbeddedComplexObject(owner, obj, (ComplexType) type, path, pw);
            }
            break;
         }
         case MOREF:
         case MANAGED_OBJECT: {
            ManagedObjectReference moRef;
            // Both a managed object and a bare reference are accepted, since each is turned into a
            // reference before the link is built.
            if (obj instanceof ManagedObject) {
               moRef = ((ManagedObject) obj)._getRef();
            } else {
               moRef = (ManagedObjectReference) obj;
            }
            try {
               pw.print(_settings.resolveMorefLink(_urlPath, moRef));
            } catch (UnsupportedEncodingException e) {
               if (_logger.isWarnEnabled()) {
                  _logger.warn("Bad encoding", e);
               }
            }
            break;
         }
         // The component type of the declared array type picks how the items are shown.
         case ARRAY:
            // This code assumes arrays of arrays are never returned
            // from the server.
            renderArrayField(name, ((VmodlArrayType)type).getComponentType(),
                             obj, owner, basePath, withCoLinks, pw);
            break;

         case BOOL:
         case INT:
         case ENUM:
         case STRING:
         case PROPERTY_PATH:
         case BYTE:
         case DOUBLE:
         case FLOAT:
         case SHORT:
         case LONG:
         case URI:
         case BINARY:
         case TYPE_NAME:
         case METHOD_NAME:
            // Scalar values are shown as their XML-escaped string form.
            pw.print(EscapeCharactersUtil.escapeXml(obj.toString()));
            break;
         case DATETIME:
            // The value must be a Calendar and is shown in XSD dateTime format.
            pw.print(CalendarHelper.formatXsdDateTime((Calendar) obj));
            break;
         default:
            pw.print("XXX UNEXPECTED default case reached");
            break;
         }
      } else {
         pw.print("Unset");
      }
      pw.print(fieldEnd);
   }

   private void renderArrayField(String fieldName,
                                 VmodlType itemType,
                                 Object obj,
                                 ManagedObjectReference owner,
                                 CharSequence basePath,
                                 boolean withCoLinks,
                                 PrintWriter pw) {
      // An empty array writes no array markup, so the field shows only its start and end
      // templates.
      int length = Array.getLength(obj);
      if (length == 0) {
         return;
      }
      // Chooses a helper from the declared item kind, not from the kinds of the items themselves.
      switch (itemType.getKind()) {
         case ANY:
            renderAnyArray(fieldName, itemType, obj, length, owner, basePath, withCoLinks, pw);
            break;
         case DATA_OBJECT:
         case FAULT:
            renderComplexArray(fieldName, (ComplexType)itemType, obj, length, owner, basePath, withCoLinks, pw);
            break;
         case MOREF:
         case MANAGED_OBJECT:
            renderManagedObjectArray(itemType, obj, length, owner, basePath, withCoLinks, pw);
            break;
         case ARRAY:
            pw.print("XXX UNEXPECTED array of arrays");
            break;
         case BOOL:
         case INT:
         case ENUM:
         case STRING:
         case PROPERTY_PATH:
         case BYTE:
         case DOUBLE:
         case FLOAT:
         case SHORT:
         case LONG:
         case URI:
         case BINARY:
         case TYPE_NAME:
         case METHOD_NAME:
         case DATETIME:
            renderPrimitiveArray(obj, itemType, length, pw);
            break;
         default:
            pw.print("XXX UNEXPECTED default case reached for arrays");
            break;
      }
   }

   /**
    * Each item is typed by its own dynamic type, so an array of mixed kinds renders each item
    * correctly; every row is labelled with the field name.
    */
   private void renderAnyArray(
                     String             fieldName,
                     VmodlType itemType,
                     Object             array,
                     int                length,
                     ManagedObjectReference owner,
                     CharSequence       basePath,
                     boolean            withCoLinks,
                     PrintWriter        pw)
   {
      pw.print(FormatStrings.PROPERTY_ARRAY_START);
      for (int i = 0; i < length; ++i) {
         Object item = Array.get(array, i);
         VmodlType dynamicType = _context.getVmodlTypeMap().getDynamicVmodlType(item);
         renderField(fieldName, dynamicType, item, owner, basePath,
                     FormatStrings.PROPERTY_ARRAY_ITEM_START, FormatStrings.PROPERTY_ARRAY_ITEM_END,
                     withCoLinks, pw);
      }
      pw.print(FormatStrings.PROPERTY_ARRAY_END);
   }

   /**
    * Items get no label; each is passed to renderField, which turns it into a reference link.
    */
   private void renderManagedObjectArray(
                     VmodlType itemType,
                     Object             array,
                     int                length,
                     ManagedObjectReference owner,
                     CharSequence       basePath,
                     boolean            withCoLinks,
                     PrintWriter        pw)
   {
      pw.print(FormatStrings.PROPERTY_ARRAY_START);
      for (int i = 0; i < length; ++i) {
         Object item = Array.get(array, i);
         renderField(null, itemType, item, owner, basePath,
                     FormatStrings.PROPERTY_ARRAY_ITEM_START, FormatStrings.PROPERTY_ARRAY_ITEM_END,
                     withCoLinks, pw);
      }
      pw.print(FormatStrings.PROPERTY_ARRAY_END);
   }

   /**
    * Renders data-object arrays either as one link for the whole array or as one row per item
    * labelled by the item's key.
    */
   private void renderComplexArray(
         String             fieldName,
         ComplexType              itemType,
         Object             array,
         int                length,
         ManagedObjectReference owner,
         CharSequence       basePath,
         boolean            withCoLinks,
         PrintWriter        pw)
   {
      ComplexTypeField keyProp = itemType.getProperty("key");
      // If the array has no property named 'key' then it is an unindexed
      // array. For such arrays we render a link.
      if (keyProp == null && withCoLinks) {
         StringBuilder path = new StringBuilder(basePath);
         if (path.length() != 0) {
            path.append(".");
         }
         path.append(fieldName);
         try {
            pw.write(_settings.resolveDataObjectLink(
                     _urlPath, owner, path.toString(), fieldName));
         } catch (UnsupportedEncodingException e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Bad encoding", e);
            }
            // An encoding failure here is shown as a visible marker instead of an empty cell.
            pw.format("XXX UNEXPECTED Bad encoding");
         }
         return;
      }
      pw.print(FormatStrings.PROPERTY_ARRAY_START);
      for (int i = 0; i < length; ++i) {
         // All items of the array are assumed to have a key of the same
         // type, so keyProp of the static VMODL type from the array's
         // declaration is used for every item.
         Object item = Array.get(array, i);
         // Labels come from the key: an INT key 3 on field "disk" gives disk[3], a STRING key "a"
         // gives disk["a"], and a MOREF key uses the reference value; other key kinds leave the
         // label null.
         String keyName = null;
         if (keyProp != null) {
            Object keyVal = keyProp.get(item);
            if (keyProp.getType().getKind() == VmodlType.Kind.INT) {
                keyName = String.format("%s[%d]", fieldName, keyVal);
            } else if (keyProp.getType().getKind() == VmodlType.Kind.MOREF) {
                keyName = String.format("%s[\"%s\"]", fieldName, ((ManagedObjectReference) keyVal).getValue());
            } else if (keyProp.getType().getKind() == VmodlType.Kind.STRING) {
                keyName = String.format("%s[\"%s\"]", fieldName, keyVal);
            }
         }
         // The label is also used as the path segment, so with links on an item of base "config"
         // becomes a link for config.disk[3].
         renderField(keyName, itemType, item,
                     owner, basePath,
                     FormatStrings.PROPERTY_ARRAY_ITEM_START, FormatStrings.PROPERTY_ARRAY_ITEM_END, withCoLinks, pw);
      }
      pw.print(FormatStrings.PROPERTY_ARRAY_END);
   }

   /**
    * Owner and base path are left empty because scalar kinds build no links or paths, and items
    * are unlabelled.
    */
   private void renderPrimitiveArray(Object           obj,
                                     VmodlType        itemType,
                                     int              length,
                                     PrintWriter      pw) {
      pw.print(FormatStrings.PROPERTY_ARRAY_START);
      for (int i = 0; i < length; ++i) {
         Object item = Array.get(obj, i);
         renderField(null, itemType, item, null /* owner */, "",
                     FormatStrings.PROPERTY_ARRAY_ITEM_START, FormatStrings.PROPERTY_ARRAY_ITEM_END, false /* withCoLinks: not important here, since there is nothing to render */, pw);
      }
      pw.print(FormatStrings.PROPERTY_ARRAY_END);
   }
}
