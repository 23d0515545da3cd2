/*
 * Turns each incoming JMS MapMessage into a Request by reading the string entries named in
 * MessageKey: correlator, request URI, SOAP action, content type, body, session cookie and cookie
 * path. It tags the request with an empty binding info and hands it to the processing step given
 * at construction. Messages of any other type are logged as errors and dropped, and so are
 * MapMessages whose reads throw JMSException, so no Request reaches the next step for them.
 */
package com.vmware.vim.vmomi.server.jms.impl;

import com.vmware.vim.vmomi.server.common.BindingInfo;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.RequestImpl;
import com.vmware.vim.vmomi.server.jms.Constants.MessageKey;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JMS message (request) listener. Builds a Request from the request
 * message and passes it to the next processing step.
 */
public class RequestListener implements MessageListener {

   private Log    _logger = LogFactory.getLog(this.getClass());
   private ProcessingStep<Request> _nextStep;

   /**
    * Empty subclass for type matching; everything necessary for
    * getting responses back is in the underlying message.
    */
   static public class JmsBindingInfo implements BindingInfo {
   }

   public RequestListener(ProcessingStep<Request> nextStep) {
      _logger.info("Created request listener");
      this._nextStep = nextStep;
   }

   @Override
   public void onMessage(Message message) {
      if (message instanceof MapMessage) {
         try {
            MapMessage map = (MapMessage) message;

            Request request = new RequestImpl(
               map.getString(MessageKey.CORRELATOR)
            );
            request.setRequestUri(
               map.getString(MessageKey.REQUEST_URI)
            );
            request.setSoapAction(
               map.getString(MessageKey.SOAP_ACTION)
            );
            request.setContentType(
               map.getString(MessageKey.CONTENT_TYPE)
            );

            request.setRequestBody(
               map.getString(MessageKey.BODY)
            );

            // An absent cookie entry makes getString return null, so a request without a session
            // simply carries null cookie and path.
            request.setSessionCookie(
               map.getString(MessageKey.SESSION_COOKIE)
            );

            request.setSessionCookiePath(
               map.getString(MessageKey.SESSION_COOKIE_PATH)
            );

            request.setBindingInfo(new JmsBindingInfo());
            // The request is handed on only after every field is set, so the next step never sees
            // a partly built request; a JMSException from any earlier read skips this call.
            _nextStep.process(request);

         } catch(JMSException e) {
            _logger.error("Unable to convert incoming JMS request message", e);
         }

      } else {
         _logger.error("Received incoming JMS request of invalid type");
      }

   }
}
