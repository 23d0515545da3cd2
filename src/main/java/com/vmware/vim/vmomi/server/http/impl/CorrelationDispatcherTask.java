/*
 * Runs on an executor thread to record a request's object under its correlation ID and then hand
 * the request to a dispatcher. The constructor only stores its arguments, and run() does the work
 * in a fixed order. It reads the correlation ID and object from the request, stores that pair in
 * the shared correlator, then dispatches. Because the association is made first, it already exists
 * by the time any code reached through the dispatcher runs.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Dispatcher;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CorrelationDispatcherTask implements Runnable {

    private static final Log _logger = LogFactory.getLog(CorrelationTask.class);

    private Correlator<Object> _correlator;
    private Request _request;
    private Dispatcher _dispatcher;
    /**
     * Both steps are passed to the dispatcher unchanged; this class only hands an error of its own
     * to the completion step's next step.
     */
    private ChainedProcessingStep<Activation, Activation> _nextStep;
    private ChainedProcessingStep<Activation, Activation> _completionStep;

    public CorrelationDispatcherTask(Correlator<Object> correlator,
                                     Request request,
                                     Dispatcher dispatcher,
                                     ChainedProcessingStep<Activation, Activation> nextStep,
                                     ChainedProcessingStep<Activation, Activation> completionStep) {
        _correlator = correlator;
        _request = request;
        _dispatcher = dispatcher;
        _nextStep = nextStep;
        _completionStep = completionStep;
    }

    @Override
    public void run() {
        try {
            // The cast requires this package's RequestImpl, since only it carries the object to
            // correlate; any other Request type fails here with a ClassCastException.
            RequestImpl request = (RequestImpl)_request;
            String correlatorId = request.getCorrelator();
            Object requestObj = request.getObject();
            if (_logger.isDebugEnabled()) {
                _logger.debug("Associating " + requestObj + " to correlation ID: "
                            + correlatorId);
            }
            _correlator.put(correlatorId, requestObj);
            _dispatcher.dispatch(_request, _nextStep, _completionStep);
        } catch (RuntimeException ex) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Internal server error during request correlation", ex);
            }
            // As the dispatcher answers its own errors: to the step after the completion step
            _completionStep.getNextStep().process(
                  new DispatchErrorActivationImpl(ex, new ResponseImpl(_request.getCorrelator())));
        }
    }
}
