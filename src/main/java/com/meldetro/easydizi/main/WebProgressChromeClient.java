/*
 * Forwards each WebView loading-progress value, from 0 to 100, to a ProgressListener before the
 * default WebChromeClient handling.
 */
package com.meldetro.easydizi.main;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebProgressChromeClient extends WebChromeClient {

  private final ProgressListener listener;

  public WebProgressChromeClient(ProgressListener listener) {
    this.listener = listener;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    this.listener.updateProgress(newProgress);
    super.onProgressChanged(view, newProgress);
  }

  /**
   * Implemented by WebActivity to move its progress bar.
   */
  public interface ProgressListener {

    void updateProgress(int progress);
  }
}
