/*
 * IOException subtype built from a message, a cause or both; a cause is attached with initCause
 * after a message-only or no-argument super call.
 */
package io.json;

import java.io.IOException;

public final class JsonWriterException extends IOException {
  private static final long serialVersionUID = 1L;

  public JsonWriterException(String message) {
    super(message);
  }

  public JsonWriterException(String message, Throwable cause) {
    super(message);
    initCause(cause);
  }

  public JsonWriterException(Throwable cause) {
    initCause(cause);
  }
}
