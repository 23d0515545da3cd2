/*
 * Turns a finished activation into a SOAP reply body and passes the response on. complete
 * serializes either the return value or the stored fault with a SoapBindingImpl for the
 * activation's version and writes the finished reply into the response. It returns the session in
 * every case, and if serializing fails it writes an internal runtime fault instead. run calls
 * complete and then, unless setInvokeNextStep switched it off, sends the response to the next
 * step, logging any exception rather than rethrowing it. The diagnostic context comes from the
 * request context, or is null when the activation has no request.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.SoapBinding;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class CompletionTask implements Runnable, DiagnosticContextProvider
{
    private Log              _logger    = LogFactory.getLog(this.getClass());
    private VmodlContext     _vmodlContext;

    private Activation       _activation;
    private ProcessingStep<Response> _nextStep;
    /**
     * Defaults to true; when false, run still builds the response body but does not pass the
     * response on.
     */
    private boolean          _invokeNextStep = true;

    public CompletionTask(Activation activation, VmodlContext vmodlContext, ProcessingStep<Response> nextStep)
    {
        _activation = activation;
        _vmodlContext = vmodlContext;
        _nextStep = nextStep;
    }

    public void complete(Activation activation) throws XMLStreamException, MarshallException
    {
        try {
            // A new binding is made per completion, so it matches the activation's own version.
            SoapBinding binding = new SoapBindingImpl(activation.getVersion(), _vmodlContext);
            Exception fault = activation.getFault();
            try {
                SoapReply reply = new SoapReply(binding, activation.getResponse().getResponseContext());
                // A null fault means the method succeeded, so its return value is serialized as
                // the result.
                if (fault == null) {
                    binding.serializeResponse(reply.getWriter(), activation.getMethod(), activation.getReturnValue());
                } else {
                    binding.serializeFault(reply.getWriter(), activation.getMethod(), fault);
                    // The response is marked as a fault only after the fault has been serialized.
                    activation.getResponse().setFault(true);
                }
                finishSoapReply(activation, reply);
            } catch (Exception e) {
                // Any failure on the normal path, including one in finishSoapReply, leads to a
                // second attempt on a fresh SoapReply that contains an internal fault with this
                // message.
                RuntimeFault newFault = ExceptionUtil.buildFaultForInternalException(e, "Failed to serialize response");
                if (_logger.isErrorEnabled()) {
                    _logger.error(newFault.getMessage(), newFault);
                }
                SoapReply reply = new SoapReply(binding, activation.getResponse().getResponseContext());
                // If this fallback also throws, the exception leaves complete after the session
                // has been returned, and run logs it.
                binding.serializeFault(reply.getWriter(), activation.getMethod(), newFault);
                activation.getResponse().setFault(true);
                finishSoapReply(activation, reply);
            }
        } finally {
            //Return the session to the session pool
            activation.getSession().returnSession();
        }
    }

    protected void finishSoapReply(Activation activation, SoapReply reply) throws XMLStreamException
    {
        // The reply is finished before its text is copied into the response body.
        reply.finish();
        activation.getResponse().setResponseBody(reply.toString());
    }

    public void setInvokeNextStep(boolean invokeNext)
    {
        _invokeNextStep = invokeNext;
    }

    public void run()
    {
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Completing activation");
         }
         complete(_activation);
         if (_invokeNextStep) {
            // Runs only after complete returned normally; an exception from complete skips the
            // next step.
            _nextStep.process(_activation.getResponse());
         }
      } catch (Exception ex) {
         // Exceptions stop here and are only logged, so the executor running this task never sees
         // them.
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during response marshalling", ex);
         }
      }
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getDiagnosticContext() {
    	// An error activation has no request, and so no diagnostic context.
    	return _activation.getRequest() == null ? null
    	      : DiagnosticContextUtils.getDiagnosticContext(_activation.getRequest().getRequestContext());
    }
}
