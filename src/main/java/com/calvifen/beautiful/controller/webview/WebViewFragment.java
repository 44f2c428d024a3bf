/*
 * A fragment that shows one URL, taken from its arguments, in a WebView. A progress bar shows
 * while the page loads, a swipe-to-refresh layout appears when loading fails, and a container
 * holds full-screen HTML5 video. The two inner clients drive the switches: myWebViewClient records
 * failures and decides where links open, and myWebChromeClient shows the page once progress
 * reaches 100 and swaps the video view in and out. In FULL_WEBVIEW mode the fragment keeps its own
 * back and forward URL stacks around currentUrl, and the options menu reads them; other modes send
 * http/https links to an external app. Each show* method sets the same four views so that only one
 * of them is visible.
 */
package com.calvifen.beautiful.controller.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.ActionFragment;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.aufcommon.CommonActivity;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Classe permettant d'afficher une webview.
 * 
 */
public class WebViewFragment extends ActionFragment implements SwipeRefreshLayout.OnRefreshListener {

	private WebView webView;
	private SwipeRefreshLayout refreshLayout;
	private ProgressBar progressBar;
	/**
	 * URL now displayed; in FULL mode it sits between the tops of backUrl and forwardUrl.
	 */
	private String currentUrl;
	/**
	 * Last user agent built by getWebviewVersionInfo, reapplied on every later call.
	 */
	private String alreadySetUA;
	/**
	 * Both lists are used as stacks: the last element is the most recent page, and it is popped
	 * first.
	 */
	private ArrayList<String> backUrl = new ArrayList<String>();
	private ArrayList<String> forwardUrl = new ArrayList<String>();
	private WebViewEnum webViewType;
	private myWebChromeClient mWebChromeClient;
	private myWebViewClient mWebViewClient;
	/**
	 * Non-null only while a video is full screen; inCustomView and the guard in onShowCustomView
	 * depend on it.
	 */
	private View mCustomView;
	private FrameLayout videoView;
	private String title;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private String gaScreen;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onProgressChanged does not hide the
	 * error view of a failed load.
	 */
	private boolean pageFailed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.title = bundle.containsKey("webview_title") ? bundle.getString("webview_title") : null;
			this.currentUrl = bundle.getString("webview_url");
			// The stored int must be a valid WebViewEnum ordinal; a missing key falls back to
			// LIGHT_WEBVIEW.
			this.webViewType = WebViewEnum.values()[bundle.getInt("webview_type", WebViewEnum.LIGHT_WEBVIEW.ordinal())];
			gaScreen = bundle.getString("webview_ga_screen");
		}

		if (title != null) {
			((CommonActivity) getActivity()).getSupportActionBar().setTitle(title);
		}

		// Without this, onCreateOptionsMenu is never called and the navigation items never appear.
		setHasOptionsMenu(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		if (v != null) {
			refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.layout_refresh);
			refreshLayout.setOnRefreshListener(this);
			progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

			webView = (WebView) v.findViewById(R.id.webview);
			// The loading view stays up until onProgressChanged reports 100.
			showLoadingView();
			// Appends the app version and version name to the user agent before the first load;
			// the later calls reapply the same string.
			getWebviewVersionInfo();

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			mWebViewClient = new myWebViewClient();
			getWebviewVersionInfo();
			webView.setWebViewClient(mWebViewClient);

			mWebChromeClient = new myWebChromeClient();
			getWebviewVersionInfo();
			webView.setWebChromeClient(mWebChromeClient);

			webView.getSettings().setJavaScriptEnabled(true);
			getWebviewVersionInfo();

			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			getWebviewVersionInfo();
			webView.getSettings().setSaveFormData(true);
			getWebviewVersionInfo();

			// Must be bound before the page can request a custom view, because onShowCustomView
			// adds the video to it.
			videoView = (FrameLayout) v.findViewById(R.id.customViewContainer);
			getWebviewVersionInfo();
			webView.loadUrl(currentUrl);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		GATracker.sendScreen(getActivity(), gaScreen);
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen during video closes the video, which restores the views and the
		// orientation.
		if (inCustomView()) {
			hideCustomView();
		}
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// The clients are detached before destroy so that no callback reaches the fragment
			// after its views are gone.
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
		}

		webView = null;

		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Reloads the tracked currentUrl. The spinner is cleared at once because the progress bar
		// takes over the loading state.
		showLoadingView();
		webView.loadUrl(currentUrl);
		refreshLayout.setRefreshing(false);
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// In FULL mode every link stays in this WebView. The current URL is pushed onto
			// backUrl first, the pages ahead are dropped, and the menu is invalidated so the
			// backward item can appear.
			if (webViewType == WebViewEnum.FULL_WEBVIEW) {
				// Example: on page A, tapping B leaves backUrl ending in A, forwardUrl empty and
				// currentUrl B.
				backUrl.add(currentUrl);
				forwardUrl.clear();
				currentUrl = url;
				view.loadUrl(currentUrl);
				getActivity().supportInvalidateOptionsMenu();
			} else {
				/*
				 * Si on n'est pas en mode FULL webview, les url contenant
				 * http:// ou https:// sont ouvertes dans une application externe
				 */
				String urlString = url.toLowerCase(Locale.getDefault());
				// Uses contains rather than a prefix check, so any URL holding either scheme
				// string opens externally. Other schemes fall back to the default handling.
				if (urlString.contains("http://") || urlString.contains("https://")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			// Returning true tells the WebView that the URL has already been handled.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageFailed = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (((CommonActivity) getActivity()).getSupportActionBar() != null) {
				((CommonActivity) getActivity()).getSupportActionBar().setTitle(view.getTitle());
			}

			// Uses the fixed screen name when one was given, otherwise the page title.
			GATracker.sendScreen(getActivity(), TextUtils.isEmpty(gaScreen) ? view.getTitle() : gaScreen);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The error view is shown only when a description comes with the error.
			if (description != null) {
				pageFailed = true;
				showErrorView();
			}
		}

	}

	class myWebChromeClient extends WebChromeClient {

		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		public myWebChromeClient() {

		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while a video is already shown is refused by telling its callback
			// that the view is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			webView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.addView(view);
			customViewCallback = callback;
			showVideoView();
		}

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			// Reaching 100 is what replaces the loading view with the page; a failed page keeps its error view.
			if (progress >= 100 && !pageFailed) {
				showContentView();
			}
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated on first request, then reused.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (mCustomView == null)
				return;
			// Reverses onShowCustomView. mCustomView is cleared last, so inCustomView stays true
			// until the restore is finished.
			webView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			videoView.removeView(mCustomView);
			customViewCallback.onCustomViewHidden();
			showContentView();
			// Undoes the sensor orientation that showVideoView set.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			mCustomView = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_webview, menu);

		MenuItem backward = menu.findItem(R.id.backward);
		// Backward shows only in FULL mode with at least one page to go back to; forward follows
		// the same rule.
		if ((null != backward) && (webViewType == WebViewEnum.FULL_WEBVIEW) && !backUrl.isEmpty()) {
			backward.setVisible(true);
		}

		MenuItem forward = menu.findItem(R.id.forward);
		if ((null != forward) && (webViewType == WebViewEnum.FULL_WEBVIEW) && !forwardUrl.isEmpty()) {
			forward.setVisible(true);
		}

		MenuItem refresh = menu.findItem(R.id.refresh);
		if ((null != refresh) && (webViewType == WebViewEnum.FULL_WEBVIEW)) {
			refresh.setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;

		case R.id.refresh:
			if (currentUrl != null) {
				webView.loadUrl(currentUrl);
			}
			// Rebuilds the menu so item visibility follows the new stack sizes.
			getActivity().supportInvalidateOptionsMenu();
			return true;

		case R.id.backward:
			if (!backUrl.isEmpty()) {
				// Example: backUrl [A], currentUrl B, forwardUrl [] becomes forwardUrl [B],
				// currentUrl A, backUrl [].
				forwardUrl.add(currentUrl);
				currentUrl = backUrl.get(backUrl.size() - 1);
				backUrl.remove(backUrl.size() - 1);
				webView.loadUrl(currentUrl);
			}
			getActivity().supportInvalidateOptionsMenu();
			return true;

		case R.id.forward:
			if (!forwardUrl.isEmpty()) {
				// Mirror of backward: the current page moves to backUrl and the top of forwardUrl
				// becomes current.
				backUrl.add(currentUrl);
				currentUrl = forwardUrl.get(forwardUrl.size() - 1);
				forwardUrl.remove(forwardUrl.size() - 1);
				webView.loadUrl(currentUrl);
			}
			getActivity().supportInvalidateOptionsMenu();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A full-screen video is closed first; otherwise the key steps back through the WebView's
		// own history.
		if (inCustomView()) {
			hideCustomView();
			return true;
		}
		if ((mCustomView == null) && (webView != null) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Returning false leaves the key to the caller.
		return false;
	}

	public void onBackPressed() {
		// Unlike the backward menu item, this does not push the page being left onto forwardUrl,
		// and an empty stack finishes the activity.
		if (backUrl.isEmpty()) {
			getActivity().finish();
		} else {
			currentUrl = backUrl.get(backUrl.size() - 1);
			backUrl.remove(backUrl.size() - 1);
			webView.loadUrl(currentUrl);
		}
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@Override
	protected boolean isFillActionCondition() {
		return true;
	}

	@Override
	protected void onActionCall() {
	}

	@Override
	public SmartInfo getSmartInfo() {
		// Returns a new MockSmartInfo built with null.
		return new MockSmartInfo(null);
	}

	@Override
	public SmartAdViewReference[] getSmartViewReferences() {
		// An empty array: this screen declares no ad views.
		return new SmartAdViewReference[0];
	}

	/*
	 * Ajout de la version de l'app dans le info User Agent de la webview
	 */
	private void getWebviewVersionInfo() {
		// If the user agent contains neither the app version nor the version name, both are
		// appended with "; " separators. Example: "UA" becomes "UA; appVersion; versionName". Once
		// they are present, later calls keep the stored string.
		String userAgent = webView.getSettings().getUserAgentString();

		if (!userAgent.contains(BeautifulApplication.getInstance().getCommonProvider().getAppVersion())
				&& (!userAgent.contains(BeautifulApplication.getInstance().getVersionName()))) {
			webView.getSettings().setUserAgentString(
					userAgent + "; " + BeautifulApplication.getInstance().getCommonProvider().getAppVersion() + "; "
							+ BeautifulApplication.getInstance().getVersionName());
		}
		if (!userAgent.contains(BeautifulApplication.getInstance().getCommonProvider().getAppVersion())
				&& (!userAgent.contains(BeautifulApplication.getInstance().getVersionName()))) {
			alreadySetUA = userAgent + "; " + BeautifulApplication.getInstance().getCommonProvider().getAppVersion()
					+ "; " + BeautifulApplication.getInstance().getVersionName();
		}

		// Setting null first restores the WebView's default agent before the stored string is
		// applied.
		webView.getSettings().setUserAgentString(null);
		webView.getSettings().setUserAgentString(alreadySetUA);
	}

	/*
	 * Cette methode affiche le contenu de la webview et cache la loading view
	 */
	private void showContentView() {

		// Each view is null-checked because these methods can run before the views are bound or
		// after onDestroy clears webView.
		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
		}

		if (videoView != null) {
			videoView.setVisibility(View.GONE);
		}

		// The action bar is shown again here because showVideoView hides it.
		if (((CommonActivity) getActivity()).getSupportActionBar() != null) {
			((CommonActivity) getActivity()).getSupportActionBar().show();
		}

	}

	private void showVideoView() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
		}

		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
		}

		if (((CommonActivity) getActivity()).getSupportActionBar() != null) {
			((CommonActivity) getActivity()).getSupportActionBar().hide();
		}

		// Lets the video rotate with the device while it is full screen.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/*
	 * Cette methode affiche la loading view et cache le contenu de la webview
	 */
	private void showLoadingView() {

		if (webView != null) {
			webView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
		}

		if (videoView != null) {
			videoView.setVisibility(View.GONE);
		}

		if (((CommonActivity) getActivity()).getSupportActionBar() != null) {
			((CommonActivity) getActivity()).getSupportActionBar().show();
		}
	}

	/*
	 * Cette methode affiche la vue d'erreur et cache le contenu de la webview
	 */
	private void showErrorView() {

		if (webView != null) {
			webView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.VISIBLE);
		}

		if (videoView != null) {
			videoView.setVisibility(View.GONE);
		}

		if (((CommonActivity) getActivity()).getSupportActionBar() != null) {
			((CommonActivity) getActivity()).getSupportActionBar().show();
		}
	}
}
