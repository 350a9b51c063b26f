/*
 * Shows the purchase history of the account held in EPGApplication as a list, using two chained
 * requests. apiGetTransaction runs from onCreate after the screen size is read. It fetches
 * transactions, keeps only those with a positive amount, and collects their editorial ids in
 * arEditorialID next to a parallel list of transaction maps. After the last transaction is read,
 * apiGetEditorialItem fetches the matching editorial records, builds one map per item with
 * thumbnail, size and description, merges each with its transaction, and fills arTransaction for
 * TransactionListAdapter. An empty result or any failure hides the list and shows a message in
 * tvErrorTransaction, and one progress dialog stays up across both requests.
 */
package com.norsato.epg;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.adapter.TransactionListAdapter;
import com.norsato.epg.customview.MyProgressDialog;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends BaseActivity {

    private MyProgressDialog myProgressDialog;
    private ListView lvTransaction;
    private TextView tvErrorTransaction;
    /**
     * Editorial ids of kept transactions, in the order they arrived. Index j lines up with index j
     * of the temporary transaction list because both are appended in the same branch. The final
     * merge relies on that alignment.
     */
    private ArrayList<String> arEditorialID = new ArrayList<>();

    private int screenWidth, screenHeight;
    /**
     * Rows handed to the adapter. The editorial callback appends to this list and never clears it.
     */
    private ArrayList<HashMap<String, String>> arTransaction = new ArrayList<>();

    private Intent i;

    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_listview);
        // The default handler is static and process-wide, so it covers every thread that has no
        // handler of its own, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        i = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen title comes from the "transaction" extra of the launching intent.
        setTitle(i.getStringExtra("transaction"));
        myProgressDialog = new MyProgressDialog(this);
        lvTransaction = (ListView) findViewById(R.id.lvTransaction);
        tvErrorTransaction = (TextView) findViewById(R.id.tvErrorTransaction);

        isTablet = Utils.isTablet(this);
        initDimens();
        // Runs after initDimens so that screenWidth and screenHeight are already set when the
        // editorial callback sizes the covers.
        apiGetTransaction();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request on the shared client, which includes requests made by other
        // screens that use it.
        EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBack;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The action bar up arrow just closes this screen and reports the event as
                // handled.
                finish();
                isBack = true;
            }
            break;
            default:
                isBack = super.onOptionsItemSelected(item);
        }
        return isBack;
    }

    @Override
    protected boolean useCustomToolbar() {
        return false;
    }

    private void initDimens(){
        // x is used as the width and y as the height. Both are later passed to
        // Utils.getDimenCover.
        screenWidth = Utils.getScreenDimensions(this).x;
        screenHeight = Utils.getScreenDimensions(this).y;
    }

    private void apiGetTransaction(){
        // The dialog is dismissed only on an error path or by the editorial request's callbacks,
        // so it stays visible across both requests.
        myProgressDialog.show();
        TransactionListener listener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<HashMap<String, String>> arTempTransaction = new ArrayList<>();
                try {
                    // getJSONArray throws JSONException when the key is missing. The catch below
                    // then shows the generic history error, while an empty array reaches the
                    // no-transactions message.
                    JSONArray transaction = jsonObject.getJSONArray("transaction");
                    if (transaction != null && transaction.length() > 0) {
                        for (int i = 0; i < transaction.length(); i++) {
                            JSONObject transactionItem = transaction.getJSONObject(i);
                            String productName = transactionItem.getString("productName");
                            String transactionId = transactionItem.getString("transactionId");
                            String transactionMoney = transactionItem.getString("transactionMoney");
                            String transactionDate = transactionItem.getString("transactionDate");
                            String editorialId = transactionItem.getString("editorialId");
                            String expireddate = transactionItem.getString("expireddate");

                            // Only positive amounts become rows. For example, "0" is dropped and
                            // "50000" is kept along with its editorial id.
                            if (Integer.parseInt(transactionMoney) > 0){
                                HashMap<String, String> m = new HashMap<>();
                                m.put("productName", productName);
                                m.put("transactionId", transactionId);
                                m.put("transactionMoney", transactionMoney);
                                m.put("transactionDate", transactionDate);
                                m.put("editorialId", editorialId);
                                m.put("expireddate", expireddate);
                                arTempTransaction.add(m);

                                arEditorialID.add(editorialId);
                            }

                            // This check runs on every iteration, but it acts only at the last
                            // index. The editorial request therefore starts once, with every kept
                            // id. If nothing was kept, the last index shows the no-transactions
                            // message instead.
                            if (arTempTransaction != null && arTempTransaction.size() > 0){
                                if (i == transaction.length() - 1){
                                    apiGetEditorialItem(Utils.insertQuoteArray(arEditorialID).toString(), "1", arTempTransaction);
                                }
                            } else if (i == transaction.length() - 1) {
                                if (myProgressDialog.isShowing()) myProgressDialog.dismiss();

                                lvTransaction.setVisibility(View.GONE);
                                tvErrorTransaction.setVisibility(View.VISIBLE);
                                tvErrorTransaction.setText("Bạn chưa thực hiện giao dịch nào");
                            }
                        }
                    } else {
                        onError("Bạn chưa thực hiện giao dịch nào", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("Lỗi lấy lịch sử giao dịch", 0);
                }
            }

            @Override
            public void onError(String errorCode, int code) {
                if (myProgressDialog.isShowing()) myProgressDialog.dismiss();

                lvTransaction.setVisibility(View.GONE);
                tvErrorTransaction.setVisibility(View.VISIBLE);
                tvErrorTransaction.setText(errorCode);
            }
        };

        // Loads transactions for the stored account number and token. This listener receives the
        // result.
        TransactionApi.apiGetTransaction(EPGApplication.accountNumber, "20", this, listener, EPGApplication.token);
    }

    /**
     * id is the list of editorial ids spliced into the query. type is copied into each row under
     * Const.FAVORITE_TYPE. arTempTransaction must stay index-aligned with arEditorialID.
     */
    public void apiGetEditorialItem(final String id, final String type, final ArrayList<HashMap<String, String>> arTempTransaction) {
        try {
            // The filter matches editorials whose id is in the given list, that are visible, that
            // have a rating precedence of at most 122 and that use locale vi_VN. It is URL-encoded
            // as UTF-8, and the query string asks for at most 50 results.
            String encodeurl = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.id\":{\"$in\":" + id + "},\"isVisible\":true,\"editorial.Rating.precedence\":{\"$lte\":122},\"locale\":\"vi_VN\"}", "UTF-8")
                    + "&limit=50&fields=[]";
            EPGLog.v("url get editorial item", encodeurl);
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // The isShowing guard keeps this dismiss and the one in onFailure independent
                    // of which runs first.
                    if (myProgressDialog.isShowing()) myProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ArrayList<HashMap<String, String>> arTempVOD = new ArrayList<>();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("editorials");
                        // An empty or absent editorial list leaves the adapter unset, so the list
                        // gets no rows.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            /** - get json info of all items in jsonArray
                             * check a item has a key PromoImages in the object
                             * define fields of programId, title, cover, description.... */
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                                String id = jsonObjItem.getString("id");
                                String title = jsonObjItem.getString("Title");
                                String thumb;
                                String desc = null;

                                // Items without PromoImages get Const.urlCoverNull as the
                                // thumbnail and keep a null description.
                                if (jsonObjItem.has("PromoImages")) {
                                    JSONArray jsonArrImage = jsonObjItem.getJSONArray("PromoImages");
                                    if (!jsonObjItem.has("ProgramId")) {
                                        // For non-programme items, the first image name has ".jpg"
                                        // removed and is wrapped in the cover prefix and poster
                                        // suffix. For example, "abc.jpg" becomes Const.urlCover +
                                        // "abc" + Const.posterMovie. replace removes every ".jpg"
                                        // occurrence, not only the last.
                                        thumb = Const.urlCover + jsonArrImage.getString(0).replace(".jpg", "") + Const.posterMovie;

                                        if (jsonObjItem.has("episodeNumber")) {
                                            desc = "Tập " + String.valueOf(jsonObjItem.getInt("episodeNumber"));
                                        }
                                    } else {
                                        // Items with ProgramId use their first image as it is.
                                        // Their description is a date range when both programme
                                        // dates exist, and empty otherwise.
                                        thumb = jsonArrImage.getString(0);
                                        if (jsonObjItem.has("ProgrammeStartDate") && jsonObjItem.has("ProgrammeEndDate"))
                                            desc = Utils.convertDateToString(jsonObjItem.getString("ProgrammeStartDate"), jsonObjItem.getString("ProgrammeEndDate"));
                                        else {
                                            desc = "";
                                        }
                                    }
                                } else {
                                    thumb = Const.urlCoverNull;
                                }

                                // The size depends on the screen size, on whether the item has a
                                // ProgramId, and on the device being a tablet. Index 0 is stored
                                // as the width and index 1 as the height.
                                ArrayList<Integer> arDimenCover = Utils.getDimenCover(screenWidth, screenHeight,
                                        0, jsonObjItem.has("ProgramId"), isTablet);

                                HashMap<String, String> m = new HashMap<>();
                                m.put("id", id);
                                m.put("title", title);
                                m.put("thumb", thumb);
                                m.put("width", String.valueOf(arDimenCover.get(0)));
                                m.put("height", String.valueOf(arDimenCover.get(1)));
                                if (jsonObjItem.has("episodeNumber")) {
                                    // seriesRef is read only when episodeNumber exists. If
                                    // seriesRef is then missing, getString throws, and the catch
                                    // shows the history error for the whole list.
                                    m.put("seriesRef", jsonObjItem.getString("seriesRef"));
                                } else {
                                    m.put("seriesRef", "");
                                }
                                m.put("description", desc);
                                m.put(Const.FAVORITE_TYPE, type);

                                /** add transaction details */
                                for (int j = 0; j < arTempTransaction.size(); j++) {
                                    if (id.equals(arTempTransaction.get(j).get("editorialId"))) {
                                        m.put("productName", arTempTransaction.get(j).get("productName"));
                                        m.put("transactionId", arTempTransaction.get(j).get("transactionId"));
                                        m.put("transactionMoney", arTempTransaction.get(j).get("transactionMoney"));
                                        m.put("transactionDate", arTempTransaction.get(j).get("transactionDate"));
                                        m.put("expireddate", arTempTransaction.get(j).get("expireddate"));
                                        break;
                                    }
                                }

                                arTempVOD.add(m);
                            }
                            EPGLog.v("arTempVOD", String.valueOf(arTempVOD));

                            if (arTempVOD != null && arTempVOD.size() > 0) {
                                // Walks arEditorialID rather than the response, so rows follow
                                // transaction order. An id missing from the response is skipped. A
                                // repeated id adds its item again with that transaction's details.
                                for (int j = 0; j < arEditorialID.size(); j++){
                                    for (int k = 0; k < arTempVOD.size(); k++){
                                        if (arTempVOD.get(k).get("id").equals(arEditorialID.get(j))){
                                            // Copies the item so that a repeated id gives separate
                                            // rows. putAll then adds all six transaction keys,
                                            // including editorialId, and these override same-named
                                            // keys.
                                            HashMap<String, String> row = new HashMap<>(arTempVOD.get(k));
                                            row.putAll(arTempTransaction.get(j));
                                            arTransaction.add(row);
                                            break;
                                        }
                                    }
                                }
                            }

                            EPGLog.v("arTransaction", String.valueOf(arTransaction));
                            // A new adapter over the full arTransaction replaces any earlier one.
                            // The visibility of the list view is not changed here.
                            TransactionListAdapter adapter = new TransactionListAdapter(TransactionActivity.this, arTransaction);
                            lvTransaction.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routes JSON parsing errors to the same error display as request
                        // failures.
                        onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (myProgressDialog.isShowing()) myProgressDialog.dismiss();

                    lvTransaction.setVisibility(View.GONE);
                    tvErrorTransaction.setVisibility(View.VISIBLE);
                    // Every failure shows the same fixed history error text. The error string
                    // passed in is not displayed.
                    tvErrorTransaction.setText("Lỗi lấy lịch sử giao dịch");
                }
            };

            AsyncHttpClientApi.getApi(encodeurl, asyncHttpClientListener, this);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }
}
