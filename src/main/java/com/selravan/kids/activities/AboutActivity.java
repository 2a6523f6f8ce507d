/*
 * Shows the about screen: a version label, links to the agreement and share screens, an update
 * check and a hidden version popup. initData runs after initView because it uses the views that
 * initView looks up. checkUpdate sends the version code and channel as a socket request through
 * NetworkModel. If the result carries a URL, a confirm dialog opens, and its commit starts
 * DownloadAppIntentService with that URL.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetNewAppParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import common.utils.PromptUtil;

/** 关于 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private View about_agreement_layout;
	private TextView version_tv;
	/**
	 * Times of the last five icon taps, oldest first; used to spot five taps within one second.
	 */
	private long[] mHits = new long[5];

	NetworkModel networkModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
	}

	private void initData() {
		version_tv.setText(getString(R.string.version_prefix) + BuildConfig.VERSION_NAME);
		// For the seven listed channel names the agreement row is hidden and gets no click
		// listener; every other channel can open AgreementActivity from it.
		if ("中性长连接-在哪儿".equals(BuildConfig.CHANNEL)
		 || "奇新智能_儿童卫士".equals(BuildConfig.CHANNEL)
		 || "陆陆通_激光鸟".equals(BuildConfig.CHANNEL)
		 || "中性_手表".equals(BuildConfig.CHANNEL)
		 || "西瓜皮-CYP".equals(BuildConfig.CHANNEL)
		 || "洛普智能-CafterF".equals(BuildConfig.CHANNEL)
		 || "洛普智能-Intouch".equals(BuildConfig.CHANNEL)) {
			about_agreement_layout.setVisibility(View.GONE);
		} else {
			about_agreement_layout.setOnClickListener(this);
		}
		networkModel = new NetworkModel();
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.about_title));
		about_agreement_layout = findViewById(R.id.about_agreement_layout);
		version_tv = (TextView) findViewById(R.id.version_tv);
		findViewById(R.id.big_icon_iv).setOnClickListener(this);
		findViewById(R.id.check_update_rl).setOnClickListener(this);
		findViewById(R.id.scan_download_rl).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_iv:
				finish();
				break;
			case R.id.about_agreement_layout:
				startActivity(AgreementActivity.class);
				break;
			case R.id.big_icon_iv:
				// Shifts the window left and appends the current time. Example: taps at 0, 200,
				// 400, 600 and 800 ms leave mHits[0]=0, which is at least 800-1000, so the popup
				// shows. Clearing the array afterwards means the next popup needs five new taps.
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
					showVersionDescription();
					mHits = new long[5];
				}
				break;
			case R.id.check_update_rl:
				checkUpdate();
				break;
			case R.id.scan_download_rl:
				startActivity(ShareAppActivity.class);
				break;
		}
	}

	void checkUpdate() {
		// The request is only sent when external storage is mounted; otherwise the user gets the
		// check_sdcard toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final int code = BuildConfig.VERSION_CODE;
			final String channel = BuildConfig.CHANNEL;
			GetNewAppParams params = new GetNewAppParams(1, String.valueOf(code), channel);
			SocketRequest request = new SocketRequest(params, new NetworkListener<GetNewAppResult>() {
				@Override
				public void onSuccess(GetNewAppResult getNewAppResult) {
					hideProgress();
					// Only code 0 is acted on; any other code just hides the progress with no
					// message. Code 0 with a null URL shows the about_have_update toast.
					if (getNewAppResult.code == 0) {
						if(getNewAppResult.result.url!=null) {
							showCommitDialog(getNewAppResult);
						}else{
							PromptUtil.toast(getApplication(),getString(R.string.about_have_update));
						}
					}
				}

				@Override
				public void onError(VolleyError volleyError) {
					hideProgress();
					PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				}
			});
			// Progress is shown before the request is queued, and both callbacks hide it again.
			showProgress();
			networkModel.loadDataFromServer(request);
		} else {
			PromptUtil.toast(getApplicationContext(), R.string.check_sdcard);
		}
	}


	private void showVersionDescription() {
		View contentView = getLayoutInflater().inflate(R.layout.popwindow_agreement, null);
		WebView webView = (WebView) contentView.findViewById(R.id.agreement_webview);
		webView.loadUrl("file:///android_asset/VsersionDesc.html");
		// The popup is focusable and gets an empty ColorDrawable background so it can be closed by
		// touching outside it or pressing back.
		PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
	}

	private void showCommitDialog(final GetNewAppResult appInfo) {
		MyUpdateCommitDialog dialog = new MyUpdateCommitDialog(this, appInfo, new MyUpdateCommitDialog.UpdateCommitDialogCallBack() {
			// Cancelling starts nothing; only commit starts the download service.
			@Override
			public void onCancel() {

			}

			@Override
			public void onCommit() {

				Intent intent = new Intent(getApplicationContext(), DownloadAppIntentService.class);
				intent.putExtra("url", appInfo.result.url);
				startService(intent);

			}
		});
		dialog.show();
	}
}
