/*
 * Reads the mob's query parameters (managed object id, data object path, method name and vmodl
 * display flag) and uses the flag to shape everything that is shown. In VMODL mode, lists keep
 * their given order and names come from Java types and methods. In WSDL mode, lists are filtered
 * by version visibility and sorted by name, and WSDL names are shown. The link and action builders
 * fill FormatStrings templates chosen by the same flag, URL-encoding ids and paths and
 * HTML-escaping the visible text.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class RequestSettings {
   /**
    * Methods that back a managed property are dropped in both modes. WSDL mode also drops methods
    * that are not visible in the version or are marked internal.
    */
   private static final ListResolver<ManagedMethod> METHOD_LIST_RESOLVER   = new ListResolver<ManagedMethod>(ManagedMethod.class) {
                                                                               @Override
                                                                               protected boolean addInVmodlMode(ManagedMethod method, VmodlVersion version) {
                                                                                  return !isPropertyAccessor(method);
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected boolean addInWsdlMode(ManagedMethod method, VmodlVersion version) {
                                                                                  if (isPropertyAccessor(method)) {
                                                                                     return false;
                                                                                  } else if (method.isVisible(version) && !method.isInternal()) {
                                                                                     return true;
                                                                                  }
                                                                                  
                                                                                  return false;
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected String getName(ManagedMethod method) {
                                                                                  return method.getName();
                                                                               }
                                                                               
                                                                               private boolean isPropertyAccessor(ManagedMethod method) {
                                                                                  return method.getManagedProperty() != null;
                                                                               }
                                                                            };
   /**
    * Properties and fields are all kept in VMODL mode; in WSDL mode, only those visible in the
    * given version are kept.
    */
   private static final ListResolver<ManagedProperty> PROP_LIST_RESOLVER   = new ListResolver<ManagedProperty>(ManagedProperty.class) {
                                                                               @Override
                                                                               protected boolean addInVmodlMode(ManagedProperty prop, VmodlVersion version) {
                                                                                  return true;
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected boolean addInWsdlMode(ManagedProperty prop, VmodlVersion version) {
                                                                                  return prop.isVisible(version);
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected String getName(ManagedProperty prop) {
                                                                                  return prop.getName();
                                                                               }
                                                                            };
   private static final ListResolver<ComplexTypeField> FIELD_LIST_RESOLVER = new ListResolver<ComplexTypeField>(ComplexTypeField.class) {
                                                                               @Override
                                                                               protected boolean addInVmodlMode(ComplexTypeField field, VmodlVersion version) {
                                                                                  return true;
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected boolean addInWsdlMode(ComplexTypeField field, VmodlVersion version) {
                                                                                  return field.isVisible(version);
                                                                               }
                                                                               
                                                                               @Override
                                                                               protected String getName(ComplexTypeField field) {
                                                                                  return field.getName();
                                                                               }
                                                                            };
   /**
    * Query parameter names read by the constructor; vmodl mode is on only when its parameter is
    * exactly "1".
    */
   private static final String     MO_ID_NAME                              = "moid";
   private static final String     CO_PATH_NAME                            = "doPath";
   private static final String     METHOD_PATH_NAME                        = "method";
   private static final String     VMODL_MODE                              = "vmodl";
   private final String            _moId;
   private final String            _coPath;
   private final String            _method;
   private final boolean           _displayVmodl;

   /**
    * Each value is null when its parameter is missing, and that null is what the has methods test.
    */
   public RequestSettings(HttpServletRequest req) {
      _moId = req.getParameter(MO_ID_NAME);
      _coPath = req.getParameter(CO_PATH_NAME);
      _method = req.getParameter(METHOD_PATH_NAME);
      _displayVmodl = "1".equals(req.getParameter(VMODL_MODE));
   }

   public String getCoPath() {
      return _coPath;
   }

   public boolean hasCoPath() {
      return _coPath != null;
   }

   public String getMethod() {
      return _method;
   }

   public boolean hasMethod() {
      return _method != null;
   }

   public String getMoId() {
      return _moId;
   }

   public boolean hasMoId() {
      return _moId != null;
   }

   /**
    * The three resolve methods each pass the type's members through the matching resolver, using
    * this request's mode.
    */
   public ManagedMethod[] resolveMethodList(ManagedObjectType moType, VmodlVersion version) {
      return METHOD_LIST_RESOLVER.resolveList(moType.getMethods(true), version, _displayVmodl);
   }

   public ManagedProperty[] resolvePropertyList(ManagedObjectType moType, VmodlVersion version) {
      return PROP_LIST_RESOLVER.resolveList(moType.getManagedProperties(), version, _displayVmodl);
   }

   public ComplexTypeField[] resolveFieldsList(ComplexType coType, VmodlVersion version) {
      return FIELD_LIST_RESOLVER.resolveList(coType.getProperties(), version, _displayVmodl);
   }

   /**
    * The home URL template is chosen by mode and filled with urlPath.
    */
   public String resolveHomeUrl(String urlPath) {
      String template = _displayVmodl ? FormatStrings.HOME_VMODL_URL : FormatStrings.HOME_URL;
      return String.format(template, urlPath);
   }

   /**
    * The link carries the object id, the method's WSDL name, the mode flag and the method's
    * display name for the current mode.
    */
   public String resolveMethodLink(String urlPath, ManagedObject mo, ManagedMethod method) {
      return String.format(FormatStrings.METHOD_LINK, urlPath,
            mo._getRef().getValue(), method.getWsdlName(), _displayVmodl, resolveDisplayName(method));
   }

   public String resolveMethodAction(String urlPath, ManagedObject mo, ManagedMethod method)
         throws UnsupportedEncodingException {
      return resolveMethodAction(urlPath, mo._getRef().getValue(), method.getWsdlName());
   }

   /**
    * The id and method name are URL-encoded as UTF-8 before they enter the template, so spaces or
    * '&' cannot break the query; for example, "a b" becomes "a+b".
    */
   public String resolveMethodAction(String urlPath, String moId, String methodName)
         throws UnsupportedEncodingException {
      String template = _displayVmodl ? FormatStrings.METHOD_VMODL_ACTION : FormatStrings.METHOD_ACTION;
      return String.format(template, urlPath, URLEncoder.encode(moId, "UTF-8"), URLEncoder.encode(methodName, "UTF-8"));
   }

   public String resolveMorefLink(String urlPath, ManagedObjectReference moref)
         throws UnsupportedEncodingException {
      String template = _displayVmodl ? FormatStrings.MOREF_VMODL_LINK
            : FormatStrings.MOREF_LINK;
      // The reference value is used twice: URL-encoded for the link target and HTML-escaped for
      // the visible text.
      return String.format(template, urlPath, URLEncoder.encode(moref.getValue(), "UTF-8"), escapeHtml(moref.getValue()));
   }

   public String resolveDataObjectLink(String urlPath, ManagedObjectReference owner, String path, String name)
         throws UnsupportedEncodingException {
      String template = _displayVmodl ? FormatStrings.DO_VMODL_LINK
            : FormatStrings.DO_LINK;
      // Owner id and path are URL-encoded for the query; name is only HTML-escaped because it is
      // displayed, not sent.
      return String.format(template, urlPath, URLEncoder.encode(owner.getValue(), "UTF-8"), URLEncoder.encode(
            path, "UTF-8"), escapeHtml(name));
   }

   /**
    * Replaces the five HTML-special characters with entities, so a<b&"c" becomes
    * a&lt;b&amp;&quot;c&quot;. All other characters pass through unchanged, and null stays null.
    */
   private static String escapeHtml(String text) {
      if (text == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * A null type is shown as "void"; otherwise VMODL mode shows the Java class's canonical name
    * and WSDL mode shows its WSDL name.
    */
   public String resolveDisplayName(VmodlType type) {
      String name;
      
      if (type == null) {
         name =  "void";
      } else if (_displayVmodl) {
         name =  type.getTypeClass().getCanonicalName();
      } else {
         name =  type.getWsdlName();
      }
      
      return name;
   }

   public String resolveDisplayName(ManagedMethod method) {
      return _displayVmodl ? method.getMethod().getName() : method.getWsdlName();
   }

   public String resolveDisplayName(VmodlField field) {
      return _displayVmodl ? field.getName() : field.getWsdlName();
   }

   /**
    * Shared filtering and ordering for member lists: subclasses decide which items to keep in each
    * mode and supply the name used for sorting. The type token lets the result be a real array of
    * T, which erasure would otherwise prevent at run time.
    */
   private static abstract class ListResolver<T> {
      private final Class<T> _typeToken;
      
      public ListResolver(Class<T> typeToken) {
         _typeToken = typeToken;
      }
      
      public T[] resolveList(T[] initial, VmodlVersion version, boolean displayVmodl) {
         Collection<T> result;
         // VMODL mode keeps the input order.
         if (displayVmodl) {
            List<T> list = new ArrayList<T>();
            for (T item : initial) {
               if (addInVmodlMode(item, version)) {
                  list.add(item);
               }
            }
            result = list;
         } else {
            // WSDL mode orders items by name through the TreeMap, so the names c, a, b come out as
            // a, b, c. When two items share a name, only the later one is kept, because put
            // replaces the earlier entry.
            TreeMap<String, T> sorted = new TreeMap<String, T>();
            for (T item : initial) {
               if (addInWsdlMode(item, version)) {
                  sorted.put(getName(item), item);
               }
            }
            result = sorted.values();
         }
         // the target array is created with the real element type from the type token
         @SuppressWarnings("unchecked") 
         T[] arrayResult = result.toArray((T[]) Array.newInstance(_typeToken, result.size()));
         return arrayResult;
      }

      protected abstract String getName(T item);
      protected abstract boolean addInVmodlMode(T item, VmodlVersion version);
      protected abstract boolean addInWsdlMode(T item, VmodlVersion version);
   }
}
