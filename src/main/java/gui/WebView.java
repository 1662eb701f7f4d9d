/*
 * Shows one web page in a window. open() fills the title, shows the loading view and starts
 * loading the URL, and the WebViewClient hides the loading view once the page finishes. hide()
 * stops any load still running before the base hide removes the window, then drops the instance so
 * the next open() inflates a new page view.
 */
package gui;

import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import managers.WindowManager;

/**
 * A web page inside the game (the Facebook and Twitter pages), with a title and a close button.
 */
public class WebView extends Window {

	private static WebView instance;

	private TextView title;
	private android.webkit.WebView content;
	private View loading;
	private View close;

	private WebView() {
		super(R.layout.webview);
	}

	public static void open(String title, String url) {
		// While the window is open, a new title and URL are ignored.
		if (!isOpen()) {
			checkInstance();
			instance.title.setText(title);
			instance.loading.setVisibility(View.VISIBLE);
			instance.content.loadUrl(url);
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		// Stopped first so a page still loading does not keep going after the window is gone.
		content.stopLoading();
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new WebView();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(WebView.class.getName()));
	}

	public void getElements() {
		View view = getView();
		title = (TextView) view.findViewById(R.id.webview_title);
		content = (android.webkit.WebView) view.findViewById(R.id.webview_content);
		loading = view.findViewById(R.id.webview_loading);
		close = view.findViewById(R.id.close);
	}

	public void addListeners() {
		// Links open inside the window; the loading sign goes once the page is there.
		content.setWebViewClient(new WebViewClient() {
			public void onPageFinished(android.webkit.WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

}
