package com.vmware.vim.vmomi.server.jms.impl;

import com.vmware.vim.vmomi.server.common.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A task that sends a response over JMS.
 */
public class JmsResponseTask implements Runnable {
   /**
    * Logger.
    */
   private final Log _logger = LogFactory.getLog(getClass());

   /**
    * The response to send.
    */
   private Response _response;

   /**
    * The transport needed for sending the response back.
    */
   private ResponseSender _jmsSender;

   /**
    * Constructor.
    *
    * @param response
    *           the response to send
    * @param sender
    *           the transport needed for sending the response back.
    */
   public JmsResponseTask(Response response, ResponseSender sender) {
      _response = response;
      _jmsSender = sender;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run() {
      if (_logger.isInfoEnabled()) {
         _logger.info("Received response: " + _response.getCorrelator());
      }

      _jmsSender.send(_response);
   }
}
