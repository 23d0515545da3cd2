package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.server.DeserializedRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HeaderStackContext extends StackContext {

   private static final Log LOG = LogFactory.getLog(HeaderStackContext.class);

   private final Map<QName, StackContext> _children = new HashMap<QName, StackContext>();

   public HeaderStackContext() {
   }

   @Override
   public StackContext getNestedContext(QName name, Map<QName, String> attrs)
         throws UnmarshallException {
      if (name.equals(Constants.SECURITY_QNAME)) {
         // Just ignore Web Service security header
         return new SkipElementStackContext();
      }
      // Server header
      StackContext child = null;
      if ("versionURI".equals(name.getLocalPart())) {
        // Just store namespace:versionURI, no processing
        child = new VersionUriStackContext(name);
      } else {
        String type = null;
        boolean mustUnderstand = false;
        //Check if there are any attributes specified
        for (QName attr : attrs.keySet()) {
          if (attr.getLocalPart().equals("type")) {
            // Type info is present for a parameter
            // Extract vmomi type
            type = attrs.get(attr);
            if (type.contains(":")) {
              type = type.split(":")[1];
            }
          }
          if (attr.getLocalPart().equals("mustUnderstand")) {
            //This header is tagged as "mustUnderstand"
            mustUnderstand = attrs.get(attr).equals("1");
          }
        }

        // Create the stack context for this child
        child = new HeaderParamContext(name, type, mustUnderstand);
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug(String.format("Adding child '%1$s'", name));
      }

      // Add the child stack context to children
      _children.put(name, child);
      return child;
   }

   public StackContext getChild(QName name) {
      return _children.get(name);
   }

   public Set<QName> getChildrenNames() {
      return _children.keySet();
   }

   public void updateDeserializedRequest(DeserializedRequest deserializedRequest)
      throws UnmarshallException {
      Set<QName> names = _children.keySet();
      RequestContextImpl impl = null;
      for (QName name : names) {
         if (("versionURI".equals(name.getLocalPart()))) {
            //Skip that. Already handled by the parser
            continue;
         }

         if (null == impl) {
            impl = new RequestContextImpl();
         }
         HeaderParamContext value = (HeaderParamContext) _children.get(name);
         impl.put(name.getLocalPart(), value.getUnmarshalledValue());
      }
      deserializedRequest.setRequestContext(impl);
   }
}
