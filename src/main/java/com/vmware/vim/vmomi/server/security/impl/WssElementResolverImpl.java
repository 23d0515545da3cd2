/*
 * Finds elements of one DOM document by ID attribute to serve same-document signature references.
 * findElementByReference turns a Reference URI into a fragment ID, mapping an empty or missing
 * fragment to the document element. findElementById searches the whole tree with a filtered
 * NodeIterator. Lookups are memoized per ID, including misses, so later calls reflect the document
 * as it was at the first lookup. An ID carried by more than one element is an error, not a
 * first-match pick.
 */
package com.vmware.vim.vmomi.server.security.impl;

import com.vmware.vim.vmomi.core.soap.Constants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Resolves same-document element references by ID, caching the results.
 */
public final class WssElementResolverImpl implements WssElementResolver {

   /**
    * The document must implement DocumentTraversal because every search uses createNodeIterator.
    */
   public WssElementResolverImpl(Document document) {
      if (document == null) {
         throw new IllegalArgumentException("document must not be null");
      }

      if (!(document instanceof DocumentTraversal)) {
         throw new IllegalArgumentException("Incompatible DOM implementation "
               + "(must support DocumentTraversal)");
      }
      _document = document;
      _foundElementCache = new HashMap<>();
   }

   @Override
   public Element findElementById(String id) throws URIReferenceException {
      // Testing containsKey rather than null means a not-found result (null) is cached too, so a
      // repeated miss does not traverse the tree again.
      if (!_foundElementCache.containsKey(id)) {
         _foundElementCache.put(id, findByIdImpl(id));
      }
      return _foundElementCache.get(id);
   }

   @Override
   public Element findElementByReference(URIReference uri) throws URIReferenceException {
      String referencedElementId = getReferencedElementId(uri);

      Element result;
      // Example: URI "" gives an empty ID and returns the whole document element, while "#ts-1"
      // gives the ID ts-1.
      if (referencedElementId.isEmpty()) {
         result = _document.getDocumentElement();
      } else {
         result = findElementById(referencedElementId);
      }

      return result;
   }

   private Element findByIdImpl(String elementId) throws URIReferenceException {

      DocumentTraversal traversal = (DocumentTraversal)_document;

      NodeFilter filter = new ByIdFilter(elementId);
      NodeIterator iterator = traversal.createNodeIterator(_document.getDocumentElement(),
            NodeFilter.SHOW_ELEMENT, filter, false);

      // Fetching a second node detects duplicates: two elements with the same ID fail instead of
      // returning the first.
      Node foundNode = iterator.nextNode();

      if (iterator.nextNode() != null) {
         throw new URIReferenceException(String.format("Duplicate referent: more than one element "
               + "with id `%s' found", elementId));
      }

      return (Element)foundNode;
   }

   /**
    * Rejects typed references, absolute URIs and any URI with a path, such as other.xml#a; only ""
    * or "#fragment" pass.
    */
   private static String getReferencedElementId(URIReference uri) throws URIReferenceException {
      if (uri.getType() != null) {
         throw new URIReferenceException("Typed references are not supported");
      }

      URI u = null;
      try {
         u = new URI(uri.getURI());
      } catch (URISyntaxException e) {
         throw new URIReferenceException("URIReference does not contain valid URI", e);
      }
      if (u.isAbsolute() || !u.getSchemeSpecificPart().isEmpty()) {
         throw new URIReferenceException("WsSecurityUriDereferncer only allows for dereferencing "
               + "same-document fragments");
      }

      return u.getFragment() == null ? "" : u.getFragment();
   }

   private final Document                  _document;
   private final Map<String, Element> _foundElementCache;

   private static class ByIdFilter implements NodeFilter {

      public ByIdFilter(String elementId) {
         _elementId = elementId;
      }

      @Override
      public short acceptNode(Node node) {
         // An element matches when any of its attributes whose namespace and local name is in
         // ID_ATTRIBUTES has exactly the sought value. The prefix is ignored but the namespace is
         // not, so an id attribute in some other namespace does not count.
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)node;

            NamedNodeMap attributes = element.getAttributes();

            for (int i = 0; i < attributes.getLength(); i++) {
               Node attr = attributes.item(i);
               if (ID_ATTRIBUTES.contains(QNameUtil.getQName(attr))) {
                  if (_elementId.equals(attr.getNodeValue())) {
                     return FILTER_ACCEPT;
                  }
               }
            }
         }

         // FILTER_SKIP leaves this node out of the iterator's results, while a NodeIterator still
         // visits its children.
         return FILTER_SKIP;
      }

      private final String                          _elementId;
      /**
       * Holds the unqualified id, Id and ID plus wsu:Id; the set is filled once in the static
       * block and only read afterwards.
       */
      private static final Set<QName> ID_ATTRIBUTES = new HashSet<>();

      static {
         ID_ATTRIBUTES.add(new QName("id"));
         ID_ATTRIBUTES.add(new QName("Id"));
         ID_ATTRIBUTES.add(new QName("ID"));
         ID_ATTRIBUTES.add(Constants.WSU_ID_QNAME);
      }
   }
}
