/*
 * Turns each incoming activation into a ValidationStartTask that runs the adapter server's
 * activation validators and, through their futures, hands the activation on to the next step. The
 * next step and the executor are held by the base class. The three-argument constructor sets them
 * together with the adapter server, while the no-argument constructor leaves all three to the
 * setters. buildErrorActivation maps a failure to a dispatch error activation that keeps the
 * request's correlator and session.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class ValidationStartStep extends BaseProcessingStep<Activation, Activation> {
    private AdapterServer _adapterServer;

    /**
     * Bundles an activation with the validator list fetched from the adapter server when its task
     * was built.
     */
    public static class ValidationInfo {
        private Activation _activation;
        private List<ActivationValidator> _activationValidators;

        public ValidationInfo(Activation activation, List<ActivationValidator> validators) {
            _activation = activation;
            _activationValidators = validators;
        }

        public Activation getActivation() {
            return _activation;
        }

        public List<ActivationValidator> getActivationValidators() {
            return _activationValidators;
        }
    }

    public ValidationStartStep() {
    }

    public ValidationStartStep(ProcessingStep<Activation> nextStep,
                               ExecutorService exe, AdapterServer adapterServer) {
        setNextStep(nextStep);
        setExecutor(exe);
        setAdapterServer(adapterServer);
    }

    public void setAdapterServer(AdapterServer adapterServer) {
        _adapterServer = adapterServer;
    }

    @Override
    public Runnable buildTask(Activation activation) {
        // The validators and the next step are read when the task is built, not when it runs.
        return new ValidationStartTask(new ValidationInfo(activation,
                _adapterServer.getActivationValidators()), getNextStep());
    }

    @Override
    public Activation buildErrorActivation(Activation t, Exception ex) {
        // The error response carries only the request's correlator, so the error reply can still
        // be matched to its request.
        return new DispatchErrorActivationImpl(ex,
                new ResponseImpl(t.getRequest().getCorrelator()), t.getSession());
    }

}
