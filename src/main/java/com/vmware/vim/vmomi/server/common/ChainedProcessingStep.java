package com.vmware.vim.vmomi.server.common;

/**
 * A ProcessingStep that pass its results to the next step in the chain.
 * TODO: Currently there is no a 1-1 correspondence between
 * ChainedProcessingSteps and ProcessingSteps - in staged streaming data
 * flow environment this corresponds to tasks - therefore chain should probably
 * consist of tasks.
 */
public interface ChainedProcessingStep<InType, OutType> extends ProcessingStep<InType>
{
   public ProcessingStep<OutType> getNextStep();
}
