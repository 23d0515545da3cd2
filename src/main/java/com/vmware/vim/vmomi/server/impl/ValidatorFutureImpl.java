package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Future passed as a callback to an {@link ActivationValidator}.
 *
 * <p>
 * All futures of one activation share a counter. When the last validator has reported
 * through {@link #setValid()} or {@link #setFault(Exception)}, either the fault stored
 * in the activation is set on its future, or the activation is handed to the next
 * processing step.
 * </p>
 */
public class ValidatorFutureImpl implements ActivationValidator.Future {
    /** Logger. */
    private static final Log _logger = LogFactory.getLog(ValidatorFutureImpl.class);

    private ProcessingStep<Activation> _nextStep;
    private Activation _activation;
    private int _numValidators;

    /**
     * Number of completed validators.
     */
    private AtomicInteger _validationCount;

    /**
     * True once the {@link #setValid} or {@link #setFault} callback has been called.
     */
    private boolean _isSet;

    /** The result of the set operation. */
    private boolean _isValid;

    /** True, if the activation is canceled. No further steps should be performed */
    private volatile boolean _isCanceled;

    /**
     * The fault passed to the {@link #setFault} callback.
     */
    private Exception _fault;

    public ValidatorFutureImpl(Activation activation, int numValidators, AtomicInteger validationCount,
            ProcessingStep<Activation> nextStep) {
        super();
        this._activation = activation;
        this._numValidators = numValidators;
        this._validationCount = validationCount;
        this._nextStep = nextStep;
        _isSet = false;
    }

    private void completeIfDone() {
        synchronized (_validationCount) {
            if (_isCanceled) {
                return;
            }
        }
        String id = _activation.getRequest().getCorrelator();
        int count = _validationCount.incrementAndGet();

        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("Future %1$d/%2$d is set for for %3$s (valid: %4$b)", count,
                    _numValidators, id, _isValid));
        }
        if (count == _numValidators) {
            try {
                Exception fault = _activation.getFault();
                if (fault != null) {
                    if (_logger.isInfoEnabled()) {
                        _logger.info(String.format("Validation failed for %1$s: %2$s", _activation.getRequest()
                                    .getCorrelator(), fault.getMessage()));
                    }
                    // We had a fault during validation: set exception
                    _activation.getFutureArg().setException(fault);
                } else {
                    // Start next phase of dispatch processing
                    _nextStep.process(_activation);
                }
            } catch (RuntimeException e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error("Failed to complete validation", e);
                }
                _activation.getFutureArg().setException(ExceptionUtil.buildFaultForInternalException(e));
            }
        }
    }

    @Override
    public void setValid() {
        if (_isSet) {
            throw new IllegalArgumentException("Future is already set");
        }
        _isValid = true;
        _isSet = true;
        completeIfDone();
    }

    @Override
    public void setFault(Exception fault) {
        if (fault == null) {
            throw new IllegalArgumentException("Fault must not be null");
        }
        if (_isSet) {
            throw new IllegalArgumentException("Future is already set");
        }
        _fault = fault;
        // block completeIfDone as set the fault in the activation
        synchronized (_validationCount) {
            if (!_isCanceled) {
                _activation.setFault(_fault);
            }
        }
        _isSet = true;
        completeIfDone();
    }

    @Override
    public boolean isValid() {
        return _isValid;
    }

    @Override
    public Exception getFault() {
        return _fault;
    }

    public Activation getActivation() {
        return _activation;
    }

    /**
     * Cancel the validation step. Then no more callbacks are propagated to the lower dispatch steps.
     */
    protected void cancel() {
        _isCanceled = true;
    }
}
