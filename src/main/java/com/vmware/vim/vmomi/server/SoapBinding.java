package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** The SoapBinding object is used to map between native objects 
 * in the server process and SOAP types over the wire.
 */
public interface SoapBinding
{
   /**
    * Get the VMODL version of this SOAP binding
    */
   VmodlVersion getVersion();

   /**
    * Deserialize an XML node into the managed type specified by parmInfo
    * @param parmInfo The type description of the managed type desired
    * @param parser The stream used for deserialization
    * @return An instance of the type specified by parmInfo
    */
   Object deserializeParam(
         VmodlField parmInfo,
         XMLStreamReader parser) throws UnmarshallException;

   /**
    * Deserialize the "this" attribute of an MO
    * @param parser The stream used for deserialization
    * @return The MoRef associated with the incoming request
    */
   ManagedObjectReference deserializeThisField(
         XMLStreamReader parser) throws UnmarshallException;

   /**
    * Get the managed object type 
    * @return The {@link ManagedObjectType MoType}
    */
   ManagedObjectType getMoType(ManagedObjectReference ref);

   /** Serialize an exception into xml */
   void serializeFault(
         XMLStreamWriter soapWriter,
         ManagedMethod methodInfo,
         Exception fault) throws MarshallException;
   
   /** Serialize a return value into xml */
   void serializeResponse(
         XMLStreamWriter soapWriter,
         ManagedMethod methodInfo,
         Object returnValue) throws XMLStreamException, MarshallException;
   
   /**
    * Serialize the response header
    * @param context Response context (headers to go into the soap response)
    */
   void serializeHeader(XMLStreamWriter soapWriter, ResponseContext context) throws XMLStreamException, MarshallException;
}
