/*
 * Shows and edits the profile of one tracked terminal: phone number, relation, name, gender or pet
 * type, birthday, height, weight and head image. setupViews builds a Presenter for the terminal's
 * userterminalid and shows a progress indicator. showTerminalInfo, the ITerminalInfoView callback,
 * stores the record in info, fills the rows and hides the progress. Each edit handler opens a
 * dialog, writes the new value into that same info object, passes the whole record to
 * presenter.updateTerminalInfo and shows progress again, so info must be filled before any row is
 * tapped. Head images go from camera or album to the crop screen, then to a PNG file handed to
 * RoundImageRunnable, with results read in handleMessage.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.terminalinfo.ITerminalInfoView;
import com.selravan.kids.mvp.terminalinfo.MyEditDialog;
import com.selravan.kids.mvp.terminalinfo.Presenter;
import com.selravan.kids.mvp.terminalinfo.SetWatchNumberDialog;
import com.selravan.kids.mvp.terminalinfo.TerminalInfoCallBack;
import com.selravan.kids.network.RoundImageRunnable;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.ChooseHeadImageDialog;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyDateTimePickerDialog;
import com.selravan.kids.view.dialog.SelectPetTypeCallBack;
import com.selravan.kids.view.dialog.SelectPetTypeDialog;
import com.selravan.kids.view.dialog.SetGenderDialog;
import com.selravan.kids.view.dialog.SetHeightDialog;
import com.selravan.kids.view.dialog.SetWeightDialog;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a subclass whose name ends in an underscore to bind the ViewById
 * fields and Click methods. The same naming is used for QRCodeActivity_, CropImageActivity_ and
 * RChooseCountryActivity_ launched here.
 */
@EActivity(R.layout.activity_terminal_info)
public class TerminalInfoActivity extends BaseActivity implements ITerminalInfoView {

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult switches on
     * them. The country picker uses the literal 10000 instead, and that case is checked before
     * these.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    @ViewById(R.id.setting_center_head_iv)
    ImageView setting_center_head_iv;
    @ViewById(R.id.relation_tv)
    TextView relation_tv;
    @ViewById(R.id.gender_tv)
    TextView gender_tv;
    @ViewById(R.id.birthday_tv)
    TextView birthday_tv;
    @ViewById(R.id.height_tv)
    TextView height_tv;
    @ViewById(R.id.weight_tv)
    TextView weight_tv;
    @ViewById(R.id.setting_center_name_tv)
    TextView setting_center_name_tv;
    @ViewById(R.id.terminal_relation_tv)
    TextView terminal_relation_tv;

    /**
     * Created in setupViews. It is read for the pet-mode flag and for the UI language.
     */
    private AppDefault appDefault;


    /**
     * Comes from getTerminal. Its userterminalid keys the presenter and the image runnable, and
     * terminalid plus userterminalid select the head bitmap.
     */
    TerminallistResult.Terminal mTerminal;
    /**
     * Null until showTerminalInfo runs. The edit handlers change this object in place before
     * sending it, so it holds an edited value even before any reply arrives.
     */
    private QueryUserTerminalInfoResult.Data info;
    private Presenter presenter;
    /**
     * Kept in a field so onActivityResult can pass the chosen country code back into the dialog
     * that is still open.
     */
    private SetWatchNumberDialog setWatchNumberDialog;
    @ViewById(R.id.gender_iamge)
    ImageView gender_iamge;

    @ViewById(R.id.gender_desc_tv)
    TextView gender_desc_tv;
    @ViewById(R.id.number_describe_tv)
    TextView number_describe_tv;
    @ViewById(R.id.phone_number_tv)
    TextView phone_number_tv;


    /**
     * Pet type labels, indexed by info.pettype in showTerminalInfo. The listed order sets the
     * indexes 0 through 7.
     */
    private String[] petNameString = null;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    /**
     * Message codes that handleMessage switches on for the head image result.
     */
    public static final int ROUND_IMAGE_COMPLETE = 1000;
    public static final int UPLOAD_PIC_FAILED = 999;
    String tempFile = null;
    File tempFileSmall;

    /**
     * Handed to RoundImageRunnable so the image result can reach handleMessage.
     */
    private MyHandler mHandler = new MyHandler(this);


    /**
     * Runs once the views are bound. petNameString is filled here because showTerminalInfo indexes
     * it. The progress shown here stays up until showTerminalInfo or showToast hides it.
     */
    @AfterViews
    void setupViews() {
        mTerminal = getTerminal();
        appDefault = new AppDefault();
        petNameString = new String[]{getString(R.string.pet_name_dog),
                getString(R.string.pet_name_cat), getString(R.string.pet_name_pig),
                getString(R.string.pet_name_alpaca),
                getString(R.string.pet_name_rabbit), getString(R.string.pet_name_bird),
                getString(R.string.pet_name_article), getString(R.string.pet_name_normal)};
        presenter = new Presenter(mTerminal.userterminalid, this);
        showProgress();
        presenter.attachView(this);

        initTitleBar();
        // Pet mode relabels the gender row as a pet row and changes the phone number caption.
        // showTerminalInfo and setGender check the same flag.
        if(appDefault.isPetMode()){
            number_describe_tv.setText(getString(R.string.terminal_info_phone_number_title));
            gender_iamge.setImageResource(R.drawable.choosepet_icon);
            gender_desc_tv.setText(R.string.info_pet);
        }else{
            number_describe_tv.setText(getString(R.string.watch_phone_number));
            gender_iamge.setImageResource(R.drawable.reai_user_info_gender_icon);
            gender_desc_tv.setText(R.string.gender);
        }
    }

    private void initTitleBar(){

        if(appDefault.isPetMode()){
            title_bar_title_tv.setText(getString(R.string.pet_user_info_title));
        }else{
            title_bar_title_tv.setText(getString(R.string.user_info_title));
        }

    }

    /**
     * The row and the image both open the chooser. The camera branch writes the photo to tempFile.
     * The album branch gets a Uri back in the result data. Both continue to cropping in
     * onActivityResult.
     */
    @Click({R.id.setting_center_head_ll, R.id.setting_center_head_iv})
    void setTerminalHead() {
        new ChooseHeadImageDialog(TerminalInfoActivity.this, new ChooseHeadImageDialog.Listener() {
            @Override
            public void getImgaeFromCamera() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                // The same string is parsed again when the camera result comes back, so the
                // capture path and the crop source always match.
                tempFile = "file:///" + Constants.TEMP_PATH + "/tempImage.jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(tempFile));
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // lets the file:// Uri reach the camera (targetSdk >= 24)
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
            }

            @Override
            public void getImageFormAlbum() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        }).show();
    }

    @Click(R.id.setting_center_name_rl)
    void setTerminalName() {
        // An empty result is ignored, so the name cannot be cleared from here.
        new MyEditDialog(this, 3, info.name, new TerminalInfoCallBack() {
            @Override
            public void inputOver(String result) {
                if (!result.isEmpty()) {
                    info.name = result;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }
        }).show();
    }

    @Click(R.id.title_bar_back_btn)
    void back() {
        finish();
    }

    /**
     * The dialog shows the stored area code with a plus added. Its country button opens the picker
     * with request code 10000, and the choice returns through onActivityResult into
     * setWatchNumberDialog.
     */
    @Click(R.id.phone_number_rl)
    void setPhoneNumber() {
        setWatchNumberDialog = new SetWatchNumberDialog(this, "+" + info.areacode, info.mobile,appDefault.isPetMode(), new SetWatchNumberDialog.CallBack() {
            @Override
            public void onClickCountry() {
                startActivityForResult(new Intent(getApplicationContext(), RChooseCountryActivity_.class), 10000);
            }

            @Override
            public void onClickSure(String cc, String number) {
                // Drops the first character, which is the plus added above. For example, "+44"
                // becomes "44".
                info.areacode = cc.substring(1, cc.length());
                info.mobile = number;
                presenter.updateTerminalInfo(info);
                showProgress();
            }
        });
        setWatchNumberDialog.show();
    }

    @Click({R.id.title_bar_qr_code_btn})
    void showQRCode(){
        startActivityWithTerminal(QRCodeActivity_.class, mTerminal);
    }




    @Click(R.id.relation_rl)
    void setRelation() {
        // As with the name, an empty relation is ignored and nothing is sent.
        new MyEditDialog(this, 1, info.relation, new TerminalInfoCallBack() {
            @Override
            public void inputOver(String result) {
                if (!result.isEmpty()) {
                    info.relation = result;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }
        }).show();
    }

    /**
     * Seeds the picker with the stored birthday, or with today when none is set. Stored text is
     * split on '-' into year, month and day. The month is lowered by one to match the zero-based
     * Calendar.MONTH used in the empty case.
     */
    @Click(R.id.birthday_tv)
    void setBirthday() {
        String birthday = info.birthday;
        int year, monthOfYear, dayOfMonth;
        if (TextUtils.isEmpty(birthday)) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] arrayOfBirthday = birthday.split("-");
            year = Integer.parseInt(arrayOfBirthday[0]);
            monthOfYear = Integer.parseInt(arrayOfBirthday[1]) - 1;
            dayOfMonth = Integer.parseInt(arrayOfBirthday[2]);
        }
        new MyDateTimePickerDialog(TerminalInfoActivity.this,new MyDateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(int year, int monthOfYear,
                                      int dayOfMonth,int hour,int minute) {
                // Pads the month and the day with a leading zero when they are below 10. For
                // example, month 3 and day 7 give year-03-07.
                String date;
                if(monthOfYear < 10){
                    date = year + "-0" + monthOfYear + "-"
                            + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
                }else{
                    date = year + "-" + monthOfYear + "-"
                            + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
                }
                info.birthday = date;
                presenter.updateTerminalInfo(info);
                showProgress();
            }
        }, year, monthOfYear, dayOfMonth).show();



    }

    /**
     * In pet mode the user picks a pet type and gender is reset to 0. Otherwise SetGenderDialog
     * writes its choice into gender_tv, and onCommit reads that text back. Either way, the head
     * image is redrawn at once from the new gender and pet type.
     */
    @Click(R.id.gender_rl)
    void setGender() {
        if (appDefault.isPetMode()) {
            new SelectPetTypeDialog(TerminalInfoActivity.this, info.pettype, new SelectPetTypeCallBack() {
                @Override
                public void selected(int type) {
                    info.gender = 0;
                    info.pettype = type;
                    Bitmap icon = ImageUtils.getImageBitmap(getApplicationContext(), mTerminal.terminalid, mTerminal.userterminalid, 0, type);
                    setting_center_head_iv.setImageBitmap(icon);
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }).show();
        } else {
            new SetGenderDialog(this, info.gender ,gender_tv, new CommitDialogCallBack() {
                @Override
                public void onCommit() {
                    int gender = 1;
                    // The gender code is 1 when the text equals the male string and 2 for anything
                    // else. These are the codes that showTerminalInfo labels male and female.
                    if (getString(R.string.male).equals(gender_tv.getText().toString())) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }
                    Bitmap icon = ImageUtils.getImageBitmap(getApplicationContext(), mTerminal.terminalid, mTerminal.userterminalid, gender, info.pettype);
                    setting_center_head_iv.setImageBitmap(icon);
                    info.gender = gender;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }

    }

    @Click(R.id.height_rl)
    void setHeight() {
        // Clamps the stored height to 30..200 before seeding the dialog. An unset height of 0
        // opens at 30, and 250 opens at 200.
        int height = info.height;
        if (height < 30) {
            height = 30;
        } else if (height > 200) {
            height = 200;
        }
        new SetHeightDialog(this, height, height_tv, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // SetHeightDialog writes its value into height_tv, and commit parses it back. If
                // the text does not end in "cm", nothing is sent. For example, "120cm" minus its
                // last two characters gives 120, which is clamped again to 30..200.
                String result = height_tv.getText().toString().trim();
                if (!result.endsWith("cm")) return;
                int value = Integer.parseInt(result.substring(0, result.length() - 2));
                if (value < 30) {
                    value = 30;
                } else if (value > 200) {
                    value = 200;
                }
                info.height = value;
                presenter.updateTerminalInfo(info);
                showProgress();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Click(R.id.weight_rl)
    void setWeight() {
        // Clamps the stored weight to 5..185 in the same way, so an unset weight of 0 opens at 5.
        int weight = info.weight;
        if (weight < 5) {
            weight = 5;
        } else if (weight > 185) {
            weight = 185;
        }
        new SetWeightDialog(this, weight, weight_tv, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // Reads the value back from weight_tv. For example, "30kg" becomes 30, clamped to
                // 5..185. Text without the "kg" suffix sends nothing.
                String result = weight_tv.getText().toString().trim();
                if (!result.endsWith("kg")) return;
                int value = Integer.parseInt(result.substring(0, result.length() - 2));
                if (value < 5) {
                    value = 5;
                } else if (value > 185) {
                    value = 185;
                }
                info.weight = value;
                presenter.updateTerminalInfo(info);
                showProgress();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker result (request 10000, result 10001) is handled first and does not
        // depend on RESULT_OK. Its "number" extra goes straight into the open dialog.
        if (requestCode == 10000 && resultCode == 10001 && setWatchNumberDialog != null) {
            String countryCode = data.getStringExtra("number");
            setWatchNumberDialog.setCountryCode(countryCode);
            return;
        }
        // 判断相片是否操作成功
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // An album pick supplies its own Uri. A camera capture returns no data Uri, so it
            // reuses tempFile.
            case REQUEST_CODE_PICK_IMAGE:
                startCropImage(data.getData());
                break;
            case REQUEST_CODE_CAPTURE_CAMEIA:
                startCropImage(Uri.parse(tempFile));
                break;
            case PHOTO_REQUEST_CUT:
                // The crop screen returns the bitmap under the "data" extra. It is saved as a PNG
                // named with a random UUID inside ICON_PATH.
                Bundle extras = data.getExtras();
                if (extras != null) {

                    Bitmap bmap = extras.getParcelable("data");
                    if (bmap != null) {
                        String path = Constants.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";

                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            try {
                                // 204800 bytes is 200 KB of pixel data. Larger bitmaps are
                                // centre-cropped and scaled to a 130x130 thumbnail before they are
                                // written.
                                if(bmap.getByteCount()>204800){
                                    ThumbnailUtils.extractThumbnail(bmap, 130, 130).compress(Bitmap.CompressFormat.PNG, 100, out);
                                }else{
                                    bmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                }
                            } finally {
                                // The stream is closed in finally so the file is complete before
                                // its length is measured below.
                                out.close();
                            }

                            // Files over 64 KB (65536 bytes) stop here with a toast. No upload
                            // starts and no progress is shown.
                            if (new File(path).length() > (1024 * 64)) {
                                PromptUtil.toast(getApplicationContext(), R.string.picture_too_big);
                                return;
                            }

                            showProgress();
                            // The server ip is read at this moment from the server_config file in
                            // app storage. RoundImageRunnable receives the bitmap, the written
                            // path, the userterminalid, mHandler and that ip.
                            String ip = new SocketAddressSwitcher(getFilesDir() + "/server_config").getServerAddress().ip;
                            NetUtil.execute(new RoundImageRunnable(bmap, path, mTerminal.userterminalid, mHandler, ip));

                        } catch (Exception e) {
                            // Exceptions are only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }


    }


    /**
     * 启动截图界面
     *
     * @param uri
     */
    private void startCropImage(Uri uri) {
        // Cropping runs in the app's own CropImageActivity_, with the source image passed as the
        // intent data.
        Intent intent = new Intent(TerminalInfoActivity.this, CropImageActivity_.class);
        intent.setData(uri);
        // The result is handled by the PHOTO_REQUEST_CUT case in onActivityResult.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }


    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);

        intent.putExtra("scale", true);

        tempFileSmall = new File(Constants.TEMP_PATH + "/tempImageSmall.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileSmall));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Builds the head from ImageUtils using the terminal ids and info's gender and pet type. It
     * needs info to be set.
     */
    private void displayImage() {
        Bitmap icon = ImageUtils.getImageBitmap(TerminalInfoActivity.this, mTerminal.terminalid, mTerminal.userterminalid, info.gender, info.pettype);
        setting_center_head_iv.setImageBitmap(icon);
    }

    @Override
    public void showTerminalInfo(QueryUserTerminalInfoResult.Data data) {
        // Null data leaves the screen unchanged, including the progress indicator. Empty strings
        // and zero numbers show the light-grey "not set" label, and filled values use the darker
        // grey.
        if (data != null) {
            info = data;
            int colorNormal = Color.rgb(117, 117, 117);
            int colorEmpty = Color.rgb(195, 195, 195);
            if (!info.mobile.isEmpty()) {
                // The plus is added only when an area code exists. For example, areacode "44" and
                // mobile "123456" show "+44123456".
                if(!TextUtils.isEmpty(info.areacode)){
                    phone_number_tv.setText("+" + info.areacode + info.mobile);
                }else{
                    phone_number_tv.setText(info.mobile);
                }
                phone_number_tv.setTextColor(colorNormal);
            } else {
                phone_number_tv.setTextColor(colorEmpty);
                phone_number_tv.setText(getString(R.string.terminal_info_not_set));
            }
            if (!info.relation.isEmpty()) {
                relation_tv.setTextColor(colorNormal);
                relation_tv.setText(info.relation);
            } else {
                relation_tv.setTextColor(colorEmpty);
                relation_tv.setText(getString(R.string.terminal_info_not_set));
            }
            // Pet mode shows petNameString[pettype], so pettype must be in 0..7. Outside pet mode,
            // gender 0, 1 and 2 show "not set", male and female. Any other value leaves the
            // previous text.
            if (appDefault.isPetMode()) {
                gender_tv.setTextColor(colorNormal);
                gender_tv.setText(petNameString[info.pettype]);
            } else {
                if (info.gender == 0) {
                    gender_tv.setTextColor(colorEmpty);
                    gender_tv.setText(getString(R.string.terminal_info_not_set));
                } else if (info.gender == 1) {
                    gender_tv.setTextColor(colorNormal);
                    gender_tv.setText(getString(R.string.male));
                } else if (info.gender == 2) {
                    gender_tv.setTextColor(colorNormal);
                    gender_tv.setText(getString(R.string.female));
                }
            }
            if (!info.birthday.isEmpty()) {
                birthday_tv.setTextColor(colorNormal);
                birthday_tv.setText(info.birthday);
            } else {
                birthday_tv.setTextColor(colorEmpty);
                birthday_tv.setText(getString(R.string.terminal_info_not_set));
            }
            // Height and weight get their units added here. setHeight and setWeight parse these
            // same suffixes back after the dialogs write to the views.
            if (info.height != 0) {
                height_tv.setTextColor(colorNormal);
                height_tv.setText(info.height + "cm");
            } else {
                height_tv.setTextColor(colorEmpty);
                height_tv.setText(getString(R.string.terminal_info_not_set));
            }
            if (info.weight != 0) {
                weight_tv.setTextColor(colorNormal);
                weight_tv.setText(info.weight + "kg");
            } else {
                weight_tv.setTextColor(colorEmpty);
                weight_tv.setText(getString(R.string.terminal_info_not_set));
            }

            // In a Chinese locale the relation header shows the terminal name. Other languages
            // show the caregiver string.
            if(appDefault.getLanguageLocale().getLanguage().equals("zh")){
                terminal_relation_tv.setText(info.name);
            }else{
                terminal_relation_tv.setText(R.string.caregiver);
            }

            setting_center_name_tv.setText(info.name);
            displayImage();
            // Ends the progress started in setupViews or by an edit handler.
            hideProgress();
        }
    }

    @Override
    public void showToast(String message) {
        PromptUtil.toast(this, message);
        hideProgress();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case ROUND_IMAGE_COMPLETE:
                displayImage();
                PromptUtil.toast(getApplicationContext(),R.string.upload_pic_success);
                break;
            case UPLOAD_PIC_FAILED:
                PromptUtil.toast(getApplicationContext(), R.string.upload_pic_failure);
                break;
        }
        hideProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

}
