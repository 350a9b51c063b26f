/*
 * Form screen that takes three codes, checks the device through TransactionApi, and then either
 * links the account or updates the subscription, depending on the server's code. A Send tap strips
 * non-alphanumerics from the fields, validates them and starts apiKiemTraThietBiHybrid, whose
 * callback may chain into apiUpdateUserAccount or apiUpdateSubscriptionPublic. The single
 * progressDialog is shown once at the start of the chain and dismissed by whichever callback ends
 * it. Each success dialog sets RESULT_OK and finishes the activity.
 */
package com.norsato.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private EditText edtMaHopDong, edtMaDauThu, edtSoThe;
	private Button btnSend;
	private TextView tvTaikhoanHybrid, tvHuongdanHybrid;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);

		// Installs a crash handler for every thread, bound to this activity, because this screen
		// extends Activity and does not get BaseActivity's setup.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The translucent status bar lets the layout draw behind it on Lollipop and later.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initViews();
	}

	private void initViews() {
		edtMaHopDong = (EditText) findViewById(R.id.edtMaHopDong);
		edtMaDauThu = (EditText) findViewById(R.id.edtMaDauThu);
		edtSoThe = (EditText) findViewById(R.id.edtSoThe);

		tvTaikhoanHybrid = (TextView) findViewById(R.id.tvTaikhoanHybrid);
		tvHuongdanHybrid = (TextView) findViewById(R.id.tvHuongdanHybrid);

		edtMaHopDong.setOnFocusChangeListener(this);
		edtMaDauThu.setOnFocusChangeListener(this);
		edtSoThe.setOnFocusChangeListener(this);

		// Fields start at alpha 80, which matches the unfocused state set in onFocusChange.
		edtMaHopDong.getBackground().setAlpha(80);
		edtMaDauThu.getBackground().setAlpha(80);
		edtSoThe.getBackground().setAlpha(80);

		tvTaikhoanHybrid.setOnClickListener(this);
		tvHuongdanHybrid.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.btnSend);
		// The Send button is drawn at alpha 150, more opaque than the fields' 80.
		btnSend.getBackground().setAlpha(150);
		btnSend.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this,
				R.drawable.progress));
		// The dialog is cancelable, so a back press can hide it while a request is still running;
		// this is why every callback checks isShowing before dismissing.
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Đang xử lý ...");
	}

	/**
	 * Starts the chain, and its listener routes on the integer code field of the response.
	 */
	private void apiKiemTraThietBiHybrid(final String smartCard, final String casn, final Context context) {
		// Shown once for the whole chain, and the follow-up calls below reuse it without showing
		// it again.
		progressDialog.show();
		TransactionListener transactionListener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// All four keys must be present, because a missing one throws JSONException,
					// which only hides the progress dialog and shows no alert.
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String msg = jsonObject.getString("msg");
					final String alert = jsonObject.getString("alert");
					final String accountNumber = jsonObject.getString("accountNumber");
					// Code 1 asks the user to confirm and then links accountNumber to the login
					// name, while the progress dialog stays up behind the confirmation.
					if (code == 1) {
						final SharedPreferences pref = getSharedPreferences(Const.SIGNON, 0);
						ParseUser currentUser = ParseUser.getCurrentUser();
						String accountNameS;
						if (currentUser != null) {
							accountNameS = "fb" + currentUser.get("facebook_id") + "@fb.com";
						} else {
							accountNameS = pref.getString(Const.ACCOUNTNAME, null);
						}
						final String accountName = accountNameS;
						Utils.showAlertWithChoose(PromotionActivity.this, alert, new DialogListener() {
							@Override
							public void onPositive(DialogInterface dialog, int which) {
								dialog.dismiss();
								apiUpdateUserAccount(accountNumber, accountName, context);
							}

							@Override
							public void onNegative(DialogInterface dialog, int which) {
								// Declining ends the chain, so the progress dialog is dismissed
								// here.
								dialog.dismiss();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
					} else if (code == 2) {
						// Code 2 updates the subscription for the app-wide account number, passing
						// casn as SettopboxHD and smartCard as SmartCardHD, with empty promotion
						// and analog values.
						apiUpdateSubscriptionPublic(EPGApplication.accountNumber, "", "",
								casn, smartCard, EPGApplication.tokenAPI, context);
					} else {
						// Any other code ends the chain and shows the server's msg.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Utils.showAlert(PromotionActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(String error, int code) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Errors hide the dialog, log the error and show it as an alert.
				EPGLog.e("loi kiem tra thiet bi hybrid", error);
				Utils.showAlert(PromotionActivity.this, error);
			}
		};
		TransactionApi.apiKiemTraThietBiHybrid(smartCard, casn, transactionListener, context);
	}

	/**
	 * Ends a chain started by apiKiemTraThietBiHybrid, so it does not show progressDialog itself,
	 * and both of its callbacks dismiss it.
	 */
	private void apiUpdateSubscriptionPublic(String accountNumber, String PromotionCode, String SubAnalog,
	                                         String SettopboxHD, String SmartCardHD, String token, Context context) {
		TransactionListener transactionListener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Dismissed before parsing, so the progress dialog is hidden even when msg is
				// missing.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					String message = "";
					if (jsonObject.getString("msg") != null) {
						message = jsonObject.getString("msg");
					}
					// The dialog is not cancelable, so the only way out is OK, which reports
					// RESULT_OK and closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity.this)
							.setTitle("Thông báo")
							.setMessage(message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									finish();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				} catch (JSONException e) {
					// A JSONException here means msg was missing; the progress dialog is already
					// hidden, so nothing is shown to the user.
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(String error, int code) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				EPGLog.e("loi cap nhat khuyen mai", error);
				Utils.showAlert(PromotionActivity.this, error);
			}
		};
		TransactionApi.apiUpdateSubscriptionPublic(accountNumber, PromotionCode, SubAnalog, SettopboxHD, SmartCardHD, token,
				transactionListener, context);
	}

	private void apiUpdateUserHybrid(String accountNumber, String userloginId, String userpassword, Context context) {
		TransactionListener transactionListener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					String message = "";
					if (jsonObject.getString("msg") != null) {
						message = jsonObject.getString("msg");
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity.this)
							.setTitle("Thông báo")
							.setMessage(message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									finish();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(String error, int code) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				EPGLog.e("loi cap nhat khuyen mai", error);
				Utils.showAlert(PromotionActivity.this, error);
			}
		};
		TransactionApi.apiUpdateUserHybrid(accountNumber, userloginId, userpassword, transactionListener, context);
	}

	/**
	 * Called from the code 1 confirmation while the progress dialog is still showing from the
	 * device check, and either callback dismisses it.
	 */
	private void apiUpdateUserAccount(final String accountNumber, String userloginId, Context context) {
		TransactionListener transactionListener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					String message = "";
					if (jsonObject.getString("msg") != null) {
						message = jsonObject.getString("msg");
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity.this)
							.setTitle("Thông báo")
							.setMessage(message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									// The app-wide account number changes only when OK is pressed,
									// just before the screen closes.
									EPGApplication.accountNumber = accountNumber;
									finish();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(String error, int code) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				EPGLog.e("loi cap nhat khuyen mai", error);
				Utils.showAlert(PromotionActivity.this, error);
			}
		};
		TransactionApi.apiUpdateUserAccount(accountNumber, userloginId, transactionListener, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvTaikhoanHybrid:
				Intent hybrid1Intent = new Intent(this,	WebRssActivity.class);
				hybrid1Intent.putExtra("url", Const.urlTutorialSTB);
				startActivity(hybrid1Intent);
				break;
			case R.id.tvHuongdanHybrid:
				Intent hybrid2Intent = new Intent(this,	WebRssActivity.class);
				hybrid2Intent.putExtra("url", Const.urlTutorialSTB);
				startActivity(hybrid2Intent);
				break;
			case R.id.btnSend:
				// Hides the keyboard from whichever view holds focus, and with no focused view
				// there is nothing to hide.
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}

				// Everything except ASCII letters and digits is removed before validation and
				// sending, for example "12-34 56" becomes "123456".
				String mahopdong = edtMaHopDong.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
				String madauthu = edtMaDauThu.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
				String sothe = edtSoThe.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
				// Need either a contract code or both the receiver code and the card number
				if (mahopdong.matches("") && (madauthu.matches("") || sothe.matches(""))) {
					Utils.showAlert(this, "Bạn chưa điền đủ thông tin");
					break;
				}
				// sothe is passed as smartCard and madauthu as casn, while mahopdong only takes
				// part in the check above.
				apiKiemTraThietBiHybrid(sothe, madauthu, this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Full opacity while focused, and back to 80 when focus leaves, matching the initial
			// alpha set in initViews.
			v.getBackground().setAlpha(255);
		} else {
			v.getBackground().setAlpha(80);
		}
	}
}
