/*
 * Signs a user in, either with a typed username and password or through a Facebook login, and
 * hands the resulting account tokens back to the caller. Both routes ask AccountApi for tokens and
 * get them through an AccountListener. On success they save the values into the Const.SIGNON
 * preferences and then call checkPiracy. That check either returns the Bundle as RESULT_OK and
 * finishes, or shows an alert and keeps the screen open. The shared progressDialog is shown when
 * each route starts and dismissed at each point where that route stops or waits for the user. The
 * pref and editor fields are set in onCreate, and every later step that reads or saves accounts
 * uses them.
 */
package com.norsato.epg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import dorsafen.cpak.api.PakCore;
import dorsafen.nmp.sdk.NMPSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click through one onClick that switches on the view id. The same focus handler is
 * shared by both text fields.
 */
public class SignInActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    EditText edtUserName, edtPassword;
    Button   btnFacebook;
    TextView tvForgotPassword;
    RelativeLayout rltRegister ;
    TextView tvRegisterAccount  ;
    TextView tvRegister;
    Button btnRegister ;
    Button  btnSignIn ;

    String accountUID ;
    String userUID ;
    String token ;
    /**
     * Set each time the sign-in button is tapped, just before apiSignOn is called, so they hold
     * the last values that were submitted.
     */
    String password  ;
    String username ;

    /**
     * Built once in onCreate. It lists the profile fields requested by getProfile after a Facebook
     * login, including a 200 by 200 square picture.
     */
    private Profile.Properties properties;
    /**
     * Written in the profile callback before the Parse user is saved. The avatar saved later in
     * the bundle and preferences is therefore the one from the latest profile.
     */
    private  String urlAvatarFacebook = "";

    private int width , height ;

    // ProgressDialog , SharedPreferences
    private SharedPreferences pref ;
    /**
     * Taken once from pref in onCreate and reused by both success listeners. Each of them writes
     * its keys and then calls commit.
     */
    private SharedPreferences.Editor editor ;
    /**
     * Created once in initViews and shared by the password route and the Facebook route.
     */
    ProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Thread.setDefaultUncaughtExceptionHandler applies to every thread in the process, so
        // this handler replaces any earlier default each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
                this));
        // A translucent status bar is only requested on API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Khởi tạo các button ,editext
        initViews();

        // Lấy ra các giá trị tu sharedPreferen
        pref = getSharedPreferences(Const.SIGNON , 0);
        editor = pref.edit();
        // ACCOUNTNAME is the value saved by the last successful sign-in. For the Facebook route
        // this is the profile name or id, so the field may be prefilled with that.
        String accountNumber = pref.getString(Const.ACCOUNTNAME , null);
        // A null value and an empty string are both skipped, which leaves the field as the layout
        // defines it.
        if(accountNumber != null && !accountNumber.equals("")){
            edtUserName.setText(accountNumber);
        }

        // Nhừng properties
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        // These attributes size the picture field requested in properties below. The URL later
        // read through profile.getPicture() comes from this request.
        pictureAttributes.setHeight(200);
        pictureAttributes.setWidth(200);
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
        properties = new Profile.Properties.Builder()
                .add(Profile.Properties.ID)
                .add(Profile.Properties.FIRST_NAME)
                .add(Profile.Properties.LAST_NAME)
                .add(Profile.Properties.NAME)
                .add(Profile.Properties.COVER)
                .add(Profile.Properties.WORK)
                .add(Profile.Properties.EDUCATION)
                .add(Profile.Properties.PICTURE, pictureAttributes)
                .add(Profile.Properties.EMAIL)
                .build();
    }


    private void initViews() {
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        // Text class combined with the multi-line flag. Spaces or line breaks typed here are
        // removed in onClick before the value is used.
        edtUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edtUserName.setOnFocusChangeListener(this);

        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPassword.setOnFocusChangeListener(this);
        // Alpha 80 out of 255 matches the unfocused state set in onFocusChange. The username field
        // only gets that dimmed look after it has had focus once and lost it.
        edtPassword.getBackground().setAlpha(80);
        edtPassword.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // Masks the typed characters. The real text is still read unchanged through getText().
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        // Gives the sign-in button a partly transparent background, 150 out of 255.
        btnSignIn.getBackground().setAlpha(150);
        btnSignIn.setOnClickListener(this);

        rltRegister = (RelativeLayout) findViewById(R.id.rltRegister);
        rltRegister.setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        tvRegisterAccount = (TextView) findViewById(R.id.tvRegisterAccount);
        tvRegisterAccount.setOnClickListener(this);

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);

        btnFacebook = (Button) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(this);


        // Cancelable, so the back key can close the dialog. The request behind it keeps running,
        // and its callbacks still fire later and may finish the activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.progress));
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Đang xử lý ...");

    }


    /**
     * Sends the credentials to AccountApi with the stored mpId and the application's DRM agent and
     * payload. The listener built here saves the result and runs checkPiracy, or shows an error.
     */
    private void apiSignOn(final String username , final String password){

        // Shown before the request starts. It is dismissed in onError, or later inside checkPiracy
        // once the ban list has answered.
        progressDialog.show();
        AccountListener listener = new AccountListener() {
            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber,
                                  String userUID, String mpId, String deviceUID) {
                // Becomes the extras of the result Intent passed back to the caller through
                // setResult.
                final  Bundle bundle = new Bundle();
                bundle.putString(Const.ACCOUNTUID, accountUID);
                bundle.putString(Const.ACCOUNTNUMBER, accountNumber);
                bundle.putString(Const.USERUID, userUID);
                bundle.putString(Const.DEVICEUID, deviceUID);
                bundle.putString(Const.ACCOUNTNAME, username);
                bundle.putString(Const.TOKEN, token);
                bundle.putString(Const.TOKENAPI, tokenAPI);

                // The preferences get the same values as the bundle, plus MPID and PASSWORD. A
                // later sign-in reads MPID back, and onCreate prefills the username from
                // ACCOUNTNAME.
                editor.putString(Const.ACCOUNTUID, accountUID);
                editor.putString(Const.ACCOUNTNUMBER, accountNumber);
                editor.putString(Const.USERUID, userUID);
                editor.putString(Const.DEVICEUID, deviceUID);
                editor.putString(Const.ACCOUNTNAME, username);
                // Saves Utils.encrypt applied to the password field as it reads at this moment,
                // not the password argument of apiSignOn.
                editor.putString(Const.PASSWORD, Utils.encrypt(edtPassword.getText().toString()));
                editor.putString(Const.TOKEN, token);
                editor.putString(Const.TOKENAPI, tokenAPI);
                editor.putString(Const.MPID, mpId);
                // commit writes synchronously. This makes sure the new values are saved before
                // checkPiracy can finish the activity.
                editor.commit();
                // The mpId from the server response is the device id looked up in the ban list.
                checkPiracy(bundle,mpId);
            }

            @Override
            public void onError(String errorCode) {
                EPGLog.e("errorCode", errorCode);
                if (errorCode.contains(":")) {
                    String[] arErrorCode = errorCode.split(":");
                    Utils.alertErrorCode(Integer.parseInt(arErrorCode[0]));
                    String msg = Utils.alertErrorCode(Integer.parseInt(arErrorCode[1]));
                    Utils.showAlert(SignInActivity.this,msg + ". " + getString(R.string.contact_error));

                } else {
                    Utils.showAlert(SignInActivity.this,errorCode + ". " + getString(R.string.contact_error));
                }
                if(progressDialog.isShowing()) progressDialog.dismiss();
            }
        };

        // Trường hợp sign in lien tiep vơi nhieu account thì phải check macpalId
        String mpId = pref.getString(Const.MPID , null);
        // The mpId saved by an earlier successful sign-in is passed on. When nothing has been
        // saved yet, an empty string is sent in its place.
        if(mpId != null){
            AccountApi.apiSignOnByMpDeviceIdAndUser(mpId, username, password, listener, this, EPGApplication.drmAgent, EPGApplication.initializationPayload);

        }
        else{
            AccountApi.apiSignOnByMpDeviceIdAndUser("", username, password, listener, this, EPGApplication.drmAgent, EPGApplication.initializationPayload);
        }

    }


    /**
     * Downloads a JSON object holding a "banlist" array and compares each entry's deviceId with
     * mpId. On a match it shows an alert. Otherwise, and also when the request fails, it returns
     * the bundle as RESULT_OK and finishes.
     */
    private void checkPiracy(final Bundle bundle , final String mpId){

        // The address is passed through ServiceUrl.host before the request is made.
        final String url = ServiceUrl.host("https://piracy-check.example/data.json");
        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Dismissed here so that the dialog is closed on every branch below, including the
                // ones that finish the activity.
                if(progressDialog.isShowing()) progressDialog.dismiss();
                try {
                    // In org.json, getJSONArray throws JSONException instead of returning null
                    // when the key is missing or is not an array. That case is handled by the
                    // catch block below.
                    JSONArray banlist = jsonObject.getJSONArray("banlist") ;
                    if( banlist!= null && banlist.length()>0){
                        // Returns on the first match. The activity is only finished once the last
                        // index has been checked without a match. For a list of 3 entries with no
                        // match, this happens when i is 2.
                        for(int i = 0 ; i < banlist.length() ; i++){

                            JSONObject jsonObj = banlist.getJSONObject(i);
                            String deviceId = jsonObj.optString("deviceId");
                            if(mpId.equals(deviceId)){
                                // Sets no result and does not finish, so the sign-in screen stays
                                // open after the alert.
                                Utils.showAlert(SignInActivity.this ,"Tài khoản của bạn đã vi phạm bản quyền!" );
                                return ;
                            }
                            else{
                                if(i == banlist.length() -1){
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtras(bundle);
                                    setResult(RESULT_OK ,returnIntent);
                                    finish();
                                }
                            }
                        }
                    }
                    else{
                        // An empty ban list lets the sign-in through right away.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(bundle);
                        setResult(RESULT_OK ,returnIntent);
                        finish();
                    }

                } catch (JSONException e) {
                    // A malformed response only closes the dialog. No result is set and the
                    // activity stays open, so the user can try again.
                    e.printStackTrace();
                    if(progressDialog.isShowing()) progressDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                // When the request fails, the user is let through the same way as a clean ban
                // list, with RESULT_OK and the bundle.
                if(progressDialog.isShowing()) progressDialog.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK ,returnIntent);
                finish();
            }
        };
        // Both the success and the failure callbacks of this request close the dialog themselves.
        AsyncHttpClientApi.getApi(url , asyncHttpClientListener , this);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on to ParseFacebookUtils is what completes the Facebook login started
        // in onClick and fires its LogInCallback.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tvForgotPassword:
                // Opens WebRssActivity with the page address in its "url" extra, using
                // REQUESTCODE_FORGOT_PASSWORD. The result only reaches onActivityResult, which
                // passes it on to ParseFacebookUtils.
                Intent forgotPasswordIntent = new Intent(this,WebRssActivity.class);
                forgotPasswordIntent.putExtra("url", ServiceUrl.host("http://portal.example/forgot/password.html"));
                startActivityForResult(forgotPasswordIntent,Const.REQUESTCODE_FORGOT_PASSWORD);
                break;


            case R.id.btnSignIn:


                // The keyboard is hidden using the window token of the view that currently has
                // focus. If no view has focus, this step is skipped.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Lấy các giá trị userName , password
                username = edtUserName.getText().toString().trim().replaceAll("\\s+", "");
                // The username is trimmed and has all inner whitespace removed, so " 09 12 "
                // becomes "0912". The password is used exactly as typed.
                password = edtPassword.getText().toString();
                // matches("") is only true for an empty string. A password made only of spaces is
                // therefore accepted.
                if (username.matches("") || password.matches("")) {
                    Utils.showAlert(SignInActivity.this,"Bạn chưa điền đủ thông tin");
                    return;

                }
                apiSignOn(username,password);
                break;

            case R.id.btnFacebook:
                // The read permissions requested from Facebook during the Parse login.
                ArrayList<String> permissions = new ArrayList<String>();

                permissions.add("user_friends");
                permissions.add("email");
                permissions.add("public_profile");


                // From here the dialog is only closed on a login error or cancel, on an
                // init-device error, on the two error branches after the save, or when the
                // ban-list check answers.
                progressDialog.show();
                ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions,
                        new LogInCallback() {
                            @Override
                            public void done(final ParseUser user, ParseException err) {

                                // A null user together with a null error means the user cancelled
                                // the login. In that case only a log line is written.
                                if (user == null) {
                                    if (err != null) {
                                        Utils.showAlert(SignInActivity.this, err.getMessage() + ". " + getString(R.string.contact_error));
                                    } else {
                                        Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                                    }
                                    if(progressDialog.isShowing()) progressDialog.dismiss();
                                } else{
                                    // Once logged in, the profile is fetched with the fields
                                    // listed in properties. The Parse user is updated from that
                                    // profile and then saved.
                                    SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(SignInActivity.this);
                                    mSimpleFacebook.getProfile(
                                            properties
                                            , new OnProfileListener() {

                                                @Override
                                                public void onComplete(final Profile profile) {
                                                    super.onComplete(profile);
                                                    urlAvatarFacebook = profile.getPicture();
                                                    // MPId on the Parse user is set to the application's
                                                    // mpId, or to an empty string when that is null.
                                                    if(EPGApplication.mpId!= null){
                                                        user.put("MPId",EPGApplication.mpId);
                                                    }
                                                    else{
                                                        user.put("MPId", "");
                                                    }
                                                    if(profile.getEmail() != null){
                                                        user.setEmail(profile.getEmail());
                                                    }
                                                    if(profile.getId()!= null){
                                                        user.put("facebook_id", profile.getId());
                                                    }
                                                    if(profile.getName()!= null){
                                                        user.put("name",profile.getName());
                                                    }
                                                    // The error passed to the save callback decides what
                                                    // happens next: device init, clear and retry, a
                                                    // duplicate-account alert, or a generic alert.
                                                    user.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {

                                                            // Shared by both device-init calls below. It stores
                                                            // the account data the same way apiSignOn does, but
                                                            // also saves the avatar and uses the profile name or
                                                            // id as the account name.
                                                            final AccountListener listener = new AccountListener() {
                                                                @Override
                                                                public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber,
                                                                                      String userUID, String mpId, String deviceUID) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString(Const.ACCOUNTUID, accountUID);
                                                                    bundle.putString(Const.ACCOUNTNUMBER, accountNumber);
                                                                    bundle.putString(Const.USERUID, userUID);
                                                                    bundle.putString(Const.DEVICEUID, deviceUID);
                                                                    // The profile name is preferred and the id is the
                                                                    // fallback. When both are null, ACCOUNTNAME is left
                                                                    // out of the bundle and the preferences keep their
                                                                    // earlier value.
                                                                    if(profile.getName() != null){
                                                                        bundle.putString(Const.ACCOUNTNAME, profile.getName());
                                                                    }
                                                                    else if( profile.getId() != null){
                                                                        bundle.putString(Const.ACCOUNTNAME, profile.getId());
                                                                    }
                                                                    bundle.putString(Const.TOKEN, token);
                                                                    bundle.putString(Const.TOKENAPI, tokenAPI);
                                                                    bundle.putString(Const.AVATAR , urlAvatarFacebook);

                                                                    editor.putString(Const.ACCOUNTUID, accountUID);
                                                                    editor.putString(Const.ACCOUNTNUMBER, accountNumber);
                                                                    editor.putString(Const.USERUID, userUID);
                                                                    editor.putString(Const.DEVICEUID, deviceUID);
                                                                    if(profile.getName() != null){
                                                                        editor.putString(Const.ACCOUNTNAME, profile.getName());
                                                                    }
                                                                    else if( profile.getId() != null){
                                                                        editor.putString(Const.ACCOUNTNAME, profile.getId());
                                                                    }
                                                                    editor.putString(Const.TOKEN, token);
                                                                    editor.putString(Const.TOKENAPI, tokenAPI);
                                                                    editor.putString(Const.MPID, mpId);
                                                                    editor.putString(Const.AVATAR , urlAvatarFacebook);
                                                                    editor.commit();

                                                                    // The mpId returned by device init is checked
                                                                    // against the ban list, just as in the password
                                                                    // route.
                                                                    checkPiracy( bundle , mpId);
                                                                }

                                                                @Override
                                                                public void onError(String errorCode) {
                                                                    EPGLog.e("errorCode", errorCode);
                                                                    if (errorCode.contains(":")) {
                                                                        String[] arErrorCode = errorCode.split(":");
                                                                        // Unlike the password route, both parts are turned
                                                                        // into text and shown, as "msg1: msg2".
                                                                        String msg1 = Utils.alertErrorCode(Integer.parseInt(arErrorCode[0]));
                                                                        String msg2 = Utils.alertErrorCode(Integer.parseInt(arErrorCode[1]));
                                                                        Utils.showAlert(SignInActivity.this,
                                                                                msg1 + ": " + msg2 + ". " + getString(R.string.contact_error));

                                                                    } else {
                                                                        Utils.showAlert(SignInActivity.this,
                                                                                errorCode + ". " + getString(R.string.contact_error));
                                                                    }
                                                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                                                }
                                                            };

                                                            // After a successful save, the device is set up with
                                                            // the sdpToken and apiToken fields stored on the
                                                            // Parse user.
                                                            if (e == null) {
                                                                 AccountApi.apiInitDeviceRequest(
                                                                        EPGApplication.initializationPayload
                                                                        , AccountApi.buildJSONObject(SignInActivity.this)
                                                                        , user.getString("sdpToken")
                                                                        , user.getString("apiToken")
                                                                        , SignInActivity.this
                                                                        , listener
                                                                        , EPGApplication.drmAgent
                                                                        , ""
                                                                        , ""
                                                                        , true);
                                                            }
                                                            else if(e.getMessage().toString().contains("23019")){
                                                                // When the save error mentions 23019, application
                                                                // data is cleared and MPId is blanked. The user is
                                                                // saved again, and device init runs whatever the
                                                                // outcome of that second save.
                                                                EPGApplication.getInstance().clearApplicationData();
                                                                user.put("MPId" , "");
                                                                user.saveInBackground(new SaveCallback() {
                                                                    @Override
                                                                    public void done(ParseException e) {
                                                                        AccountApi.apiInitDeviceRequest(
                                                                                EPGApplication.initializationPayload
                                                                                , AccountApi.buildJSONObject(SignInActivity.this)
                                                                                , user.getString("sdpToken")
                                                                                , user.getString("apiToken")
                                                                                , SignInActivity.this
                                                                                , listener
                                                                                , EPGApplication.drmAgent
                                                                                , ""
                                                                                , ""
                                                                                , true);
                                                                    }
                                                                });
                                                            }
                                                            else if(e.getMessage().toString().contains("23008"))
                                                            {

                                                                // When the save error mentions 23008, only an alert
                                                                // is shown and the dialog closed. No device init is
                                                                // attempted.
                                                                Utils.showAlert(SignInActivity.this , "Email hoặc số điện thoại trên Facebook của bạn đã được đăng ký trên hệ thống. Vui lòng đăng nhập lại bằng email hoặc số điện thoại này.");
                                                                if(progressDialog.isShowing()) progressDialog.dismiss();
                                                            }

                                                            else {

                                                                // For any other save error that contains ':', the
                                                                // text for the part after the first ':' is shown.
                                                                // For example, "x:45" shows the text for 45.
                                                                if(e.getMessage().toString().contains(":")){
                                                                    String[] arrErrorCode = e.getMessage().toString().split(":");
                                                                    String msg2 = Utils.alertErrorCode(Integer.parseInt(arrErrorCode[1]));
                                                                    Utils.showAlert(SignInActivity.this, msg2 + ". " + getString(R.string.contact_error));
                                                                }else{
                                                                    Utils.showAlert(SignInActivity.this, e.getMessage().toString());
                                                                }

                                                                if(progressDialog.isShowing()) progressDialog.dismiss();
                                                                // e is the Exception, not null means save() failed
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                    // These lines only write to the log and do not change the
                                    // flow.
                                    if (user.isNew()) {
                                        Log.d("MyApp", "User signed up and logged in through Facebook!");

                                    } else {
                                        Log.d("MyApp", "User logged in through Facebook!");
                                    }
                                }
                            }
                        });
                break;

            case R.id.tvRegisterAccount:
                // The registration screen is started without asking for a result, so no account
                // data returns here from it.
                Intent intent3 = new Intent(this,RegisterActivity.class);
                startActivity(intent3);
                break;
            default: break ;

            }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The focused field is drawn fully opaque and an unfocused one at alpha 80. This gives the
        // two text fields the same look as the initial password field.
        if (hasFocus) {
            v.getBackground().setAlpha(255);
        } else v.getBackground().setAlpha(80);

    }

    /**
     * Rebuilds the local DRM setup away from the UI thread. It deletes pak.db, reloads the SDK,
     * and prepares a fresh PakCore instance and initialization payload. Then it blanks MPId on the
     * given user, saves it, and runs device init with the given listener.
     */
    private class asyncPreparePak extends AsyncTask<Void , Void  , Void>{

        Context mContext  ;
        ParseUser currentUser ;
        AccountListener mListener ;
        boolean ret ;
        public asyncPreparePak(Context context , ParseUser user , AccountListener listener){
            mContext = context ;
            currentUser = user ;
            mListener = listener ;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File dir = new File(mContext.getFilesDir().toString());
                File filePak = new File(dir, "pak.db");
                // If the delete fails, the file still exists, and the check below skips the whole
                // rebuild.
                if(filePak.exists()){
                    EPGLog.e("file pak db" , "exist");
                    filePak.delete();
                }
                if(!filePak.exists()) {
                    NMPSDK.load(mContext);
                    PakCore.releaseInstance();
                    PakCore.createInstance();
                    // preparePak reports success. The shared initialization payload is only
                    // replaced when it returns true.
                    ret = SplashScreenActivity.preparePak(mContext);

                    if(ret)
                    {
                        EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
                    }
                    else{
                        EPGLog.e("error init payload" , "error init payload");
                    }
                }
            }
            catch (Exception e){
                // The exception is caught, so onPostExecute still runs. Device init is then
                // attempted with whatever payload was set before.
                mListener.onError("Có lỗi khi swap tài khoản");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // As in the 23019 branch, MPId is blanked before saving. Device init runs in the save
            // callback whatever the save error is.
            currentUser.put("MPId" , "");
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    AccountApi.apiInitDeviceRequest(
                            EPGApplication.initializationPayload
                            , AccountApi.buildJSONObject(SignInActivity.this)
                            , currentUser.getString("sdpToken")
                            , currentUser.getString("apiToken")
                            , SignInActivity.this
                            , mListener
                            , EPGApplication.drmAgent
                            , ""
                            , ""
                            , true);
                }
            });
        }
    }
}
