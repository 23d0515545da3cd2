package com.vmware.vim.vmomi.server.jms.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

/**
 * The final step in the processing pipeline. Receives responses from
 * the system and sends them back over the JMS connection.
 */
public class JmsResponseStep extends BaseProcessingStep<Response, Response> {
   /**
    * JMS sender to use for sending responses.
    */
   private ResponseSender _jmsSender;

   /**
    * Constructor.
    */
   public JmsResponseStep() {
   }

   /**
    * Constructor.
    *
    * @param exe
    *           executor to use
    * @param jmsSender
    *           JMS sender to use for sending responses.
    */
   public JmsResponseStep(ExecutorService exe, ResponseSender jmsSender) {
      setExecutor(exe);
      setJmsSender(jmsSender);
   }

   /**
    * Set a JMS sender to use for sending the response.
    *
    * @param jmsSender
    *           the sender to use
    */
   public void setJmsSender(ResponseSender jmsSender) {
      _jmsSender = jmsSender;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep#buildTask(
    *  java.lang.Object)
    */
   @Override
   public Runnable buildTask(Response response) {
      return new JmsResponseTask(response, _jmsSender);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep#
    *  buildErrorActivation(java.lang.Object, java.lang.Exception)
    */
   @Override
   public Activation buildErrorActivation(Response response, Exception ex) {
      return new DispatchErrorActivationImpl(ex,
         new ResponseImpl(response.getCorrelator()));
   }
}
