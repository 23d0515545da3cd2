package com.vmware.vim.vmomi.server.jms.impl;

import com.vmware.vim.vmomi.server.common.Response;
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
 * JMS sender to send responses over JMS.
 */
public class ResponseSender {
   /**
    * Logger.
    */
   private Log         _logger        = LogFactory.getLog(getClass());

   /**
    * JMS template used for send responses.
    */
   private JmsTemplate _jmsTemplate;

   /**
    * JMS message creator for creating JMS response messages.
    */
   static class ResponseMessageCreator implements MessageCreator {
      /**
       * The response to turn into a MapMessage
       */
      private Response _response;

      /**
       * Constructor.
       *
       * @param response
       *           the response
       */
      public ResponseMessageCreator(Response response) {
         _response = response;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.springframework.jms.core.MessageCreator#createMessage(javax.jms.Session)
       */
      public Message createMessage(Session session) throws JMSException {
         MapMessage message = session.createMapMessage();

         // Set correlator and fault flag
         message.setString(MessageKey.CORRELATOR,
            _response.getCorrelator());
         message.setBoolean(MessageKey.IS_FAULT,
            _response.isFault());

         // Add response body
         message.setString(MessageKey.BODY,
            _response.getResponseBody().toString());

         // Add session cookie to response if present
         String sessionCookie = _response.getSessionCookie();
         if (sessionCookie != null) {
            message.setString(MessageKey.SESSION_COOKIE, sessionCookie);
            String sessionCookiePath = _response.getSessionCookiePath();
            if(sessionCookiePath != null) {
               message.setString(MessageKey.SESSION_COOKIE_PATH, sessionCookiePath);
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
    * Send the response to the JMS client.
    *
    * @param response
    *           the response to send
    */
   public void send(Response response) {
      if (_logger.isInfoEnabled()) {
         _logger.info("Sending response: " + response.getCorrelator());
      }

      _jmsTemplate.send(new ResponseMessageCreator(response));
   }
}
