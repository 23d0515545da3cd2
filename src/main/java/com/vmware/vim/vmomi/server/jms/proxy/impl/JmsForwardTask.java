package com.vmware.vim.vmomi.server.jms.proxy.impl;

import com.vmware.vim.vmomi.server.common.Request;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A task that forwards a request over JMS.
 */
public class JmsForwardTask implements Runnable {
   /**
    * Logger.
    */
   private final Log _logger = LogFactory.getLog(getClass());

   /**
    * The request to forward.
    */
   Request _request;

   /**
    * The transport needed for forwarding the request.
    */
   RequestSender _jmsSender;

   /**
    * Constructor.
    *
    * @param request
    *           the request to send
    * @param jmsSender
    *           the transport needed for forwarding the request.
    */
   public JmsForwardTask(Request request, RequestSender jmsSender) {
      _request = request;
      _jmsSender = jmsSender;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run() {
      if (_logger.isInfoEnabled()) {
         _logger.info("Received request: " + _request.getCorrelator());
      }

      _jmsSender.send(_request);
   }
}
