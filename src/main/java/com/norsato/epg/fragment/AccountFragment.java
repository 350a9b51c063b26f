/*
 * Shows the signed-in account's details as a preference screen and connects its entries to server
 * requests. onCreate fills the username and ID summaries from the SIGNON shared preferences and
 * requests the balance, but only while EPGApplication.token is set. Choosing an age rating fetches
 * the preference list, then updates this device's PARENTAL_RATING entry or creates one, and on
 * success re-reads the list to refresh EPGApplication.ratingValue. Adding money fetches payment
 * methods into a list dialog, and a card method opens a code-entry dialog whose success reloads
 * the balance. Logout clears the static session fields and the stored sign-on values, then
 * navigates back.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.TransactionActivity;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.customview.MyProgressDialog;
import com.norsato.epg.customview.MySpecialPreference;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.PreferenceServiceApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account
 */
public class AccountFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Kept as a field because the asynchronous account-detail callbacks write its summary long
	 * after onCreate has returned.
	 */
	Preference prefAccountCurrentBalance;
	PreferenceScreen preferenceScreen;
	SharedPreferences sharedPreferences;
	/**
	 * Kept as a field so the click listener and the rating dialog callback can change its summary.
	 */
	Preference prefRating;
	/**
	 * One progress dialog shared by the balance, payment-method and top-up requests; each is shown
	 * before its request, and each callback dismisses it on success or error if it is still
	 * showing.
	 */
	MyProgressDialog myProgressDialog;
	/**
	 * Top padding in pixels for the preference list, filled in by onCreateView.
	 */
	int actionBarHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Inflate normally, but set the fragment background colour
		View view = super.onCreateView(inflater, container,savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.fragment_background_color));

		// Pad the list below the action bar
		 TypedValue tv = new TypedValue();
	        // resolveAttribute returns false when the theme defines no actionBarSize; the field
	        // then keeps its earlier value, which is 0 on first creation.
	        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        {
	            // Converts the resolved dimension into whole pixels for the current display
	            // density.
	            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	        }
		if (view != null) {
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			// On API 19 and below, 50 px is added and stored back into the field; on newer
			// versions only 10 px is added, and only for the padding. Example: an action bar
			// resolving to 56 px gives 106 px top padding on KitKat and 66 px on later versions.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT)
			{
				actionBarHeight += 50;
				lv.setPadding(0,actionBarHeight, 0, 0);
			}else{
				lv.setPadding(0,actionBarHeight + 10, 0, 0);
			}
		}

		return view;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The XML must be inflated before any findPreference call below, otherwise those lookups
		// return null.
		addPreferencesFromResource(R.xml.account_preferences);
		myProgressDialog = new MyProgressDialog(getActivity());
		preferenceScreen = getPreferenceScreen();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		prefRating = findPreference("pref_key_rating");
		if(EPGApplication.token!=null)
		{
			// ratingValue must hold a numeric string here; a value other than the five cases
			// leaves the summary defined in the XML.
			switch (Integer.parseInt(EPGApplication.ratingValue)) {
				case 1:
					prefRating.setSummary("Mọi lứa tuổi");
					break;
				case 14:
					prefRating.setSummary("Trên 13 tuổi");
					break;
				case 17:
					prefRating.setSummary("Trên 16 tuổi");
					break;
				case 19:
					prefRating.setSummary("Trên 18 tuổi");
					break;
				case 122:
					prefRating.setSummary("Hiện tất cả");
					break;
			}
		}
		prefRating.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The five labels are added in the same order as the which-to-code switch in the
				// click handler, so one list index selects both the label and the code sent to the
				// server.
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						getActivity());
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.select_dialog_singlechoice);
				arrayAdapter.add("Mọi lứa tuổi");
				arrayAdapter.add("Trên 13 tuổi");
				arrayAdapter.add("Trên 16 tuổi");
				arrayAdapter.add("Trên 18 tuổi");
				arrayAdapter.add("Hiện tất cả");
				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								// Example: tapping the third label gives which = 2, so paramValue
								// becomes "17". The adapter holds exactly five items, so which is
								// always 0 to 4.
								String paramValue = "";
								switch (which) {
									case 0:
										paramValue = "1";
										break;
									case 1:
										paramValue = "14";
										break;
									case 2:
										paramValue = "17";
										break;
									case 3:
										paramValue = "19";
										break;
									case 4:
										paramValue = "122";
										break;
								}
								// The request uses the static session values. The summary is
								// changed right away, before the server answers; a failed request
								// only shows a toast or a log line.
								apiGetParentalList(EPGApplication.accountUID,
                                        EPGApplication.userUID, EPGApplication.token, paramValue);
								prefRating.setSummary(arrayAdapter.getItem(which));
							}
						});
				builderSingle.show();
				return true;
			}
		});

		Preference prefAccountUserName = findPreference("pref_key_username");
		Preference prefAccountMpID = findPreference("pref_key_mpid");
		prefAccountCurrentBalance = findPreference("pref_key_currentbalance");
		Preference prefAccountAddMoney = findPreference("pref_key_addmoney");
		final Preference prefAccountTransaction = findPreference("pref_key_transaction");
		MySpecialPreference prefAccountLogout = (MySpecialPreference) findPreference("pref_key_logout");

		// Without a token the MPID, username and balance summaries keep their XML defaults and no
		// balance request is made.
		if(EPGApplication.token!=null)
		{
			SharedPreferences pref = getActivity().getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
			String mpId = pref.getString(Const.MPID, null);
			String username = pref.getString(Const.ACCOUNTNAME, null);

			prefAccountMpID.setSummary(mpId);
			prefAccountUserName.setSummary(username);

			// Shows the shared progress dialog until the balance reply or error arrives.
			apiGetAccountDetail(EPGApplication.accountNumber, getActivity());
		}

		prefAccountAddMoney
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						apiGetPaymentMethods(EPGApplication.accountNumber);
						// Returning false lets the default preference click handling run as well.
						return false;
					}
				});

		prefAccountTransaction
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@SuppressLint("InflateParams")
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(getActivity(),
								TransactionActivity.class);
						// The entry's title is handed to TransactionActivity under the
						// "transaction" extra.
						i.putExtra("transaction", prefAccountTransaction.getTitle());
						startActivity(i);
						return true;
					}
				});

		prefAccountLogout
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setTitle("Thông báo")
						.setMessage("Bạn muốn đăng xuất khỏi tài khoản này?")
						.setPositiveButton("Đăng xuất",
										new DialogInterface.OnClickListener() {

											public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
												dialog.dismiss();
												// Clears the in-memory session fields first; the
												// same keys are then cleared in the SIGNON file, so
												// a restart cannot restore the session.
												EPGApplication.token = null;
												EPGApplication.tokenAPI = null;
												EPGApplication.accountUID = null;
												EPGApplication.userUID = null;
												SharedPreferences pref = getActivity()
                                                        .getSharedPreferences(
                                                                Const.SIGNON,
                                                                Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = pref
														.edit();
												editor.putString(
														Const.ACCOUNTUID,
														null);
												editor.putString(
														Const.USERUID,
														null);
												editor.putString(
														Const.ACCOUNTNAME,
														null);
												editor.putString(
														Const.PASSWORD,
														null);
												editor.putString(
														Const.TOKEN,
														null);
												editor.putString(
														Const.TOKENAPI,
														null);
												// commit writes synchronously, so the stored values
												// are gone before the screen is left.
												editor.commit();

												// Resets the rating to "122", the same default the
												// re-read callbacks use when no entry exists for
												// this device.
												EPGApplication.ratingValue = "122";

												// Logout user
												ParseUser currentUser = ParseUser
														.getCurrentUser();
												// Only logs out through the Parse SDK when a Parse
												// user is currently signed in.
												if (currentUser != null) {
													ParseUser.logOut();
												}
												// Swaps the main activity's static navigation views
												// back to the login state and refreshes the
												// navigation list.
												MainActivityNavigationView.llFacebookInfo.setVisibility(View.GONE);
												MainActivityNavigationView.llLogin.setVisibility(View.VISIBLE);
												MainActivityNavigationView.navAdapter.notifyDataSetChanged();

												// Leaves this screen once the session has been
												// cleared.
												getActivity().onBackPressed();

											}
										})
						.setNegativeButton("Không",
										new DialogInterface.OnClickListener() {
											public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
												dialog.dismiss();
											}
										}).setIcon(
										android.R.drawable.ic_dialog_alert);
						AlertDialog dialog = builder.create();
						dialog.show();
						// Returning false lets default click handling continue after the dialog is
						// shown.
						return false;
					}
				});

	}
	/**
	 * Fetches all preference entries for the account and user, then looks for the one named
	 * "PARENTAL_RATING" plus deviceUID, so each device keeps its own rating. A match is updated
	 * using its uid and modifiedDate; if there is no match, or the list is empty, a new entry is
	 * created with domain "JOIN-IN" and type "Long".
	 */
	private void apiGetParentalList(final String accountUID, final String userUID, final String token, final String paramValue) {

		PreferenceServiceListener listener = new PreferenceServiceListener() {
			// These listener fields carry the matched entry's values from the scan to the update
			// or create call.
			String paramName;
			String domain;
			String paramType;
			String uid;
			String modifiedDate;
			boolean hasParentalRating = false;

			@Override
			public void onSuccess(String resultCode, JSONArray result) {
				try {
					if (result.length() > 0) {
						// Update the existing rating entry, or create one if there is none
						for (int i = 0; i < result.length(); i++) {
							JSONObject resultListItem = result.getJSONObject(i);
							// getString throws JSONException when an item has no paramName; the
							// catch below then ends the scan without any update or create request.
							if (resultListItem.getString("paramName").equals("PARENTAL_RATING"+ EPGApplication.deviceUID)) {
								hasParentalRating = true;
								paramName = resultListItem.getString("paramName");
								domain = resultListItem.getString("domain");
								paramType = resultListItem.getString("paramType");
								// uid and modifiedDate are read back from the server and sent
								// unchanged in the update, together identifying the entry to
								// change.
								uid = String.valueOf(resultListItem.getString("uid"));
								modifiedDate = String.valueOf(resultListItem.getString("modifiedDate"));
								apiUpdateParentalList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token);
								// Stops at the first match, so only one entry is updated even if
								// the name appears more than once.
								break;
							}
						}
						// Reached when the list has items but none belongs to this device.
						if (hasParentalRating == false) {
							paramName = "PARENTAL_RATING"+ EPGApplication.deviceUID;
							domain = "JOIN-IN";
							paramType = "Long";
							apiCreateParental(accountUID, domain, userUID, paramName, paramValue, token);
						}
					}else {
						// Empty list -> call create Parental
						paramName = "PARENTAL_RATING"+ EPGApplication.deviceUID;
						domain = "JOIN-IN";
						paramType = "Long";
						apiCreateParental(accountUID, domain, userUID, paramName, paramValue, token);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String errorCode) {
				// Errors are only logged; the summary already set in the dialog stays as chosen.
				Log.e("error get favorite volley", errorCode);
			}

			// The integer-result callback is not used by this list request.
			@Override
			public void onSuccess(String resultCode, int result) {
			}
		};

		PreferenceServiceApi.apiGetList(accountUID, userUID, token, listener, getActivity());
	}
	/**
	 * Sends the update; a resultCode of "0" counts as success. It then re-reads the preference
	 * list so EPGApplication.ratingValue holds what the server stored, not only the value the user
	 * picked.
	 */
	private void apiUpdateParentalList(String uid,String accountUID, String domain, String userUID, String paramName, String paramValue, String paramType, String modifiedDate, String token) {
		PreferenceServiceListener listener = new PreferenceServiceListener() {
			@Override
			public void onSuccess(String resultCode, int result) {
			}

			@Override
			public void onSuccess(String resultCode, JSONArray result) {
				if (resultCode.equals("0")) {
					Toast.makeText(getActivity(), "Thay đổi thành công", Toast.LENGTH_SHORT).show();
					// Second-stage listener that copies this device's stored rating back into the
					// static ratingValue.
					PreferenceServiceListener listener = new PreferenceServiceListener() {
						boolean hasParentalRating = false;
						@Override
						public void onSuccess(String resultCode, int result) {
						}

						@Override
						public void onSuccess(String resultCode, JSONArray result) {
							try {
								if (result.length() > 0) {
									for (int i = 0; i < result.length(); i++) {
										JSONObject resultListItem = result.getJSONObject(i);
										if (resultListItem.getString("paramName").equals("PARENTAL_RATING"+ EPGApplication.deviceUID)) {
											hasParentalRating = true;
											// The stored value is parsed and written back as a
											// decimal string, so ratingValue stays parseable by
											// the switch in onCreate; for example "17" stays "17".
											int paramValue = Integer.parseInt(resultListItem.getString("paramValue"));
											EPGApplication.ratingValue = String.valueOf(paramValue);
											break;
										}
									}
									// No entry for this device falls back to "122".
									if (hasParentalRating == false) {
										EPGApplication.ratingValue = "122";
									}
								}else {
									EPGApplication.ratingValue = "122";
								}
							}catch( JSONException e){
								e.printStackTrace();
							}
						}

						// Errors from the re-read are ignored, and ratingValue keeps its previous
						// value.
						@Override
						public void onError(String errorCode) {

						}
					};
					// The re-read uses the static session fields rather than this method's
					// arguments.
					PreferenceServiceApi.apiGetList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, listener, getActivity());
				} else {
					Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String errorCode) {
				Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
			}
		};
		// Logs the value being sent, for debugging.
		EPGLog.v("paramValue", paramValue);
		PreferenceServiceApi.apiUpdateList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token, listener, getActivity());

	}

	/**
	 * Creates the rating entry and handles the reply exactly like apiUpdateParentalList: "0" shows
	 * success and triggers the same re-read of ratingValue. The type is sent as the literal "Long"
	 * rather than taken from a parameter.
	 */
	private void apiCreateParental(String accountUID,String domain, String userUID, String paramName,  String paramValue, String token) {
		PreferenceServiceListener listener = new PreferenceServiceListener() {
			@Override
			public void onSuccess(String resultCode, int result) {
			}

			@Override
			public void onSuccess(String resultCode, JSONArray result) {
				if (resultCode.equals("0")) {
					Toast.makeText(getActivity(), "Thay đổi thành công", Toast.LENGTH_SHORT).show();
					PreferenceServiceListener listener = new PreferenceServiceListener() {
						boolean hasParentalRating = false;
						@Override
						public void onSuccess(String resultCode, int result) {
						}

						@Override
						public void onSuccess(String resultCode, JSONArray result) {
							try {
								if (result.length() > 0) {
									// Same scan as in the update path: the first entry for this
									// device sets ratingValue.
									for (int i = 0; i < result.length(); i++) {
										JSONObject resultListItem = result.getJSONObject(i);
										if (resultListItem.getString("paramName").equals("PARENTAL_RATING"+ EPGApplication.deviceUID)) {
											hasParentalRating = true;
											int paramValue = Integer.parseInt(resultListItem.getString("paramValue"));
											EPGApplication.ratingValue = String.valueOf(paramValue);
											break;
										}
									}
									if (hasParentalRating == false) {
										EPGApplication.ratingValue = "122";
									}
								}else {
									EPGApplication.ratingValue = "122";
								}
							}catch( JSONException e){
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String errorCode) {

						}
					};
					// Re-reads with the static session fields, as in the update path.
					PreferenceServiceApi.apiGetList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, listener, getActivity());
				} else {
					Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String errorCode) {
				Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
			}
		};
		PreferenceServiceApi.apiCreateList(accountUID, domain, userUID, paramName, paramValue, "Long", token, listener, getActivity());

	}

	/**
	 * Shows the progress dialog, requests the payment methods, and turns each item of the "method"
	 * array into a map with id, name and type for PaymentMethodAdapter. The maps are shown in a
	 * list dialog topped by a header row that cannot be selected.
	 */
	private void apiGetPaymentMethods(String accountNumber) {
		myProgressDialog.show();
		TransactionListener listener = new TransactionListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Dismissed before parsing, so a JSON error still clears the progress dialog.
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}

				ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<HashMap<String, String>>();
				JSONArray method;
				try {
					method = jsonObject.getJSONArray("method");

					// An empty or missing method array shows no dialog.
					if (method != null && method.length() > 0) {
						for (int i = 0; i < method.length(); i++) {
							JSONObject methodItem = method.getJSONObject(i);
							String id = methodItem.getString("id");
							String name = methodItem.getString("name");
							String type = methodItem.getString("type");

							HashMap<String, String> m = new HashMap<String, String>();
							m.put("id", id);
							m.put("name", name);
							m.put("type", type);

							arPaymentMethod.add(m);
						}

						AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
						ListView listPaymentMethod = new ListView(getActivity());

						View headerPaymentMethod = getActivity().getLayoutInflater().inflate(R.layout.header_purchase_listview, null);

						TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
						tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
						tvHeaderListDialog.setText("Chọn phương thức thanh toán");

						// The header is added before setAdapter, which older platforms require,
						// and is marked not selectable.
						listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

						final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arPaymentMethod);

						listPaymentMethod.setAdapter(adapter);

						builderSingle.setView(listPaymentMethod);
						final Dialog dialog = builderSingle.create();
						dialog.show();

						listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Position is offset by the list header
								HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
								// Example: tapping the first method row gives position 1, which is
								// adapter index 0 after the header offset.
								String typeId = item.get("id");
								String type = item.get("type");

								// A "card" type closes the list and opens the code-entry dialog
								// with the method id. A "vnpay" type shows an alert and leaves the
								// list open. Any other type does nothing.
								if (type.equals("card")) {
									dialog.dismiss();
									apiAddMoney(typeId);
								} else if (type.equals("vnpay")) {
									Utils.showAlert(getActivity(), getString(R.string.function_alert));
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorCode, int code) {
				// Dismisses the progress dialog and shows the server's error text in an alert.
				if(myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				Utils.showAlert(getActivity(), errorCode);
			}
		};

		TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, getActivity(), listener, EPGApplication.token);
	}
	
	/**
	 * Opens a dialog with its own OK and Cancel views for entering a card code; type is the id of
	 * the chosen payment method.
	 */
	@SuppressLint("InflateParams")
	private void apiAddMoney(final String type) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_addmoney, null);

		final EditText edtMaTheCao = (EditText) layout.findViewById(R.id.edtMaTheCao);
		final TextView tvCheckMaTheCao = (TextView) layout.findViewById(R.id.tvCheckMaTheCao);
		TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
		TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

		dialog.setView(layout);

		final AlertDialog alertDialog = dialog.create();
		alertDialog.show();

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validate card code
				if (edtMaTheCao.getText().toString().matches("")) {
					// matches("") is true only for completely empty text, so whitespace-only input
					// passes on to the request.
					tvCheckMaTheCao.setVisibility(View.VISIBLE);
					tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
				} else {
					myProgressDialog.show();

					TransactionListener listener = new TransactionListener() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							if (myProgressDialog.isShowing()) {
								myProgressDialog.dismiss();
							}

							// The entry dialog closes only on success; on error it stays open with
							// the message in tvCheckMaTheCao so the user can try again.
							alertDialog.dismiss();

							Toast.makeText(getActivity(), "Nạp tiền thành công",
									Toast.LENGTH_SHORT).show();

							// And get account again
							apiGetAccountDetail(EPGApplication.accountNumber,
									getActivity());

							// Hide keyboard
							View view = getActivity().getCurrentFocus();
							// getCurrentFocus returns null when no view has focus, in which case
							// there is no keyboard to hide.
							if (view != null) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										view.getWindowToken(), 0);
							}
						}

						@Override
						public void onError(String errorCode, int code) {
							if (myProgressDialog.isShowing()) {
								myProgressDialog.dismiss();
							}
							// The server error text is shown inside the entry dialog instead of a
							// toast.
							tvCheckMaTheCao.setVisibility(View.VISIBLE);
							tvCheckMaTheCao.setText(errorCode);
						}
					};

					TransactionApi
							.apiAddMoney(
									"",
									EPGApplication.accountNumber,
									edtMaTheCao.getText().toString(), type,
									getActivity(), listener,
									EPGApplication.token);
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no request is made.
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Requests account details and shows currentBalance as a formatted whole number with a " VNĐ"
	 * suffix. On error the message is shown both as a toast and in place of the balance summary.
	 * The toast uses the passed context rather than getActivity().
	 */
	private void apiGetAccountDetail(String accountNumber, final Context context) {
		myProgressDialog.show();
		TransactionListener listener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}

				String currentBalance;
				try {
					currentBalance = jsonObject.getString("currentBalance");
					// currentBalance must be a whole-number string that fits in an int;
					// Utils.formatNumber then formats it, for example turning "150000" into the
					// formatted number followed by " VNĐ".
					prefAccountCurrentBalance.setSummary(Utils.formatNumber(Integer.parseInt(currentBalance)) + " VNĐ");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String errorCode, int code) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
				// The balance summary shows the error text until a later request succeeds.
				prefAccountCurrentBalance.setSummary(errorCode);
			}
		};
		TransactionApi.apiGetAccountDetail(accountNumber, context, listener, EPGApplication.token);
	}

	/**
	 * Only logs the key that changed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
		 Log.d("setting", "onSharedPreferenceChanged; key = " + key);
	}

}
