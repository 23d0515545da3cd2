// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Makes writers that indent the XML they pass on.
 */
public final class XMLPrettyPrinterFactory {

   private XMLPrettyPrinterFactory() {
   }

   /**
    * @return a writer that passes everything on to target, putting each element on a new line
    *         indented by its depth; an end tag gets its own line when the element holds elements
    */
   public static XMLStreamWriter createXMLStreamWriter(XMLStreamWriter target, String indent,
                                                       String newLine) {
      return new PrettyPrinter(target, indent, newLine);
   }

   private static final class PrettyPrinter implements XMLStreamWriter {
      private final XMLStreamWriter _target;
      private final String _indent;
      private final String _newLine;
      private int _depth;
      private boolean _started;
      /** Whether the last thing written was an element's end (or an empty element). */
      private boolean _afterEnd;

      PrettyPrinter(XMLStreamWriter target, String indent, String newLine) {
         _target = target;
         _indent = indent;
         _newLine = newLine;
      }

      private void newLine() throws XMLStreamException {
         if (_started) {
            StringBuilder text = new StringBuilder(_newLine);
            for (int i = 0; i < _depth; i++) {
               text.append(_indent);
            }
            _target.writeCharacters(text.toString());
         }
         _started = true;
      }

      private void beforeStart() throws XMLStreamException {
         newLine();
         _depth++;
         _afterEnd = false;
      }

      private void beforeEmpty() throws XMLStreamException {
         newLine();
         _afterEnd = true;
      }

      @Override
      public void writeStartElement(String localName) throws XMLStreamException {
         beforeStart();
         _target.writeStartElement(localName);
      }

      @Override
      public void writeStartElement(String namespaceURI, String localName)
            throws XMLStreamException {
         beforeStart();
         _target.writeStartElement(namespaceURI, localName);
      }

      @Override
      public void writeStartElement(String prefix, String localName, String namespaceURI)
            throws XMLStreamException {
         beforeStart();
         _target.writeStartElement(prefix, localName, namespaceURI);
      }

      @Override
      public void writeEmptyElement(String namespaceURI, String localName)
            throws XMLStreamException {
         beforeEmpty();
         _target.writeEmptyElement(namespaceURI, localName);
      }

      @Override
      public void writeEmptyElement(String prefix, String localName, String namespaceURI)
            throws XMLStreamException {
         beforeEmpty();
         _target.writeEmptyElement(prefix, localName, namespaceURI);
      }

      @Override
      public void writeEmptyElement(String localName) throws XMLStreamException {
         beforeEmpty();
         _target.writeEmptyElement(localName);
      }

      @Override
      public void writeEndElement() throws XMLStreamException {
         _depth--;
         if (_afterEnd) {
            newLine();
         }
         _target.writeEndElement();
         _afterEnd = true;
      }

      @Override
      public void writeEndDocument() throws XMLStreamException {
         _target.writeEndDocument();
      }

      @Override
      public void close() throws XMLStreamException {
         _target.close();
      }

      @Override
      public void flush() throws XMLStreamException {
         _target.flush();
      }

      @Override
      public void writeAttribute(String localName, String value) throws XMLStreamException {
         _target.writeAttribute(localName, value);
      }

      @Override
      public void writeAttribute(String prefix, String namespaceURI, String localName,
                                 String value) throws XMLStreamException {
         _target.writeAttribute(prefix, namespaceURI, localName, value);
      }

      @Override
      public void writeAttribute(String namespaceURI, String localName, String value)
            throws XMLStreamException {
         _target.writeAttribute(namespaceURI, localName, value);
      }

      @Override
      public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
         _target.writeNamespace(prefix, namespaceURI);
      }

      @Override
      public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
         _target.writeDefaultNamespace(namespaceURI);
      }

      @Override
      public void writeComment(String data) throws XMLStreamException {
         _target.writeComment(data);
      }

      @Override
      public void writeProcessingInstruction(String target) throws XMLStreamException {
         _target.writeProcessingInstruction(target);
      }

      @Override
      public void writeProcessingInstruction(String target, String data)
            throws XMLStreamException {
         _target.writeProcessingInstruction(target, data);
      }

      @Override
      public void writeCData(String data) throws XMLStreamException {
         _target.writeCData(data);
         _afterEnd = false;
      }

      @Override
      public void writeDTD(String dtd) throws XMLStreamException {
         _target.writeDTD(dtd);
      }

      @Override
      public void writeEntityRef(String name) throws XMLStreamException {
         _target.writeEntityRef(name);
         _afterEnd = false;
      }

      @Override
      public void writeStartDocument() throws XMLStreamException {
         _target.writeStartDocument();
      }

      @Override
      public void writeStartDocument(String version) throws XMLStreamException {
         _target.writeStartDocument(version);
      }

      @Override
      public void writeStartDocument(String encoding, String version)
            throws XMLStreamException {
         _target.writeStartDocument(encoding, version);
      }

      @Override
      public void writeCharacters(String text) throws XMLStreamException {
         _target.writeCharacters(text);
         _afterEnd = false;
      }

      @Override
      public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
         _target.writeCharacters(text, start, len);
         _afterEnd = false;
      }

      @Override
      public String getPrefix(String uri) throws XMLStreamException {
         return _target.getPrefix(uri);
      }

      @Override
      public void setPrefix(String prefix, String uri) throws XMLStreamException {
         _target.setPrefix(prefix, uri);
      }

      @Override
      public void setDefaultNamespace(String uri) throws XMLStreamException {
         _target.setDefaultNamespace(uri);
      }

      @Override
      public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
         _target.setNamespaceContext(context);
      }

      @Override
      public NamespaceContext getNamespaceContext() {
         return _target.getNamespaceContext();
      }

      @Override
      public Object getProperty(String name) throws IllegalArgumentException {
         return _target.getProperty(name);
      }
   }
}
