/*
 * Base for server implementations that validates and stores endpoints, services and filters, and
 * forwards lifecycle listener handling to its own BasicLifecycleManager. Until setters are called
 * it holds a single HttpEndpoint on DEFAULT_PORT and no services or filters. Setting services
 * replaces each StaticContentServiceImpl in place with whatever the subclass hook
 * prepareDefaultServlet builds. The SSL cipher helpers compare a configurable allow-list with the
 * suites the JVM's default SSLSocketFactory supports.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.core.common.LifecycleManager;
import com.vmware.vim.vmomi.core.common.impl.BasicLifecycleManager;
import com.vmware.vim.vmomi.server.http.Endpoint;
import com.vmware.vim.vmomi.server.http.Filter;
import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.http.ServerConfigurator;
import com.vmware.vim.vmomi.server.http.Service;
import com.vmware.vim.vmomi.server.http.StaticContentService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractServer implements Server, LifecycleManager {
   protected static Log _logger = LogFactory.getLog(AbstractServer.class);

   protected static final Service[] NO_SERVICES = new Service[0];
   protected static final Filter[] NO_FILTERS = new Filter[0];

   /**
    * Public and not final; it is read only in the constructor, so a change affects only servers
    * created afterwards.
    */
   public static int DEFAULT_PORT = 8080;

   protected Endpoint[] _endpoints;
   protected Service[] _services;
   protected Filter[] _filters;

   protected final LifecycleManager _lifecycleManager;
   protected ServerConfigurator _serverConfig;

   public AbstractServer() {
      _endpoints = new Endpoint[] { new HttpEndpoint(DEFAULT_PORT) };
      _services = NO_SERVICES;
      _filters = NO_FILTERS;
      _lifecycleManager = new BasicLifecycleManager();
   }

   @Override
   public void setEndpoints(Endpoint[] endpoints) {
      // Validation happens before assignment, so a rejected array leaves the previous value in
      // place; services and filters behave the same way.
      validateArray(endpoints);
      _endpoints = endpoints;
   }

   @Override
   public void setServices(Service[] services) {
      validateArray(services);
      _services = services;
      // The caller's array is stored, not copied, and then rewritten in place, so afterwards the
      // array passed in holds the replacement services.
      prepareStaticContentServices();
   }

   @Override
   public void setFilters(Filter[] filters) {
      validateArray(filters);
      _filters = filters;
   }

   @Override
   public void setServerConfigurator(ServerConfigurator serverConfig) {
      // Null is accepted and turns the hook off, since applyServerConfigurator checks for it.
      _serverConfig = serverConfig;
   }

   /**
    * Throws IllegalArgumentException for a null or zero-length array and for any null element; for
    * example {a, null} fails with "Empty array element at index 1".
    */
   protected static void validateArray(Object[] array) {
      if (array == null || array.length == 0) {
         throw new IllegalArgumentException("Empty array");
      }
      for (int i = 0; i < array.length; ++i) {
         if (array[i] == null) {
            throw new IllegalArgumentException("Empty array element at index "
                                               + i);
         }
      }
   }

   /**
    * Mapping for StaticContentServiceImpl is a special case as it just helps
    * constructing a DefaultServlet.  Therefore we handle it in setServices().
    */
   protected void prepareStaticContentServices() {
      for (int i = 0; i < _services.length; ++i) {
         // instanceof also matches subclasses of StaticContentServiceImpl, while other
         // StaticContentService implementations are left untouched.
         if (_services[i] instanceof StaticContentServiceImpl) {
            StaticContentService staticSrv = (StaticContentService) _services[i];
            if (staticSrv.getContentBase() == null) {
               throw new IllegalArgumentException(
                              "contentBase must not be null for service "
                              + staticSrv);
            }
            _services[i] = prepareDefaultServlet(staticSrv);
         }
      }
   }

   /**
    * prepareStaticContentServices calls this only after checking that the content base is
    * non-null; the returned Service takes the static one's slot in _services, keeping order and
    * length.
    */
   protected abstract Service prepareDefaultServlet(StaticContentService staticSrv);

   protected void applyServerConfigurator() {
      if (_serverConfig != null) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Applying server configurator " + _serverConfig
                  + " to server " + this);
         }
         // The hook receives this server itself, so it can call any of the setters above.
         _serverConfig.configure(this);
      }
   }

   @Override
   @Deprecated
   public void setServiceMap(Map<String, HttpServlet> serviceMap) {
      // Each entry becomes a ServiceImpl with the key as path and the value as servlet, in map
      // iteration order; setServices then rejects an empty map with IllegalArgumentException.
      Service[] services = new Service[serviceMap.size()];
      int i = 0;
      for (Map.Entry<String, HttpServlet> e : serviceMap.entrySet()) {
         Service serv = new ServiceImpl();
         serv.setPath(e.getKey());
         serv.setServlet(e.getValue());
         services[i] = serv;
         ++i;
      }
      setServices(services);
   }

   @Override
   public void addLifecycleListener(LifecycleListener lifecycleListener) {
      _lifecycleManager.addLifecycleListener(lifecycleListener);
   }

   @Override
   public void setLifecycleListeners(List<LifecycleListener> lifecycleListeners) {
      _lifecycleManager.setLifecycleListeners(lifecycleListeners);
   }

   @Override
   public void shutdown() {
      _lifecycleManager.shutdown();
   }

   @Override
   public void shutdownNow() {
      _lifecycleManager.shutdownNow();
   }

   /**
    * Default allow-list of suite names; names the JVM does not support are dropped when the
    * enabled list is computed.
    */
   private static final String[] ENABLED_SSL_CIPHERS = new String[] {
      /* ECDHE RSA AES-GCM 128 bit */
      "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",

      /* ECDHE RSA AES-GCM 256 bit */
      "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",

      /* ECDHE RSA AES CBC 256 bit */
      "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",

      /* ECDHE ECDSA AES CBC 256 bit */
      "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",

      /* ECDH ECDSA AES CBC 256 bit */
      "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",

      /* ECDH RSA AES CBC 256 bit */
      "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",

      /* RSA AES CBC 256 bit */
      "TLS_RSA_WITH_AES_256_CBC_SHA",

      /* RSA AES CBC 128 bit */
      "TLS_RSA_WITH_AES_128_CBC_SHA",

      /* RSA 3DES EDE CBC */
      "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
   };

   // Default ciphers
   private String[] _enabledCiphers = ENABLED_SSL_CIPHERS;

   /**
    * Null or empty lists are rejected with NullPointerException; the array is kept without copying
    * and takes effect only when the cipher lists are next computed.
    */
   public void setEnabledSSLCiphers(String[] enabledCiphers) {
      if (enabledCiphers == null || enabledCiphers.length == 0) {
         throw new NullPointerException("Can not specify empty list");
      } else {
         // Cache for later
         _enabledCiphers = enabledCiphers;
      }
   }

   /**
    * Supported suites minus the allow-list, recomputed on each call; with supported {A, B, C} and
    * allow-list {B, D} the result is {A, C}, in HashSet order.
    */
   protected String[] getDisabledSSLCiphers() {
      SSLSocketFactory sslf = (SSLSocketFactory) SSLSocketFactory.getDefault();
      Set<String> ciphers = new HashSet<String>(Arrays.asList(sslf.getSupportedCipherSuites()));
      ciphers.removeAll(Arrays.asList(_enabledCiphers));
      return ciphers.toArray(new String[ciphers.size()]);
   }

   /**
    * Supported suites intersected with the allow-list; with the same example the result is {B}, so
    * allow-listed names the JVM lacks, like D, never appear.
    */
   protected String[] getEnabledSSLCiphers() {
      SSLSocketFactory sslf = (SSLSocketFactory) SSLSocketFactory.getDefault();
      Set<String> ciphers = new HashSet<String>(Arrays.asList(sslf.getSupportedCipherSuites()));
      ciphers.retainAll(Arrays.asList(_enabledCiphers));
      return ciphers.toArray(new String[ciphers.size()]);
   }
}
