/*
 * Logs one info line per completed call, built from the activation: the session's user or "-" when
 * there is no session or no auth data, the target's type and value, the method name, and "ok" or
 * the fault's simple class name.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.util.SyncActivationResponseFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes one audit line for each completed call: the user, the object, the method and the
 * outcome.
 */
public class AuditFilter implements SyncActivationResponseFilter.Filter {
   private static final Log _logger = LogFactory.getLog(AuditFilter.class);

   @Override
   public void filter(Activation activation) {
      Session session = activation.getSession();
      ManagedObjectReference target = activation.getTarget()._getRef();
      Exception fault = activation.getFault();
      // A failed call shows only the fault's class name, e.g. "result=InvalidArgument", so the
      // fault message never reaches this log.
      _logger.info(String.format("user=%s call=%s:%s.%s result=%s",
            session == null || session.getAuthData() == null ? "-" : session.getAuthData().getUser(),
            target.getType(), target.getValue(), activation.getMethod().getName(),
            fault == null ? "ok" : fault.getClass().getSimpleName()));
   }
}
