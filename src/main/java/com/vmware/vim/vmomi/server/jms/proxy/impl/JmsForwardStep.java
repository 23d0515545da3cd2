package com.vmware.vim.vmomi.server.jms.proxy.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

/**
 * A processing step that receives requests from the system and forwards
 * them over the JMS connection.
 */
public class JmsForwardStep extends BaseProcessingStep<Request, Request> {
   /**
    * JMS sender to use for forwarding requests.
    */
   private RequestSender _jmsSender;

   /**
    * Constructor.
    */
   public JmsForwardStep() {
   }

   /**
    * Constructor.
    *
    * @param exe
    *           executor to use
    * @param jmsSender
    *           JMS sender to use for sending requests.
    */
   public JmsForwardStep(ExecutorService exe, RequestSender jmsSender) {
      setExecutor(exe);
      setJmsSender(jmsSender);
   }

   /**
    * Set a JMS sender to use for forward the requests.
    *
    * @param jmsSender
    *           the sender to use
    */
   public void setJmsSender(RequestSender jmsSender) {
      _jmsSender = jmsSender;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep#buildTask(
    *  java.lang.Object)
    */
   @Override
   public Runnable buildTask(Request request) {
      return new JmsForwardTask(request, _jmsSender);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep#
    *  buildErrorActivation(java.lang.Object, java.lang.Exception)
    */
   @Override
   public Activation buildErrorActivation(Request request, Exception ex) {
      return new DispatchErrorActivationImpl(ex,
         new ResponseImpl(request.getCorrelator()));
   }
}
