/*
 * Shows one web page, given by the "web activity extra" intent extra, in a WebView with JavaScript
 * on. The URL and the "web activity site name" extra are shown in header text views, next to back
 * and reload buttons. Loading progress flows from WebProgressChromeClient into updateProgress,
 * while WebViewClientImpl shows the progress bar when a page starts and removes it when it
 * finishes. Network errors show a toast, and certificate errors cancel the load and show a dialog
 * naming the primary error. onCreate must create the views before loadPage, which writes to them.
 */
package com.meldetro.easydizi.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.poi.PoiUtils;

import com.meldetro.souraski.R;

@SuppressLint({ "SetJavaScriptEnabled" })
public class WebActivity extends AppCompatActivity implements WebProgressChromeClient.ProgressListener {

  private WebView webView;
  private ProgressBar progressBar;
  private TextView titleTextView;
  private TextView linkTextView;
  private ImageView backButton;
  private ImageView updateButton;
  private String url;
  private String siteName;

  private void initWebView() {
    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    progressBar = (ProgressBar) findViewById(R.id.progressBarWV);
    webView.setWebViewClient(new WebViewClientImpl());
    webView.setWebChromeClient(new WebProgressChromeClient(this));
  }

  private void onBackClick(View view) {
    onBackPressed();
  }

  private void onReloadClick(View view) {
    // Reloads the URL from the intent, not the page currently shown, so after following links the
    // reload button goes back to the starting page.
    loadPage(url);
  }

  private void loadPage(String url) {
    // Needs initViews to have run first, since both header text views are written here.
    this.webView.loadUrl(url);
    linkTextView.setText(url);
    titleTextView.setText(siteName);
  }

  private void bindClickListeners() {
    backButton.setOnClickListener(view -> onBackClick(view));
    updateButton.setOnClickListener(view -> onReloadClick(view));
  }

  private void initViews() {
    this.backButton = findViewById(R.id.browser_back_iv);
    this.linkTextView = findViewById(R.id.website_link_tv);
    this.titleTextView = findViewById(R.id.website_title_tv);
    this.updateButton = findViewById(R.id.update_browser_iv);
  }

  @Override
  public void updateProgress(int progress) {
    progressBar.setProgress(progress);
    // At 100 the bar becomes INVISIBLE and keeps its layout space, whereas onPageFinished sets
    // GONE and onPageStarted sets VISIBLE, so the last of these calls decides.
    if (progress == 100) {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    PoiUtils.setStatusBarColor(this, R.color.browser_status_bar);
    initWebView();
    initViews();
    bindClickListeners();

    // getExtras() must be non-null. A missing URL extra ends the activity with an exception, while
    // a missing site name only leaves the title empty.
    url = getIntent().getExtras().getString("web activity extra");
    siteName = getIntent().getExtras().getString("web activity site name");
    if (url == null) {
      throw new IllegalStateException("Activity has to be opened only to open links.");
    }
    loadPage(url);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // Releases the WebView's resources once the activity is destroyed.
      webView.destroy();
    }
  }

  private class WebViewClientImpl extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Called for each failed resource request, which can include sub-resources as well as the
      // main page, so one page can raise several toasts.
      String errorMsg = getString(R.string.err_msg_network_required);
      Toast.makeText(WebActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      // Cancelling first means the page never loads over the failed certificate, whatever the user
      // taps, and the dialog only explains why. Primary errors not listed below, such as
      // SSL_DATE_INVALID or SSL_INVALID, keep the generic message.
      handler.cancel();
      AlertDialog alertDialog = new AlertDialog.Builder(WebActivity.this).create();
      String error1 = "SSL Certificate error.";
      switch (error.getPrimaryError()) {
        case SslError.SSL_UNTRUSTED:
          error1 = "The certificate authority is not trusted.";
          break;

        case SslError.SSL_EXPIRED:
          error1 = "The certificate has expired.";
          break;

        case SslError.SSL_IDMISMATCH:
          error1 = "The certificate Hostname mismatch.";
          break;

        case SslError.SSL_NOTYETVALID:
          error1 = "The certificate is not yet valid.";
          break;
      }

      alertDialog.setTitle("SSL Certificate Error");
      alertDialog.setMessage(error1);
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
          (dialog, which) -> {
            dialog.dismiss();
          });
      if (webView != null) {
        alertDialog.show();
      }
    }
  }
}
