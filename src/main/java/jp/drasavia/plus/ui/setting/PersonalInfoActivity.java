/*
 * Lets a user view and edit their profile: photo, nickname, sex and birthday, each shown from the
 * shared GlobalInfoUser values and refreshed on every resume. Taps on the layouts and on the photo
 * dialog's buttons all go to one click handler, which opens the nickname screen, a sex list, a
 * date picker or the photo choices. A new photo goes through a chain of activity results, camera
 * or album first and then a square crop, with mImageCaptureUri carrying the current image between
 * steps. The result is uploaded through ApiUtil, and SequenceHandler then re-runs the login call
 * so the shown photo matches the server. Sex and birthday changes go to ApiUtil as
 * old-value/new-value pairs.
 */
package jp.drasavia.plus.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view, including the buttons inside the photo
 * dialog.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request codes that onActivityResult uses to tell apart the four child activities this screen
     * starts.
     */
    private static final int REQUEST_CODE_PICK_FROM_CAMERA		= 0;
    private static final int REQUEST_CODE_PICK_FROM_ALBUM		= 1;
    private static final int REQUEST_CODE_CROP_FROM_CAMERA		= 2;
    private static final int REQUEST_CODE_MODIFY_NICKNAME		= 3;

    private static final int DATE_DIALOG_ID = 0;

    private boolean isModeUnset = false;
    private AlertDialog mSexDialog;
    private LinearLayout	mLayoutNickname;
    private TextView		mTextNickname;
    private LinearLayout	mSexLinearLayout;
    private TextView 		mTextSex;
    private LinearLayout	mBirthLinearLayout;
    private TextView		mTextBirth;
    private ImageView		mImageProfile;

    private RelativeLayout		mLodingBar;

    /**
     * Labels for the sex dialog, loaded from a resource array; the position of the tapped item
     * picks the branch in the dialog's switch.
     */
    private String[] mSexMenu;
    private static final int SEX_SELECTION_NONE		= 0;
    private static final int SEX_SELECTION_MALE		= 1;
    private static final int SEX_SELECTION_FEMALE	= 2;
    private int	mSexSelection = SEX_SELECTION_NONE;

    private AlertDialog mDialog;
    /**
     * Holds the image URI between activity results: the camera's output file, then the album pick,
     * then the crop output. It is saved in the instance state so a restarted activity can still
     * find it.
     */
    private Uri mImageCaptureUri;

    /**
     * oldsex is the last known sex code, used to skip a server call when the choice has not
     * changed; birthedit is the new birthday with its separators removed.
     */
    private String oldsex,birthedit;
    private SequenceHandler mHandler = new SequenceHandler();

    /**
     * On any message, whatever its data, calls setLogin to reload the user's details and then
     * shows the profile image URL that results. It is posted after a profile image upload.
     */
    private class SequenceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The listener runs off the UI thread, so both outcomes switch to the UI thread before
            // they touch the ImageView.
            ApiUtil.getIns().setLogin(new Api.IResponseListener() {

                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null or empty URL means no photo is set, so the bundled default
                            // icon is shown in its place.
                            String prifileUrl = GlobalInfoUser.getUserProfileUrl();

                            if(prifileUrl != null && prifileUrl.length() > 0){
                                DefaultImageLoader.getInstance().displayImage( prifileUrl, mImageProfile);
                            }else{
                                mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon ));
                            }
                        }
                    });
                }

                // When the reload fails, the default icon is shown rather than an image that may
                // be stale.
                @Override
                public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon ));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the URI saved in onSaveInstanceState so that a camera or crop result arriving
        // after a restart can still find its file.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
        }

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putParcelable("imageCaptureUri", mImageCaptureUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values changed on other screens, such as the nickname, show up
        // when the user comes back.
        initData();

        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.AccountProfile);
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK to the caller, however the user leaves.
        setResult(RESULT_OK);
        super.finish();
    }
    private void initView(){

        setActionBarTitle(R.string.pages_profile);

        setContentView(R.layout.setting_person_info);

        mImageProfile	= (ImageView) findViewById(R.id.imageview_profile);
        mImageProfile.setOnClickListener(this);

        mLayoutNickname = (LinearLayout) findViewById(R.id.layout_modify_nickname);
        mLayoutNickname.setOnClickListener(this);
        mTextNickname	= (TextView) findViewById(R.id.textview_nickname);

        mSexLinearLayout = (LinearLayout) findViewById(R.id.sex_layout);
        mTextSex			= (TextView) findViewById(R.id.textview_sex);

        mSexLinearLayout.setOnClickListener(this);

        mSexMenu			= getResources().getStringArray(R.array.sex_item_array);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Captured once, when the views are built; after that only a successful gender change
        // updates it.
        oldsex=GlobalInfoUser.userSexChar;
        builder.setItems(mSexMenu, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Position 0 maps to male and position 1 to female. The label is updated at once,
                // before the server replies.
                switch (pos) {
                    case 0:
                        mSexSelection = SEX_SELECTION_MALE;
                        mTextSex.setText("男");
                        // The server is called only when the choice differs from oldsex or none is
                        // recorded. With an empty oldsex, "F" is still passed as the old value;
                        // picking the same sex again sends nothing.
                        if(oldsex.equals("") || oldsex.equals("F")) {
                            getModifyGender("F","M");
                        }
                        break;
                    case 1:
                        mSexSelection = SEX_SELECTION_FEMALE;
                        mTextSex.setText("女");
                        if(oldsex.equals("") || oldsex.equals("M")) {
                            getModifyGender("M","F");
                        }
                        break;
                }
            }
        });
        // The dialog is built once here and reused on each tap of the sex row.
        mSexDialog = builder.create();

        mBirthLinearLayout = (LinearLayout) findViewById(R.id.birth_layout);
        mTextBirth = (TextView) findViewById(R.id.textview_birth);

        mBirthLinearLayout.setOnClickListener(this);

        mLodingBar = (RelativeLayout) findViewById(R.id.register_ProgressBar);

        // One inflated layout holds the camera, gallery, remove and cancel buttons for the photo
        // dialog. All four route to onClick.
        View innerView = getLayoutInflater().inflate(R.layout.image_crop_row, null);
        ((Button) innerView.findViewById(R.id.btn_camera_crop)).setOnClickListener(this);
        ((Button) innerView.findViewById(R.id.btn_gellary_crop)).setOnClickListener(this);
        ((Button) innerView.findViewById(R.id.btn_remove_Image)).setOnClickListener(this);
        ((Button) innerView.findViewById(R.id.btn_cancle)).setOnClickListener(this);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(innerView);
        mDialog = ab.create();

        // A guest sees the profile alert at most once. The "profilepopup" flag in "login.dat" is
        // set right after the first showing. A logged-in user has the flag set without being shown
        // anything.
        if (GlobalInfoUser.isGuest) {
            if(!PreferenceManager.instance.pref("login.dat").getBoolean("profilepopup", false)){
                // The two callbacks only send click-tracking events; buttons 2 and 3 do nothing.
                DialogActivity.startActivity(this, LoginAlertFragment.newInstance("profileAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                    @Override
                    public void onBtn1() {
                        NClickUtil.nclick("plusCommonApp.DialogProfileEditConfirm.doneBT","", "", "");
                    }

                    @Override
                    public void onBtn2() {

                    }

                    @Override
                    public void onBtn3() {

                    }

                    @Override
                    public void onCancel() {
                        NClickUtil.nclick("plusCommonApp.DialogProfileEditConfirm.closeBT","", "", "");
                    }
                }), false, false, 9);
                PreferenceManager.instance.pref("login.dat").setBoolean("profilepopup", true).save();
            }
        } else {
            PreferenceManager.instance.pref("login.dat").setBoolean("profilepopup", true).save();
        }
    }

    @SuppressLint("NewApi")
    private void initData(){

        // The null checks keep this safe if it runs before initView has set the views.
        String prifileUrl = GlobalInfoUser.getUserProfileUrl();

        if(mImageProfile != null){

            if(prifileUrl != null && prifileUrl.length() > 0){
                DefaultImageLoader.getInstance().displayImage( prifileUrl, mImageProfile);
            }
            else{
                mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon ));
            }
        }

        if(mTextNickname != null){
            mTextNickname.setText(GlobalInfoUser.userNickname);
        }

        if(mTextSex != null){
            mTextSex.setText(GlobalInfoUser.userSex);
        }

        // The birthday is formatted through setBirthDay, so it shows the same way as a birthday
        // returned by the server.
        setBirthDay(GlobalInfoUser.userBirth);
    }

    /**
     * Shows only the birth year, through the birthday_secret string. An empty value or one that
     * does not parse as "yyyy.MM.dd" shows the unset text.
     */
    private void setBirthDay(String birthDay){
        if( mTextBirth != null ){
            if( !TextUtils.isEmpty(birthDay)){

                final Calendar cal = Calendar.getInstance();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

                try {
                    cal.setTime(sdf.parse(birthDay));

                    // Only the year is put into the string; the month and day parsed above are not
                    // shown.
                    mTextBirth.setText(this.getString(R.string.birthday_secret, cal.get(Calendar.YEAR)));

                } catch (ParseException e) {
                    mTextBirth.setText(DrasaviaApplication.getIns().getText(R.string.unset));
                    e.printStackTrace();
                }

            }else{
                mTextBirth.setText(DrasaviaApplication.getIns().getText(R.string.unset));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The nickname and sex checks are separate ifs. The birthday check then starts the else-if
        // chain that covers the photo and dialog buttons.
        if( v.getId() == R.id.layout_modify_nickname ){
            modifyNickname();
        }

        if( v.getId() == R.id.sex_layout ){

            mSexDialog.show();
        }

        if( v.getId() == R.id.birth_layout ){

            changesBirth();
        }

        else if( v.getId() == R.id.imageview_profile ){

            registerPhoto();
        }
        else if( v.getId() == R.id.btn_camera_crop ){

            doTakePhotoAction();
            setDismiss( mDialog );
        }
        else if( v.getId() == R.id.btn_gellary_crop ){

            doTakeAlbumAction();
            setDismiss( mDialog );
        }
        else if( v.getId() == R.id.btn_remove_Image ){
            // The stored URL is cleared locally before the server call is made, and it stays
            // cleared even if that call fails.
            GlobalInfoUser.clearUserProfileImageURL();

            // Errors are ignored. On success the default icon, a toast and the
            // "changeuserprofileimage" event tell the rest of the app that the photo is gone.
            ApiUtil.getIns().removeProfileImage(new Api.IResponseListener() {

                @Override
                public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {

                }

                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon ));
                            ToastUtil.show(R.string.toast_profile_delete_complete);
                            EventManager.instance.dispatcher("changeuserprofileimage");
                        }
                    });
                }
            });

            // The dialog closes at once, without waiting for the server.
            setDismiss( mDialog );

        }else if(v.getId() == R.id.btn_cancle) {
            setDismiss( mDialog );
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless to call on one already
     * closed.
     */
    private void setDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void modifyNickname(){
        Intent intent = new Intent(this, NicknameActivity.class);
        // The result comes back under REQUEST_CODE_MODIFY_NICKNAME, and the new name is then read
        // from GlobalInfoUser.
        startActivityForResult(intent, REQUEST_CODE_MODIFY_NICKNAME);
    }

    private void registerPhoto(){

        mDialog.show();
    }

    /**
     * Takes a new profile photo with the camera.
     */
    private void doTakePhotoAction(){
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes to this URI, not to the result intent. That is why the camera branch
        // of onActivityResult reads nothing from its data.
        mImageCaptureUri = Utility.createUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // Asks for JPEG output, the same format that is requested from the crop step.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA);

    }

    /**
     * Picks a profile image from the album.
     */
    private void doTakeAlbumAction(){
        final Intent intent = new Intent(Intent.ACTION_PICK);
        // The picked item's URI comes back as the result data and becomes the crop source.
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        startActivityForResult(intent, REQUEST_CODE_PICK_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Cancelled or failed results are ignored entirely, leaving mImageCaptureUri as it was.
        if(resultCode == RESULT_OK){

            switch (requestCode) {
                // Nothing is needed here: mImageCaptureUri already points at the photo, and the
                // break falls through to the crop step below.
                case REQUEST_CODE_PICK_FROM_CAMERA:

                    break;

                case REQUEST_CODE_PICK_FROM_ALBUM:

                    // The album's content URI replaces the stored one, so the crop step below
                    // works on the picked image.
                    mImageCaptureUri = data.getData();
                    break;

                case REQUEST_CODE_CROP_FROM_CAMERA:
                    // By now mImageCaptureUri is the crop output set below, so this path is the
                    // cropped file.
                    final String photoPath = mImageCaptureUri.getPath();

                    ApiUtil.getIns().addProfileImage(photoPath, new Api.IResponseListener() {


                        @Override
                        public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                            // A JSON_ERROR still posts the refresh message, as a success would.
                            // Any other error state only logs.
                            if(state == ConnectState.JSON_ERROR) {
                                DebugLog.v("SONSE 2 onComplete ret = " + ret);

                                Message _msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("photoPath", photoPath);
                                _msg.setData(data);

                                mHandler.sendMessage(_msg);
                            }
                            DebugLog.v("SONSE 2 onError errorMessage "+errorMessage);
                            DebugLog.v("SONSE 2 onError ret = " + ret);
                        }


                        @Override
                        public void onComplete(String ret, @Nullable Object delivery) {
                            DebugLog.v("SONSE 2 onComplete ret = " + ret);

                            Message _msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("photoPath", photoPath);
                            _msg.setData(data);

                            mHandler.sendMessage(_msg);
                        }
                    });
                    // Returns so the crop step below is not started again for an image that has
                    // already been cropped.
                    return;
                case REQUEST_CODE_MODIFY_NICKNAME:
                    // Uses the name that NicknameActivity left in GlobalInfoUser.
                    mTextNickname.setText(GlobalInfoUser.userNickname);
                    return;
                default:
                    return;
            }

            // Crop the captured or picked image
            final Intent intent = new Intent("com.android.camera.action.CROP");
            // The source must be set from the current URI before the next line replaces it with
            // the output URI.
            intent.setDataAndType(mImageCaptureUri, "image/*");

            // After this, mImageCaptureUri names the crop output, which is the path
            // REQUEST_CODE_CROP_FROM_CAMERA later uploads.
            mImageCaptureUri = Utility.createUriNonDelete("croppedProfileImage", this);
            // Requests a square 400 by 400 result with a 1:1 aspect ratio.
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("output", mImageCaptureUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // When no app handles the crop action, only a toast is shown, and the image is not
            // uploaded.
            try {
                startActivityForResult(intent, REQUEST_CODE_CROP_FROM_CAMERA);
            }
            catch (ActivityNotFoundException e) {
                ToastUtil.show(R.string.application_notfound);
            }
        }
    }

    /**
     * Returns the file path of the first row in the DATA column, newest by modification time. A
     * null URI falls back to external image storage, so the result is the latest image there. It
     * returns null when there is no cursor or no row.
     */
    private File getImageFile(Uri uri) {
        final String[] projection = { MediaStore.Images.ImageColumns.DATA };
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        if(mCursor == null || mCursor.getCount() < 1) {
            return null; // no cursor or no record
        }
        final int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        // With rows sorted in descending order, the first row is the most recently modified.
        mCursor.moveToFirst();

        final String path = mCursor.getString(column_index);

        if (mCursor !=null ) {
            mCursor.close();
            mCursor = null;
        }

        return new File(path);
    }

    /**
     * Opens the source and hands it to copyToFile, closing it in every case. It returns false when
     * the source cannot be opened or the copy fails.
     */
    private boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            final InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies the whole stream in 4096-byte chunks and always closes the output. It returns true
     * only when every read and write succeeds.
     */
    private boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            final OutputStream out = new FileOutputStream(destFile);
            try {
                final byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the old and new gender codes to the server. Errors are ignored, so the label set in
     * the dialog stays even if the change failed.
     */
    public void getModifyGender(String oldGender, String gender) {
        ApiUtil.getIns().getModifyGenderUrl(oldGender, gender, new Api.IResponseListener() {


            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {

            }

            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                ToastUtil.show(getResources().getString(R.string.gender_changed));
                // oldsex is refreshed from GlobalInfoUser, so a later pick is compared against the
                // value now stored.
                oldsex=GlobalInfoUser.userSexChar;
            }
        });
    }

    /**
     * Both dates are passed in compact form with no separators, built by the date picker callback.
     */
    public void getModifyBirth(String oldBirthday, String birthday) {
        ApiUtil.getIns().getModifyBirthdayUrl(oldBirthday,birthday, new Api.IResponseListener() {
            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                // Shows the server message, then opens the picker again so the user can retry.
                ToastUtil.show(errorMessage);
                changesBirth();
            }

            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    // Only a response that has data.birthday updates the label and shows a toast;
                    // any other shape is ignored quietly.
                    JSONObject jsonObject = new JSONObject(ret);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("birthday")) {
                            String _birthday = data.getString("birthday");

                            setBirthDay(_birthday);

                            ToastUtil.show(getResources().getString(R.string.birth_changed));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the picker at the year of the stored birthday, or at the current year when none is
     * stored or its first dot-separated part is not a number.
     */
    private void changesBirth(){
        int cyear = Calendar.getInstance().get(Calendar.YEAR);
        try{
            // Any exception while parsing leaves cyear at the current year.
            if(!"".equals(GlobalInfoUser.userBirth) && GlobalInfoUser.userBirth != null) {
                String[] yy = GlobalInfoUser.userBirth.split("\\.", 0);
                cyear = Integer.parseInt(yy[0]);
            }
        }catch(Exception e){}
        showBirthPickerDialog(cyear);
    }

    /**
     * Opens a date picker at January 1 of the given year. A valid, changed date is sent through
     * getModifyBirth.
     */
    private void showBirthPickerDialog(int cyear){
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    int current_year = Calendar.getInstance().get(Calendar.YEAR);
                    // Age counts only years, so month and day do not matter. Picking a year 3
                    // years back is rejected, while 4 to 90 years back is accepted.
                    int age = current_year - year;
                    if (age >= 4 && age <= 90) {
                        // The picker's month starts at 0, so 1 is added; index 2 becomes month 3,
                        // padded by DisplayUtil.pad. This dotted form is compared with the stored
                        // birthday so that an unchanged date sends nothing.
                        String newBirth = String.valueOf(year) + "." + DisplayUtil.pad(monthOfYear + 1) + "." + DisplayUtil.pad(dayOfMonth);
                        if (!newBirth.equals(GlobalInfoUser.userBirth)) {
                            // The same date is built with no separators, so a date in the form
                            // yyyy.MM.dd becomes yyyyMMdd.
                            birthedit = String.valueOf(year)+DisplayUtil.pad(monthOfYear + 1) + DisplayUtil.pad(dayOfMonth);
                            // The old birthday is split on dots and its pieces joined, giving the
                            // same compact form as birthedit. Any exception here is caught below
                            // and only printed.
                            String[] yy = GlobalInfoUser.userBirth.split("\\.", 0);

                            String oldBirth = "";
                            for (String str : yy) {
                                Log.d("TAG / BIRTH", str + "::" + birthedit);
                                oldBirth += str;
                            }

                            getModifyBirth(oldBirth, birthedit);
                        }
                    } else {
                        ToastUtil.show(R.string.gender_popup_year_error);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, cyear, 0, 1);
        datePickerDialog.show();
    }

}
