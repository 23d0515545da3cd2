// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.RequestContext;

import java.util.HashMap;

/**
 * {@link RequestContext} held in a HashMap; null values are allowed.
 */
public class RequestContextImpl extends HashMap<String, Object> implements RequestContext {
   private static final long serialVersionUID = 1L;
}
