package ai.character.app;

import com.facebook.react.bridge.Promise;

/** The promise JS would pass: keeps how it was settled. */
final class RecordingPromise implements Promise {
  Object value;
  String code;
  String message;
  boolean resolved;

  @Override
  public void resolve(Object value) {
    this.value = value;
    resolved = true;
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    this.code = code;
    this.message = message;
  }
}
