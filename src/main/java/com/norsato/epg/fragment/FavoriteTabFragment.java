/*
 * Shows the user's favorites in two tabs, one grid of on-demand titles and one of catch-up
 * programmes, filled by two chained requests. onCreateView sets the tab labels and calls
 * apiGetRecentlyAndFavourite, which posts to ServiceUrl.GetList, keeps the FAVOURITES entries of
 * type "2" and passes their ids to apiGetFavoriteItem. That second request splits the returned
 * editorials into arFavoriteVOD and arFavoriteCatchUp by whether they carry ProgramId. Tapping a
 * tab in FavoriteTabAdapter swaps the grid's adapter and sets typeFavorite, which
 * setupLayoutManager and onConfigurationChanged read to pick the column count. Tapping an item
 * opens VodDetailActivity for a result, a RESULT_OK reply reloads both requests, and any failure
 * flips to ViewFlipper child 1 with a retry button.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.loopj.android.http.RequestParams;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.adapter.GridRecyclerViewFavoriteAdapter;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is passed to GridRecyclerViewFavoriteAdapter as its third argument, and onClick
 * treats every view other than btnRetry as a grid item.
 */
public class FavoriteTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the last grid layout manager set on recyclerviewFavoriteItem; a new one is built
     * whenever the tab or the orientation changes.
     */
    private RecyclerView.LayoutManager glm;
    private RecyclerView recyclerviewFavoriteTab, recyclerviewFavoriteItem;
    private FavoriteTabAdapter mAdapter;
    private GridRecyclerViewFavoriteAdapter favoriteAdapter;
    private TextView tvErrorData;
    private Button btnRetry;
    private ViewFlipper viewFlipper;

    /**
     * Both lists stay null until the second request succeeds or the first finds no favorites,
     * which is why the tab click checks for null.
     */
    ArrayList<HashMap<String, String>> arFavoriteVOD;
    ArrayList<HashMap<String, String>> arFavoriteCatchUp;
    private ArrayList<HashMap<String, String>> arFavorite = new ArrayList<>();
    /**
     * Type "2" favorites from the last GetList reply, as FAVORITE_ID and FAVORITE_TYPE maps;
     * cleared at the start of each load.
     */
    private ArrayList<HashMap<String, String>> arFavoriteID = new ArrayList<>();
    /**
     * Tab labels in tab order; index 0 maps to arFavoriteVOD and index 1 to arFavoriteCatchUp in
     * the tab click switch.
     */
    private ArrayList<String> mFavoriteTabs = new ArrayList<>();
    /**
     * 0 for the on-demand tab, 1 for the catch-up tab; selects the column rule and which list is
     * sent to the detail screen as arPlaylist.
     */
    private int typeFavorite = 0;

    /**
     * Pixel size from Utils.getScreenDimensions, refreshed on rotation; used for tab widths and
     * for cover sizes.
     */
    private int screenWidth, screenHeight;
    /**
     * Cached once for cover sizing in apiGetFavoriteItem; the layout code calls Utils.isTablet
     * again instead of reading this.
     */
    private boolean isTablet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_tab, container, false);
        // Dimensions are read before any load so the cover sizes computed in apiGetFavoriteItem
        // use real values.
        initDimens();
        initViews(rootView);
        // Exactly two labels, matching the two cases handled by the tab click switch.
        mFavoriteTabs.add("Phim");
        mFavoriteTabs.add("Truyền hình xem lại");

        isTablet = Utils.isTablet(getActivity());

        // Besides starting the load, this creates mAdapter and sets the first grid layout, so
        // onConfigurationChanged can rely on mAdapter being set.
        apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only when the view is first created.
        EPGApplication.getInstance().trackScreenView("Favorite Fragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes screenWidth, then rebinds the tabs so each one is again half of the new width.
        initDimens();
        mAdapter.notifyDataSetChanged();

        // Same column rule as setupLayoutManager, but the orientation comes from newConfig rather
        // than from resources. Example: the catch-up tab on a phone turned to landscape gets 3
        // columns, and 2 again back in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (typeFavorite == 1) {
                if (Utils.isTablet(getActivity()))
                    glm = new GridLayoutManager(getActivity(), 4);
                else
                    glm = new GridLayoutManager(getActivity(), 3);
            } else {
                if (Utils.isTablet(getActivity()))
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                else
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
            }
            recyclerviewFavoriteItem.setLayoutManager(glm);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (typeFavorite == 1) {
                glm = new GridLayoutManager(getActivity(), 2);
            } else {
                if (Utils.isTablet(getActivity()))
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                else
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
            }
            recyclerviewFavoriteItem.setLayoutManager(glm);
        }
    }

    /**
     * Starts on flipper child 0, the content page; child 1 is the page that every failure path
     * switches to.
     */
    private void initViews(View v) {
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        viewFlipper.setDisplayedChild(0);

        recyclerviewFavoriteTab = (RecyclerView) v.findViewById(R.id.recyclerviewFavoriteTab);
        // Tabs sit in a single horizontally scrolling row.
        recyclerviewFavoriteTab.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerviewFavoriteTab.setHasFixedSize(true);

        recyclerviewFavoriteItem = (RecyclerView) v.findViewById(R.id.recyclerviewFavoriteItem);

        tvErrorData = (TextView) v.findViewById(R.id.tvErrorData);

        btnRetry = (Button) v.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
    }

    private void initDimens() {
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        screenHeight = Utils.getScreenDimensions(getActivity()).y;
    }

    /**
     * Non-static inner class, so its bindings read the fragment's screenWidth, lists, grid and
     * typeFavorite directly; it draws the tab strip and handles tab taps.
     */
    public class FavoriteTabAdapter extends RecyclerView.Adapter<FavoriteTabAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rltFavoriteType, layoutBackground;
            public TextView tvFavoriteType;
            public View focusTab;

            public ViewHolder(View itemView) {
                super(itemView);
                rltFavoriteType = (RelativeLayout) itemView.findViewById(R.id.rltFavoriteType);
                layoutBackground = (RelativeLayout) itemView.findViewById(R.id.layoutBackground);
                tvFavoriteType = (TextView) itemView.findViewById(R.id.tvFavoriteType);
                focusTab = itemView.findViewById(R.id.focusTab);
            }
        }

        Context context;
        ArrayList<String> mFavoriteTabs = new ArrayList<>();
        View.OnClickListener clickListener;
        /**
         * Position whose focusTab indicator is shown; other tabs use INVISIBLE, so every row keeps
         * the same size.
         */
        int selectedIndex;

        public FavoriteTabAdapter(Context context, ArrayList<String> mFavoriteTabs, int selectedIndex) {
            this.context = context;
            // Keeps the fragment's own label list by reference, not a copy.
            this.mFavoriteTabs = mFavoriteTabs;
            this.selectedIndex = selectedIndex;

        }

        /**
         * Only stores the index; the caller must call notifyDataSetChanged to move the indicator.
         */
        public void setSelectedIndex(int position) {
            this.selectedIndex = position;
        }

        @Override
        public int getItemCount() {
            return mFavoriteTabs.size();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Each tab is half the screen wide, so the two tabs span it exactly; a 1080 px wide
            // screen gives 540 px per tab.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.layoutBackground.getLayoutParams();
            params.width = screenWidth / 2;
            viewHolder.layoutBackground.setLayoutParams(params);

            viewHolder.tvFavoriteType.setText(mFavoriteTabs.get(position));
            if (position == selectedIndex) {
                viewHolder.focusTab.setVisibility(View.VISIBLE);
            } else
                viewHolder.focusTab.setVisibility(View.INVISIBLE);
            // position is final and captured, so each tab's listener keeps its own index.
            viewHolder.layoutBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.setSelectedIndex(position);
                    // Full rebind moves the indicator from the old tab onto this one.
                    mAdapter.notifyDataSetChanged();

                    // Each tap builds a new GridRecyclerViewFavoriteAdapter over the tab's current
                    // list, then applies that tab's column rule.
                    switch (position) {
                        case 0:
                            favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arFavoriteVOD, FavoriteTabFragment.this);
                            recyclerviewFavoriteItem.setAdapter(favoriteAdapter);
                            typeFavorite = 0;
                            setupLayoutManager(typeFavorite);
                            // A list that is still null or empty hides the grid and shows
                            // tvErrorData instead.
                            if (arFavoriteVOD != null && arFavoriteVOD.size() > 0) {
                                recyclerviewFavoriteItem.setVisibility(View.VISIBLE);
                                tvErrorData.setVisibility(View.GONE);
                            } else {
                                recyclerviewFavoriteItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                            break;

                        case 1:
                            favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arFavoriteCatchUp, FavoriteTabFragment.this);
                            recyclerviewFavoriteItem.setAdapter(favoriteAdapter);
                            typeFavorite = 1;
                            setupLayoutManager(typeFavorite);
                            if (arFavoriteCatchUp != null && arFavoriteCatchUp.size() > 0) {
                                recyclerviewFavoriteItem.setVisibility(View.VISIBLE);
                                tvErrorData.setVisibility(View.GONE);
                            } else {
                                recyclerviewFavoriteItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public FavoriteTabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_tab_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
    }

    /**
     * Chooses grid columns from the tab type and the current orientation, where 1 is
     * ORIENTATION_PORTRAIT and 2 is ORIENTATION_LANDSCAPE. The on-demand tab uses the Const counts
     * per device class; catch-up uses 2 in portrait, and 4 on tablets or 3 on phones otherwise.
     * For any other orientation value the on-demand case reapplies the previous glm, while
     * catch-up takes the landscape counts.
     */
    private void setupLayoutManager(int type) {
        int orientation = getResources().getConfiguration().orientation;

        switch (type) {
            case 0:
                if (orientation == 1) {
                    if (Utils.isTablet(getActivity()))
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                    else
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                } else if (orientation == 2) {
                    if (Utils.isTablet(getActivity()))
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                    else
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                }
                recyclerviewFavoriteItem.setLayoutManager(glm);
                break;

            case 1:
                if (orientation == 1) {
                    glm = new GridLayoutManager(getActivity(), 2);
                } else {
                    if (Utils.isTablet(getActivity()))
                        glm = new GridLayoutManager(getActivity(), 4);
                    else
                        glm = new GridLayoutManager(getActivity(), 3);
                }
                recyclerviewFavoriteItem.setLayoutManager(glm);
                break;
        }
    }

    /**
     * Resets the tab strip to index 0 and the grid to on-demand columns, then posts GetList with
     * the account, user and token as arg0, arg2 and token, and arg1 as the literal text "null".
     */
    private void apiGetRecentlyAndFavourite(String accountUID, String userUID, String token) {
        // Cleared first so repeated loads from retry or from the detail screen do not pile up ids.
        arFavoriteID.clear();
        // A fresh tab adapter with index 0 selected, matching typeFavorite 0 below.
        mAdapter = new FavoriteTabAdapter(getActivity(), mFavoriteTabs, 0);
        recyclerviewFavoriteTab.setAdapter(mAdapter);
        typeFavorite = 0;
        setupLayoutManager(0);

        RequestParams params = new RequestParams();
        params.put("arg0", accountUID);
        params.put("arg1", "null");
        params.put("arg2", userUID);
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {
                // The dialog stays up through the second request and is hidden only where the
                // chain ends.
                showProgressDialog();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String resultCode = jsonObject.getString("resultCode");
                    // Only resultCode "0" is parsed; any other code shows the failure page so
                    // btnRetry can start over.
                    if (resultCode.equals("0")) {
                        JSONArray result = jsonObject.getJSONArray("result");

                        ArrayList<String> listFavoriteID = new ArrayList<>();
                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject resultListItem = result.getJSONObject(i);
                                String paramName = resultListItem.getString("paramName");

                                // Only the FAVOURITES entry is used; its paramValue is a JSON
                                // array held inside a string, so it is parsed a second time.
                                if (paramName.equals("FAVOURITES")) {
                                    String paramValue = resultListItem.getString("paramValue");
                                    JSONArray jsonArFavoriteList = new JSONArray(paramValue);

                                    if (jsonArFavoriteList.length() > 0) {
                                        for (int j = 0; j < jsonArFavoriteList.length(); j++) {
                                            JSONObject jsonObjFavoriteItem = jsonArFavoriteList.getJSONObject(j);
                                            String id = jsonObjFavoriteItem.getString("cId");
                                            String type = jsonObjFavoriteItem.getString("cT");
                                            // Only cT "2" favorites are kept, so every entry in
                                            // arFavoriteID has the same type.
                                            if (type.equals("2")) {
                                                HashMap<String, String> hm = new HashMap<>();
                                                hm.put(Const.FAVORITE_ID, id);
                                                hm.put(Const.FAVORITE_TYPE, type);
                                                arFavoriteID.add(hm);
                                                listFavoriteID.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Since all kept entries share type "2", the first entry's type stands for
                        // the whole batch; the ids go through Utils.insertQuoteArray to form the
                        // list that apiGetFavoriteItem places after $in.
                        if (arFavoriteID.size() > 0)
                            apiGetFavoriteItem(Utils.insertQuoteArray(listFavoriteID).toString(), arFavoriteID.get(0).get(Const.FAVORITE_TYPE));
                        else {
                            // No favorites: both lists become empty rather than null, so later tab
                            // taps show the empty message.
                            arFavoriteVOD = new ArrayList<>();
                            arFavoriteCatchUp = new ArrayList<>();
                            hideProgressDialog();
                            recyclerviewFavoriteItem.setVisibility(View.GONE);
                            tvErrorData.setVisibility(View.VISIBLE);
                        }

                    } else {
                        EPGLog.e("Token het han", "Token het han");
                        hideProgressDialog();
                        viewFlipper.setDisplayedChild(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    viewFlipper.setDisplayedChild(1);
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
                // A failed first request means the second never starts, so the dialog is hidden
                // here.
                EPGLog.e("error get favorite volley", error.toString());
                hideProgressDialog();
                viewFlipper.setDisplayedChild(1);
            }
        };
        // Sent as a POST with params as form fields.
        AsyncHttpClientApi.postApi(ServiceUrl.GetList, params, asyncHttpClientListener, getActivity());
    }

    /**
     * Fetches the editorials for the favorite ids and splits them into the two tab lists. id must
     * already be the text of a JSON array, since it is spliced straight after $in; type is copied
     * into every resulting item under FAVORITE_TYPE.
     */
    public void apiGetFavoriteItem(String id, final String type) {
        try {
            // The filter keeps visible items whose editorial.id is in the list and whose
            // Rating.precedence is at most EPGApplication.ratingValue, with locale vi_VN, sorted
            // on voditem.period.start with direction -1. The filter and the sort are URL-encoded
            // as UTF-8, while limit and fields are appended as they are.
            String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.id\":{\"$in\":" + id + "},"
                            + "\"isVisible\":true,"
                            + "\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},"
                            + "\"locale\":\"vi_VN\"}"
                    , "UTF-8") + "&limit=9999&fields=[]&sort=" + URLEncoder.encode("[[\"voditem.period.start\",-1]]", "UTF-8");
            EPGLog.v("encode url favorite item", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // New list objects on each reply, so lists already handed to adapters or
                    // intents are left as they were.
                    arFavoriteVOD = new ArrayList<>();
                    arFavoriteVOD.clear();

                    arFavoriteCatchUp = new ArrayList<>();
                    arFavoriteCatchUp.clear();

                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("editorials");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                                String id = jsonObjItem.getString("id");
                                String title = jsonObjItem.getString("Title");

                                String thumb;
                                String desc = null;
                                // Without ProgramId an item is on-demand; with ProgramId it is
                                // catch-up.
                                if (jsonObjItem.has("PromoImages")) {
                                    JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
                                    if (!jsonObjItem.has("ProgramId")) {
                                        // The first image name loses every ".jpg" and is wrapped
                                        // in the cover prefix and poster suffix, so "x.jpg"
                                        // becomes Const.urlCover + "x" + Const.posterMovie.
                                        thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
                                        if (jsonObjItem.has("episodeNumber")) {
                                            desc = "Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
                                        }
                                    } else {
                                        // Catch-up items use the first image as given; an empty
                                        // PromoImages array throws and sends the whole parse to
                                        // the failure page.
                                        thumb = jsonArrImage.getString(0);
                                        if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
                                            desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                        } else {
                                            desc = "";
                                        }
                                    }
                                } else {
                                    // No PromoImages: placeholder cover, and desc stays null for
                                    // both kinds.
                                    thumb = Const.urlCoverNull;
                                }

                                // Width and height at indexes 0 and 1; Utils is told whether this
                                // is a catch-up item.
                                ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, jsonObjItem.has("ProgramId"), isTablet);

                                // Both kinds of map share the same keys, so one grid adapter class
                                // can show either list.
                                if (!jsonObjItem.has("ProgramId")) {
                                    HashMap<String, String> m = new HashMap<>();
                                    m.put("id", id);
                                    m.put("title", title);
                                    m.put("thumb", thumb);
                                    m.put("width", String.valueOf(arDimenCover.get(0)));
                                    m.put("height", String.valueOf(arDimenCover.get(1)));
                                    // seriesRef is read only for episodes and must then be
                                    // present, or the parse fails; other items get an empty
                                    // string.
                                    if (jsonObjItem.has("episodeNumber"))
                                        m.put("seriesRef", jsonObjItem.getString("seriesRef"));
                                    else
                                        m.put("seriesRef", "");
                                    m.put("description", desc);
                                    m.put(Const.FAVORITE_TYPE, type);
                                    arFavoriteVOD.add(m);
                                } else {
                                    HashMap<String, String> m = new HashMap<>();
                                    m.put("id", id);
                                    m.put("title", title);
                                    m.put("thumb", thumb);
                                    m.put("width", String.valueOf(arDimenCover.get(0)));
                                    m.put("height", String.valueOf(arDimenCover.get(1)));
                                    m.put("seriesRef", "");
                                    m.put("description", desc);
                                    m.put(Const.FAVORITE_TYPE, type);
                                    arFavoriteCatchUp.add(m);
                                }

                            }
                        }

                        // Skips all UI work when the fragment is no longer attached once the reply
                        // arrives.
                        if (getActivity() != null) {
                            hideProgressDialog();
                            // The grid always goes back to the on-demand list, matching the tab
                            // reset to index 0 when the load began.
                            favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arFavoriteVOD, FavoriteTabFragment.this);
                            recyclerviewFavoriteItem.setAdapter(favoriteAdapter);

                            // An empty on-demand list shows tvErrorData in place of the grid.
                            if (arFavoriteVOD.size() == 0) {
                                recyclerviewFavoriteItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            hideProgressDialog();
                            viewFlipper.setDisplayedChild(1);
                        }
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
                    // Ends the chain begun in apiGetRecentlyAndFavourite, so the dialog is hidden
                    // here too.
                    EPGLog.e(Const.TAG_LOG_FAVORITELIST, error);
                    hideProgressDialog();
                    viewFlipper.setDisplayedChild(1);
                }
            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.REQUESTCODE_FAVORITE) {
            if (resultCode == Activity.RESULT_OK) {
                apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
            }
        }
    }

    /**
     * btnRetry restarts the load and returns to the content page; any other view must carry its
     * item map as the tag under R.string.glide_request_key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
                viewFlipper.setDisplayedChild(0);
                return;
        }
        HashMap<String, String> favoriteItem = (HashMap<String, String>) v.getTag(R.string.glide_request_key);
        Intent i = new Intent(getActivity(), VodDetailActivity.class);
        i.putExtra("id", favoriteItem.get("id"));
        i.putExtra("seriesRef", favoriteItem.get("seriesRef"));
        // The whole list of the current tab goes along as arPlaylist, with id and seriesRef naming
        // the tapped item within it.
        if (typeFavorite == 0)
            i.putExtra("arPlaylist", arFavoriteVOD);
        else
            i.putExtra("arPlaylist", arFavoriteCatchUp);
        startActivityForResult(i, Const.REQUESTCODE_FAVORITE);
    }
}
