/*
 * Builds and runs an embedded Jetty server from the endpoints, services and filters held by
 * AbstractServer. start() creates one connector per endpoint, plain or SSL and NIO or blocking. It
 * then builds a single root servlet context holding every service and filter, plus the security
 * constraints for each service path. Configuration must be complete before start(), because
 * everything is read at that point. The server configurator is applied after the context exists
 * and before Jetty starts, so it can add to the context. stop() runs the inherited shutdown before
 * stopping Jetty.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.server.http.Endpoint;
import com.vmware.vim.vmomi.server.http.Filter;
import com.vmware.vim.vmomi.server.http.Service;
import com.vmware.vim.vmomi.server.http.StaticContentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.jetty.AbstractConnector;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.HandlerList;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.security.Constraint;
import org.mortbay.jetty.security.ConstraintMapping;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.DefaultServlet;
import org.mortbay.jetty.servlet.FilterHolder;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.thread.ThreadPool;

public class JettyServer extends AbstractServer {

   /**
    * Jetty joins several path specs in one mapping string with this character; it comes from the
    * same system property Jetty reads, or ':' when unset or empty.
    */
   private static final char PATH_SEPARATOR;

   private final Server _server = new Server();

   static {
      String prop = System.getProperty("org.mortbay.http.PathMap.separators");
      PATH_SEPARATOR = prop != null && prop.length() > 0 ? prop.charAt(0) : ':';
   }

   /**
    * Set only while start() builds the handler, so it is null before start().
    */
   private Context _context;
   private ThreadPool _threadPool;

   private static final Log LOG = LogFactory.getLog(JettyServer.class);

   /**
    * Must be called before start() to have any effect; without it Jetty keeps its own pool.
    */
   public void setThreadPool(ThreadPool threadPool) {
      _threadPool = threadPool;
   }

   @Override
   public void start() throws Exception {
      if (_threadPool != null) {
         _server.setThreadPool(_threadPool);
      }

      _server.setConnectors(createConnectors());

      HandlerCollection handlers = new HandlerList();
      // A HandlerList passes a request to each handler in turn until one handles it, so
      // JettyNoContextHandler only sees requests that the root context did not handle.
      handlers.setHandlers(new Handler[] {createHandler(), new JettyNoContextHandler()});
      _server.setHandler(handlers);
      _server.setSendServerVersion(false);
      // Runs after the context is built, so a configurator such as JettySpringServerConfigurator
      // can reach it through getContext().
      applyServerConfigurator();
      if (LOG.isInfoEnabled()) {
         LOG.info("Starting server on " + Arrays.toString(_endpoints));
      }
      _server.start();
   }

   private Connector[] createConnectors() {
      // Connector i always belongs to endpoint i; the settings common to HTTP and HTTPS are
      // applied after the protocol-specific part is created.
      AbstractConnector[] connectors = new AbstractConnector[_endpoints.length];
      for (int i = 0; i < _endpoints.length; i++) {
         if (LOG.isDebugEnabled()) {
            LOG.debug("Creating connector for " + _endpoints[i]);
         }
         if (_endpoints[i].getProtocol() == Endpoint.Protocol.HTTP) {
            connectors[i] = createHttpConnector((HttpEndpoint) _endpoints[i]);
         } else {
            // Any protocol other than HTTP is treated as HTTPS, so the endpoint must really be an
            // HttpsEndpoint or the cast fails.
            connectors[i] = createHttpsConnector((HttpsEndpoint) _endpoints[i]);
         }
         connectors[i].setHost(_endpoints[i].getHost());
         connectors[i].setPort(_endpoints[i].getPort());
         connectors[i].setAcceptors(_endpoints[i].getNumAcceptors());
         connectors[i].setAcceptQueueSize(_endpoints[i].getAcceptQueueSize());
         connectors[i].setMaxIdleTime(_endpoints[i].getMaxIdleTime());
      }
      return connectors;
   }

   private AbstractConnector createHttpConnector(HttpEndpoint endpoint) {
      // NON_BLOCKING_NIO gives a selector-based connector and BLOCKING gives a
      // thread-per-connection socket connector; any other type stops start() with an
      // IllegalArgumentException.
      switch (endpoint.getEndpointType()) {
         case NON_BLOCKING_NIO :
            return new SelectChannelConnector();
         case BLOCKING :
            return new SocketConnector();
         default :
            throw new IllegalArgumentException("Unknown Endpoint type: " + endpoint.getEndpointType());
      }
   }

   private AbstractConnector createHttpsConnector(HttpsEndpoint endpoint) {
      switch (endpoint.getEndpointType()) {
         case NON_BLOCKING_NIO : {
            VlsiSslSelectChannelConnector channelConn = new VlsiSslSelectChannelConnector();
            configureSslConnector(channelConn, endpoint);
            return channelConn;
         }
         case BLOCKING : {
            VlsiSslSocketConnector socketConn = new VlsiSslSocketConnector();
            configureSslConnector(socketConn, endpoint);
            return socketConn;
         }
         default:
            throw new IllegalArgumentException("Unknown Endpoint type: " + endpoint.getEndpointType());
      }
   }

   /**
    * Optional settings are copied only when present, so connector defaults stay in place for a
    * null keystore type or trust store path.
    */
   private void configureSslConnector(VlsiSslConnector connector, HttpsEndpoint endpoint) {
      if (endpoint.getKeyStoreType() != null) {
         connector.setKeystoreType(endpoint.getKeyStoreType());
      }
      connector.setKeystore(endpoint.getKeyStorePath());
      connector.setPassword(endpoint.getKeyStorePassword());
      connector.setKeyPassword(endpoint.getKeyPassword());
      if (endpoint.getTrustStorePath() != null) {
         connector.setTruststore(endpoint.getTrustStorePath());
         connector.setTrustPassword(endpoint.getTrustStorePassword());
      }
      connector.setNeedClientAuth(endpoint.getNeedClientAuth());
      connector.setTrustAllClients(endpoint.getTrustAllClients());
      if (!endpoint.getNeedClientAuth()) {
         // optional client authentication only applies when it is not already required
         connector.setWantClientAuth(endpoint.getWantClientAuth());
      }
      // The cipher exclusions come from the inherited list and apply to every SSL connector alike.
      connector.setExcludeCipherSuites(getDisabledSSLCiphers());
      if (endpoint.getEnabledProtocols() != null) {
         // The split is on bare commas with no trimming, so "TLSv1.2,TLSv1.3" gives two entries,
         // but a space after a comma stays part of the next name.
         connector.setEnabledProtocols(endpoint.getEnabledProtocols().split(","));
      }
   }

   private Handler createHandler() {
      // A single context at "/" with session and security handling holds every service and filter.
      _context = new Context(_server, "/", Context.SESSIONS | Context.SECURITY);
      _context.setErrorHandler(new JettyErrorHandler());
      // make sure the loader of this class will be used for loading all the stuff in the server.
      _context.setClassLoader(getClass().getClassLoader());
      // The check comes after the context has been created, so a failed start still leaves
      // _context set.
      if (_services.length == 0) {
         throw new IllegalStateException("There are no services configured");
      }
      addServices();
      addFilters();
      return _context;
   }

   private void addServices() {
      List<ConstraintMapping> security = new ArrayList<ConstraintMapping>();
      // Holders are named "servlet 0", "servlet 1" and so on, in service order.
      int servletNo = 0;
      for (Service srv : _services) {
         ServletHolder holder = new ServletHolder(srv.getServlet());
         holder.setInitParameters(srv.getInitParameters());
         holder.setName("servlet " + servletNo++);
         String path = srv.getPath();
         // For a non-wildcard path without a trailing slash, also map the path with a
         // trailing "/"
         if (path.indexOf('*') < 0 && ! path.endsWith("/")) {
            String trailingSlashPath = path + "/";
            // both mappings are joined with the jetty path map separator, i.e. "xxxx:xxxx/"
            path = path + PATH_SEPARATOR + trailingSlashPath;
         }
         _context.addServlet(holder, path);
         // The constraints are keyed by the plain path, not by the joined string, so the
         // trailing-slash form gets its own pair below.
         security.add(createDisableTraceConstraint(srv.getPath()));
         security.add(createDataConstraint(srv.getTransportGuarantee(), srv.getPath()));
         if (srv.getPath().indexOf('*') < 0 && ! srv.getPath().endsWith("/")) {
            security.add(createDisableTraceConstraint(srv.getPath() + "/"));
            security.add(createDataConstraint(srv.getTransportGuarantee(), srv.getPath() + "/"));
         }
      }
      // All services' mappings are installed in one call, replacing any mappings the security
      // handler already had.
      _context.getSecurityHandler().setConstraintMappings(security.toArray(new ConstraintMapping[security.size()]));
   }

   private ConstraintMapping createDataConstraint(Service.TransportGuarantee tg, String path) {
      Constraint dc = new Constraint();
      // Only the transport requirement is set; the constraint names no roles and requires no
      // login.
      dc.setDataConstraint(resolveDataConstraint(tg));
      ConstraintMapping dcMapping = new ConstraintMapping();
      dcMapping.setConstraint(dc);
      dcMapping.setPathSpec(path);
      return dcMapping;
   }

   private ConstraintMapping createDisableTraceConstraint(String path) {
      Constraint disableTraceConstraint = new Constraint();
      disableTraceConstraint.setName("Disable TRACE");
      // Authentication is required but no role is allowed, so Jetty rejects every TRACE request to
      // this path.
      disableTraceConstraint.setRoles(new String[]{});
      disableTraceConstraint.setAuthenticate(true);
      ConstraintMapping disableTraceConstraintMapping = new ConstraintMapping();
      disableTraceConstraintMapping.setConstraint(disableTraceConstraint);
      disableTraceConstraintMapping.setPathSpec(path);
      disableTraceConstraintMapping.setMethod("TRACE");
      return disableTraceConstraintMapping;
   }

   private void addFilters() {
      int filterNo = 0;
      for (Filter flt : _filters) {
         FilterHolder holder = new FilterHolder(flt.getFilter());
         holder.setInitParameters(flt.getInitParameters());
         holder.setName("filter " + filterNo++);
         // The dispatcher kinds are OR-ed into one mask; for example, REQUEST and FORWARD together
         // give Handler.REQUEST | Handler.FORWARD.
         int dispatchers = 0;
         for (Filter.Dispatcher dispatcher : flt.getDispatchers()) {
            dispatchers |= resolveFilterDispatcher(dispatcher);
         }
         _context.addFilter(holder, flt.getPath(), dispatchers);
      }
   }

   /**
    * Maps the guarantee to the integer level that Jetty's Constraint.setDataConstraint takes,
    * rising from no requirement through integrity to confidentiality.
    */
   private static int resolveDataConstraint(Service.TransportGuarantee tg) {
      switch (tg) {
         case NONE :
            return Constraint.DC_NONE;
         case INTEGRAL :
            return Constraint.DC_INTEGRAL;
         case CONFIDENTIAL :
            return Constraint.DC_CONFIDENTIAL;
         default :
            //this will not happen, thanks to enum
            throw new InternalException("Unknown transport guarantee " + tg);
      }
   }

   private static int resolveFilterDispatcher(Filter.Dispatcher disp) {
      switch (disp) {
         case INCLUDE :
            return Handler.INCLUDE;
         case FORWARD :
            return Handler.FORWARD;
         case REQUEST :
            return Handler.REQUEST;
         default :
            //this will not happen, thanks to enum
            throw new InternalException("Unknown filter dispatcher " + disp);
      }
   }

   @Override
   public void stop() throws Exception {
      // The inherited shutdown runs before Jetty stops, while the server is still serving.
      shutdown();
      if (LOG.isInfoEnabled()) {
         LOG.info("Stopping server.");
      }
      _server.stop();
   }

   @Override
   public void join() throws Exception {
      // Blocks the caller until the Jetty server's threads finish.
      _server.join();
   }

   public Server getServer() {
      return _server;
   }

   public Context getContext() {
      return _context;
   }

   @Override
   protected Service prepareDefaultServlet(StaticContentService staticSrv) {
      Map<String, String> initParams = new HashMap<String, String>();
      initParams.put("resourceBase", staticSrv.getContentBasePath());
      // The flags are passed as the strings "true" or "false", which is how DefaultServlet reads
      // its init parameters.
      initParams.put("dirAllowed", String.valueOf(staticSrv.getDirListing()));
      // disable gzip
      initParams.put("gzip", String.valueOf(Boolean.FALSE));
      Service converted = new ServiceImpl();
      converted.setServlet(new DefaultServlet());
      converted.setInitParameters(initParams);
      converted.setPath(staticSrv.getPath());
      converted.setTransportGuarantee(staticSrv.getTransportGuarantee());
      return converted;
   }
}
