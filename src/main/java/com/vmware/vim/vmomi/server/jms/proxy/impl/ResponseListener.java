/*
 * Converts each incoming JMS MapMessage into a Response keyed by its correlator. It copies the
 * body, fault flag, session cookie and cookie path into the Response, then passes it to the
 * processing step supplied at construction. Non-map messages and messages whose reads fail are
 * logged as errors and never reach that step.
 */
package com.vmware.vim.vmomi.server.jms.proxy.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.jms.Constants.MessageKey;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JMS message (response) listener. Builds a Response from the response
 * message and passes it to the next processing step.
 */
public class ResponseListener implements MessageListener {

   private Log    _logger = LogFactory.getLog(this.getClass());
   private ProcessingStep<Response> _nextStep;

   public ResponseListener(ProcessingStep<Response> nextStep) {
      _logger.info("Created JMS response listener");
      this._nextStep = nextStep;
   }

   @Override
   public void onMessage(Message message) {
      if (message instanceof MapMessage) {
         try {
            MapMessage map = (MapMessage) message;

            // The correlator is read first so it can be logged before the other fields; a missing
            // entry yields a null correlator.
            String correlator = map.getString(
                  MessageKey.CORRELATOR);

            if (_logger.isInfoEnabled()) {
               _logger.info("Received response: " + correlator);
            }

            Response response = new ResponseImpl(correlator);
            response.setResponseBody(
               map.getString(MessageKey.BODY)
            );
            // itemExists is checked first, so a message without the fault entry counts as a
            // normal, non-fault response rather than depending on how getBoolean treats a missing
            // name.
            response.setFault(
               map.itemExists(MessageKey.IS_FAULT) ? map.getBoolean(MessageKey.IS_FAULT) : false
            );
            response.setSessionCookie(
               map.getString(MessageKey.SESSION_COOKIE)
            );
            response.setSessionCookiePath(
                  map.getString(MessageKey.SESSION_COOKIE_PATH)
            );
            _nextStep.process(response);
         } catch(JMSException e) {
            _logger.error("Unable to convert incoming JMS response message", e);
         }

      } else {
         _logger.error("Incoming JMS response message had invalid type");
      }
   }
}
