package app.callback;

/** Receives error codes. */
public interface ErrorListener {

  /**
   * Called with a bare int code; no range of codes is checked here.
   */
  void onError(int errorCode);
}
