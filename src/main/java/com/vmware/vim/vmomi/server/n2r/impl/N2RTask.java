/*
 * Serves one HTTP request that asks for a managed object by URN and answers with an XML document
 * of the object's properties. run gets the response writer, finds or creates a session from the
 * session cookie, and sets the cookie. handleGetObject then parses the query string and the
 * property header, looks up the object and writes a root element. The marshaller writes that
 * element's children one property at a time, each fetched through the local client under the
 * session. The outcome is kept as a status code in a Response object rather than sent directly.
 * returnResponse, called from run's finally block, gives the session back and passes the request
 * and response to the responder.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.n2r.Responder;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-request state, so each instance serves one request. run fills in the writer and
 * session before the handlers use them.
 */
public class N2RTask implements Runnable {
    private final Log _logger = LogFactory.getLog(this.getClass());
    /**
     * Cookie name read to find an existing session and written back with the session id once a
     * session is resolved.
     */
    private static final String SESSION_ID = "vmware_soap_session";
    /**
     * Header holding a comma-separated list of property names; when it is absent or empty, every
     * managed property of the type is written.
     */
    private static final String VMOMI_PROP_HEADER = "X-Vmomi-Prop";
    /**
     * Required prefix of the query string; it is stripped before the rest is split into type, id
     * and guid.
     */
    private static final String N2R_PREFIX = "urn:vmomi:";

    /**
     * Placeholders, in order: the root element name (the type's WSDL name), the suffix of the
     * default namespace after urn:, and the object's URN in qs:id.
     */
    private static final String OBJECT_BEGIN_FORMAT =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<%s xmlns=\"urn:%s\" " +
        "xmlns:qs=\"urn:vmware:queryservice\" " +
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
        "xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" qs:id=\"%s\">";

    private static final String OBJECT_END_FORMAT = "</%s>";
       
    private Request _request;
    private HttpServletRequest _servletRequest;
    private HttpServletResponse _servletResponse;
    private SessionManager _sessionManager;
    private AdapterServer _adapterServer;
    private VmodlVersion _version;
    private LocalClient _localClient;
    private String _serverGUID;
    private Responder _responder;
    /**
     * Resolved or created in resolveSession and handed back to the session manager in
     * returnResponse.
     */
    private Session _session;
    private Response _response;
    /**
     * Set only in run; handleGetObject and writeProperty write through it, so they must run after
     * it is obtained.
     */
    private PrintWriter _responseWriter;
    private VmodlTypeMap _typeMap;
    private Marshaller _marshaller;
    private XMLOutputFactory _xmlOutputFactory;

    public N2RTask(Request request, SessionManager sessionManager, 
        AdapterServer adapterServer, LocalClient localClient, VmodlVersion version,
        Responder responder) {
        _request = request;
        _servletRequest = request.getServletRequest();
        _servletResponse = request.getServletResponse();
        _sessionManager = sessionManager;
        _adapterServer = adapterServer;
        _localClient = localClient;
        _version = version;
        _responder = responder;

        _serverGUID = adapterServer.getServerGuid();
        _response = new Response(_servletResponse);
        _marshaller = adapterServer.getVmodlContext().createQSMarshaller(_version);
        _typeMap = adapterServer.getVmodlContext().getVmodlTypeMap();
        _xmlOutputFactory = new WstxOutputFactory();

        // for outputting fragmented data, which is needed when the marshaller 
        // writes partial xml documents to the output stream
        _xmlOutputFactory.setProperty("com.ctc.wstx.outputValidateStructure", Boolean.FALSE);
    }

    /**
     * Returns the value of the first cookie named vmware_soap_session, or null when the request
     * has no cookies or none with that name.
     */
    private static String getSessionCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }

        for (Cookie cookie : cookies) {
            if (SESSION_ID.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Reuses the session named by the cookie when the session manager knows it. Otherwise, whether
     * the cookie is missing or unknown, a new session is created. Returns false, with status 503
     * set, only when creation yields null.
     */
    private boolean resolveSession() {
        String sessionId = getSessionCookie(_servletRequest);
        if (sessionId != null) {
            if (_logger.isDebugEnabled()) {
                // Only a truncated SHA-1 hash of the session id is logged, so log lines can be
                // matched across requests without holding the id itself.
                _logger.debug("Request session cookie is " + SHA1HashGenerator.generateTruncated(sessionId));
            }
            _session = _sessionManager.getSession(sessionId);

            if (_session == null) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Invalid session cookie is " + SHA1HashGenerator.generateTruncated(sessionId));
                }
            }
        } else {
            if (_logger.isInfoEnabled()) {
                _logger.info("No session cookie specified");
            }
        }
        
        if (_session == null) {
            _session = _sessionManager.createSession();
            if (_session == null) {
                _response.setResponseCode(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                return false;
            }
            
            if (_logger.isInfoEnabled()) {
                _logger.info("Created session with id " + SHA1HashGenerator.generateTruncated(_session.getId()));
            }
        }

        return true;
    }

    /**
     * Builds urn:vmomi:<wsdl name>:<id>:<guid>, the shape that parseObjectRequest accepts. The
     * reference's own server guid wins over this server's. For example, type Folder, value
     * group-d1 and no guid on the reference give urn:vmomi:Folder:group-d1: followed by this
     * server's guid.
     */
    private String createURI(ManagedObjectReference moRef, ManagedObjectType moType) {
        String guid = _serverGUID;
        if (moRef.getServerGuid() != null) {
            guid = moRef.getServerGuid();
        }
    
        return String.format("urn:vmomi:%s:%s:%s", moType.getWsdlName(), moRef.getValue(), guid);
    }

    /**
     * Fetches one property by invoking its accessor with no arguments through the local client
     * under the current session, then marshals it onto the response. Returns true when the
     * property was written, or skipped after a fetch failure. Returns false only when the writer
     * cannot be created or marshalling fails, which ends the whole response with 500.
     */
    private boolean writeProperty(ManagedObject mo, ManagedProperty prop) {
        BlockingFuture<Object> f = new BlockingFuture<Object>();
        _localClient.invoke(mo, prop.getAccessor(), new Object[0], _version, _session,
            f);
        Object result;
        try {
            // Blocks until the local client completes the future; any exception from the
            // invocation arrives here.
            result = f.get();
        } catch (Exception e) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(String.format("Exception fetching property %s from object %s", prop.getName(), mo._getRef().getValue()), e);
            }
            // Ignore property and continue
            return true;
        }

        XMLStreamWriter writer;
        try {
            // A new stream writer wraps the shared response writer for each property. Structure
            // validation is off, so each writer can emit a lone fragment inside the root element
            // that handleGetObject writes.
            writer = _xmlOutputFactory.createXMLStreamWriter(_responseWriter);
        } catch (XMLStreamException e) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Failed to create XMLStreamWriter", e);
            }
            return false;
        }

        try {
            _marshaller.marshal(prop, result, writer);
        } catch (MarshallException e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(String.format("Exception marshalling property %s from object %s", prop.getName(), mo._getRef().getValue()), e);
            }
            return false;
        }

        return true;
    } 
        

    /**
     * Parsed form of one request: the object id from the URN and the property names from the
     * header, which may be an empty list.
     */
    private static class ObjectRequestParams {
        private String moId;
        private List<QName> props;
    }

    /**
     * Returns null when the query is absent, lacks the prefix, or does not split into exactly
     * three parts. For example, urn:vmomi:Folder:group-d1:g1 becomes Folder:group-d1:g1, splits
     * into three parts and yields the id group-d1; the type and guid parts are only counted.
     */
    private ObjectRequestParams parseObjectRequest() {
        String query = _servletRequest.getQueryString();
        if (query == null || !query.startsWith(N2R_PREFIX)) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Invalid query: " + query);
            }
            return null;
        }
        // replace removes every occurrence of the prefix, not only the leading one.
        String morefUrn = query.replace(N2R_PREFIX, "");
        String[] parsed = morefUrn.split(":");
        if (parsed.length != 3) {
            // urn:vmomi:<typename>:<moid>:<guid>
            if (_logger.isErrorEnabled()) {
                _logger.error("Invalid query: " + query);
            }
            return null;
        }

        String moId = parsed[1];
        List<QName> props = new ArrayList<QName>();

        String propString = _servletRequest.getHeader(VMOMI_PROP_HEADER);
        if (propString != null) {
            // Names are split on commas only, so surrounding spaces stay in each token. Each token
            // is parsed by QName.valueOf, which accepts {namespace}local or a bare local name.
            StringTokenizer st = new StringTokenizer(propString, ",");
            while (st.hasMoreTokens()) {
                props.add(QName.valueOf(st.nextToken()));
            }
        }

        ObjectRequestParams ret = new ObjectRequestParams();
        ret.moId = moId;
        ret.props = props;

        return ret;
    }

    /**
     * Sets 400 for an unparsable request, 404 for an unknown id, 500 when a property cannot be
     * written, and 200 once the closing element is written.
     */
    private void handleGetObject() {
        ObjectRequestParams req = parseObjectRequest();
        if (req == null) {
            _response.setResponseCode(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        if (_logger.isInfoEnabled()) {
            _logger.info("Processing request for object " + req.moId);
        }

        ManagedObject mo = _adapterServer.lookupManagedObject(req.moId);
        if (mo == null) {
            if (_logger.isWarnEnabled()) {
                _logger.warn("Failed to find object: " + req.moId);
            }
            _response.setResponseCode(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // The type comes from the object itself, so the element name and the property set follow
        // its dynamic type.
        ManagedObjectType moType = (ManagedObjectType) _typeMap.getDynamicVmodlType(mo);

        // The opening element is written before any property is fetched, so a later failure finds
        // it already in the writer.
        _responseWriter.format(OBJECT_BEGIN_FORMAT, 
            moType.getWsdlName(), _version.getNamespace(), createURI(mo._getRef(), moType));

        if (req.props.size() > 0) {
            for (QName propQName : req.props) {
                // Only the local part is used for lookup. Names not defined on the type are logged
                // and skipped rather than failing the request.
                ManagedProperty prop = moType.getManagedProperty(propQName.getLocalPart());
                if (prop == null) {
                    if (_logger.isWarnEnabled()) {
                        _logger.warn("Invalid property: " + propQName);
                    }
                    continue;
                }

                if (!writeProperty(mo, prop)) {
                    _response.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
            }
        } else {
            for (ManagedProperty prop : moType.getManagedProperties()) {
                if (!writeProperty(mo, prop)) {
                    _response.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
            }
        }
       
        _responseWriter.format(OBJECT_END_FORMAT, moType.getWsdlName());
        _response.setResponseCode(HttpServletResponse.SC_OK);        
    }

    /**
     * Called from run's finally block, so it runs after the handlers whether they succeed or
     * throw. The session is returned only if one was obtained.
     */
    public void returnResponse() {

        if (_session != null) {
            _sessionManager.returnSession(_session);
        }

        _responder.returnResponse(_request, _response);
    }
   
    @Override
    public void run() {
        // The content type, with its charset, is set before getWriter so that the writer encodes
        // UTF-8.
        _servletResponse.setContentType("text/xml;charset=UTF-8");
        try {
            _responseWriter = _servletResponse.getWriter();
        } catch (IOException e) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Failed to get response writer", e);
            }
            // This return comes before the try block, so returnResponse is not called on this
            // path.
            return;
        }

        try {
            // When false, status 503 is already set and no body is written.
            if (resolveSession()) {
                // Before the body: the marshaller flushes it, which commits the headers
                Cookie cookie = new Cookie(SESSION_ID, _session.getId());
                // Scope the cookie to the request's context path
                cookie.setPath(_request.getServletRequest().getContextPath());
                _response.getServletResponse().addCookie(cookie);
                handleGetObject();
            }
        } catch (RuntimeException e) {
            // The 500 status is recorded before the exception propagates, so the responder sees it
            // when the finally block runs.
            _response.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw e;
        } finally {
            returnResponse();
        }
    }
}
