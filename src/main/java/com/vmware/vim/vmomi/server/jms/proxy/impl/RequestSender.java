package com.vmware.vim.vmomi.server.jms.proxy.impl;

import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.jms.Constants.MessageKey;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * JMS sender to send requests over JMS.
 */
public class RequestSender {
   /**
    * Logger.
    */
   private Log         _logger        = LogFactory.getLog(getClass());

   /**
    * JMS template used for send requests.
    */
   private JmsTemplate _jmsTemplate;

   private MessageCreator  _creator;
   /**
    * JMS message creator for creating JMS request messages.
    */
   static class RequestMessageCreator implements MessageCreator {
      /**
       * The request to turn into a MapMessage
       */
      private Request _request;

      /**
       * Constructor.
       *
       * @param request
       *           the request
       */
      public RequestMessageCreator(Request request) {
         _request = request;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.springframework.jms.core.MessageCreator#createMessage(javax.jms.Session)
       */
      public Message createMessage(Session session) throws JMSException {
         MapMessage message = session.createMapMessage();

         // Set correlator
         message.setString(MessageKey.CORRELATOR,
            _request.getCorrelator());

         // Set addressing
         message.setString(MessageKey.REQUEST_URI,
            _request.getRequestUri());
         message.setString(MessageKey.SOAP_ACTION,
            _request.getSoapAction());
         message.setString(MessageKey.CONTENT_TYPE,
            _request.getContentType());

         // Add request body
         message.setString(MessageKey.BODY,
            _request.getRequestBody().toString());

         // Add session cookie to request if present
         String cookie = _request.getSessionCookie();
         if (cookie != null) {
            message.setString(MessageKey.SESSION_COOKIE, cookie);
            String cookiePath = _request.getSessionCookiePath();
            if(cookiePath != null) {
               message.setString(MessageKey.SESSION_COOKIE_PATH, cookiePath);
            }
         }

         return message;
      }
   }

   /**
    * Set the JMS template for this sender to use for send messages.
    *
    * @param jmsTemplate
    *           the template to use
    */
   public void setJmsTemplate(JmsTemplate jmsTemplate) {
      _jmsTemplate = jmsTemplate;
   }

   /**
    * Send the request over JMS.
    *
    * @param request
    *           the request to send
    */
   public void send(Request request) {
      if (_logger.isInfoEnabled()) {
         _logger.info("Sending request: " + request.getCorrelator());
      }

      _jmsTemplate.send(new RequestMessageCreator(request));
   }
}
