// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * The caller may not do what it asked.
 */
public class SecurityError extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
