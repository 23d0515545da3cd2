/*
 * Embeds a Tomcat instance that serves the configured services and filters over the endpoints
 * inherited from AbstractServer. Setters and enableAccessLog take effect only if called before
 * start. start builds one root context with an SSL valve, MIME types, servlets, security
 * constraints and filters, then one connector per endpoint, then applies the server configurator
 * and starts Tomcat, and finally exports any supplied MBeans through Spring's MBeanExporter.
 * prepareDefaultServlet turns a static-content service into a DefaultServlet service and records
 * its directory, which createHandler uses as the context base when set. stop unregisters the
 * MBeans, calls shutdown, then stops and destroys Tomcat unless it is already destroyed.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.util.FileUtil;
import com.vmware.vim.vmomi.core.util.StringUtil;
import com.vmware.vim.vmomi.server.Constants;
import com.vmware.vim.vmomi.server.http.Endpoint;
import com.vmware.vim.vmomi.server.http.Filter;
import com.vmware.vim.vmomi.server.http.Service;
import com.vmware.vim.vmomi.server.http.StaticContentService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.HttpConstraintElement;
import javax.servlet.ServletException;
import javax.servlet.ServletSecurityElement;
import javax.servlet.annotation.ServletSecurity;

import org.apache.catalina.Context;
import org.apache.catalina.Executor;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.AprLifecycleListener;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.core.StandardThreadExecutor;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.coyote.AbstractProtocol;
import org.apache.coyote.ProtocolHandler;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.springframework.jmx.export.MBeanExporter;

public class TcServer extends AbstractServer {
   private static final Log    _logger  = LogFactory.getLog(TcServer.class);

   /**
    * Each value is a Tomcat connector attribute name passed to setProperty or setAttribute, so
    * changing a value here changes which Tomcat setting is written.
    */
   public static final String CONN_HOST                       = "address";
   public static final String CONN_NUM_ACCEPTORS              = "acceptorThreadCount";
   public static final String CONN_ACCEPT_QUEUE_SIZE          = "acceptCount";
   public static final String CONN_MAX_CONNECTIONS            = "maxConnections";
   public static final String CONN_MAX_IDLE_TIME              = "connectionTimeout";
   public static final String CONN_MAX_KEEP_ALIVE_REQUESTS    = "maxKeepAliveRequests";
   public static final String CONN_SSL_ENABLED                = "SSLEnabled";
   public static final String CONN_SSL_IMPLEMENTATION         = "sslImplementationName";
   public static final String CONN_KEYSTORE_TYPE              = "keystoreType";
   public static final String CONN_KEYSTORE_FILE              = "keystoreFile";
   public static final String CONN_KEYSTORE_PASS              = "keystorePass";
   public static final String CONN_KEYSTORE_PROVIDER          = "keystoreProvider";
   public static final String CONN_KEYSTORE_ALIAS             = "keyAlias";
   public static final String CONN_KEY_PASS                   = "keyPass";
   public static final String CONN_TRUSTSTORE_TYPE            = "truststoreType";
   public static final String CONN_TRUSTSTORE_FILE            = "truststoreFile";
   public static final String CONN_TRUSTSTORE_PASS            = "truststorePass";
   public static final String CONN_TRUSTSTORE_PROVIDER        = "truststoreProvider";
   public static final String CONN_TRUST_MANAGER              = "trustManagerClassName";
   public static final String CONN_CLIENT_AUTH                = "clientAuth";
   public static final String CONN_ALGORITHM                  = "algorithm";
   public static final String CONN_CIPHERS                    = "ciphers";
   public static final String CONN_ENABLED_PROTOCOLS          = "sslEnabledProtocols";
   public static final String CONN_MAX_HTTP_HEADER_SIZE       = "maxHttpHeaderSize";

   /**
    * Connector attribute that sets the Server header value sent in responses.
    */
   public static final String SERVER                          = "server";

   /**
    * Sentinel for an unset async timeout; while the field holds it, addServices adds no
    * async-timeout init parameter, so a timeout of exactly -1000 cannot be configured.
    */
   private static final long  ASYNC_TIMEOUT_NOT_SET           = -1000;

   /**
    * Fraction of the executor's max threads used as the default connection limit in
    * createConnectors.
    */
   private static final double MULT_90_PERCENT_OF_VAL            = 0.9;


   /**
    * Created anew by each start; stop, join and getServer dereference it, so start must have run
    * first.
    */
   private Tomcat             _server;
   /**
    * Root context built by createHandler; createConnectors adds the access-log valve to it, so
    * createHandler must run first.
    */
   private Context            _context;
   /**
    * Non-null only when enableAccessLog turned logging on and the valve was later added without
    * error.
    */
   private AccessLogValve     _logValve;
   private String             _staticContentBasePath;
   /**
    * Optional shared executor; when it is a StandardThreadExecutor, its max threads also supply
    * the default maxConnections.
    */
   private Executor           _threadPool;
   private long               _asyncTimeout = ASYNC_TIMEOUT_NOT_SET;
   /**
    * Zero or negative means unset; createConnectors may overwrite it with a derived value, which
    * then applies to every later endpoint and any later start.
    */
   private int                _maxConnections;
   private String             _baseDir;
   /**
    * Beans exported over JMX after Tomcat starts; null or empty skips the export.
    */
   private Map<String, Object> _mBeans;
   private MBeanExporter       _mBeanExporter;


   public void setThreadPool(Executor threadPool) {
      _threadPool = threadPool;
   }

   public void setAsyncTimeout(long asyncTimeout) {
      _asyncTimeout = asyncTimeout;
   }

   public void setMaxConnections(int maxConnections) {
      _maxConnections = maxConnections;
   }

   /**
    * When null, start leaves Tomcat's base directory unset.
    */
   public void setBaseDir(String baseDir) {
      _baseDir = baseDir;
   }

   /**
    * The flag is read with Boolean.parseBoolean, so null or anything other than a case-insensitive
    * "true" leaves logging off and returns false; for example, "yes" gives false. When logging is
    * on, the valve built here is attached by createConnectors, so call this before start.
    */
   public boolean enableAccessLog(String enabledStr, String logDir, String prefix,
         String suffix, String pattern, String rotatableStr) {
      boolean enabled = Boolean.parseBoolean(enabledStr);
      if (enabled) {
         _logValve = new AccessLogValve();
         _logValve.setEnabled(enabled);
         _logValve.setDirectory(logDir);
         _logValve.setPrefix(prefix);
         _logValve.setSuffix(suffix);
         _logValve.setPattern(pattern);
         _logValve.setRotatable(Boolean.parseBoolean(rotatableStr));
         return true;
      } else {
         return false;
      }
   }

   /**
    * Turns false again if adding the valve to the context failed during start.
    */
   public boolean isAccessLogEnabled() {
      return _logValve != null;
   }

   /**
    * Order matters: the context must exist before createConnectors attaches the access-log valve,
    * connectors and the APR listener must be in place before Tomcat starts, and MBeans are
    * exported only once the server is running.
    */
   @Override
   public void start() throws Exception {
      _server = new Tomcat();
      if (_baseDir != null) {
         _server.setBaseDir(_baseDir);
      }

      // Registering the executor with the Tomcat service ties its lifecycle to the server;
      // createConnectors also hands it to each protocol handler.
      if (_threadPool != null) {
         // add default thread pool
         _server.getService().addExecutor(_threadPool);
      }

      // create a handler to provide callbacks for request/response
      createHandler();

      createConnectors();

      // Add the APR lifecycle listener with the SSL engine turned on
      StandardServer server = (StandardServer)_server.getServer();
      AprLifecycleListener listener = new AprLifecycleListener();
      listener.setSSLEngine("on");
      server.addLifecycleListener(listener);

      // apply user configuration
      applyServerConfigurator();

      if (_logger.isInfoEnabled()) {
         _logger.info("Starting server on " + Arrays.toString(_endpoints));
      }

      _server.start();

      // Export failures are logged and swallowed, so the already started server keeps running;
      // _mBeanExporter stays assigned even when export fails partway.
      if (_mBeans != null && !_mBeans.isEmpty()) {
         try {
            this._mBeanExporter = new MBeanExporter();
            this._mBeanExporter.setBeans(_mBeans);
            // The two Spring lifecycle callbacks are invoked by hand because no container manages
            // this exporter.
            this._mBeanExporter.afterPropertiesSet();
            this._mBeanExporter.afterSingletonsInstantiated();
         } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Failed to add specified managed beans to the Tomcat JMX server", e);
            }
         }
      }
   }

   /**
    * Builds one connector per endpoint in array order, and endpoint 0 becomes Tomcat's default
    * connector. With no endpoints nothing is added, but the access-log valve is still attached.
    */
   private void createConnectors() {
      for (int i = 0; i < _endpoints.length; i++) {
         Endpoint endpoint = _endpoints[i];

         if (_logger.isDebugEnabled()) {
            _logger.debug("Creating connector for " + endpoint);
         }

         // Blocking endpoints get VlsiHttp11Protocol and every other type gets
         // VlsiHttp11NioProtocol, passed by class name for Tomcat to instantiate.
         Connector connector = new Connector(endpoint.getEndpointType() == Endpoint.EndpointType.BLOCKING
               ? VlsiHttp11Protocol.class.getName() : VlsiHttp11NioProtocol.class.getName());
         // The scheme is the enum name in lower case; for example, HTTPS gives "https".
         connector.setScheme(endpoint.getProtocol().name().toLowerCase());

         // The cast requires every HTTPS endpoint to be an HttpsEndpoint; otherwise a
         // ClassCastException ends start.
         if (endpoint.getProtocol() == Endpoint.Protocol.HTTPS) {
            configureSslConnector(connector, (HttpsEndpoint)endpoint);
         }

         connector.setProperty(CONN_HOST, endpoint.getHost());
         connector.setPort(endpoint.getPort());

         connector.setAttribute(CONN_NUM_ACCEPTORS, endpoint.getNumAcceptors());
         connector.setAttribute(CONN_ACCEPT_QUEUE_SIZE, endpoint.getAcceptQueueSize());
         try {
            // If maxConnections is not specified, set it to 90% of the thread count
            if (_threadPool != null && _maxConnections <= 0) {
               // Example: a StandardThreadExecutor with 200 max threads gives (int)(200 * 0.9) =
               // 180. Any other executor type throws ClassCastException here, which the catch
               // logs, leaving the limit unset so the next endpoint tries again.
               double maxThreads = ((StandardThreadExecutor) _threadPool).getMaxThreads();
               _maxConnections = (int) (maxThreads * MULT_90_PERCENT_OF_VAL);
            }
            // Only positive values are written, so Tomcat's own default applies when nothing was
            // configured or derived.
            if (_maxConnections > 0)
               connector.setAttribute(CONN_MAX_CONNECTIONS, _maxConnections);
         } catch (Exception ex) {
            _logger.warn("Unable to set maxConnections less than maxThreads: " + ex.toString());
         }

         connector.setAttribute(CONN_MAX_IDLE_TIME, endpoint.getMaxIdleTime());
         connector.setAttribute(CONN_MAX_KEEP_ALIVE_REQUESTS,
               endpoint.getMaxKeepAliveRequests());
         // Header size is written only when positive; zero or less keeps the connector default.
         if (_endpoints[i].getMaxHttpHeaderSize() > 0) {
            connector.setAttribute(CONN_MAX_HTTP_HEADER_SIZE,
                  endpoint.getMaxHttpHeaderSize());
         }

         //Make sure we disguise as Apache hence changing the Server name to Apache
         connector.setAttribute(SERVER, "Apache");

         // Setting the executor directly on the protocol handler lets every connector share the
         // one pool; handlers not derived from AbstractProtocol keep their own.
         if (_threadPool != null) {
            // Hack code for adding a custom thread pool.
            ProtocolHandler pHandler = connector.getProtocolHandler();
            if (pHandler instanceof AbstractProtocol) {
               ((AbstractProtocol<?>) pHandler).setExecutor(_threadPool);
            } else {
               _logger.warn("Cannot inject custom Executor to the connector. Default Executor will be used");
            }
         }

         // Every connector is added to the service; only the first also becomes the default below.
         _server.getService().addConnector(connector);

         if (i == 0) {
            // set the default one. Tomcat start method will start it.
            _server.setConnector(connector);
         }
      }

      // Needs _context from createHandler; a failure drops the valve, so isAccessLogEnabled then
      // reports false.
      if (_logValve != null) {
         try {
            _context.getPipeline().addValve(_logValve);
         } catch (Exception ex) {
            // ignore the error and disable access logging.
            _logValve = null;
         }
      }
   }

   /**
    * Copies the HttpsEndpoint's SSL options onto the connector. Null options are skipped so the
    * connector keeps its defaults, but client auth is always written and ciphers always come from
    * getEnabledSSLCiphers.
    */
   private void configureSslConnector(Connector connector, HttpsEndpoint endpoint) {
      connector.setSecure(true);
      connector.setProperty(CONN_SSL_ENABLED, "true");
      connector.setProperty(CONN_SSL_IMPLEMENTATION, VlsiJsseImplementation.class.getName());

      // Set up trust manager to trust all clients
      if (endpoint.getTrustAllClients()) {
         connector.setAttribute(CONN_TRUST_MANAGER,
               AcceptAllClientsTrustManager.class.getName());
      }

      if (endpoint.getKeyStoreType() != null) {
         connector.setProperty(CONN_KEYSTORE_TYPE, endpoint.getKeyStoreType());
      }
      // The keystore path is resolved to an absolute file name; an IOException aborts start as an
      // IllegalStateException.
      if (endpoint.getKeyStorePath() != null) {
         try {
            connector.setAttribute(CONN_KEYSTORE_FILE,
                  FileUtil.getAbsoluteFilename(endpoint.getKeyStorePath()));
         } catch (IOException e) {
            throw new IllegalStateException("Error loading keystore file", e);
         }
      }
      if (endpoint.getKeyAlias() != null) {
         connector.setProperty(CONN_KEYSTORE_ALIAS, endpoint.getKeyAlias());
      }
      if (endpoint.getKeyStorePassword() != null) {
         connector.setAttribute(CONN_KEYSTORE_PASS, endpoint.getKeyStorePassword());
      }
      if (endpoint.getKeyPassword() != null) {
         connector.setAttribute(CONN_KEY_PASS, endpoint.getKeyPassword());
      }

      if (endpoint.getTrustStorePath() != null) {
         try {
            connector.setAttribute(CONN_TRUSTSTORE_FILE,
                  FileUtil.getAbsoluteFilename(endpoint.getTrustStorePath()));
         } catch (IOException e) {
            throw new IllegalStateException("Error loading keystore file", e);
         }
      }

      if (endpoint.getTrustStorePassword() != null) {
         connector.setAttribute(CONN_TRUSTSTORE_PASS,
               endpoint.getTrustStorePassword());
      }
      // With neither a truststore path nor a truststore password, the truststore falls back to the
      // keystore file, password and type read back from the connector, so a keystore alone fills
      // both roles.
      if (endpoint.getTrustStorePath() == null
            && endpoint.getTrustStorePassword() == null) {
         connector.setProperty(CONN_TRUSTSTORE_FILE,
               (String) connector.getProperty(CONN_KEYSTORE_FILE));
         connector.setProperty(CONN_TRUSTSTORE_PASS,
               (String) connector.getProperty(CONN_KEYSTORE_PASS));
         connector.setProperty(CONN_TRUSTSTORE_TYPE,
               (String) connector.getProperty(CONN_KEYSTORE_TYPE));
      }

      // Need wins over want: need=true writes "true" whatever want is, and need=false with
      // want=true gives "want".
      if (endpoint.getNeedClientAuth()) {
         connector.setAttribute(CONN_CLIENT_AUTH, "true");
      } else if (endpoint.getWantClientAuth()) {
         connector.setAttribute(CONN_CLIENT_AUTH, "want");
      } else {
         connector.setAttribute(CONN_CLIENT_AUTH, "false");
      }

      // The cipher array is joined with commas; for example, {"A","B"} becomes "A,B".
      String[] cipherSuites = getEnabledSSLCiphers();
      connector.setProperty(CONN_CIPHERS, StringUtil.join(cipherSuites, ","));

      // Set enabled protocols
      String protocols = endpoint.getEnabledProtocols();
      // Null or empty protocols leave the connector's default protocol set in place.
      if ((protocols != null) && (!protocols.isEmpty())) {
         connector.setProperty(CONN_ENABLED_PROTOCOLS, protocols);
      }
   }

   /**
    * Builds the root context at "/" with the SSL valve and MIME mappings, then requires at least
    * one service before registering servlets and filters; an empty service list aborts start with
    * IllegalStateException.
    */
   private void createHandler() throws ServletException {
      // create context
      String baseDir = null;
      // The base is the static-content directory recorded by prepareDefaultServlet; otherwise it
      // is the absolute form of the working directory, such as "/opt/app/.".
      if (_staticContentBasePath != null) {
         baseDir = _staticContentBasePath;
      } else {
         baseDir = new File(".").getAbsolutePath();
      }

      _context = _server.addContext("/", baseDir);
      _context.getPipeline().addValve(new VlsiSslValve());
      registerMimeMappings();
      // This class's loader becomes the parent, so servlet classes resolve through it.
      _context.setParentClassLoader(this.getClass().getClassLoader());

      if (_services.length == 0) {
         throw new IllegalStateException("There are no services configured");
      }

      // register all servlets
      addServices();
      // register all filters
      addFilters();
   }


   /**
    * Gets the default MIME table by creating a throwaway context, letting
    * Tomcat.initWebappDefaults fill it, copying each extension mapping into _context, then
    * stopping and destroying the throwaway. A LifecycleException is only logged, and _context
    * keeps whatever mappings were copied before it.
    */
   private void registerMimeMappings() {
      try {
         Context dummyContext = _server.addContext("/dummyContext", ".");
         Tomcat.initWebappDefaults(dummyContext);

         String[] mimeMappings = dummyContext.findMimeMappings();
         for (String mimeMapping : mimeMappings) {
            _context.addMimeMapping(mimeMapping,
                  dummyContext.findMimeMapping(mimeMapping));
         }
         dummyContext.stop();
         dummyContext.destroy();
      } catch (LifecycleException e) {
         if (_logger.isErrorEnabled()) {
            _logger.error(e);
         }
      }
   }

   /**
    * Registers each service as a servlet named "servlet 0", "servlet 1" and so on in array order,
    * each with init parameters, URL mappings, a security constraint and load-on-startup 0.
    */
   private void addServices() {
      // register all servlet service with Tomcat.
      int servletNo = 0;
      for (Service srv : _services) {
         String servletName = "servlet " + servletNo++;
         Wrapper holder = Tomcat.addServlet(_context, servletName, srv.getServlet());

         // The async timeout parameter is added first, before the service's own init parameters.
         if (_asyncTimeout != ASYNC_TIMEOUT_NOT_SET) {
            holder.addInitParameter(Constants.ASYNC_TIMEOUT_KEY, String.valueOf(_asyncTimeout));
         }

         if (srv.getInitParameters() != null) {
            for (Map.Entry<String, String> initParam : srv.getInitParameters()
                  .entrySet()) {
               holder.addInitParameter(initParam.getKey(), initParam.getValue());
            }
         }

         String path = srv.getPath();
         _context.addServletMapping(path, servletName);
         // Ensure trailing servlets match a request path with and without trailing slashes
         if (path.indexOf('*') < 0 && !path.endsWith("/")) {
            String trailingSlashPath = path + "/";
            _context.addServletMapping(trailingSlashPath, servletName);
         }

         // Set asyncSupported to true (default is false)
         holder.setAsyncSupported(true);

         // Data constraint must be specified when declaring security constraints
         HttpConstraintElement dc = new HttpConstraintElement(
               resolveDataConstraint(srv.getTransportGuarantee()));
         ServletSecurityElement servletSecurityElement = new ServletSecurityElement(dc);
         // Constraints are built for the original path only, not for the trailing-slash mapping.
         SecurityConstraint[] securityConstraints = SecurityConstraint.createConstraints(
               servletSecurityElement, path);

         for (SecurityConstraint securityConstraint : securityConstraints) {
            _context.addConstraint(securityConstraint);
         }
         // load the servlet on server start
         holder.setLoadOnStartup(0);
      }
   }

   /**
    * Registers each filter as "filter 0", "filter 1" and so on in array order, with one URL
    * pattern; every dispatcher from getDispatchers is passed to setDispatcher on the same
    * FilterMap.
    */
   private void addFilters() {
      // register all filters
      int filterNo = 0;
      for (Filter flt : _filters) {
         FilterDef filterDef = new FilterDef();
         String filterName = "filter " + filterNo++;
         filterDef.setFilterName(filterName);
         filterDef.setFilter(flt.getFilter());
         if (flt.getInitParameters() != null) {
            for (Map.Entry<String, String> entry : flt.getInitParameters()
                  .entrySet()) {
               filterDef.addInitParameter(entry.getKey(), entry.getValue());
            }
         }

         _context.addFilterDef(filterDef);
         FilterMap filterMap = new FilterMap();
         filterMap.setFilterName(filterName);
         filterMap.addURLPattern(flt.getPath());
         for (Filter.Dispatcher t : flt.getDispatchers()) {
            filterMap.setDispatcher(t.name());
         }
         _context.addFilterMap(filterMap);
      }
   }

   /**
    * NONE stays NONE, while both INTEGRAL and CONFIDENTIAL map to CONFIDENTIAL. A null argument
    * throws NullPointerException at the switch, and a value outside these three reaches the
    * InternalException.
    */
   private static ServletSecurity.TransportGuarantee resolveDataConstraint(Service.TransportGuarantee tg) {
      switch (tg) {
      case NONE:
         return ServletSecurity.TransportGuarantee.NONE;

      case INTEGRAL:
         return ServletSecurity.TransportGuarantee.CONFIDENTIAL;

      case CONFIDENTIAL:
         return ServletSecurity.TransportGuarantee.CONFIDENTIAL;
      }
      throw new InternalException("Unknown transport guarantee " + tg);
   }

   /**
    * Unregisters MBeans first, then calls shutdown before stopping Tomcat. The server is stopped
    * only if not already STOPPED and destroyed only if not DESTROYED, so a second call skips both.
    * If the exporter fails to destroy, the error is logged and the reference is kept.
    */
   @Override
   public void stop() throws Exception {
      // Stop bean server
      if (_mBeanExporter != null) {
         try {
            _mBeanExporter.destroy();
            _mBeanExporter = null;
         } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Failed to remove specified managed beans from the Tomcat JMX server", e);
            }
         }
      }

      this.shutdown();
      if (_logger.isInfoEnabled()) {
         _logger.info("Stopping server.");
      }

      if ((_server.getServer() != null)
            && (_server.getServer().getState() != LifecycleState.DESTROYED)) {
         if (_server.getServer().getState() != LifecycleState.STOPPED) {
            _server.getServer().stop();
         }
         _server.getServer().destroy();
      }
   }

   /**
    * Blocks the calling thread in the server's await, so it returns only when that wait ends;
    * start must have run.
    */
   @Override
   public void join() throws Exception {
      _server.getServer().await();
   }

   public Tomcat getServer() {
      return _server;
   }

   /**
    * Filled by createHandler before start calls applyServerConfigurator, so configurators such as
    * TcSpringServerConfigurator can read it.
    */
   public Context getContext() {
      return _context;
   }

   /**
    * Turns a static-content service into an ordinary service backed by DefaultServlet, with the
    * listing flag passed as the "listings" parameter (true gives "true"). It also stores the
    * absolute content directory as the context base, so with several static services the last one
    * converted wins.
    */
   @Override
   protected Service prepareDefaultServlet(StaticContentService staticSrv) {
      Map<String, String> initParams = new HashMap<String, String>();
      File staticContentBase = new File(staticSrv.getContentBasePath());

      // set base dir
      this._staticContentBasePath = staticContentBase.getAbsolutePath();
      initParams.put("listings", String.valueOf(staticSrv.getDirListing()));
      Service converted = new ServiceImpl();
      converted.setServlet(new DefaultServlet());
      converted.setInitParameters(initParams);
      converted.setPath(staticSrv.getPath());
      converted.setTransportGuarantee(staticSrv.getTransportGuarantee());
      return converted;
   }


   /**
    * Set before start for the export to happen; the map is handed to MBeanExporter.setBeans as
    * given.
    */
   public void setMBeans(Map<String, Object> beans) {
      this._mBeans = beans;
   }
}
