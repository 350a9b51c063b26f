/*
 * Builds a home screen by chaining asynchronous requests, where each callback starts the next one.
 * apiGetHome resolves the child nodes of the first parent category. The series and editorial
 * stages then fill the top slider and the two random tiles. After that come the channel strip, the
 * recently-watched strip (only when a token exists) and one titled horizontal row for each further
 * parent category. indexParentCategory is the shared cursor of this chain, and the arThumb, i and
 * j fields carry the slider data to onClick. Channel clicks go through DRM and product checks,
 * which can lead to sign-in, product choice, top-up or a pay gate, all handled in
 * onActivityResult.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.PromotionActivity;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.adapter.HomeLoopPagerAdapter;
import com.norsato.epg.adapter.HomeRecyclerAdapter;
import com.norsato.epg.adapter.HomeViewPagerAdapter;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.adapter.RecentlyViewAdapter;
import com.norsato.epg.adapter.RecycleAdapter;
import com.norsato.epg.adapter.RecyclerViewChannelListAdapter;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.listener.UAVListener;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Product;
import com.norsato.epg.model.RecyclerItemClickListener;
import com.norsato.epg.model.Service;
import com.norsato.epg.receiver.NetworkStatusReceiver;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.ChannelApi;
import com.norsato.epg.rest.PreferenceServiceApi;
import com.norsato.epg.rest.ProductApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.rest.UAVApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own views (the random tiles and the retry button) and on any view tagged
 * with a Service. Must be created with arguments that hold a "connect" boolean and, when it is
 * true, the serialized "arParentCategory" list.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class HomeDemoFragment extends BaseFragment implements View.OnClickListener {
	/** ---------- Bigthumbs view ---------- **/
	private RollPagerView mRollViewPager;
	/**
	 * mHomePagerAdapter is rebuilt from arThumb by both spotlight loaders, which pass this
	 * fragment to it as the listener.
	 */
	private PagerAdapter mHomePagerAdapter, mAdapterPlaylist;
	/**
	 * llSliderPlaylist is sized to half the screen width and hidden when a spotlight list comes
	 * back empty. The two title bars become visible only once the tiles have content.
	 */
	private LinearLayout llSliderPlaylist, llBigThumb, llSmallThumb, llTitlePlaylistRandom1, llTitlePlaylistRandom2;
	private RelativeLayout rltRandom1, rltRandom2;
	/**
	 * The big thumbnails are set by both spotlight loaders. The channel logos are set only by
	 * apiGetNewSpotlight, whose items carry a "logo" key.
	 */
	private ImageView ivThumbnailPlaylistRandom1, ivThumbnailPlaylistRandom2, ivLogoChannelRandom1, ivLogoChannelRandom2;
	/**
	 * Titles and start-time texts of the two tiles. Only apiGetNewSpotlight writes the timestamp
	 * views.
	 */
	private TextView tvTitlePlaylistRandom1, tvTitlePlaylistRandom2, tvTimestampRandom1, tvTimestampRandom2;
	private Button btnRetry;
	/**
	 * Indices into arThumb for the two random tiles, kept adjacent: j is i + 1, or i - 1 when i is
	 * the last index. Both are 0 for a one-item list. onClick reads them to open the matching
	 * item, so they must stay within the current arThumb.
	 */
	private int i, j;
	/**
	 * Icon font loaded from the assets in onCreateView.
	 */
	private Typeface tf;
	Runnable Update;

	/** ---------- Channel View ---------- **/
	private TextView tvChannel;
	/**
	 * Horizontal strip of active channels, filled by apiGetListChannels. Its adapter gets this
	 * fragment as listener, so item clicks reach onClick.
	 */
	private RecyclerView recyclerViewChannelList;
	
	/**
	 * Channel list kept by apiGetChannelList before it requests the programmes on those channels.
	 */
	private List<Service> arChannel;
	/**
	 * The channel clicked most recently, assigned only in onClick. The sign-in result, the
	 * purchase event label and the account recheck all read it, so a channel click must come
	 * first.
	 */
	private Service service;
	
	/**---------- Recently View List ----------**/
	private TextView tvRecentlyView;
	/**
	 * Recently-watched strip. apiGetUAV, apiGetRecentlyViewItem and the local AsyncTask each give
	 * it a new layout manager, size and adapter. It is hidden when there is nothing to show.
	 */
	private RecyclerView recyclerViewRecentlyView;
	
	/**
	 * Child 0 is the content and child 1 the error page with btnRetry. Child 1 shows when there is
	 * no connection, when no categories were passed, when the recently-viewed item request fails,
	 * or when a retry happens offline.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Set in onAttach. The cast fails with ClassCastException if the host is not a
	 * FragmentActivity.
	 */
	protected FragmentActivity mActivity;
	
	/**
	 * Screen size in pixels from Utils.getScreenDimensions, refreshed on configuration change. The
	 * slider height and every thumbnail size tier are derived from these two values.
	 */
	int screenWidth, screenHeight;
	
	/**
	 * Container to which apiGetListItemCategory appends one title bar and one horizontal
	 * RecyclerView per category, in the order the categories finish loading.
	 */
	private LinearLayout listLayout;
	int currentPage = 0;
	/**
	 * Cursor into arParentCategory for the loading chain. It is 0 while the home parts load, then
	 * 1, 2, … as each category row completes or fails. The progress dialog is hidden when it
	 * reaches 2, and btnRetry resets it to 0.
	 */
	int indexParentCategory = 0;
	/**
	 * Replaced in onCreateView by the "arParentCategory" argument. Each entry is read for "id",
	 * "title" and, for the row layout, "privateMetadata". Entry 0 feeds the home slider and every
	 * later entry becomes one category row.
	 */
	private ArrayList<HashMap<String, String>> arParentCategory = new ArrayList<>();
	private ArrayList<String> arPlaylistTitle = new ArrayList<>();
	/**
	 * Product refs of the DRM channel being opened. clickChannelItem sets it; apiAddMoney and
	 * apiCheckAccountUIDToPlay read it after a top-up or purchase to reload products or recheck
	 * entitlement.
	 */
	private ArrayList<String> arProductRefs;
	/**
	 * Static field, assigned only by the apiGetRecentlyViewItemFromLocal task.
	 */
	public static RecentlyViewAdapter recentlyAdapter;
	private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();
	private ArrayList<String> arPlaylistID = new ArrayList<>();
	private ArrayList<HashMap<String, String>> arFavoriteID = new ArrayList<>();
	private ArrayList<HashMap<String, String>> arFavorite = new ArrayList<>();
	/**
	 * Slider items, replaced by a new list whenever a spotlight request is built. Each map holds
	 * id, title, description, thumb, bigThumb, width, height and seriesRef, plus logo and
	 * indexChannel for programme items.
	 */
	private ArrayList<HashMap<String, String>> arThumb;
	final ArrayList<HashMap<String, ArrayList<String>>>arCategory = new ArrayList<>();

	int indexFavorite = 0;
	int indexRecentlyView = 0;
	/**
	 * Filled by apiGetRecentlyViewList with {id, type} maps for the kept entries and cleared at
	 * the start of each call, together with indexRecentlyView.
	 */
	private ArrayList<HashMap<String, String>> arRecentlyViewID = new ArrayList<>();
	
	/**
	 * Computed once in onCreateView and passed into every size helper and size tier.
	 */
	private boolean isTablet = false;

	@SuppressWarnings("static-access")
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Keeps a FragmentActivity reference; a host of any other type throws here.
		this.mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment machinery adds the returned view to the
		// container.
		View rootView = inflater.inflate(R.layout.fragment_home_demo, container, false);
		
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
		
		listLayout = (LinearLayout) rootView.findViewById(R.id.ll_home);
		
		llSliderPlaylist = (LinearLayout) rootView.findViewById(R.id.ll_slider_playlist);
		mRollViewPager = (RollPagerView) rootView.findViewById(R.id.rollPager);
		// Slider page dots: light red for the current page, white for the others.
		mRollViewPager.setHintView(new ColorPointHintView(getActivity(), getResources().getColor(R.color.light_red), Color.WHITE));
		
		tvChannel = (TextView) rootView.findViewById(R.id.tvChannel);
		recyclerViewChannelList = (RecyclerView) rootView.findViewById(R.id.recyclerViewChannelList);
		
		tvRecentlyView = (TextView) rootView.findViewById(R.id.tvRecentlyView);
		recyclerViewRecentlyView = (RecyclerView) rootView.findViewById(R.id.recyclerViewRecentlyView);
		
		// Read once here and again in onConfigurationChanged. Every later size choice uses these
		// stored values rather than asking again.
		screenWidth = Utils.getScreenDimensions(getActivity()).x;
		screenHeight = Utils.getScreenDimensions(getActivity()).y;
		
		isTablet = Utils.isTablet(getActivity());
		
		// Slider height is half the screen width; for example, a 1080 px wide screen gives a 540
		// px slider.
		LinearLayout.LayoutParams paramSlider = (LinearLayout.LayoutParams) llSliderPlaylist.getLayoutParams();
		paramSlider.height = (screenWidth / 2);
		llSliderPlaylist.setLayoutParams(paramSlider);
		
		llBigThumb = (LinearLayout) rootView.findViewById(R.id.llBigThumb);
		llSmallThumb = (LinearLayout) rootView.findViewById(R.id.llSmallThumb);
		rltRandom1 = (RelativeLayout) rootView.findViewById(R.id.rlt_random1);		
		rltRandom2 = (RelativeLayout) rootView.findViewById(R.id.rlt_random2);		
		llTitlePlaylistRandom1 = (LinearLayout) rootView.findViewById(R.id.ll_title_playlist_random1);		
		llTitlePlaylistRandom2 = (LinearLayout) rootView.findViewById(R.id.ll_title_playlist_random2);		
		ivLogoChannelRandom1 = (ImageView) rootView.findViewById(R.id.iv_logo_channel_random1);		
		ivLogoChannelRandom2 = (ImageView) rootView.findViewById(R.id.iv_logo_channel_random2);		
		ivThumbnailPlaylistRandom1 = (ImageView) rootView.findViewById(R.id.iv_thumbnail_playlist_random1);
		ivThumbnailPlaylistRandom2 = (ImageView) rootView.findViewById(R.id.iv_thumbnail_playlist_random2);
		tvTitlePlaylistRandom1 = (TextView) rootView.findViewById(R.id.tv_title_playlist_random1);		
		tvTitlePlaylistRandom2 = (TextView) rootView.findViewById(R.id.tv_title_playlist_random2);		
		tvTimestampRandom1 = (TextView) rootView.findViewById(R.id.tv_timestamp_random1);
		tvTimestampRandom2 = (TextView) rootView.findViewById(R.id.tv_timestamp_random2);
		
		rltRandom1.setOnClickListener(this);
		rltRandom2.setOnClickListener(this);
		
		// Alpha 100 of 255 makes the title bars translucent over the thumbnails.
		llTitlePlaylistRandom1.getBackground().setAlpha(100);
		llTitlePlaylistRandom2.getBackground().setAlpha(100);
		
		// getArguments() must not be null here, since getBoolean is called on it directly. A
		// missing "connect" key reads as false and shows the error page.
		Bundle bundle = getArguments();
		boolean isConnect = bundle.getBoolean("connect");
		if(!isConnect) {
			viewFlipper.setDisplayedChild(1);
		} else {
			viewFlipper.setDisplayedChild(0);
			// Unchecked cast of the serialized list. When it is present the chain starts at
			// apiGetHome; when it is null the error page is shown and nothing is requested.
			arParentCategory = (ArrayList<HashMap<String, String>>) bundle.getSerializable("arParentCategory");
			if (arParentCategory != null) {
				apiGetHome();
			} else {
				viewFlipper.setDisplayedChild(1);
			}
		}
		
		// Loaded after the chain has started, but the callbacks above do not use it, so the order
		// does not matter.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons.ttf");

		btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Runs on rotation and similar changes while the fragment stays alive. Only the slider height
	 * is updated; rows that are already built keep the sizes computed when they loaded.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		screenWidth = Utils.getScreenDimensions(getActivity()).x;
		screenHeight = Utils.getScreenDimensions(getActivity()).y;
		
		// Same rule as in onCreateView: the height is half of the new width.
		LinearLayout.LayoutParams paramSlider = (LinearLayout.LayoutParams) llSliderPlaylist.getLayoutParams();
		paramSlider.height = (screenWidth / 2);
		llSliderPlaylist.setLayoutParams(paramSlider);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen name to the app's tracker on every resume, including returns from a
		// detail screen or a pushed fragment.
		EPGApplication.getInstance().trackScreenView("Home Fragment");
	}
	
	/**
	 * First series stage of the home chain; id is a JSON array text of node ids. It collects first
	 * episodes of series in those nodes and passes their seriesRefs on to apiGetSeriesImagesHome.
	 * No results, unparseable JSON or a failed request go straight to apiGetListItemCategoryHome
	 * without series.
	 */
	private void apiGetSeriesHome(String id) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetEditorials);
			// The filter keeps visible editorials with a non-empty seriesRef ($gt ""),
			// episodeNumber 1, in any of the given nodes, whose rating precedence is at most
			// EPGApplication.ratingValue. id is spliced in unquoted because it is already an array
			// text; the whole JSON is URL-encoded as one query value.
			urlBuilder.append(URLEncoder.encode("{\"editorial.seriesRef\":{\"$gt\":\"\"},\"editorial.episodeNumber\":1,\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			// At most 20 series, sorted by newest availability start and then by newest programme
			// start date.
			urlBuilder.append("&limit=20&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl series item home", encodeurl);
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				final ArrayList<HashMap<String, String>> arSeries = new ArrayList<>();
				ArrayList<String> arSeriesRef = new ArrayList<>();
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						arSeries.clear();
						JSONArray jsonArEditorial = jsonObject.getJSONArray("editorials");
						if(jsonArEditorial != null && jsonArEditorial.length() > 0) {
							for (int i = 0; i < jsonArEditorial.length(); i++) {
								JSONObject series = jsonArEditorial.getJSONObject(i);
								String id = series.getString("id");
								String title = series.getString("Title");
								String thumb = "", description, bigThumb;
								if(series.has("Description")) {
									description = series.getString("Description");
								} else {
									description = "";
								}
								if (series.has("PromoImages")) {
									JSONArray jsonArrImage = series.getJSONArray("PromoImages");
									// bigThumb is the spotlight base plus the image name. thumb
									// drops ".jpg" and appends Const.posterMovie, so "abc.jpg"
									// becomes urlCover + "abc" + posterMovie.
									bigThumb = Const.urlCoverSpotlight + jsonArrImage.getString(0);
									thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;

								} else {
									thumb = Const.urlCoverNull;
									bigThumb = Const.urlCoverNull;
								}
								// The seriesRef of every returned editorial is collected for the
								// image request, while only episode-1 items become slider entries.
								String seriesRef = series.getString("seriesRef");

								arSeriesRef.add(seriesRef);

								// Layout 0 and not catch-up: the home slider cover size for this
								// screen.
								ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, false, isTablet);
								int episodeNumber = series.getInt("episodeNumber");
								if(episodeNumber == 1) {
									HashMap<String, String> m = new HashMap<>();
									m.put("id", id);
									m.put("title", title);
									m.put("width", String.valueOf(arDimenCover.get(0)));
									m.put("height", String.valueOf(arDimenCover.get(1)));
									m.put("seriesRef", seriesRef);
									m.put("description", description);
									arSeries.add(m);
								}

							}
							// After the loop, id again names the node-array parameter, because the
							// loop's id is scoped to the loop body. It is carried on so the
							// editorial stage queries the same nodes.
							apiGetSeriesImagesHome(id, String.valueOf(Utils.insertQuoteArray(arSeriesRef)), arSeries);
						} else {
							apiGetListItemCategoryHome(id, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						apiGetListItemCategoryHome(id, null);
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
					EPGLog.e("error series home volley", error);
					apiGetListItemCategoryHome(id, null);
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second series stage. It fetches the series records named in idSeriesRef and copies their
	 * images into the arSeries maps that match on seriesRef. It then always continues to
	 * apiGetListItemCategoryHome; a parse error or a failed request continues without series.
	 */
	private void apiGetSeriesImagesHome(String id, String idSeriesRef, final ArrayList<HashMap<String, String>> arSeries) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetSeries);
			urlBuilder.append(URLEncoder.encode("{\"id\":{\"$in\":" + idSeriesRef + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=" + Integer.MAX_VALUE + "&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl series item home", encodeurl);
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
						JSONArray series = jsonObject.getJSONArray("series");
						for (int i = 0; i < series.length(); i++) {
							JSONObject seriesItem = series.getJSONObject(i);
							String id = seriesItem.getString("id");
							String thumb = "", bigThumb;
							if (seriesItem.has("PromoImages")) {
								JSONArray jsonArrImage = seriesItem.getJSONArray("PromoImages");
								bigThumb = Const.urlCoverSpotlight + jsonArrImage.getString(0);
								thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
							} else {
								thumb = Const.urlCoverNull;
								bigThumb = Const.urlCoverNull;
							}

							// Linear match on seriesRef. A returned series with no matching entry
							// is ignored, and an entry with no returned series gets no thumb or
							// bigThumb key.
							for (int j = 0; j < arSeries.size(); j++) {
								if (id.equals(arSeries.get(j).get("seriesRef"))) {
									arSeries.get(j).put("thumb", thumb);
									arSeries.get(j).put("bigThumb", bigThumb);
									break;
								}
							}

						}
						// id is the node-array parameter here, not the series id from the loop.
						apiGetListItemCategoryHome(id, arSeries);
					} catch (JSONException e) {
						e.printStackTrace();
						apiGetListItemCategoryHome(id, null);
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
					EPGLog.e("error series images home", error);
					apiGetListItemCategoryHome(id, null);
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Final home stage. It loads up to 15 standalone editorials in the nodes and merges
	 * spotlight-flagged items and the series in front of them. It then shows the result in the
	 * slider and the two random tiles and starts the channel strip. arSeries may be null.
	 */
	private void apiGetListItemCategoryHome(final String id, final ArrayList<HashMap<String, String>> arSeries) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetEditorials);
			// seriesRef $in [null, ""] keeps only editorials outside any series, which is the
			// complement of what the series stage selects.
			urlBuilder.append(URLEncoder.encode("{\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.seriesRef\":{\"$in\":[null,\"\"]},\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=15&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			// The field gets a fresh list as the request is built. arThumbTemp keeps the
			// spotlight-flagged items apart until the merge below.
			arThumb = new ArrayList<>();
			final ArrayList<HashMap<String, String>> arThumbTemp = new ArrayList<>();
			EPGLog.v("encodeurl spotlight", encodeurl);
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
						JSONArray jsonArray = jsonObject.getJSONArray("editorials");
						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonObjItem = jsonArray.getJSONObject(i);
							String id = jsonObjItem.getString("id");
							String title = jsonObjItem.getString("Title");
							
							String thumb = "", description, bigThumb;
							
							if(jsonObjItem.has("Description")) {
								description = jsonObjItem.getString("Description");
							} else {
								description = "";
							}
							
							// Items with ProgramId carry a full image address and use it as is.
							// All others are image names joined to the cover bases, with the
							// poster suffix rule used in the series stage.
							if(jsonObjItem.has("PromoImages")) {
								JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
								if(jsonObjItem.has("ProgramId")) {
									bigThumb = jsonArrImage.getString(0);
									thumb = jsonArrImage.getString(0);
								} else {
									bigThumb = Const.urlCoverSpotlight + jsonArrImage.getString(0);
									thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
								}
							} else {
								thumb = Const.urlCoverNull;
								bigThumb = Const.urlCoverNull;
							}
							
							String PrivateMetadata = "";
							if(jsonObjItem.has("PrivateMetadata")){
								PrivateMetadata = jsonObjItem.getString("PrivateMetadata");	
							} 
							// PrivateMetadata is a JSON text, and spotlight == 2 sends the item to
							// arThumbTemp. Metadata that does not parse, or has no spotlight key,
							// throws into the inner catch, and the item stays in arThumb without
							// ending the loop.
							boolean isSpotlight = false;
							if(PrivateMetadata!= null && !PrivateMetadata.equals("")) {
								try {
									JSONObject jsonObjPrivateMetadata = new JSONObject(PrivateMetadata);
									int spotlight = jsonObjPrivateMetadata.getInt("spotlight");
									if(spotlight == 2) {
										isSpotlight = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// Cover size depends on whether the item is catch-up (has ProgramId).
							ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, jsonObjItem.has("ProgramId"), isTablet);								
							HashMap<String, String> m = new HashMap<>();
							m.put("id", id);
							m.put("title", title);
							m.put("description", description);
							m.put("thumb", thumb);
							m.put("bigThumb", bigThumb);
							m.put("width", String.valueOf(arDimenCover.get(0)));
							m.put("height", String.valueOf(arDimenCover.get(1)));
							m.put("seriesRef", "");
							if(!isSpotlight) {
								arThumb.add(m);
							} else {
								arThumbTemp.add(m);
							}
						}
						
						// Spotlight items are merged only when fewer than 15 ordinary items came
						// back. Adding each at index 0 in forward order reverses them: temp [A, B]
						// with arThumb [x] gives [B, A, x].
						if (arThumb.size() < 15) {
							for(int i = 0; i < arThumbTemp.size(); i++) {
								arThumb.add(0, arThumbTemp.get(i));
							}
						}
						
						// Series go in front of everything, also reversed: series [S1, S2] then
						// gives [S2, S1, B, A, x].
						if (arSeries != null) {
							for (int i = 0; i < arSeries.size(); i++) {
								arThumb.add(0, arSeries.get(i));
							}
						}
						
						// An empty list hides the whole slider. getActivity() is null once the
						// fragment is detached, and then nothing is drawn, but the chain check
						// below still runs.
						if(arThumb != null && arThumb.size() > 0) {
							if (getActivity() != null) {
								mHomePagerAdapter = new HomeViewPagerAdapter (getActivity(), arThumb, HomeDemoFragment.this);
								// The loop adapter, not mHomePagerAdapter, is the one attached to
								// the slider.
								HomeLoopPagerAdapter mHomeLoopPagerAdapter = new HomeLoopPagerAdapter(getActivity(), arThumb, mRollViewPager);
								mRollViewPager.setAdapter(mHomeLoopPagerAdapter);
								
								// Picks two adjacent tiles. With 5 items, i = 2 gives j = 3 and i
								// = 4 gives j = 3; with one item both tiles show index 0.
								if (arThumb.size() == 1) {
									i = 0;
									j = 0;
								} else {
									Random rand = new Random();
									i = rand.nextInt(arThumb.size());
									if(i == arThumb.size() - 1) {
										j = i - 1;
									} else {
										j = i + 1;
									}
								}
								
								llTitlePlaylistRandom1.setVisibility(View.VISIBLE);
								llTitlePlaylistRandom2.setVisibility(View.VISIBLE);
								
								tvTitlePlaylistRandom1.setText(arThumb.get(i).get("title"));
								tvTitlePlaylistRandom2.setText(arThumb.get(j).get("title"));
								Utils.loadImageURL(getActivity(), arThumb.get(i).get("bigThumb"), ivThumbnailPlaylistRandom1);
								Utils.loadImageURL(getActivity(), arThumb.get(j).get("bigThumb"), ivThumbnailPlaylistRandom2);
							}	
						} else {
							llSliderPlaylist.setVisibility(View.GONE);
						}
						
						// The channel strip follows only on the first pass, while the cursor is
						// still 0. A retry resets the cursor, so the strip loads again.
						if (indexParentCategory == 0 && arParentCategory.size() > 0) {
							apiGetListChannels();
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
					// A failure here hides the dialog, and no channel or category request follows.
					Log.e("error get home volley", error);
					hideProgressDialog();
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry of the loading chain, called from onCreateView and from btnRetry. It requests the
	 * child nodes of arParentCategory entry 0 and passes either that id alone or the id followed
	 * by its children to apiGetSeriesHome.
	 */
	private void apiGetHome() {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetNodeNavigationDrawer);
			// Filters by the parent id and returns up to 20000 nodes with only id, Rating, parent
			// and Title, in cmsOrder.
			urlBuilder.append(URLEncoder.encode("{\"locale\":\"vi_VN\",\"parent\":\"" + arParentCategory.get(0).get("id") + "\"}", "UTF-8"));
			urlBuilder.append("&limit=20000&fields=");
			urlBuilder.append(URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\"]", "UTF-8"));
			urlBuilder.append("&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"cmsOrder\",1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl get child category", encodeurl);
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				
				@Override
				public void onStart() {
					// The progress dialog opened here is closed by apiGetListChannels, by any
					// failure callback, or once the first category row finishes.
					showProgressDialog();
				}
				
				@Override
				public void onFinish() {
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						JSONArray nodes = jsonObject.getJSONArray("nodes");
						if (nodes.length() == 0) {
							// With no children, a one-element array text is built by hand; an id
							// h1 gives ["h1"].
							String idDoubleQuotes = "[\"" + arParentCategory.get(0).get("id") + "\"]";
							apiGetSeriesHome(idDoubleQuotes);
						} else {
							// The parent id comes first, then each direct child id; deeper levels
							// are not expanded here, unlike checkChildCategory.
							ArrayList<String> child = new ArrayList<>();
							child.add(arParentCategory.get(0).get("id"));
							for (int i = 0; i < nodes.length(); i++) {
								String id = nodes.getJSONObject(i).getString("id");
								child.add(id);
							}
							apiGetSeriesHome(String.valueOf(Utils.insertQuoteArray(child)));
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
					Log.e("error get child category volley", error);
					hideProgressDialog();
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads all channels and passes them to apiGetNewSpotlight, which builds the slider from
	 * programmes on those channels. On failure only an alert is shown and nothing else is
	 * requested.
	 */
	private void apiGetChannelList() {
		ChannelApi.getListChannels("", new ChannelListener() {

			@Override
			public void onChannelStart() {
			}

			@Override
			public void onChannelSuccess(List<Service> channelArr) {
				arChannel = channelArr;
				apiGetNewSpotlight(arChannel);
			}

			@Override
			public void onChannelFailure(String errorCode) {
				// Fixed alert text; the chain does not continue from this failure.
				Utils.showAlert(getActivity(), "Lỗi lấy danh sách kênh chương trình");
			}
			
		}, getActivity());
	}
	
	/**
	 * Programme-based slider source. It keeps programmes on the given channels whose end time
	 * falls within the next hour and shows them with a countdown or a running-now label and the
	 * channel logo. The two tiles are picked the same way as in the editorial slider.
	 */
	private void apiGetNewSpotlight(final List<Service> channelArr) {
		StringBuilder urlBuilder;
		try {
			ArrayList<String> arChannelID = new ArrayList<>();
			for(int i = 0; i < channelArr.size(); i++) {
				// One main channel id per channel, in list order; indexChannel later records
				// positions in this same channelArr.
				arChannelID.add(channelArr.get(i).getTechnical().getMainChannelId());
			}
			arChannelID = Utils.insertQuoteArray(arChannelID);
			// Epoch seconds for now and now plus one hour; now = 1000 gives 4600. The filter keeps
			// programmes whose period.end is strictly between the two.
			String currentTime = String.valueOf((System.currentTimeMillis() / 1000));
			String endTime = String.valueOf(((System.currentTimeMillis() + (1000 * 60 * 60)) / 1000));
			urlBuilder = new StringBuilder(ServiceUrl.GetProgrammes);
			urlBuilder.append(URLEncoder.encode("{\"serviceRef\":{\"$in\":" + arChannelID + "},\"period.end\":{\"$gt\":" + currentTime + ",\"$lt\":" + endTime + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			// At most 50 programmes, with no sort parameter given.
			urlBuilder.append("&limit=50&fields=[]");
			String encodeUrl = urlBuilder.toString();
			EPGLog.v("encodeUrl spotlight", encodeUrl);
			arThumb = new ArrayList<>();
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				
				@Override
				public void onStart() {
					showProgressDialog();
				}
				
				@Override
				public void onFinish() {	
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("programmes");
						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonObjItem = jsonArray.getJSONObject(i);
							String id = jsonObjItem.getString("id");
							String serviceRef = jsonObjItem.getString("serviceRef");
							String title = jsonObjItem.getString("title");
							// The description read here is always overwritten below by the time
							// label.
							String description = "", thumb = "", bigThumb = "";
							
							if(jsonObjItem.has("Description")) {
								description = jsonObjItem.getString("Description");
							}
							
							if(jsonObjItem.has("PromoImages")) {
								JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
								bigThumb = jsonArrImage.getString(0);
								thumb = jsonArrImage.getString(0);
							}
							
							long currentTime = System.currentTimeMillis() / 1000;
							long startEpoch = jsonObjItem.getJSONObject("period").getLong("start");
							long timestamp;
							// timestamp is the number of seconds until the start. timeHour holds
							// whole hours and timeSecond the leftover minutes: 5000 s gives 1 hour
							// and 83 - 60 = 23 minutes. Under an hour only minutes show; a
							// programme that has already started gets R.string.timeStatus.
							if (currentTime < startEpoch) {
								timestamp = startEpoch - currentTime;
								int timeHour = (int) timestamp / 3600;
								int timeSecond = (int) (timestamp / 60 - (timestamp / 3600 * 60));
								if (timeHour > 0) {
									description = "Còn " + Integer.toString(timeHour) + " giờ " + Integer.toString(timeSecond) + " phút";
								} else {
									description = "Còn " + Integer.toString(timeSecond) + " phút";
								}
							} else {
								description = getString(R.string.timeStatus);
							}
							
							ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, jsonObjItem.has("ProgramId"), isTablet);								
							HashMap<String, String> m = new HashMap<>();
							m.put("id", id);
							m.put("title", title);
							m.put("description", description);
							m.put("thumb", thumb);
							m.put("bigThumb", bigThumb);
							m.put("width", String.valueOf(arDimenCover.get(0)));
							m.put("height", String.valueOf(arDimenCover.get(1)));
							m.put("seriesRef", "");
							// Finds the programme's channel by its main id to attach the first
							// promo image as logo and the channel's position as indexChannel. A
							// programme with no matching channel gets neither key.
							for (int j = 0; j < channelArr.size(); j++) {
								if(channelArr.get(j).getTechnical().getMainChannelId().equals(serviceRef)) {
									if (!channelArr.get(j).getTechnical().getPromoImages().isEmpty())
										m.put("logo", channelArr.get(j).getTechnical().getPromoImages().get(0));
									m.put("indexChannel", j+"");
									break;
								}
							}
							arThumb.add(m);
						}
						
						// Same adjacent-tile pick as in apiGetListItemCategoryHome; no adapter is
						// set on the slider here.
						if(arThumb != null && arThumb.size() > 0) {
							if (getActivity() != null) {
								mHomePagerAdapter = new HomeViewPagerAdapter (getActivity(), arThumb, HomeDemoFragment.this);
								
								if (arThumb.size() == 1) {
									i = 0;
									j = 0;
								} else {
									Random rand = new Random();
									i = rand.nextInt(arThumb.size());
									if(i == arThumb.size() - 1) {
										j = i - 1;
									} else {
										j = i + 1;
									}
								}
								
								llTitlePlaylistRandom1.setVisibility(View.VISIBLE);
								llTitlePlaylistRandom2.setVisibility(View.VISIBLE);
								tvTitlePlaylistRandom1.setText(arThumb.get(i).get("title"));
								tvTitlePlaylistRandom2.setText(arThumb.get(j).get("title"));
								Utils.loadImageURL(getActivity(), arThumb.get(i).get("bigThumb"), ivThumbnailPlaylistRandom1);
								Utils.loadImageURL(getActivity(), arThumb.get(i).get("logo"), ivLogoChannelRandom1);
								tvTimestampRandom1.setText(arThumb.get(i).get("description"));
								
								// The running-now label is recognised by comparing the text with
								// the same string resource, and is then drawn red.
								if (tvTimestampRandom1.getText().equals(getString(R.string.timeStatus))) {
									tvTimestampRandom1.setTextColor(getResources().getColor(R.color.redColor));
								}
								
								Utils.loadImageURL(getActivity(), arThumb.get(j).get("bigThumb"), ivThumbnailPlaylistRandom2);
								Utils.loadImageURL(getActivity(), arThumb.get(j).get("logo"), ivLogoChannelRandom2);
								tvTimestampRandom2.setText(arThumb.get(j).get("description"));
								
								if (tvTimestampRandom2.getText().equals(getString(R.string.timeStatus))) {
									tvTimestampRandom2.setTextColor(getResources().getColor(R.color.redColor));
								}
							}	
						} else {
							llSliderPlaylist.setVisibility(View.GONE);
						}
						
						// With a token, the recently-watched strip loads next; without one, the
						// chain jumps straight to category row 1.
						if (indexParentCategory == 0 && arParentCategory.size() > 0) {
							if(EPGApplication.token != null && !EPGApplication.token.isEmpty()) {
								apiGetUAV();
							} else {
								indexParentCategory = 1;
								apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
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
					Log.e("error get home volley", error);
					hideProgressDialog();
				}
			};
			AsyncHttpClientApi.getApi(encodeUrl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void apiGetEventSpotlight(String url) {
		long epoch = System.currentTimeMillis() / 1000;
	}
	
	public void apiGetNodeNavigationDrawer() {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetNodeNavigationDrawer);
			urlBuilder.append(URLEncoder.encode("{\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&fields=");
			urlBuilder.append(URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\"]", "UTF-8"));
			urlBuilder.append("&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"title\",1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			final ArrayList<HashMap<String, String>> arNode = new ArrayList<>();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts one category row; id belongs to arParentCategory at indexParentCategory. It requests
	 * that node's children with PrivateMetadata and drops those with notapp == 1. The rest, with
	 * the parent first, go to checkChildCategory; with no children the parent id alone goes to
	 * apiGetSeriesCategory.
	 */
	private void apiGetChildCategory(String id) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetNodeNavigationDrawer);
			urlBuilder.append(URLEncoder.encode("{\"locale\":\"vi_VN\",\"parent\":\"" + id + "\"}", "UTF-8"));
			urlBuilder.append("&limit=20000&fields=");
			urlBuilder.append(URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\",\"PrivateMetadata\"]", "UTF-8"));
			urlBuilder.append("&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"cmsOrder\",1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl get child category", encodeurl);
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
						JSONArray nodes = jsonObject.getJSONArray("nodes");
						if (nodes.length() == 0) {
							// One-element array text built by hand, as in apiGetHome.
							String idDoubleQuotes = "[\"" + id + "\"]";
							apiGetSeriesCategory(idDoubleQuotes);
						} else {
							ArrayList<String> child = new ArrayList<>();
							child.add(id);
							for (int i = 0; i < nodes.length(); i++) {
								JSONObject node = nodes.getJSONObject(i);
								String PrivateMetadata = null;
								if(node.has("PrivateMetadata")){
									PrivateMetadata = node.getString("PrivateMetadata");	
								} 
								boolean isNotApp = false;
								// notapp defaults to 0 when the key is absent. A node whose
								// metadata does not parse sends the whole response to the catch
								// below, which requests nothing further.
								if(PrivateMetadata!= null) {
										JSONObject jsonObjPrivateMeta = new JSONObject(PrivateMetadata);
										int notapp = jsonObjPrivateMeta.has("notapp") ? jsonObjPrivateMeta.getInt("notapp") : 0;
										if(notapp == 1) {
											isNotApp = true;
										}
								}
								if(!isNotApp) {
									String nodeId = node.getString("id");
									child.add(nodeId);
								}
							}
							checkChildCategory(child);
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
					// The dialog is hidden here, but indexParentCategory stays where it was and no
					// later category is requested.
					Log.e("error get child category volley", error);
					hideProgressDialog();
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expands the given ids through the app-wide node table EPGApplication.arNode, up to three
	 * levels below each id. It sends the descendants found to apiGetSeriesCategory, or the ids
	 * themselves when none are found.
	 */
	private void checkChildCategory(ArrayList<String> child) {
		ArrayList<String> arCategoryIDChild = new ArrayList<>();
		for (int i = 0; i < child.size(); i++) {
			for (int j = 0; j < EPGApplication.arNode.size(); j++) {
				// Level 1 is the nodes whose parent is child[i]; levels 2 and 3 follow from each
				// node found, and the starting ids are not added. For child [P, C], where C's
				// parent is P and G's parent is C, the result is [C, G, G]. Every arNode entry
				// needs a non-null "parent".
				if (EPGApplication.arNode.get(j).get("parent").equals(child.get(i))) {
					arCategoryIDChild.add(EPGApplication.arNode.get(j).get("id"));

					for (int k = 0; k < EPGApplication.arNode.size(); k++) {
						if (EPGApplication.arNode.get(k).get("parent").equals(EPGApplication.arNode.get(j).get("id"))) {
							arCategoryIDChild.add(EPGApplication.arNode.get(k).get("id"));
							for (int l = 0; l < EPGApplication.arNode.size(); l++) {
								if (EPGApplication.arNode.get(l).get("parent").equals(EPGApplication.arNode.get(k).get("id"))) {
									arCategoryIDChild.add(EPGApplication.arNode.get(l).get("id"));
								}
							}
						}
					}
				}
			}
		}
		
		// An empty expansion means none of the ids is a parent in arNode, so the original ids are
		// queried instead.
		if (arCategoryIDChild.size() == 0) {
			apiGetSeriesCategory(String.valueOf(Utils.insertQuoteArray(child)));
		} else {
			EPGLog.v("arCategoryIDChild", String.valueOf(arCategoryIDChild));
			apiGetSeriesCategory(String.valueOf(Utils.insertQuoteArray(arCategoryIDChild)));
		}
	}
	
	/**
	 * Category series stage: same filters as apiGetSeriesHome with a limit of 25, sized with the
	 * parent's layout. Unreadable JSON, like a failed request, moves on without series.
	 */
	private void apiGetSeriesCategory(String id) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetEditorials);
			urlBuilder.append(URLEncoder.encode("{\"editorial.seriesRef\":{\"$gt\":\"\"},\"editorial.episodeNumber\":1,\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=25&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl series item", encodeurl);
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				// Cleared at the start of each success. The seriesRef list is built anew for each
				// response.
				final ArrayList<HashMap<String, String>> arSeries = new ArrayList<>();

				@Override
				public void onStart() {
					
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						arSeries.clear();
						ArrayList<String> arSeriesRef = new ArrayList<>();
						JSONArray jsonArEditorial = jsonObject.getJSONArray("editorials");
						if(jsonArEditorial != null && jsonArEditorial.length() > 0) {
							for (int i = 0; i < jsonArEditorial.length(); i++) {
								JSONObject series = jsonArEditorial.getJSONObject(i);
								String id = series.getString("id");
								String title = series.getString("Title");
								String thumb = "", description = null;
								/* Get layout */
								int layout = 0;
								// The layout number comes from the current category's
								// privateMetadata JSON; a missing map value or a missing layout
								// key gives 0. It is read again for each editorial with the same
								// result.
								if(arParentCategory.get(indexParentCategory).get("privateMetadata") != null) {
									JSONObject jsonLayout = new JSONObject(arParentCategory.get(indexParentCategory).get("privateMetadata"));
									if(jsonLayout.has("layout")) {
										layout = jsonLayout.getInt("layout");
									} else {
										layout = 0;
									}
								}
								
								if (series.has("PromoImages")) {
									JSONArray jsonArrImage = series.getJSONArray("PromoImages");
									// Only the poster thumb is set here; category rows use no
									// bigThumb.
									thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;

								} else {
									thumb = Const.urlCoverNull;
								}
								String seriesRef = series.getString("seriesRef");

								arSeriesRef.add(seriesRef);

								// Sized by the category's layout, as a non-catch-up item.
								ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, layout, false, isTablet);
								int episodeNumber = series.getInt("episodeNumber");
								if(episodeNumber == 1) {
									HashMap<String, String> m = new HashMap<>();
									m.put("id", id);
									m.put("title", title);
									m.put("width", String.valueOf(arDimenCover.get(0)));
									m.put("height", String.valueOf(arDimenCover.get(1)));
									m.put("seriesRef", seriesRef);
									// description stays null for series entries.
									m.put("description", description);
									arSeries.add(m);
								}

							}
							// id is again the node-array parameter, carried on to the image stage.
							apiGetSeriesImageCategory(id, String.valueOf(Utils.insertQuoteArray(arSeriesRef)), arSeries);
						} else {
							apiGetListItemCategory(id, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						apiGetListItemCategory(id, null);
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
					Log.e("error series volley", error);
					apiGetListItemCategory(id, null);
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Category version of the series image stage. It sets only thumb on each arSeries map whose
	 * seriesRef matches a returned series id, then always continues to apiGetListItemCategory; a
	 * failure continues without series.
	 */
	private void apiGetSeriesImageCategory(String id, String idSeriesRef, final ArrayList<HashMap<String, String>> arSeries) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetSeries);
			urlBuilder.append(URLEncoder.encode("{\"id\":{\"$in\":" + idSeriesRef + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=" + Integer.MAX_VALUE + "&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl series image item category", encodeurl);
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
						JSONArray series = jsonObject.getJSONArray("series");
						for (int i = 0; i < series.length(); i++) {
							JSONObject seriesItem = series.getJSONObject(i);
							String id = seriesItem.getString("id");
							String thumb = "";
							if (seriesItem.has("PromoImages")) {
								JSONArray jsonArrImage = seriesItem.getJSONArray("PromoImages");
								thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
							} else {
								thumb = Const.urlCoverNull;
							}

							for (int j = 0; j < arSeries.size(); j++) {
								if (id.equals(arSeries.get(j).get("seriesRef"))) {
									arSeries.get(j).put("thumb", thumb);
									break;
								}
							}

						}
						// id is the node-array parameter; the loop's id was scoped to the loop
						// body.
						apiGetListItemCategory(id, arSeries);
					} catch (JSONException e) {
						e.printStackTrace();
						apiGetListItemCategory(id, null);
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
					EPGLog.e("error series images category", error);
					apiGetListItemCategory(id, null);
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one category row. It loads up to 20 standalone editorials in the nodes, picks thumb
	 * and caption by the category layout and the catch-up flag, drops items marked notdisplay, and
	 * puts the series first. It appends a clickable title bar and a horizontal list to listLayout,
	 * then advances indexParentCategory to the next category.
	 */
	private void apiGetListItemCategory(final String id, final ArrayList<HashMap<String, String>> arSeries) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetEditorials);
			urlBuilder.append(URLEncoder.encode("{\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.seriesRef\":{\"$in\":[null,\"\"]},\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=20&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encodeurl category item", encodeurl);
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				JSONArray jsonArray = null;
				// This arThumb shadows the fragment field, so each row's click handler reads its
				// own list.
				ArrayList<HashMap<String, String>> arThumb;
				boolean isCatchup = false;
				ArrayList<Integer> arDimenCover;
				HomeRecyclerAdapter adapter;
				int thumbWidth, height;
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {	
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					
					try {
						arThumb = new ArrayList<>();
						arThumb.clear();
						jsonArray = jsonObject.getJSONArray("editorials");
						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonObjItem = jsonArray.getJSONObject(i);
							String id = jsonObjItem.getString("id");
							String title = jsonObjItem.getString("Title");
							String thumb = "", desc = null;
							
							// A ProgramId marks a catch-up item, which uses a full image address
							// and gets a start-to-end caption from Utils.convertDateToString when
							// both dates are present, or an empty caption otherwise.
							if(jsonObjItem.has("ProgramId")) {
								isCatchup = true;
							} else {
								isCatchup = false;
							}
							/* Get layout */
							int layout = 0;
							// Same layout lookup as in apiGetSeriesCategory; a missing map value
							// gives 0.
							if(arParentCategory.get(indexParentCategory).get("privateMetadata") != null) {
								JSONObject jsonLayout = new JSONObject(arParentCategory.get(indexParentCategory).get("privateMetadata"));
								if(jsonLayout.has("layout")) {
									layout = jsonLayout.getInt("layout");
								} else {
									layout = 0;
								}
							}

							if(jsonObjItem.has("PromoImages")) {
								JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
								// Layout 1 uses the poster image for every item, including
								// catch-up. Layout 2 uses the plain cover for non-catch-up items.
								// Any other layout uses the poster for non-catch-up items.
								// Catch-up items outside layout 1 use the raw image and the date
								// caption.
								if(layout == 1) {
									thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
								} else if(layout == 2) {
									if(!isCatchup) {
										thumb = Const.urlCover + jsonArrImage.getString(0);
									} else {
										thumb = jsonArrImage.getString(0);
										if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
											desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
										} else {
											desc = "";
										}
									}
								} else {
									if(!isCatchup) {
										thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
									} else {
										thumb = jsonArrImage.getString(0);
										if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
											desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
										} else {
											desc = "";
										}
									}									
								}
							} else {
								thumb = Const.urlCoverNull;
							}
							
							// The size depends on both layout and catch-up, but the row height
							// later comes from the first item only.
							arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, layout, isCatchup, isTablet);
							String PrivateMetadata = "";
							if(jsonObjItem.has("PrivateMetadata")){
								PrivateMetadata = jsonObjItem.getString("PrivateMetadata");	
							} 
							
							boolean isNotDisplay = false;
							// notdisplay == 1 hides the item, and an absent key counts as 0.
							// Metadata that does not parse is only logged, and the item is kept.
							if(PrivateMetadata!= null && !PrivateMetadata.equals("")) {
								try {
									JSONObject jsonObjPrivateMetadata = new JSONObject(PrivateMetadata);
									int notdisplay = jsonObjPrivateMetadata.has("notdisplay") ? jsonObjPrivateMetadata.getInt("notdisplay") : 0;
									if(notdisplay == 1) {
										isNotDisplay = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							if(!isNotDisplay) {								
								HashMap<String, String> m = new HashMap<>();
								m.put("id", id);
								m.put("title", title);
								m.put("thumb", thumb);
								m.put("width", String.valueOf(arDimenCover.get(0)));
								m.put("height", String.valueOf(arDimenCover.get(1)));
								m.put("seriesRef", "");
								m.put("description", desc);
								arThumb.add(m);
							}
						}
						// Series are prepended walking backwards, so they keep their order: [S1,
						// S2] gives [S1, S2, items…]. The home stage walks forwards and reverses
						// them.
						if (arSeries != null) {
							for (int i = arSeries.size() - 1; i >= 0; i--) {
								arThumb.add(0, arSeries.get(i));
							}
						}
						EPGLog.v("arThumb", String.valueOf(arThumb));
						// Nothing is drawn for an empty row or a detached fragment, but the cursor
						// below still advances.
						if (getActivity() != null && arThumb.size() > 0) {
							EPGLog.i("Fragment is added to Activity", "true");
							RelativeLayout rltCategory = new RelativeLayout(getActivity());
							LinearLayout llCategory = new LinearLayout(getActivity());
							llCategory.setOrientation(LinearLayout.HORIZONTAL);
							llCategory.setGravity(Gravity.CENTER);
							LinearLayout llShowAll = new LinearLayout(getActivity());
							llShowAll.setOrientation(LinearLayout.HORIZONTAL);
							TextView tvTitleList = new TextView(getActivity());
							tvTitleList.setTextColor(getResources().getColor(R.color.white));
							// Text sizes are given in pixels, read from dimension resources.
							tvTitleList.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.tvTitleCategorySize));
							tvTitleList.setAllCaps(false);
							
							TextView tvShowAll = new TextView(getActivity());
							tvShowAll.setTextColor(getResources().getColor(R.color.white));
							tvShowAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.tvShowAllCategorySize));
							tvShowAll.setAllCaps(false);
							tvShowAll.setText("Tất cả >");
							
							LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsTitle.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
							paramsTitle.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
							paramsTitle.bottomMargin = (int) Utils.convertDpToPixel(0, getActivity());
							paramsTitle.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());
							paramsTitle.gravity = Gravity.CENTER_VERTICAL;
							// rltCategory and llCategory share this one margins object.
							rltCategory.setLayoutParams(paramsTitle);
							llCategory.setLayoutParams(paramsTitle);
							// Title of the category the cursor points at while this response is
							// handled.
							tvTitleList.setText(arParentCategory.get(indexParentCategory).get("title"));
							ImageView ivLogo = new ImageView(getActivity());
							RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams((int) (getResources().getDimension(R.dimen.btn_show_all_width) / getResources().getDisplayMetrics().density), (int) (getResources().getDimension(R.dimen.btn_show_all_height) / getResources().getDisplayMetrics().density));
							ivLogo.setLayoutParams(paramsImage);
							ivLogo.setImageResource(R.drawable.btn_more);
							
							// The tag is read back at click time instead of indexParentCategory,
							// which has moved on to a later category by then.
							ArrayList<String> arTag = new ArrayList<>();
							arTag.add(arParentCategory.get(indexParentCategory).get("id"));
							arTag.add(arParentCategory.get(indexParentCategory).get("title"));
							llCategory.setTag(arTag);
							llCategory.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tag holds [category id, category title], set just above.
									// The id is passed on under the key "dorsafen".
									ArrayList<String> arGetTag = (ArrayList<String>) v.getTag();
									
									Bundle bundle = new Bundle();
									CategoryFragment fragment = new CategoryFragment();
									bundle.putString("dorsafen", arGetTag.get(0));
									bundle.putString(Const.TAG_CATEGORY, arGetTag.get(1));
									fragment.setArguments(bundle);
									FragmentManager fragmentManager = getFragmentManager();
									// The category page is added on top and the home fragment is
									// hidden rather than replaced. The back stack entry therefore
									// brings back the rows that were already built.
									fragmentManager.beginTransaction().add(R.id.container, fragment, "fragment").hide(HomeDemoFragment.this).addToBackStack("fragment").commit();	
									
									// Tracking event labelled with the category title from the
									// tag.
									EPGApplication.getInstance().trackEvent(Const.CATEGORY_BROWSE, Const.ACTION_CATEGORY, arGetTag.get(1));
								}
							});

							llCategory.addView(tvTitleList);
							llCategory.addView(ivLogo);
							listLayout.addView(llCategory);
							
							RelativeLayout.LayoutParams paramsShowAll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							paramsShowAll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							paramsShowAll.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
							paramsShowAll.bottomMargin = (int) Utils.convertDpToPixel(5, getActivity());
							llShowAll.setLayoutParams(paramsShowAll);
							llShowAll.addView(tvShowAll);
							
							// The row height is the first item's stored height; when series are
							// present, the first series entry supplies it.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									Integer.parseInt(arThumb.get(0).get("height")));
							
							params.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
							params.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
							params.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
							params.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());

							/** ------ LIST VIEW HORIZONTAL ------ **/
							RecyclerView horRecycleView = new RecyclerView(getActivity());
							LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
							horRecycleView.setLayoutManager(mLayoutManager);
							horRecycleView.setLayoutParams(params);
							horRecycleView.setHasFixedSize(true);
							adapter = new HomeRecyclerAdapter(getActivity(), arThumb, thumbWidth, height);
							horRecycleView.setAdapter(adapter);
							listLayout.addView(horRecycleView);
							
							// The item position maps straight to this row's list. The detail
							// screen gets the whole row as its playlist, and
							// REQUESTCODE_RECENTLYVIEW makes onActivityResult refresh the
							// recently-watched strip on RESULT_OK.
							horRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									Intent i = new Intent(getActivity(), VodDetailActivity.class);
									i.putExtra("id", arThumb.get(position).get("id"));
									i.putExtra("seriesRef", arThumb.get(position).get("seriesRef"));
									i.putExtra("arPlaylist",arThumb);
									startActivityForResult(i, Const.REQUESTCODE_RECENTLYVIEW);
								}
							}));
						}
						
					
						// Advances after each successful parse, whether a row was drawn or not.
						// Reaching 2 means category row 1 is done, so the progress dialog opened
						// by apiGetHome closes.
						indexParentCategory += 1;
						
						if (indexParentCategory == 2) {
							hideProgressDialog();
						}
						
						// Moves to the next category while any remain; the last category ends the
						// chain.
						if (indexParentCategory < arParentCategory.size()) {
							apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
						}
						
					} catch (JSONException e) {
						// A parse error leaves the cursor where it was and requests nothing more.
						e.printStackTrace();
						EPGLog.e("errorrrrrrrrrrrrrrrrrrrrr", String.valueOf(e));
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
					Log.e("error get list item category volley", error);
					hideProgressDialog();
					// A failed request skips this category but still moves on to the next one.
					indexParentCategory += 1;
					if (indexParentCategory < arParentCategory.size()) {
						apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
					}
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads channels for the channel strip and keeps only the active ones. It then continues the
	 * chain to the recently-watched strip (with a token) or to category row 1. A failure continues
	 * the chain in the same way.
	 */
	private void apiGetListChannels() {
		ChannelApi.getListChannels("", new ChannelListener() {

			@Override
			public void onChannelStart() {
			}

			@Override
			public void onChannelSuccess(List<Service> channelArr) {
				// The progress dialog started in apiGetHome closes here, before any category row
				// loads.
				hideProgressDialog();
				if(channelArr != null && channelArr.size() > 0) {
					List<Service> channelArrCheck = new ArrayList<>();
					for(int i = 0; i < channelArr.size(); i++) {
						if(channelArr.get(i).getTechnical().getActive()) {
							channelArrCheck.add(channelArr.get(i));
						}
					}
					
					if(getActivity() != null) {
						tvChannel.setVisibility(View.VISIBLE);
				
						// getDimenChannel returns [item width, item height]; the height also sets
						// the strip height.
						ArrayList<Integer> arDimenChannel = Utils.getDimenChannel(screenWidth, screenHeight);
						LinearLayout.LayoutParams paramsRecyclerView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, arDimenChannel.get(1));
						paramsRecyclerView.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
						paramsRecyclerView.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
						paramsRecyclerView.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
						paramsRecyclerView.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
						recyclerViewChannelList.setLayoutManager(mLayoutManager);
						recyclerViewChannelList.setLayoutParams(paramsRecyclerView);
						recyclerViewChannelList.setHasFixedSize(true);
						recyclerViewChannelList.setVisibility(View.VISIBLE);
						// This local shadows the static recentlyAdapter field. The fragment is
						// passed as click listener, and onClick treats any view tagged with a
						// Service as a channel click.
						RecyclerViewChannelListAdapter recentlyAdapter = new RecyclerViewChannelListAdapter(getActivity(), channelArrCheck, arDimenChannel.get(0), arDimenChannel.get(1), HomeDemoFragment.this);
						recyclerViewChannelList.setAdapter(recentlyAdapter);
					}
				}
				
				if(EPGApplication.token != null && !EPGApplication.token.isEmpty()) {
					apiGetUAV();
				} else if (arParentCategory.size() > 1) {
					indexParentCategory = 1;
					apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
				}
			}

			@Override
			public void onChannelFailure(String errorCode) {
				hideProgressDialog();
				if(EPGApplication.token != null && !EPGApplication.token.isEmpty()) {
					apiGetUAV();
				} else if (arParentCategory.size() > 1) {
					indexParentCategory = 1;
					apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
				}
			}
			
		}, getActivity());
	}
	
	/**
	 * Reads the user's preference list and takes the RECENTLY_WATCHED entry. It requests the
	 * editorials of that entry's items of type "2"; with none, it hides the strip and starts
	 * category row 1.
	 */
	private void apiGetRecentlyViewList(String accountUID, String userUID, String token) {
		arFavorite.clear();
		arRecentlyViewID.clear();
		indexRecentlyView = 0;
		
		PreferenceServiceListener listener = new PreferenceServiceListener() {

			@Override
			public void onSuccess(String resultCode, JSONArray result) {
				try {
					ArrayList<String> listRecentlyViewID = new ArrayList<>();
					if(result.length() > 0) {
						String paramName;
						for(int i = 0; i < result.length(); i++) {
							JSONObject resultListItem = result.getJSONObject(i);
							paramName = resultListItem.getString("paramName");
							if(paramName.equals("RECENTLY_WATCHED")) {
								String paramValue = resultListItem.getString("paramValue");
								// paramValue is itself a JSON array text of {cId, cT} objects; cId
								// is used as the editorial id and cT as the type.
								JSONArray jsonArRecentlyViewList = new JSONArray(paramValue);
								if(jsonArRecentlyViewList.length() > 0) {
									for(int j = 0; j < jsonArRecentlyViewList.length(); j++) {
										JSONObject jsonObjRecentlyViewItem = jsonArRecentlyViewList.getJSONObject(j);
										String id = jsonObjRecentlyViewItem.getString("cId");
										String type = jsonObjRecentlyViewItem.getString("cT");
										
										// Only entries with type "2" are kept, in stored order,
										// and that order is restored after the item request.
										if(type.equals("2")) {
											HashMap<String, String> hm = new HashMap<>();
											hm.put(Const.RECENTLYVIEW_ID, id);
											hm.put(Const.RECENTLYVIEW_TYPE, type);
											arRecentlyViewID.add(hm);
											
											listRecentlyViewID.add(id);
										}	
									}
								}
							}
						}
					}
					
					if(arRecentlyViewID.size() > 0) {
						// The type passed on is that of the first kept entry, which is "2" for
						// every kept entry.
						apiGetRecentlyViewItem(String.valueOf(Utils.insertQuoteArray(listRecentlyViewID)), arRecentlyViewID.get(0).get(Const.RECENTLYVIEW_TYPE), listRecentlyViewID);	
					} else {
						hideProgressDialog();
						recyclerViewRecentlyView.setVisibility(View.GONE);
						// Category rows start from here only if the chain is still at 0.
						if (indexParentCategory == 0 && arParentCategory.size() > 0) {
							indexParentCategory = 1;
							apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String resultCode, int result) {
			}

			@Override
			public void onError(String errorCode) {
				Log.e("error get recentlyview volley", errorCode);
				recyclerViewRecentlyView.setVisibility(View.GONE);
				if (indexParentCategory == 0 && arParentCategory.size() > 0) {
					indexParentCategory = 1;
					apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
				}
			}
		};
		PreferenceServiceApi.apiGetList(accountUID, userUID, token, listener, getActivity());
	}
	
	/**
	 * Loads the editorials for the recently-watched ids and builds one display map per item. It
	 * reorders them to match listRecentlyViewID, shows the strip, and then starts category row 1
	 * if the chain is still at 0.
	 */
	public void apiGetRecentlyViewItem(String id, final String type, final ArrayList<String> listRecentlyViewID) {
		StringBuilder urlBuilder;
		try {
			urlBuilder = new StringBuilder(ServiceUrl.GetEditorials);
			// Filters by editorial id, visibility and rating, sorted by availability start; the
			// reordering below replaces that order.
			urlBuilder.append(URLEncoder.encode("{\"editorial.id\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));
			urlBuilder.append("&limit=9999&fields=[]&sort=");
			urlBuilder.append(URLEncoder.encode("[[\"voditem.period.start\",-1]]", "UTF-8"));
			String encodeurl = urlBuilder.toString();
			EPGLog.v("encode url favorite item", encodeurl);
			AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
				ArrayList<HashMap<String, String>> arRecentlyView, arRecentlyViewTemp;
				int thumbWidth, height;
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					arRecentlyView = new ArrayList<>();
					arRecentlyView.clear();
					arRecentlyViewTemp = new ArrayList<>();
					arRecentlyViewTemp.clear();

					try {
						JSONArray jsonArray = jsonObject.getJSONArray("editorials");
						if(jsonArray.length() > 0) {
							for(int i = 0; i < jsonArray.length(); i++) {
								String id, title, thumb = "", description = null;
								JSONObject jsonObjItem = jsonArray.getJSONObject(i);
								id = jsonObjItem.getString("id");
								title = jsonObjItem.getString("Title");
								if(jsonObjItem.has("PromoImages")) {
									JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
									// Non-catch-up items use the cover base plus the image name,
									// and items with an episodeNumber get it appended to the
									// title. Catch-up items use the raw image and a start-to-end
									// description.
									if(!jsonObjItem.has("ProgramId")) {
										thumb = Const.urlCover + jsonArrImage.getString(0);
										if(jsonObjItem.has("episodeNumber")) {
											title = jsonObjItem.getString("Title") + " - Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
											thumb = Const.urlCover + jsonArrImage.getString(0);
										}
									} else {
										thumb = jsonArrImage.getString(0);
										if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
											description = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
										} else {
											description = "";
										}
									}
									
								} else {
									thumb = Const.urlCoverNull;
								}
								// Size tiers by screen pixels: below 1000 in both dimensions gives
								// 234×150; below 1700 wide and 1776 high gives 330×212 on tablets
								// or 440×283 otherwise. Below 2200 both ways gives 498×320 or
								// 700×450, and anything larger gives 778×500. A 1080×1920 phone
								// fails the 1776 test, so it gets 700×450.
								if (screenHeight < 2200 && screenWidth < 2200) {
									if(screenHeight < 1776 && screenWidth < 1700) {
										if(screenHeight < 1000 && screenWidth < 1000) {
											thumbWidth = 234;
											height = 150;
										} else {
											if (isTablet) {
												thumbWidth = 330;
												height = 212;
											} else {
												thumbWidth = 440;
												height = 283;
											}
										}
									} else {
										if (isTablet) {
											thumbWidth = 498;
											height = 320;
										} else {
											thumbWidth = 700;
											height = 450;
										}
									}
								} else {
									thumbWidth = 778;
									height = 500;
								}
								HashMap<String, String> m = new HashMap<>();
								m.put("id", id);
								m.put("title", title);
								m.put("thumb", thumb);
								m.put("width", String.valueOf(thumbWidth));
								m.put("height", String.valueOf(height));
								m.put("seriesRef", "");
								m.put("description", description);
								m.put(Const.RECENTLYVIEW_TYPE, type);
								arRecentlyViewTemp.add(m);
							}
							EPGLog.v("listRecentlyViewID", String.valueOf(listRecentlyViewID));
							EPGLog.v("arRecentlyViewTemp", String.valueOf(arRecentlyViewTemp));	
							// Rebuilds the list in stored order: ids [B, A] with a response [A, B]
							// give [B, A]. Ids the server did not return are skipped, and only the
							// first match is taken for each id.
							for(int j = 0; j < listRecentlyViewID.size(); j++) {
								for(int k = 0; k < arRecentlyViewTemp.size(); k++) {
									if(arRecentlyViewTemp.get(k).get("id").equals(listRecentlyViewID.get(j))) {
										arRecentlyView.add(arRecentlyViewTemp.get(k));
										break;
									}
								}
							}
						}
						
						if (getActivity() != null) {
							if (arRecentlyView != null && arRecentlyView.size() > 0) {
								tvRecentlyView.setVisibility(View.VISIBLE);
								// The strip height is the tier height, which is the same for every
								// item on a given screen.
								LinearLayout.LayoutParams paramsRecyclerView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
								paramsRecyclerView.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
								paramsRecyclerView.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
								paramsRecyclerView.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
								paramsRecyclerView.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());

								LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
								recyclerViewRecentlyView.setLayoutManager(mLayoutManager);
								recyclerViewRecentlyView.setLayoutParams(paramsRecyclerView);
								recyclerViewRecentlyView.setHasFixedSize(true);
								recyclerViewRecentlyView.setVisibility(View.VISIBLE);
								RecycleAdapter recentlyAdapter = new RecycleAdapter(getActivity(), arRecentlyView);
								recyclerViewRecentlyView.setAdapter(recentlyAdapter);
							}
							
							if (indexParentCategory == 0 && arParentCategory.size() > 0) {
								indexParentCategory = 1;
								apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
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
					EPGLog.e(Const.TAG_LOG_RECENTYLIST, error);
					hideProgressDialog();
					// A failed item request shows the error page, and the chain stops here.
					viewFlipper.setDisplayedChild(1);
				}
			};
			AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the recently-watched list for the account and token and builds a display map per item,
	 * using the same size tiers as apiGetRecentlyViewItem. It shows the strip and starts category
	 * row 1 on the first pass. Also called after returning from a detail screen to refresh the
	 * strip.
	 */
	private void apiGetUAV() {
		UAVListener uavListener = new UAVListener() {
			ArrayList<HashMap<String, String>> arRecentlyView;
			int thumbWidth, height;
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				arRecentlyView = new ArrayList<>();
				arRecentlyView.clear();
				try {
					// success is read as a string and compared with "true"; any other value hides
					// the strip.
					String success = jsonObject.getString("success");
					if(success.equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						if(data.length() > 0) {
							String id, technicalId, title, thumb = "", description = null;
							for(int i = 0; i < data.length(); i++) {
								JSONObject jsonObjItem = data.getJSONObject(i);
								// editorialID becomes the map's id for opening the item, and the
								// service's own id is kept as technicalId.
								id = jsonObjItem.getString("editorialID");
								technicalId = jsonObjItem.getString("id");
								title = jsonObjItem.getString("title");
								if(jsonObjItem.has("image")) {
									thumb = jsonObjItem.getString("image");
									// An empty episodeNumber string means no episode; any other
									// value is read as an int and appended to the title.
									if(!jsonObjItem.getString("episodeNumber").equals("")) {
										title = jsonObjItem.getString("title") + " - Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
									}
								} else {
									thumb = Const.urlCoverNull;
								}
								if (screenHeight < 2200 && screenWidth < 2200) {
									if(screenHeight < 1776 && screenWidth < 1700) {
										if(screenHeight < 1000 && screenWidth < 1000) {
											thumbWidth = 234;
											height = 150;
										} else {
											if (isTablet) {
												thumbWidth = 330;
												height = 212;
											} else {
												thumbWidth = 440;
												height = 283;
											}
										}
									} else {
										if (isTablet) {
											thumbWidth = 498;
											height = 320;
										} else {
											thumbWidth = 700;
											height = 450;
										}
									}
								} else {
									thumbWidth = 778;
									height = 500;
								}
								HashMap<String, String> m = new HashMap<>();
								m.put("id", id);
								m.put("technicalId", technicalId);
								m.put("title", title);
								m.put("thumb", thumb);
								m.put("width", String.valueOf(thumbWidth));
								m.put("height", String.valueOf(height));
								m.put("seriesRef", "");
								m.put("description", description);
								arRecentlyView.add(m);
							}
						}
						
						if (getActivity() != null) {
							if (arRecentlyView != null && arRecentlyView.size() > 0) {
								tvRecentlyView.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams paramsRecyclerView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
								paramsRecyclerView.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
								paramsRecyclerView.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
								paramsRecyclerView.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
								paramsRecyclerView.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());

								LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
								recyclerViewRecentlyView.setLayoutManager(mLayoutManager);
								recyclerViewRecentlyView.setLayoutParams(paramsRecyclerView);
								recyclerViewRecentlyView.setHasFixedSize(true);
								recyclerViewRecentlyView.setVisibility(View.VISIBLE);
								RecycleAdapter recentlyAdapter = new RecycleAdapter(getActivity(), arRecentlyView);
								recyclerViewRecentlyView.setAdapter(recentlyAdapter);
							}
						}
					} else {
						recyclerViewRecentlyView.setVisibility(View.GONE);
					}
					
					// size() > 1 guards get(1). On a later refresh the cursor is no longer 0, so
					// no category row is requested a second time.
					if (indexParentCategory == 0 && arParentCategory.size() > 1) {
						indexParentCategory = 1;
						apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSuccess(int statusCode) {
				
			}
			
			@Override
			public void onFailure(String error) {
				recyclerViewRecentlyView.setVisibility(View.GONE);
				if (indexParentCategory == 0 && arParentCategory.size() > 1) {
					indexParentCategory = 1;
					apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
				}
			}
		};
		UAVApi.apiGetRecentlyList(EPGApplication.accountNumber, EPGApplication.token, uavListener, getActivity());
	}

	/**
	 * Handles three results. The detail screen triggers a recently-watched refresh, sign-in stores
	 * the session and opens the clicked channel if it is allowed, and the pay gate leads to a
	 * transfer status check.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Const.REQUESTCODE_RECENTLYVIEW) {
			if(resultCode == Activity.RESULT_OK) {
				EPGLog.v("Update recently watched", "OK");
				// The refresh needs a non-null token.
				if(EPGApplication.token != null) {	
					apiGetUAV();
				}
			}
		} else if(requestCode == Const.REQUESTCODE_SIGNIN) {
			if(resultCode == Activity.RESULT_OK) {
				// The drawer views are static fields of MainActivityNavigationView and are updated
				// directly from here.
				MainActivityNavigationView.llFacebookInfo.setVisibility(View.VISIBLE);
				MainActivityNavigationView.llLogin.setVisibility(View.GONE);
				Bundle bundle = data.getExtras();
				String userName = bundle.getString(Const.ACCOUNTNAME);
				MainActivityNavigationView.tvUserName.setText(userName);	
				// Session values from the sign-in result go into EPGApplication's static fields,
				// which later requests read.
				EPGApplication.token = bundle.getString(Const.TOKEN);
				EPGApplication.tokenAPI = bundle.getString(Const.TOKENAPI);
				EPGApplication.accountUID = bundle.getString(Const.ACCOUNTUID);
				EPGApplication.accountNumber = bundle.getString(Const.ACCOUNTNUMBER);
				EPGApplication.userUID = bundle.getString(Const.USERUID);
				EPGApplication.deviceUID = bundle.getString(Const.DEVICEUID);
				
				if(bundle.getString(Const.AVATAR) != null) {
					EPGApplication.avatarFacebook = bundle.getString(Const.AVATAR);
					Utils.loadImageURL(getActivity(), EPGApplication.avatarFacebook, MainActivityNavigationView.ivAvatar);
				}
				
				// service is the channel clicked before sign-in. It must be non-null, since only
				// onClick assigns it.
				List<String> arProductRefs = service.getTechnical().getProductRefs();
				// Plays on the first ref found among the account's products. If the last ref also
				// misses, an alert is shown instead; with no refs the channel plays directly.
				if(arProductRefs != null && arProductRefs.size() > 0) {
					for(int i = 0; i < arProductRefs.size(); i++) {
						EPGLog.v("EPGApplication.arAccountInfo", String.valueOf(EPGApplication.arAccountInfo));
						EPGLog.v("productRef", arProductRefs.get(i));
						if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
							Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
							Bundle bundleSuccess = new Bundle();
							bundleSuccess.putParcelable("channel", service.getTechnical());
							intent.putExtras(bundleSuccess);
							startActivity(intent);
							break;
						} else {
							if(i == arProductRefs.size() - 1) {
								Utils.showAlert(getActivity(), getActivity().getString(R.string.channel_alert));
							}
						}
					}
				} else {
					Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
					Bundle bundleSuccess = new Bundle();
					bundleSuccess.putParcelable("channel", service.getTechnical());
					intent.putExtras(bundleSuccess);
					startActivity(intent);
				}
				MainActivityNavigationView.navAdapter.notifyDataSetChanged();
			}	
		} else if(requestCode == Const.REQUESTCODE_PAYGATE) {
			if(resultCode == Activity.RESULT_OK) {
				try {
					String urlCallback = data.getStringExtra("urlCallback");
					// The callback is URL-decoded and split on '|', and the third field is the
					// transfer id: "x|y|T1" gives "T1". Fewer than three fields throw
					// ArrayIndexOutOfBoundsException.
					String urlReturn = URLDecoder.decode(urlCallback, "UTF-8");
					String[] arReturn = urlReturn.split("\\|");
					String transferId = arReturn[2];
					checkPaymentStatus(transferId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lists the products for the given refs (a JSON array text) under the "btv" group. A
	 * zero-price product is added to the account at once and no dialog appears; otherwise a dialog
	 * lists the products for purchase.
	 */
	private void apiGetProducts(String id) {
		showProgressDialog();
		ProductApi.getListProducts(id, "btv", new ProductListener() {
			@Override
			public void onProductSuccess(List<Product> productArr) {
				hideProgressDialog();
				try {
					boolean isLiveFree = false;
					String id, price = "", purchaseName;
					ArrayList<HashMap<String, String>> arProducts = new ArrayList<>();
					if(productArr != null && productArr.size() > 0) {
						for(int i = 0; i < productArr.size(); i++) {
							Product product = productArr.get(i);
							id = product.getId();
							String TitleForProduct = product.getTitleForProduct();
							// Const.OVER_PRICE marks a product that gets a fixed label and is
							// routed to PromotionActivity. Any other price is shown with its value
							// and currency.
							if(Integer.parseInt(product.getPrice().getValue()) != Const.OVER_PRICE) {
								price = product.getPrice().getValue() + " " + product.getPrice().getCurrency();
								purchaseName = "Thuê " + TitleForProduct + " với giá " + price;
							} else {
								purchaseName = "Dành cho khách hàng Acme";
							}
							
							// The first free product stops the loop. Products listed before it are
							// in arProducts, but the dialog is never shown.
							if(Integer.parseInt(product.getPrice().getValue()) == 0) {
								isLiveFree = true;
								apiPurchaseAVOD(id);
								break;
							}
							HashMap<String, String> m = new HashMap<>();
							m.put("id", id);
							m.put("name", purchaseName);
							m.put("price", product.getPrice().getValue());
							arProducts.add(m);
						}
						if(!isLiveFree) {
							final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
							final ListView listPaymentMethod = new ListView(getActivity());
							View headerPaymentMethod = getActivity().getLayoutInflater().inflate(R.layout.header_purchase_listview, null);
							TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
							tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
							tvHeaderListDialog.setText("Chọn gói dịch vụ");
							listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);
							final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arProducts);
							listPaymentMethod.setAdapter(adapter);
							builderSingle.setView(listPaymentMethod);
							
							final Dialog dialog = builderSingle.create();
							dialog.show();
							
							listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							    	  // position - 1 because the non-selectable header occupies
							    	  // position 0.
							    	  final HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
							    	  final String productId = item.get("id");
							    	  final String price = item.get("price");

							    	  dialog.dismiss();
							    	  
							    	  // The price is compared again as an int. OVER_PRICE opens
							    	  // the promotion screen; any other price opens the pay gate,
							    	  // whose result returns under REQUESTCODE_PAYGATE.
							    	  if(Integer.parseInt(price) == Const.OVER_PRICE) {
							    		  Intent intentPromo = new Intent(getActivity(), PromotionActivity.class);
							    		  startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
							    	  } else {
							    		  startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber, productId, "", getActivity()), Const.REQUESTCODE_PAYGATE);
							    	  }
							    	  // The event label comes from the channel held in the service
							    	  // field.
							    	  EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PURCHASE, HomeDemoFragment.this.service.getEditorial().getShortName());
							      }
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProductFailure(String errorCode) {
				hideProgressDialog();
			}
		}, getActivity());
	}
	
	private void apiPurchaseItem(String productId) {
		showProgressDialog();
		TransactionListener listener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String msg = jsonObject.getString("msg");
					Utils.showAlert(getActivity(), msg);
					apiCheckAccountUIDToPlay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorCode, int code) {
				hideProgressDialog();
				// Error code 2 leads to the top-up prompt, and any other code shows its message.
				if(code == 2) {
					apiGetPaymentMethods(EPGApplication.accountNumber);
				} else {
					Utils.showAlert(getActivity(), errorCode);
				}
			}
		};
	}
	
	/**
	 * Adds a free product to the account using the API token, then rechecks entitlement to play.
	 * Error code 2 opens the top-up prompt, and any other error shows an alert.
	 */
	private void apiPurchaseAVOD(String productId) {
		myProgressDialog.show();
		TransactionListener listener = new TransactionListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				
				try {
					String msg = jsonObject.getString("msg");
					EPGLog.v("msg success", msg);
					apiCheckAccountUIDToPlay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorCode, int code) {
				if(myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				
				if(code == 2) {
					apiGetPaymentMethods(EPGApplication.accountNumber);
				} else {
					Utils.showAlert(getActivity(), errorCode);
				}
			}
		};
		TransactionApi.apiAddProductToAccount(EPGApplication.accountNumber, productId, "", EPGApplication.tokenAPI, listener, getActivity());
	}
	
	/**
	 * Asks whether to top up. On yes, it fetches the account's payment methods and lists them.
	 * "card" closes the list and opens the voucher dialog in apiAddMoney, one other named type
	 * shows an alert and keeps the list open, and any other type does nothing.
	 */
	private void apiGetPaymentMethods(final String accountNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Tài khoản bạn không đủ tiền. Vui lòng nạp tiền");
		builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myProgressDialog.show();
				// retrieve payment method
				TransactionListener listener = new TransactionListener() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						if(myProgressDialog.isShowing()) {
							myProgressDialog.dismiss();
						}
						String id, name, type;
						ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<>();
						try {
							JSONArray method = jsonObject.getJSONArray("method");
							if(method != null && method.length() > 0) {
								for(int i = 0; i < method.length(); i++) {
									JSONObject methodItem = method.getJSONObject(i);
									id = methodItem.getString("id");
									name = methodItem.getString("name");
									type = methodItem.getString("type");
									
									HashMap<String, String> m = new HashMap<>();
									m.put("id", id);
									m.put("name", name);
									m.put("type", type);
									arPaymentMethod.add(m);
								}
								
								final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
								final ListView listPaymentMethod = new ListView(getActivity());
								View headerPaymentMethod = getActivity().getLayoutInflater().inflate(R.layout.header_purchase_listview, null);
								TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
								tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
								tvHeaderListDialog.setText("Chọn phương thức thanh toán");
								listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);
								final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arPaymentMethod);
								listPaymentMethod.setAdapter(adapter);
								builderSingle.setView(listPaymentMethod);
								
								final Dialog dialog = builderSingle.create();
								dialog.show();
								
								listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								    	  // position - 1 skips the header row, as in the product
								    	  // dialog.
								    	  HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
								    	  String typeId = item.get("id");
								    	  String type = item.get("type");
								    	  if(type.equals("card")) {
								    		  dialog.dismiss();
								    		  apiAddMoney(typeId);
								    	  } else if(type.equals("vnpay")) {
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
						if(myProgressDialog.isShowing()) {
							myProgressDialog.dismiss();
						}
						Utils.showAlert(getActivity(), errorCode);
					}
				};
				TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, getActivity(), listener, EPGApplication.token);
			}
		})
		.setNegativeButton("Không", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows a voucher-code dialog. An empty code shows an inline message; otherwise the code is
	 * posted for the account. Success closes the dialog, hides the keyboard and reloads products
	 * for arProductRefs, while errors show inline and keep the dialog open.
	 */
	@SuppressLint("InflateParams")
	private void apiAddMoney(String type) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
				// matches("") is true only for an empty string, so whitespace counts as a code.
				if(edtMaTheCao.getText().toString().matches("")) {
					tvCheckMaTheCao.setVisibility(View.VISIBLE);
					tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
				} else {
					myProgressDialog.show();
					TransactionListener listener = new TransactionListener() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							if(myProgressDialog.isShowing()) {
								myProgressDialog.dismiss();
							}
							alertDialog.dismiss();
							Toast.makeText(getActivity(), "Nạp tiền thành công", Toast.LENGTH_SHORT).show();
							// Uses the arProductRefs field as set by the last clickChannelItem.
							apiGetProducts(String.valueOf(Utils.insertQuoteArray(arProductRefs)));
							
							View view = getActivity().getCurrentFocus();
							if (view != null) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}
						}

						@Override
						public void onError(String errorCode, int code) {
							if(myProgressDialog.isShowing()) {
								myProgressDialog.dismiss();
							}
							tvCheckMaTheCao.setVisibility(View.VISIBLE);
							tvCheckMaTheCao.setText(errorCode);
						}
					};
					TransactionApi.apiPostVoucherUseVOD(EPGApplication.accountNumber, edtMaTheCao.getText().toString(), "", EPGApplication.tokenAPI, listener, getActivity());
				}
			}
			
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
			
		});
	}

	/**
	 * Refreshes the account info (last argument false). It then opens the channel in service if
	 * any ref in arProductRefs is now in EPGApplication.arAccountInfo; if none match, nothing more
	 * happens. arProductRefs must be non-null.
	 */
	private void apiCheckAccountUIDToPlay() {
		AccountListener listener = new AccountListener() {

			@Override
			public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
				hideProgressDialog();
				
				for(int i = 0; i < arProductRefs.size(); i++){
					if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
						Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("channel", service.getTechnical());
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
				}
			}

			@Override
			public void onError(String errorCode) {
				hideProgressDialog();
				EPGLog.e(Const.TAG_LOG_ACCOUNTUID, errorCode);
			}
		};
		AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID, EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, false);
	}
	
	/**
	 * Waits 2000 ms on a Timer thread, then asks for the transfer's payment status on the UI
	 * thread. Success shows the message and rechecks entitlement; an error shows the error text.
	 */
	private void checkPaymentStatus(final String transferId) {
		myProgressDialog.show();
		final Timer swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling makes the timer one-shot and ends its thread.
				swipeTimer.cancel();
				final Activity activity = getActivity();
				// getActivity() is null once the fragment is detached, and then the check is
				// skipped.
				if (activity == null) {
					return;
				}
				// The listener touches dialogs and views, so the request is started from the UI
				// thread rather than the Timer thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						TransactionListener transactionListener = new TransactionListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								if(myProgressDialog.isShowing()) {
									myProgressDialog.dismiss();
								}
								
								String msg = jsonObject.optString("msg");
								Utils.showAlert(getActivity(), msg);
								apiCheckAccountUIDToPlay();
							}

							@Override
							public void onError(String errorCode, int code) {
								if(myProgressDialog.isShowing()) {
									myProgressDialog.dismiss();
								}
								Utils.showAlert(getActivity(), errorCode);
							}
						};
						TransactionApi.apiGetPaymentStatus(transferId, transactionListener, activity);
					}

				});
			}

		}, 2000);
	}
	
	/**
	 * Opens a spotlight channel. Without a DRM id it plays at once. With a token it plays when the
	 * account owns one of its product refs; otherwise it lists products (when account info is
	 * loaded) or fetches the account info first. Without a token it offers sign-in.
	 */
	private void clickSpotlightItem(final Service service) {
		if(arProductRefs != null) {
			// Empties the field shared with apiAddMoney and apiCheckAccountUIDToPlay. The list
			// read below is a local of the same name, so the field is not refilled here.
			arProductRefs.clear();
		}
		Channel channel = service.getTechnical();
		if(channel.getDrmId() == null) {
			Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("channel", service.getTechnical());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(EPGApplication.token != null){	
			final ArrayList<String> arProductRefs = (ArrayList<String>) service.getTechnical().getProductRefs();
			EPGLog.v("arProductRefs", String.valueOf(Utils.insertQuoteArray(arProductRefs)));
			if(arProductRefs != null && arProductRefs.size() > 0) {
				// Account info is already loaded, so the refs are checked locally.
				if(EPGApplication.arAccountInfo != null && EPGApplication.arAccountInfo.size() > 0) {
					for(int i = 0; i < arProductRefs.size(); i++){
						if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
							Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("channel", service.getTechnical());
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						} else {
							// The product list opens only after the last ref misses.
							if(i == arProductRefs.size() - 1) {
								apiGetProducts(String.valueOf(Utils.insertQuoteArray(arProductRefs)));
							}
						}
					}	
				} else {
					AccountListener listener = new AccountListener() {

						@Override
						public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
							for(int i = 0; i < arProductRefs.size(); i++){
								if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
									Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelable("channel", service.getTechnical());
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								} else {
									if(i == arProductRefs.size() - 1) {
										Utils.showAlert(getActivity(), getActivity().getString(R.string.channel_alert));
									}	
								}
							}
						}

						@Override
						public void onError(String errorCode) {
							Log.e("error get account info", errorCode);
						}
					};
					// The last argument is true here and false in apiCheckAccountUIDToPlay.
					AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID, EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, true);
				}	
			} else {
				Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("channel", service.getTechnical());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			new AlertDialog.Builder(getActivity())
		    .setTitle("Thông báo")
		    .setMessage(getActivity().getString(R.string.alert_signon))
		    .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	dialog.dismiss();
					// The sign-in result returns under REQUESTCODE_SIGNIN, where onActivityResult
					// opens the channel held in the service field, not this parameter.
					startActivityForResult(new Intent(getActivity(), SignInActivity.class), Const.REQUESTCODE_SIGNIN);
		        }
		     })
		     .setNegativeButton("Không", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		             dialog.dismiss();
		         }
		     })
		     .setIcon(android.R.drawable.ic_dialog_alert)
		     .create().show();
		}
	}
	
	/**
	 * Opens a clicked channel with the same checks as clickSpotlightItem, with three differences.
	 * It stores the refs in the arProductRefs field, logs a play event before each start, and
	 * lists products when freshly fetched account info still has no match.
	 */
	private void clickChannelItem(Service service) {
		Channel channel = service.getTechnical();
		if(channel.getDrmId() == null) {
			EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY, service.getEditorial().getShortName());
			Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("channel", service.getTechnical());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(EPGApplication.token != null){	
			// Stored in the field so a later top-up, free purchase or pay-gate result can recheck
			// the same refs.
			arProductRefs = (ArrayList<String>) channel.getProductRefs();
			EPGLog.v("arProductRefs", String.valueOf(Utils.insertQuoteArray(arProductRefs)));
			if(arProductRefs != null && arProductRefs.size() > 0) {
				if(EPGApplication.arAccountInfo != null && EPGApplication.arAccountInfo.size() > 0) {
					for(int i = 0; i < arProductRefs.size(); i++){
						if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
							EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY, service.getEditorial().getShortName());
							Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("channel", service.getTechnical());
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						} else {
							if(i == arProductRefs.size() - 1) {
								// Reached only when no ref matched, so the product dialog offers
								// the refs of this channel.
								apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
							}
						}
					}	
				} else {
					AccountListener listener = new AccountListener() {

						@Override
						public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
							for(int i = 0; i < arProductRefs.size(); i++){
								if(EPGApplication.arAccountInfo.contains(arProductRefs.get(i))){
									EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY, service.getEditorial().getShortName());
									Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelable("channel", service.getTechnical());
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								} else {
									if(i == arProductRefs.size() - 1) {
										apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
									}	
								}
							}
						}

						@Override
						public void onError(String errorCode) {
							EPGLog.e("error get account info", errorCode);
						}
					};
					AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID, EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, true);
				}	
			} else {
				EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY, service.getEditorial().getShortName());
				Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("channel", service.getTechnical());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			new AlertDialog.Builder(getActivity())
		    .setTitle("Thông báo")
		    .setMessage(getActivity().getString(R.string.alert_signon))
		    .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	dialog.dismiss();
					// As in clickSpotlightItem, the sign-in result is handled in onActivityResult
					// with the service field set by onClick.
					startActivityForResult(new Intent(getActivity(), SignInActivity.class), Const.REQUESTCODE_SIGNIN);
		        }
		     })
		     .setNegativeButton("Không", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		             dialog.dismiss();
		         }
		     })
		     .setIcon(android.R.drawable.ic_dialog_alert)
		     .create().show();
		}
	}
	
	/**
	 * Shows an image banner in a dialog with a transparent window and a close button.
	 */
	private void showPopupBanner() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_banner, null);
		
		ImageView ivBanner = (ImageView) layout.findViewById(R.id.ivBanner);
		String url = ServiceUrl.host("http://img.static.example/posters/Transformers_Poster.jpg");
		Utils.loadImageURL(getActivity(), url, ivBanner);
		Button btnClosePopup = (Button) layout.findViewById(R.id.btnClosePopup);
		
		dialog.setView(layout);
		final AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		// The transparent window background leaves only the banner layout visible.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnClosePopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Any tagged view is treated as a channel click, and its Service is kept for the later
		// purchase and sign-in flows. The switch below still runs for the same view.
		if(v.getTag() != null) {
			service = (Service) v.getTag();
			clickChannelItem(service);
		}
		
		switch (v.getId()) {
		case R.id.btnRetry:
			// Retries only when connected: the chain cursor goes back to 0 and loading restarts
			// from apiGetHome. Offline, the error page stays.
			if(NetworkStatusReceiver.isConnected(getActivity())){
				viewFlipper.setDisplayedChild(0);
				indexParentCategory = 0;
				apiGetHome();
			}else{
				viewFlipper.setDisplayedChild(1);
			}
			break;
		// Opens the detail screen for tile i, with the whole slider list as playlist; rlt_random2
		// does the same for tile j.
		case R.id.rlt_random1:
			Intent intentChannel1 = new Intent(getActivity(), VodDetailActivity.class);
			intentChannel1.putExtra("id", arThumb.get(i).get("id"));
			intentChannel1.putExtra("seriesRef", arThumb.get(i).get("seriesRef"));
			intentChannel1.putExtra("arPlaylist",arThumb);
			startActivity(intentChannel1);
			break;
		case R.id.rlt_random2:
			Intent intentChannel2 = new Intent(getActivity(), VodDetailActivity.class);
			intentChannel2.putExtra("id", arThumb.get(j).get("id"));
			intentChannel2.putExtra("seriesRef", arThumb.get(j).get("seriesRef"));
			intentChannel2.putExtra("arPlaylist",arThumb);
			startActivity(intentChannel2);
			break;
		default:
			break;	
		}
	}
	
	/**
	 * Shows the recently-watched strip from EPGApplication.arRecentlyView after an empty
	 * background step. When the chain is at 0 and no token is set, it requests the category at
	 * that index.
	 */
	public class apiGetRecentlyViewItemFromLocal extends AsyncTask<Void, Void, Void> {
		int thumbWidth, height;
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Two size tiers: below 1700 wide and 1776 high gives 150×225, anything larger gives
			// 300×450.
			if(screenHeight < 1776 && screenWidth < 1700) {
				thumbWidth = 150;
				height = 225;
			} else {
				thumbWidth = 300;
				height = 450;
			}
			
			tvRecentlyView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams paramsRecyclerView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			paramsRecyclerView.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
			paramsRecyclerView.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
			paramsRecyclerView.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
			paramsRecyclerView.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());
			
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
			recyclerViewRecentlyView.setLayoutManager(mLayoutManager);
			recyclerViewRecentlyView.setLayoutParams(paramsRecyclerView);
			recyclerViewRecentlyView.setHasFixedSize(true);
			recyclerViewRecentlyView.setVisibility(View.VISIBLE);
			recentlyAdapter = new RecentlyViewAdapter(getActivity(), EPGApplication.arRecentlyView, thumbWidth, height);
			recyclerViewRecentlyView.setAdapter(recentlyAdapter);
			
			if (indexParentCategory == 0 && arParentCategory.size() > 0) {
				if(EPGApplication.token == null || EPGApplication.token.isEmpty()) {
					apiGetChildCategory(arParentCategory.get(indexParentCategory).get("id"));
				} 
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels every request of the app-wide client, passing true so running requests may be
		// interrupted. Any step of the loading chain still in flight stops with it.
		EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
	}
}
