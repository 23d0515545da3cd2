/*
 * Starts every validator for one activation and gives each its own ValidatorFutureImpl, all
 * sharing one counter. The futures count completions, and the last one to report either fails the
 * activation with its stored fault or passes it to the next step, so run itself never calls the
 * next step. If starting a validator throws, the futures created so far are cancelled and the
 * activation fails with an internal-error fault.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidationStartTask implements Runnable, DiagnosticContextProvider {
    private static final Log _logger = LogFactory.getLog(ValidationStartTask.class);
    private ValidationStartStep.ValidationInfo _validationInfo;
    private ProcessingStep<Activation> _nextStep;

    public ValidationStartTask(ValidationStartStep.ValidationInfo validationInfo, ProcessingStep<Activation> nextStep) {
        _validationInfo = validationInfo;
        _nextStep = nextStep;
    }

    @Override
    public void run() {
        Activation activation = _validationInfo.getActivation();
        List<ActivationValidator> validators = _validationInfo.getActivationValidators();
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("Starting activation validation for %1$s", activation.getRequest()
                        .getCorrelator()));
        }

        List<ValidatorFutureImpl> valFutures = new LinkedList<ValidatorFutureImpl>();
        // The counter is both the shared completion count and the lock under which futures check
        // cancellation and store faults.
        AtomicInteger counter = new AtomicInteger();

        // Reports from other threads wait at the futures' synchronized checks until this block
        // ends, so a cancellation after a later failure is seen before they store a fault or
        // count. Synchronous reports on this thread re-enter the lock.
        synchronized (counter) {
            // It is important to act on all validators even if the first one failed (if it is
            // synchronous), and before the last incomplete future calls completeIfDone for the counter

            try {
                for (ActivationValidator validator : validators) {
                    // Every future gets the full validator count, so whichever report brings the
                    // shared count up to it finishes the activation; with three validators, the
                    // third report to arrive, in any order, does this.
                    ValidatorFutureImpl f = new ValidatorFutureImpl(activation, validators.size(), counter,
                            _nextStep);
                    valFutures.add(f);
                    validator.validate(activation, f);
                }

            } catch (RuntimeException e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(
                            String.format(
                                    "Failed to start activation validation %1$d of %2$d, failing request",
                                    valFutures.size(), validators.size()), e);
                }

                // invalidate all futures created so far
                for (ValidatorFutureImpl f : valFutures) {
                    // Cancelled futures ignore later reports, so this activation cannot also reach
                    // the next step.
                    f.cancel();
                }

                // Validators after the one that threw are never started.
                activation.getFutureArg().setException(ExceptionUtil.buildFaultForInternalException(e));
            }
        }
    }

    @Override
    public Map<String, Object> getDiagnosticContext() {
        // Diagnostics come from the request context of the activation being validated.
        return DiagnosticContextUtils.getDiagnosticContext(_validationInfo.getActivation().getRequest()
                .getRequestContext());
    }
}
