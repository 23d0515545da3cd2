/*
 * Turns incoming MOB requests into runnable MobTask objects that carry the server, client,
 * session, authentication, sample-value, version and response collaborators held by this step.
 * Both constructors end in the same field assignments; the shorter one wraps a single root object
 * and builds its own SampleValueGenerator. Every task is built from the same shared, final
 * collaborators. When a request fails before a task can run, a dispatch error activation wrapping
 * the exception is produced instead.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;
import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.util.concurrent.ExecutorService;

/**
 * Mob processing step implementation. It uses the Mob task as a runnable.
 */
public class MobProcessingStep extends BaseProcessingStep<Request, Request> {

   /**
    * Every field is final and set once by the constructor, so each MobTask built by this step
    * shares these same instances.
    */
   private final AdapterServer            _adapterServer;
   private final LocalClient              _localClient;
   private final ManagedObject []         _rootObjects;
   private final SessionManager           _sessionManager;
   private final Authenticator            _authenticator;
   private final SampleValueGenerator     _generator;
   private final VmodlVersion             _version;
   private final VmodlContext             _context;
   private final Responder                _responder;
   private final String                   _urlPath;

   /**
    * Convenience form for a single root object: it is wrapped in a one-element array, and a
    * SampleValueGenerator is built from the version and context with three spaces and a newline as
    * its string arguments.
    */
   public MobProcessingStep(ExecutorService exe,
                            AdapterServer adapterServer,
                            LocalClient localClient,
                            SessionManager sessionManager,
                            Authenticator authenticator,
                            VmodlVersion version,
                            VmodlContext context,
                            ManagedObject rootObject,
                            Responder responder,
                            String urlPath)
   {
      this(exe, adapterServer, localClient, sessionManager, authenticator,
           new SampleValueGenerator(version, "   ", "\n", context),
           version, context, new ManagedObject[] { rootObject }, responder, urlPath);
   }

   public MobProcessingStep(ExecutorService exe,
                            AdapterServer adapterServer,
                            LocalClient localClient,
                            SessionManager sessionManager,
                            Authenticator authenticator,
                            SampleValueGenerator generator,
                            VmodlVersion version,
                            VmodlContext context,
                            ManagedObject [] rootObjects,
                            Responder responder,
                            String urlPath)
   {
      // The executor is handed to the base class before any other field is set.
      setExecutor(exe);
      _adapterServer   = adapterServer;
      _localClient     = localClient;
      _sessionManager  = sessionManager;
      _authenticator   = authenticator;
      _generator       = generator;
      _version         = version;
      _context         = context;
      _rootObjects     = rootObjects;
      _responder       = responder;
      _urlPath         = urlPath;
   }

   @Override
   public Runnable buildTask(Request request) {
      // A fresh task is built per request, with the request as its only per-call state; everything
      // else comes from the shared fields.
      return new MobTask(
            request,
            _adapterServer,
            _localClient,
            _sessionManager,
            _authenticator,
            _generator,
            _version,
            _context,
            _rootObjects,
            _responder,
            _urlPath);
   }

   @Override
   public Activation buildErrorActivation(Request request, Exception ex) {
      // Only the exception is wrapped; the request itself is not passed to the error activation.
      return new DispatchErrorActivationImpl(ex, null);
   }
}
