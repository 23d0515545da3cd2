/*
 * Collects what a mob handler wants to send: the body is buffered in a StringWriter, and the
 * session cookie, fault code, auth realm and redirect target are kept as plain fields. Each setter
 * for a fault, challenge or redirect also raises its matching flag. Nothing clears a flag, so
 * several may be on at once, and MobServletUtils.returnResponse decides which one wins.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Response;

import java.io.StringWriter;
import java.io.Writer;

public class ResponseImpl implements Response {
  private String _sessionCookie;
  private boolean _isServerFault;
  private int _serverFault;
  private boolean _isAuthChallenge;
  private String _authChallengRealm;
  private StringWriter _stringWriter;
  private boolean _isRedirect;
  private String _redirect;

  public ResponseImpl() {
    _stringWriter = new StringWriter();
  }

  @Override
  public String getSessionCookie() {
    return _sessionCookie;
  }

  @Override
  public void setSessionCookie(String sessionCookie) {
    _sessionCookie = sessionCookie;
  }

  /**
   * Returns everything written so far; when nothing was written, the body is an empty string,
   * never null.
   */
  @Override
  public String getResponseBody() {
    _stringWriter.flush();
    return _stringWriter.toString();
  }

  @Override
  public Writer getWriter() {
    return _stringWriter;
  }

  @Override
  public boolean isServerFault() {
    return _isServerFault;
  }

  /**
   * The code becomes the HTTP status as given; it stays 0 when no fault was set.
   */
  @Override
  public void setServerFault(int code) {
    _isServerFault = true;
    _serverFault = code;
  }

  @Override
  public int getServerFault() {
    return _serverFault;
  }

  @Override
  public boolean isAuthChallenge() {
    return _isAuthChallenge;
  }

  @Override
  public void setAuthChallenge(String authChallengeRealm) {
    _isAuthChallenge = true;
    _authChallengRealm = authChallengeRealm;
  }

  @Override
  public String getAuthChallengeRealm() {
    return _authChallengRealm;
  }

  @Override
  public boolean isRedirect() {
    return _isRedirect;
  }

  @Override
  public void setRedirect(String redirect) {
    _isRedirect = true;
    _redirect = redirect;
  }

  @Override
  public String getRedirect() {
    return _redirect;
  }

}
