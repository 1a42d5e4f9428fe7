package webtask;

import android.webkit.WebView;

import com.bravalia.ad.base.utils.WebviewHelper;

/**
 * Runs the MIDI blocker script in the WebView; posted by WebviewHelper so it runs on the view's
 * UI thread.
 */
public class MidiBlockerTask implements Runnable {
	public final WebView webView;

	public MidiBlockerTask(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.evaluateJavascript(WebviewHelper.midijsCode, null);
	}
}
