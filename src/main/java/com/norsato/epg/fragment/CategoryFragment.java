/*
 * Shows the contents of one catalogue node. It asks the backend for the node's visible children.
 * For each child in turn it fetches first-episode series entries, their series posters and
 * standalone editorials. It then draws either one header-topped grid, when the node has no
 * children, or a stack of titled horizontal rows. The requests form a chain: apiGetChildCategory
 * (or apiPromoImageFromMenu for a childless node) leads to checkChildCategory,
 * apiGetSeriesCategory, apiGetSeriesImageCategory and apiGetListItemCategory, which advances
 * indexCategory and calls checkChildCategory for the next child, so child categories load one
 * after another. The callbacks share arCategory, indexCategory, nodes, layout, isCatchup and
 * limitVOD, and nodes must be set by the first response before any list response is read.
 */
package com.norsato.epg.fragment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.adapter.GridRecyclerViewCategoryAdapter;
import com.norsato.epg.adapter.RecycleAdapter;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Item;
import com.norsato.epg.receiver.NetworkStatusReceiver;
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
 * Serves as its own click listener only for btnRetry; row headers built at runtime get their own
 * anonymous listeners.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One map per child category to show, with keys id, title, promoImage and privateMetadata (raw
     * metadata JSON text, possibly null); filled from the children response, or with a single
     * entry for the node itself when it has no children.
     */
    private ArrayList<HashMap<String, String>> arCategory = new ArrayList<>();
    /**
     * Index into arCategory of the child whose row is loading; it starts at 0 and rises by one
     * after each child's list response or list failure in row mode, which is how the chain walks
     * the children.
     */
    private int indexCategory = 0;
    /**
     * Set per editorial in apiGetListItemCategory from the presence of ProgramId, so after a
     * response it holds the last editorial's value; true switches to the wide two- or three-column
     * grid here and in onConfigurationChanged.
     */
    private boolean isCatchup = false;
    private int orientation;
    private int screenWidth;
    private int screenHeight;
    /**
     * Public static, so every CategoryFragment instance shares one thumbnail size; width is screen
     * width divided by the column count and height scales it by 490/326 for posters or 490/762 for
     * the wide layout.
     */
    public static int thumbWidth = 0;
    public static int thumbHeight = 0;
    /**
     * Layout code from the current category's metadata key layout, 0 when absent; 1 and 2 pick
     * different image URL forms in apiGetListItemCategory, and 2 also picks the wide grid.
     */
    private int layout = 0;
    /**
     * Page size for the standalone-editorial query: 20 per row when several children are shown,
     * 1000 when the node is shown alone as a grid.
     */
    private int limitVOD = 0;
    private GridRecyclerViewCategoryAdapter gridAdapter;
    private ArrayList<Integer> arDimen;
    private ViewFlipper viewFlipper;
    private RecyclerView myRecyclerView;
    private LinearLayout llMultiCategory;
    private String titleCategory;
    /**
     * Children from the first request; an empty array makes apiGetListItemCategory show the single
     * grid, a non-empty one makes it build stacked rows.
     */
    private JSONArray nodes;
    private Button btnRetry;
    private boolean isTablet = false;
    private GridLayoutManager glm;
    /**
     * Node id read from the arguments, kept so the retry button reloads the same node.
     */
    String id;

    /**
     * Inflates the view, picks the grid column count from orientation and the isTablet resource,
     * derives the static thumbnail size from it and starts the request chain. getArguments() is
     * used without a null check, so the fragment must be created with a Bundle holding the title
     * and the node id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        // Child 0 holds the stacked rows, child 1 the single grid and child 2 the retry screen, as
        // selected by the callbacks below.
        viewFlipper.setDisplayedChild(0);
        myRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        myRecyclerView.setHasFixedSize(true);

        // Captured once here; apiGetListItemCategory reads this field, and onConfigurationChanged
        // does not update it.
        orientation = getResources().getConfiguration().orientation;
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        screenHeight = Utils.getScreenDimensions(getActivity()).y;
        EPGLog.v("dimen", screenWidth + " , " + screenHeight);
        isTablet = Utils.isTablet(getActivity());
        int gridColumnCount = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getBoolean(R.bool.isTablet)) {// TABLET
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
                gridColumnCount = Const.COLUMN_TABLET_PORTRAIT;
            } else {// PHONE
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
                gridColumnCount = Const.COLUMN_PHONE_PORTRAIT;
            }
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {// TABLET
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
                gridColumnCount = Const.COLUMN_TABLET_LANDSCAPE;
            } else {// PHONE
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
                gridColumnCount = Const.COLUMN_PHONE_LANDSCAPE;
            }
        }
        // Example: a 1080-pixel-wide screen with 3 columns gives a width of 360 and a height of
        // 360 * 490 / 326 = 541 after integer division; multiplying before dividing keeps the
        // ratio from being lost to rounding.
        thumbWidth = (screenWidth / gridColumnCount);
        thumbHeight = ((thumbWidth * 490) / 326);
        myRecyclerView.setLayoutManager(glm);

        llMultiCategory = (LinearLayout) rootView.findViewById(R.id.llMultiCategory);

        Bundle bundle = this.getArguments();
        titleCategory = bundle.getString(Const.TAG_CATEGORY);
        // The node id arrives under the key "dorsafen", the same key written when a row header opens
        // a sub-category.
        id = bundle.getString("dorsafen");
        // Starts the chain; results arrive later through the listeners, which pick the view child
        // to show.
        apiGetChildCategory(id);

        // Only reachable on the retry screen; onClick reruns apiGetChildCategory for the stored
        // id.
        btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        return rootView;
    }

    /**
     * Reports the screen to the application's tracking each time the fragment resumes, not only on
     * first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        EPGApplication.getInstance().trackScreenView("Category Fragment");
    }

    /**
     * Rebuilds the grid layout manager when the configuration changes while the fragment is alive.
     * The wide layout (catch-up or layout 2) uses 3 columns in landscape and 2 in portrait with
     * the 490/762 ratio, and other categories use the Const column counts with 490/326. Only
     * screenWidth is re-read; screenHeight and the orientation field keep their values from
     * onCreateView.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        screenWidth = Utils.getScreenDimensions(getActivity()).x;
        arDimen = Utils.getDimenCover(screenWidth, screenHeight, 0, isCatchup, isTablet);

        // Example for the wide layout in landscape: a width of 1080 gives 1080 / 3 = 360 and 360 *
        // 490 / 762 = 231 after integer division.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isCatchup || layout == 2) {
                glm = new GridLayoutManager(getActivity(), 3);
                thumbWidth = (screenWidth / 3);
                thumbHeight = ((thumbWidth * 490) / 762);
            } else {
                if (getResources().getBoolean(R.bool.isTablet)){
                    glm = new GridLayoutManager(getActivity(),Const.COLUMN_TABLET_LANDSCAPE);
                    thumbWidth = (screenWidth / Const.COLUMN_TABLET_LANDSCAPE);
                    thumbHeight = ((thumbWidth * 490) / 326);
                } else {
                    glm = new GridLayoutManager(getActivity(),Const.COLUMN_PHONE_LANDSCAPE);
                    thumbWidth = (screenWidth / Const.COLUMN_PHONE_LANDSCAPE);
                    thumbHeight = ((thumbWidth * 490) / 326);
                }
            }
            // A new manager replaces the old one, so the header span rule has to be set again on
            // it.
            myRecyclerView.setLayoutManager(glm);
            Log.e("aaaaaaaaaa", "aaaaaaaaaaa");
            // Positions that gridAdapter reports as headers span the whole row and every other
            // cell takes one column; gridAdapter is only assigned in the grid branch of
            // apiGetListItemCategory.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return gridAdapter.isPositionHeader(position) ? glm.getSpanCount() : 1;
                }
            });
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isCatchup || layout == 2) {
                glm = new GridLayoutManager(getActivity(), 2);
                thumbWidth = (screenWidth / 2);
                thumbHeight = ((thumbWidth * 490) / 762);
            } else {
                if (getResources().getBoolean(R.bool.isTablet)){
                    glm = new GridLayoutManager(getActivity(),Const.COLUMN_TABLET_PORTRAIT);
                    thumbWidth = (screenWidth / Const.COLUMN_TABLET_PORTRAIT);
                    thumbHeight = ((thumbWidth * 490) / 326);
                } else {
                    glm = new GridLayoutManager(getActivity(),Const.COLUMN_PHONE_PORTRAIT);
                    thumbWidth = (screenWidth / Const.COLUMN_PHONE_PORTRAIT);
                    thumbHeight = ((thumbWidth * 490) / 326);
                }
            }
            myRecyclerView.setLayoutManager(glm);
            // Same header span rule as the landscape branch, applied to the new portrait manager.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return gridAdapter.isPositionHeader(position) ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Requests the children of the given node, turns the visible ones into arCategory and starts
     * the per-child chain with checkChildCategory; a node with no children is handed to
     * apiPromoImageFromMenu instead.
     */
    private void apiGetChildCategory(final String id) {
        try {
            // The filter asks for nodes in the vi_VN locale whose parent is id, up to 50000 of
            // them, with only the listed fields and ordered by cmsOrder ascending; each JSON part
            // is URL-encoded on its own and appended to the base URL.
            final String encodeurl = ServiceUrl.GetNodeNavigationDrawer + URLEncoder.encode("{\"locale\":\"vi_VN\",\"parent\":" + "\"" + id + "\"" + "}", "UTF-8")
                    + "&limit=" + 50000 + "&fields=" + URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\",\"PromoImages\",\"PrivateMetadata\"]", "UTF-8")
                    + "&sort=" + URLEncoder.encode("[[\"cmsOrder\",1]]", "UTF-8");
            EPGLog.v("encodeurl category", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                    // The progress dialog opened here stays up across the chain and is closed by
                    // whichever later step finishes, fails or reaches its closing condition.
                    showProgressDialog();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Kept in the field because apiGetListItemCategory reads its length to
                        // choose between the grid and the rows.
                        nodes = response.getJSONArray("nodes");
                        if (nodes.length() == 0) {
                            // No children: the node is shown alone, so its own record is fetched
                            // for the header image.
                            apiPromoImageFromMenu(id);
                        } else {
                            for (int i = 0; i < nodes.length(); i++) {
                                JSONObject objCategory = nodes.getJSONObject(i);
                                // This id shadows the method parameter only inside the loop.
                                String id = objCategory.getString("id");
                                String title = objCategory.getString("Title");
                                String promoImage = null, PrivateMetadata = null;
                                if (objCategory.has("PromoImages")) {
                                    JSONArray jsonArrImage = objCategory.getJSONArray("PromoImages");
                                    // Only the first promo image is kept; an empty PromoImages
                                    // array throws JSONException and ends the whole parse at the
                                    // catch below.
                                    promoImage = jsonArrImage.getString(0);
                                }
                                if (objCategory.has("PrivateMetadata")) {
                                    PrivateMetadata = objCategory.getString("PrivateMetadata");
                                }
                                boolean isNotApp = false;
                                int notApp = 0;
                                // PrivateMetadata is itself JSON text; a node whose notapp value
                                // is 1 is skipped, and a missing key leaves notApp at 0 so the
                                // node is kept. Text that is not a JSON object throws and ends the
                                // loop.
                                if (PrivateMetadata != null) {
                                    JSONObject jso = new JSONObject(PrivateMetadata);
                                    if (jso.has("notapp")) {
                                        notApp = jso.getInt("notapp");
                                    }
                                    if (notApp == 1) {
                                        isNotApp = true;
                                    }
                                }
                                if (!isNotApp) {
                                    HashMap<String, String> hm = new HashMap<>();
                                    hm.put("id", id);
                                    hm.put("title", title);
                                    hm.put("promoImage", promoImage);
                                    hm.put("privateMetadata", PrivateMetadata);
                                    arCategory.add(hm);
                                }
                            }
                            // Each row shows at most 20 standalone editorials; checkChildCategory
                            // sets the same value again before each row.
                            limitVOD = 20;
                            EPGLog.v("arCategory", String.valueOf(arCategory));
                            // Loads only the child at indexCategory, and the rest follow one by
                            // one from apiGetListItemCategory; if every child was filtered out,
                            // nothing loads and the dialog is closed.
                            if (indexCategory < arCategory.size()) {
                                checkChildCategory(arCategory.get(indexCategory).get("id"));
                            } else {
                                hideProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error leaves arCategory partly filled, starts no row and closes
                        // the dialog.
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String error) {
                    Log.e("error get child category volley", error);
                    // Switches to the retry screen.
                    viewFlipper.setDisplayedChild(2);
                    hideProgressDialog();
                }


            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects node ids under id from the static EPGApplication.arNode list (maps with id and
     * parent keys), down to three levels: children, grandchildren and great-grandchildren. It
     * passes them as JSON array text to apiGetSeriesCategory, so the row's queries match content
     * filed anywhere in that subtree.
     */
    private void checkChildCategory(String id) {
        ArrayList<String> arCategoryIDChild = new ArrayList<>();
        for (int j = 0; j < EPGApplication.arNode.size(); j++) {

            // The parent id is added once per direct child found, so it can repeat. Example: if A
            // has children B and C, B has child D and D has child E, the list becomes A, B, D, E,
            // A, C. Each arNode entry must have a parent value, since equals is called on it.
            if (EPGApplication.arNode.get(j).get("parent").equals(id)) {
                arCategoryIDChild.add(id);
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
        // Reset to 20 because this path always builds a row; the single-node path calls
        // apiGetSeriesCategory directly, so its 1000 is kept.
        limitVOD = 20;
        // A child with no descendants is queried by its own id alone, written as a one-element
        // JSON array such as ["X"].
        if (arCategoryIDChild.size() == 0) {
            String idDoubleQuotes = "[\"" + arCategory.get(indexCategory).get("id") + "\"]";
            apiGetSeriesCategory(idDoubleQuotes);
        } else {
            // The string form of Utils.insertQuoteArray's result is spliced unchanged into the $in
            // clause of the next queries.
            apiGetSeriesCategory(Utils.insertQuoteArray(arCategoryIDChild).toString());
        }

    }

    /**
     * Fetches up to 100 editorials that are episode 1 of a series, filed under any node in the
     * given JSON array text, visible, within EPGApplication.ratingValue and in vi_VN, newest
     * first. Each becomes a series entry sized by Utils.getDimenCover, and their seriesRef values
     * go to apiGetSeriesImageCategory for posters. No results, a parse error or a failure lead
     * straight to apiGetListItemCategory with no series entries, so the row is still attempted.
     */
    private void apiGetSeriesCategory(final String id) {
        try {
            // The $gt on an empty string selects editorials with a non-empty seriesRef, the
            // counterpart of the $in [null, ""] filter in apiGetListItemCategory.
            final String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.seriesRef\":{\"$gt\":\"\"},\"editorial.episodeNumber\":1,\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=" + 100 + "&fields=[]&sort=" + URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8");
            EPGLog.v("series category", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                ArrayList<HashMap<String, String>> arSeries;

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        arSeries = new ArrayList<>();
                        arSeries.clear();
                        // This local layout shadows the field, so the value read here only sizes
                        // the series entries and leaves the field unchanged.
                        int layout = 0;
                        ArrayList<String> arSeriesRef = new ArrayList<>();
                        JSONArray jsonArEditorial = response.getJSONArray("editorials");
                        if (jsonArEditorial != null && jsonArEditorial.length() > 0) {
                            for (int i = 0; i < jsonArEditorial.length(); i++) {
                                JSONObject objEmployee = jsonArEditorial.getJSONObject(i);
                                String id = objEmployee.getString("id");
                                String title = objEmployee.getString("Title");
                                String desc = null;
                                String urlCover;

                                // The layout comes from the current category, not from the
                                // editorial, so it is the same for every item in the loop.
                                if (arCategory.get(indexCategory).get("privateMetadata") != null) {
                                    JSONObject jO = new JSONObject(arCategory.get(indexCategory).get("privateMetadata"));
                                    if (jO.has("layout")) {
                                        layout = jO.getInt("layout");
                                    } else {
                                        layout = 0;
                                    }
                                }
                                if (objEmployee.has("PromoImages")) {
                                    JSONArray jsonArrImage = objEmployee.getJSONArray("PromoImages");
                                    urlCover = Const.urlCover + (jsonArrImage.getString(0)).replace(".jpg", "") + Const.posterMovie;
                                } else {
                                    urlCover = Const.urlCoverNull;
                                }
                                // seriesRef is read without has(), so an editorial lacking it
                                // throws, and the catch falls back to a row without series.
                                String seriesRef = objEmployee.getString("seriesRef");
                                arSeriesRef.add(seriesRef);
                                // Index 0 of the returned list is stored as width and index 1 as
                                // height.
                                ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, layout, false, isTablet);
                                int episodeNumber = objEmployee.getInt("episodeNumber");
                                // Repeats the episode filter of the query, so only first episodes
                                // become entries.
                                if (episodeNumber == 1) {
                                    HashMap<String, String> m = new HashMap<>();
                                    m.put("id", id);
                                    m.put("title", title);

                                    m.put("width", String.valueOf(arDimenCover.get(0)));
                                    m.put("height", String.valueOf(arDimenCover.get(1)));
                                    m.put("seriesRef", seriesRef);
                                    m.put("description", desc);
                                    arSeries.add(m);
                                }
                            }
                            // Here id is the method parameter, the JSON array text of node ids,
                            // passed on for the item query.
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
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String error) {
                    Log.e("error get series category volley", error);
                    // The dialog is closed, yet the chain still goes on to the item query for this
                    // row.
                    hideProgressDialog();
                    apiGetListItemCategory(id, null);
                }


            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the series whose ids are in idSeriesRef (JSON array text) and copies each one's
     * poster URL into the matching arSeries entry under thumb. It then hands the entries and the
     * node id list to apiGetListItemCategory; on a parse error or failure the series entries are
     * dropped and only standalone items are requested.
     */
    private void apiGetSeriesImageCategory(String id, String idSeriesRef, final ArrayList<HashMap<String, String>> arSeries) {
        try {
            // 2147483647 is Integer.MAX_VALUE, so the request sets no practical cap on the number
            // of series returned.
            final String encodeUrl = ServiceUrl.GetSeries + URLEncoder.encode("{\"id\":{\"$in\":" + idSeriesRef + "},\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=" + 2147483647 + "&fields=[]&sort=" + URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8");
            EPGLog.v("encodeurl series image item category", encodeUrl);
            // The loop below declares its own id, so the node id list is carried into the listener
            // as finalId.
            final String finalId = id;
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String thumb;
                        JSONArray series = response.getJSONArray("series");
                        for (int i = 0; i < series.length(); i++) {
                            JSONObject objItem = series.getJSONObject(i);
                            String id = objItem.getString("id");

                            if (objItem.has("PromoImages")) {
                                JSONArray jsonArrImage = objItem.getJSONArray("PromoImages");
                                // Poster form: Const.urlCover, then the first image name with .jpg
                                // removed, then Const.posterMovie; a series without images gets
                                // Const.urlCoverNull.
                                thumb = Const.urlCover + (jsonArrImage.getString(0)).replace(".jpg", "") + Const.posterMovie;
                            } else {
                                thumb = Const.urlCoverNull;
                            }
                            // Only the first entry with this seriesRef receives the thumb; entries
                            // whose series is not in the response keep no thumb key.
                            for (int j = 0; j < arSeries.size(); j++) {
                                if (id.equals(arSeries.get(j).get("seriesRef"))) {
                                    arSeries.get(j).put("thumb", thumb);
                                    break;
                                }
                            }
                        }
                        apiGetListItemCategory(finalId, arSeries);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiGetListItemCategory(finalId, null);
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String error) {
                    EPGLog.e("error series images category", error);
                    apiGetListItemCategory(finalId, null);
                }


            };
            AsyncHttpClientApi.getApi(encodeUrl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests up to limitVOD visible standalone editorials (null or empty seriesRef) under the
     * node ids in id and builds one map per item to show, with any series entries put first. It
     * then renders a single header grid when nodes is empty. Otherwise it appends one titled
     * horizontal row for the child at indexCategory to llMultiCategory and moves on to the next
     * child.
     */
    private void apiGetListItemCategory(String id, final ArrayList<HashMap<String, String>> arSeries) {
        try {
            String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode("{\"voditem.nodeRefs\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.seriesRef\":{\"$in\":[null,\"\"]},\"editorial.Rating.precedence\":{\"$lte\":" + EPGApplication.ratingValue + "},\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=" + String.valueOf(limitVOD) + "&fields=[]&sort=" + URLEncoder.encode("[[\"voditem.period.start\",-1],[\"editorial.ProgrammeStartDate\",-1]]", "UTF-8");
            EPGLog.v("encodeurl", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                RecycleAdapter adapter;
                JSONArray jsonArray = null;
                ArrayList<Integer> arDimenCover;
                ArrayList<HashMap<String, String>> arThumb;

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        arThumb = new ArrayList<>();
                        arThumb.clear();

                        jsonArray = response.getJSONArray("editorials");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objEmployee = jsonArray.getJSONObject(i);
                            String id = objEmployee.getString("id");
                            String title = objEmployee.getString("Title");
                            String desc = null;
                            String thumb = null;
                            // isCatchup follows the current item, so the image branch below sees
                            // this item's value while the grid choice after the loop sees the last
                            // item's.
                            if (objEmployee.has("ProgramId")) {
                                isCatchup = true;
                            } else {
                                isCatchup = false;
                            }
                            if (arCategory.get(indexCategory).get("privateMetadata") != null) {
                                JSONObject jO = new JSONObject(arCategory.get(indexCategory).get("privateMetadata"));
                                // Writes the field, so onConfigurationChanged later sees the
                                // layout of the last category loaded.
                                layout = jO.has("layout") ? (jO.getInt("layout")) : 0;
                            }
                            // Layout 1 always uses the poster form; layout 2 uses Const.urlCover
                            // plus the raw image name, or the image value as is for catch-up; any
                            // other layout uses the poster form, or the raw value for catch-up.
                            // Catch-up items outside layout 1 also get a description from their
                            // programme start and end, or an empty one if either is missing.
                            if (objEmployee.has("PromoImages")) {
                                JSONArray jsonArrImage = objEmployee.getJSONArray("PromoImages");
                                if (layout == 1) {
                                    thumb = Const.urlCover + (jsonArrImage.getString(0)).replace(".jpg", "") + Const.posterMovie;
                                } else if (layout == 2) {
                                    if (!isCatchup) {
                                        thumb = Const.urlCover + (jsonArrImage.getString(0));
                                    } else {
                                        thumb = jsonArrImage.getString(0);
                                        if (objEmployee.has("ProgrammeStartDate") && objEmployee.has("ProgrammeEndDate")) {
                                            String start = objEmployee.getString("ProgrammeStartDate");
                                            String end = objEmployee.getString("ProgrammeEndDate");
                                            desc = Utils.convertDateToString(start, end);
                                        } else {
                                            desc = "";
                                        }
                                    }
                                } else {
                                    if (!isCatchup) {
                                        thumb = Const.urlCover + (jsonArrImage.getString(0)).replace(".jpg", "") + Const.posterMovie;
                                    } else {
                                        thumb = jsonArrImage.getString(0);
                                        if (objEmployee.has("ProgrammeStartDate") && objEmployee.has("ProgrammeEndDate")) {
                                            String start = objEmployee.getString("ProgrammeStartDate");
                                            String end = objEmployee.getString("ProgrammeEndDate");
                                            desc = Utils.convertDateToString(start, end);
                                        } else {
                                            desc = "";
                                        }
                                    }
                                }
                            } else {
                                thumb = Const.urlCoverNull;
                            }
                            // Computed per item; only its first two values are copied into the map
                            // below.
                            arDimenCover = Utils.getDimenCover(screenWidth, screenHeight, layout, isCatchup, isTablet);

                            String PrivateMetadata = null;
                            if (objEmployee.has("PrivateMetadata")) {
                                PrivateMetadata = objEmployee.getString("PrivateMetadata");
                            } else {
                                PrivateMetadata = "";
                            }
                            boolean shouldNotDisplay = false;
                            int notdisplay = 0;
                            // An item is hidden only when its metadata parses and notdisplay is 1;
                            // a missing key or unparsable text throws inside the inner try, and
                            // the item is kept.
                            if (PrivateMetadata != null && !PrivateMetadata.equals("")) {
                                try {
                                    JSONObject jso = new JSONObject(PrivateMetadata);
                                    notdisplay = jso.getInt("notdisplay");
                                    if (notdisplay == 1) {
                                        shouldNotDisplay = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (!shouldNotDisplay) {
                                HashMap<String, String> m = new HashMap<>();
                                m.put("id", id);
                                m.put("title", title);

                                m.put("thumb", thumb);

                                // Width and height travel as strings in every map; the row built
                                // below takes its height from the first map, which may be a series
                                // entry.
                                m.put("width", String.valueOf(arDimenCover.get(0)));
                                m.put("height", String.valueOf(arDimenCover.get(1)));
                                // An empty seriesRef marks a standalone item, unlike series
                                // entries, which carry their series id.
                                m.put("seriesRef", "");
                                m.put("description", desc);
                                arThumb.add(m);
                            }

                        }
                        // Series entries are inserted at the front in their original order by
                        // walking backwards. Example: series S1, S2 and item V1 give S2, V1 and
                        // then S1, S2, V1.
                        if (arSeries != null) {
                            for (int k = arSeries.size() - 1; k >= 0; k--) {
                                arThumb.add(0, arSeries.get(k));
                            }
                        }
                        EPGLog.v("arThumb", String.valueOf(arThumb));
                        // The wide layout replaces the manager chosen in onCreateView with 2
                        // columns in portrait or 3 otherwise and the 490/762 ratio; the span rule
                        // is then set on it only in the grid branch below.
                        if (isCatchup || layout == 2) {
                            int gridColumnCount = 0;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                glm = new GridLayoutManager(getActivity(), 2);
                                gridColumnCount = 2;
                            } else {
                                glm = new GridLayoutManager(getActivity(), 3);
                                gridColumnCount = 3;
                            }
                            thumbWidth = (screenWidth / gridColumnCount);
                            thumbHeight = ((thumbWidth * 490) / 762);
                            myRecyclerView.setLayoutManager(glm);
                        }
                        // Childless node: the whole list goes into one grid whose adapter also
                        // receives the category title and promo image for its header.
                        if (nodes.length() == 0) {

                            viewFlipper.setDisplayedChild(1);
                            gridAdapter = new GridRecyclerViewCategoryAdapter(getActivity(), arThumb, arCategory.get(indexCategory).get("title"), arCategory.get(indexCategory).get("promoImage"));
                            myRecyclerView.setAdapter(gridAdapter);
                            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return gridAdapter.isPositionHeader(position) ? glm.getSpanCount() : 1;
                                }
                            });

                            // Grid mode ends the chain here, and indexCategory is not advanced.
                            hideProgressDialog();
                        } else {
                            // Parent node: each child adds a header line and one horizontal list
                            // below the earlier ones in llMultiCategory.
                            viewFlipper.setDisplayedChild(0);

                            //nếu là những category parent và category con
                            if (getActivity() != null) {
                                if (arThumb != null && arThumb.size() > 0) {
                                    // runOnUiThread runs the block at once when already on the
                                    // main thread and queues it otherwise; the block reads
                                    // indexCategory and arThumb at the moment it runs.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelativeLayout rltCategory = new RelativeLayout(getActivity());
                                            LinearLayout llCategory = new LinearLayout(getActivity());

                                            llCategory.setOrientation(LinearLayout.HORIZONTAL);
                                            llCategory.setGravity(Gravity.CENTER);

                                            TextView tvTitleList = new TextView(getActivity());
                                            tvTitleList.setTextColor(getResources().getColor(R.color.white));
                                            // COMPLEX_UNIT_PX is used because
                                            // getDimensionPixelSize already returns pixels, so the
                                            // size is not scaled a second time.
                                            tvTitleList.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.tvTitleCategorySize));

                                            tvTitleList.setAllCaps(false);
                                            tvTitleList.setSingleLine(true);
                                            tvTitleList.setEllipsize(TextUtils.TruncateAt.END);

                                            TextView tvShowAll = new TextView(getActivity());
                                            tvShowAll.setTextColor(getResources().getColor(R.color.white));
                                            tvShowAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.tvShowAllCategorySize));
                                            tvShowAll.setAllCaps(false);
                                            tvShowAll.setText("Tất cả >");


                                            LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            // The theme's actionBarSize is read so the first
                                            // header (indexCategory 0) sits below the action bar
                                            // plus 10 dp; later headers get only a 5 dp gap.
                                            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
                                            paramsTitle.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
                                            if (indexCategory == 0) {
                                                paramsTitle.topMargin = (int) Utils.convertDpToPixel(10, getActivity()) + (int) styledAttributes.getDimension(0, 0);
                                            } else {
                                                paramsTitle.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
                                            }
                                            styledAttributes.recycle();
                                            paramsTitle.bottomMargin = (int) Utils.convertDpToPixel(0, getActivity());
                                            paramsTitle.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());

                                            rltCategory.setLayoutParams(paramsTitle);
                                            llCategory.setLayoutParams(paramsTitle);
                                            tvTitleList.setText(arCategory.get(indexCategory).get("title"));

                                            ImageView ivLogo = new ImageView(getActivity());
                                            RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams( (int) (getResources().getDimension(R.dimen.btn_show_all_width) / getResources().getDisplayMetrics().density), (int) (getResources().getDimension(R.dimen.btn_show_all_height) / getResources().getDisplayMetrics().density));
                                            ivLogo.setLayoutParams(paramsImage);
                                            ivLogo.setImageResource(R.drawable.btn_more);

                                            // The tag holds the child's id and title, so the click
                                            // handler reads them from the view rather than from
                                            // indexCategory, which has moved on by the time the
                                            // user taps.
                                            final ArrayList<String> arTag = new ArrayList<>();
                                            arTag.add(arCategory.get(indexCategory).get("id"));
                                            arTag.add(arCategory.get(indexCategory).get("title"));
                                            llCategory.setTag(arTag);
                                            // Opens the child in a new CategoryFragment added to
                                            // R.id.container while this one is hidden and put on
                                            // the back stack, so going back shows these rows again
                                            // without rebuilding them.
                                            llCategory.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    ArrayList<String> arGetTag = (ArrayList<String>) v.getTag();
                                                    Bundle bundle = new Bundle();
                                                    CategoryFragment fragment = new CategoryFragment();
                                                    // Same argument keys that onCreateView reads.
                                                    bundle.putString("dorsafen", arGetTag.get(0));
                                                    bundle.putString(Const.TAG_CATEGORY, arGetTag.get(1));
                                                    fragment.setArguments(bundle);
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    fragmentManager.beginTransaction().add(R.id.container, fragment, "fragment").hide(CategoryFragment.this).addToBackStack("fragment").commit();

                                                    // Records a browse event labelled with the child's
                                                    // title.
                                                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BROWSE, Const.ACTION_CATEGORY, arGetTag.get(1));

                                                }
                                            });

                                            llCategory.addView(tvTitleList);
                                            llCategory.addView(ivLogo);

                                            llMultiCategory.addView(llCategory);


                                            RelativeLayout.LayoutParams paramsShowAll = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            paramsShowAll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                            paramsShowAll.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
                                            paramsShowAll.bottomMargin = (int) Utils.convertDpToPixel(5, getActivity());

                                            tvShowAll.setLayoutParams(paramsShowAll);

                                            // The horizontal list is exactly as tall as the first
                                            // item's height value, with 10 dp side margins.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    Integer.parseInt(arThumb.get(0).get("height")));
                                            params.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
                                            params.bottomMargin = (int) Utils.convertDpToPixel(10, getActivity());
                                            params.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
                                            params.rightMargin = (int) Utils.convertDpToPixel(10, getActivity());

                                            RecyclerView horRecycleView = new RecyclerView(getActivity());
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                                                    LinearLayoutManager.HORIZONTAL, false);
                                            horRecycleView.setLayoutManager(mLayoutManager);

                                            horRecycleView.setLayoutParams(params);
                                            horRecycleView.setHasFixedSize(true);
                                            // Each response has its own listener and its own
                                            // arThumb, so every row's adapter holds separate data.
                                            adapter = new RecycleAdapter(getActivity(), arThumb);
                                            horRecycleView.setAdapter(adapter);
                                            llMultiCategory.addView(horRecycleView);

                                        }
                                    });
                                } else {
                                    // An empty first child still adds a blank TextView with an
                                    // action-bar-high top margin, so later headers, which have
                                    // only 5 dp margins, start below the action bar; empty later
                                    // children add nothing.
                                    if (indexCategory == 0) {
                                        TextView tv = new TextView(getActivity());
                                        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
                                        paramsTitle.leftMargin = (int) Utils.convertDpToPixel(10, getActivity());
                                        paramsTitle.topMargin = (int) styledAttributes.getDimension(0, 0);
                                        styledAttributes.recycle();
                                        tv.setLayoutParams(paramsTitle);
                                        llMultiCategory.addView(tv);
                                    }

                                }
                            }
                            // Moves to the next child whether or not this one showed anything.
                            indexCategory++;
                            if (indexCategory < arCategory.size()) {
                                checkChildCategory(arCategory.get(indexCategory).get("id"));
                            }
                            // The dialog is closed when a row comes back empty, after the third
                            // child or after the last one, while any remaining children keep
                            // loading behind it.
                            if (arThumb.size() == 0 || indexCategory == 3 || indexCategory == arCategory.size()) {
                                hideProgressDialog();
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error stops the chain: indexCategory is not advanced and no
                        // further child is requested.
                        e.printStackTrace();
                        Log.e("errorrrrrrrrrrrrrrrrrrrrr", e.toString());
                        hideProgressDialog();
                    }

                }

                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String error) {
                    Log.e("error get list item category volley", error);
                    hideProgressDialog();
                    // Only in row mode does a failure skip to the next child; in grid mode the
                    // load just ends with the dialog closed.
                    if (nodes.length() > 0) {
                        indexCategory++;
                        if (indexCategory < arCategory.size()) {
                            checkChildCategory(arCategory.get(indexCategory).get("id"));
                        }
                    }
                }


            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the node has no children. It fetches every node in vi_VN, finds the one with
     * categoryID and stores it as an arCategory entry titled with the argument title. It then
     * requests its series with limitVOD set to 1000. If no node matches, the dialog is closed and
     * nothing is shown.
     */
    private void apiPromoImageFromMenu(final String categoryID) {
        try {

            String encodeurl = ServiceUrl.GetNodeNavigationDrawer + URLEncoder.encode("{\"locale\":\"vi_VN\"}", "UTF-8") + "&limit=" + 2147483647 + "&fields=" + URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\",\"PromoImages\",\"PrivateMetadata\"]", "UTF-8") +
                    "&sort=" + URLEncoder.encode("[[\"cmsOrder\",1]]", "UTF-8");
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {


                        ArrayList<Item> arTemp = new ArrayList<>();
                        ArrayList<HashMap<String, String>> arParentCategory = new ArrayList<>();

                        arTemp.clear();
                        arParentCategory.clear();

                        // This local nodes shadows the field, so the field keeps the empty array
                        // and apiGetListItemCategory takes the grid branch.
                        JSONArray nodes = response.getJSONArray("nodes");


                        for (int i = 0; i < nodes.length(); i++) {
                            JSONObject objCategory = nodes.getJSONObject(i);
                            String id = objCategory.getString("id");

                            String promoImage = null, PrivateMetadata = null;
                            if (objCategory.has("PromoImages")) {
                                JSONArray jsonArrImage = objCategory.getJSONArray("PromoImages");
                                promoImage = jsonArrImage.getString(0);
                            }
                            if (objCategory.has("PrivateMetadata")) {
                                PrivateMetadata = objCategory.getString("PrivateMetadata");
                            }
                            if (id.equals(categoryID)) {
                                HashMap<String, String> hm = new HashMap<>();
                                hm.put("id", id);
                                hm.put("title", titleCategory);

                                hm.put("promoImage", promoImage);
                                hm.put("privateMetadata", PrivateMetadata);
                                arCategory.add(hm);
                                limitVOD = 1000;
                                EPGLog.v("arCategory", String.valueOf(arCategory));
                                // The query covers the node's own id alone as a one-element JSON
                                // array, without the descendant lookup of checkChildCategory.
                                String idDoubleQuotes = "[\"" + arCategory.get(indexCategory).get("id") + "\"]";
                                apiGetSeriesCategory(idDoubleQuotes);
                                // Returning here ends the scan at the first matching node.
                                return;
                            }

                        }
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String error) {
                    // A failure here also switches to the retry screen.
                    Log.e("error get menu from dorsafen volley", error);
                    viewFlipper.setDisplayedChild(2);
                    hideProgressDialog();
                }


            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, getActivity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending requests on the client from EPGApplication.getAsyncHttpClient() when the
     * fragment stops; a chain cut here is not restarted by onResume, only by the retry button.
     */
    @Override
    public void onStop() {
        super.onStop();
        EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
    }

    /**
     * Retry reloads only when NetworkStatusReceiver reports a connection, first switching back to
     * child 0; without one the retry screen stays.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRetry:
                if (NetworkStatusReceiver.isConnected(getActivity())) {
                    viewFlipper.setDisplayedChild(0);
                    apiGetChildCategory(id);
                } else {
                    viewFlipper.setDisplayedChild(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The thumbnail size is static and shared by every instance, so destroying any
     * CategoryFragment zeroes it for all of them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        thumbWidth = 0;
        thumbHeight = 0;
    }
}
