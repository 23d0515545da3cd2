package com.vmware.vim.vmomi.server;

import java.util.List;

/** An PrivilegeAuthorizer is used to check if an user is authorized for the
 * privileges needed by the users' requests.
 * 1. For the request, the user specifies file paths/uri as operation target
 * 2. The requested operation requires one or more MOREF/URI params, each have its own
 * privilege id along with itself.
 * 3. Extracting all the required privileges including privileges on file paths,
 * moref params, uri params, etc. And check them all in one call with an
 * PrivilegeAuthorizer.
 */
public interface PrivilegeAuthorizer {
  /** The authorize() method can be used to perform the authorization check
   * before invoking the target.
   *
   * @param activation provide information of the current activation,
   *        such as target on which a method is invoked, the name of
   *        the invoked method, the request, etc.
   * @param requiredPrivileges the list of Object/privilege pairs that
   *        the caller must have permission to do a method invocation.
   *
   * @param future can be used to notify the server that the validation
   *        processing (continuation on this object)
   *        is completed. A PrivilegeAuthorizer instance must call
   *        setAuthorized() or setSecurityError() exactly once after the asynchronous
   *        processing is complete. It is acceptable if setAuthorized() or setSecurityError()
   *        is called before the authorize() method returns.
   */
   public void authorize(Activation activation,
         List<Authorizer.ObjectPrivilege> requiredPrivileges, Authorizer.Future future);
}
