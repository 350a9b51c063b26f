/*
 * Collects registration details from a form, checks them, hashes the password and sends one of two
 * sign-up flows. With the receiver code and smartcard number left empty it creates a plain account
 * through AccountApi.apiCreateAccountVer2. With both filled it first checks the device through
 * TransactionApi, and the returned code picks whether to update an existing user or create an
 * account tied to the returned account number. All requests share one progress dialog: it is shown
 * before the first request and dismissed by the listener that ends the chain. A success shows a
 * non-cancelable dialog whose OK closes the activity.
 */
package com.norsato.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsato.epg.listener.AccountInfoListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.JavaPasswordSecurity;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.Utils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and focus listener for its own views, so all wiring happens in initViews,
 * which onCreate runs before the user can touch anything.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    private AppCompatCheckBox mCheckBox;
    /**
     * edtEmail holds either an email or a mobile number and becomes the login; edtMaDauThu and
     * edtSoThe must both be filled or both left empty.
     */
    private EditText edtMaHopDong, edtEmail, edtSoDienThoai, edtPassword, edtPasswordReType, edtMaDauThu, edtSoThe;

    private Button btnRegister;
    private TextView tvDieuKhoanDesc, tvHuongdanHybrid, tvTaikhoanHybrid;
    /**
     * One dialog reused across chained requests, so a listener must check isShowing before
     * dismissing it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // This replaces the default handler for uncaught exceptions on every thread that has no
        // handler of its own, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        // The translucent status bar is requested only on Lollipop and later; older devices keep
        // the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
    }

    private void initViews() {
        edtMaHopDong = (EditText) findViewById(R.id.edtMaHopDong);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        // The multi-line flag lets the text wrap; onClick later strips all whitespace, including
        // line breaks, so wrapped input still gives a single token.
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edtSoDienThoai = (EditText) findViewById(R.id.edtSoDienThoai);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPasswordReType = (EditText) findViewById(R.id.edtPasswordReType);
        edtMaDauThu = (EditText) findViewById(R.id.edtMaDauThu);
        edtSoThe = (EditText) findViewById(R.id.edtSoThe);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.mCheckBox);
        tvDieuKhoanDesc = (TextView) findViewById(R.id.tvDieuKhoanDesc);
        tvHuongdanHybrid = (TextView) findViewById(R.id.tvHuongdanHybrid);
        tvTaikhoanHybrid = (TextView) findViewById(R.id.tvTaikhoanHybrid);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        // Every input reports focus here so onFocusChange can switch its background between full
        // and dimmed opacity.
        edtEmail.setOnFocusChangeListener(this);
        edtSoDienThoai.setOnFocusChangeListener(this);
        edtPassword.setOnFocusChangeListener(this);
        edtPasswordReType.setOnFocusChangeListener(this);
        edtMaHopDong.setOnFocusChangeListener(this);
        edtMaDauThu.setOnFocusChangeListener(this);
        edtSoThe.setOnFocusChangeListener(this);
        // Alpha runs from 0 to 255; 80 is about 31% opacity and is the unfocused value that
        // onFocusChange restores.
        edtEmail.getBackground().setAlpha(80);
        edtSoDienThoai.getBackground().setAlpha(80);
        edtPassword.getBackground().setAlpha(80);
        edtPasswordReType.getBackground().setAlpha(80);
        edtMaDauThu.getBackground().setAlpha(80);
        edtSoThe.getBackground().setAlpha(80);
        // 150 of 255 leaves the button about 59% opaque; it has no focus listener, so this value
        // stays fixed.
        btnRegister.getBackground().setAlpha(150);
        // The transformation method masks the typed characters, and the explicit typeface keeps
        // the masked fields in the same light sans-serif look.
        edtPassword.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtPasswordReType.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        edtPasswordReType.setTransformationMethod(new PasswordTransformationMethod());
        tvDieuKhoanDesc.setOnClickListener(this);
        tvTaikhoanHybrid.setOnClickListener(this);
        tvHuongdanHybrid.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // The dialog is cancelable, so the back key can hide it while a request is still running;
        // the listeners' isShowing checks keep a later dismiss harmless.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.progress));
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Đang xử lý ...");
    }

    /**
     * Sends names, login, username and the password hash. On success the server's "msg" text is
     * shown in a dialog whose OK finishes the activity; on error the message goes to
     * Utils.showAlert and the form stays open for another try.
     */
    private void apiCreateAccount(String firstname, String lastname, String userlogin, String username,
                                  String passwordEncrypt) {
        progressDialog.show();
        AccountInfoListener listener = new AccountInfoListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.v("create account success", String.valueOf(result));
                try {
                    String msg = "";
                    // JSONObject.getString throws JSONException for a missing key instead of
                    // returning null, so a reply without "msg" lands in the catch: the progress
                    // dialog is already gone and no dialog appears.
                    if (result.getString("msg") != null) {
                        msg = result.getString("msg");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Thông báo").setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegisterActivity.this.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("error create", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        AccountApi.apiCreateAccount(firstname, lastname, userlogin, username, passwordEncrypt, listener, this);
    }

    /**
     * The flow onClick uses for plain registration: fixed first and last names, the email-or-phone
     * as login, and the hashed password, with no separate username.
     */
    private void apiCreateAccountVer2(String firstname, String lastname, String userlogin, String passwordEncrypt) {
        progressDialog.show();
        AccountInfoListener listener = new AccountInfoListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.v("create account success", String.valueOf(result));
                try {
                    String msg = "";
                    if (result.getString("msg") != null) {
                        msg = result.getString("msg");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Thông báo").setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegisterActivity.this.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    // The dialog is skipped when the activity is already finishing, for example
                    // when the user left while the request ran, because a dialog cannot attach to
                    // a window that is going away.
                    if (!RegisterActivity.this.isFinishing()) {
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("error create", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        AccountApi.apiCreateAccountVer2(firstname, lastname, userlogin, passwordEncrypt, listener, this);
    }

    /**
     * Unlike the plain variants it does not show the progress dialog itself; whoever calls it must
     * show the dialog first so these handlers have something to dismiss.
     */
    private void apiCreateAccountHD(String accountNumber, String phone, String email, String passwordEncrypt) {
        AccountInfoListener accountInfoListener = new AccountInfoListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.v("create account success", String.valueOf(result));
                try {
                    String msg = "";
                    if (result.getString("msg") != null) {
                        msg = result.getString("msg");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Thông báo").setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegisterActivity.this.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("error create", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        AccountApi.apiCreateAccountHD(accountNumber, phone, email, passwordEncrypt, accountInfoListener,
                this);
    }

    /**
     * Reached only from code 2 of the device check. The progress dialog shown there stays up
     * through this second request and is dismissed by this listener on every outcome.
     */
    private void apiCreateAccountHDVer2(String accountNumber, String userlogin, String passwordEncrypt) {
        AccountInfoListener accountInfoListener = new AccountInfoListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.v("create account success", String.valueOf(result));
                try {
                    String msg = "";
                    if (result.getString("msg") != null) {
                        msg = result.getString("msg");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Thông báo").setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegisterActivity.this.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("error create", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        AccountApi.apiCreateAccountHDVer2(accountNumber, userlogin, passwordEncrypt, accountInfoListener,
                this);
    }

    /**
     * Starts the device path: sends the smartcard number and receiver code, then chains into one
     * of two follow-up requests that reuse the same hashed password and login.
     */
    private void apiKiemTraThietBiHybrid(String smartCard, String casn, final String phone, final String email,
                                         final String passwordEncrypt, final Context context) {
        progressDialog.show();
        TransactionListener transactionListener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // "code" arrives as a string and is parsed, so "1" leads to
                    // apiUpdateUserHybrid and "2" to apiCreateAccountHDVer2.
                    int code = Integer.parseInt(result.getString("code"));
                    // A missing "msg" key throws, so that key is required before any branch runs.
                    final String msg = result.getString("msg");
                    // accountNumber is read before the switch as well, so a reply without it goes
                    // to the catch even when the default branch would not need it; the dialog is
                    // then dismissed with no alert.
                    final String accountNumber = result.getString("accountNumber");
                    // The progress dialog stays up across the chained call and is dismissed by the
                    // next request's listener. A code other than 1 or 2 dismisses it and shows the
                    // server message.
                    switch (code) {
                        case 1:
                            // The email-or-phone login becomes the user login id of the existing
                            // account, together with the hashed password.
                            apiUpdateUserHybrid(accountNumber, email, passwordEncrypt, context);
                            break;
                        case 2:
                            apiCreateAccountHDVer2(accountNumber, email, passwordEncrypt);
                            break;
                        default:
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Utils.showAlert(RegisterActivity.this, msg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("loi kiem tra thiet bi hybrid", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        TransactionApi.apiKiemTraThietBiHybrid(smartCard, casn, transactionListener, context);
    }

    /**
     * Attaches login credentials to the account number returned by the device check; the progress
     * dialog from that check is dismissed here on success or error.
     */
    private void apiUpdateUserHybrid(String accountNumber, String userloginId, String userpassword, Context context) {
        TransactionListener transactionListener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The same missing-"msg" rule as the account flows applies: a JSONException
                    // leaves no dialog and the activity stays open.
                    String msg = "";
                    if (result.getString("msg") != null) {
                        msg = result.getString("msg");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Thông báo").setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegisterActivity.this.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EPGLog.e("loi cap nhat khuyen mai", error);
                Utils.showAlert(RegisterActivity.this, error);
            }
        };
        TransactionApi.apiUpdateUserHybrid(accountNumber, userloginId, userpassword, transactionListener, context);
    }

    /**
     * Makes the focused field's background fully opaque (255) and dims it back to 80 when focus
     * leaves, the same dimmed value initViews sets.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            v.getBackground().setAlpha(255);
        } else {
            v.getBackground().setAlpha(80);
        }
    }

    /**
     * Sends the register button to validation and submission, and the three text links to
     * WebRssActivity with a page address in the "url" extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Hides the soft keyboard before any alert or request; getCurrentFocus returns
                // null when nothing has focus, hence the guard.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                String email = edtEmail.getText().toString().trim().replaceAll("\\s+", "");
                String phone = edtSoDienThoai.getText().toString();
                String password = edtPassword.getText().toString();
                String passwordRetype = edtPasswordReType.getText().toString();
                // Receiver code and card number keep only ASCII letters and digits, so "12-34 AB"
                // becomes "1234AB". Input made only of separators counts as empty below.
                String madauthu = edtMaDauThu.getText().toString().trim().replaceAll("[^a-zA-Z0-9]", "");
                String sothe = edtSoThe.getText().toString().trim().replaceAll("[^a-zA-Z0-9]", "");
                // matches("") is true only for an empty string. The checks run in a fixed order
                // (required fields, terms checkbox, password match, login format, then the
                // receiver/card pair), and the first failure shows its alert and stops.
                if (email.matches("") || password.matches("") || passwordRetype.matches("")) {
                    Utils.showAlert(this, "Bạn chưa điền đủ thông tin");
                } else if (!mCheckBox.isChecked()) {
                    Utils.showAlert(this, "Bạn chưa đồng ý điều khoản sử dụng");
                } else {
                    // The two passwords are compared exactly, with no trimming, so a trailing
                    // space in one of them counts as a mismatch.
                    if (password.equals(passwordRetype)) {
                        // The login passes if Utils accepts it as either an email address or a
                        // mobile number.
                        if (Utils.isValidEmail(email) || Utils.isValidCellPhone(email)) {
                            // Both fields empty selects plain registration, both filled selects
                            // the device flow, and exactly one filled falls through to the alert
                            // below.
                            if (madauthu.matches("") && sothe.matches("")) {
                                try {
                                    if (Utils.isValidCellPhone(email) == true) {
                                    }
                                    // The hash is computed on the calling UI thread before any
                                    // request starts. If hashing throws, the exception is only
                                    // printed: no request is sent and the user sees no message.
                                    String passwordEncrypt = JavaPasswordSecurity.generateStrongPasswordHash(password);
                                    apiCreateAccountVer2("NorsaToON", "NorsaToON", email, passwordEncrypt);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (InvalidKeySpecException e) {
                                    e.printStackTrace();
                                }
                            } else if (!madauthu.matches("") && !sothe.matches("")) {
                                try {
                                    // When the login is a phone number it replaces whatever was
                                    // typed into the phone field; otherwise the phone field's raw
                                    // text is kept.
                                    if (Utils.isValidCellPhone(email) == true) {
                                        phone = email;
                                    }
                                    String passwordEncrypt = JavaPasswordSecurity.generateStrongPasswordHash(password);
                                    // Argument order matters: the card number goes in as smartCard
                                    // and the receiver code as casn.
                                    apiKiemTraThietBiHybrid(sothe, madauthu, phone, email, passwordEncrypt, this);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (InvalidKeySpecException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Utils.showAlert(this, "Bạn chưa điền đủ thông tin Mã đầu thu và thẻ smartcard");
                            }

                        } else {
                            Utils.showAlert(this, "Hãy nhập email hoặc số điện thoại hợp lệ !");
                        }
                    } else {
                        Utils.showAlert(this, "Mật khẩu không khớp !");
                    }
                }
                break;
            // Both hybrid labels open the set-top-box tutorial page, while the terms label opens
            // the terms page; each starts a new WebRssActivity and leaves this form on the back
            // stack.
            case R.id.tvTaikhoanHybrid:
                Intent hybrid1Intent = new Intent(this, WebRssActivity.class);
                hybrid1Intent.putExtra("url", Const.urlTutorialSTB);
                startActivity(hybrid1Intent);
                break;
            case R.id.tvHuongdanHybrid:
                Intent hybrid2Intent = new Intent(this, WebRssActivity.class);
                hybrid2Intent.putExtra("url", Const.urlTutorialSTB);
                startActivity(hybrid2Intent);
                break;
            case R.id.tvDieuKhoanDesc:
                Intent browserIntent = new Intent(this, WebRssActivity.class);
                browserIntent.putExtra("url", Const.urlTerms);
                startActivity(browserIntent);
                break;
        }
    }
}
