/*
 * Shows one video-on-demand or catch-up item. onCreate asks VodApi for its details, and the
 * success callback fills the header and decides price and ownership. It then loads the other
 * episodes of the series or keyword-matched titles, and only after that does the ViewFlipper leave
 * its loading child. Ownership means some id in arSubscriptionID appears in the shared
 * EPGApplication.arAccountInfo; an account refresh, the bookmark fetch and the favorites fetch
 * then run as a chain. Clicks lead to a rating prompt, purchase and payment dialogs,
 * VodPlayerActivity, or a Connect SDK cast to a TV.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.loopj.android.http.RequestParams;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.adapter.RecyclerViewSeriesAdapter;
import com.norsato.epg.adapter.VODDetailHorizontalAdapter;
import com.norsato.epg.adapter.VODDetailRecyclerViewAdapter;
import com.norsato.epg.customview.DividerItem;
import com.norsato.epg.customview.MyProgressDialog;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.listener.PurchaseListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.listener.UAVListener;
import com.norsato.epg.model.Content;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.MapComparator;
import com.norsato.epg.model.Media;
import com.norsato.epg.model.Price;
import com.norsato.epg.model.Product;
import com.norsato.epg.model.Service;
import com.norsato.epg.model.Vod;
import com.norsato.epg.model.VodDetailListener;
import com.norsato.epg.model.VodListener;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.ChannelApi;
import com.norsato.epg.rest.PreferenceServiceApi;
import com.norsato.epg.rest.ProductApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.rest.UAVApi;
import com.norsato.epg.rest.VodApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.TestResponseObject;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One View.OnClickListener serves the play, price, favorite and cast views and the related-list
 * rows; onClick tells them apart by view id, and rows by the map stored under the
 * glide_request_key tag. State lives in fields that network callbacks fill in a set order. Play,
 * purchase, favorite and cast handlers read myVod, media and products, so they rely on the detail
 * callback having run first.
 */
public class VodDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only in onVodDetailSuccess. Playback, purchase tracking and casting all read its first
     * technical entry through it, so they depend on the detail load having finished.
     */
    private Vod myVod;

    private Toolbar toolbar;
    private ViewFlipper viewFlipper;
    private RelativeLayout rltPromo;
    private ImageView ivPromo, ivPlay, ivReplay, ivInvisible, ivFavorite;
    private TextView tvTitle, tvOverview, tvEnglishName, tvDuration, tvActor, tvDirector, tvLanguage,
            tvCategory, tvStudio, tvMoreCategory, tvPrice, tvRating;
    private TextView tvFavorite;
    private ImageView ivStudio, ivDanet;
    private LinearLayout llStudio;
    private LinearLayout llDanetLogo, llVODTitle;

    private VODDetailRecyclerViewAdapter myAdapter;
    /**
     * Icon URL handed to the cast MediaInfo in playVideo; it is not used by the on-device player.
     */
    public static final String URL_IMAGE_ICON = ServiceUrl.host("http://media.example/samples/media/videoIcon.jpg");
    /**
     * Static and public, so the last cast URL built by playVideo outlives this screen. It holds
     * the stream path followed by the video id, position, account number and technical id, all
     * joined with '|'.
     */
    public static String URL_VIDEO_MP4 = "";
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RecyclerView myRecyclerView;
    /**
     * Grid manager chosen from Const column counts for the device kind and orientation; it is
     * rebuilt in onConfigurationChanged, where a span lookup gives header rows the full row width.
     */
    GridLayoutManager glm;

    /**
     * Resume position read from the bookmark service and passed to the player and the cast URL.
     * Zero means start from the beginning, and it also keeps the continue button hidden in the
     * play popup.
     */
    private int positionVideo = 0;
    /**
     * Uid of the bookmark record last read; zero means none is known. It is needed to delete the
     * bookmark once playback passes 95 percent.
     */
    private int uidVideo = 0;

    /**
     * Rows of string maps. It starts as the intent's list and is replaced by the series episodes
     * when the item has a seriesRef. It is the fallback content of the related list whenever the
     * keyword search yields nothing.
     */
    private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();

    /**
     * True once the detail has a program id. It switches the stream type to "dvr", tracking to the
     * catch-up category, and ownership to the products of the item's channel.
     */
    private boolean isCatchup = false;
    /**
     * Starts false and is never set in this class; when true, a successful sign-in shows the
     * catch-up alert instead of starting playback.
     */
    private boolean isCatchupEncrype = false;
    /**
     * isVODFree is set when some product is priced "0". isWatching is set when the item is free or
     * any subscription id is in the account info, and it picks between the play and cart icons.
     */
    private boolean isVODFree = false;
    private boolean isWatching = false;

    /**
     * Products of the first technical entry. The first product supplies the displayed price,
     * typeVOD and the id that apiPurchaseAVOD adds when a free item has not been claimed yet.
     */
    private List<Product> products;
    private Price prices;
    /**
     * Favorites list already toggled for this item and ready to send: without vodId if the stored
     * list had it, otherwise with vodId placed first. It stays null until the first apiGetFavorite
     * call, and the bookmark callback uses that null to fetch favorites only once.
     */
    private JSONArray jsonArFavorite, jsonArRecentlyView;
    private MyProgressDialog myProgressDialog;
    /**
     * Parsed from the detail's rating code. Values 0 and 1 play straight away; any other value
     * shows an "N+" badge and routes playback through the confirmation dialog.
     */
    private int codeRating = 0;
    /**
     * Media of the first technical entry. It is passed as the "vod" parcelable to
     * VodPlayerActivity, and its playlist file name decides both the continue button and the cast
     * URL form.
     */
    private Media media;
    /**
     * Ids that grant access: product ids scanned up to a free one, then the technical id, and for
     * catch-up the channel's product refs. It is only appended to, so a repeated channel lookup
     * adds the same refs again; contains checks are unaffected by the duplicates.
     */
    private ArrayList<String> arSubscriptionID = new ArrayList<>();
    GradientDrawable gradientDrawable;

    /**
     * Starts as the intent's "id" and is replaced by the detail's own id, which every later
     * bookmark, favorite, purchase and player call uses.
     */
    private String vodId;
    private String seriesRef;
    /**
     * uid, domain, modifiedDate, paramName and paramType mirror the stored FAVOURITES preference
     * record found by apiGetFavorite. A modifiedDate that is still null tells the favorite click
     * that no record exists and a create, not an update, is needed.
     */
    private String uid;
    private String domain;
    private String modifiedDate;
    private String paramName;
    private String paramType;
    private String paramValue;
    /**
     * Type of the first product. "subscription" changes the price label, and
     * TransactionApi.convertTypeVOD turns it into the purchase type code that apiPurchaseItem
     * compares with "1" and "2".
     */
    private String typeVOD;
    /**
     * Channel id of a catch-up item. It stays "" when the detail has none and is sent to
     * ChannelApi wrapped as a one-element JSON array, such as ["abc"].
     */
    private String serviceId = "";
    private boolean isTablet = false;
    private ImageView ivFollowMe;
    private PlaylistControl mPlaylistControl = null;
    /**
     * Launch session returned when the TV starts playing the cast media.
     */
    public LaunchSession launchSession;
    /**
     * Screen size from initDimens. height and thumbWidth are picked from it when the detail loads
     * and again for each series row; the related adapters and the series list height use them.
     */
    int screenWidth, screenHeight, height, thumbWidth;
    /**
     * pairingAlertDialog and pairingCodeDialog are built in setupPicker, and the device listener
     * shows and dismisses them, so they exist only after a picker has been opened.
     */
    AlertDialog dialog, pairingAlertDialog, pairingCodeDialog;
    DevicePicker dp;
    Intent i;

    /**
     * Connect SDK callbacks for the shared EPGApplication.mTV device. The listener is added when a
     * device is picked in setupPicker and removed by connectFailed, connectEnded and
     * removeListenerTV.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            Log.e("2ndScreenAPP", "onPairingSuccess");

            // Pairing is done, so the prompts are closed before registerSuccess looks up the
            // device capabilities and casts the media at positionVideo.
            if (pairingAlertDialog.isShowing()){
                pairingAlertDialog.dismiss();
            }

            if (pairingCodeDialog.isShowing()){
                pairingCodeDialog.dismiss();
            }

            VodDetailActivity.this.registerSuccess(EPGApplication.mTV);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            Log.e("2ndScreenAPP", "Device Disconnected");

            // connectEnded drops the listener and clears mTV, so the next cast request opens the
            // picker again.
            VodDetailActivity.this.connectEnded(EPGApplication.mTV);
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            Log.e("2ndScreenAPP", "Connected to " + EPGApplication.mTV.getIpAddress());

            // FIRST_SCREEN waits for confirmation on the TV; PIN_CODE and MIXED need the key typed
            // into pairingCodeDialog, whose OK button calls sendPairingKey; NONE shows nothing.
            switch (pairingType) {
                case FIRST_SCREEN:
                    Log.e("2ndScreenAPP", "First Screen");
                    pairingAlertDialog.show();
                    break;
                case PIN_CODE:
                case MIXED:
                    Log.e("2ndScreenAPP", "Pin Code");
                    pairingCodeDialog.show();
                    break;
                case NONE:
                default:
                    break;
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            Log.e("2ndScreenAPP", "onConnectFailed");

            // A failed connection removes the listener, disconnects and clears mTV, so the next
            // cast request starts over with the picker.
            VodDetailActivity.this.connectFailed(EPGApplication.mTV);
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_detail);

        // Replaces the process-wide default uncaught-exception handler with MyExceptionHandler for
        // every thread.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        i = getIntent();

        isTablet = Utils.isTablet(this);

        // The order matters: the toolbar must exist before the collapsing layout, and initDimens
        // must fill screenWidth before initViews sizes the promo area to 16:9 of it; with a zero
        // width that area would get height 0.
        initToolbar();
        initCollapsingToolbar();

        initDimens();

        initViews();
        initRecyclerView();

        // arPlaylist keeps its empty list when the extra equals the empty string; any other value
        // is cast to a list of string maps and becomes the fallback related list.
        if (!i.getSerializableExtra("arPlaylist").equals("")){
            arPlaylist = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("arPlaylist");
        }
        vodId = i.getStringExtra("id");
        EPGLog.v("vodID", vodId);
        // technicalId defaults to "" when the intent carries none; it goes to VodApi together with
        // the id.
        String s = "";
        if (i.getStringExtra("technicalId")!= null){
            s = i.getStringExtra("technicalId");
        }
        seriesRef = i.getStringExtra("seriesRef");
        VodDetailListener vodDetailListener = new VodDetailListener() {
            @Override
            public void onVodDetailFinish() {
            }

            @Override
            public void onVodDetailSuccess(Vod vod) {
                // Everything below reads this Vod, so the click handlers only work fully after
                // this callback has run.
                myVod = vod;
                vodId = myVod.getId();

                // Picks the tracking category and label: catch-up when a program id exists,
                // otherwise VOD; the episode number is appended only when non-zero, so "X" with
                // episode 3 is tracked as "X - Tập 3".
                if (vod.getEpisodeNumber() != 0) {
                    if (vod.getProgramId() == null) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_VIEW, vod.getTitle() + " - Tập " + String.valueOf(vod.getEpisodeNumber()));
                    } else {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_VIEW, vod.getTitle() + " - Tập " + String.valueOf(vod.getEpisodeNumber()));
                    }

                } else {
                    if (vod.getProgramId() == null) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_VIEW, vod.getTitle());
                    } else {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_VIEW, vod.getTitle());
                    }

                }

                String thumb;
                // Cover choice: a VOD uses Const.urlCover plus the first promo path, a catch-up
                // item uses its own promo URL with "/hq" inserted, and an item without promo
                // images uses Const.urlCoverNull.
                if (vod.getPromoImages() != null) {

                    // media, cover
                    if (vod.getProgramId() == null) {
                        thumb = Const.urlCover + vod.getPromoImages().get(0);
                    } else {
                        // Inserts "/hq" at the index that getCharPosition returns as its third
                        // entry for '/'. If that index were 5 in "a/b/c/d.jpg", the first
                        // substring is "a/b/c", the rest is "/d.jpg", and the result is
                        // "a/b/c/hq/d.jpg".
                        ArrayList<Integer> result = Utils.getCharPosition(vod.getPromoImages().get(0), '/');
                        thumb = vod.getPromoImages().get(0).substring(0, result.get(2)) + "/hq" + vod.getPromoImages().get(0).substring(result.get(2), vod.getPromoImages().get(0).length());
                    }
                } else {
                    thumb = Const.urlCoverNull;
                }

                Utils.loadImageURL(VodDetailActivity.this, thumb, ivPromo );


                if (vod.getServiceId() != null) {
                    serviceId = vod.getServiceId();
                }

                // Only the first technical entry is used, for media here and for products below;
                // the detail is expected to carry at least one.
                media = vod.getTechnicals().get(0).getMedia();
                List<String> arVODDetail = new ArrayList<>();

                if (vod.getEpisodeNumber() != 0) {
                    arVODDetail.add(vod.getTitle() + " - Tập " + String.valueOf(vod.getEpisodeNumber()));
                } else {
                    arVODDetail.add(vod.getTitle());
                }

                if (vod.getDescription() == null){
                    arVODDetail.add("Thông tin chưa được cập nhật");
                } else {
                    arVODDetail.add(vod.getDescription());
                }
                // A catch-up item is marked here, and that flag steers the rest of this callback
                // to the channel lookup instead of the product scan.
                if (vod.getProgramId() != null) {
                    arVODDetail.add("");
                    arVODDetail.add("");

                    isCatchup = true;
                }

                // The rating code is parsed as an integer: "16" gives codeRating 16 and the badge
                // reads "16+", while "0" or "1" leave the badge hidden. A non-numeric code throws
                // NumberFormatException here.
                codeRating = Integer.parseInt(vod.getRating().getCode());

                if (codeRating != 0 && codeRating != 1) {
                    tvRating.setVisibility(View.VISIBLE);
                    tvRating.setText(codeRating + "+");
                }

                List<Content> content = vod.getTechnicals();
                products =  content.get(0).getProducts();

                // VOD ownership walks the products in order and collects ids until one priced "0"
                // marks the item free and watchable. The technical id is appended after the loop,
                // so for products p1 "30000", p2 "0" and p3 the list becomes p1, p2, tech, and p3
                // is never added.
                if (!isCatchup) {
                    // duyet check neu free
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        String id = product.getId();
                        arSubscriptionID.add(id);
                        Price priceItem = product.getPrice();
                        if (priceItem.getValue().equals("0")) {
                            isVODFree = true;
                            isWatching = true;
                            break;
                        }
                    }

                    String id = content.get(0).getId();
                    arSubscriptionID.add(id);

                    // With a token and account info present, any matching subscription id marks
                    // the item as owned; the first match ends the scan.
                    if (EPGApplication.token != null) {
                        if (EPGApplication.arAccountInfo != null) {
                            for (int i = 0; i < arSubscriptionID.size(); i++) {
                                if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                                    isWatching = true;
                                    break;
                                }
                            }
                        }
                    }

                    // A free item gets the free label and play icon. Otherwise the price row is
                    // hidden when there are several products, but shown again when a token exists;
                    // owned items then hide it and show play, unowned ones show the cart icon and
                    // become clickable to buy.
                    if (isVODFree) {
                        tvPrice.setText("Miễn phí");
                        ivPlay.setImageResource(R.drawable.ic_play);
                    } else {
                        if (products.size() > 1) {
                            tvPrice.setVisibility(View.GONE);
                        }
                        if (EPGApplication.token != null) {
                            tvPrice.setVisibility(View.VISIBLE);
                            if (isWatching) {
                                tvPrice.setText("Đã mua");
                                tvPrice.setOnClickListener(null);
                                tvPrice.setVisibility(View.GONE);
                                ivPlay.setImageResource(R.drawable.ic_play);
                            } else {
                                ivPlay.setImageResource(R.drawable.ic_cart);
                                tvPrice.setOnClickListener(VodDetailActivity.this);
                            }
                        } else {
                            ivPlay.setImageResource(R.drawable.ic_play);
                        }
                    }
                } else {
                    // kenh
                    String idDoubleQuotes = "[\"" + serviceId + "\"]";
                    // A catch-up item gets its product refs, ownership and prices asynchronously
                    // through apiGetChannel; isPurchase false means no purchase dialog opens.
                    apiGetChannel(idDoubleQuotes, false);
                }
                // Runs for both kinds of item. The first product's price is formatted with
                // Utils.formatNumber plus the currency, and the label is shown even where it was
                // just hidden. Later writes win: subscription label, then hidden for catch-up,
                // then the free label. The value must be an integer string.
                prices = products.get(0).getPrice();
                tvPrice.setVisibility(View.VISIBLE);
                String price = Utils.formatNumber(Integer.parseInt(prices.getValue())) + " " + prices.getCurrency();
                arVODDetail.add(price);
                tvPrice.setText(price);

                typeVOD = products.get(0).getType();

                // Subscription products replace the price with the subscribe label on a red
                // rounded background and make it clickable; tvPrice clicks reach checkTypeVOD for
                // signed-in users.
                if (typeVOD.equals("subscription")) {
                    tvPrice.setText("Đăng ký thuê bao");
                    tvPrice.setBackgroundResource(R.drawable.rounded_red_corner);
                    tvPrice.setOnClickListener(VodDetailActivity.this);
                }
                if (isCatchup) {
                    tvPrice.setVisibility(View.GONE);
                }

                if (isVODFree) {
                    tvPrice.setText("Miễn phí");
                    tvPrice.setOnClickListener(null);
                }

                // Marquee scrolling needs a single line and the selected state together; the year
                // is added in brackets only when present.
                if (vod.getSynopsis() != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvTitle.setSingleLine(true);
                    tvTitle.setSelected(true);
                    if (vod.getYear() != null){
                        tvTitle.setText(vod.getSynopsis() + " (" + vod.getYear() + ")");
                    } else {
                        tvTitle.setText(vod.getSynopsis());
                    }
                }

                if (vod.getDuration() != null) {
                    tvDuration.setVisibility(View.VISIBLE);
                    // Duration is in seconds and integer division gives whole minutes: "5400"
                    // shows 90 and "5430" also shows 90.
                    tvDuration.setText(String.valueOf(Integer.parseInt((vod.getDuration())) / 60) + " phút");
                }

                if (vod.getEpisodeNumber() != 0) {
                    collapsingToolbarLayout.setTitle(vod.getTitle() + " - Tập " + String.valueOf(vod.getEpisodeNumber()));
                } else {
                    collapsingToolbarLayout.setTitle(vod.getTitle());
                }

                if (vod.getDescription() == null) {
                    tvOverview.setText("Thông tin chưa được cập nhật");
                } else {
                    tvOverview.setText(vod.getDescription());
                }

                if (vod.getProgramId() == null) {
                    if (vod.getActors() != null) {
                        tvActor.setVisibility(View.VISIBLE);
                        // The actor list's string form has brackets and double quotes removed and
                        // is appended after the label's existing prefix text. Actors and directors
                        // are shown only for VOD items.
                        tvActor.setText(tvActor.getText().toString() + String.valueOf(vod.getActors()).replaceAll("\\[|\\]|\"", ""));


                    }

                    if (vod.getDirectors() != null) {
                        tvDirector.setVisibility(View.VISIBLE);
                        // Only the first director is appended to the label's prefix.
                        tvDirector.setText(tvDirector.getText().toString() + (vod.getDirectors()).get(0));

                    }

                }

                // Categories are joined with ", " after the label's existing text; for A, B, C the
                // result is "A, B, C".
                if (vod.getCategories() != null) {
                    tvCategory.setVisibility(View.VISIBLE);
                    String category = "";
                    for (int i = 0; i < vod.getCategories().size(); i++) {
                        if (i == 0) {
                            category = vod.getCategories().get(i);
                        } else {
                            category += ", " + vod.getCategories().get(i);
                        }
                    }
                    tvCategory.setText(tvCategory.getText() + category);
                }

                if (vod.getStudio() != null) {
                    ivDanet.setVisibility(View.VISIBLE);
                    // The studio logo URL is Const.urlStudioLogo followed by the studio value and
                    // ".png".
                    Utils.loadImageURL(VodDetailActivity.this, Const.urlStudioLogo + vod.getStudio() + ".png", ivDanet);
                }

                // The thumbnail size depends on the screen. Only when height is below 1776 and
                // width below 1700 are the small sizes used: 150x225 posters for VOD and 260x150
                // frames for catch-up. A 1080x1920 portrait screen fails the height test and gets
                // 300x450 or 530x300.
                if (screenHeight < 1776 && screenWidth < 1700) {
                    if (vod.getProgramId() == null) {
                        height = 225;
                        thumbWidth = 150;
                    } else {
                        height = 150;
                        thumbWidth = 260;
                    }

                } else {
                    if (vod.getProgramId() == null) {
                        height = 450;
                        thumbWidth = 300;
                    } else {
                        height = 300;
                        thumbWidth = 530;
                    }
                }


                // A series item lists its episodes. Anything else searches the recommendation
                // service by title, and falls back to arPlaylist when the search finds nothing.
                if (vod.getSeriesRef() != null) {
                    apiGetSeriesById(vod.getSeriesRef());
                } else {
                    apiSearchKeyWord(vod.getTitle());
                }

            }

            @Override
            public void onVodDetailFailure(Throwable error, String content) {
                EPGLog.e("error", String.valueOf(error));
            }
        };
        // Starts the whole chain; nothing else is loaded until this detail request succeeds, and a
        // failure only logs.
        VodApi.getVodDetailById(vodId, s, vodDetailListener, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every pending request of the shared client, interrupting running ones, so
        // callbacks cannot touch this screen's views after it stops.
        EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
    }

    /**
     * Refreshes the account, then re-checks ownership against EPGApplication.arAccountInfo.
     * callGetBookmark continues the load chain by reading the bookmark whether the refresh
     * succeeded or failed; purchase flows pass false because they only need the ownership update.
     */
    private void apiCheckAccountUIDToPlay(final boolean callGetBookmark){
        AccountListener accountListener = new AccountListener() {
            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
                // The first subscription id found in the account marks the item owned: the price
                // row is hidden, or kept with the free label when isVODFree, its click is removed
                // and the icon becomes play.
                for (int i = 0; i < arSubscriptionID.size(); i++) {
                    if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                        isWatching = true;
                        tvPrice.setText("Đã mua");
                        tvPrice.setVisibility(View.GONE);
                        if (isVODFree){
                            tvPrice.setText("Miễn phí");
                            tvPrice.setVisibility(View.VISIBLE);
                        }
                        tvPrice.setOnClickListener(null);
                        ivPlay.setImageResource(R.drawable.ic_play);
                        break;
                    }
                }

                if (callGetBookmark){
                    apiGetBookmarkForContent(vodId, EPGApplication.token);
                }
            }

            @Override
            public void onError(String errorCode) {
                EPGLog.e(Const.TAG_LOG_ACCOUNTUID, errorCode);
                if (callGetBookmark){
                    apiGetBookmarkForContent(vodId, EPGApplication.token);
                }
            }
        };
        AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID, EPGApplication.token, EPGApplication.tokenAPI, this, accountListener, false);
    }

    private void apiGetSeriesById(String id) {
        // Builds the editorials query: the series ref, a rating precedence at most
        // EPGApplication.ratingValue and locale vi_VN as URL-encoded JSON. It adds a limit of
        // 9999, an empty fields list and an ascending sort by title.
        StringBuilder encodeurl = new StringBuilder(ServiceUrl.GetEditorials);

        try {
            encodeurl.append(URLEncoder.encode("{\"editorial.seriesRef\":\"" + id + "\",\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8"));

            encodeurl.append("&limit=" + "9999" + "");

            encodeurl.append("&fields=");
            encodeurl.append(URLEncoder.encode("[]", "UTF-8"));

            encodeurl.append("&sort=");
            encodeurl.append(URLEncoder.encode("[[\"title\",1]]", "UTF-8"));
            EPGLog.v("url series", String.valueOf(encodeurl));

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The intent's playlist is discarded before the episodes are added; if the
                        // editorials array is empty, loadArPlaylist then finds nothing to show.
                        arPlaylist.clear();
                        JSONArray editorials = jsonObject.getJSONArray("editorials");
                        if (editorials != null && editorials.length()>0) {
                            for (int i = 0; i < editorials.length(); i++) {
                                JSONObject vodEpisode = editorials.getJSONObject(i);
                                String id = vodEpisode.optString("id");
                                String episodeNumber;
                                // Episode numbers below 10 get a leading zero for the row title,
                                // so 7 shows as "Tập 07" and 12 as "Tập 12"; the tracking title
                                // and the "episode" key keep the plain number.
                                if (vodEpisode.getInt("episodeNumber") < 10) {
                                    episodeNumber = "0" + String.valueOf(vodEpisode.getInt("episodeNumber"));
                                } else {
                                    episodeNumber = String.valueOf(vodEpisode.getInt("episodeNumber"));
                                }
                                String title = "Tập " + episodeNumber;
                                String titleTracking = vodEpisode.optString("Title") + " - Tập " + vodEpisode.getInt("episodeNumber");
                                String description = vodEpisode.optString("Description");
                                // The duration string is taken as seconds and shown in whole
                                // minutes, so "2700" becomes "45 phút".
                                String duration = String.valueOf(Integer.parseInt(vodEpisode.optString("duration")) / 60) + " phút";
                                String thumb;
                                if (vodEpisode.has("PromoImages")) {
                                    JSONArray jsonArrImage = vodEpisode.getJSONArray("PromoImages");
                                    // Only episodes with PromoImages get a cover from
                                    // Const.urlCover; the rest use Const.urlCoverNull.
                                    thumb = Const.urlCover + jsonArrImage.optString(0);
                                } else {
                                    thumb = Const.urlCoverNull;
                                }

                                String seriesRef = vodEpisode.getString("seriesRef");

                                // Row image size per screen: below 720x1280 gives 397x225,
                                // otherwise below 1700x1776 gives 530x300, and larger screens give
                                // 795x450. The fields are overwritten with the same values on each
                                // pass.
                                if (screenHeight < 1776 && screenWidth < 1700) {
                                    if (screenHeight < 720 && screenWidth < 1280) {
                                        height = 225;
                                        thumbWidth = 397;
                                    } else {
                                        height = 300;
                                        thumbWidth = 530;
                                    }
                                } else {
                                    height = 450;
                                    thumbWidth = 795;
                                }

                                HashMap<String, String> m = new HashMap<>();
                                m.put("id", id);
                                m.put("title", title);
                                m.put("titleTracking", titleTracking);
                                m.put("episode", String.valueOf(vodEpisode.getInt("episodeNumber")));
                                m.put("description", description);
                                m.put("duration", duration);
                                m.put("thumb", thumb);
                                m.put("width", String.valueOf(thumbWidth));
                                m.put("height", String.valueOf(height));
                                m.put("seriesRef", seriesRef);
                                // add m to arPlaylist
                                arPlaylist.add(m);
                            }

                            // Sorted on the "episode" key with MapComparator after all rows are
                            // collected, so the server's title order does not decide the list
                            // order.
                            Collections.sort(arPlaylist, new MapComparator("episode"));
                            // The horizontal layout from initRecyclerView is swapped for a
                            // vertical list with dividers, because episodes are shown as rows
                            // under the "Cùng Series" heading.
                            myRecyclerView.addItemDecoration(new DividerItem(VodDetailActivity.this));
                            myRecyclerView.setLayoutManager(new LinearLayoutManager(VodDetailActivity.this));

                            RecyclerViewSeriesAdapter adapter = new RecyclerViewSeriesAdapter(VodDetailActivity.this, arPlaylist, isVODFree, isWatching, codeRating, vodId, VodDetailActivity.this);
                            myRecyclerView.setAdapter(adapter);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            );
                            // Each row is given 48dp, and fewer than 10 rows add the thumbnail
                            // height as well. At a density of 2, four rows give 4 x 96 = 384
                            // pixels plus height; ten or more rows get no extra.
                            if (arPlaylist.size() < 10) {
                                params.height = ((int) Utils.convertDpToPixel(48, VodDetailActivity.this) * arPlaylist.size()) + height;
                            } else {
                                params.height = ((int) Utils.convertDpToPixel(48, VodDetailActivity.this) * arPlaylist.size());
                            }
                            params.topMargin = (int) Utils.convertDpToPixel(5, VodDetailActivity.this);
                            params.bottomMargin = (int) Utils.convertDpToPixel(20, VodDetailActivity.this);

                            myRecyclerView.setLayoutParams(params);

                            tvMoreCategory.setText("Cùng Series");

                            // Child 1 is the loaded content; the screen shows child 0 until a
                            // related list has been set up.
                            viewFlipper.setDisplayedChild(1);

                            // Continues the load chain: account refresh, then the bookmark, then
                            // favorites.
                            if (EPGApplication.token != null) {
                                apiCheckAccountUIDToPlay(true);
                            }

                        } else {
                            loadArPlaylist();
                        }
                    } catch (JSONException e) {
                        // A parse error still moves the chain on to the account check and
                        // bookmark.
                        e.printStackTrace();
                        if (EPGApplication.token != null) {
                            apiCheckAccountUIDToPlay(true);
                        }
                    }

                }

                @Override
                public void onFailure(String error) {
                    EPGLog.e("error series", error);
                    if (EPGApplication.token != null) {
                        apiCheckAccountUIDToPlay(true);
                    }
                }

                @Override
                public void onFinish() {

                }
            };

            AsyncHttpClientApi.getApi(String.valueOf(encodeurl), asyncHttpClientListener, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user's preference lists and prepares the toggle. If the stored FAVOURITES list
     * holds vodId, jsonArFavorite becomes that list without it and the icon offers removal.
     * Otherwise it becomes the list with vodId added and the icon offers adding. The favorite
     * click only sends this prepared list.
     */
    private void apiGetFavorite(String accountUID, String userUID, String token) {
        jsonArFavorite = new JSONArray();
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            // Belongs to this listener instance, and each apiGetFavorite call creates a new one,
            // so the flag starts false on every fetch.
            boolean hasFavorite = false;
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                try {
                    ArrayList<String> arFavoriteID = new ArrayList<>();
                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultListItem = result.getJSONObject(i);
                            // Only the first FAVOURITES record is used; the loop breaks after it.
                            if (resultListItem.getString("paramName").equals("FAVOURITES")) {
                                hasFavorite = true;
                                // update exits list
                                paramName = resultListItem.getString("paramName");
                                // The record's fields are kept so the click can update the same
                                // record, and its modifiedDate makes the click choose update over
                                // create.
                                domain = resultListItem.getString("domain");
                                paramType = resultListItem.getString("paramType");
                                uid = String.valueOf(resultListItem.getString("uid"));
                                modifiedDate = String.valueOf(resultListItem.getString("modifiedDate"));
                                String paramValue = resultListItem.getString("paramValue");
                                JSONArray jsonArFavoriteTemp = new JSONArray(paramValue);
                                EPGLog.v("list favorite before", String.valueOf(jsonArFavoriteTemp));
                                if (jsonArFavoriteTemp.length() > 0) {
                                    for (int j = 0; j < jsonArFavoriteTemp.length(); j++) {
                                        // Each entry must carry cId and cT; a missing key throws
                                        // JSONException, which is caught below with the list left
                                        // as built so far.
                                        JSONObject jsonObjFavoriteItem = jsonArFavoriteTemp.getJSONObject(j);
                                        String id = jsonObjFavoriteItem.getString("cId");
                                        jsonObjFavoriteItem.getString("cT");
                                        arFavoriteID.add(id);

                                    }
                                    if (arFavoriteID.contains(vodId)) {
                                        // Already a favorite: the matching entry is removed from
                                        // the loaded list, and that reduced list is what the next
                                        // click sends.
                                        ivFavorite.setImageResource(R.drawable.ic_favorite_remove);
                                        for (int j = 0; j < jsonArFavoriteTemp.length(); j++) {
                                            JSONObject jsonObjFavoriteItem = jsonArFavoriteTemp.getJSONObject(j);
                                            String id = jsonObjFavoriteItem.getString("cId");
                                            if (vodId.equals(id)) {
                                                // JSONArray.remove exists only from API 19; older
                                                // systems build the reduced array through
                                                // Utils.removeJSONArray.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    jsonArFavoriteTemp.remove(j);
                                                    jsonArFavorite = jsonArFavoriteTemp;
                                                } else {
                                                    jsonArFavorite = Utils.removeJSONArray(jsonArFavoriteTemp, j);
                                                }
                                                EPGLog.v("list favorite after", String.valueOf(jsonArFavorite));
                                            }
                                        }
                                    } else {
                                        // Not yet a favorite: the new entry goes first and the
                                        // stored entries follow, so stored a, b become vodId, a,
                                        // b.
                                        ivFavorite.setImageResource(R.drawable.ic_favorite_add);
                                        JSONObject obj = new JSONObject();
                                        obj.put("cId", vodId);
                                        obj.put("cT", 2);
                                        jsonArFavorite.put(obj);
                                        for (int j = 0; j < jsonArFavoriteTemp.length(); j++) {
                                            jsonArFavorite.put(jsonArFavoriteTemp.get(j));
                                        }

                                        EPGLog.v("list favorite after", String.valueOf(jsonArFavorite));
                                    }
                                } else {
                                    // The record exists but its list is empty, so the list to send
                                    // holds only this item. The record's uid and modifiedDate read
                                    // above are kept, so the click updates it.
                                    ivFavorite.setImageResource(R.drawable.ic_favorite_add);
                                    paramName = "FAVOURITES";
                                    domain = "null";
                                    paramType = "String";
                                    JSONObject obj = new JSONObject();
                                    obj.put("cId", vodId);
                                    obj.put("cT", 2);
                                    jsonArFavorite.put(obj);
                                }
                                break;
                            }
                        }
                        // No FAVOURITES record was found: defaults are set and modifiedDate stays
                        // null, which makes the click create a new record.
                        if (!hasFavorite) {
                            paramName = "FAVOURITES";
                            domain = "null";
                            paramType = "String";
                            JSONObject obj = new JSONObject();
                            obj.put("cId", vodId);
                            obj.put("cT", 2);
                            jsonArFavorite.put(obj);

                        }
                    } else {
                        // The account has no preference records at all; the same create defaults
                        // apply.
                        paramName = "FAVOURITES";
                        domain = "null";
                        paramType = "String";
                        JSONObject obj = new JSONObject();
                        obj.put("cId", vodId);
                        obj.put("cT", 2);
                        jsonArFavorite.put(obj);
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
                EPGLog.e("error get favorite volley", errorCode);
            }

        };
        PreferenceServiceApi.apiGetList(accountUID, userUID, token, preferenceServiceListener, this);
    }

    /**
     * On result code "0" the change is confirmed, and favorites are fetched again so the icon and
     * the prepared list match the new state. The action is tracked and RESULT_OK is set so the
     * caller can refresh.
     */
    private void apiUpdateFavorite(String uid, String accountUID, String domain, String userUID, String paramName, String paramValue, String paramType, String modifiedDate, String token) {
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi thành công", Toast.LENGTH_SHORT).show();
                    apiGetFavorite(accountUID, userUID, token);
                    if (myVod.getProgramId() == null) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_FAV, String.valueOf(collapsingToolbarLayout.getTitle()));
                    } else {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_FAV, String.valueOf(collapsingToolbarLayout.getTitle()));
                    }
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                } else {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(String resultCode, int result) {

            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiUpdateList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token, preferenceServiceListener, this);
    }

    private void apiCreateFavorite(String accountUID, String domain, String userUID, String paramName, String paramValue, String token) {
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi thành công", Toast.LENGTH_SHORT).show();
                    apiGetFavorite(accountUID, userUID, token);
                    if (myVod.getProgramId() == null) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_FAV, String.valueOf(collapsingToolbarLayout.getTitle()));
                    } else {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_FAV, String.valueOf(collapsingToolbarLayout.getTitle()));
                    }
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                } else {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(String resultCode, int result) {
                // CreateList answers with the new record's uid: the same follow-up as a list answer.
                onSuccess(resultCode, (JSONArray) null);
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiCreateList(accountUID, domain, userUID, paramName, paramValue, paramType, token, preferenceServiceListener, this);
    }

    /**
     * Updates the RECENTLY_WATCHED preference after playback using percent. Below 95 the item is
     * moved or added with a fresh "ts" timestamp. At 95 or more it is removed. The list is then
     * passed through Utils.sortJsonArray before being sent.
     */
    private void apiGetRecentlyViewList(String accountUID, String userUID, String token, int percent) {
        jsonArRecentlyView = new JSONArray();
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            boolean hasRecentlyView = false;
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                try {
                    ArrayList<String> arRecentlyViewID = new ArrayList<>();
                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultListItem = result.getJSONObject(i);
                            // Only the first RECENTLY_WATCHED record is used; its uid and
                            // modifiedDate are needed to update that same record.
                            if (resultListItem.getString("paramName").equals("RECENTLY_WATCHED")) {
                                hasRecentlyView = true;

                                String paramNameRecently = resultListItem.getString("paramName");
                                String domainRecently = resultListItem.getString("domain");
                                String paramTypeRecently = resultListItem.getString("paramType");
                                String uidRecently = String.valueOf(resultListItem.getString("uid"));
                                EPGLog.e("uidRecently", uidRecently);
                                String modifiedDateRecently = String.valueOf(resultListItem.getString("modifiedDate"));
                                String paramValue = resultListItem.getString("paramValue");
                                JSONArray jsonArRecentlyViewTemp = new JSONArray(paramValue);
                                EPGLog.v("list recently before", String.valueOf(jsonArRecentlyViewTemp));

                                if (jsonArRecentlyViewTemp.length() > 0) {
                                    // Each entry must have cId and cT; a missing key throws and
                                    // nothing is sent for this playback.
                                    for (int j = 0; j < jsonArRecentlyViewTemp.length(); j++) {
                                        JSONObject jsonObjRecentlyViewItem = jsonArRecentlyViewTemp.getJSONObject(j);
                                        String id = jsonObjRecentlyViewItem.getString("cId");
                                        jsonObjRecentlyViewItem.getString("cT");
                                        arRecentlyViewID.add(id);
                                    }
                                    if (arRecentlyViewID.contains(vodId)) {
                                        // The item is present and not finished: its entry is
                                        // removed and appended again with the current time, so the
                                        // list length does not change.
                                        if (percent < 95) {
                                            for (int j = 0; j < jsonArRecentlyViewTemp.length(); j++) {
                                                JSONObject jsonObjFavoriteItem = jsonArRecentlyViewTemp.getJSONObject(j);
                                                String id = jsonObjFavoriteItem.getString("cId");
                                                if (vodId.equals(id)) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                        jsonArRecentlyViewTemp.remove(j);
                                                    } else {
                                                        jsonArRecentlyViewTemp = Utils.removeJSONArray(jsonArRecentlyViewTemp, j);
                                                    }

                                                    JSONObject obj = new JSONObject();
                                                    obj.put("cId", vodId);
                                                    obj.put("cT", 2);
                                                    obj.put("ts", System.currentTimeMillis());
                                                    jsonArRecentlyViewTemp.put(obj);
                                                    jsonArRecentlyView = Utils.sortJsonArray(jsonArRecentlyViewTemp);
                                                    EPGLog.v("list recently view after", String.valueOf(jsonArRecentlyView));
                                                    break;
                                                }
                                            }
                                        } else {
                                            // The item is present and watched to 95 percent or
                                            // more: its entry is dropped.
                                            for (int j = 0; j < jsonArRecentlyViewTemp.length(); j++) {
                                                JSONObject jsonObjFavoriteItem = jsonArRecentlyViewTemp.getJSONObject(j);
                                                String id = jsonObjFavoriteItem.getString("cId");
                                                if (vodId.equals(id)) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                        jsonArRecentlyViewTemp.remove(j);
                                                    } else {
                                                        jsonArRecentlyViewTemp = Utils.removeJSONArray(jsonArRecentlyViewTemp, j);
                                                    }
                                                    jsonArRecentlyView = Utils.sortJsonArray(jsonArRecentlyViewTemp);
                                                    EPGLog.v("remove recently view", String.valueOf(jsonArRecentlyView));
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // A new, unfinished item: a list of 20 or more loses its
                                        // last element before the new entry is appended. With 20
                                        // entries the last one goes and the list stays at 20.
                                        if (percent < 95) {
                                            if (jsonArRecentlyViewTemp.length() >= 20) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    jsonArRecentlyViewTemp.remove(jsonArRecentlyViewTemp.length() - 1);
                                                } else {
                                                    jsonArRecentlyViewTemp = Utils.removeJSONArray(jsonArRecentlyViewTemp, jsonArRecentlyViewTemp.length() - 1);
                                                }
                                            }
                                            JSONObject obj = new JSONObject();
                                            obj.put("cId", vodId);
                                            obj.put("cT", 2);
                                            obj.put("ts", System.currentTimeMillis());
                                            jsonArRecentlyViewTemp.put(obj);
                                            jsonArRecentlyView = Utils.sortJsonArray(jsonArRecentlyViewTemp);
                                            EPGLog.v("list recently view after", String.valueOf(jsonArRecentlyView));
                                        } else {
                                            // A finished item that was not in the list leaves the
                                            // list as it was, but it is still sent as an update
                                            // below.
                                            jsonArRecentlyView = jsonArRecentlyViewTemp;
                                        }
                                    }
                                    // Writes the changed list back into the existing record,
                                    // passing its own uid, domain, type and modifiedDate.
                                    apiUpdateRecentlyViewList(uidRecently, EPGApplication.accountUID, domainRecently, EPGApplication.userUID, paramNameRecently, String.valueOf(jsonArRecentlyView), paramTypeRecently, modifiedDateRecently, EPGApplication.token);
                                } else {

                                    // The record exists but holds no entries: a list with only
                                    // this item is sent through the create call, whatever the
                                    // percent.
                                    String paramName = "RECENTLY_WATCHED";
                                    String domain = "null";
                                    String modifiedDate = String.valueOf(System.currentTimeMillis());

                                    JSONObject obj = new JSONObject();
                                    obj.put("cId", vodId);
                                    obj.put("cT", 2);
                                    obj.put("ts", System.currentTimeMillis());
                                    jsonArRecentlyView.put(obj);
                                    EPGLog.v("list favorite after", String.valueOf(jsonArRecentlyView));
                                    apiCreateRecentlyViewList(EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArRecentlyView), EPGApplication.token);
                                }
                                break;
                            }
                        }
                        // No RECENTLY_WATCHED record exists: a new record with this item alone is
                        // created, whatever the percent.
                        if (!hasRecentlyView) {
                            String paramName = "RECENTLY_WATCHED";
                            String domain = "null";

                            String modifiedDate = String.valueOf(System.currentTimeMillis());

                            JSONObject obj = new JSONObject();
                            obj.put("cId", vodId);
                            obj.put("cT", 2);
                            obj.put("ts", System.currentTimeMillis());
                            jsonArRecentlyView.put(obj);
                            EPGLog.v("list favorite after", String.valueOf(jsonArRecentlyView));
                            apiCreateRecentlyViewList(EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArRecentlyView), EPGApplication.token);
                        }
                    } else {
                        // The account has no preference records at all; the same create path runs.
                        String paramName = "RECENTLY_WATCHED";
                        String domain = "null";

                        String modifiedDate = String.valueOf(System.currentTimeMillis());

                        JSONObject obj = new JSONObject();
                        obj.put("cId", vodId);
                        obj.put("cT", 2);
                        obj.put("ts", System.currentTimeMillis());
                        jsonArRecentlyView.put(obj);
                        EPGLog.v("list favorite after", String.valueOf(jsonArRecentlyView));
                        apiCreateRecentlyViewList(EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArRecentlyView), EPGApplication.token);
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
                EPGLog.e("error get recently view volley", errorCode);
            }
        };
        PreferenceServiceApi.apiGetList(accountUID, userUID, token, preferenceServiceListener, this);
    }

    /**
     * Sends a changed recently-watched list; success only sets RESULT_OK, and failures show the
     * same toast as favorites.
     */
    private void apiUpdateRecentlyViewList(String uid, String accountUID, String domain, String userUID, String paramName, String paramValue, String paramType, String modifiedDate, String token) {
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                } else {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(String resultCode, int result) {

            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiUpdateList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token, preferenceServiceListener, this);
    }

    private void apiCreateRecentlyViewList(String accountUID, String domain, String userUID, String paramName, String paramValue, String token) {
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                } else {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(String resultCode, int result) {
                // CreateList answers with the new record's uid: the same follow-up as a list answer.
                onSuccess(resultCode, (JSONArray) null);
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiCreateList(accountUID, domain, userUID, paramName, paramValue, paramType, token, preferenceServiceListener, this);
    }

    /**
     * Deletes a preference record by uid and reports the result in a toast.
     */
    private void apiDeleteRecentlyViewList(String uid, String token) {
        PreferenceServiceListener preferenceServiceListener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Toast.makeText(VodDetailActivity.this, "Xoa thành công", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String resultCode, int result) {

            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(VodDetailActivity.this, "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiDeleteList(uid, token, preferenceServiceListener, this);
    }

    /**
     * Posts a "watch" event with state "complete" through UAVApi. The metadata fields are given as
     * strings, isSeries included, and parentalRatingValue is always "1". The listener ignores
     * every result.
     */
    private void apiPostUAV(String title, String editorialID, String id, boolean isSeries, String episodeNumber, String programmeStartDate, String programmeEndDate, String promoUrl, String seriesRef, String synopsis, String bookmark) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("Title", title);
            metadata.put("editorialID", editorialID);
            metadata.put("id", id);
            metadata.put("isSeries", String.valueOf(isSeries));
            metadata.put("episodeNumber", episodeNumber);
            metadata.put("parentalRatingValue", "1");
            metadata.put("programmeStartDate", programmeStartDate);
            metadata.put("programmeEndDate", programmeEndDate);
            metadata.put("promoUrl", promoUrl);
            metadata.put("seriesRef", seriesRef);
            metadata.put("Synopsis", synopsis);
            metadata.put("bookmark", bookmark);

        UAVListener uavListener = new UAVListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
            }

        };

        // The event is keyed by the id argument, which the caller fills with the technical id, not
        // the editorial id.
        UAVApi.apiPostUAV(this, EPGApplication.token, EPGApplication.accountNumber, "watch", id, "complete", metadata, uavListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the saved position for this item. The token goes into the query string, so the logged
     * URL is built without it.
     */
    private void apiGetBookmarkForContent(String id, String token) {
        String url = ServiceUrl.GetBookmarkForContent + "arg0=" + id + "&arg1=AST" + "&locale=vi_vn&token=" + token;
        EPGLog.v("url getbookmark", ServiceUrl.GetBookmarkForContent + "arg0=" + id + "&arg1=AST" + "&locale=vi_vn");
        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getJSONObject throws when "result" is missing or not an object, so an item
                    // without a bookmark lands in the catch and is reset to start from zero.
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result != null) {
                        // Both values come from the record, and uidVideo is what allows the
                        // bookmark to be deleted later.
                        positionVideo = result.getInt("position");
                        uidVideo = result.getInt("uid");

                        if (!isVODFree) {
                            if (isWatching) {
                            }
                        }
                    }

                    // Favorites are loaded only while jsonArFavorite is still null, so later
                    // bookmark refreshes do not fetch them again.
                    if (EPGApplication.token != null) {
                        if (jsonArFavorite == null) {
                            apiGetFavorite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // No usable bookmark: playback starts at 0 and the replay controls are hidden.
                    positionVideo = 0;

                    ivReplay.setVisibility(View.GONE);
                    ivInvisible.setVisibility(View.GONE);

                    if (EPGApplication.token != null) {
                        if (jsonArFavorite == null) {
                            apiGetFavorite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("error bookmark", error);
            }

            @Override
            public void onFinish() {

            }
        };
        AsyncHttpClientApi.getApi(url, asyncHttpClientListener, this);
    }

    /**
     * Saves the position for this item as a GET request with the token in the query.
     */
    private void apiSetBookmarkForContent(String id, String position, String token) {
        String url = ServiceUrl.SetBookmarkForContent + "arg0=" + id + "&arg1=AST&arg2=" + position + "&locale=vi_vn&token=" + token;
        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("resultCode").equals("0")) {
                    EPGLog.v("Bookmark", "OK");
                } else {
                    EPGLog.e("Bookmark", "Fail");
                }
                // The bookmark is read again whatever the result code, so uidVideo holds the
                // record that a later delete needs.
                apiGetBookmarkForContent(vodId, EPGApplication.token);
            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("error bookmark", error);
            }

            @Override
            public void onFinish() {

            }
        };
        AsyncHttpClientApi.getApi(url, asyncHttpClientListener, this);
    }

    /**
     * Deletes a bookmark by its uid with a POST; the item id is not needed.
     */
    private void apiDeleteBookmarkByUid(String uid, String token) {
        RequestParams params = new RequestParams();
        params.put("arg0", uid);
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("resultCode").equals("0")) {
                    EPGLog.v("Delete bookmark", "OK");
                    // After a successful delete the bookmark is read again, which resets
                    // positionVideo once no record is returned.
                    apiGetBookmarkForContent(vodId, EPGApplication.token);
                } else {
                    EPGLog.v("Delete bookmark", "UID not found");
                }
            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("error delete bookmark", error);
            }

            @Override
            public void onFinish() {

            }
        };

        AsyncHttpClientApi.postApi(ServiceUrl.DeleteBookmarkByUid, params, asyncHttpClientListener, this);
    }

    /**
     * Runs instead of a restart for the changes this activity handles itself. The screen is
     * measured again and the promo area is resized to 16:9 of the new width, so 1920 gives 1080.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initDimens();

        CollapsingToolbarLayout.LayoutParams paramsPromo = (CollapsingToolbarLayout.LayoutParams) rltPromo.getLayoutParams();
        paramsPromo.height = screenWidth * 9 / 16;
        rltPromo.setLayoutParams(paramsPromo);

        // A new grid manager is built with the column count for the new orientation and device
        // kind.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(this)) {
                glm = new GridLayoutManager(this, Const.COLUMN_TABLET_LANDSCAPE);
            } else {
                glm = new GridLayoutManager(this, Const.COLUMN_PHONE_LANDSCAPE);
            }

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header positions from myAdapter take every column, and all other items take
                    // one.
                    boolean isHeaderPosition = myAdapter.isPositionHeader(position);
                    return isHeaderPosition ? glm.getSpanCount() : 1;
                }
            });

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(this)) {
                glm = new GridLayoutManager(this, Const.COLUMN_TABLET_PORTRAIT);
            } else {
                glm = new GridLayoutManager(this, Const.COLUMN_PHONE_PORTRAIT);
            }

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderPosition = myAdapter.isPositionHeader(position);
                    return isHeaderPosition ? glm.getSpanCount() : 1;
                }
            });

        }
    }

    /**
     * Called before the views are sized and again after a configuration change; both values come
     * from Utils.getScreenDimensions.
     */
    public void initDimens() {
        screenWidth = Utils.getScreenDimensions(VodDetailActivity.this).x;
        screenHeight = Utils.getScreenDimensions(VodDetailActivity.this).y;
    }

    @SuppressLint("InlinedApi")
    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the content is drawn under a translucent status bar, which is why
            // ivDanet is pushed down below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        viewFlipper = ((ViewFlipper) findViewById(R.id.viewFlipper));
        // Child 0 stays shown until a related list has been set up.
        viewFlipper.setDisplayedChild(0);

        rltPromo = (RelativeLayout) findViewById(R.id.rltPromo);

        CollapsingToolbarLayout.LayoutParams paramsPromo = (CollapsingToolbarLayout.LayoutParams) rltPromo.getLayoutParams();
        // 16:9 of the screen width with integer division: 1080 gives 607.
        paramsPromo.height = screenWidth * 9 / 16;
        rltPromo.setLayoutParams(paramsPromo);

        llVODTitle = (LinearLayout) findViewById(R.id.ll_VOD_title);
        // The title strip fades from background_signon at the bottom to transparent at the top,
        // over the promo image.
        int[] colors = {getResources().getColor(R.color.background_signon), 0};
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        // setBackground exists from API 16; older systems use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llVODTitle.setBackground(gradientDrawable);
        } else {
            llVODTitle.setBackgroundDrawable(gradientDrawable);
        }

        llDanetLogo = (LinearLayout) findViewById(R.id.llDanetLogo);
        // The logo strip fades from transparent on the left to background_signon on the right.
        int[] colorsLogo = {0, getResources().getColor(R.color.background_signon)};
        final GradientDrawable gradientDrawableLogo = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsLogo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llDanetLogo.setBackground(gradientDrawableLogo);
        } else {
            llDanetLogo.setBackgroundDrawable(gradientDrawableLogo);
        }

        ivPromo = (ImageView) findViewById(R.id.ivPromo);

        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivReplay = (ImageView) findViewById(R.id.ivRePlay);
        ivInvisible = (ImageView) findViewById(R.id.ivInvisible);
        ivFavorite = (ImageView) findViewById(R.id.ivFavorite);

        ivPlay.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);

        // The favorite icon appears only when a token exists, because the preference calls need
        // it.
        if (EPGApplication.token != null) {
            ivFavorite.setVisibility(View.VISIBLE);
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOverview = (TextView) findViewById(R.id.tvOverview);
        tvEnglishName = (TextView) findViewById(R.id.tvEnglishName);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvActor = (TextView) findViewById(R.id.tvActor);
        tvDirector = (TextView) findViewById(R.id.tvDirector);
        tvLanguage = (TextView) findViewById(R.id.tvLanguage);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvStudio = (TextView) findViewById(R.id.tvStudio);
        tvMoreCategory = (TextView) findViewById(R.id.tvMoreCategory);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvRating = (TextView) findViewById(R.id.tvRating);

        tvFavorite = (TextView) findViewById(R.id.tvFavorite);
        // The label shows one glyph from the bundled MaterialIcons font, and clicking it works
        // like ivFavorite.
        tvFavorite.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons.ttf"));
        tvFavorite.setText(StringEscapeUtils.unescapeJava("\uE87E"));
        tvFavorite.setOnClickListener(this);

        llStudio = (LinearLayout) findViewById(R.id.llStudio);
        ivStudio = (ImageView) findViewById(R.id.ivStudio);
        ivDanet = (ImageView) findViewById(R.id.ivDanet);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivDanet.getLayoutParams();

        // The logo's top margin is the status bar height plus 5dp, so it clears the translucent
        // status bar; 72 pixels at density 3 give 72 + 15 = 87.
        int statusBarHeight = (int) (Utils.getStatusBarHeight(this) + Utils.convertDpToPixel(5, this));
        params.topMargin = statusBarHeight;

        ivDanet.setLayoutParams(params);

        // One progress dialog is shared by all purchase and payment calls; each callback dismisses
        // it only while it is showing.
        myProgressDialog = new MyProgressDialog(this);

        ivFollowMe = (ImageView) findViewById(R.id.ivFollowMe);
        ivFollowMe.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        int[] colors = {0xff333333, Const.colorToolbar};
        // Stored in the gradientDrawable field; initViews builds its own local gradient with the
        // same name for the title strip.
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        // Up navigation is shown, and the action bar title is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initCollapsingToolbar() {
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbarLayout != null) {

        }

        // Returns true for every touch that reaches the collapsing layout itself, so its own touch
        // handling is skipped; child views such as play and favorite still get their clicks first.
        collapsingToolbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initRecyclerView() {
        myRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // Related titles start as a horizontal strip; the series path swaps in a vertical manager.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        myRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter's changes do not resize the view; its height is set explicitly through
        // layout params in the list loaders.
        myRecyclerView.setHasFixedSize(true);

        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(this)) {
                glm = new GridLayoutManager(this, Const.COLUMN_TABLET_PORTRAIT);
            } else {
                glm = new GridLayoutManager(this, Const.COLUMN_PHONE_PORTRAIT);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(this)) {
                glm = new GridLayoutManager(this, Const.COLUMN_TABLET_LANDSCAPE);
            } else {
                glm = new GridLayoutManager(this, Const.COLUMN_PHONE_LANDSCAPE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button

        boolean b;
        // The home button finishes this screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in result: the drawer header views, which are static fields of
        // MainActivityNavigationView, switch to the user panel, and the new credentials are copied
        // into the EPGApplication statics.
        if (requestCode == Const.REQUESTCODE_SIGNIN) {
            if (resultCode == RESULT_OK) {
                MainActivityNavigationView.llFacebookInfo.setVisibility(View.VISIBLE);
                MainActivityNavigationView.llLogin.setVisibility(View.GONE);
                Bundle bundle = data.getExtras();
                String userName = bundle.getString(Const.ACCOUNTNAME);
                MainActivityNavigationView.tvUserName.setText(userName);

                EPGApplication.token = bundle.getString(Const.TOKEN);
                EPGApplication.tokenAPI = bundle.getString(Const.TOKENAPI);
                EPGApplication.accountUID = bundle.getString(Const.ACCOUNTUID);
                EPGApplication.accountNumber = bundle.getString(Const.ACCOUNTNUMBER);
                EPGApplication.userUID = bundle.getString(Const.USERUID);
                EPGApplication.deviceUID = bundle.getString(Const.DEVICEUID);

                if (bundle.getString(Const.AVATAR)!= null){
                    EPGApplication.avatarFacebook = bundle.getString(Const.AVATAR);
                    Utils.loadImageURL(this,EPGApplication.avatarFacebook, MainActivityNavigationView.ivAvatar );
                }

                // After sign-in, the first subscription id found in the account starts playback
                // from positionVideo. If the last id is checked without a match, the cart icon
                // returns and checkTypeVOD opens the purchase list. An empty list does nothing.
                if (!isCatchupEncrype) {
                    for (int i = 0; i < arSubscriptionID.size(); i++) {
                        if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                            if (!isCatchup) {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            } else {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            }
                            isWatching = true;
                            Intent intent = new Intent(this, VodPlayerActivity.class);
                            Bundle bundleVOD = new Bundle();
                            bundleVOD.putParcelable("vod", media);

                            if (isCatchup) {
                                intent.putExtra("typeStream", "dvr");
                            } else {
                                intent.putExtra("typeStream", "vod");
                            }
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", positionVideo);
                            // The technical id comes from myVod, so this path needs the detail
                            // load to have finished.
                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());

                            intent.putExtras(bundleVOD);
                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                            break;
                        } else {
                            if (i == arSubscriptionID.size() - 1) {
                                ivPlay.setImageResource(R.drawable.ic_cart);
                                checkTypeVOD();
                            }
                        }
                    }
                } else {
                    Utils.showAlert(VodDetailActivity.this, getString(R.string.catchup_alert));
                }

                MainActivityNavigationView.navAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == Const.REQUESTCODE_BOOKMARK) {
            // The player reports the position, the percentage watched, a counter named timer and a
            // duration; missing extras read as 0.
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("positionVideo", 0);
                int percent = data.getIntExtra("percentVideo", 0);
                int timer = data.getIntExtra("timer", 0);
                long duration = data.getLongExtra("duration", 0);
                // At 95 percent or more the bookmark is deleted, but only when its uid is known.
                // Otherwise the position is saved when it is above 0 and timer is at least 15: 40
                // percent, position 600 and timer 20 saves it, while timer 10 does not.
                if (percent >= 95) {
                    if (uidVideo != 0) {
                        apiDeleteBookmarkByUid(String.valueOf(uidVideo), EPGApplication.token);
                    }
                } else {
                    if (position > 0 && timer >= 15) {
                        apiSetBookmarkForContent(vodId, String.valueOf(position), EPGApplication.token);
                    }
                }

                // Only a timer of exactly 15 updates the recently-watched list and posts the watch
                // event.
                if (timer == 15) {
                    apiGetRecentlyViewList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, percent);

                    // Missing optional fields become "" for the event metadata; the promo URL is
                    // the first promo image, and the bookmark field is the returned position.
                    boolean isSeries;
                    if (myVod.getSeriesRef() != null) {
                        isSeries = true;
                    } else {
                        isSeries = false;
                    }
                    String seriesRef;
                    if (myVod.getSeriesRef() != null) {
                        seriesRef = myVod.getSeriesRef();
                    } else {
                        seriesRef = "";
                    }
                    String synopsis;
                    if (myVod.getSynopsis() != null) {
                        synopsis = myVod.getSynopsis();
                    } else {
                        synopsis = "";
                    }
                    String episodeNumber;
                    if (myVod.getEpisodeNumber() != 0) {
                        episodeNumber = String.valueOf(myVod.getEpisodeNumber());
                    } else {
                        episodeNumber = "";
                    }

                    String programmeStartDate;
                    if (myVod.getProgrammeStartDate() != null) {
                        programmeStartDate = myVod.getProgrammeStartDate();
                    } else {
                        programmeStartDate = "";
                    }

                    String programmeEndDate;
                    if (myVod.getProgrammeEndDate() != null) {
                        programmeEndDate = myVod.getProgrammeEndDate();
                    } else {
                        programmeEndDate = "";
                    }

                    String promoUrl;
                    if (myVod.getPromoImages() != null) {
                        promoUrl = myVod.getPromoImages().get(0);
                    } else {
                        promoUrl = "";
                    }

                    apiPostUAV(myVod.getTitle(), myVod.getId(), myVod.getTechnicals().get(0).getId(), isSeries, episodeNumber, programmeStartDate, programmeEndDate, promoUrl, seriesRef, synopsis, String.valueOf(position));

                }
                // Every bookmark result also tracks the duration bucket under the item's category.
                if (isCatchup) {
                    getDurationToTrackEvent(Const.CATEGORY_CATCHUP, duration);
                } else {
                    getDurationToTrackEvent(Const.CATEGORY_VOD, duration);
                }
            }
        } else if (requestCode == Const.REQUESTCODE_PROMOTION){
            if (resultCode == RESULT_OK){
                // Back from the promotion screen, only ownership is refreshed and the bookmark is
                // not read again.
                apiCheckAccountUIDToPlay(false);
            }
        } else if (requestCode == Const.REQUESTCODE_PAYGATE){
            if (resultCode == RESULT_OK){
                try {
                    // The callback URL is URL-decoded and split on '|'; the third field is taken
                    // as the transfer id, so a value like "a|b|c" gives "c". A callback with fewer
                    // fields throws ArrayIndexOutOfBoundsException.
                    String url = URLDecoder.decode(data.getStringExtra("urlCallback"), "UTF-8");
                    String transferPaymentId = url.split("\\|")[2];
                    checkPaymentStatus(transferPaymentId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The sign-in button starts SignInActivity for REQUESTCODE_SIGNIN, so a successful sign-in
     * continues in onActivityResult with the ownership check and autoplay.
     */
    private void showSignOnAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VodDetailActivity.this)
                .setTitle("Thông báo")
                .setMessage(getString(R.string.alert_signon))
                .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(VodDetailActivity.this, SignInActivity.class), Const.REQUESTCODE_SIGNIN);
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Age prompt for the main item; only confirming tracks a play and starts the player with the
     * given stream type and position, and its result returns as REQUESTCODE_BOOKMARK.
     */
    private void checkRating(final int codeRating, final String typeStream, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VodDetailActivity.this)
                .setTitle("Thông báo")
                .setMessage("Nội dung dành cho lứa tuổi trên " + codeRating + ". " + getString(R.string.alert_rating))
                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isCatchup) {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                        } else {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                        }
                        // send intent
                        Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("vod", media);

                        intent.putExtra("typeStream", typeStream);
                        intent.putExtra("vodId", vodId);
                        intent.putExtra("positionVideo", position);
                        intent.putExtra("title", collapsingToolbarLayout.getTitle());
                        intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());

                        intent.putExtras(bundle);
                        startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Age prompt before a related item plays. On confirm, the item's media is fetched and
     * vodListener starts the player.
     */
    private void checkRatingRelated(final String id, final VodListener vodListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VodDetailActivity.this)
                .setTitle("Thông báo")
                .setMessage("Nội dung dành cho lứa tuổi trên " + codeRating + ". " + getString(R.string.alert_rating))
                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VodApi.getMedia(id, vodListener, VodDetailActivity.this);
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Lists products for a set of ids: id, label and price per product for the package dialog.
     * Prices equal to Const.OVER_PRICE get the customer-only label. isPurchase decides whether the
     * dialog opens, or whether a free product is claimed at once.
     */
    private void apiGetProduct(String id, String type, final boolean isPurchase) {
        ProductListener productListener = new ProductListener() {
            @Override
            public void onProductSuccess(List<Product> myProduct) {
                final ArrayList<HashMap<String, String>> arProducts = new ArrayList<>();
                for (int i = 0; i < myProduct.size(); i++) {
                    Product product = myProduct.get(i);
                    String id = product.getId();
                    String TitleForProduct = product.getTitleForProduct();
                    String purchaseName;
                    // The price must parse as an integer; the Const.OVER_PRICE value marks a
                    // product sold through the promotion screen rather than for money.
                    if (Integer.parseInt(product.getPrice().getValue()) != Const.OVER_PRICE) {
                        String price = product.getPrice().getValue() + " " + product.getPrice().getCurrency();
                        purchaseName = "Thuê " + TitleForProduct + " với giá " + price;
                    } else {
                        purchaseName = "Dành cho khách hàng NorsaTo";
                    }
                    // A product priced "0" makes the item free and watchable, is claimed when
                    // isPurchase is set, and stops the loop, so products after it are not listed.
                    if (!product.getPrice().getValue().equals("0")){
                        HashMap<String, String> m = new HashMap<>();
                        m.put("id", id);
                        m.put("name", purchaseName);
                        m.put("price", String.valueOf(product.getPrice().getValue()));
                        arProducts.add(m);
                    }   else {
                            isVODFree = true;
                            isWatching = true;
                            if (isPurchase){
                                apiPurchaseAVOD(id);
                            }
                        break;
                    }
                }

                // The price row and icon are brought in line with the outcome of the product scan.
                if (isWatching) {
                    tvPrice.setText("Đã mua");
                    tvPrice.setOnClickListener(null);
                    tvPrice.setVisibility(View.GONE);
                    ivPlay.setImageResource(R.drawable.ic_play);
                } else {
                    ivPlay.setImageResource(R.drawable.ic_cart);
                    tvPrice.setOnClickListener(VodDetailActivity.this);
                }


                // With a token, the account is refreshed and the bookmark read again, which can
                // mark the item owned through the channel refs.
                if (EPGApplication.token != null) {
                    apiCheckAccountUIDToPlay(true);

                }

                // Only a non-free item reached through a play request shows the package list.
                if (!isVODFree) {

                    if (isPurchase){
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(VodDetailActivity.this);
                        final ListView listPaymentMethod = new ListView(VodDetailActivity.this);
                        View headerPaymentMethod = getLayoutInflater().inflate(R.layout.header_purchase_listview, null);

                        TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                        Typeface typeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
                        tvHeaderListDialog.setTypeface(typeFace);
                        tvHeaderListDialog.setText("Chọn gói dịch vụ");
                        listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(VodDetailActivity.this, arProducts);
                        listPaymentMethod.setAdapter(adapter);
                        builderSingle.setView(listPaymentMethod);
                        final Dialog dialog = builderSingle.create();
                        dialog.show();
                        listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position 0 is the list header
                                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                final String s = item.get("id");
                                String price = item.get("price");
                                dialog.dismiss();
                                // The Const.OVER_PRICE row opens the promotion screen, whose OK
                                // result refreshes ownership. Any other row goes to checkTypeVOD,
                                // which shows the item's own product list.
                                if (Integer.parseInt(price) == Const.OVER_PRICE){
                                    Intent intentPromo = new Intent(VodDetailActivity.this, PromotionActivity.class);
                                    startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
                                }else {
                                    checkTypeVOD();
                                }
                            }
                        });
                    }

                }

            }

            @Override
            public void onProductFailure(String errorCode) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }

                EPGLog.e("bbbbbbbbbbbbbbb", errorCode);
            }
        };
        ProductApi.getListProducts(id, type, productListener, this);
    }

    private void apiPurchaseProduct(final String productId) {
        myProgressDialog.show();
        TransactionListener transactionListener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                try {
                    String msg = jsonObject.getString("msg");
                    Utils.showAlert(VodDetailActivity.this, msg);
                    apiCheckAccountUIDToPlay(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, int codeAPI) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }

                if (codeAPI == 2) {
                    apiGetPaymentMethods(EPGApplication.accountNumber, productId, "0");
                } else {
                    Utils.showAlert(VodDetailActivity.this, errorCode);
                }
            }
        };
    }

    /**
     * Looks up the catch-up item's channel, adds its product refs to arSubscriptionID, marks the
     * item owned if the account has one, then lists those products as type "btv". isPurchase
     * passes through to apiGetProduct.
     */
    private void apiGetChannel(String id, final boolean isPurchase) {
        ChannelListener channelListener = new ChannelListener() {
            @Override
            public void onChannelStart() {

            }

            @Override
            public void onChannelSuccess(List<Service> myChannel) {
                // Only the first channel returned is used.
                Service service = myChannel.get(0);
                ArrayList<String> productRefs = (ArrayList<String>) service.getTechnical().getProductRefs();
                for (int i = 0; i < productRefs.size(); i++) {
                    arSubscriptionID.add(productRefs.get(i));
                }
                if (EPGApplication.token != null) {
                    if (EPGApplication.arAccountInfo != null) {
                        for (int i = 0; i < arSubscriptionID.size(); i++) {
                            if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                                isWatching = true;
                                ivPlay.setImageResource(R.drawable.ic_play);
                                break;
                            }
                        }
                    }
                }
                //get prices product
                apiGetProduct(String.valueOf(Utils.insertQuoteArray(productRefs)), "btv", isPurchase);
            }

            @Override
            public void onChannelFailure(String errorCode) {
                EPGLog.e("aaaaaaaaaaaaaaaa", errorCode);
            }
        };
        ChannelApi.getListChannels(id, channelListener, this);
    }

    /**
     * Tracks a purchase attempt under the item's category, then opens the package dialog with the
     * type code that TransactionApi.convertTypeVOD maps from typeVOD.
     */
    private void checkTypeVOD() {

        if (isCatchup) {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PURCHASE, String.valueOf(collapsingToolbarLayout.getTitle()));
        } else {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PURCHASE, String.valueOf(collapsingToolbarLayout.getTitle()));
        }
        String type = TransactionApi.convertTypeVOD(typeVOD);
        apiPurchaseItem(vodId, EPGApplication.accountNumber, type);
    }

    /**
     * Claims a free product by adding productId to the account with an empty third argument and
     * the API token. The item then plays at once without waiting for the ownership refresh.
     */
    private void apiPurchaseAVOD(String productId){

        myProgressDialog.show();
        TransactionListener transactionListener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }

                String msg = jsonObject.optString("msg");
                EPGLog.v("msg success", msg);
                apiCheckAccountUIDToPlay(false);

                // check codeRating != 0 && codeRating != 1
                if (codeRating != 0 && codeRating != 1) {
                    // Rated items go through the age prompt with the stream type chosen from
                    // isCatchup; the rest start the player directly from the saved position.
                    checkRating(codeRating, isCatchup ? "dvr" : "vod", positionVideo);
                } else {
                    if (isCatchup) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                    } else {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                    }

                    Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("vod", media);
                    intent.putExtra("typeStream", isCatchup ? "dvr" : "vod");
                    intent.putExtra("vodId", vodId);
                    intent.putExtra("positionVideo", positionVideo);
                    intent.putExtra("title", collapsingToolbarLayout.getTitle());
                    intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());

                    intent.putExtras(bundle);

                    startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                }
            }

            @Override
            public void onError(String errorCode, int codeAPI) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }

                // Error code 2 leads to the payment-method list with a price of "0".
                if (codeAPI == 2) {
                    apiGetPaymentMethods(EPGApplication.accountNumber, productId, "0");
                } else {
                    Utils.showAlert(VodDetailActivity.this, errorCode);
                }
            }
        };

        TransactionApi.apiAddProductToAccount(EPGApplication.accountNumber, productId, "", EPGApplication.tokenAPI, transactionListener, this);
    }

    /**
     * Shows the item's products in a dialog and buys the chosen one. Type "2" goes straight to the
     * pay gate. Other types call TransactionApi.apiPurchaseItem, and an error code 2 then leads to
     * a top-up or the pay gate.
     */
    private void apiPurchaseItem(final String editorialId, final String accountNumber, final String type) {
        final ArrayList<HashMap<String, String>> arProducts = new ArrayList<>();

        // type == subscription -> vod thuoc goi
        // type == single -> vod le

        for (int i = 0; i < products.size(); i++) {
            // Each product becomes a row with id, label and raw price. Rental duration is in
            // seconds, so 172800 gives a 48-hour rental, and it is parsed for every product,
            // subscriptions included.
            Product product = products.get(i);
            String id = product.getId();
            int rentalDuration = Integer.parseInt(product.getRentalDuration()) / 3600;
            String price = Utils.formatNumber(Integer.parseInt(product.getPrice().getValue())) + " " + product.getPrice().getCurrency();
            String purchaseName = null;
            if (typeVOD.equals("subscription")) {
                // Subscription rows read as the duration ratio plus the billing unit converted by
                // Utils.convertEnglishToVietnameseTimeUnit, with the formatted price in brackets.
                // Types other than subscription and single leave the label null.
                String subDuration = product.getPrice().getSubscriptionDurationRatio() + " " + Utils.convertEnglishToVietnameseTimeUnit(product.getPrice().getBillingTimeUnit());
                purchaseName = "Thuê gói trong " + subDuration + " (" + price + ")";
            } else if (typeVOD.equals("single")) {
                purchaseName = "Thuê phim trong " + rentalDuration + " giờ (" + price + ")";
            }
            HashMap<String, String> m = new HashMap<>();
            m.put("id", id);
            m.put("name", purchaseName);
            m.put("price", product.getPrice().getValue());
            arProducts.add(m);
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ListView listPaymentMethod = new ListView(this);
        View headerPaymentMethod = getLayoutInflater().inflate(R.layout.header_purchase_listview, null);

        TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
        Typeface typeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        tvHeaderListDialog.setTypeface(typeFace);
        tvHeaderListDialog.setText("Chọn gói dịch vụ");
        listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(VodDetailActivity.this, arProducts);
        listPaymentMethod.setAdapter(adapter);
        builderSingle.setView(listPaymentMethod);
        final Dialog dialog = builderSingle.create();
        dialog.show();
        listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so list positions are one ahead of adapter
                // positions.
                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                // call API purchase
                final String productId = item.get("id");
                final String price = item.get("price");
                dialog.dismiss();
                myProgressDialog.show();

                // Type "2" items are paid on the pay gate page, whose result comes back as
                // REQUESTCODE_PAYGATE; the progress dialog just shown is closed again first.
                if (type.equals("2")) {
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    VodDetailActivity.this.startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber, productId, "", VodDetailActivity.this), Const.REQUESTCODE_PAYGATE);
                } else {
                    PurchaseListener transactionListener = new PurchaseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }

                            try {
                                String msg = jsonObject.getString("msg");
                                Utils.showAlert(VodDetailActivity.this, msg);
                                apiCheckAccountUIDToPlay(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.showAlert(VodDetailActivity.this, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorCode, int codeAPI, String money) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }

                            if (codeAPI == 2) {
                                if (type.equals("1")) {
                                    // amount still missing after the account balance
                                    int inputPrice;

                                    // For type "1" the amount still missing is the price minus the
                                    // money the error reports. A price of 20000 with 17000
                                    // available leaves 3000, which is below 5000, so "5000" is
                                    // requested. A missing or "null" amount asks for the full
                                    // price.
                                    if (money != null && !money.equals("null")){
                                        inputPrice = Integer.parseInt(price) - Integer.parseInt(money);
                                    } else {
                                        inputPrice = Integer.parseInt(price);
                                    }

                                    if (inputPrice  < 5000) {
                                        apiGetPaymentMethods(EPGApplication.accountNumber, productId, "5000");
                                    } else {
                                        apiGetPaymentMethods(EPGApplication.accountNumber, productId, String.valueOf(inputPrice));
                                    }
                                } else if (type.equals("2")) {
                                    VodDetailActivity.this.startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber, productId, "", VodDetailActivity.this), Const.REQUESTCODE_PAYGATE);
                                }
                            } else {
                                Utils.showAlert(VodDetailActivity.this, errorCode);
                            }
                        }
                    };
                    TransactionApi.apiPurchaseItem(vodId, productId, EPGApplication.accountNumber, type, VodDetailActivity.this, transactionListener, EPGApplication.token);
                }
            }
        });
    }

    /**
     * Loads the available payment methods and shows them in a dialog. "card" opens the voucher
     * top-up and "vnpay" opens the pay gate for productId and price. The request itself always
     * uses EPGApplication.accountNumber.
     */
    private void apiGetPaymentMethods(final String accountNumber, final String productId, final String price) {
        myProgressDialog.show();
        TransactionListener transactionListener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                final ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<>();

                try {
                    JSONArray method = jsonObject.getJSONArray("method");
                    // An empty method list shows no dialog; the progress dialog is already closed.
                    if (method != null && method.length() > 0) {
                        for (int i = 0; i < method.length(); i++) {
                            JSONObject methodItem = method.getJSONObject(i);
                            String id = methodItem.getString("id");
                            String name = methodItem.getString("name");
                            String type = methodItem.getString("type");

                            HashMap<String, String> m = new HashMap<>();
                            m.put("id", id);
                            m.put("name", name);
                            m.put("type", type);
                            arPaymentMethod.add(m);
                        }

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(VodDetailActivity.this);
                        final ListView listPaymentMethod = new ListView(VodDetailActivity.this);
                        View headerPaymentMethod = getLayoutInflater().inflate(R.layout.header_purchase_listview, null);

                        TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                        Typeface typeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
                        tvHeaderListDialog.setTypeface(typeFace);
                        tvHeaderListDialog.setText("Chọn phương thức thanh toán");
                        listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(VodDetailActivity.this, arPaymentMethod);
                        listPaymentMethod.setAdapter(adapter);
                        builderSingle.setView(listPaymentMethod);
                        final Dialog dialog = builderSingle.create();
                        dialog.show();
                        listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                final String typeId = item.get("id");
                                String type = item.get("type");
                                // Only "card" and "vnpay" act; a row of any other type leaves the
                                // dialog open.
                                if (type.equals("card")) {
                                    dialog.dismiss();
                                    apiAddMoney(typeId);
                                } else if (type.equals("vnpay")) {
                                    dialog.dismiss();
                                    VodDetailActivity.this.startActivityForResult(TransactionApi.goToPayGate(accountNumber, productId, price, VodDetailActivity.this), Const.REQUESTCODE_PAYGATE);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    Utils.showAlert(VodDetailActivity.this, e.getMessage());
                }
            }

            @Override
            public void onError(String errorCode, int codeAPI) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                Utils.showAlert(VodDetailActivity.this, errorCode);
            }
        };

        TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, VodDetailActivity.this, transactionListener, EPGApplication.token);
    }

    /**
     * Top-up dialog for a card voucher. After a successful top-up, checkTypeVOD reopens the
     * product list so the purchase can be tried again, and the soft keyboard is hidden.
     */
    @SuppressLint("InflateParams")
    private void apiAddMoney(final String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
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
                // matches("") is true only for empty text, so a code made of spaces is still sent.
                if (edtMaTheCao.getText().toString().matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    myProgressDialog.show();
                    TransactionListener transactionListener = new TransactionListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            alertDialog.dismiss();
                            Toast.makeText(VodDetailActivity.this, "Nạp tiền thành công", Toast.LENGTH_SHORT).show();

                            checkTypeVOD();
                            // clear focus
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int codeAPI) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }

                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };

                    TransactionApi.apiPostVoucherUseVOD(EPGApplication.accountNumber, edtMaTheCao.getText().toString(), "", EPGApplication.tokenAPI, transactionListener, VodDetailActivity.this);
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
     * Voucher dialog that also takes a promotion code. Success shows the server's message and
     * refreshes ownership, and errors appear inline under the code field.
     */
    private void apiPostVoucherUseVOD() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_purchase_svod, null);
        final EditText edtMaTheCao = (EditText) layout.findViewById(R.id.edtMaTheCao);
        final EditText edtMaKhuyenMai = (EditText) layout.findViewById(R.id.edtMaKhuyenMai);
        final TextView tvCheckMaTheCao = (TextView) layout.findViewById(R.id.tvCheckMaTheCao);

        TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

        dialog.setView(layout);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtMaTheCao.getText().toString().matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    myProgressDialog.show();
                    TransactionListener transactionListener = new TransactionListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            alertDialog.dismiss();
                            try {
                                String msg = jsonObject.getString("msg");
                                Utils.showAlert(VodDetailActivity.this, msg);
                                apiCheckAccountUIDToPlay(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // clear focus
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int codeAPI) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }

                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };

                    TransactionApi.apiPostVoucherUseVOD(EPGApplication.accountNumber, edtMaTheCao.getText().toString(), edtMaKhuyenMai.getText().toString(), EPGApplication.tokenAPI, transactionListener, VodDetailActivity.this);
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
     * Buckets the player's duration value: 4 gives "< 5 min", 29 gives "< 30 min", and 30 or more
     * gives "> 30 min".
     */
    private void getDurationToTrackEvent(String categoryType, long duration) {
        if (duration < 5) {
            EPGApplication.getInstance().trackEvent(categoryType, Const.ACTION_DURATION, "< 5 min");
        } else if (duration < 30) {
            EPGApplication.getInstance().trackEvent(categoryType, Const.ACTION_DURATION, "< 30 min");
        } else {
            EPGApplication.getInstance().trackEvent(categoryType, Const.ACTION_DURATION, "> 30 min");
        }
    }

    /**
     * Waits 2000 ms before asking the server for the result of the pay gate transfer; the progress
     * dialog stays up until the status answer arrives.
     */
    private void checkPaymentStatus(final String transferId) {
        myProgressDialog.show();
        final Timer swipeTimer = new Timer();
        // query the payment status after a short delay
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one-shot timer is cancelled inside its own task so its thread ends after
                // this run.
                swipeTimer.cancel();
                // The status call and its callbacks touch views and dialogs, so they are moved to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionListener transactionListener = new TransactionListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(VodDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                                apiCheckAccountUIDToPlay(false);
                            }

                            @Override
                            public void onError(String errorCode, int codeAPI) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                Utils.showAlert(VodDetailActivity.this, errorCode);
                            }
                        };
                        TransactionApi.apiGetPaymentStatus(transferId, transactionListener, VodDetailActivity.this);
                    }
                });
            }
        }, 2000);
    }

    /**
     * Searches the recommendation service with the URL-encoded title. Collected ids go to
     * apiGetVODResult; an empty result, a parse error or a failed request all fall back to
     * loadArPlaylist.
     */
    private void apiSearchKeyWord(String keyword) {
        try {
            String encodeurl = ServiceUrl.GetRecommendation + URLEncoder.encode(keyword, "UTF-8");
            EPGLog.v("encodeurl search", encodeurl);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onStart() {
                    EPGLog.e("Start", "Start");
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        ArrayList<String> arVODResultID = new ArrayList<>();
                        // Expected shape: grouped.title.groups[].doclist.docs[].id; ids are
                        // gathered in response order across all groups.
                        JSONArray groups = jsonObject.getJSONObject("grouped").getJSONObject("title").getJSONArray("groups");
                        if (groups != null && groups.length() > 0) {
                            for (int i = 0; i < groups.length(); i++) {
                                JSONArray docs = groups.getJSONObject(i).getJSONObject("doclist").getJSONArray("docs");
                                if (docs != null && docs.length() > 0) {
                                    for (int j = 0; j < docs.length(); j++) {
                                        String id = docs.getJSONObject(j).getString("id");
                                        arVODResultID.add(id);
                                    }
                                }
                            }

                            if (arVODResultID != null && arVODResultID.size() > 0) {
                                apiGetVODResult(Utils.insertQuoteArray(arVODResultID).toString(), arVODResultID);
                            } else {
                                loadArPlaylist();
                            }
                        } else {
                            loadArPlaylist();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadArPlaylist();
                    }
                }

                @Override
                public void onFailure(String error) {
                    EPGLog.e("error search keyword volley", error);
                    loadArPlaylist();
                }

                @Override
                public void onFinish() {
                    EPGLog.e("Finish", "Finish");
                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, this);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches up to 50 editorials whose id is in the search result, with the same rating ceiling
     * and locale as the series query, and shows them as the horizontal related list.
     */
    private void apiGetVODResult(String id, final ArrayList<String> arVODResultID) {
        try {
            String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.id\":{\"$in\":" + id + "},\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=50&fields=[]&sort=" + URLEncoder.encode("[[\"editorial.title\",1]]", "UTF-8");
            EPGLog.v("encodeurl vod", encodeurl);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    EPGLog.v("response search", String.valueOf(jsonObject));
                    ArrayList<HashMap<String, String>> arSearchVOD = new ArrayList<>();
                    ArrayList<HashMap<String, String>> arTempVOD = new ArrayList<>();
                    // Utils.getDimenCover returns the cover width at index 0 and height at index
                    // 1, used for each row's size and for the list height.
                    ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, true, isTablet);
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("editorials");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                            String id = jsonObjItem.getString("id");
                            String title = jsonObjItem.getString("Title");
                            String desc = null;
                            String thumb;
                            if (jsonObjItem.has("PromoImages")) {
                                JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
                                // Items without ProgramId use Const.urlCover and an episode label;
                                // items with it use their promo URL unchanged and a time range
                                // from Utils.convertDateToString, or "" when a date is missing.
                                // Items with no images keep a null description.
                                if (!jsonObjItem.has("ProgramId")) {
                                    thumb = Const.urlCover + jsonArrImage.getString(0);
                                    if (jsonObjItem.has("episodeNumber")) {
                                        desc = "Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
                                    }
                                } else {
                                    thumb = jsonArrImage.getString(0);
                                    if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
                                        desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                    } else {
                                        desc = "";
                                    }
                                }
                            } else {
                                thumb = Const.urlCoverNull;
                            }

                            HashMap<String, String> m = new HashMap<>();
                            m.put("id", id);
                            m.put("title", title);
                            m.put("thumb", thumb);
                            m.put("width", String.valueOf(arDimenCover.get(0)));
                            m.put("height", String.valueOf(arDimenCover.get(1)));
                            // seriesRef is read only when episodeNumber exists; every other item
                            // gets "".
                            if (jsonObjItem.has("episodeNumber")) {
                                m.put("seriesRef", jsonObjItem.getString("seriesRef"));
                            } else {
                                m.put("seriesRef", "");
                            }
                            m.put("description", desc);
                            arTempVOD.add(m);
                        }

                        // keep the order of the search result ids
                        if (arTempVOD != null && arTempVOD.size() > 0) {
                            // For each search id in order, the first editorial with that id is
                            // taken. Ids the editorial query did not return are skipped, so search
                            // ids c, a, b with editorials for a and c only give c, a.
                            for (int j = 0; j < arVODResultID.size(); j++) {
                                for (int k = 0; k < arTempVOD.size(); k++) {
                                    if (arTempVOD.get(k).get("id").equals(arVODResultID.get(j))) {
                                        arSearchVOD.add(arTempVOD.get(k));
                                        break;
                                    }
                                }
                            }
                        }

                        EPGLog.v("arSearchVOD size", "" + arSearchVOD.size());

                        if (arSearchVOD != null && arSearchVOD.size() > 0) {
                            // The adapter gets the thumbnail size picked in the detail callback,
                            // while the list height uses the cover height from getDimenCover.
                            VODDetailHorizontalAdapter adapter = new VODDetailHorizontalAdapter(VodDetailActivity.this, arSearchVOD, thumbWidth, height);
                            myRecyclerView.setAdapter(adapter);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    arDimenCover.get(1)
                            );
                            params.topMargin = (int) Utils.convertDpToPixel(5, VodDetailActivity.this);
                            params.bottomMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            params.leftMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            params.rightMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            myRecyclerView.setLayoutParams(params);
                        } else if (arPlaylist != null && arPlaylist.size() > 0) {
                            VODDetailHorizontalAdapter adapter = new VODDetailHorizontalAdapter(VodDetailActivity.this, arPlaylist, thumbWidth, height);
                            myRecyclerView.setAdapter(adapter);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    Integer.parseInt(arPlaylist.get(0).get("height"))
                            );
                            params.topMargin = (int) Utils.convertDpToPixel(5, VodDetailActivity.this);
                            params.bottomMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            params.leftMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            params.rightMargin = (int) Utils.convertDpToPixel(10, VodDetailActivity.this);
                            myRecyclerView.setLayoutParams(params);
                        } else {
                            // With nothing to list, the related strip is hidden but the content is
                            // still revealed below.
                            myRecyclerView.setVisibility(View.GONE);
                        }

                        viewFlipper.setDisplayedChild(1);

                        // The load chain continues with the account check and bookmark.
                        if (EPGApplication.token != null) {
                            apiCheckAccountUIDToPlay(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EPGLog.e("error", e.toString());
                        loadArPlaylist();
                    }
                }

                @Override
                public void onFailure(String error) {
                    EPGLog.e("error get VOD Result volley", error);
                    loadArPlaylist();
                }

                @Override
                public void onFinish() {

                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback related list built from arPlaylist. Its height comes from the first row's "height"
     * entry, which must be an integer string. Either way the content is revealed and the account
     * and bookmark chain runs.
     */
    private void loadArPlaylist() {
        if (arPlaylist != null && arPlaylist.size() > 0) {
            VODDetailHorizontalAdapter adapter = new VODDetailHorizontalAdapter(VodDetailActivity.this, arPlaylist, thumbWidth, height);
            myRecyclerView.setAdapter(adapter);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Integer.parseInt(arPlaylist.get(0).get("height"))
            );
            params.topMargin = (int) Utils.convertDpToPixel(5, this);
            params.bottomMargin = (int) Utils.convertDpToPixel(10, this);
            params.leftMargin = (int) Utils.convertDpToPixel(10, this);
            params.rightMargin = (int) Utils.convertDpToPixel(10, this);
            myRecyclerView.setLayoutParams(params);
        } else {
            myRecyclerView.setVisibility(View.GONE);
        }

        viewFlipper.setDisplayedChild(1);

        if (EPGApplication.token != null) {
            apiCheckAccountUIDToPlay(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRePlay:
                break;
            case R.id.ivPlay:
                // Play opens a borderless popup with continue, play-again and cast choices; its
                // layout is inflated once per click.
                final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.popup_action, null);
                dialog.setView(layout);
                final android.support.v7.app.AlertDialog alertDialog = dialog.create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The popup takes 70 percent of the screen width, so 1080 pixels give 756.
                int width = (int) (metrics.widthPixels * 0.7);

                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                final Button btnXemTiep = (Button) layout.findViewById(R.id.btnXemTiep);
                final Button btnXemLai = (Button) layout.findViewById(R.id.btnXemLai);

                // Continue shows only when a saved position exists and the playlist file name has
                // no "://". Otherwise play-again is relabelled "Xem" and starts from zero.
                if (positionVideo > 0) {
                    if (!media.getAV_PlaylistName().getFileName().contains("://")) {
                        btnXemTiep.setVisibility(View.VISIBLE);
                    } else {
                        btnXemLai.setText("Xem");
                    }
                } else {
                    btnXemLai.setText("Xem");
                }

                // formatElapsedTime reads the position as seconds, so 754 shows as "12:34" and
                // 3725 as "1:02:05".
                btnXemTiep.setText("Xem tiếp từ phút " + DateUtils.formatElapsedTime(positionVideo));

                btnXemTiep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        processXemTiep();
                    }
                });

                btnXemLai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        processXemLai();
                    }
                });

                final Button btnFollowMe = (Button) layout.findViewById(R.id.btnFollowMe);
                btnFollowMe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // With a connected TV the media is cast straight away. Otherwise a prompt
                        // opens the device picker, and the listener's onDeviceReady then casts.
                        if (EPGApplication.mTV != null) {
                            setTv();
                            playVideo(vodId, Integer.toString(positionVideo), myVod.getTechnicals().get(0).getId());
                        } else {
                            Utils.showAlertWithSingleChoose(VodDetailActivity.this, getResources().getString(R.string.alert_follow_me), new DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog, int which) {
                                    if (EPGApplication.mTV != null) {
                                        setTv();
                                        playVideo(vodId, Integer.toString(positionVideo), myVod.getTechnicals().get(0).getId());
                                    } else {
                                        VodDetailActivity.this.setupPicker();
                                    }
                                }

                                @Override
                                public void onNegative(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                });

                break;
            case R.id.tvPrice:
                // The price row opens the purchase list for signed-in users and asks everyone else
                // to sign in.
                if (EPGApplication.token != null) {
                    checkTypeVOD();
                } else {
                    showSignOnAlert();
                }
                break;
            case R.id.ivFollowMe:
                if (EPGApplication.mTV != null) {
                    setTv();
                    playVideo(vodId, Integer.toString(positionVideo), myVod.getTechnicals().get(0).getId());
                } else {
                    Utils.showAlertWithSingleChoose(VodDetailActivity.this, getResources().getString(R.string.alert_follow_me), new DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            if (EPGApplication.mTV != null) {
                                setTv();
                                playVideo(vodId, Integer.toString(positionVideo), myVod.getTechnicals().get(0).getId());
                            } else {
                                VodDetailActivity.this.setupPicker();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog, int which) {

                        }
                    });
                }
                break;
            case R.id.ivFavorite:
                // No known favorites record: modifiedDate is set so that a second click takes the
                // update path, and the create sends the list prepared by apiGetFavorite.
                if (modifiedDate == null) {
                    modifiedDate = String.valueOf(System.currentTimeMillis());
                    apiCreateFavorite(EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArFavorite), EPGApplication.token);
                } else {
                    apiUpdateFavorite(uid, EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArFavorite), paramType, modifiedDate, EPGApplication.token);
                }
                break;
            case R.id.tvFavorite:
                if (modifiedDate == null) {
                    modifiedDate = String.valueOf(System.currentTimeMillis());
                    apiCreateFavorite(EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArFavorite), EPGApplication.token);
                } else {
                    apiUpdateFavorite(uid, EPGApplication.accountUID, domain, EPGApplication.userUID, paramName, String.valueOf(jsonArFavorite), paramType, modifiedDate, EPGApplication.token);
                }
                break;
            default:
                // Related rows carry their data map under the glide_request_key tag; a row click
                // plays that item or starts a purchase, depending on this item's ownership.
                final HashMap<String, String> m = (HashMap<String, String>) v.getTag(R.string.glide_request_key);

                if (EPGApplication.token != null) {
                    // Free item: the first subscription id found in the account plays the related
                    // item. If the last id is checked without a match, the free product is claimed
                    // instead.
                    if (isVODFree) {
                        for (int i = 0; i < arSubscriptionID.size(); i++) {
                            if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                                // check codeRating != 0 && codeRating != 1
                                {
                                    // Related items always play as "vod" from position 0, tracked
                                    // under titleTracking, with this screen's technical id passed
                                    // to the player.
                                    VodListener vodListener = new VodListener() {
                                        @Override
                                        public void onVodSuccess(Media media) {
                                            if (isCatchup) {
                                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, m.get("titleTracking"));
                                            } else {
                                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, m.get("titleTracking"));
                                            }

                                            Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("vod", media);
                                            intent.putExtra("typeStream", "vod");
                                            intent.putExtra("vodId", m.get("id"));
                                            intent.putExtra("positionVideo", 0);
                                            intent.putExtra("title", m.get("title"));
                                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                            intent.putExtras(bundle);

                                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                                        }
                                    };

                                    // Rated content asks first; after confirmation VodApi.getMedia
                                    // fetches the row's media and the listener starts the player.
                                    if (codeRating != 0 && codeRating != 1) {
                                        checkRatingRelated(m.get("id"), vodListener);
                                    } else {
                                        VodApi.getMedia(m.get("id"), vodListener, this);
                                    }
                                }
                                break;
                            } else {
                                if (i == (arSubscriptionID.size() - 1)) {
                                    apiPurchaseAVOD(products.get(0).getId());
                                }
                            }

                        }
                    } else {
                        // A paid item that is owned plays the related row the same way, but the
                        // player gets this screen's title instead of the row's.
                        if (isWatching) {

                            // check codeRating != 0 && codeRating != 1
                            {
                                VodListener vodListener = new VodListener() {
                                    @Override
                                    public void onVodSuccess(Media media) {
                                        if (isCatchup) {
                                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, m.get("titleTracking"));
                                        } else {
                                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, m.get("titleTracking"));
                                        }

                                        Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("vod", media);
                                        intent.putExtra("typeStream", "vod");
                                        intent.putExtra("vodId", m.get("id"));
                                        intent.putExtra("positionVideo", 0);
                                        intent.putExtra("title", collapsingToolbarLayout.getTitle());
                                        intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                        intent.putExtras(bundle);

                                        startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                                    }
                                };
                                if (codeRating != 0 && codeRating != 1) {
                                    checkRatingRelated(m.get("id"), vodListener);
                                } else {
                                    VodApi.getMedia(m.get("id"), vodListener, this);
                                }
                            }
                        } else {
                            // A paid item that is not owned opens the purchase list.
                            checkTypeVOD();
                        }
                    }
                } else {
                    showSignOnAlert();
                }
                break;
        }
    }

    /**
     * Continues from the saved position. Catch-up and VOD follow the same steps: sign in first,
     * then for a free item play when an id matches or claim it otherwise, and for a paid item play
     * when owned or buy otherwise. A catch-up item that still needs buying looks up its channel
     * with isPurchase true to show the channel's packages.
     */
    private void processXemTiep() {
        if (isCatchup) {
            if (EPGApplication.token != null) {

                if (isVODFree) {

                    for (int i = 0; i < arSubscriptionID.size(); i++) {
                        // The first id present in the account plays, through the age prompt when
                        // rated. If the last id is checked without a match, the channel packages
                        // are fetched.
                        if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                            if (codeRating != 0 && codeRating != 1) {
                                checkRating(codeRating, "dvr", positionVideo);
                            } else {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));

                                Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("vod", media);
                                intent.putExtra("typeStream", "dvr");
                                intent.putExtra("vodId", vodId);
                                intent.putExtra("positionVideo", positionVideo);
                                intent.putExtra("title", collapsingToolbarLayout.getTitle());
                                intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                            }
                            break;
                        } else {
                            if (i == arSubscriptionID.size() - 1) {
                                // The channel lookup with isPurchase true can claim a free product
                                // or open the package dialog.
                                String idDoubleQuotes = "[\"" + serviceId + "\"]";
                                apiGetChannel(idDoubleQuotes, true);
                            }
                        }
                    }
                } else {
                    if (isWatching) {
                        if (codeRating != 0 && codeRating != 1) {
                            checkRating(codeRating, "dvr", positionVideo);
                        } else {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("vod", media);
                            intent.putExtra("typeStream", "dvr");
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", positionVideo);
                            intent.putExtra("title", collapsingToolbarLayout.getTitle());
                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                        }
                    } else {
                        // An unowned paid catch-up item also goes through its channel's packages
                        // when continuing.
                        String idDoubleQuotes = "[\"" + serviceId + "\"]";
                        apiGetChannel(idDoubleQuotes, true);
                    }
                }
            } else {
                showSignOnAlert();
            }

        } else {
            if (EPGApplication.token != null) {

                if (isVODFree) {

                    for (int i = 0; i < arSubscriptionID.size(); i++) {
                        if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                            if (codeRating != 0 && codeRating != 1) {
                                checkRating(codeRating, "vod", positionVideo);
                            } else {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));

                                Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("vod", media);
                                intent.putExtra("typeStream", "vod");
                                intent.putExtra("vodId", vodId);
                                intent.putExtra("positionVideo", positionVideo);
                                intent.putExtra("title", collapsingToolbarLayout.getTitle());
                                intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                            }
                            break;
                        } else {
                            // A free VOD that is not yet in the account claims its first product,
                            // and apiPurchaseAVOD then plays.
                            if (i == arSubscriptionID.size() - 1) {
                                apiPurchaseAVOD(products.get(0).getId());
                            }
                        }
                    }
                } else {
                    if (isWatching) {
                        if (codeRating != 0 && codeRating != 1) {
                            checkRating(codeRating, "vod", positionVideo);
                        } else {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("vod", media);
                            intent.putExtra("typeStream", "vod");
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", positionVideo);
                            intent.putExtra("title", collapsingToolbarLayout.getTitle());
                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                        }
                    } else {
                        checkTypeVOD();
                    }
                }
            } else {
                showSignOnAlert();
            }
        }
    }

    /**
     * Same decision steps as processXemTiep, but playback always starts at 0. An unowned paid
     * catch-up item goes to checkTypeVOD here, not to the channel lookup.
     */
    private void processXemLai() {
        if (isCatchup) {
            if (EPGApplication.token != null) {

                if (isVODFree) {

                    for (int i = 0; i < arSubscriptionID.size(); i++) {
                        if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                            if (codeRating != 0 && codeRating != 1) {
                                checkRating(codeRating, "dvr", 0);
                            } else {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));

                                Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("vod", media);
                                intent.putExtra("typeStream", "dvr");
                                intent.putExtra("vodId", vodId);
                                intent.putExtra("positionVideo", 0);
                                intent.putExtra("title", collapsingToolbarLayout.getTitle());
                                intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                            }
                            break;
                        } else {
                            // A free catch-up item with no matching id fetches its channel
                            // packages with isPurchase true.
                            if (i == arSubscriptionID.size() - 1) {
                                String idDoubleQuotes = "[\"" + serviceId + "\"]";
                                apiGetChannel(idDoubleQuotes, true);
                            }
                        }
                    }
                } else {
                    if (isWatching) {
                        if (codeRating != 0 && codeRating != 1) {
                            checkRating(codeRating, "dvr", 0);
                        } else {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_CATCHUP, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("vod", media);
                            intent.putExtra("typeStream", "dvr");
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", 0);
                            intent.putExtra("title", collapsingToolbarLayout.getTitle());
                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                        }
                    } else {
                        checkTypeVOD();
                    }
                }
            } else {
                showSignOnAlert();
            }
        } else {
            if (EPGApplication.token != null) {
                if (isVODFree) {

                    for (int i = 0; i < arSubscriptionID.size(); i++) {
                        if (EPGApplication.arAccountInfo.contains(arSubscriptionID.get(i))) {
                            if (codeRating != 0 && codeRating != 1) {
                                checkRating(codeRating, "vod", 0);
                            } else {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                                Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("vod", media);
                                intent.putExtra("typeStream", "vod");
                                intent.putExtra("vodId", vodId);
                                intent.putExtra("positionVideo", 0);
                                intent.putExtra("title", collapsingToolbarLayout.getTitle());
                                intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                            }
                            break;
                        } else {
                            // A free VOD with no matching id claims its first product, which then
                            // plays from its saved position, not from zero.
                            if (i == arSubscriptionID.size() - 1) {
                                apiPurchaseAVOD(products.get(0).getId());
                            }
                        }
                    }
                } else {
                    if (isWatching) {
                        if (codeRating != 0 && codeRating != 1) {
                            checkRating(codeRating, "vod", 0);
                        } else {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_VOD, Const.ACTION_PLAY, String.valueOf(collapsingToolbarLayout.getTitle()));
                            Intent intent = new Intent(VodDetailActivity.this, VodPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("vod", media);
                            intent.putExtra("typeStream", "vod");
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", 0);
                            intent.putExtra("title", collapsingToolbarLayout.getTitle());
                            intent.putExtra("technicalId", myVod.getTechnicals().get(0).getId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                        }
                    } else {
                        checkTypeVOD();
                    }
                }
            } else {
                showSignOnAlert();
            }
        }
    }

    /**
     * Drops the failed device: the listener is removed, the device disconnected and the shared
     * reference cleared, so the next cast opens the picker.
     */
    void connectFailed(ConnectableDevice device) {
        if (device != null) {
            Log.e("2ndScreenAPP", "Failed to connect to " + device.getIpAddress());
        }

        if (EPGApplication.mTV != null) {
            EPGApplication.mTV.removeListener(deviceListener);
            EPGApplication.mTV.disconnect();
            EPGApplication.mTV = null;
        }
    }

    /**
     * Called on disconnect. Any pairing prompt still open is closed, and the device reference is
     * cleared without another disconnect call.
     */
    void connectEnded(ConnectableDevice device) {
        if (pairingAlertDialog.isShowing()){
            pairingAlertDialog.dismiss();
        }

        if (pairingCodeDialog.isShowing()){
            pairingCodeDialog.dismiss();
        }

        if (EPGApplication.mTV != null) {
            if (deviceListener != null) {
                EPGApplication.mTV.removeListener(deviceListener);
            }

            EPGApplication.mTV = null;
        }
    }

    /**
     * A paired device gets its capabilities and receives the current item at positionVideo.
     */
    void registerSuccess(ConnectableDevice device) {
        setTv();

        playVideo(vodId, Integer.toString(positionVideo), myVod.getTechnicals().get(0).getId());

    }

    /**
     * Builds the device picker and both pairing dialogs, then shows only the picker; the device
     * listener shows a pairing dialog when the TV asks for one.
     */
    private void setupPicker() {
        dp = new DevicePicker(this);
        dialog = dp.getPickerDialog(getResources().getString(R.string.choose_device_STB_4K), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The picked device becomes the shared EPGApplication.mTV. The listener is
                // attached before connect so the ready and pairing callbacks reach this screen,
                // and a null pairing type leaves the method to the device.
                EPGApplication.mTV = (ConnectableDevice) arg0.getItemAtPosition(arg2);
                EPGApplication.mTV.addListener(deviceListener);
                EPGApplication.mTV.setPairingType(null);
                EPGApplication.mTV.connect();
                dp.pickDevice(EPGApplication.mTV);
            }
        });

        pairingAlertDialog = new AlertDialog.Builder(VodDetailActivity.this)
                .setTitle("Pairing with TV")
                .setMessage("Please confirm the connection on your TV")
                .setPositiveButton("Okay", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling either pairing prompt cancels the picker.
                        dp.cancelPicker();
                    }
                })
                .create();

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        pairingCodeDialog = new AlertDialog.Builder(this)
                .setTitle("Enter Pairing Code on TV")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (EPGApplication.mTV != null) {
                            // The typed key is trimmed and sent only while a device is still set.
                            String value = input.getText().toString().trim();
                            EPGApplication.mTV.sendPairingKey(value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dp.cancelPicker();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Looks up the Launcher and MediaPlayer capabilities of the shared device, or clears both when
     * none is connected; playVideo needs the MediaPlayer set here.
     */
    public void setTv() {
        if (EPGApplication.mTV == null) {
            EPGApplication.launcher = null;
            EPGApplication.mediaPlayer = null;
        } else {
            EPGApplication.launcher = EPGApplication.mTV.getCapability(Launcher.class);
            EPGApplication.mediaPlayer = EPGApplication.mTV.getCapability(MediaPlayer.class);
        }
    }

    /**
     * Builds the cast URL and asks the TV's MediaPlayer to play it. A full URL in the playlist
     * file name is used as it is; a bare name is prefixed with the CDN host and /hls/dvr/ or
     * /hls/vod/.
     */
    private void playVideo(String idVideo, String position, String technicalId) {

        if (media.getAV_PlaylistName().getFileName().contains("://")) {
            // Spaces become %20 and the extra fields follow '|'. File "movie a.m3u8" with id v1,
            // position 120, account A and technical id t1 gives
            // CDN/hls/vod/movie%20a.m3u8|v1|120|A|t1 for a VOD.
            URL_VIDEO_MP4 = media.getAV_PlaylistName().getFileName().replaceAll(" ", "%20") + "|" + idVideo + "|" + position + "|" + EPGApplication.accountNumber + "|" + technicalId;
        } else {
            String typeStream;
            if (isCatchup) {
                typeStream = "dvr";
            } else {
                typeStream = "vod";
            }

            URL_VIDEO_MP4 = ServiceUrl.URL_STREAM_CDN + "/hls/" + typeStream + "/" + media.getAV_PlaylistName().getFileName().replaceAll(" ", "%20") + "|" + idVideo + "|" + position + "|" + EPGApplication.accountNumber + "|" + technicalId;
        }

        SubtitleInfo.Builder subtitleBuilder = null;
        MediaInfo mediaInfo = new MediaInfo.Builder(URL_VIDEO_MP4, "video/mp4")
                .setTitle(technicalId)
                .setDescription("")
                .setIcon(URL_IMAGE_ICON)
                .setSubtitleInfo(subtitleBuilder == null ? null : subtitleBuilder.build())
                .build();

        // A device without the MediaPlayer capability gets the incompatibility alert instead.
        if (EPGApplication.mediaPlayer != null) {

            EPGApplication.mediaPlayer.playMedia(mediaInfo, true, new MediaPlayer.LaunchListener() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.e("Error", "Error playing video", error);
                }

                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                    // The launch session is kept, and a success marker is stored in
                    // EPGApplication.testResponse.
                    launchSession = object.launchSession;
                    EPGApplication.testResponse = new TestResponseObject(true, 200, "VideoLaunched");
                }
            });
        } else {
            Utils.showAlert(VodDetailActivity.this, "Thiết bị không tương thích");
        }
    }

    /**
     * Detaches from the shared device if there is one: the listener is removed, the device
     * disconnected and the reference cleared.
     */
    public void removeListenerTV() {
        if (EPGApplication.mTV != null) {
            if (deviceListener != null) {
                EPGApplication.mTV.removeListener(deviceListener);
            }
            EPGApplication.mTV.disconnect();
            EPGApplication.mTV = null;
        }
    }
}
