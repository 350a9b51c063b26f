/*
 * Loads and shows the user's favourites through two chained requests. A POST to ServiceUrl.GetList
 * returns stored settings: the FAVOURITES entry holds a JSON list, and entries with cT "2" are
 * kept. A GET to ServiceUrl.GetEditorials then fetches those items, and each one becomes a map in
 * arFavorite, which feeds the grid adapter. The progress dialog opens when the first request
 * starts and is hidden on every path that ends the load. The ViewFlipper shows the content on
 * child 0 and the retry page on child 1. A load runs on view creation, on retry, and when the
 * detail screen returns RESULT_OK.
 */
package com.norsato.epg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.loopj.android.http.RequestParams;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.adapter.FavoriteRecyclerViewAdapter;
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

public class FavoriteFragment extends BaseFragment implements View.OnClickListener {


    private RecyclerView favoriteRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManagerVertical;
    /**
     * One map per grid cell, with keys id, title, thumb, width, height, seriesRef, description and
     * Const.FAVORITE_TYPE. The same list object goes to the adapter and to the detail screen.
     */
    private ArrayList<HashMap<String, String>> arFavorite = new ArrayList<>();
    /**
     * Holds the id and type pairs from the first request. It is used only to check that any exist
     * and to read the type passed to the second request.
     */
    private ArrayList<HashMap<String, String>> arFavoriteID = new ArrayList<>();
    /**
     * Stays 0 in this class, so the type of the first kept entry is used for the whole batch.
     */
    private int indexFavorite = 0;
    private ViewFlipper viewFlipper;
    private Button btnRetry;
    /**
     * Filled by initDimens and read when thumbnail sizes are chosen for the second response.
     */
    int screenWidth;
    int screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Dimensions are read before the load starts, because the second response's size tiers
        // depend on them.
        initDimens();
        initViews(rootView);
        apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
        return rootView;
    }

    private void initViews(View v) {
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        // Starts on the content page, child 0. Child 1 is the retry page reached on errors.
        viewFlipper.setDisplayedChild(0);
        // All grids scroll horizontally, so the span count is the number of rows. Portrait uses 4
        // rows on both phone and tablet. Landscape uses 3 on a tablet and 2 on a phone.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(getActivity())) {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(getActivity())) {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            }
        }
        favoriteRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerviewFavorite);
        favoriteRecyclerView.setLayoutManager(staggeredGridLayoutManagerVertical);
        favoriteRecyclerView.setHasFixedSize(true);
        btnRetry = (Button) v.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
    }

    private void initDimens(){
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        screenHeight = Utils.getScreenDimensions(getActivity()).y;
    }

    /**
     * Rebuilds the layout manager with the same row rule as initViews, so the grid matches the new
     * orientation. The adapter and data are kept and nothing is reloaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(getActivity())) {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            }
            favoriteRecyclerView.setLayoutManager(staggeredGridLayoutManagerVertical);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(getActivity())) {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            }
            favoriteRecyclerView.setLayoutManager(staggeredGridLayoutManagerVertical);
        }
    }

    //get list id favorite item
    private void apiGetRecentlyAndFavourite(String accUID, String userUID, String token) {
        // Make sure the array list is clean
        arFavorite.clear();
        // Both lists are emptied before the request, so each load rebuilds the favourites from
        // scratch.
        arFavoriteID.clear();
        // Put request params
        RequestParams params = new RequestParams();
        params.put("arg0", accUID);
        // arg1 is sent as the literal text null, not as an absent parameter.
        params.put("arg1", "null");
        params.put("arg2", userUID);
        params.put("token", token);
        //Listener
        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {
                // showProgressDialog does nothing if a dialog is already visible, so a retry
                // tapped during a load does not stack dialogs.
                showProgressDialog();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A missing resultCode or result key throws JSONException, which leads to the
                    // retry page below.
                    String resultCode = jsonObject.getString("resultCode");
                    if (resultCode.equals("0")) {
                        JSONArray result = jsonObject.getJSONArray("result");
                        ArrayList<String> listFavoriteID = new ArrayList<>();
                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject resultListItem = result.getJSONObject(i);
                                String paramName = resultListItem.getString("paramName");
                                // Only the FAVOURITES entry is used. Its paramValue is JSON array
                                // text that is parsed a second time, so
                                // '[{"cId":"a","cT":"2"},{"cId":"b","cT":"1"}]' yields only "a".
                                if (paramName.equals("FAVOURITES")) {
                                    String paramValue = resultListItem.getString("paramValue");
                                    JSONArray jsonArFavoriteList = new JSONArray(paramValue);
                                    if (jsonArFavoriteList.length() > 0) {
                                        for (int j = 0; j < jsonArFavoriteList.length(); j++) {
                                            JSONObject jsonObjFavoriteItem = jsonArFavoriteList.getJSONObject(j);
                                            String id = jsonObjFavoriteItem.getString("cId");
                                            String type = jsonObjFavoriteItem.getString("cT");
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
                        if (arFavoriteID.size() > 0) {
                            // The dialog stays up here and is hidden by the second request's
                            // callback. The ids are joined into one string by
                            // Utils.insertQuoteArray and inserted raw into the $in clause.
                            apiGetFavoriteItem(Utils.insertQuoteArray(listFavoriteID).toString(),arFavoriteID.get(indexFavorite).get(Const.FAVORITE_TYPE));
                        } else {
                            // With no favourites, only the dialog is closed. No second request is
                            // made and the flipper stays on child 0.
                            hideProgressDialog();
                        }
                    } else {
                        // Any resultCode other than "0" is logged and the retry page is shown; the
                        // list stays as cleared above.
                        EPGLog.e("Token het han", "Token het han");
                        hideProgressDialog();
                        viewFlipper.setDisplayedChild(1);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled the same way as a rejected resultCode.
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
                // Transport or server failures also end on the retry page.
                EPGLog.e("error get favorite volley", error);
                hideProgressDialog();
                viewFlipper.setDisplayedChild(1);

            }
        };
        // Send POST request
        AsyncHttpClientApi.postApi(ServiceUrl.GetList, params, asyncHttpClientListener, getActivity());

    }

    /**
     * The id argument is placed into the query as-is, so it must already be JSON array text. The
     * filter (ids in the list, rating precedence at most EPGApplication.ratingValue, locale vi_VN)
     * and the title-ascending sort are URL-encoded as UTF-8, and the limit is set to 9999.
     */
    public void apiGetFavoriteItem(String id,String type) {
        try {
            String tmp = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.id\":{\"$in\":" + id + "}," +
                    "\"editorial.Rating.precedence\":{\"$lte\":"+ EPGApplication.ratingValue+"}," +
                    "\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=9999&fields=[]&sort=" + URLEncoder.encode("[[\"title\",1]]", "UTF-8");
            final String encodeurl = tmp;
            EPGLog.v("encode url favorite item", encodeurl);

            //Listener
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                boolean isCatchup = false;
                // These fields are overwritten for every item. The adapter receives the values
                // from the last item parsed.
                int thumbWidth;
                int height;

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // If the editorials array is missing, the outer catch shows the retry
                        // page.
                        JSONArray jsonArray = jsonObject.getJSONArray("editorials");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // This inner catch skips a single malformed item and keeps the
                                // rest of the list.
                                try {
                                JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                                String id = jsonObjItem.getString("id");
                                String title = jsonObjItem.getString("Title");
                                // A description is set only for items that have a ProgramId.
                                String desc = null;
                                String thumb = "";
                                // Items without PromoImages get Const.urlCoverNull. Items with a
                                // ProgramId use the first image unchanged. Episodes prefix
                                // Const.urlCover and add " - Tập N" to the title. Other items
                                // become posters: "x.jpg" turns into urlCover + "x" +
                                // Const.posterMovie, and replace removes every ".jpg" occurrence,
                                // not just the suffix.
                                if (jsonObjItem.has("PromoImages")) {
                                    JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
                                    if (!jsonObjItem.has("ProgramId")) {
                                        if (jsonObjItem.has("episodeNumber")) {
                                            thumb = Const.urlCover + jsonArrImage.getString(0);
                                            title = jsonObjItem.getString("Title") + " - Tập " + jsonObjItem.getInt("episodeNumber");
                                        } else {
                                            thumb =  Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
                                        }
                                    } else {
                                        thumb = jsonArrImage.getString(0);
                                        desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                    }
                                }else{
                                    thumb = Const.urlCoverNull;
                                }

                                //Pick thumbnail size by screen size
                                if (screenHeight >= 1776 || screenWidth >= 1700) {
                                    if (!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber")) {
                                        thumbWidth = 300;
                                        height = 450;
                                    } else {
                                        thumbWidth = 640;
                                        height = 450;
                                    }
                                } else if (screenHeight >= 720 || screenWidth >= 1280) {
                                    if (!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber")) {
                                        thumbWidth = 200;
                                        height = 300;
                                    } else {
                                        thumbWidth = 500;
                                        height = 300;
                                    }
                                } else {
                                    if (!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber")) {
                                        thumbWidth = 150;
                                        height = 225;
                                    } else {
                                        thumbWidth = 320;
                                        height = 225;
                                    }
                                }

                                HashMap<String, String> m = new HashMap<>();
                                m.put("id", id);
                                m.put("title", title);
                                m.put("thumb", thumb);
                                m.put("width", String.valueOf(thumbWidth));
                                m.put("height",String.valueOf(height));
                                // seriesRef is filled only for episodes; other items get an empty
                                // string, so the detail intent never receives null for it.
                                if (jsonObjItem.has("episodeNumber")) {
                                    m.put("seriesRef", jsonObjItem.getString("seriesRef"));
                                } else {
                                    m.put("seriesRef", "");
                                }
                                m.put("description", desc);
                                // Every item gets the type passed from the first request, not a
                                // type read from this response.
                                m.put(Const.FAVORITE_TYPE,type);
                                // Items are appended to arFavorite, which the first request
                                // cleared.
                                arFavorite.add(m);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // If the fragment was detached while the request ran, the items stay in
                        // arFavorite but no adapter is built.
                        if (getActivity() != null) {
                            hideProgressDialog();
                            // The fragment is passed as the click listener, so item taps arrive in
                            // onClick.
                            FavoriteRecyclerViewAdapter favoriteAdapter = new FavoriteRecyclerViewAdapter(getActivity(), arFavorite, thumbWidth, height, FavoriteFragment.this);
                            favoriteRecyclerView.setAdapter(favoriteAdapter);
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
                    EPGLog.e(Const.TAG_LOG_FAVORITELIST, error);
                    hideProgressDialog();
                    viewFlipper.setDisplayedChild(1);

                }
            };
            // Send GET request
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());

        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whole list is reloaded only when the detail screen started from onClick finishes
        // with RESULT_OK.
        if (requestCode == Const.REQUESTCODE_FAVORITE) {
            if (resultCode == Activity.RESULT_OK) {
                apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //recyclerview on item click
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag(R.string.glide_request_key);
        if (viewHolder != null) {
            // The layout position is used directly as an index into arFavorite, the list the
            // adapter was built from.
            int position = viewHolder.getLayoutPosition();
            //start new activity detail
            Intent i = new Intent(getActivity(), VodDetailActivity.class);
            i.putExtra("id", arFavorite.get(position).get("id"));
            i.putExtra("seriesRef", arFavorite.get(position).get("seriesRef"));
            // The whole favourites list is passed along with the chosen item's id.
            i.putExtra("arPlaylist", arFavorite);
            startActivityForResult(i, Const.REQUESTCODE_FAVORITE);
        }
        //button click
        switch (v.getId()) {
            case R.id.btnRetry:
                // The load starts before the flip back to child 0. Its callbacks run later, so any
                // failure can still switch to the retry page.
                apiGetRecentlyAndFavourite(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token);
                viewFlipper.setDisplayedChild(0);
                break;
            default:
                break;
        }
    }
}
