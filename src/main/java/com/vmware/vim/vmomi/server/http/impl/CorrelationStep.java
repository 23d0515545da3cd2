/*
 * A processing step that turns each incoming request into a CorrelationTask. That task registers
 * the request with a correlator and then forwards it to the next step. The executor and next step
 * are held by BaseProcessingStep, and this class only adds the correlator those tasks need.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

@Deprecated
public class CorrelationStep extends BaseProcessingStep<Request, Request> {

    private Correlator _correlator;

    /**
     * Leaves the correlator null until setCorrelator is called, so it must be set before the first
     * buildTask.
     */
    public CorrelationStep() {}

    public CorrelationStep(ProcessingStep<Request> nextStep, ExecutorService exe,
                           Correlator correlator) {
        setNextStep(nextStep);
        setExecutor(exe);
        setCorrelator(correlator);
    }

    public void setCorrelator(Correlator correlator) {
        _correlator = correlator;
    }

    @Override
    public CorrelationTask buildTask(Request request) {
        // Each task captures the correlator and next step current at the time it is built.
        return new CorrelationTask(_correlator, request, getNextStep());
    }

    @Override
    public Activation buildErrorActivation(Request request, Exception ex) {
        // The failed request is ignored; the error activation carries only the exception and a
        // fresh, empty response.
        return new DispatchErrorActivationImpl(ex, new ResponseImpl());
    }
}
