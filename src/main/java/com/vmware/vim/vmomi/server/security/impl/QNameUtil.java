package com.vmware.vim.vmomi.server.security.impl;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides helper methods related to {@link QName}
 */
public class QNameUtil {

   /**
    * @return the QName of the {@link Node} provided, ignoring prefix
    */
   public static QName getQName(Node node) {
      assert node != null;
      QName qname;
      String nodeNsUri = node.getNamespaceURI();
      if (nodeNsUri == null) {
         qname = new QName(node.getLocalName());
      } else {
         qname = new QName(nodeNsUri, node.getLocalName());
      }
      return qname;
   }

   /**
    * Retrieve the value of an attribute from an element. The attribute name is
    * provided as a {@link QName}.
    *
    * <p>The underlying implementation makes a call to
    * {@link Element#getAttributeNS(String, String)} provided
    * <code>elem</code> and the {@link QName} translated to an
    * <code>attrNsUri</code> and <code>attrLocalName</code> arguments. In case
    * of <code>attrQName</code> whose namespace part is an empty string, a
    * <code>null</code> value is passed instead to
    * {@link Element#getAttributeNS(String, String)}.
    *
    * @param elem
    *           Non-null {@link Element} to retrieve the attribute from.
    * @param attrQName
    *           Non-null {@link QName} of the attribute whose value is to be
    *           retrieved.
    * @return A {@link String} containing the attribute value. An empty string
    *         value is returned in case the attribute is non-existent on
    *         <code>elem</code>
    */
   public static String getAttributeByQName(Element elem, QName attrQName) {
      assert elem != null;
      assert attrQName != null;

      String attrNsUri = attrQName.getNamespaceURI();
      assert attrNsUri != null;
      if (attrNsUri.equals("")) {
         attrNsUri = null;
      }
      return elem.getAttributeNS(attrNsUri, attrQName.getLocalPart());
   }
}
