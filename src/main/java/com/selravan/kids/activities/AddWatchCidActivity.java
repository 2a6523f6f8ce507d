/*
 * Scans a QR code with the camera to read a 16-character device ID, then passes it as the "imei"
 * extra to FillWatchInfoActivity_. A button offers manual entry through AddDeviceDialog instead.
 * startScan and stopScan are paired by the started flag and called from onResume, onPause and the
 * manual-entry dialog. The camera opens only once a surface exists, either at once when
 * isHasSurface is set or later from surfaceCreated. CaptureActivityHandler reads the camera,
 * handler and crop rect back through the ICaptureActivity getters and sends results to
 * handleDecode.
 */
package com.selravan.kids.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.dialog.AddDeviceDialog;
import com.selravan.kids.view.dialog.AddDeviceDialogCallBack;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyPromptDialog;
import com.selravan.kids.view.dialog.QRcodeDescDialog;
import com.google.zxing.Result;

import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;
import common.zxing.ICaptureActivity;
import common.zxing.camera.CameraManager;
import common.zxing.utils.BeepManager;
import common.zxing.utils.CaptureActivityHandler;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 手表设备号录入
 * 扫描二维码界面
 */
@EActivity(R.layout.activity_add_watch_cid)
public class AddWatchCidActivity extends BaseActivity implements ICaptureActivity, SurfaceHolder.Callback{

	/**
	 * 25dp in pixels, set in setupViews and used as the step for the scan-line animation.
	 */
	private int dp25;

	private CameraManager cameraManager;

	/**
	 * Created in initCamera after the driver opens, and cleared in stopScan so the next start
	 * makes a new one.
	 */
	private CaptureActivityHandler handler;

	/**
	 * True between surfaceCreated and surfaceDestroyed, so startScan knows whether it can open the
	 * camera at once.
	 */
	private boolean isHasSurface;

	/**
	 * Scan area in window coordinates, with the status bar height removed; it stays null until
	 * initCrop runs after the camera opens.
	 */
	private Rect mCropRect;

  /** 是否有声音和震动 */
 	private BeepManager beepManager;
 	@ViewById(R.id.capture_preview)
	SurfaceView scanPreview;
 	@ViewById(R.id.capture_crop_view)
	View scanCropView;
 	@ViewById(R.id.capture_scan_line)
	ImageView scanLine;
 	@ViewById(R.id.add_by_cid_btn)
	Button add_by_cid_btn;

	/**
	 * Guard so that repeated calls from onResume, onPause and the dialog do not start or stop
	 * twice.
	 */
	boolean started;

	private ObjectAnimator animator;

	@AfterViews
	void setupViews() {
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.scan_qrcode_title));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		beepManager = new BeepManager(this);
		dp25 = DensityUtil.dip2px(this, 25);
		add_by_cid_btn.setText(getString(R.string.scan_input_cid));
	}

	@Click(R.id.where_qrcode_is_view)
	void showQrcodeDialog(){
		QRcodeDescDialog qrcodeDescDialog = new QRcodeDescDialog(AddWatchCidActivity.this);
		qrcodeDescDialog.show();
	}
	@Click(R.id.title_back_iv)
	void onBackClick(){
		finish();
	}
	@Click(R.id.add_by_cid_btn)
	void addByCid(){
		// The camera is released while the dialog is open. Cancel restarts scanning; ok opens the
		// next screen with scanning still stopped.
		stopScan();
		AddDeviceDialog dialog = new AddDeviceDialog(AddWatchCidActivity.this, false, new AddDeviceDialogCallBack() {
			@Override
			public void ok(String cid) {
				Intent intent = new Intent(getApplicationContext(), FillWatchInfoActivity_.class);
				intent.putExtra("imei",cid);
				startActivity(intent);
			}

			@Override
			public void cancel() {
				startScan();
			}
		});
		dialog.show();
	}
	
	public void stopScan(){
		if(started) {
			started = false;
			// The handler is shut down and cleared before the camera driver is closed, since it
			// runs the preview on that camera.
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			beepManager.close();
			cameraManager.closeDriver();
			// If a surface exists, the callback stays registered so a later surfaceDestroyed still
			// clears isHasSurface.
			if (!isHasSurface) {
				scanPreview.getHolder().removeCallback(this);
			}
			animator.cancel();
		}
	}

	public void startScan(){
		if(!started) {
			started = true;
			// A fresh CameraManager is made on each start because stopScan closed the previous
			// driver.
			cameraManager = new CameraManager(getApplication());
			handler = null;

			if (isHasSurface) {
				initCamera(scanPreview.getHolder());
			} else {
				scanPreview.getHolder().addCallback(this);
			}
			// The scan line moves from 25dp down to 175dp and back every 4 seconds, repeating
			// until stopScan cancels it.
			animator = ObjectAnimator.ofFloat(scanLine, "translationY", dp25, dp25 * 7, dp25);
			animator.setDuration(4000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public Rect getCropRect() {
		return mCropRect;
	}

	@Override
	public void handleDecode(Result rawResult, Bundle bundle) {

    beepManager.playBeepSoundAndVibrate();

		String cid = rawResult.getText();
		// matches needs the whole text to be exactly 16 word characters (letters, digits,
		// underscore); for example, a 15-digit code gets the format-error toast.
		if (!cid.matches("\\w{16}")) {
			PromptUtil.toast(this, R.string.cid_format_error);
		} else {
			stopScan();

			Intent intent = new Intent(getApplicationContext(), FillWatchInfoActivity_.class);
			intent.putExtra("imei",cid);
			startActivity(intent);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a repeated surfaceCreated from opening the camera a second time.
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

    private void initCamera(SurfaceHolder surfaceHolder) {
      if (surfaceHolder == null) {
        throw new IllegalStateException("No SurfaceHolder provided");
      }
      // Returns early if the driver is already open, so a second call does not reopen it.
      if (cameraManager.isOpen()) {
        return;
      }
      try {
        cameraManager.openDriver(surfaceHolder);
        // Creating the handler starts the preview, which can also throw a RuntimeException.
        if (handler == null) {
		        handler = new CaptureActivityHandler(this, cameraManager, 768);
		      }
		      initCrop();
      } catch (IOException ioe) {
      	displayFrameworkBugMessageAndExit();
      } catch (RuntimeException e) {
      	displayFrameworkBugMessageAndExit();
      }
    }
    
    private void displayFrameworkBugMessageAndExit() {
		if(animator!=null){
			animator.cancel();
		}

		MyPromptDialog myPromptDialog = new MyPromptDialog(AddWatchCidActivity.this, getString(R.string.cid_open_camera_error_title),
				getString(R.string.cid_open_camera_error_content_1)+getString(R.string.app_name)+getString(R.string.cid_open_camera_error_content_2), new CommitDialogCallBack() {
			@Override
			public void onCancel() {
			}
			@Override
			public void onCommit() {
			}
		});
		myPromptDialog.show();
	}

    private void initCrop() {
        // Example: if cropWidth is 600 px on a 1080 px wide window, cropLeft = (1080-600)/2 = 240,
        // so the rect spans x 240 to 840 and is 600 px tall from the crop view's top.
        int cropWidth = DensityUtil.dip2px(this, 200);
        int cropHeight = cropWidth;

        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropTop = location[1] - PlatformUtil.statusBarHeight(this);
        // crop area is centred horizontally on the screen
        int cropLeft = (new AppDefault().getWindowWidth() - cropWidth) / 2;

        mCropRect = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
    }
}
