/*
 * Builds the settings screen from the preferences XML resource. Click handlers open an email
 * chooser for feedback, a share action and an app-info activity. The installed version name is
 * shown as a summary, and the cellular checkbox is saved to the default shared preferences.
 * onCreateView pads the preference list below the action bar. A private method shows a progress
 * dialog and a dimmed dialog, requests transaction history with the stored account number and
 * token, then fills the dialog's list from the JSON "transaction" array or shows the error text.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.InfoApplicationActivity;
import com.norsato.epg.R;
import com.norsato.epg.adapter.TransactionListAdapter;
import com.norsato.epg.customview.MyCheckBoxPreference;
import com.norsato.epg.customview.MyProgressDialog;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation is suppressed because the android.preference classes and Resources.getColor(int)
 * used here are deprecated.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class SettingFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	PreferenceScreen preferenceScreen;
	Preference prefRating, prefAccountCurrentBalance;
	// Default shared preferences, assigned in onCreate and written by the cellular change
	// listener.
	SharedPreferences sharedPreferences;
	// Action bar height in pixels from the theme; it stays 0 if the theme has no actionBarSize
	// attribute.
	int actionBarHeight;
	// Created in onCreate, shown by apiGetTransaction and dismissed by either transaction
	// callback.
	MyProgressDialog myProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view PreferenceFragment builds, which contains the list with id
		// android.R.id.list, and only changes its background and top padding.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(
				R.color.fragment_background_color));
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			// Converts the theme's dimension to pixels; for example 56dp at density 2.0 gives 112.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
		}
		if (view != null) {
			// offset the list below the action bar
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			// On KitKat and older the field itself grows by 50 before use (112 becomes 162), while
			// newer versions pad by height plus 10 (122) and leave the field unchanged.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				actionBarHeight += 50;
				lv.setPadding(0, actionBarHeight, 0, 0);
			} else {
				lv.setPadding(0, actionBarHeight + 10, 0, 0);
			}

		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, since the keys below are looked up in this XML.
		addPreferencesFromResource(R.xml.preferences);

		myProgressDialog = new MyProgressDialog(getActivity());

		preferenceScreen = getPreferenceScreen();

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		Preference prefVersion;

		PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_storage_settings");

		// feedback
		Preference prefFeedback = findPreference("pref_key_feedback");
		prefFeedback
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// ACTION_SEND with the message/rfc822 type narrows the chooser to apps
						// that handle email messages.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { "feedback@support.example" });
						i.putExtra(android.content.Intent.EXTRA_SUBJECT,
								"[Android] - Góp ý về ứng dụng Example TV");
						i.putExtra(android.content.Intent.EXTRA_TEXT,
								"Hãy điền ý kiến của bạn");
						// If no activity can take the intent, the exception is swallowed and the
						// click does nothing visible.
						try {
							startActivity(Intent.createChooser(i, "Góp ý qua ..."));
						} catch (ActivityNotFoundException ex) {

						}
						// Returning false leaves the click unconsumed, so the preference's default
						// click handling still runs.
						return false;
					}
				});

		// share app
		Preference prefShareApp = findPreference("pref_key_share");
		prefShareApp
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The link built by ServiceUrl.host is handed with the activity to
						// Utils.publishFeed, which does the sharing.
						String facebookLink = ServiceUrl.host("https://share.app.example/link");
						Utils.publishFeed(getActivity(), facebookLink);
						return false;
					}
				});

		// infoapp
		Preference prefInfoApp = findPreference("pref_key_infoapp");
		prefInfoApp
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The extra under key "infoapp" carries a title string for
						// InfoApplicationActivity.
						Intent i = new Intent(getActivity(),
								InfoApplicationActivity.class);
						i.putExtra("infoapp", "Thông tin ứng dụng");
						startActivity(i);
						return false;
					}
				});

		// version
		prefVersion = findPreference("pref_key_version");
		PackageInfo pInfo;
		try {
			// Reads this app's own package info; on NameNotFoundException the error is only logged
			// and the summary keeps its XML value.
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			prefVersion.setSummary(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The cast requires the XML entry with this key to be declared as a MyCheckBoxPreference.
		MyCheckBoxPreference prefCellular = (MyCheckBoxPreference) findPreference("pref_key_cellular");
		prefCellular
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// A checkbox passes its new state as a Boolean, so toString followed by
						// valueOf yields the same true or false.
						final boolean checked = Boolean.valueOf(newValue
								.toString());
						EPGLog.v("checked", "" + checked);
						SharedPreferences.Editor e = sharedPreferences.edit();
						e.putBoolean("pref_key_cellular", checked);
						// commit writes synchronously; returning true then lets the preference
						// store the value itself and update its checked state.
						e.commit();

						return true;
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen name each time the fragment resumes, not just on first creation.
		EPGApplication.getInstance().trackScreenView(
				"Setting Fragment");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only logs the changed key; no setting reacts here.
		EPGLog.d("setting",
				"onSharedPreferenceChanged; key = " + key);

	}

	// The lint warning is suppressed because the layout below is inflated with a null parent.
	@SuppressLint("InflateParams")
	private void apiGetTransaction() {
		// Shown before the request; each callback dismisses it only if it is still showing.
		myProgressDialog.show();
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.transaction_listview,
				null);
		final ListView lvTransaction = (ListView) layout
				.findViewById(R.id.lvTransaction);
		final TextView tvErrorTransaction = (TextView) layout
				.findViewById(R.id.tvErrorTransaction);
		dialog.setView(layout);
		AlertDialog alertDialog = dialog.create();
		// Black at alpha 150 of 255 (about 59% opaque) dims the area behind the dialog contents.
		final ColorDrawable backgroundTransparent = new ColorDrawable(Color.BLACK);
		backgroundTransparent.setAlpha(150);
		alertDialog.getWindow().setBackgroundDrawable(backgroundTransparent);
		alertDialog.show();

		TransactionListener transactionListener = new TransactionListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// One map per item, keyed by the same names as the JSON fields, which
				// TransactionListAdapter reads.
				ArrayList<HashMap<String, String>> arTransaction = new ArrayList<HashMap<String, String>>();
				try {
					// A missing or non-array "transaction" value throws JSONException, caught
					// below, so the list stays empty and no error text is shown.
					JSONArray transaction = jsonObject
							.getJSONArray("transaction");
					// For an empty array no adapter is set and the dialog shows an empty list.
					if (transaction != null && transaction.length() > 0) {
						for (int i = 0; i < transaction.length(); i++) {
							JSONObject transactionItem = transaction
									.getJSONObject(i);

							// getString throws if any of the four fields is missing; the adapter
							// is set only after the loop, so one bad item leaves the whole list
							// empty.
							String productName = transactionItem
									.getString("productName");
							String transactionMoney = transactionItem
									.getString("transactionMoney");
							String transactionDate = transactionItem
									.getString("transactionDate");
							String expireddate = transactionItem
									.getString("expireddate");

							HashMap<String, String> m = new HashMap<String, String>();
							m.put("productName", productName);
							m.put("transactionMoney", transactionMoney);
							m.put("transactionDate", transactionDate);
							m.put("expireddate", expireddate);

							arTransaction.add(m);

						}
						TransactionListAdapter adapter = new TransactionListAdapter(
								getActivity(), arTransaction);
						lvTransaction.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String errorCode, int code) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// Swaps the list for the error text view and shows the error string; the numeric
				// code is not displayed.
				lvTransaction.setVisibility(View.GONE);
				tvErrorTransaction.setVisibility(View.VISIBLE);
				tvErrorTransaction.setText(errorCode);

			}
		};

		// Passes the account number and token held in static EPGApplication fields, the literal
		// string "10", and the listener above that handles the reply.
		TransactionApi.apiGetTransaction(EPGApplication.accountNumber, "10", getActivity(),
				transactionListener, EPGApplication.token);
	}
}
