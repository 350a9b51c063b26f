/*
 * Builds the navigation drawer's item list from two chained GET requests. apiGetNodeFromDorsafen
 * fetches the node list and refills the shared EPGApplication.arNode. It also collects top-level
 * nodes into arTemp, as drawer entries, and arParentCategory, as raw node maps. It then calls
 * apiGetDataNavigationDrawer, which fetches the menu groups and flattens them into section
 * headers, each followed by its entries. If that request fails or its JSON does not parse,
 * apiGetDataNavigationDrawerViaFirebase repeats the same parse against a second URL, and that step
 * reports onError, so each path ends in at most one MenuListener callback.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.MenuListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.EntryItem;
import com.norsato.epg.model.Item;
import com.norsato.epg.model.SectionItem;
import com.norsato.epg.utils.ServiceUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the navigation drawer in two steps: first the node list from Dorsafen, then the menu groups.
 * Results reach the caller only through MenuListener.
 */
public class MenuApi {

    // Lấy ds menu trên dorsafen
    public static void apiGetNodeFromDorsafen(final Context context, final MenuListener menuListener) {

        // arNode is a static list shared through EPGApplication. It is emptied as soon as this
        // method is called, before the request goes out, so any reader sees it empty until
        // onSuccess refills it.
        if (EPGApplication.arNode != null && EPGApplication.arNode.size() > 0) {
            EPGApplication.arNode.clear();
        }

        String encodeurl = null;
        try {
            // The filter selects the vi_VN locale, and the field list trims each node to the keys
            // read below. Nodes come back sorted by cmsOrder ascending, which is the order in
            // which they are added to arNode and the drawer. limit is Integer.MAX_VALUE
            // (2147483647), so the request itself asks for every node.
            encodeurl = ServiceUrl.GetNodeNavigationDrawer
                    + URLEncoder.encode("{\"locale\":\"vi_VN\"}", "UTF-8")
                    + "&limit=" + Integer.MAX_VALUE + "&fields=" + URLEncoder.encode("[\"id\",\"Rating\",\"parent\",\"Title\",\"PromoImages\",\"NodeLayoutInfo\",\"PrivateMetadata\"]", "UTF-8")
                    + "&sort=" + URLEncoder.encode("[[\"cmsOrder\",1]]", "UTF-8");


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

                        // Both lists are new for each response. arTemp gets an EntryItem for every
                        // top-level node that has NodeLayoutInfo, and arParentCategory gets a map
                        // for every top-level node, with or without it.
                        ArrayList<Item> arTemp = new ArrayList<>();
                        ArrayList<HashMap<String, String>> arParentCategory = new ArrayList<>();

                        arTemp.clear();
                        arParentCategory.clear();


                        // "nodes", id, Title and parent are required. A missing one ends the whole
                        // parse in the catch below, which reports it through onError.
                        JSONArray jsonArray = jsonObject.getJSONArray("nodes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String id = obj.getString("id");
                            String title = obj.getString("Title");
                            String parent = obj.getString("parent");
                            // NodeLayoutInfo defaults to an empty string, so the map never holds
                            // null for this key. The check at the top-level branch uses has()
                            // rather than this string, so a node whose NodeLayoutInfo is present
                            // but empty still becomes a drawer entry.
                            String nodeLayoutInfo = "";
                            if (obj.has("NodeLayoutInfo")) {
                                nodeLayoutInfo = obj.getString("NodeLayoutInfo");
                            }
                            String privateMetadata;
                            boolean isNotApp = false;
                            if (obj.has("PrivateMetadata")) {
                                privateMetadata = obj.getString("PrivateMetadata");
                            } else {
                                privateMetadata = null;
                            }
                            // PrivateMetadata is JSON text stored inside a string field and is
                            // parsed here. If it is not valid JSON, or notapp is present but not
                            // an integer, the JSONException ends the whole parse. Example:
                            // {"notapp":1} sets isNotApp, and the node is then left out of arNode,
                            // arParentCategory and arTemp alike. {"notapp":0} or no notapp key
                            // keeps it.
                            if (privateMetadata != null) {
                                JSONObject jsonObjPrivateMeta = new JSONObject(privateMetadata);
                                if ((jsonObjPrivateMeta.has("notapp") ? jsonObjPrivateMeta.getInt("notapp") : 0) == 1) {
                                    isNotApp = true;
                                }
                            }

                            EPGLog.v("parent", parent);

                            String promoImage = null;
                            if (obj.has("PromoImages")) {
                                // Only the first promo image is kept. An empty array leaves it null.
                                JSONArray arrPromoImage = obj.getJSONArray("PromoImages");
                                promoImage = arrPromoImage.optString(0, null);
                            }

                            // The EntryItem gets the fixed type dorsafen and the node id in the
                            // position where menu entries pass their url, so drawer entries built
                            // from nodes carry an id instead of a url.
                            EntryItem ei = new EntryItem(title, "", "dorsafen", id);
                            if (!isNotApp) {
                                HashMap<String, String> item = new HashMap<>();

                                item.put("id", id);
                                item.put("title", title);
                                item.put("promoImage", promoImage);
                                item.put("nodeLayoutInfo", nodeLayoutInfo);
                                item.put("privateMetadata", privateMetadata);
                                item.put("parent", parent);

                                // A node counts as top level only when parent holds the text null.
                                // Any other value makes it a child, which is kept in arNode alone.
                                if (parent.equals("null")) {

                                    if (obj.has("NodeLayoutInfo")) {
                                        arTemp.add(ei);
                                    }
                                    arParentCategory.add(item);
                                }

                                // Every node not flagged notapp is added here, top level or child,
                                // in response order. The maps may hold null for promoImage and
                                // privateMetadata.
                                EPGApplication.arNode.add(item);

                            }

                        }


                        // Sau khi có được all menu trên dorsafen, gọi api lấy danh sách menu
                        MenuApi.apiGetDataNavigationDrawer(arTemp, arParentCategory, context, menuListener);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error stops the loop. arNode keeps only the nodes added before
                        // the failing one, and the menu request is never sent.
                        menuListener.onError(e.getMessage());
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
                    EPGLog.e("error get menu from dorsafen volley", error);

                    // An HTTP failure at this step is passed straight to onError, and there is no
                    // fallback for the node request.
                    menuListener.onError(error);
                }
            };
            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, context);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not reached in
            // practice. If it were, no request would be sent and the listener would get no
            // callback.
            e.printStackTrace();
        }
    }


    /**
     * This is the fallback source for the menu groups, reached only from
     * apiGetDataNavigationDrawer when its request fails or its reply does not parse. It builds the
     * same flat list from GetListNavigationDrawerViaFirebase. A failure here ends in
     * menuListener.onError, so there is no further retry.
     */
    public static void apiGetDataNavigationDrawerViaFirebase(final ArrayList<Item> arTemp, final ArrayList<HashMap<String, String>> arParentCategory,
                                                             final Context context,
                                                             final MenuListener menuListener) {

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            // The reply is an array of groups, flattened in order, with each group adding a
            // SectionItem header and then its entries. Example:
            // [{"name":"A","id":1,"menus":[m1,m2]},{"name":"B","id":2,"menus":[]}] gives Section
            // A, m1, m2, Section B, then every arTemp item, because group 2's own menus are
            // ignored.
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {

                    ArrayList<Item> listNavigationMenu = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        String name = jsonObj.getString("name");
                        // id must be an integer and name must be present. A group missing either
                        // discards the whole list through the catch.
                        int idParent = jsonObj.getInt("id");


                        listNavigationMenu.add(new SectionItem(name));


                        if (jsonObj.has("menus")) {
                            // Group id 2 shows the Dorsafen top-level nodes in place of its own
                            // "menus" list. The key must still be present for this branch to run.
                            if (idParent == 2) {
                                for (int k = 0; k < arTemp.size(); k++) {
                                    listNavigationMenu.add(arTemp.get(k));
                                }
                            } else {
                                JSONArray jsonArrayMenu = jsonObj.getJSONArray("menus");
                                for (int j = 0; j < jsonArrayMenu.length(); j++) {

                                    // Each menu entry needs all four string keys: name, icon, type
                                    // and url. One missing key in any group discards the whole
                                    // response and nothing partial is delivered.
                                    JSONObject jsonObjMenu = jsonArrayMenu.getJSONObject(j);

                                    String subName = jsonObjMenu.getString("name");
                                    String icon = jsonObjMenu.getString("icon");
                                    String type = jsonObjMenu.getString("type");
                                    String url = jsonObjMenu.getString("url");

                                    EntryItem ei = new EntryItem(subName, icon, type, url);
                                    listNavigationMenu.add(ei);

                                }
                            }
                        } else {
                            // A group without "menus" shows only its section header.
                        }

                    }
                    // arParentCategory is passed through unchanged from the Dorsafen step.
                    menuListener.onSuccess(listNavigationMenu, arParentCategory);


                } catch (JSONException e) {
                    e.printStackTrace();
                    menuListener.onError(e.getMessage());
                }
            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("error get list menu volley", error);
                menuListener.onError(error);
            }
        };
        AsyncHttpClientApi.getApi(ServiceUrl.GetListNavigationDrawerViaFirebase, asyncHttpClientListener, context);
    }

    /**
     * This is the primary source for the menu groups, called by apiGetDataNavigationDrawer's
     * caller chain once the nodes are parsed. Its parsing matches the ViaFirebase variant line for
     * line. Here, though, neither a failed request nor a JSON error reaches onError. Both hand the
     * same arTemp, arParentCategory, context and listener to the fallback, which then owns the
     * final callback.
     */
    public static void apiGetDataNavigationDrawer(final ArrayList<Item> arTemp, final ArrayList<HashMap<String, String>> arParentCategory,
                                                  final Context context,
                                                  final MenuListener menuListener) {


        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {

                    ArrayList<Item> listNavigationMenu = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        String name = jsonObj.getString("name");
                        int idParent = jsonObj.getInt("id");


                        listNavigationMenu.add(new SectionItem(name));


                        if (jsonObj.has("menus")) {
                            // This is the same group-2 substitution as in the fallback. The two
                            // parsers have to change together, or the drawer would differ
                            // depending on which source answered.
                            if (idParent == 2) {
                                for (int k = 0; k < arTemp.size(); k++) {
                                    listNavigationMenu.add(arTemp.get(k));
                                }
                            } else {
                                JSONArray jsonArrayMenu = jsonObj.getJSONArray("menus");
                                for (int j = 0; j < jsonArrayMenu.length(); j++) {

                                    JSONObject jsonObjMenu = jsonArrayMenu.getJSONObject(j);

                                    String subName = jsonObjMenu.getString("name");
                                    String icon = jsonObjMenu.getString("icon");
                                    String type = jsonObjMenu.getString("type");
                                    String url = jsonObjMenu.getString("url");

                                    EntryItem ei = new EntryItem(subName, icon, type, url);
                                    listNavigationMenu.add(ei);

                                }
                            }
                        } else {
                            // As in the Firebase variant, the group shows only its section header.
                        }

                    }
                    menuListener.onSuccess(listNavigationMenu, arParentCategory);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // One malformed group or menu entry throws away everything parsed so far, and
                    // the whole request is retried through the fallback URL.
                    MenuApi.apiGetDataNavigationDrawerViaFirebase(arTemp, arParentCategory, context, menuListener);
                }
            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("error get list menu volley", error);
                // Thử lại qua firebase
                MenuApi.apiGetDataNavigationDrawerViaFirebase(arTemp, arParentCategory, context, menuListener);
            }
        };
        AsyncHttpClientApi.getApi(ServiceUrl.GetListNavigationDrawer, asyncHttpClientListener, context);
    }

}
