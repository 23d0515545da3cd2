// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core;

import java.util.Map;

/**
 * Values sent back with a reply, such as SOAP header entries, by name.
 */
public interface ResponseContext extends Map<String, Object> {
}
