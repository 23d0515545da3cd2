/*
 * Wraps a dispatch failure as an Activation so it can travel down the same processing chain as a
 * normal call. The constructors fill in the inputs: the exception becomes a RuntimeFault, a
 * missing session becomes one shared closed placeholder, and a missing version falls back to the
 * core context's version0. Only the version, session, response and fault can be read, and the
 * method and request are reported as null. Every other accessor and every setter throws IllegalStateException,
 * so downstream steps can rely only on getFault and getResponse.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.version.version0;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.impl.VmodlContextImpl;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.BindingInfo;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vim.vmomi.server.session.SessionObject;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * An Activation implementation that is being used to forward an error that
 * occurs while dispatching a request. It only carries the fault, the response
 * and the session, and reports the method and the request as null; all other
 * accessors throw IllegalStateException.
 */
public class DispatchErrorActivationImpl implements Activation {

    /**
     * Set from the constructor argument or, when that is null, from the core context's entry for
     * version0.
     */
    private VmodlVersion _version;
    private RuntimeFault _fault;
    private Response _response;
    private Session _session;

    /**
     * The one placeholder used whenever no real session is known; it stores nothing, so all
     * requests can share this instance.
     */
    private static Session FAKE_SESSION = new FakeSession();

    /**
     * Session stub that reports itself closed and has no id, binding info, auth data or nonce. It
     * silently ignores every write, so code reading the session of an error activation gets nulls
     * and no-ops instead of an exception.
     */
    static class FakeSession implements Session {

        public String getId() {
            return null;
        }

        public Object getBindingInfo() {
            return null;
        }

        public SessionAuthData getAuthData() {
            return null;
        }

        public void setAuthData(SessionAuthData sessionAuthData) {
        }

        public void putSessionObject(String key, SessionObject obj) {
        }

        public SessionObject getSessionObject(String key) {
            return null;
        }

        /**
         * Always closed, and with the zero expiration below it never looks like a live session.
         */
        public boolean isClosed() {
            return true;
        }

        public long getExpirationDateMs() {
            return 0;
        }

        public String getSessionNonce(){
            return null;
        }

        public boolean changeExpirationDateMs(long newExpirationDateMs) {
            return false;
        }

        public void closeSession() {
        }

        public void returnSession() {
        }

        public void setBindingInfo(BindingInfo bindingInfo) {
        }
    }

    /**
     * Passes no session and no version, so the placeholder session and version0 are used.
     */
    public DispatchErrorActivationImpl(final Exception e, final Response response) {
        this(e, response, null);
    }

    public DispatchErrorActivationImpl(final Exception e, final Response response,
            final Session session) {
        this(e, response, session, null);
    }

    /**
     * Full constructor; the shorter ones pass nulls that are replaced here.
     */
    public DispatchErrorActivationImpl(final Exception e, final Response response,
            final Session session, VmodlVersion version) {
        _version = version;
        if (_version == null) {
            _version = VmodlContextImpl.getCoreContext().getVmodlVersionMap()
                    .getVersion(version0.class);
        }
        // A RuntimeFault is kept as it is, so its type reaches the client. Any other exception is
        // wrapped with its message: an IllegalArgumentException with message "bad" becomes a
        // RuntimeFault "Unable to dispatch request: bad", and a null message yields "Unable to
        // dispatch request: null".
        _fault = (e instanceof RuntimeFault) ? (RuntimeFault) e : new RuntimeFault(String.format(
                "Unable to dispatch request: %1$s", e.getMessage()));
        _response = response;
        _session = (session != null) ? session : FAKE_SESSION;
    }

    public VmodlVersion getVersion() {
        return _version;
    }

    public ManagedObject getTarget() {
        throw new IllegalStateException();
    }

    /**
     * Returns null rather than throwing because no method was resolved, so callers must check for
     * null here.
     */
    public ManagedMethod getMethod() {
        return null;
    }

    public Object[] getArgs() {
        throw new IllegalStateException();
    }

    public Session getSession() {
        return _session;
    }

    /**
     * Null, like the method: the completion steps take the correlator from the response.
     */
    public Request getRequest() {
        return null;
    }

    public Response getResponse() {
        return _response;
    }

    public Object getReturnValue() {
        throw new IllegalStateException();
    }

    /**
     * Always a RuntimeFault, because the constructor converts any other exception.
     */
    public Exception getFault() {
        return _fault;
    }

    public Future<?> getFutureArg() {
        throw new IllegalStateException();
    }

    /**
     * The fault is fixed at construction, and replacing it is refused like every other setter.
     */
    public void setFault(Exception fault) {
        throw new IllegalStateException();
    }

    public void setReturnValue(Object returnValue) {
        throw new IllegalStateException();
    }

    public void setFutureArg(Future<?> futureArg) {
        throw new IllegalStateException();
    }

    public SamlToken findSamlToken(List<X509Certificate> stsCerts) {
        throw new IllegalStateException();
    }

    public SamlToken findSamlToken() throws InvalidSignatureException, SignatureValidationException {
        throw new IllegalStateException();
    }

    public List<X509Certificate> getSTSCertificates() {
        throw new IllegalStateException();
    }

    public void putActivationObject(String key, Object obj) {
        throw new IllegalStateException();
    }

    public Object getActivationObject(String key) {
        throw new IllegalStateException();
    }
}
