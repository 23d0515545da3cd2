package com.vmware.vim.vmomi.server.security.impl;

import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;

import org.w3c.dom.Element;

/**
 * Ducktyped version of {@link javax.xml.crypto.URIDereferencer} to handle
 * same-document references.
 *
 */
public interface WssElementResolver {
   /**
    * Search for the element carrying the given ID.
    *
    * @param elementId
    *           The id of the element.
    * @return Reference to the element found, or null if the element cannot be
    *         found.
    * @throws URIReferenceException
    *            on error
    */
   Element findElementById(String elementId) throws URIReferenceException;

   /**
    * Search for the element referenced by <code>uri</code>
    */
   Element findElementByReference(URIReference uri) throws URIReferenceException;
}
