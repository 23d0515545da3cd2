/*
 * Keeps the text of a versionURI header element so the envelope can return it when a body handler
 * is chosen for the method.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import javax.xml.namespace.QName;

class VersionUriStackContext extends StackContext {
  private QName _qName;
  private String _value;

  public VersionUriStackContext(QName name) {
      _qName = name;
  }

  @Override
  public void setValue(String value) {
     _value = value;
  }

  @Override
  public String getValue() {
    return _value;
  }

  public QName getQName() {
    return _qName;
  }
}
