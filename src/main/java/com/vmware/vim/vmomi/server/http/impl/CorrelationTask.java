/*
 * Associates a request's object with its correlation ID in a correlator, then passes the request
 * to the next processing step. CorrelationStep builds one task per request and runs it through its
 * executor. The put always happens before process is called, so later steps can look the request
 * up by its ID.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.impl.Correlator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class CorrelationTask implements Runnable {

    private final Log _logger = LogFactory.getLog(getClass());
    private Correlator _correlator;
    private Request _request;
    /**
     * Package-private, unlike the other fields.
     */
    ProcessingStep<Request> _nextStep;

    CorrelationTask(Correlator correlator, Request request, ProcessingStep<Request> nextStep) {
       _nextStep = nextStep;
       _correlator = correlator;
       _request = request;
    }

    @Override
    public void run() {
        try {
            // Only this package's RequestImpl exposes getObject; any other Request type fails here
            // with a ClassCastException.
            RequestImpl request = (RequestImpl)_request;
            String correlatorId = request.getCorrelator();
            Object requestObj = request.getObject();
            if (_logger.isDebugEnabled()) {
                _logger.debug("Associating " + requestObj + " to correlation ID: "
                          + correlatorId);
            }
            _correlator.put(correlatorId, requestObj);
            _nextStep.process(_request);
        } catch (RuntimeException ex) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Internal server error during request correlation", ex);
            }
        }
    }
}
