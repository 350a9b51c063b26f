/*
 * Drives a two-tab search screen fed by the shared EPGApplication.searchView: typing requests
 * suggestions, and submitting text or picking a suggestion runs a two-step search. The first
 * request returns ranked, title-grouped hits whose content ids go into arVODResultID. The second
 * fetches details for those ids, splits them into movie and catch-up item maps, and reorders both
 * lists by that rank. The fragment and its inner SearchTabAdapter share typeSearch, the two result
 * lists and glm, so picking a tab swaps the grid adapter, its column count and the no-data text
 * together. Tapping a result opens VodDetailActivity with the current tab's list as its playlist.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is passed into every GridRecyclerViewFavoriteAdapter and is also the retry
 * button's listener, so onClick tells result cells from the button by whether the view carries an
 * item tag.
 */
public class SearchableTabFragment extends BaseFragment implements View.OnClickListener{
    private RecyclerView recyclerviewSearchTab, recyclerviewSearchItem;
    private ViewFlipper viewFlipper;
    private RecyclerView.LayoutManager glm;

    /**
     * Suggestion texts in the same order as the rows of the suggestion cursor, so a clicked row
     * position indexes straight into this list.
     */
    private List<String> arSuggestion;
    /**
     * Ids of hits whose entity is content, in the search response's rank order. apiGetVODResult
     * reads this list when its reply arrives to order both result lists, so it must still hold the
     * current search's ids at that point.
     */
    private ArrayList<String> arVODResultID = new ArrayList<String>();
    /**
     * Movie results; each map holds id, title, thumb, width, height, seriesRef, description and
     * the favorite type, all as strings.
     */
    ArrayList<HashMap<String, String>> arSearchVOD;
    /**
     * Catch-up results with the same keys; here seriesRef is always an empty string.
     */
    ArrayList<HashMap<String, String>> arSearchCatchUp;
    private TextView tvErrorData;
    private Button btnRetry;
    /**
     * Refreshed by initDimens on creation and on each configuration change; used for tab widths
     * and cover sizes.
     */
    private int screenWidth, screenHeight;
    /**
     * Set in onCreateView and passed to Utils.getDimenCover for every result; the column choices
     * call Utils.isTablet again instead of reading this field.
     */
    private boolean isTablet;

    private SearchTabAdapter mAdapter;
    private ArrayList<String> mSearchTabs;

    /**
     * Selected result tab: 0 shows arSearchVOD and 1 shows arSearchCatchUp. It decides the grid
     * column count and which list onClick sends as the playlist.
     */
    private int typeSearch;
    /**
     * Backs the SearchView drop-down; each suggestion reply replaces its cursor.
     */
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Rebuilt every time the shown list changes, so it wraps whichever list typeSearch points at.
     */
    private GridRecyclerViewFavoriteAdapter favoriteAdapter;

    /**
     * The lists are built here rather than in onCreateView, so they last as long as the fragment
     * instance; typeSearch starts on the movie tab.
     */
    public SearchableTabFragment() {
        arSuggestion = new ArrayList<String>();
        arSearchVOD = new ArrayList<HashMap<String, String>>();
        arSearchCatchUp = new ArrayList<HashMap<String, String>>();
        mSearchTabs = new ArrayList<String>();
        typeSearch = 0;
        isTablet = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_result_search_tab, container, false);

        // The screen size has to be known before the tab adapter binds, because each tab is sized
        // to half the screen width.
        initDimens();

        initViews(rootView);

        //searchView Edit Text
        setupSearchView();

        // The first label belongs to the movie tab (typeSearch 0) and the second to the catch-up
        // tab (typeSearch 1); the tab click handler relies on this order.
        mSearchTabs.add("Phim");
        mSearchTabs.add("Truyền hình xem lại");
        // Kept for cover sizing in apiGetVODResult.
        isTablet = Utils.isTablet(getActivity());

        // Starts with the first tab highlighted, which matches typeSearch 0.
        mAdapter = new SearchTabAdapter(getActivity(), mSearchTabs, 0);
        recyclerviewSearchTab.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not only on first creation.
        EPGApplication.getInstance().trackScreenView("Search Fragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Rotation changes the width, so the dimensions are read again and the tabs are rebound at
        // half the new width.
        initDimens();
        mAdapter.notifyDataSetChanged();

        // Makes the same column choice as setupLayoutManager but reads newConfig's orientation. On
        // any device the catch-up tab gets three columns in landscape and two in portrait; the
        // movie tab gets the Const column count for tablet or phone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(typeSearch==1) {
                if(Utils.isTablet(getActivity())) {
                    glm = new GridLayoutManager(getActivity(), 3);
                }
                else {
                    glm = new GridLayoutManager(getActivity(), 3);
                }
            }
            else {
                if(Utils.isTablet(getActivity())) {
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                }
                else {
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                }
            }
            // A fresh manager is attached each time; an orientation other than these two leaves
            // the grid as it was.
            recyclerviewSearchItem.setLayoutManager(glm);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(typeSearch==1) {
                glm = new GridLayoutManager(getActivity(), 2);
            }
            else {
                if(Utils.isTablet(getActivity())) {
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                }
                else {
                    glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                }
            }
            recyclerviewSearchItem.setLayoutManager(glm);
        }
    }

    private void initViews(View v) {
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        // Child 0 is the view shown at start and again after a retry.
        viewFlipper.setDisplayedChild(0);

        recyclerviewSearchTab = (RecyclerView) v.findViewById(R.id.recyclerviewSearchTab);
        // The tabs sit in one horizontally scrolling row.
        recyclerviewSearchTab.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerviewSearchTab.setHasFixedSize(true); // hang cot set co dinh

        recyclerviewSearchItem = (RecyclerView) v.findViewById(R.id.recyclerviewSearchItem);
        // Gives the result grid the movie-tab column count before any search runs.
        setupLayoutManager(0);

        tvErrorData = (TextView) v.findViewById(R.id.tvErrorData);
        btnRetry = (Button) v.findViewById(R.id.btnRetry);
        // The fragment's own onClick handles retry.
        btnRetry.setOnClickListener(this);
    }

    /**
     * Reads the screen size through Utils.getScreenDimensions, using x as width and y as height.
     */
    private void initDimens() {
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        screenHeight = Utils.getScreenDimensions(getActivity()).y;
    }

    /**
     * Replaces glm with a grid for the given tab and attaches it to the result list. Type 0 uses
     * the Const tablet or phone column count for the current orientation; type 1 uses two columns
     * in portrait and three otherwise. Example: a phone in landscape with type 1 gets three
     * columns. Any other type leaves the grid untouched.
     */
    private void setupLayoutManager(int type) {
        // Orientation comes from the current resources, so this also works outside
        // onConfigurationChanged.
        int orientation = this.getResources().getConfiguration().orientation;
        switch (type) {
            case 0:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Utils.isTablet(getActivity())) {
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                    }
                    else {
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                    }
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Utils.isTablet(getActivity())) {
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                    }
                    else {
                        glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                    }
                }
                // If the orientation is neither portrait nor landscape, glm keeps its previous
                // manager and that one is set again.
                recyclerviewSearchItem.setLayoutManager(glm);
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    glm = new GridLayoutManager(getActivity(), 2);
                } else if(Utils.isTablet(getActivity())) {
                    glm = new GridLayoutManager(getActivity(), 3);
                }
                else {
                    glm = new GridLayoutManager(getActivity(), 3);
                }
                recyclerviewSearchItem.setLayoutManager(glm);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the app-wide search view to this fragment: the suggestion drop-down, suggestion clicks
     * and typed text. EPGApplication.searchView has to exist before onCreateView runs, and any
     * listeners it already had are replaced.
     */
    private void setupSearchView() {
        // Maps the suggestion text column onto the single TextView of the platform list row; the
        // cursor stays null until the first reply.
        suggestionAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                null, new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[] {android.R.id.text1}, 0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                // Set on every bind, so recycled rows keep white text as well.
                text.setTextColor(Color.WHITE);
                return view;
            }
        };

        EPGApplication.searchView.setSuggestionsAdapter(suggestionAdapter);
        EPGApplication.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int arg0)
            {
                // Returning false leaves keyboard selection of a suggestion to the SearchView's
                // default handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position)
            {
                // The false flag fills the box without submitting, so onQueryTextSubmit does not
                // start a second search. Changing the text does still fire onQueryTextChange.
                EPGApplication.searchView.setQuery(arSuggestion.get(position),false);
                EPGApplication.searchView.clearFocus();

                // The suggestion is wrapped in double quotes before the search, while typed text
                // is submitted unchanged.
                apiSearchKeyWord("\"" + arSuggestion.get(position) + "\"");
                // Returning true tells the SearchView the click was handled, so it does not launch
                // the suggestion's own intent.
                return true;
            }

        });

        EPGApplication.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Each change of text, including an empty box, sends a suggestion request.
                apiGetSuggestion(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Log.e("query", query + " submit");
                // hide keyboard
                View view = getActivity().getCurrentFocus();
                // With no focused view the keyboard is left as it is.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                EPGApplication.searchView.clearFocus();

                apiSearchKeyWord(query);

                // Returning true keeps the SearchView from running its default search action.
                return true;
            }
        });
    }

    /**
     * Requests suggestions for the keyword as a quoted phrase and fills suggestionAdapter from the
     * reply's docs array. The quotes are added before URL encoding, so the keyword ab c is sent as
     * %22ab+c%22, and the locale filter is appended unencoded. Only the JSON-object success
     * callback and onFailure do any work.
     */
    private void apiGetSuggestion(String keyword) {
        try {
            String encodeurl = ServiceUrl.GetSuggestion + URLEncoder.encode("\"" + keyword + "\"", "UTF-8") + "&fq=locale:vi_VN";
            EPGLog.v("encodeurl suggest", encodeurl);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }
                @Override
                public void onSuccess(int statusCode) {

                }
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Cleared before parsing so each reply replaces the old list rather than
                    // extending it.
                    arSuggestion.clear();

                    // CursorAdapter needs an _id column; the text column feeds the drop-down, and
                    // the intent data column repeats the same text.
                    String[] columns = {
                            "_id",
                            SearchManager.SUGGEST_COLUMN_TEXT_1,
                            SearchManager.SUGGEST_COLUMN_INTENT_DATA
                    };

                    try {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                        JSONArray jsonArray = jsonObject1.getJSONArray("docs");
                        String suggestion = "";

                        if(jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i ++) {
                                JSONObject jsonObjItem = jsonArray.getJSONObject(i);

                                // getString throws if a doc has no suggestion field, which sends
                                // the whole reply to the catch block.
                                suggestion = jsonObjItem.getString("suggestion");
                                arSuggestion.add(suggestion);
                            }

                        }

                        // Row i gets i as its _id, which keeps cursor rows and arSuggestion
                        // aligned; an empty docs array produces an empty cursor.
                        MatrixCursor cursor = new MatrixCursor(columns);
                        for(int i = 0; i < arSuggestion.size() ; i++) {
                            String[] tmp = {Integer.toString(i), arSuggestion.get(i), arSuggestion.get(i)};
                            cursor.addRow(tmp);
                        }

                        suggestionAdapter.swapCursor(cursor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply empties both the list and the drop-down, so positions
                        // stay aligned.
                        arSuggestion.clear();
                        suggestionAdapter.swapCursor(new MatrixCursor(columns));
                    }

                }
                @Override
                public void onSuccess(JSONArray jsonArray) {

                }
                @Override
                public void onFinish() {

                }
                @Override
                public void onFailure(String error) {
                    // On failure the earlier suggestions stay in place.
                    EPGLog.e("error suggest volley", error);
                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * First search step: runs a full-text query, keeps content hits' ids in rank order, and hands
     * them to apiGetVODResult. The previous search's ids and results are cleared, and the grid
     * goes back to movie-tab columns, before the request is sent.
     */
    private void apiSearchKeyWord(String keyword) {
        // The keyword goes to analytics exactly as passed, including the quotes added for
        // suggestion clicks.
        EPGApplication.getInstance().trackEvent(Const.CATEGORY_BROWSE, Const.ACTION_SEARCH, keyword);

        arVODResultID.clear();
        arSearchVOD.clear();
        arSearchCatchUp.clear();

        setupLayoutManager(0);

        try {

            // Only the keyword is URL-encoded; the rest of the query string is fixed. It searches
            // several text fields, filters by locale, a rating bound and scope, returns at most 50
            // rows with id and entity, and groups hits by title, so the reply is read under
            // grouped.title.groups.
            String encodeurl = ServiceUrl.GetSearch + URLEncoder.encode(keyword, "UTF-8") + "&qf=title&qf=actors&qf=directors&qf=synopsis&qf=shorttitle&qf=year&fq=locale:vi_VN%20AND%20rating.precedence:[*%20TO%20121]%20AND%20(scope:vod%20OR%20scope:btv)&fl=id,entity&wt=json&rows=50&hl=true&group=true&group.field=title";
            EPGLog.v("encodeurl search", encodeurl);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                    // The progress indicator appears only for this step; later steps hide it.
                    showProgressDialog();
                }
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    hideProgressDialog();

                    String id = "";
                    JSONArray jsonArrGroups;
                    JSONArray jsonArrDocs;
                    try {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("grouped");
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("title");
                        jsonArrGroups = jsonObject2.getJSONArray("groups");

                        // An empty groups array means there were no hits and leads straight to the
                        // no-data text.
                        if(jsonArrGroups != null && jsonArrGroups.length() > 0) {

                            for (int j = 0; j < jsonArrGroups.length(); j++) {
                                JSONObject jsonObjGroup = jsonArrGroups.getJSONObject(j);
                                JSONObject jsonObjDocs = jsonObjGroup.getJSONObject("doclist");

                                jsonArrDocs = jsonObjDocs.getJSONArray("docs");
                                if (jsonArrDocs != null && jsonArrDocs.length() > 0) {

                                    for (int i = 0; i < jsonArrDocs.length(); i++) {
                                        JSONObject jsonObjItem = jsonArrDocs.getJSONObject(i);

                                        // Example: a group whose docs are a (content) and b (any
                                        // other entity) adds only a. Groups are walked in reply
                                        // order, so the rank order holds across groups.
                                        id = jsonObjItem.getString("id");

                                        // Hits of other entities are dropped, so a search that
                                        // returns only such hits ends on the no-data text.
                                        if(jsonObjItem.getString("entity").equals("content")) {
                                            arVODResultID.add(id);
                                        }
                                    }

                                }
                            }

                            if(arVODResultID != null && arVODResultID.size() > 0) {
                                // The ids pass through Utils.insertQuoteArray, and its text form
                                // is placed in the next request's filter.
                                apiGetVODResult(Utils.insertQuoteArray(arVODResultID).toString());
                            }
                            else {
                                recyclerviewSearchItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                                hideProgressDialog();
                            }
                        }
                        else {
                            recyclerviewSearchItem.setVisibility(View.GONE);
                            tvErrorData.setVisibility(View.VISIBLE);
                            hideProgressDialog();
                        }

                    } catch (JSONException e) {
                        // A malformed reply only hides the progress; the grid and the no-data text
                        // keep their last state.
                        e.printStackTrace();
                        hideProgressDialog();
                    }

                }
                @Override
                public void onSuccess(JSONArray jsonArray) {

                }
                @Override
                public void onSuccess(int statusCode) {

                }
                @Override
                public void onFinish() {

                }
                @Override
                public void onFailure(String error) {
                    EPGLog.e("error search keyword volley", error);
                    // A failed request hides the grid and shows the no-data text.
                    recyclerviewSearchItem.setVisibility(View.GONE);
                    tvErrorData.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step. It fetches details for the ids in the text passed in and splits them into movie
     * and catch-up lists, which are shown in search rank order. A JSON error leaves both lists
     * empty and shows the no-data text. A request failure is only logged.
     */
    private void apiGetVODResult(String id) {
        try {
            // Builds a JSON filter: id in the passed list, rating precedence at most
            // EPGApplication.ratingValue, and the vi_VN locale. The id text is inserted into the
            // JSON as given, and then the whole filter is URL-encoded.
            String encode = "{\"editorial.id\":{\"$in\":" + id + "},\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}";
            // Asks for at most 50 items sorted by editorial.title ascending, so the reply comes
            // back in alphabetical order and is put back into search rank further down.
            String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode(encode, "UTF-8") + "&limit=50" + "&fields=[]&sort=" + URLEncoder.encode("[[\"editorial.title\",1]]", "UTF-8");

            EPGLog.v("encodeurl vod", encodeurl);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }
                @Override
                public void onSuccess(int statusCode) {

                }
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    EPGLog.v("response search", String.valueOf(jsonObject));

                    String id = "";
                    String title = "";
                    String thumb = "";
                    JSONArray jsonArray;

                    // Items are first split into these local lists and reach the shared lists only
                    // after reordering.
                    ArrayList<HashMap<String, String>> arTempVOD = new ArrayList<HashMap<String, String>>();
                    ArrayList<HashMap<String, String>> arTempCatchUp = new ArrayList<HashMap<String, String>>();

                    try {
                        jsonArray = jsonObject.getJSONArray("editorials");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjItem = jsonArray.getJSONObject(i);

                            // A missing id or Title makes getString throw, which ends the loop in
                            // the catch block.
                            id = jsonObjItem.getString("id");
                            title = jsonObjItem.getString("Title");
                            // subtitle is reset for every item, so it never carries over from the
                            // previous one.
                            String subtitle = null;

                            JSONArray jsonArrImage = null;

                            // Without PromoImages, or with an empty PromoImages array, the thumb
                            // is Const.urlCoverNull and the description stays null.
                            if(jsonObjItem.has("PromoImages") && jsonObjItem.getJSONArray("PromoImages").length() > 0) {
                                jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
                                // Without ProgramId the item is a movie whose thumb is built from
                                // the first image name. Example: abc.jpg becomes Const.urlCover +
                                // abc + Const.posterMovie; every .jpg in the name is removed, not
                                // only a trailing one.
                                if(!jsonObjItem.has("ProgramId")) {
                                    thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;
                                    if(jsonObjItem.has("episodeNumber")) {
                                        // episodeNumber is read as an int, so 3 gives the label
                                        // Tập 3.
                                        subtitle = "Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
                                    }
                                }
                                else {
                                    // With ProgramId the item is catch-up: the first image is used
                                    // unchanged, and the subtitle is the formatted start-to-end
                                    // range, or an empty string when either date is missing.
                                    thumb = jsonArrImage.getString(0);

                                    if(jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate")) {
                                        subtitle = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                    }
                                    else {
                                        subtitle = "";
                                    }
                                }
                            }
                            else {
                                thumb = Const.urlCoverNull;
                            }

                            // Cover size depends on the screen size, on whether the item is
                            // catch-up, and on isTablet; index 0 is stored as width and index 1 as
                            // height.
                            ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, 0, jsonObjItem.has("ProgramId"), isTablet);



                            // ProgramId decides the list: items without it go to movies, items
                            // with it go to catch-up.
                            if(!jsonObjItem.has("ProgramId")) {
                                HashMap<String, String> m = new HashMap<String, String>();
                                m.put("id", id);
                                m.put("title", title);
                                m.put("thumb", thumb);
                                m.put("width",String.valueOf(arDimenCover.get(0)));
                                m.put("height", String.valueOf(arDimenCover.get(1)));

                                if(jsonObjItem.has("episodeNumber")) {
                                    // An episode also needs seriesRef; if that field is missing,
                                    // getString throws and the reply ends in the catch block.
                                    m.put("seriesRef", jsonObjItem.getString("seriesRef"));
                                }
                                else {
                                    m.put("seriesRef", "");
                                }
                                m.put("description", subtitle);
                                // Both lists tag their maps with the VOD favorite type.
                                m.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_VOD));

                                arTempVOD.add(m);
                            }
                            else {
                                HashMap<String, String> m = new HashMap<String, String>();
                                m.put("id", id);
                                m.put("title", title);
                                m.put("thumb", thumb);
                                m.put("width",String.valueOf(arDimenCover.get(0)));
                                m.put("height", String.valueOf(arDimenCover.get(1)));
                                // Catch-up items never carry a series reference.
                                m.put("seriesRef", "");
                                m.put("description", subtitle);
                                m.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_VOD));

                                arTempCatchUp.add(m);
                            }

                        }


                        //sap xep thu tu get vullet result va get VOD theo thu tu cua resultID

                        if (arTempVOD != null && arTempVOD.size() > 0){
                            // For each id in arVODResultID, the first item with a matching id is
                            // appended. Example: ids b, a, c and sorted items a, b give b, a,
                            // while c has no item and is skipped. Items whose id is not in
                            // arVODResultID are left out.
                            for (int j = 0; j < arVODResultID.size(); j++) {
                                for (int k = 0; k < arTempVOD.size(); k++) {
                                    if (arTempVOD.get(k).get("id").equals(arVODResultID.get(j))) {
                                        arSearchVOD.add(arTempVOD.get(k));
                                        break;
                                    }
                                }
                            }
                        }

                        // Applies the same rank ordering to catch-up items.
                        if (arTempCatchUp != null && arTempCatchUp.size() > 0){
                            for (int j = 0; j < arVODResultID.size(); j++) {
                                for (int k = 0; k < arTempCatchUp.size(); k++) {
                                    if (arTempCatchUp.get(k).get("id").equals(arVODResultID.get(j))) {
                                        arSearchCatchUp.add(arTempCatchUp.get(k));
                                        break;
                                    }
                                }
                            }
                        }

                        EPGLog.v("arSearchVOD size", "" + arSearchVOD.size());
                        EPGLog.v("arSearchCatchup size", "" + arSearchCatchUp.size());

                        // The movie tab is shown first, and its highlight, columns and adapter are
                        // reset together.
                        typeSearch = 0;
                        mAdapter.setSelectedIndex(typeSearch);
                        mAdapter.notifyDataSetChanged();

                        setupLayoutManager(typeSearch);
                        //then display
                        favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arSearchVOD, SearchableTabFragment.this);
                        recyclerviewSearchItem.setAdapter(favoriteAdapter);

                        // The grid is made visible before the emptiness checks below, which may
                        // hide it again.
                        recyclerviewSearchItem.setVisibility(View.VISIBLE);
                        tvErrorData.setVisibility(View.GONE);

                        // If both lists are empty, the no-data text replaces the grid; otherwise
                        // the catch-up tab is selected below.
                        if(arSearchVOD.size() == 0) {
                            //Neu VOD tab empty -> check catchup/schedule tab
                            if(arSearchCatchUp.size() == 0) {
                                recyclerviewSearchItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                            else {
                                typeSearch = 1;
                                mAdapter.setSelectedIndex(typeSearch);
                                mAdapter.notifyDataSetChanged();
                                setupLayoutManager(typeSearch);
                                //then display
                                favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arSearchCatchUp, SearchableTabFragment.this);
                                recyclerviewSearchItem.setAdapter(favoriteAdapter);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        EPGLog.e("error", e.toString());
                        recyclerviewSearchItem.setVisibility(View.GONE);
                        tvErrorData.setVisibility(View.VISIBLE);
                    }

                }
                @Override
                public void onSuccess(JSONArray jsonArray) {

                }
                @Override
                public void onFinish() {

                }
                @Override
                public void onFailure(String error) {
                    EPGLog.e("error get VOD Result volley", error);
                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Result cells carry their item map under the R.string.glide_request_key tag, and the
        // retry button has none, so this yields null for it. The unchecked cast assumes any tag
        // stored there is a map of strings.
        HashMap<String, String> favoriteItem = (HashMap<String, String>) v.getTag(R.string.glide_request_key);

        // views without an item tag (the retry button) only reach the switch below
        if (favoriteItem != null) {
            Intent i = new Intent(getActivity(), VodDetailActivity.class);
            i.putExtra("id", favoriteItem.get("id"));
            i.putExtra("seriesRef", favoriteItem.get("seriesRef"));
            // typeSearch picks the playlist, so it must match the list the grid shows; every
            // adapter swap sets both together.
            if(typeSearch==0) {
                // The whole list travels as a Serializable extra, and the id extra marks the
                // tapped item within it.
                i.putExtra("arPlaylist", arSearchVOD);
            }
            else {
                i.putExtra("arPlaylist", arSearchCatchUp);
            }
            startActivity(i);
        }

        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry only shows the first flipper child again; it does not run the search
                // again.
                viewFlipper.setDisplayedChild(0);
                break;
        }
    }

    /**
     * Draws the tab labels and handles tab taps by swapping the result grid between the two lists.
     * As an inner class it reads and writes the fragment's fields directly.
     */
    public class SearchTabAdapter extends RecyclerView.Adapter<SearchTabAdapter.ViewHolder>{
        Context context;
        /**
         * The constructor replaces this with its argument, so it refers to the fragment's own tab
         * list.
         */
        ArrayList<String> mSearchTabs = new ArrayList<String>();
        /**
         * Index of the highlighted tab; setSelectedIndex does not refresh the views, so callers
         * follow it with notifyDataSetChanged.
         */
        int selectedIndex;
        View.OnClickListener clickListener;

        public SearchTabAdapter(Context context, ArrayList<String> mSearchTabs, int selectedIndex) {
            this.context = context;
            clickListener = null;

            this.mSearchTabs = mSearchTabs;
            this.selectedIndex = selectedIndex;
        }

        public void setSelectedIndex(int position) {
            selectedIndex = position;
        }

        @Override
        public int getItemCount() {
            return mSearchTabs.size();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position){

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.layoutBackground.getLayoutParams();
            // Each tab is half the screen width, so the two labels fill one row; the width is
            // recomputed on every bind.
            params.width = (screenWidth / 2);
            viewHolder.layoutBackground.setLayoutParams(params);

            viewHolder.tvFavoriteType.setText(mSearchTabs.get(position));

            // Only the selected tab shows its focus marker; INVISIBLE keeps the marker's space, so
            // the labels do not shift.
            if (position == selectedIndex) {
                viewHolder.focusTab.setVisibility(View.VISIBLE);
            } else {
                viewHolder.focusTab.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind and captures that bind's position.
            viewHolder.layoutBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The calls go through the fragment's mAdapter, which is the same instance
                    // being bound here.
                    mAdapter.setSelectedIndex(position);
                    mAdapter.notifyDataSetChanged();

                    switch (position) {
                        case 0:
                            // Position 0 shows movies; the adapter, typeSearch and columns change
                            // together so onClick sends the matching playlist.
                            favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arSearchVOD, SearchableTabFragment.this);
                            recyclerviewSearchItem.setAdapter(favoriteAdapter);
                            typeSearch = 0;
                            setupLayoutManager(typeSearch);

                            // An empty list swaps the grid for the no-data text, and choosing a
                            // non-empty tab later brings the grid back.
                            if(arSearchVOD.size() == 0) {
                                recyclerviewSearchItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerviewSearchItem.setVisibility(View.VISIBLE);
                                tvErrorData.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            // Position 1 shows catch-up items in two columns in portrait and three
                            // otherwise.
                            favoriteAdapter = new GridRecyclerViewFavoriteAdapter(getActivity(), arSearchCatchUp, SearchableTabFragment.this);
                            recyclerviewSearchItem.setAdapter(favoriteAdapter);
                            typeSearch = 1;
                            setupLayoutManager(typeSearch);

                            if(arSearchCatchUp.size() == 0) {
                                recyclerviewSearchItem.setVisibility(View.GONE);
                                tvErrorData.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerviewSearchItem.setVisibility(View.VISIBLE);
                                tvErrorData.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // Every tab is inflated from the favorite_tab_item layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_tab_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Holds one tab's views; focusTab is the selection marker and layoutBackground is both the
         * sized area and the tap target.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public RelativeLayout rltFavoriteType;
            public RelativeLayout layoutBackground;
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
    }
}
