package com.vmware.vim.vmomi.server.common;

/*
 * Provides an abstraction of a processing pipeline step.
 * Different kind of pipelines are possible - each with its own ProcessingStep implementations
 * according to underlying context and can contain different number of steps.
 * The step is similar to a 'reactor' pattern in that it receives the inType object
 * and perform some work on it based on the context (e.g. creating a/some task/tasks
 * and dispatches them to get processed.
 */
public interface ProcessingStep<InType>
{
   public void process(InType item);
}
