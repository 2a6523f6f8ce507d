/*
 * Shows the signed-in user's profile (avatar, name, account, gender and age) and lets the user
 * edit it. The profile is loaded from the server, with the locally stored copy used if the request
 * fails. Edits from the row clicks, the gender dialog, the edit dialog and the avatar
 * pick-and-crop flow only change the in-memory info and newImage and set isEdited; nothing is sent
 * yet. Pressing back, by key or title icon, makes updateInfo upload every field at once.
 * setupViews must run before any click handler, because it creates info, appDefault and
 * networkModel, which the other methods use.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.http.request.GetUserInfoParams;
import com.selravan.kids.network.http.request.UpdateUserInfoParams;
import com.selravan.kids.network.http.response.BasicResult;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.MyInputFilter;
import com.selravan.kids.view.SimpleDraweeView;
import com.selravan.kids.view.dialog.ChooseHeadImageDialog;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.SetGenderDialog2;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息
 */
@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity implements ChooseHeadImageDialog.Listener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * SHOW_SOFT_INPUT is instead a message code for mHandler.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int REQUEST_CHOOSE_CITY = 4;
    private static final int SHOW_SOFT_INPUT = 10;
    @ViewById(R.id.user_header_iv)
    SimpleDraweeView user_header_iv;
    @ViewById(R.id.user_name_tv)
    TextView user_name_tv;
    @ViewById(R.id.user_account_tv)
    TextView user_account_tv;
    @ViewById(R.id.user_gender_tv)
    TextView user_gender_tv;
    @ViewById(R.id.user_age_tv)
    TextView user_age_tv;

    /**
     * Set by any committed edit (name, age, gender or an accepted avatar); it decides whether
     * leaving the screen uploads the profile or just finishes.
     */
    private boolean isEdited;

    /**
     * Working copy of the profile that edits are written into and updateInfo sends; it starts
     * empty in setupViews and is replaced by the server or cached result.
     */
    GetUserInfoResult info;

    TerminallistResult.Terminal terminal;
    UserDefault userDefault;
    AppDefault appDefault;
    NetworkModel networkModel;
    /**
     * Delivers messages to handleMessage; used to raise the keyboard shortly after an edit dialog
     * is shown.
     */
    MyHandler mHandler = new MyHandler(this);
    /**
     * Camera output file; onActivityResult reads it back for cropping, so it must still be set
     * when the camera returns.
     */
    File tempFile = null;
    File tempFileSmall;
    InputMethodManager inputMethodManager;
    /**
     * Edit field of the most recently built MyEditDialog, assigned in its initDialogView so the
     * activity can aim the keyboard at it.
     */
    private EditText myEdit;

    /**
     * Forces the soft keyboard onto the dialog's edit field; the null check covers a message that
     * arrives before any dialog has built its view.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_SOFT_INPUT:
                if (myEdit != null)
                    inputMethodManager.showSoftInput(myEdit, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    @Click(R.id.user_header_rl)
    void changeUserHeader() {
        new ChooseHeadImageDialog(this, this).show();
    }

    @Click(R.id.user_name_rl)
    void changeUserName() {
        new MyEditDialog(UserInfoActivity.this, 1, user_name_tv).show();
        // The 50 ms delay lets the dialog run onCreate, which sets myEdit, before the keyboard is
        // requested.
        mHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 50);
    }

    @Click(R.id.user_age_rl)
    void changeUserAge() {
        new MyEditDialog(UserInfoActivity.this, 2, user_age_tv).show();
        mHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 50);
    }

    @Click(R.id.user_gender_rl)
    void changerUserGender() {
        // The dialog writes the chosen label into user_gender_tv, and onCommit maps it back to a
        // code: the male string gives 1 and anything else gives 2, the same codes bindData reads.
        new SetGenderDialog2(this, info.sex, user_gender_tv, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                isEdited = true;
                info.sex = getString(R.string.male).equals(user_gender_tv.getText().toString())
                        ? 1 : 2;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * 添加事件
     */
    @AfterViews
    void setupViews() {
        // The title-bar back icon behaves like the back key: with pending edits it uploads,
        // otherwise it closes; while progress is showing a click finishes instead of starting a
        // second upload.
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited && !isProgressShow()) {
                    updateInfo();
                } else {
                    finish();
                }

            }
        });
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.app_user_title));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        terminal = getTerminal();
        appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        info = new GetUserInfoResult();
        networkModel = new NetworkModel();
        // On success with code 0 the result replaces info, is cached in userDefault and is shown;
        // on a network error the cached copy is shown if one exists. A non-zero code leaves info
        // empty and the views unchanged.
        showProgress();
        networkModel.loadDataFromServer(new HttpRequest(new GetUserInfoParams(appDefault.getUserid(),
                appDefault.getUserkey()), new NetworkListener<GetUserInfoResult>() {
            @Override
            public void onError(VolleyError e) {
                hideProgress();
                GetUserInfoResult info = userDefault.getInfo();
                if (info != null) {
                    UserInfoActivity.this.info = info;
                    bindData(info);
                }
            }

            @Override
            public void onSuccess(GetUserInfoResult info) {
                hideProgress();
                if (info.code == 0) {
                    UserInfoActivity.this.info = info;
                    userDefault.setInfo(info);
                    bindData(info);
                }
            }
        }));
    }

    /**
     * 绑定数据到控件上
     *
     * @param result
     */
    private void bindData(GetUserInfoResult result) {
        Uri uri;
        // Avatar source order: the server picture id first; else the terminal's stored header,
        // used as a file if it exists on disk or as an asset name otherwise; else a default asset.
        if (result.pictureid != null) {
            uri = ImageUriFactory.getUri(result.pictureid);
        } else {
            if (terminal != null) {
                String header = new UserTerminalDefault(terminal.userterminalid).getHeader();
                uri = new File(header).exists() ? ImageUriFactory.getFileUri(header) : ImageUriFactory.getAssetsUri(header);
            } else {
                uri = ImageUriFactory.getAssetsUri("relationship_9.png");
            }
        }
        user_header_iv.setImageURI(uri);
        if (result.name != null) {
            user_name_tv.setText(result.name);
        } else {
            user_name_tv.setText(getString(R.string.me));
        }
        user_account_tv.setText(appDefault.getUsername());
        // Gender codes 1 and 2 map to labels, and any other value leaves the text as laid out; an
        // age of -1 means unset and is not shown.
        if (1 == result.sex) {
            user_gender_tv.setText(getString(R.string.male));
        } else if (2 == result.sex) {
            user_gender_tv.setText(getString(R.string.female));
        }
        if (-1 != result.age) {
            user_age_tv.setText(String.valueOf(result.age));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    /**
     * 监听返回键：有修改则提交，否则关闭页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default handling never runs; the screen
        // closes through finish, either directly or after the upload responds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdited && !isProgressShow()) {
                updateInfo();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends name, area, sex and age from info plus newImage in one request; the two empty strings
     * fill parameters this screen does not edit. newImage is null unless a cropped avatar passed
     * the size check.
     */
    private void updateInfo() {
        showProgress();
        UpdateUserInfoParams params = new UpdateUserInfoParams(appDefault.getUserid(),
                appDefault.getUserkey(), info.name, "", info.area, "", info.sex, info.age,
                newImage);

        networkModel.loadDataFromServer(new HttpRequest(params, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError e) {
                // After a network error the screen stays open and isEdited is cleared, so the next
                // back press closes without retrying.
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                isEdited = false;
            }

            @Override
            public void onSuccess(BasicResult result) {
                hideProgress();
                if (result.code == 0) {
                    // A successful update posts StringMessage "10" on the default EventBus; the
                    // screen then closes whether the server accepted or rejected the change.
                    EventBus.getDefault().post(new StringMessage("10"));
                    PromptUtil.toast(getApplicationContext(), R.string.info_update_success);
                    finish();
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
                    finish();
                }
            }
        }));
    }

    /**
     * 通过照相机获取图片
     */
    @Override
    public void getImgaeFromCamera() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // A fixed path, so each capture overwrites the previous temporary image.
        tempFile = new File(Constants.TEMP_PATH + "/tempImage.jpg");
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // lets the file:// Uri reach the camera (targetSdk >= 24)
        startActivityForResult(cameraintent, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * 通过相册获取图片
     */
    @Override
    public void getImageFormAlbum() {
        Intent intent1 = new Intent(Intent.ACTION_PICK);
        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent1, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 从相册、相机或裁剪页面返回的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //操作未成功，直接返回
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                // Gallery and camera images both go through the crop screen, whose result comes
                // back under PHOTO_REQUEST_CUT.
                case REQUEST_CODE_PICK_IMAGE:
                    Uri uri = data.getData();
                    startCropImage(uri);
                    break;
                case REQUEST_CODE_CAPTURE_CAMEIA:
                    startCropImage(Uri.fromFile(tempFile));
                    break;
                case PHOTO_REQUEST_CUT:
                    //获取裁剪完的图片
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        // The crop screen returns the cropped bitmap in the "data" extra.
                        Bitmap bitmap = bundle.getParcelable("data");
                        if (null != bitmap) {
                            // A fresh random name for each crop keeps earlier saved avatars from
                            // being overwritten.
                            newImage = Constants.ICON_PATH + "/" + UUID
                                    .randomUUID().toString() + ".png";
                            try {
                                FileOutputStream out = new FileOutputStream(newImage);
                                try {
                                    // Bitmaps taking more than 200 KB of pixel memory are first
                                    // reduced to a 130x130 thumbnail; for example a 300x300 bitmap
                                    // at 4 bytes per pixel is 360,000 bytes, over 204,800, so it
                                    // is thumbnailed.
                                    if (bitmap.getByteCount() > 200 * 1024) {
                                        ThumbnailUtils.extractThumbnail(bitmap, 130, 130).compress(Bitmap.CompressFormat.PNG, 100, out);
                                    } else {
                                        //保存本地
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    }
                                } finally {
                                    out.close();
                                }

                                //如果大于64kb，不使用
                                if (new File(newImage).length() > 1024 * 64) {
                                    PromptUtil.toast(getApplicationContext(), R.string.picture_too_big);
                                    newImage = null;
                                } else {
                                    isEdited = true;
                                    Uri fileUri = ImageUriFactory.getFileUri(newImage);
                                    user_header_iv.setImageURI(fileUri);
                                }
                            } catch (Exception e) {
                                // Any write failure also clears newImage, so a partly written file
                                // is not uploaded.
                                e.printStackTrace();
                                newImage = null;
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Path of the accepted cropped avatar, or null; passed to UpdateUserInfoParams.
     */
    String newImage;

    /**
     * Opens the app's own crop activity with the source image as its data; the result comes back
     * under PHOTO_REQUEST_CUT.
     */
    private void startCropImage(Uri uri) {
        Intent intent = new Intent(this, CropImageActivity_.class);
        intent.setData(uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Requests a square 160x160 JPEG crop from the system crop action, written to tempFileSmall
     * and returned under the same PHOTO_REQUEST_CUT code.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        tempFileSmall = new File(Constants.TEMP_PATH + "/tempImageSmall.jpg");
        intent.putExtra("output", Uri.fromFile(tempFileSmall));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Single-field edit dialog: type 1 edits the name and type 2 the age, and tv is the row text
     * it prefills from and writes back to. Confirming updates both tv and info.
     */
    private class MyEditDialog extends Dialog {
        private TextView tv;
        private int type = -1;

        public MyEditDialog(Context context, int type, TextView tv) {
            super(context);
            this.type = type;
            this.tv = tv;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_myedit);
            setDialogAttributes();
            initDialogView();
        }

        public void setDialogAttributes() {
            Window win = getWindow();
            win.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = win.getAttributes();
            DisplayMetrics d = new DisplayMetrics();
            win.getWindowManager().getDefaultDisplay().getMetrics(d);
            // The dialog width is the screen width minus 30 dp converted to pixels.
            lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30);
            win.setAttributes(lp);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        public void initDialogView() {
            TextView title = (TextView) findViewById(R.id.titleText);
            // Stored on the activity so that handleMessage can show the keyboard on this field.
            myEdit = (EditText) findViewById(R.id.myEdit);
            String text = tv.getText().toString();
            switch (type) {
                case 1:
                    title.setText(getString(R.string.app_user_name));
                    myEdit.setText(text);
                    myEdit.setSelection(text.length());
                    myEdit.setFilters(new InputFilter[]{new MyInputFilter()});
                    break;
                case 2:
                    title.setText(getString(R.string.app_user_age));
                    myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    myEdit.setText(text);
                    myEdit.setSelection(text.length());
                    // At most three digits, so an entered age lies between 0 and 999.
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(3);
                    myEdit.setFilters(new InputFilter[]{lengthFilter});
                    break;
            }
            findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts on finger release; returning false lets the button's normal touch
                    // handling continue.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                        dismiss();
                    }
                    return false;
                }
            });
            findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String input = myEdit.getText().toString().trim();
                        // Blank or whitespace-only input is refused with a toast, and the dialog
                        // stays open.
                        if (!"".equals(input)) {
                            inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                            isEdited = true;
                            tv.setText(input);
                            if (type == 1) {
                                info.name = input;
                            } else {
                                try {
                                    // The input is digits only and at most three long, so the
                                    // parsed value stays within int range.
                                    info.age = Integer.parseInt(input);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dismiss();
                        } else {
                            PromptUtil.toast(getContext(), R.string.input_empty);
                        }
                    }
                    return false;
                }
            });
        }
    }
}
