/*
 * Exception whose message appends, after a blank line, the message of an optional wrapped
 * exception when it has one.
 */
package com.brinoro.session;

public class ProxyException extends Exception {
  private Exception originalException;

  public ProxyException(String s) {
    super(s);
  }

  public ProxyException(String s, Exception e) {
    super(s);
    originalException = e;
  }

  public String getMessage() {
    if (originalException != null && originalException.getMessage() != null) {
      return super.getMessage() + "\n\n" + originalException.getMessage();
    }
    return super.getMessage();
  }
}
