package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.util.ajax.Continuation;
import org.mortbay.util.ajax.ContinuationSupport;

/**
 * Servlet template that provides the logic to handle a non-blocking request
 *
 */
public abstract class ContinuationServletTemplate {
   public void handleRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException, ServletException {

      boolean resume = false;
      Continuation continuation = ContinuationSupport.getContinuation(servletRequest, null);

      if (continuation.isNew() || !continuation.isPending()) {
         // New request
         synchronized (continuation) {
            if(!onNewRequest(servletRequest, servletResponse, continuation)) {
               return;
            }

            // If isResumed() is true, the continuation was resumed during a call to onNewRequest().
            // Therefore, call suspend() again (to have a fallback timeout in case the continuation
            // expires).
            while (!resume) {
               resume = continuation.suspend(0);
            }
         }
         if(continuation instanceof SelectChannelConnector.RetryContinuation) {
            // In Jetty, this should never happen
            // If .suspend() does not throw an exception, see
            // SelectChannelEndpoint.DispatchContinuation.suspend().
            throw new IllegalStateException("Continuation.suspend() did not throw.");
         }
      }
      else {
         // If the Continuation is pending, it implies that it was previously suspended
         // and resumed due to an incoming response. Therefore, it is not necessary to
         // call suspend() again.
         resume = true;
      }

      if (!continuation.isNew() && resume) {
         // The dispatch mechanism may sometimes resume this method
         // even when the Continuation is not known to be resumed
         // (this is Jetty's behavior at least); therefore, we check for isResumed().
                  
         // Resumed request
         Object continuationObject = null;
         synchronized(continuation) {
            continuationObject = continuation.getObject();
         }

         onResumedRequest(servletRequest, servletResponse, continuationObject);
      }
      // else if !isResumed() && !isResumed(), the container is invoking this method multiple times
      // without a response being produced. This may be because the container (Jetty) is dispatching
      // the persistent connection multiple times.
      // For example, see org.mortbay.jetty.nio.SelectChannelConnector.HttpEndPoint.idleExpired().
      // This spurious calls to handleRequest() can be safely ignored.
   }

   /**
    * Called when a new request arrives
    * @param servletRequest Servlet request
    * @param servletResponse Servlet response
    * @param continuation Continuation for the current request
    * @return true if the thread is blocked and waiting for a response; false if the response was cached and no need to block
    * @throws IOException If an I/O error happened
    * @throws ServletException If an servlet error happened
    */
   protected abstract boolean onNewRequest(HttpServletRequest servletRequest,
         HttpServletResponse servletResponse, Continuation continuation) throws IOException,
         ServletException;

   /**
    * Called when a response arrives
    * @param servletRequest Servlet request (current request)
    * @param servletResponse Servlet response (current response)
    * @param continuationObject The object stashed in the continuation object (either vmomi response or exception object)
    * @throws IOException If an I/O error happened
    * @throws ServletException If an servlet error happened
    */
   protected abstract void onResumedRequest(HttpServletRequest servletRequest,
         HttpServletResponse servletResponse, Object continuationObject) throws IOException,
         ServletException;
   
   
}
