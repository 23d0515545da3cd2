/*
 * Processing step for N2R requests. For each Request it builds an N2RTask that carries the session
 * manager, adapter server, local client, version and responder, and the base class runs the task
 * on the given executor. When processing fails, it yields a dispatch error activation that holds
 * only the exception.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;
import com.vmware.vim.vmomi.server.n2r.Responder;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.util.concurrent.ExecutorService;

/**
 * Processing step for N2R requests
 */
public class N2RProcessingStep extends BaseProcessingStep<Request, Request> {

   private SessionManager _sessionManager;
   private AdapterServer _adapterServer;
   private LocalClient _localClient;
   private VmodlVersion _version;

   private Responder _responder;

   public N2RProcessingStep(ExecutorService exe,
         SessionManager sessionManager,
         AdapterServer adapterServer,
         LocalClient localClient,
         VmodlVersion version,
         Responder responder) {
      super();
      setExecutor(exe);
      _sessionManager = sessionManager;
      _adapterServer = adapterServer;
      _localClient = localClient;
      _version = version;
      _responder = responder;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Runnable buildTask(Request t) {
      // Every task shares the same collaborators; only the request differs.
      return new N2RTask(t, _sessionManager, _adapterServer,
            _localClient, _version, _responder);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Activation buildErrorActivation(Request t, Exception ex) {
      // The second argument is null, so the activation carries only the exception and nothing from
      // the request.
      return new DispatchErrorActivationImpl(ex, null);
   }

}
