/*
 * Builds a whole SOAP response document in memory. The constructor opens the envelope, has the
 * binding write the header and opens the body. The caller then writes the payload through
 * getWriter and calls finish to close it. toString returns whatever has been written so far, so it
 * yields a complete document only after finish.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.impl.XMLFactories;
import com.vmware.vim.vmomi.core.soap.impl.SoapHelper;
import com.vmware.vim.vmomi.server.SoapBinding;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 *  An assistance class for generating soap xml response
 */
public class SoapReply {
    XMLStreamWriter _xmlOut;
    Writer _writer;

    public SoapReply(SoapBinding binding, ResponseContext context) throws XMLStreamException,
                                                            MarshallException {
        XMLOutputFactory xmlOutputFactory = XMLFactories.getOutputFactory();
        // A StringWriter keeps the whole response in memory so toString can return it.
        _writer = new StringWriter();
        _xmlOut = xmlOutputFactory.createXMLStreamWriter(_writer);
        SoapHelper.outputEnvelopeStart(_xmlOut);
        binding.serializeHeader(_xmlOut, context);
        SoapHelper.outputBodyStart(_xmlOut);
    }

    public XMLStreamWriter getWriter() {
        return _xmlOut;
    }

    public void finish() throws XMLStreamException {
        try {
        // These two end tags close the body and the envelope opened in the constructor, so the
        // payload must have closed all of its own elements first.
        _xmlOut.writeEndElement();
        _xmlOut.writeEndElement();
        _xmlOut.writeEndDocument();
        } finally {
            // The stream is closed even if ending the document fails, so the reply cannot be
            // written to after finish.
            _xmlOut.close();
        }
    }

    @Override
    public String toString() {
        try {
            // Flushing moves buffered output into the StringWriter; a failure becomes unchecked
            // because toString cannot throw checked exceptions.
            _xmlOut.flush();
        } catch (XMLStreamException e) {
            throw new RuntimeException("Cannot converto SoapReply to String", e);
        }
        return _writer.toString();
    }
}
