/*
 * Translates between SOAP XML and VMODL values for one protocol version on the server side. The
 * constructor derives a request unmarshaller, a marshaller and a field describing the "this"
 * argument from the version and context, and every later read or write reuses them. Requests are
 * read through deserializeThisField and deserializeParam. Replies are written through
 * serializeHeader and then serializeResponse or serializeFault, into a writer already inside the
 * SOAP body, such as the one SoapReply opens. A fault that is neither declared by the method nor a
 * RuntimeFault is replaced by a SystemError before it is marshalled.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.soap.impl.SoapHelper;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.SoapBinding;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoapBindingImpl implements SoapBinding {

    private static final Log _logger = LogFactory.getLog(SoapBindingImpl.class);

    private VmodlVersion _version;
    private Marshaller _marshaller;
    private Unmarshaller _unmarshaller;
    private Fields.ThisField _thisField;
    private VmodlContext _vmodlContext;

    public SoapBindingImpl(VmodlVersion version, VmodlContext vmodlContext) {
        _version = version;
        _vmodlContext = vmodlContext;
        // The unmarshaller is built for requests because this binding only reads incoming calls;
        // replies and faults go through the marshaller built next.
        _unmarshaller = _vmodlContext.createRequestUnmarshaller(_version);
        _marshaller = _vmodlContext.createMarshaller(_version);
        // Describes the "this" argument of a managed call so the unmarshaller can read it like any
        // other field.
        _thisField = new Fields.ThisField(_version);
    }

    @Override
    public VmodlVersion getVersion() {
        return _version;
    }

    @Override
    public Object deserializeParam(VmodlField param, XMLStreamReader input)
        throws UnmarshallException {
        try {
            // An XMLStreamException is wrapped with the parameter name so the caller can tell
            // which argument failed; an UnmarshallException from unmarshal passes through
            // unchanged.
            return _unmarshaller.unmarshal(param, input);
        } catch (XMLStreamException e) {
            throw new UnmarshallException(String.format("Unable to deserialize parameter %1$s", param
                .getName()), e);
        }
    }

    @Override
    public ManagedObjectReference deserializeThisField(XMLStreamReader input)
        throws UnmarshallException {
        try {
            // The cast relies on the this field unmarshalling to a reference; any other value
            // gives a ClassCastException, not an UnmarshallException.
            return (ManagedObjectReference) _unmarshaller.unmarshal(_thisField, input);
        } catch (XMLStreamException e) {
            throw new UnmarshallException("Unable to deserialize field 'this'", e);
        }

    }

    @Override
    public ManagedObjectType getMoType(ManagedObjectReference moRef) {
        // Only types already loaded are consulted; an unknown name, or a name of a type that is
        // not a managed object type, yields null.
        VmodlType type = _vmodlContext.getVmodlTypeMap().getLoadedVmodlType(moRef.getType());
        return type instanceof ManagedObjectType ? (ManagedObjectType) type : null;
    }

    @Override
    public void serializeFault(XMLStreamWriter xmlOut, ManagedMethod method, Exception fault)
        throws MarshallException {
        ComplexType faultType = null;
        VmodlType declaredType = null;

        // Cannot resolve non ComplexType fault to a class
        if (fault instanceof MethodFault) {
            // Only MethodFault instances are mapped to a VMODL type; any other exception keeps
            // both types null and is replaced below unless it is a RuntimeFault.
            faultType = (ComplexType) _vmodlContext.getVmodlTypeMap().getVmodlType(fault.getClass());
            // An error activation has no method, and so no declared faults.
            if(faultType != null && method != null) {
                // Exact match by WSDL name among the method's declared faults.
                declaredType = method.getFault(faultType.getWsdlName());
                // Fault maybe a compatible subclass
                if (declaredType == null) {
                    // If there is no exact match, the first declared fault that faultType is a
                    // subtype of is used, so a subclass of a declared fault is marshalled under
                    // its declared parent's name.
                    declaredType = findDeclaredParent(method, faultType);
                }
            }
        }

        // RuntimeFaults pass even when undeclared; any other fault with no declared type becomes a
        // SystemError.
        if (declaredType == null && !(fault instanceof RuntimeFault)) {
            // Build special exception for undeclared faults
            fault = buildFaultForInvalidFault(method, fault, faultType);
        }

        // For all unfamiliar faults declared type is RuntimeFault
        String declaredWsdlName = fault instanceof RuntimeFault ? _vmodlContext.getVmodlTypeMap()
            .getVmodlType(RuntimeFault.class).getWsdlName() : declaredType.getWsdlName();
        // For a RuntimeFault the declared name is RuntimeFault's WSDL name, even when a more
        // specific declared type was found; otherwise the declared type resolved above is used.
        _marshaller.marshalSoapFault(fault, declaredWsdlName, xmlOut);
    }

    /**
     * Scans the method's declared faults in order, so when several are supertypes the first one
     * listed wins; null means none of them is a supertype.
     */
    private VmodlType findDeclaredParent(ManagedMethod method, ComplexType faultType) {
        for (VmodlType type : method.getFaults()) {
            if (faultType.isA((ComplexType) type)) {
                return type;
            }
        }
        return null;
    }

    private Exception buildFaultForInvalidFault(ManagedMethod method, Exception fault,
                                                ComplexType faultType) {
        // The WSDL name is preferred; an exception with no VMODL type reports its fully qualified
        // Java class name instead.
        String faultTypeName = faultType == null ? fault.getClass().getName() : faultType
            .getWsdlName();
        // The replacement carries reason "Invalid fault" and the original type name as its
        // message; the original exception survives only in the error log.
        SystemError newFault = new SystemError();
        newFault.setReason("Invalid fault");
        newFault.setMessage(faultTypeName);

        if (_logger.isErrorEnabled()) {
            _logger.error(String.format("Method '%1$s' completed with undeclared fault of type '%2$s'",
                method.getName(), faultTypeName), fault);
        }
        return newFault;
    }

    @Override
    public void serializeResponse(XMLStreamWriter xmlOut, ManagedMethod method, Object result)
        throws XMLStreamException, MarshallException {
        // A property fetch wraps the result in a FetchField so the value is written as "returnval"
        // with the any type; ordinary methods use their declared result field.
        VmodlField retField = method.getManagedProperty() != null ? new FetchField(method
            .getResult()) : method.getResult();
        // Check if return value is a missing non-optional value
        if (result == null && retField.getType() != null && !retField.isOptional()) {
            throw new MarshallException("Missing non-optional return value");
        }
        // A method whose WSDL name is "Foo" replies with "FooResponse"; every property fetch
        // replies with "FetchResponse".
        String replyTag = method.getManagedProperty() != null ? "FetchResponse" : method
            .getWsdlName()
                          + "Response";
        SoapHelper.outputElementStart(xmlOut, replyTag, _version.getNamespace(), _version
            .shouldMarshallNamespace());
        try {
            // When the method returns nothing, the response element is written empty.
            if (retField.getType() != null) {
                _marshaller.marshal(retField, result, xmlOut);
            }
        } catch (MarshallException e) {
            // A MarshallException is rethrown as is so it is not wrapped twice; any other
            // exception, including stream errors, becomes a MarshallException naming the method.
            throw e;
        } catch (Exception e) {
            throw new MarshallException(String.format("Unable to serialize response for method %1$s",
                method.getName()), e);
        }

        // Closes the reply element; this is skipped if marshalling threw.
        xmlOut.writeEndElement();
    }

    /**
     * An inner class because it needs the enclosing context to resolve the any type; it delegates
     * every property except name, WSDL name and type to the wrapped result field.
     */
    class FetchField implements VmodlField {
        private VmodlField _field;
        private final static String _returnVal = "returnval";
        private VmodlType _anyType;

        public FetchField(VmodlField field) {
            super();
            this._field = field;
            // The any type is resolved once per wrapper as the map's type for Object.
            _anyType = _vmodlContext.getVmodlTypeMap().getVmodlType(Object.class);
        }

        @Override
        public String getName() {
            return _returnVal;
        }

        @Override
        public String getWsdlName() {
            return _returnVal;
        }

        @Override
        public VmodlType getType() {
            return _anyType;
        }

        @Override
        public VmodlVersion getVersion() {
            return _field.getVersion();
        }

        @Override
        public String GetPrivilegeId() {
            return _field.GetPrivilegeId();
        }

        @Override
        public boolean isOptional() {
            return _field.isOptional();
        }

        @Override
        public VmodlType getManagedObjectType() {
            return _field.getManagedObjectType();
        }

        @Override
        public boolean isLink() {
            return _field.isLink();
        }

        @Override
        public boolean isLinkable() {
            return _field.isLinkable();
        }

        @Override
        public boolean isVisible(VmodlVersion version) {
            return _field.isVisible(version);
        }

        @Override
        public VmodlType getLinkType() {
            return _field.getLinkType();
        }

        @Override
        public boolean isSecret() {
            return _field.isSecret();
        }

        @Override
        public CollectionType getCollectionType() {
            return _field.getCollectionType();
        }

    }

    @Override
    public void serializeHeader(XMLStreamWriter xmlOut, ResponseContext responseCtx)
        throws XMLStreamException, MarshallException {
        // Header writing is delegated to SoapHelper using this binding's marshaller, version and
        // context.
        SoapHelper.outputHeader(_marshaller, xmlOut, responseCtx, _version, _vmodlContext);
    }
}
