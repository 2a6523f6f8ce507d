/*
 * Shows the bundled HTML help pages in a WebView, picking the asset folder by app language. Both
 * the title back button and the device Back key step back through the page history before closing
 * the screen.
 */
package com.selravan.kids.activities;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import common.utils.LanguageUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

	@ViewById(R.id.webview)
	WebView webview;

	@AfterViews
	void setupViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (webview.canGoBack()) {
							webview.goBack();// 返回前一个页面
						} else {
							finish();
						}
					}
				});
		TextView title = (TextView) findViewById(R.id.title_bar_title_tv);
		title.setText(getString(R.string.help_title));
		// 设置webView要显示的网页
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);// 让html在webView中解析显示
				return true;
			}
		});
		webview.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);

		// Simplified and Traditional Chinese have their own folders; every other language falls
		// back to English.
		if (LanguageUtil.isSimpleChineseLanuage()) {
			webview.loadUrl("file:///android_asset/help/index.html");// 从asset中取出HTML文件
		} else if (LanguageUtil.isTraditionalChineseLanuage()) {
			webview.loadUrl("file:///android_asset/help_traditional/index.html");// 繁體中文
		} else {
			webview.loadUrl("file:///android_asset/help_english/index.html");

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back returns to the previous help page while history exists, and only then finishes.
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
