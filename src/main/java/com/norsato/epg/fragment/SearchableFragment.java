/*
 * Runs the search screen on the app-wide static search view. Typing fetches suggestions into a
 * cursor-backed dropdown, and submitting or picking a suggestion runs a keyword search. A keyword
 * search first asks a search service for up to 50 hits tagged by entity. It keeps the content ids
 * and chains a second request for editorial records with those ids, which fill arThumbVOD and a
 * new SearchResultGridRecyclerViewAdapter. The VOD list uses a horizontal staggered grid whose row
 * count depends on orientation and tablet status, and tvVODMore toggles it between its layout size
 * and full height. Empty results, parse errors and failed keyword searches show tvError instead of
 * the list.
 */
package com.norsato.epg.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.adapter.SearchResultGridRecyclerViewAdapter;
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
 * Listens for its own clicks; only tvVODMore is registered, in initViews, so onClick handles just
 * that id.
 */
public class SearchableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Ids whose entity is "content" from the keyword search; cleared at the start of each search
     * and spliced into the $in clause of the editorial request.
     */
    private ArrayList<String> arVODResultID = new ArrayList<>();
    /**
     * Ids whose entity is "programme"; cleared and filled alongside arVODResultID.
     */
    private ArrayList<String> arProgrammeResultID = new ArrayList<>();

    /**
     * One map per editorial record with id, title, thumb, width, height, seriesRef, description
     * and favorite type; this list backs the VOD adapter, so it is cleared before each editorial
     * request.
     */
    private ArrayList<HashMap<String, String>> arThumbVOD = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arThumbProgramme = new ArrayList<>();

    private RecyclerView myRecyclerViewVODSearch, myRecyclerViewProgrammeSearch;
    private GridLayoutManager glmVOD,glmProgramme;
    /**
     * The layout manager actually attached to the VOD RecyclerView; with HORIZONTAL orientation
     * its span count is the number of rows, not columns.
     */
    private StaggeredGridLayoutManager staggeredGridLayoutManagerVertical;

    private TextView tvVODSearch, tvVODMore, tvProgrammeSearch, tvProgrammeMore, tvError;
    /**
     * The VOD list's params from before the first expand; saved once in onClick and reused to
     * collapse the list.
     */
    private RelativeLayout.LayoutParams paramsVODRecyclerView;
    private RelativeLayout.LayoutParams paramsProgrammeRecyclerView;

    /**
     * Screen size in pixels, read once in onCreateView and used as thresholds when sizing result
     * thumbnails.
     */
    private int screenWidth,screenHeight;

    /**
     * Dropdown adapter for the search view; it starts with a null cursor and gets a new
     * MatrixCursor after each suggestion response.
     */
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Suggestion texts in the same order as the cursor rows, so a clicked position indexes both.
     */
    private List<String> arSuggestion = new ArrayList<>();

    /**
     * True while the VOD list is stretched to MATCH_PARENT; toggled by onClick and reset to false
     * by apiSearchKeyWord.
     */
    private boolean isFullRecyclerView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_result_search, container, false);

        // initDimens runs before any request, so screenWidth and screenHeight are set before
        // results are sized. setupSearchView sets listeners on the shared static search view, so a
        // new instance of this fragment replaces the previous instance's listeners.
        initDimens();
        initViews(rootView);

        setupSearchView();

        return rootView;
    }

    private void initViews(View v) {
        int orientation = getResources().getConfiguration().orientation;

        myRecyclerViewVODSearch = (RecyclerView) v.findViewById(R.id.recyclerViewVODSearchResult);
        myRecyclerViewVODSearch.setHasFixedSize(true);

        // Row counts by case: portrait gives 4 rows on both phones and tablets; landscape gives 3
        // rows on tablets and 2 on phones.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(getActivity())) {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                glmProgramme = new GridLayoutManager(getActivity(),2);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                glmProgramme = new GridLayoutManager(getActivity(),2);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(getActivity())) {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                glmProgramme = new GridLayoutManager(getActivity(),4);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                glmProgramme = new GridLayoutManager(getActivity(),4);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            }
        }

        // With HORIZONTAL orientation the list scrolls sideways, and the span count chosen above
        // sets how many rows it has.
        myRecyclerViewVODSearch.setLayoutManager(staggeredGridLayoutManagerVertical);
        myRecyclerViewVODSearch.setVisibility(View.VISIBLE);

        // Only the VOD header, more-label and error views are looked up; tvError is the shared
        // message for empty or failed searches.
        tvVODSearch = (TextView)v.findViewById(R.id.tvVODSearch);
        tvVODMore = (TextView)v.findViewById(R.id.tvVODMore);
        tvVODMore.setOnClickListener(this);
        tvError = (TextView)v.findViewById(R.id.tvError);
    }

    private void initDimens() {
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        screenHeight = Utils.getScreenDimensions(getActivity()).y;
    }

    private void setupSearchView()
    {
        // Binds the SUGGEST_COLUMN_TEXT_1 column of each cursor row to text1 of the platform's
        // single-line list row. The flags value 0 means no content observer is registered on the
        // cursor.
        suggestionAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[] {android.R.id.text1}, 0) {
            // We want to use white text for search suggestion, default is black text.
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // super.getView binds the cursor row first and the color is set afterwards.
                // Recycled rows pass through here again, so every row ends up with the same color.
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                text1.setTextColor(Color.WHITE);
                return view;
            }
        };
        EPGApplication.searchView.setSuggestionsAdapter(suggestionAdapter);
        EPGApplication.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves SearchView's default handling in place when a suggestion
                // is only highlighted.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The position indexes arSuggestion, which apiGetSuggestion keeps in step with the
                // cursor rows. Passing false to setQuery fills the box without firing
                // onQueryTextSubmit, so the search below runs only once.
                EPGApplication.searchView.setQuery(arSuggestion.get(position), false);
                EPGApplication.searchView.clearFocus();
                // A picked suggestion is sent wrapped in double quotes before encoding, e.g. abc
                // goes out as "abc", whereas a typed submit is sent exactly as typed.
                apiSearchKeyWord("\"" + arSuggestion.get(position) + "\"");
                return true;
            }
        });
        EPGApplication.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("query", query+" submit");
                // The keyboard is hidden through whichever view holds focus; when nothing is
                // focused there is nothing to hide.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                apiSearchKeyWord(query);
                // Returning true tells SearchView the submit was handled, so it does not perform
                // its default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change, including clearing the box, sends one suggestion request.
                apiGetSuggestion(newText);
                return true;
            }
        });
    }

    /**
     * Called only when the activity handles orientation changes itself instead of being recreated.
     * It repeats the row-count choice of initViews (portrait 4 rows, landscape 3 on tablets and 2
     * on phones) and attaches a new staggered manager to the VOD list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(getActivity())) {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                glmProgramme = new GridLayoutManager(getActivity(),4);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                glmProgramme = new GridLayoutManager(getActivity(),4);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            }
            // A new layout manager makes the RecyclerView lay out its current adapter again with
            // the new row count, so existing results stay visible.
            myRecyclerViewVODSearch.setLayoutManager(staggeredGridLayoutManagerVertical);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if (Utils.isTablet(getActivity())) {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                glmProgramme = new GridLayoutManager(getActivity(),2);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                glmVOD = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                glmProgramme = new GridLayoutManager(getActivity(),2);

                staggeredGridLayoutManagerVertical = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            }
            myRecyclerViewVODSearch.setLayoutManager(staggeredGridLayoutManagerVertical);
        }
    }

    /**
     * Starts a keyword search: resets both id lists, collapses an expanded VOD list, then requests
     * hits and chains apiGetVODResult from the success callback.
     */
    private void apiSearchKeyWord(String keyword) {
        arVODResultID.clear();
        arProgrammeResultID.clear();
        // Saved params are restored only when the list is expanded; paramsVODRecyclerView is then
        // non-null, because onClick saves it before the first expand.
        if (isFullRecyclerView) {
            myRecyclerViewVODSearch.setLayoutParams(paramsVODRecyclerView);
        }
        isFullRecyclerView = false;
        // Resets tvVODMore to the label of the collapsed state, matching isFullRecyclerView being
        // false.
        tvVODMore.setText("Mở rộng");
        try {
            // Only the keyword is URL-encoded; the rest is appended already encoded. The request
            // searches title, actors, description, directors and synopsis, filters on locale
            // vi_VN, rating precedence up to 75 and scope vod or btv, and returns id and entity
            // for at most 50 rows as JSON.
            String encodeurl = ServiceUrl.GetSearch+ URLEncoder.encode(keyword, "UTF-8")+"&qf=title&qf=actors&qf=description&qf=directors&qf=synopsis&fq=locale:vi_VN%20AND%20rating.precedence:[*%20TO%2075]%20AND%20(scope:vod%20OR%20scope:btv)&fl=id,entity&wt=json&rows=50&hl=true";
            EPGLog.v("encodeurl search", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                    // The progress dialog is shown when this request starts and hidden in
                    // onFinish.
                    showProgressDialog();
                }

                @Override
                public void onFinish() {
                    hideProgressDialog();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing; the catch then only hides the dialog and leaves the views as
                        // they were.
                        JSONArray docs = jsonObject.getJSONObject("response").getJSONArray("docs");
                        if(docs!=null && docs.length()>0)
                        {
                            for(int i=0;i<docs.length();i++)
                            {
                                //get list vod and programme id
                                JSONObject itemResult = docs.getJSONObject(i);
                                String id = itemResult.getString("id");
                                String entity = itemResult.getString("entity");

                                // Entities other than "content" and "programme" are dropped.
                                if(entity.equals("content"))
                                {
                                    arVODResultID.add(id);
                                }
                                else if(entity.equals("programme"))
                                {
                                    arProgrammeResultID.add(id);
                                }
                            }
                            // When hits exist but none is content, the same no-result message
                            // shows as for an empty response.
                            if(arVODResultID!=null && arVODResultID.size()>0)
                            {
                                // The toString of Utils.insertQuoteArray's result is spliced as
                                // raw text into the $in clause, so it must already read as a JSON
                                // array.
                                apiGetVODResult(Utils.insertQuoteArray(arVODResultID).toString());
                            }
                            else
                            {
                                tvVODSearch.setVisibility(View.GONE);
                                tvVODMore.setVisibility(View.GONE);
                                myRecyclerViewVODSearch.setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Không có kết quả tương ứng");
                            }
                        }
                        else
                        {
                            tvVODSearch.setVisibility(View.GONE);
                            tvVODMore.setVisibility(View.GONE);
                            myRecyclerViewVODSearch.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText("Không có kết quả tương ứng");
                            hideProgressDialog();
                        }
                    } catch (JSONException e) {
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
                public void onFailure(String error) {
                    // A transport failure shows the same no-result message as an empty result, so
                    // the user cannot tell the two apart.
                    Log.e("error search keyword volley", error);
                    tvVODSearch.setVisibility(View.GONE);
                    tvVODMore.setVisibility(View.GONE);
                    myRecyclerViewVODSearch.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Không có kết quả tương ứng");
                    hideProgressDialog();
                }
            };
            // The request is asynchronous; the callbacks above update the views later, after this
            // method has returned.
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches editorial records for the quoted id list, turns each into a display map in
     * arThumbVOD and installs a new adapter on the VOD list.
     */
    private void apiGetVODResult(String id) {
        try {
            arThumbVOD.clear();
            // Builds a JSON filter: editorial.id in the given list, editorial.Rating.precedence at
            // most EPGApplication.ratingValue, and locale vi_VN. The filter is URL-encoded, with a
            // limit of 50 and an ascending sort on editorial.title.
            String encodeurl = ServiceUrl.GetEditorials+ URLEncoder.encode("{\"editorial.id\":{\"$in\":"+id+"},\"editorial.Rating.precedence\":{\"$lte\":"+EPGApplication.ratingValue+"},\"locale\":\"vi_VN\"}", "UTF-8")+"&limit=50&fields=[]&sort="+URLEncoder.encode("[[\"editorial.title\",1]]", "UTF-8");
            EPGLog.v("encodeurl vod", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    EPGLog.v("response search",String.valueOf(jsonObject));

                    // Declared outside the loop, so after the loop they hold the size chosen for
                    // the last record, and that pair is what the adapter constructor gets; each
                    // map also stores its own size. With no records both stay 0.
                    int thumbWidth = 0, height=0;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("editorials");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                            String id = jsonObjItem.getString("id");
                            // thumb is always assigned below; desc stays null unless the record
                            // has a ProgramId.
                            String title,seriesRef,thumb = null,desc = null;

                            // A seriesRef marks an episode, and its title gets the episode suffix.
                            // A seriesRef without an episodeNumber keeps the plain title.
                            if(!jsonObjItem.has("seriesRef"))
                            {
                                title = jsonObjItem.getString("Title");
                                seriesRef = "";
                            }
                            else
                            {
                                // Example: Title X with seriesRef and episodeNumber 3 becomes "X -
                                // Tập 3"; with seriesRef but no episodeNumber it stays X.
                                title = jsonObjItem.getString("Title")+(jsonObjItem.has("episodeNumber") ? " - Tập "+String.valueOf(jsonObjItem.getInt("episodeNumber")) : "");
                                seriesRef = jsonObjItem.getString("seriesRef");
                            }
                            // Thumbnail rules: with no PromoImages, the placeholder urlCoverNull
                            // is used. With a ProgramId, the first image is taken as a full URL
                            // and a time description is added. Episodes prefix urlCover. Movies
                            // swap ".jpg" for Const.posterMovie. A PromoImages array that is
                            // present but empty also gets the placeholder.
                            if(jsonObjItem.has("PromoImages") && jsonObjItem.getJSONArray("PromoImages").length() > 0)
                            {
                                JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");

                                // Only the first image is used in every branch.
                                if(!jsonObjItem.has("ProgramId"))
                                {
                                    if(jsonObjItem.has("episodeNumber"))
                                    {
                                        thumb = Const.urlCover+jsonArrImage.getString(0);
                                        // Builds the same suffixed title as the seriesRef branch,
                                        // so a record with an episodeNumber, images and no
                                        // ProgramId gets the suffix even without a seriesRef.
                                        title = jsonObjItem.getString("Title")+" - Tập "+String.valueOf(jsonObjItem.getInt("episodeNumber"));
                                    }
                                    else
                                    {
                                        //add condition to show poster movie
                                        thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "")+Const.posterMovie;
                                    }
                                }
                                else
                                {
                                    // ProgramId records use the image string as given, with no
                                    // urlCover prefix.
                                    thumb = jsonArrImage.getString(0);
                                    // A ProgramId record lacking either date key throws
                                    // JSONException, which ends the whole loop in the catch below.
                                    desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                }
                            }
                            else
                            {
                                thumb = Const.urlCoverNull;
                            }
                            //add condition to show width of thumb vod
                            if(screenHeight < 1776 && screenWidth < 1700)
                            {
                                if(screenHeight < 720 && screenWidth < 1280)
                                {
                                    // Posters are records with neither ProgramId nor
                                    // episodeNumber; all others use the wider tile.
                                    if(!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber"))
                                    {
                                        thumbWidth = 150;
                                        height = 225;
                                    }
                                    else
                                    {
                                        thumbWidth = 320;
                                        height = 225;
                                    }
                                }
                                else
                                {
                                    if(!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber"))
                                    {
                                        thumbWidth = 200;
                                        height = 300;
                                    }
                                    else
                                    {
                                        thumbWidth = 500;
                                        height = 300;
                                    }
                                }
                            }
                            else
                            {
                                if(!jsonObjItem.has("ProgramId") && !jsonObjItem.has("episodeNumber"))
                                {
                                    thumbWidth = 300;
                                    height = 450;
                                }
                                else
                                {
                                    thumbWidth = 640;
                                    height = 450;
                                }
                            }
                            // HashMap accepts nulls, so description is stored as null for records
                            // without a ProgramId.
                            HashMap<String, String> m = new HashMap<>();
                            m.put("id", id);
                            m.put("title", title);
                            m.put("thumb", thumb);
                            m.put("width", String.valueOf(thumbWidth));
                            m.put("height", String.valueOf(height));
                            m.put("seriesRef", seriesRef);
                            m.put("description", desc);
                            // Every result from this request is tagged as the VOD favorite type.
                            m.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_VOD));
                            arThumbVOD.add(m);
                        }

                        // A new adapter is built for each response, replacing whatever the list
                        // showed before.
                        SearchResultGridRecyclerViewAdapter adapter = new SearchResultGridRecyclerViewAdapter(getActivity(), arThumbVOD,thumbWidth, height, "Kết quả tìm kiếm");
                        myRecyclerViewVODSearch.setAdapter(adapter);
                        myRecyclerViewVODSearch.setVisibility(View.VISIBLE);
                        tvVODSearch.setVisibility(View.VISIBLE);
                        tvVODMore.setVisibility(View.VISIBLE);

                        tvError.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("errorrrrrrrrrrrrrrrrrrrrr",e.toString());
                        arThumbVOD.clear();
                        tvVODSearch.setVisibility(View.GONE);
                        tvVODMore.setVisibility(View.GONE);
                        myRecyclerViewVODSearch.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("Không có kết quả tương ứng");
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
                    // On failure the previous list stays on screen; only the dialog is hidden.
                    Log.e("error get VOD Result volley", error);
                    hideProgressDialog();
                }
            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void apiGetProgrammeResult(String id)
    {
        try {
            arThumbProgramme.clear();
            String encodeurl = ServiceUrl.GetProgrammes+ URLEncoder.encode("{\"id\":{\"$in\":"+id+"},\"locale\":\"en_GB\"}", "UTF-8")+"&limit=10&fields=[]&sort=[]";
            EPGLog.v("encodeurl get programme", encodeurl);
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
                        JSONArray jsonArray = jsonObject.getJSONArray("programmes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                            String id = jsonObjItem.getString("id");
                            String title = jsonObjItem.getString("Title");
                            String thumb = ServiceUrl.host("http://nmp.dorsafen.com/live-channels/promo-images/socu.png");

                            HashMap<String, String> m = new HashMap<>();
                            m.put("id", id);
                            m.put("title", title);
                            m.put("thumb", thumb);
                            m.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_CATCHUP));
                            arThumbProgramme.add(m);
                        }

                        Log.e("arThumb", arThumbProgramme.toString());

                        int height,thumbWidth;

                        //add condition to show width of thumb programme
                        if(screenHeight < 1776 && screenWidth < 1700)
                        {
                            height = 225;
                            thumbWidth = 400;
                        }
                        else
                        {
                            height = 450;
                            thumbWidth = 800;
                        }
                        paramsProgrammeRecyclerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                        int paramMarginLeftRight = ((int) Utils.convertDpToPixel(10, getActivity()));
                        int paramMarginTop = ((int) Utils.convertDpToPixel(5, getActivity()));
                        paramsProgrammeRecyclerView.setMargins(paramMarginLeftRight,paramMarginTop,paramMarginLeftRight,0);

                        new SearchResultGridRecyclerViewAdapter(getActivity(), arThumbProgramme,thumbWidth, height, "Kết quả tìm kiếm");

                        tvError.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("errorrrrrrrrrrrrrrrrrrrrr",e.toString());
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
                    Log.e("error get programme result volley", error);
                    hideProgressDialog();
                }
            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests completions for the current text and rebuilds the dropdown cursor from them.
     */
    private void apiGetSuggestion(String keyword) {
        try {
            // The text is wrapped in quotes before encoding, e.g. ab is sent as "ab", with a
            // locale filter of vi_VN.
            String encodeurl = ServiceUrl.GetSuggestion+ URLEncoder.encode("\""+keyword+"\"", "UTF-8")+"&fq=locale:vi_VN";
            EPGLog.v("encodeurl suggest", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Cleared first so arSuggestion and the new cursor have the same length and
                    // order.
                    arSuggestion.clear();
                    // CursorAdapter needs an _id column; the intent-data column carries the same
                    // text as the displayed column.
                    String[] columns = new String[] {
                            "_id",
                            SearchManager.SUGGEST_COLUMN_TEXT_1,
                            SearchManager.SUGGEST_COLUMN_INTENT_DATA
                    };
                    try {
                        JSONArray docs = jsonObject.getJSONObject("response").getJSONArray("docs");
                        if(docs!=null && docs.length()>0)
                        {
                            for(int i=0;i<docs.length();i++)
                            {
                                String suggestion = docs.getJSONObject(i).getString("suggestion");
                                arSuggestion.add(suggestion);
                            }
                        }
                        MatrixCursor cursor = new MatrixCursor(columns);

                        // Row ids are the list positions 0, 1, 2 and so on, the same index
                        // onSuggestionClick uses on arSuggestion.
                        for (int i = 0; i < arSuggestion.size(); i++) {
                            String[] tmp = {Integer.toString(i), arSuggestion.get(i),
                                    arSuggestion.get(i) };
                            cursor.addRow(tmp);
                        }
                        // The new cursor replaces the old one, so the dropdown shows the new rows
                        // at once.
                        suggestionAdapter.swapCursor(cursor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        arSuggestion.clear();
                        // On bad JSON the dropdown is emptied with a zero-row cursor, so old
                        // suggestions do not stay listed.
                        suggestionAdapter.swapCursor(new MatrixCursor(columns));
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
                    // A failed request leaves the previous suggestions in the dropdown.
                    Log.e("error suggest volley", error);
                }
            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Toggles the VOD list between its layout size and full height below rltVODSearch, switching
     * the label text to match each state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tvVODMore:
                if(!isFullRecyclerView)
                {
                    // keep the original layout params so the list can be collapsed again
                    if (paramsVODRecyclerView == null) {
                        // Saved only on the first expand, so later expands never overwrite it with
                        // full-height params.
                        paramsVODRecyclerView = (RelativeLayout.LayoutParams) myRecyclerViewVODSearch.getLayoutParams();
                    }
                    // Built again on each expand, with 10dp left and right margins and a 5dp top
                    // margin converted to pixels; the BELOW rule keeps the list under
                    // rltVODSearch.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    int paramMarginLeftRight = ((int) Utils.convertDpToPixel(10, getActivity()));
                    int paramMarginTop = ((int) Utils.convertDpToPixel(5, getActivity()));
                    params.setMargins(paramMarginLeftRight,paramMarginTop,paramMarginLeftRight,0);
                    params.addRule(RelativeLayout.BELOW, R.id.rltVODSearch);

                    myRecyclerViewVODSearch.setLayoutParams(params);
                    isFullRecyclerView = true;

                    tvVODMore.setText("Thu gọn");
                }
                else
                {
                    // Collapsing restores the saved params, which onClick has always set by the
                    // time the list is expanded.
                    myRecyclerViewVODSearch.setLayoutParams(paramsVODRecyclerView);
                    isFullRecyclerView = false;

                    tvVODMore.setText("Mở rộng");
                }
                break;
        }
    }
}
