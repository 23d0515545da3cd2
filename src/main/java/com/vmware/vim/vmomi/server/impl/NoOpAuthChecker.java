/*
 * Accepts every activation without inspecting it and never throws a fault, so every operation
 * passes authentication; each call only logs a warning.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AuthChecker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoOpAuthChecker implements AuthChecker {

   private static final Log _logger =
         LogFactory.getLog(NoOpAuthChecker.class);


   @Override
   public void checkAuthentication(Activation activation) {
        // Logged on each call rather than once, so every operation adds one warning line.
        _logger.warn("No authentication validation. Please provide a valid implementation.");
   }
}
