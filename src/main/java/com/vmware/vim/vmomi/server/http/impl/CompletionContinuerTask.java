package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.SoapBinding;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.SoapBindingImpl;
import com.vmware.vim.vmomi.server.impl.SoapReply;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This task runs the work needed to complete a request. It basically serializes the result of an
 * activation into a response body, then continues the response.
 *
 */
public class CompletionContinuerTask implements Runnable, DiagnosticContextProvider {
   private final static Log _logger = LogFactory.getLog(CompletionContinuerTask.class);

   private VmodlContext _vmodlContext;
   private Activation   _activation;
   private Correlator<?> _correlator;
   private Responder _responder;

   public CompletionContinuerTask(Activation activation, VmodlContext vmodlContext, Correlator<?> correlator, Responder responder) {
      _activation = activation;
      _vmodlContext = vmodlContext;
      _correlator = correlator;
      _responder = responder;
   }

   @Override
   public void run() {
      complete();
      _responder.returnResponse(_activation.getResponse(), _correlator);
   }

   /**
    * called by a server at the end
    */
   public void complete() {
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Completing activation");
         }

          complete(_activation);
      } catch (Exception ex) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during response marshalling", ex);
         }
         // If an exception occurs, we have no way of reporting it.
      }
   }

   /**
    * Completes the activation.
    * @param activation Activation to complete.
    * @throws XMLStreamException
    * @throws MarshallException
    */
   protected void complete(Activation activation) throws XMLStreamException,
         MarshallException {
      try {
         SoapBinding binding = new SoapBindingImpl(activation.getVersion(), _vmodlContext);

         Exception fault = activation.getFault();
         try {
            SoapReply reply = new SoapReply(binding, activation.getResponse().getResponseContext());
            if (fault == null) {
               binding.serializeResponse(reply.getWriter(),
                                         activation.getMethod(),
                                         activation.getReturnValue());
            } else {
               binding.serializeFault(reply.getWriter(),
                                      activation.getMethod(),
                                      fault);
               activation.getResponse().setFault(true);
            }
            finishSoapReply(activation, reply);
         } catch (Exception e) {
            RuntimeFault newFault = ExceptionUtil.buildFaultForInternalException(e, "Failed to serialize response");

            if (_logger.isErrorEnabled()) {
               _logger.error(newFault.getMessage(), newFault);
            }

            // retry writing a our own fault
            SoapReply reply = new SoapReply(binding, activation.getResponse().getResponseContext());
            binding.serializeFault(reply.getWriter(), activation.getMethod(), newFault);
            activation.getResponse().setFault(true);
            finishSoapReply(activation, reply);
         }
      } finally {
         // return the session
         activation.getSession().returnSession();
      }
   }

   /**
    * Closes the reply and sets it to the response.
    * @param activation Activation holding the response
    * @param reply SOAP reply
    */
   protected void finishSoapReply(Activation activation, SoapReply reply) throws XMLStreamException{
      reply.finish();
      activation.getResponse().setResponseBody(reply.toString());
   }

   @Override
   public Map<String, Object> getDiagnosticContext() {
      // An error activation has no request, and so no diagnostic context.
      return _activation.getRequest() == null ? null : DiagnosticContextUtils
            .getDiagnosticContext(_activation.getRequest().getRequestContext());
   }
}
