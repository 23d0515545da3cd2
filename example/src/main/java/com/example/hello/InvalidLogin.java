package com.example.hello;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * Thrown by {@link HelloService#login} for an unknown user name or a wrong password.
 */
public class InvalidLogin extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
