/*
 * Holds a script that replaces navigator.requestMIDIAccess with a function returning a rejected
 * promise. The script applies the replacement at once, again on each DOM change under
 * documentElement, and on DOMContentLoaded. injectMIDIBlockerJS posts a MidiBlockerTask built with
 * the given WebView.
 */
package com.bravalia.ad.base.utils;

import android.webkit.WebView;

import webtask.MidiBlockerTask;

public class WebviewHelper {
	/**
	 * configurable: true lets the repeated calls redefine the property without throwing.
	 */
	public static final String midijsCode = "(function () {\n" +
			"  const disableMIDI = function () {\n" +
			"    try {\n" +
			"      Object.defineProperty(navigator, 'requestMIDIAccess', {\n" +
			"        configurable: true,\n" +
			"        writable: true,\n" +
			"        value: function () {\n" +
			"          console.warn('Web MIDI is disabled in Android WebView');\n" +
			"          return Promise.reject(\n" +
			"            new Error('Web MIDI API is not supported')\n" +
			"          );\n" +
			"        }\n" +
			"      });\n" +
			"    } catch (e) {\n" +
			"      console.warn('Failed to disable Web MIDI', e);\n" +
			"    }\n" +
			"  };\n" +
			"\n" +
			"  // 尽早执行\n" +
			"  disableMIDI();\n" +
			"\n" +
			"  // DOM 变化兜底\n" +
			"  if (window.MutationObserver) {\n" +
			"    new MutationObserver(disableMIDI).observe(\n" +
			"      document.documentElement,\n" +
			"      { childList: true, subtree: true }\n" +
			"    );\n" +
			"  }\n" +
			"\n" +
			"  // iframe / DOM Ready 兜底\n" +
			"  document.addEventListener('DOMContentLoaded', disableMIDI);\n" +
			"})();";

	/**
	 * A null WebView is ignored; post queues the task on the view's UI thread, and any failure is
	 * swallowed.
	 */
	public static void injectMIDIBlockerJS(final WebView webView) {
		if (webView != null) {
			try {
				webView.post(new MidiBlockerTask(webView));
			} catch (Throwable e) {
				;
			}

		}
	}
}
