/*
 * Hosts a navigation drawer whose entries swap fragments into R.id.container, plus a ViewFlipper
 * that shows the content (child 0) or the retry screen (child 1, shown when there is no connection
 * or the menu request fails). onCreate builds the drawer header, binds the menu lists prepared by
 * SplashScreenActivity, may show a banner popup, and then picks the first screen: a channel page
 * with the player on top, home directly, or home after the device sign-on is re-initialised.
 * displayView maps a menu entry type to a fragment and commits it after a short delay, while
 * positionFragment records the selected drawer row and drives back navigation and Retry. Sign-on
 * callbacks copy tokens and account ids into EPGApplication statics and the SIGNON preferences
 * before loading home, and LogOutWhenErrorSignOn clears them. Static helpers restore the recently
 * viewed list from preferences.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.parse.ParseUser;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.norsato.epg.adapter.NavigationAdapter;
import com.norsato.epg.fragment.AccountDetailFragment;
import com.norsato.epg.fragment.CategoryFragment;
import com.norsato.epg.fragment.EPGFragment;
import com.norsato.epg.fragment.FavoriteTabFragment;
import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.fragment.LiveFragment;
import com.norsato.epg.fragment.RssFragment;
import com.norsato.epg.fragment.SearchableTabFragment;
import com.norsato.epg.fragment.SettingFragment;
import com.norsato.epg.fragment.WebFragment;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.listener.MenuListener;
import com.norsato.epg.model.Child;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.EntryItem;
import com.norsato.epg.model.Item;
import com.norsato.epg.receiver.NetworkStatusReceiver;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.MenuApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.cpak.api.PakCoreDrmAgent;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the Retry button and the drawer header rows; onClick dispatches on
 * the view id.
 */
public class MainActivityNavigationView extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag used only by the listener built in setLogin.
	 */
	protected static final String TAG = "face";
	/**
	 * Public static, so it holds the adapter of the most recently created instance; onCreate and
	 * the menu success callback both reassign it.
	 */
	public static NavigationAdapter navAdapter;
	private Button btnRetry;

	/**
	 * Public static like navAdapter; each onCreate rebinds these to the new instance's views.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	/**
	 * Filled only by the menu API callback; onCreate binds the adapter to SplashScreenActivity's
	 * static lists instead.
	 */
	private ArrayList<Item> listNavigationMenu = new ArrayList<Item>();
	private List<Child> listDataHeader = new ArrayList<Child>();
	private HashMap<String, List<Child>> listDataChild = new HashMap<String, List<Child>>();

	/**
	 * Preference key that stays true once the drawer has been opened by hand.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * False until the drawer has been opened once; onCreate auto-opens the drawer while it is
	 * false.
	 */
	private boolean mUserLearnedDrawer;
	public static ActionBarDrawerToggle mDrawerToggle;
	private boolean mFromSavedInstanceState;

	ProgressDialog mProgressDialog;

	/**
	 * Fragment shown in the container, or waiting for its delayed commit. The delayed runnables
	 * read this field when they run, so a later assignment within the delay decides what gets
	 * committed.
	 */
	private Fragment fragment = null;

	private ViewFlipper viewFlipper;
	
	/**
	 * Launch intent; carries the connect flag, arParentCategory, the banner map and the optional
	 * channel extras read in onCreate.
	 */
	private Intent resultIntent;
	
	/**
	 * True when launched with the connect extra or after a Retry while online; displayView passes
	 * it on to HomeDemoFragment.
	 */
	private boolean isConnect = false;
	
	/**
	 * Parent category list handed to HomeDemoFragment, taken from the launch intent or from the
	 * menu API result.
	 */
	private ArrayList<HashMap<String, String>> arParentCategory = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Drawer list position of the current screen. The header is position 0, so the adapter index
	 * is position minus 1 and home (adapter index 1) is 2. A value of 0 makes Retry run the full
	 * sign-on path, and -1 marks the account or settings screen opened from the header.
	 */
	private int positionFragment = 0;
	
	/**
	 * Set when the activity stops.
	 */
	private boolean isMinimized=false;
	@Override
	protected void onStart() {
		super.onStart();
		EPGApplication.activityRunning = true;
		// Launched as connected but the splash screen's shared menu list is empty: drop pending
		// requests, start the splash screen again to reload data, and finish this activity later.
		if(isConnect && SplashScreenActivity.listNavigationMenu.size()==0){
			EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			// Timer callbacks run on a background thread, so finish is posted back to the UI
			// thread; 15000 ms gives the splash screen time to come up first.
			Timer swipeTimer = new Timer();
    		swipeTimer.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							finish();
    							
    						}
    					});
    				}
    			}, 15000);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every pending request of the shared client each time the activity stops; a
		// sign-on, menu or version request under way is dropped and onStart does not resend it.
		EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
		isMinimized=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here and set again in onStart, so the flag is true only between onStart and
		// onDestroy.
		EPGApplication.activityRunning = false;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first and is just closed.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			int count = getFragmentManager().getBackStackEntryCount();
			EPGLog.v("count", "" + count);
			// With an empty back stack the root screen is visible; otherwise the top entry (for
			// example the search fragment) is popped.
			if (count == 0) {
				// Not on home yet: go home and highlight adapter row 1, which is list position 2.
				if (positionFragment != 2) {
					navAdapter.setSelectedIndex(1);
					navAdapter.notifyDataSetChanged();
					// Offline the position is set to 0 instead of 2, so a later Retry runs the
					// sign-on and menu loading path rather than redisplaying a row.
					if(NetworkStatusReceiver.isConnected(getApplicationContext())){
						positionFragment = 2;
					}
					else{
						positionFragment = 0;
					}
					displayView("home", "v1/home", "Trang chủ",isConnect);
				} else {
					// Already on home: ask for confirmation before leaving the app.
					AlertDialog.Builder builder = new AlertDialog.Builder(this)
							.setTitle("Thông báo")
							.setMessage("Bạn có muốn thoát ứng dụng?")
							.setPositiveButton("Có",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The in-memory session and device count are reset
											// before finishing; the SIGNON preferences are left as
											// they are.
											EPGApplication.token=null;
											EPGApplication.tokenAPI=null;
											EPGApplication.deviceSTBCount=0;
											finish();
										}

									})
							.setNegativeButton("Không",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} else {
				// Pops one entry, such as the SearchableTabFragment added when the search view
				// expands.
				getFragmentManager().popBackStack();
			}
		}
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_navigationview);
		// Installs the app's handler as the default for uncaught exceptions on every thread that
		// has none of its own.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		resultIntent = getIntent();
        // Read once here; it decides, together with the live network check, whether content or the
        // retry screen is shown.
        isConnect = resultIntent.getBooleanExtra("connect", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		/** init facebook **/
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		LayoutInflater inflater = getLayoutInflater();
		EPGLog.v("height screen", "" + Utils.getScreenDimensions(this));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.lv_navigation_menu);

		// Alpha 240 of 255 leaves the drawer background about 94% opaque.
		mDrawerList.getBackground().setAlpha(240);

		// Inflated with no parent and added as the list header, so it takes position 0 and every
		// menu row's position is its adapter index plus 1.
		View headerNavigationMenu = inflater.inflate(
				R.layout.header_navigation_drawer, null);
		mDrawerList.addHeaderView(headerNavigationMenu);

		llLogin = (LinearLayout) headerNavigationMenu
				.findViewById(R.id.llLogin);
		llLogin.setOnClickListener(this);

		tvIconAccount = (TextView) headerNavigationMenu
				.findViewById(R.id.tvIconAccount);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
		tvIconAccount.setTypeface(tf);
		// The text is a single glyph from the icon font set just above, not readable text.
		tvIconAccount.setText(StringEscapeUtils.unescapeJava("\uE186"));

		llFacebookInfo = (LinearLayout) headerNavigationMenu
				.findViewById(R.id.llFacebookInfo);
		llFacebookInfo.setOnClickListener(this);

		ivAvatar = (CircleImageView) headerNavigationMenu
				.findViewById(R.id.ivAvatar);
		// Shows a stored avatar when the application already holds one from an earlier sign-in.
		if (EPGApplication.avatarFacebook != null) {
			Utils.loadImageURL(this,
					EPGApplication.avatarFacebook, ivAvatar);
		}

		tvUserName = (TextView) headerNavigationMenu
				.findViewById(R.id.tvUserName);

		TextView tvArrow = (TextView) headerNavigationMenu.findViewById(R.id.tvArrow);
        Typeface tfIcon = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons.ttf");
        tvArrow.setTypeface(tfIcon);
        tvArrow.setText(StringEscapeUtils.unescapeJava("\uE5C5"));	

		tvLogin = (TextView) headerNavigationMenu.findViewById(R.id.tvLogin);

		mDrawerList.setOnItemClickListener(new NavigationMenuClickListener());

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to false, so on a first install the drawer opens by itself below.
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// remember that the user has seen the drawer once
				if (!mUserLearnedDrawer) {
					// Persisted with apply, so the drawer is not opened automatically on later
					// launches.
					mUserLearnedDrawer = true;

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MainActivityNavigationView.this);
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
							.apply();
				}
			}
		};
		
		// mFromSavedInstanceState is never set to true here, so only the learned flag decides.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Binds to SplashScreenActivity's static lists; they must be filled before this activity
		// is created, which onStart checks.
		navAdapter = new NavigationAdapter(this, SplashScreenActivity.listNavigationMenu,
				SplashScreenActivity.listDataHeader, SplashScreenActivity.listDataChild);
		mDrawerList.setAdapter(navAdapter);
		// prefSignOn holds the stored account data; prefBanner holds the image URL of the last
		// banner the user tapped or closed.
		prefSignOn = getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
		prefBanner = getSharedPreferences("banner", Context.MODE_PRIVATE);
		// A token already in memory means signed in: show the account section with the stored
		// account name instead of the login row.
		if (EPGApplication.token != null) {
			llFacebookInfo.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
			String userName = prefSignOn.getString(Const.ACCOUNTNAME, null);
			tvUserName.setText(userName);
			navAdapter.notifyDataSetChanged();
		}
		 // Both a live connection and the connect extra are required; otherwise the retry screen
		 // is shown and no fragment is loaded.
		 if(NetworkStatusReceiver.isConnected(this) && getIntent().getBooleanExtra("connect", false)){
			viewFlipper.setDisplayedChild(0);
			arParentCategory = (ArrayList<HashMap<String, String>>) resultIntent.getSerializableExtra("arParentCategory");
			HashMap<String, String> bannerObj = (HashMap<String, String>) resultIntent.getSerializableExtra("banner");
			// The popup appears unless the stored URL equals the new one. Example: stored "a.png"
			// and new "a.png" shows nothing; new "b.png" shows the popup. With nothing stored it
			// always appears.
			String imageURL =  prefBanner.getString("imageURL",null);
			if(imageURL !=null){
				
				if(!imageURL.equals(bannerObj.get("imageURL"))){
					showPopupBanner(bannerObj.get("imageURL"),bannerObj.get("type"),bannerObj.get("url"));
				}
			}
			else{
				showPopupBanner(bannerObj.get("imageURL"),bannerObj.get("type"),bannerObj.get("url"));
			}
			
			// A non-empty channel name in the intent opens the channel: adapter row 2 (position 3)
			// is displayed and highlighted, then ChannelPlayerActivity starts on top with the
			// name, text id and stream.
			if(resultIntent.getStringExtra(Const.TAG_NAME) != null && !resultIntent.getStringExtra(Const.TAG_NAME).isEmpty()){
				positionFragment = 3;
				EntryItem ei = (EntryItem) navAdapter.getItem(2);
				displayView(ei.type, ei.url,ei.title,isConnect);
				navAdapter.setSelectedIndex(2);
				navAdapter.notifyDataSetChanged();
				Intent intent = new Intent(this, ChannelPlayerActivity.class);
				intent.putExtra(Const.TAG_NAME,resultIntent.getStringExtra(Const.TAG_NAME));
				intent.putExtra(Const.TAG_TEXTID, resultIntent.getStringExtra(Const.TAG_TEXTID));
				intent.putExtra(Const.TAG_STREAM, resultIntent.getStringExtra(Const.TAG_STREAM));
				startActivity(intent);
			}
			else{
				// A current Parse user goes straight to home; the device init path is used only
				// for a token without a Parse user.
				if(ParseUser.getCurrentUser() !=null){
					displayView("home", "v1/home", "Trang chủ",isConnect);
					positionFragment = 2;
				}
				else if (EPGApplication.token != null) {
					SharedPreferences pref = getSharedPreferences(
							Const.SIGNON, Context.MODE_PRIVATE);
					String mpId = pref.getString(Const.MPID, null);
					String username = pref.getString(Const.ACCOUNTNAME, null);
					String s = pref.getString(Const.PASSWORD, null);
					// The stored password is encrypted; it is decrypted only when one exists,
					// otherwise null is passed on.
					String password = null;
					if(s != null)
						password = Utils.decrypt(pref.getString(Const.PASSWORD, null));
					String tokenAPI = pref.getString(Const.TOKENAPI, null);
					// Home is loaded from this request's callbacks, whether it succeeds or fails.
					apiInitDeviceRequest(EPGApplication.initializationPayload,
							AccountApi.buildJSONObject(MainActivityNavigationView.this),
							EPGApplication.token, tokenAPI,
							EPGApplication.drmAgent, username, password,false);
				}
				else{
					displayView("home", "v1/home", "Trang chủ",isConnect);
					positionFragment = 2;
				}
			}
		}
		else{
			// Offline or launched without the connect flag: show the retry screen.
			viewFlipper.setDisplayedChild(1);
		}
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(this);
		 Intent intent = getIntent();
		    // A search intent delivered here only logs its query.
		    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		        String query = intent.getStringExtra("query");
		        EPGLog.e("query result", query);
		    }
		   

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; no layout work is done here.
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			EPGLog.v("landscape", "landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			EPGLog.v("portrait", "portrait");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Reset first so a menu without a search item leaves no stale view from an earlier
		// activity.
		EPGApplication.searchView = null;
		if (searchItem != null) {
			EPGApplication.searchView = (SearchView) searchItem.getActionView();
		}
		if (EPGApplication.searchView != null) {
			// Assumes current activity is the searchable activity
			EPGApplication.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			EPGApplication.searchView.setQueryHint("Tìm kiếm ... ");

			MenuItemCompat.setOnActionExpandListener(searchItem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							EPGLog.e("expand search", "expand search");

							// Expanding adds SearchableTabFragment over the visible content, and
							// only when a fragment is already shown.
							if (fragment != null) {
								Fragment searchFragment = new SearchableTabFragment();
								FragmentManager fragmentManager = getFragmentManager();

								// With back stack entries the top entry's fragment is looked up by
								// the entry name and hidden; otherwise the root fragment is
								// hidden. Both transactions go on the back stack so collapsing can
								// pop them.
								if (getFragmentManager()
										.getBackStackEntryCount() > 0) {
									int index = getFragmentManager()
											.getBackStackEntryCount() - 1;
									FragmentManager.BackStackEntry backEntry = getFragmentManager()
											.getBackStackEntryAt(index);
									String tag = backEntry.getName();
									Fragment lastestFragment = getFragmentManager()
											.findFragmentByTag(tag);
									fragmentManager
											.beginTransaction()
											.add(R.id.container, searchFragment)
											.hide(lastestFragment)
											.addToBackStack(null).commit();
								} else {
									fragmentManager.beginTransaction()
											.add(R.id.container, searchFragment)
											.hide(fragment).addToBackStack(null)
											.commit();
								}

								// Locked closed so the drawer cannot be swiped open over the
								// search screen.
								mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

							}

							return true; // Return true to expand action view
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							EPGLog.e("collase search", "collapse search");
							InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// isAcceptingText tells whether the keyboard is still attached to a
							// text field.
							boolean open = mImm.isAcceptingText();
							// first collapse only hides the keyboard
							if(open){
								// With the keyboard up, the first collapse only hides it and
								// returns false, which keeps the view expanded; the next collapse
								// pops the search fragment.
								mImm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
								EPGApplication.searchView.clearFocus();
								return false;
								
							}		
							else{
								// Pops the search transaction, which shows the hidden fragment
								// again, and unlocks the drawer.
								FragmentManager fragmentManager = getFragmentManager();
								fragmentManager.popBackStack();
								mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
								return true;
							}
						}
					});
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home button first; other items are handled below or
		// passed to the superclass.
		boolean handled = false;

		// Activate the navigation drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			switch (item.getItemId()) {
			case R.id.action_remotecontrol:
				// With a TV already set in EPGApplication the remote opens directly; otherwise an
				// alert is shown whose positive button opens it anyway.
				if(EPGApplication.mTV != null){
					Intent remote = new Intent(MainActivityNavigationView.this,
							RemoteControlActivty.class);
					startActivity(remote);
				}
				else{
					Utils.showAlertWithSingleChoose(MainActivityNavigationView.this, getResources().getString(R.string.alert_follow_me), new DialogListener() {
						
						@Override
						public void onPositive(DialogInterface dialog, int which) {
							Intent remote = new Intent(MainActivityNavigationView.this,
									RemoteControlActivty.class);
							startActivity(remote);
							
						}
						
						@Override
						public void onNegative(DialogInterface dialog, int which) {
						}
					});
				}
				handled = true;
				break;
			}

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle indicator with the drawer state after the activity's state has been
		// restored.
		mDrawerToggle.syncState();
	}

	

	/*************************
	 * DISPLAY VIEW
	 *********************************************************************************/
	private void displayView(String type, String url,String title,boolean isConnect) {
		// The type string picks the screen: "home" or an empty type gives HomeDemoFragment,
		// several types build a fragment, and "today", "vod", "favod", "news", unknown types and
		// "favorite" without a token build none.
		Bundle bundle = new Bundle();
		// Kept so the shown fragment can be restored when no new one is built; the drawer click
		// listener detects that case by comparing fragment identity.
		Fragment previous = fragment;
		fragment = null;
		// This exact type and title build home. "home" with any other title fails the next test
		// too and reaches the final else, which also builds home.
		if(type.equals("home") && title.equals("Trang chủ")){
				EPGLog.v("load homepage", "load homepage");
				fragment = new HomeDemoFragment();
				bundle.putString("home", url);
				bundle.putBoolean("connect", isConnect);
				bundle.putSerializable("arParentCategory", arParentCategory);
				fragment.setArguments(bundle);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				showImageToolbar();
		}
		
		else if(!type.equals("home") && !type.equals("")){
			// Favourites need a signed-in session; without a token only an alert is shown and the
			// fragment stays null.
			if (type.equals("favorite")) {
				if(EPGApplication.token != null){
				getSupportActionBar().setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				hiddenImageToolbar();
				fragment = new FavoriteTabFragment();
				}
				else{
					Utils.showAlert(MainActivityNavigationView.this, getString(R.string.function_alert));
				}
			} else if (type.equals("live")) {
				fragment = new LiveFragment();
				bundle.putString("live", url);
				fragment.setArguments(bundle);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				hiddenImageToolbar();
			}
			else if(type.equals("today")){
				// "today" has no screen of its own
			}
			
			else if (type.equals("vod")) {
				// These types show the same alert and build no fragment.
				Utils.showAlert(MainActivityNavigationView.this, getString(R.string.function_alert));
			} 
			else if (type.equals("favod")) {
					Utils.showAlert(MainActivityNavigationView.this, getString(R.string.function_alert));
			} 
			else if (type.equals("web")) {
				fragment = new WebFragment();
				bundle.putString("web", url);
				fragment.setArguments(bundle);
				getSupportActionBar().setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				hiddenImageToolbar();
			}
			else if (type.equals("news")) {
				Utils.showAlert(MainActivityNavigationView.this, getString(R.string.function_alert));
			} 
			else if (type.equals("rss")) {
				
				fragment = new RssFragment();
				bundle.putString("rss", url);
				fragment.setArguments(bundle);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				getSupportActionBar().setTitle(title);
				hiddenImageToolbar();
			}
			else if (type.equals("api")) {
				getSupportActionBar().setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				hiddenImageToolbar();
				fragment = new EPGFragment();
				bundle.putString("api", url);
				fragment.setArguments(bundle);
			} else if (type.equals("dorsafen")) {
				getSupportActionBar().setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				hiddenImageToolbar();
				fragment = new CategoryFragment();
				bundle.putString("dorsafen", url);
				bundle.putString(Const.TAG_CATEGORY, title);
				fragment.setArguments(bundle);
				
				// Category screens also send an analytics event carrying the category title.
				EPGApplication.getInstance().trackEvent(Const.CATEGORY_BROWSE,
						Const.ACTION_CATEGORY, title);
				
			} 
			else if (type.equals("setting")) {
				getSupportActionBar().setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				hiddenImageToolbar();
				// Settings also forces the content child, since it can be opened from the retry
				// screen.
				viewFlipper.setDisplayedChild(0);
				fragment = new SettingFragment();
				
			}
		}
		else{
			// Reached with type "" or "home" with another title; same setup as the first branch.
			fragment = new HomeDemoFragment();
			bundle.putString("home", url);
			bundle.putBoolean("connect", isConnect);
			bundle.putSerializable("arParentCategory", arParentCategory);
			fragment.setArguments(bundle);
			EPGLog.v("load homepage", "load homepage");
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			showImageToolbar();
		}
		
		
		// A new fragment closes the drawer and is committed 300 ms later, after the back stack has
		// been cleared.
		if (fragment != null) {
			mDrawerLayout.closeDrawer(mDrawerList);
			EPGLog.v("MainActivity", "Success creating fragment");
			// swap the fragment once the drawer has closed
			mDrawerLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Popping inclusively from null empties the whole back stack, including any
					// search fragment, before the replace.
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentTransaction ft = fragmentManager
							.beginTransaction();
					ft.replace(R.id.container, fragment).commit();
				}
			}, 300);
		} else {
			EPGLog.e("MainActivity", "Error in creating fragment");
			// No screen was built: the previous fragment stays current and the drawer stays open.
			fragment = previous;
		}
	}

	/**
	 * Reloads the drawer menu from the server and then opens home; used after Retry when the first
	 * load did not happen.
	 */
	public void apiGetDataNavigationDrawer() {
		listNavigationMenu.clear();
		MenuListener listener = new MenuListener() {
			@Override
			public void onSuccess(ArrayList<Item> listMenu,ArrayList<HashMap<String, String>> arParent) {
				// Replaces the list and the parent categories, then builds a fresh adapter without
				// header and child lists and rebinds the drawer to it.
				listNavigationMenu = listMenu;
				arParentCategory = arParent;
				navAdapter = new NavigationAdapter(MainActivityNavigationView.this, listNavigationMenu,
											null, null);
				
				mDrawerList.setAdapter(navAdapter);
				
				displayView("home", "v1/home", "Trang chủ",isConnect);
				positionFragment = 2;
				
			}

			@Override
			public void onError(String error) {
				EPGLog.e("error get menu volley", error);
				// A failed menu request returns to the retry screen; the previous adapter stays
				// bound.
				viewFlipper.setDisplayedChild(1);
			}
		};

		MenuApi.apiGetNodeFromDorsafen(MainActivityNavigationView.this, listener);
	}

	/**
	 * Signs on again with the stored device id and credentials after connectivity returns, then
	 * loads the menu and checks the version.
	 */
	private void apiSignOnByUserAfterLostConnect(String mpId, String username,
			String password) {
		// In both callbacks the menu load and version check run; only success updates the session.
		AccountListener listener = new AccountListener() {
			@Override
			public void onSuccess(String token, String tokenAPI,
					String accountUID, String accountNumber, String userUID,
					String mpId, String deviceUID) {
				EPGApplication.token = token;
				EPGApplication.tokenAPI = tokenAPI;
				EPGApplication.accountUID = accountUID;
				EPGApplication.userUID = userUID;
				EPGApplication.deviceUID = deviceUID;
				EPGApplication.accountNumber = accountNumber;
				// Stores every id plus the re-encrypted password, so the next launch can sign on
				// from preferences.
				SharedPreferences pref = getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(Const.ACCOUNTUID, accountUID);
				editor.putString(Const.ACCOUNTNUMBER, accountNumber);
				editor.putString(Const.USERUID, userUID);
				editor.putString(Const.DEVICEUID, deviceUID);

				editor.putString(Const.ACCOUNTNAME, username);
				editor.putString(Const.PASSWORD, Utils.encrypt(password));
				editor.putString(Const.TOKEN, token);
				editor.putString(Const.TOKENAPI, tokenAPI);
				editor.putString(Const.MPID, mpId);
				editor.commit();

				llFacebookInfo.setVisibility(View.VISIBLE);
				llLogin.setVisibility(View.GONE);
				
				// Read back after commit, so the header shows exactly what was stored.
				String userName = pref.getString(Const.ACCOUNTNAME, null);
				tvUserName.setText(userName);
				navAdapter.notifyDataSetChanged();
				apiGetDataNavigationDrawer();
				apiCheckVersion();
			}

			@Override
			public void onError(String errorCode) {
				EPGLog.e("errorcode", errorCode);
				// On failure the session already in memory and in preferences is kept as it is.
				apiGetDataNavigationDrawer();
				apiCheckVersion();
			}
		};
		AccountApi.apiSignOnByMpDeviceIdAndUser(mpId, username, password,
				listener, MainActivityNavigationView.this,
				EPGApplication.drmAgent, EPGApplication.initializationPayload);
	}

	/**
	 * Same sign-on request as above, but a failure clears the session, and both outcomes open home
	 * at position 2.
	 */
	private void apiSignOnByMPUser(String mpId, String username, String password) {
		AccountListener listener = new AccountListener() {
			@Override
			public void onSuccess(String token, String tokenAPI, String accountUID, 
								String accountNumber,String userUID, String mpId, String deviceUID) {
				EPGApplication.token = token;
				EPGApplication.tokenAPI = tokenAPI;
				EPGApplication.accountUID = accountUID;
				EPGApplication.accountNumber = accountNumber;
				EPGApplication.userUID = userUID;
				EPGApplication.deviceUID = deviceUID;
				
				SharedPreferences pref = getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(Const.ACCOUNTUID, accountUID);
				editor.putString(Const.ACCOUNTNUMBER, accountNumber);
				editor.putString(Const.USERUID, userUID);
				editor.putString(Const.DEVICEUID, deviceUID);
				editor.putString(Const.ACCOUNTNAME, username);
				editor.putString(Const.PASSWORD,Utils.encrypt(password));
				editor.putString(Const.TOKEN, token);
				editor.putString(Const.TOKENAPI, tokenAPI);
				editor.putString(Const.MPID, mpId);
				editor.commit();
				// Home is opened only after the preferences commit, so screens reading SIGNON see
				// the new values.
				displayView("home", "v1/home", "Trang chủ",isConnect);
				positionFragment = 2;
			}

			@Override
			public void onError(String errorCode) {
				EPGLog.e("errorcode", errorCode);
				// Clears the session before home loads, so home starts signed out.
				LogOutWhenErrorSignOn();
				displayView("home", "v1/home", "Trang chủ",isConnect);
				positionFragment = 2;
			}
		};
		AccountApi.apiSignOnByMpDeviceIdAndUser(mpId, username, password,listener, MainActivityNavigationView.this,
				EPGApplication.drmAgent, EPGApplication.initializationPayload);
	}

	/**
	 * Re-initialises the device with the stored token and credentials, then opens home whatever
	 * the outcome.
	 */
	private void apiInitDeviceRequest(String payload, String deviceInfo,
			String token, String tokenAPI, PakCoreDrmAgent drmAgent,
			String username, String password, boolean isFacebook) {
		AccountListener listener = new AccountListener() {
			@Override
			public void onSuccess(String token, String tokenAPI,
					String accountUID, String accountNumber, String userUID,
					String mpId, String deviceUID) {
				// Inside the callback, token and tokenAPI are the callback's new values, while
				// username and password still come from this method's arguments.
				EPGApplication.token = token;
				EPGApplication.tokenAPI = tokenAPI;
				EPGApplication.accountUID = accountUID;
				EPGApplication.accountNumber = accountNumber;
				EPGApplication.userUID = userUID;
				EPGApplication.deviceUID = deviceUID;

				SharedPreferences pref = getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(Const.ACCOUNTUID, accountUID);
				editor.putString(Const.ACCOUNTNUMBER, accountNumber);
				editor.putString(Const.USERUID, userUID);
				editor.putString(Const.DEVICEUID, deviceUID);
				editor.putString(Const.ACCOUNTNAME, username);
				editor.putString(Const.PASSWORD,Utils.encrypt(password));
				editor.putString(Const.TOKEN, token);
				editor.putString(Const.TOKENAPI, tokenAPI);
				editor.putString(Const.MPID, mpId);
				editor.commit();
				displayView("home", "v1/home", "Trang chủ",isConnect);
				positionFragment = 2;
			}

			@Override
			public void onError(String errorCode) {
				EPGLog.e("errorcode", errorCode);
				// Any error code ends the session, then home is still shown.
				LogOutWhenErrorSignOn();
				displayView("home", "v1/home", "Trang chủ",isConnect);
				positionFragment = 2;
			}
		};

		AccountApi.apiInitDeviceRequest(payload, deviceInfo, token, tokenAPI,
				MainActivityNavigationView.this, listener, drmAgent,username,password,isFacebook);
	}

	/**
	 * Clears the in-memory session and the stored tokens, ids, password and avatar, and logs out a
	 * Parse user when there is one.
	 */
	private void LogOutWhenErrorSignOn() {
		EPGApplication.token = null;
		EPGApplication.tokenAPI = null;
		EPGApplication.accountUID = null;
		EPGApplication.userUID = null;
		EPGApplication.avatarFacebook = null;
		SharedPreferences pref = getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// ACCOUNTNAME, ACCOUNTNUMBER, DEVICEUID and MPID are not cleared, so Retry can still find
		// a stored MPID.
		editor.putString(Const.ACCOUNTUID, null);
		editor.putString(Const.USERUID, null);
		editor.putString(Const.PASSWORD, null);
		editor.putString(Const.TOKEN, null);
		editor.putString(Const.TOKENAPI, null);
		editor.putString(Const.AVATAR, null);
		editor.commit();
		// Sets ratingValue to this fixed literal.
		EPGApplication.ratingValue = "122";
		// Parse logout runs only when a user is signed in.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			ParseUser.logOut();
		}
	}
	
	/**
	 * Fetches the published version list and shows an update dialog for each entry whose build
	 * number is above the installed versionCode.
	 */
	private void apiCheckVersion(){
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					JSONArray jsonArrayVersions = jsonObject
							.getJSONArray("versions");
					// Every newer entry gets its own dialog. Example: installed versionCode 10
					// with entries of build 11 and 12 shows two dialogs.
					for (int i = 0; i < jsonArrayVersions.length(); i++) {
						JSONObject jsonObjVersion = jsonArrayVersions
								.getJSONObject(i);
						@SuppressWarnings("unused")
						String versionName = jsonObjVersion
								.getString("version");
						// The build field arrives as a string and is parsed before it is compared
						// with the integer versionCode.
						int versionCode = Integer.parseInt(jsonObjVersion
								.getString("build"));
						String description = jsonObjVersion
								.getString("description");
						@SuppressWarnings("unused")
						String apkUrl = jsonObjVersion.getString("version_url");
						String forceUpdate = jsonObjVersion.getString("force_update");
						try {
							PackageInfo pInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							EPGLog.v("versionCode",""+pInfo.versionCode);
							// Equal or lower build numbers show nothing.
							if (versionCode > pInfo.versionCode) {
								AlertDialog.Builder builder;
								// forceUpdate
								if (forceUpdate.equals("0")) {
									// force_update "0" gives a dismissible dialog with a later
									// button; any other value gives a non-cancelable dialog
									// without one.
									builder = new AlertDialog.Builder(
											MainActivityNavigationView.this)
											.setTitle("Thông báo")
											.setMessage(description)
											.setPositiveButton(
													"Cập nhật",
													new DialogInterface.OnClickListener() {
														
														@Override
														@SuppressLint("SetJavaScriptEnabled")
														public void onClick(DialogInterface dialog, int which) {		
															dialog.dismiss();
														}
														
													}
											)
											.setNegativeButton("Để sau", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													})
											.setIcon(android.R.drawable.ic_dialog_alert);

								} else {
									builder = new AlertDialog.Builder(
											MainActivityNavigationView.this)
											.setTitle("Thông báo")
											.setMessage(description)
											.setCancelable(false)
											.setPositiveButton("Cập nhật",
													new DialogInterface.OnClickListener() {
														
														@Override
														@SuppressLint("SetJavaScriptEnabled")
														public void onClick(DialogInterface dialog, int which) {	
														}
														
													}
											)
											.setNegativeButton(null, null)
											.setIcon(android.R.drawable.ic_dialog_alert);
								}
								

								// The dialog must be shown before getButton returns its positive
								// button.
								AlertDialog dialog = builder.create();
								dialog.show();
								// Setting the listener on the button itself replaces the dialog's
								// own handling, so tapping it opens the store page and the dialog
								// stays open.
								Button positiveButton = dialog
										.getButton(AlertDialog.BUTTON_POSITIVE);
								
								// open the store page without closing the dialog
								positiveButton.setOnClickListener(new View.OnClickListener() {
				                        @Override
				                        public void onClick(View v) {    
							               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="  + getApplicationInfo().packageName)));
							                 
				                        }
				                 });
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				EPGLog.e("error", error);
			}
		};

		// Both JSON parse errors and request failures are only logged, and startup goes on.
		AsyncHttpClientApi.getApi(ServiceUrl.GetVersionInfoViaFirebase,asyncHttpClientListener, MainActivityNavigationView.this);
	    
	}
	
	/**
	 * Shows a borderless image dialog; what tapping or closing does depends on type, and storing
	 * imageURL stops onCreate from showing the same banner again.
	 */
	private void showPopupBanner(final String imageURL,final String type, final String url) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivityNavigationView.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.popup_banner, null);
        ImageView ivBanner = (ImageView) layout.findViewById(R.id.ivBanner);
        Utils.loadImageURL(MainActivityNavigationView.this, imageURL, ivBanner);
        final Button btnClosePopup = (Button) layout.findViewById(R.id.btnClosePopup);
        dialog.setView(layout);
        final AlertDialog alertDialog = dialog.create();
        // Requested before show, since window features cannot change once the dialog's content is
        // set.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.show();
		// API 21 and later get an explicit transparent background; older versions get none.
		if (Build.VERSION.SDK_INT >= 21) {
			alertDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		} else {
			alertDialog.getWindow().setBackgroundDrawable(null);
		}
	   // One editor serves both click handlers; each writes and commits the URL only on the paths
	   // below.
	   final Editor editor = prefBanner.edit();
        ivBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the image saves the URL only for "web" (which opens WebRssActivity with
				// url) and for "promotion" with a token; other or null types just dismiss.
				if(type != null){
					switch (type) {
					case "web":
						if(imageURL != null && imageURL.length()>0){
							editor.putString("imageURL", imageURL);
							editor.commit();
							Intent browserIntent = new Intent(MainActivityNavigationView.this,WebRssActivity.class);
							browserIntent.putExtra("url", url);
							startActivity(browserIntent);
						}
						break;
					// Without a token only a sign-in alert is shown and the URL is not saved, so
					// the banner returns on the next launch.
					case "promotion":
						if(EPGApplication.token!=null){
							if(imageURL != null && imageURL.length()>0){
								editor.putString("imageURL", imageURL);
								editor.commit();
								Intent intentPromotion = new Intent(MainActivityNavigationView.this,
							            PromotionActivity.class);
								startActivity(intentPromotion);
							}
						}
						else{
							Utils.showAlert(MainActivityNavigationView.this, getString(R.string.alert_signon));
						}
						
						break;
					}
				}
        	        // Runs after any switch case, so every tap closes the popup.
        	        alertDialog.dismiss();				
			}
        	
		});
        btnClosePopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches save the same URL, so closing stores it for any non-null type; a
				// null type stores nothing.
				if(type != null){
					switch (type) {
					case "web":
						if(imageURL != null && imageURL.length()>0){
							editor.putString("imageURL", imageURL);
							editor.commit();
						}
						break;
					default:
						if(imageURL != null && imageURL.length()>0){
							editor.putString("imageURL", imageURL);
							editor.commit();
						}
						break;
					}
				}
				alertDialog.dismiss();
				
			}
        });
	}
	
	
	/**
	 * Public static, pointing at the header views of the most recently created instance.
	 */
	public static LinearLayout llLogin, llFacebookInfo;

	public static CircleImageView ivAvatar;

	public static TextView tvUserName;
	
	TextView  tvIconAccount,tvLogin;
	/**
	 * Both are assigned in onCreate before any click handler can read them.
	 */
	private SharedPreferences prefSignOn,prefBanner;
	@Override
	public void onClick(View v) {
		String username;
        String mpId;
		EntryItem ei;
		// Dispatches on the clicked view's id; unknown ids do nothing.
		switch (v.getId()) {
		case R.id.btnRetry:
			if (NetworkStatusReceiver.isConnected(MainActivityNavigationView.this)) {
				viewFlipper.setDisplayedChild(0);
				isConnect = true;
				// Position 0 means no screen has been loaded, so sign-on (when an MPID is stored)
				// or the menu load runs; any other position redisplays that drawer row.
				if (positionFragment == 0) {
					SharedPreferences pref = getSharedPreferences(
							Const.SIGNON, Context.MODE_PRIVATE);
					mpId = pref.getString(Const.MPID, null);
					username = pref.getString(Const.ACCOUNTNAME, null);
					String storedPassword = pref.getString(Const.PASSWORD, null);
					String password = null;
					if(storedPassword != null)
						password = Utils.decrypt(storedPassword);
					// Without a stored MPID no sign-on is tried and only the menu and version are
					// loaded.
					if(mpId != null){
						apiSignOnByUserAfterLostConnect(mpId, username,
							password);
					}
					else{
						apiGetDataNavigationDrawer();
						apiCheckVersion();
					}
					
				} else {
					// Position minus 1 converts the list position, with its header, to the adapter
					// index.
					ei = (EntryItem) navAdapter.getItem(positionFragment - 1);
					displayView(ei.type, ei.url, ei.title,isConnect);
				}

			} else {
				viewFlipper.setDisplayedChild(1);
			}
			

			break;
		case R.id.llLogin:
			if (!NetworkStatusReceiver.isConnected(this)) {
				Utils.showAlert(MainActivityNavigationView.this,getResources().getString(R.string.not_net_work));
			}
			else{
				// The drawer closes first and sign-in starts 300 ms later; onActivityResult
				// handles the result.
				mDrawerLayout.closeDrawer(mDrawerList);
				mDrawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						startActivityForResult(new Intent(MainActivityNavigationView.this,SignInActivity.class),Const.REQUESTCODE_SIGNIN);
					}
				}, 300);
				
			}

			break;
		case R.id.llFacebookInfo:
			
			// Opening the account screen clears the row highlight and sets the position to -1.
			navAdapter.setSelectedIndex(-1);
			navAdapter.notifyDataSetChanged();
			positionFragment = -1;
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle("Tài khoản");
			getSupportActionBar().setIcon(
					new ColorDrawable(getResources().getColor(
							android.R.color.transparent)));
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			hiddenImageToolbar();
			viewFlipper.setDisplayedChild(0);
			fragment = new AccountDetailFragment();
			mDrawerLayout.closeDrawer(mDrawerList);
			
			// Commits after 250 ms, clearing the back stack as displayView does.
			final Handler mDrawerHandlerAccount = new Handler();
			
			mDrawerHandlerAccount.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	 FragmentManager fragmentManager = getFragmentManager();
					 fragmentManager.popBackStack(null,
	                         FragmentManager.POP_BACK_STACK_INCLUSIVE);
	                 fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
	                 
	            }
	        }, 250);
			
			break;
		case R.id.llTitle:
			// The clicked view's tag must hold an EntryItem; its type, url and title go to
			// displayView.
			ei = (EntryItem) v.getTag();
			displayView(ei.type, ei.url,ei.title,isConnect);
			break;

		default:
			break;
		}
	}

	/**
	 * Serialises EPGApplication.arRecentlyView into a JSON array under KEY_RECENTLYVIEW on a
	 * background thread, then finishes the activity; getRecentlyViewList reads the same key back.
	 */
	public class saveRecentlyViewToSharedPreference extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			JSONArray jsonArr;
			jsonArr = new JSONArray();
			// Each map becomes one JSON object, keeping the list order.
			for (int i = 0; i < EPGApplication.arRecentlyView.size(); i++) {
				JSONObject jsonObj = new JSONObject(
						EPGApplication.arRecentlyView.get(i));
				jsonArr.put(jsonObj);
			}
			SharedPreferences pref = getSharedPreferences(
					Const.MY_LIST_RECENTLY_VIEW, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString(Const.KEY_RECENTLYVIEW, jsonArr.toString());
			editor.commit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Finishes only after the commit in doInBackground has returned.
			MainActivityNavigationView.this.finish();
		}
	}

	/**
	 * Maps drawer row clicks: the header at position 0 opens settings or sign-in, and any other
	 * row goes through displayView.
	 */
	private class NavigationMenuClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			EPGLog.v("position", "" + position);
			viewFlipper.setDisplayedChild(0);
			

			// Rows other than the header; the position is saved first so it can be restored when
			// displayView builds nothing.
			if (position != 0) {
				int previousPosition = positionFragment;
				Fragment previousFragment = fragment;
				positionFragment = position;
				EntryItem ei = (EntryItem) navAdapter.getItem(position - 1);
				displayView(ei.type, ei.url,ei.title,isConnect);
				// A new fragment instance means displayView built a screen, so the row is
				// highlighted. Tapping a "vod" row only alerts and leaves both the highlight and
				// the position unchanged.
				if (fragment != previousFragment) {
					navAdapter.setSelectedIndex(position - 1);
					navAdapter.notifyDataSetChanged();
				} else {
					positionFragment = previousPosition;
				}
			} else {
				// position 0 is the drawer header
				if (EPGApplication.token != null) {
					// Header click while signed in opens SettingFragment after 250 ms, with no row
					// highlighted.
					navAdapter.setSelectedIndex(-1);
					navAdapter.notifyDataSetChanged();
					positionFragment = -1;
					
					getSupportActionBar().setDisplayShowTitleEnabled(true);
					getSupportActionBar().setTitle("Cài đặt");
					getSupportActionBar().setIcon(
							new ColorDrawable(getResources().getColor(
									android.R.color.transparent)));
					getSupportActionBar().setDisplayShowCustomEnabled(false);
					hiddenImageToolbar();
					viewFlipper.setDisplayedChild(0);
					fragment = new SettingFragment();
					mDrawerLayout.closeDrawer(mDrawerList);
					final Handler mDrawerHandlerAccount = new Handler();
					
					mDrawerHandlerAccount.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	 FragmentManager fragmentManager = getFragmentManager();
							 fragmentManager.popBackStack(null,
			                         FragmentManager.POP_BACK_STACK_INCLUSIVE);
			                 fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
			                 
			            }
			        }, 250);
				}

				else {
					// Signed out: offline shows an alert; online closes the drawer and starts
					// sign-in after 300 ms.
					if (!NetworkStatusReceiver.isConnected(MainActivityNavigationView.this)) {
						Utils.showAlert(MainActivityNavigationView.this,
								getResources().getString(R.string.not_net_work));
					} else {
						
						mDrawerLayout.closeDrawer(mDrawerList);
						mDrawerLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								
								startActivityForResult(new Intent(MainActivityNavigationView.this,SignInActivity.class),Const.REQUESTCODE_SIGNIN);
							}
						}, 300);
					}
				}
			}
		}
	}

	/**
	 * Downloads an APK from url with a progress dialog; cancelling the dialog cancels the task.
	 */
	private void DownloadAndInstallApk(String url) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Đang tải ứng dụng ...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		// The task's onPreExecute shows mProgressDialog, so the dialog is set up before execute.
		final DownloadTask downloadTask = new DownloadTask(this);
		downloadTask.execute(url);
		// cancel(true) only marks the task; the download loop checks isCancelled between chunks.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true); //cancel the task
			}
		});
	}

	/**
	 * Downloads to a fixed path on external storage and returns null on success or an error text
	 * on failure.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			// Streams and connection start null so the finally block closes only what was opened.
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// Written to download/EPG.apk under the external storage root; an existing file is
				// overwritten.
				output = new FileOutputStream(Environment
						.getExternalStorageDirectory().getPath() + "/"+ "download/"+ "EPG.apk");

				// Copies 4096 bytes at a time until read returns -1.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					// Percent is computed in long arithmetic: 1,048,576 of 4,194,304 bytes gives
					// 25. With no known length (-1 or 0) no progress is published.
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if  we know  the length of the total file size
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}


			} catch (Exception e) {
				// Any exception becomes the result text shown in the error toast.
				return e.toString();
			} finally {
				// Close failures are ignored; the connection is disconnected in every case.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// keep the CPU awake while downloading
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may turn off;
			// onPostExecute releases it.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();

			// Shown on the UI thread just before doInBackground starts.
			mProgressDialog.show();

		}

		//update the progress bar
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The first progress update switches the dialog from indeterminate to a 0 to 100 bar.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means success and opens the installer; any other result is shown as a
			// toast.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null) {
				EPGLog.e("Download error: ", result);
				Toast.makeText(context, "Download error: " + result,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "File downloaded",
						Toast.LENGTH_SHORT).show();
				// Opens the saved file with the package archive MIME type; FLAG_ACTIVITY_NEW_TASK
				// lets the installer start from the context held by the task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() +"/"+ "download/" + "EPG.apk")),"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	private SimpleFacebook mSimpleFacebook;

	@Override
	protected void onResume() {
		// Fetches the SimpleFacebook instance for this activity again on every resume.
		super.onResume();
		/** init facebook **/
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Only a successful sign-in result is handled; data must then hold the extras read below.
	    if (requestCode == Const.REQUESTCODE_SIGNIN&& resultCode == RESULT_OK) {
	    	llFacebookInfo.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
	    	// The result extras become the session in EPGApplication; the avatar changes only when
	    	// one is returned.
	    	Bundle bundle = data.getExtras();
	    	String userName = bundle.getString(Const.ACCOUNTNAME);
			tvUserName.setText(userName);
			
			EPGApplication.token = bundle.getString(Const.TOKEN);
			EPGApplication.tokenAPI = bundle.getString(Const.TOKENAPI);
			EPGApplication.accountUID = bundle.getString(Const.ACCOUNTUID);
			EPGApplication.userUID = bundle.getString(Const.USERUID);
			EPGApplication.deviceUID = bundle.getString(Const.DEVICEUID);
			EPGApplication.accountNumber = bundle.getString(Const.ACCOUNTNUMBER);
			if (bundle.getString(Const.AVATAR) != null) {
				EPGApplication.avatarFacebook = bundle.getString(Const.AVATAR);
				Utils.loadImageURL(this,EPGApplication.avatarFacebook,ivAvatar);
			}
			navAdapter.notifyDataSetChanged();
	    }    
	}

	/**
	 * Starts a SimpleFacebook login whose listener only logs the outcome.
	 */
	private void setLogin() {
		OnLoginListener onLoginListener = new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				Log.w(TAG, "Failed to login");
			}

			@Override
			public void onException(Throwable throwable) {
				Log.e(TAG, "Bad thing happened", throwable);
			}

			@Override
			public void onLogin(String accessToken,
					List<Permission> acceptedPermissions,
					List<Permission> declinedPermissions) {
				Log.e(TAG, "Login");

			}

			@Override
			public void onCancel() {
			}
		};

		mSimpleFacebook.login(onLoginListener);
	}

	/**
	 * Dumps the current log buffer to logcat.log in a folder under external storage, creating the
	 * folder first.
	 */
	public void getLog() {
		
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File (sdCard.getAbsolutePath() + "/NorsaTo");
		    dir.mkdirs();
		    File file = new File(dir, "logcat.log");
		    // "-d" makes logcat write the buffer and exit; exec starts the process without waiting
		    // for it.
		    String cmd = "logcat -d -f "+file.getAbsolutePath();
		    Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Ids of restored recently viewed entries, appended in list order by getRecentlyViewList.
	 */
	public static ArrayList<String> arTempRecentlyID = new ArrayList<String>();
	
	/**
	 * Rebuilds EPGApplication.arRecentlyView from the JSON saved by
	 * saveRecentlyViewToSharedPreference, then appends each entry's id to arTempRecentlyID.
	 */
	public static void getRecentlyViewList(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Const.MY_LIST_RECENTLY_VIEW, Context.MODE_PRIVATE);
		String listRecentlyView = pref.getString(Const.KEY_RECENTLYVIEW, null);
		EPGLog.v("listRecentlyView", listRecentlyView+"");
		// Null or empty stored text leaves a new empty list.
		if (listRecentlyView != null && !listRecentlyView.isEmpty()) {
			// A non-empty existing list is cleared and reused; a null or empty one is replaced
			// with a new list.
			if(EPGApplication.arRecentlyView!=null && EPGApplication.arRecentlyView.size()>0)
				EPGApplication.arRecentlyView.clear();
			else
				EPGApplication.arRecentlyView = new ArrayList<HashMap<String, String>>();
			JSONArray jsonArrRecentlyView;
			try {
				jsonArrRecentlyView = new JSONArray(listRecentlyView);
				for(int i = 0;i<jsonArrRecentlyView.length();i++){
					JSONObject jsonObjRecentlyView = jsonArrRecentlyView.getJSONObject(i);
					String type = jsonObjRecentlyView.getString(Const.FAVORITE_TYPE);
					HashMap<String, String> hm = new HashMap<String, String>();
        			// Type is stored as text and compared with the integer constants. VOD entries
        			// keep id, title and thumb, catch-up entries keep channel fields, and other
        			// types keep only the type.
        			if(Integer.parseInt(type) == Const.FAVORITE_TYPE_VOD){
        				String id = jsonObjRecentlyView.getString("id");
        				String title = jsonObjRecentlyView.getString("title");
        				String thumb = jsonObjRecentlyView.getString("thumb");
        				hm.put("id", id);
        				hm.put("title", title);
        				hm.put("thumb", thumb);
        			}
        			else if(Integer.parseInt(type) == Const.FAVORITE_TYPE_CATCHUP){
	        			// Catch-up entries keep text id, name, logo, stream and play id.
	        			String id =  jsonObjRecentlyView.getString(Const.TAG_TEXTID);
	        			String name=  jsonObjRecentlyView.getString("name");
	        			String logo=  jsonObjRecentlyView.getString("logo");
	        			String stream=  jsonObjRecentlyView.getString("stream");
	        			String playID = jsonObjRecentlyView.getString(Const.TAG_PLAYID);
	        			hm.put("textid", id);
	        			hm.put("name", name);
	        			hm.put("logo", logo);
	        			hm.put("stream", stream);
	        			hm.put(Const.TAG_PLAYID, playID);
        			}
        			// Every entry keeps its type, which the id loop below needs.
        			hm.put(Const.FAVORITE_TYPE, type);
        			EPGApplication.arRecentlyView.add(hm);
				}
				// VOD entries contribute their "id" and all others their text id.
				for(int i = 0; i < EPGApplication.arRecentlyView.size();i++){
					if(Integer.parseInt(EPGApplication.arRecentlyView.get(i).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD)
						arTempRecentlyID.add(EPGApplication.arRecentlyView.get(i).get("id"));
					else
						arTempRecentlyID.add(EPGApplication.arRecentlyView.get(i).get(Const.TAG_TEXTID));
				}
				EPGLog.v("arRecentlyView", EPGApplication.arRecentlyView.toString());
			} catch (JSONException e) {
				// A malformed entry ends parsing, so only the entries before it are kept.
				e.printStackTrace();
			}
	
		} else {
			// Nothing stored: start from an empty list.
			EPGApplication.arRecentlyView = new ArrayList<HashMap<String, String>>();
		}
	}

}
