/*
 * Shows the channel catalogue as a grid. For a tapped channel it decides whether to play it at
 * once, ask the user to sign in, or walk them through buying a product that unlocks it. onClick
 * stores the tapped Service and its product references in fields, and the later steps (sign-in
 * result, free purchase, top-up, pay gate result, promotion result) read those fields back before
 * ending in a direct play or in apiCheckAccountUIDToPlay. Session data such as tokens, account ids
 * and arAccountInfo, the list of product refs the account owns, lives in static EPGApplication
 * fields that other screens also read and write. Network calls report back through listener
 * callbacks, which hide the progress dialog from BaseFragment before they show alerts or start
 * ChannelPlayerActivity.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.PromotionActivity;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.adapter.GridRecyclerViewChannelListAdapter;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Product;
import com.norsato.epg.model.Service;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.ChannelApi;
import com.norsato.epg.rest.ProductApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the grid cells: the fragment is handed to the adapter, and
 * onClick reads the Service back from the tapped cell's tag.
 */
public class ChannelFragment extends BaseFragment implements View.OnClickListener {
    private GridRecyclerViewChannelListAdapter channelAdapter;
    private RecyclerView recyclerViewChannelList;
    /**
     * Current grid layout manager; it is replaced on each orientation change rather than having
     * its span count changed.
     */
    private GridLayoutManager glm;
    /**
     * Service of the most recently tapped cell. It is null until the first onClick, and it is read
     * later by the sign-in, purchase, tracking and play steps that finish after that tap.
     */
    private Service service;
    /**
     * Product refs of the tapped channel. It is assigned only in onClick, for DRM channels while a
     * session token exists, and is then used both to test ownership and, in quoted form, as the
     * product query.
     */
    private ArrayList<String> arProductRefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gridview, container, false);
        recyclerViewChannelList = (RecyclerView) rootView.findViewById(R.id.recyclerViewChannelList);
        // set layout manager
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait
            if (Utils.isTablet(getActivity())) {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
            } else {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            if (Utils.isTablet(getActivity())) {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
            } else {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
            }
        }
        recyclerViewChannelList.setLayoutManager(glm);
        // Channels load asynchronously after the view has been returned, so the grid has no
        // adapter until onChannelSuccess runs; the progress dialog stays up for the whole request.
        ChannelApi.getListChannels("", new ChannelListener() {

            @Override
            public void onChannelStart() {
                showProgressDialog();
            }

            @Override
            public void onChannelSuccess(List<Service> channelArr) {
                hideProgressDialog();
                // A null or empty result skips the filter and goes to the adapter as it is.
                if (channelArr != null && channelArr.size() > 0) {
                    // config so kenh active
                    if (Const.getChannelActive) {
                        List<Service> channelArrCheck = new ArrayList<Service>();
                        for (int i = 0; i < channelArr.size(); i++) {
                            if (channelArr.get(i).getTechnical().getActive()) {
                                channelArrCheck.add(channelArr.get(i));
                            }
                        }
                        channelAdapter = new GridRecyclerViewChannelListAdapter(getActivity(), channelArrCheck,
                                ChannelFragment.this);
                    } else {
                        channelAdapter = new GridRecyclerViewChannelListAdapter(getActivity(), channelArr,
                                ChannelFragment.this);
                    }
                } else {
                    channelAdapter = new GridRecyclerViewChannelListAdapter(getActivity(), channelArr,
                            ChannelFragment.this);
                }
                recyclerViewChannelList.setAdapter(channelAdapter);
            }

            @Override
            public void onChannelFailure(String errorCode) {
                // A failed channel request only hides the progress dialog; the error code is not
                // shown, and the grid stays without an adapter.
                hideProgressDialog();
            }
        }, getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not only when the fragment is first
        // created.
        EPGApplication.getInstance().trackScreenView("Channel Fragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the hosting activity handles configuration changes itself;
        // the grid then gets a new manager with the column count for the new orientation instead
        // of being rebuilt.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isTablet(getActivity())) {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_LANDSCAPE);
            } else {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_LANDSCAPE);
            }
            recyclerViewChannelList.setLayoutManager(glm);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utils.isTablet(getActivity())) {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_TABLET_PORTRAIT);
            } else {
                glm = new GridLayoutManager(getActivity(), Const.COLUMN_PHONE_PORTRAIT);
            }
            recyclerViewChannelList.setLayoutManager(glm);
        }
    }

    /**
     * Fetches the products for the id string, which onClick and apiAddMoney build as the quoted
     * list of product refs, for device group "btv". It then either buys a free product directly or
     * lists the paid ones in a picker dialog.
     */
    private void apiGetProducts(String id) {
        showProgressDialog();
        String deviceGroup = "btv";
        ProductApi.getListProducts(id, deviceGroup, new ProductListener() {

            @Override
            public void onProductSuccess(List<Product> productArr) {
                hideProgressDialog();
                try {

                    String name;
                    boolean isLiveFree = false;
                    ArrayList<HashMap<String, String>> arProducts = new ArrayList<HashMap<String, String>>();
                    // An empty or null product list ends here without a dialog, leaving the user
                    // with no prompt after the progress dialog closes.
                    if (productArr != null && productArr.size() > 0) {
                        for (int i = 0; i < productArr.size(); i++) {
                            Product product = productArr.get(i);
                            String id = product.getId();
                            String TitleForProduct = product.getTitleForProduct();
                            // Const.OVER_PRICE is a sentinel price. Such products get a fixed
                            // label and later open PromotionActivity instead of the pay gate.
                            // Other products get a label built from the title, the price value and
                            // the currency.
                            if (Integer.parseInt(product.getPrice().getValue()) != Const.OVER_PRICE) {
                                String price = product.getPrice().getValue() + " " + product.getPrice().getCurrency();
                                name = "Thuê " + TitleForProduct + " với giá " + price;
                            } else {
                                name = "Dành cho khách hàng NorsaTo";
                            }
                            // A price of zero stops the scan: the free product is added through
                            // apiPurchaseAVOD and no picker is shown. For example, with prices
                            // [30, 0, 50] the first product is queued for the list, the second
                            // triggers the purchase, and the third is never read.
                            if (Integer.parseInt(product.getPrice().getValue()) == 0) {
                                isLiveFree = true;
                                apiPurchaseAVOD(id);
                                break;
                            } else {
                                HashMap<String, String> m = new HashMap<String, String>();
                                m.put("id", id);
                                m.put("name", name);
                                m.put("price", product.getPrice().getValue());
                                arProducts.add(m);
                            }
                        }
                        // The picker appears only when no free product was found; its rows are the
                        // entries collected in arProducts, in server order.
                        if (!isLiveFree) {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                            final ListView listPaymentMethod = new ListView(getActivity());
                            View headerPaymentMethod = getActivity().getLayoutInflater().inflate(
                                    R.layout.header_purchase_listview, null);
                            TextView tvHeaderListDialog = (TextView) headerPaymentMethod
                                    .findViewById(R.id.tvHeaderListDialog);
                            tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            tvHeaderListDialog.setText("Chọn gói dịch vụ");
                            // The header is added as non-selectable, so it takes position 0 and
                            // shifts every product row down by one.
                            listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);
                            final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arProducts);
                            listPaymentMethod.setAdapter(adapter);
                            builderSingle.setView(listPaymentMethod);
                            final Dialog dialog = builderSingle.create();
                            dialog.show();

                            listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Subtracting one maps the tapped row back to arProducts
                                    // because of the header. For example, tapping the first
                                    // product row gives position 1 and item 0.
                                    HashMap<String, String> item = (HashMap<String, String>) adapter
                                            .getItem(position - 1);
                                    String productId = item.get("id");
                                    String price = item.get("price");
                                    dialog.dismiss();
                                    if (Integer.parseInt(price) == Const.OVER_PRICE) {
                                        Intent intentPromo = new Intent(getActivity(), PromotionActivity.class);
                                        startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
                                    } else {
                                        // Paid products open the pay gate activity built by
                                        // TransactionApi. Its result comes back to
                                        // onActivityResult under REQUESTCODE_PAYGATE, carrying a
                                        // callback URL that holds the transfer id.
                                        startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber,
                                                productId, "", getActivity()), Const.REQUESTCODE_PAYGATE);
                                    }
                                    // The purchase event is recorded on both branches, labelled
                                    // with the short name of the service stored by onClick.
                                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                            Const.ACTION_PURCHASE, service.getEditorial().getShortName());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building the list, such as a non-numeric price making
                    // parseInt throw, is only logged. The progress dialog is already hidden, so
                    // the user sees no message.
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
                if (code == 2) {
                    apiGetPaymentMethods(EPGApplication.accountNumber);
                } else {
                    Utils.showAlert(getActivity(), errorCode);
                }
            }
        };
    }

    /**
     * Adds a zero-price product to the account with an empty content string. On success it
     * rechecks ownership and plays; error code 2 leads to the top-up prompt, and any other error
     * is shown as an alert.
     */
    private void apiPurchaseAVOD(String productId) {
        myProgressDialog.show();
        String txtContent = "";
        TransactionListener listener = new TransactionListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The dialog is dismissed only when it is showing, so a callback that arrives
                // after it closed does not touch it twice.
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                try {
                    String msg = jsonObject.getString("msg");
                    EPGLog.v("msg success", msg);
                    // Once the product has been added, apiCheckAccountUIDToPlay refreshes the
                    // account and plays the stored service if its refs are now owned.
                    apiCheckAccountUIDToPlay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, int code) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                // Error code 2 routes to the top-up prompt in apiGetPaymentMethods, and other
                // codes show the error text as it is.
                if (code == 2) {
                    apiGetPaymentMethods(EPGApplication.accountNumber);
                } else {
                    Utils.showAlert(getActivity(), errorCode);
                }
            }
        };
        TransactionApi.apiAddProductToAccount(EPGApplication.accountNumber, productId, txtContent,
                EPGApplication.tokenAPI, listener, getActivity());
    }

    /**
     * Shows a confirmation prompt first. Payment methods are fetched only after the positive
     * button, and the negative button just closes the prompt. The request itself uses the session
     * values held in EPGApplication.
     */
    private void apiGetPaymentMethods(String accountNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Tài khoản bạn không đủ tiền. Vui lòng nạp tiền").setPositiveButton("Có",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myProgressDialog.show();
                        TransactionListener listener = new TransactionListener() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<HashMap<String, String>>();
                                try {
                                    // getJSONArray throws when "method" is missing; the exception
                                    // is caught below and logged, so no picker appears. An empty
                                    // array also shows nothing.
                                    JSONArray method = jsonObject.getJSONArray("method");
                                    if (method != null && method.length() > 0) {
                                        for (int i = 0; i < method.length(); i++) {
                                            JSONObject methodItem = method.getJSONObject(i);
                                            String id = methodItem.getString("id");
                                            String name = methodItem.getString("name");
                                            String type = methodItem.getString("type");
                                            HashMap<String, String> m = new HashMap<String, String>();
                                            m.put("id", id);
                                            m.put("name", name);
                                            m.put("type", type);
                                            arPaymentMethod.add(m);
                                        }
                                        // The picker is built the same way as the product picker
                                        // in apiGetProducts, with a non-selectable header row at
                                        // position 0.
                                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                                        final ListView listPaymentMethod = new ListView(getActivity());
                                        View headerPaymentMethod = getActivity().getLayoutInflater().inflate(
                                                R.layout.header_purchase_listview, null);
                                        TextView tvHeaderListDialog = (TextView) headerPaymentMethod
                                                .findViewById(R.id.tvHeaderListDialog);
                                        tvHeaderListDialog.setTypeface(Typeface
                                                .create("sans-serif-light", Typeface.NORMAL));
                                        tvHeaderListDialog.setText("Chọn phương thức thanh toán");
                                        listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);
                                        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(),
                                                arPaymentMethod);
                                        listPaymentMethod.setAdapter(adapter);
                                        builderSingle.setView(listPaymentMethod);
                                        final Dialog dialog = builderSingle.create();
                                        dialog.show();

                                        listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                                // Subtracting one again skips the header row to
                                                // reach the arPaymentMethod entry.
                                                HashMap<String, String> item = (HashMap<String, String>) adapter
                                                        .getItem(position - 1);
                                                String typeId = item.get("id");
                                                String type = item.get("type");
                                                // Only type "card" goes on, to the card-code entry
                                                // in apiAddMoney with the method id. "vnpay" shows
                                                // an informational alert and leaves the picker open,
                                                // and any other type is ignored.
                                                if (type.equals("card")) {
                                                    dialog.dismiss();
                                                    apiAddMoney(typeId);
                                                } else if (type.equals("vnpay")) {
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
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                Utils.showAlert(getActivity(), errorCode);
                            }
                        };
                        // The progress dialog shown just above stays up until one of the two
                        // callbacks dismisses it.
                        TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, getActivity(), listener,
                                EPGApplication.token);
                    }
                }).setNegativeButton("Không", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void apiAddMoney(final String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = la.inflate(R.layout.popup_addmoney, null);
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
                // matches("") is true only for empty text, so input made only of spaces still
                // passes and is sent.
                if ((edtMaTheCao.getText().toString()).matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    myProgressDialog.show();
                    TransactionListener listener = new TransactionListener() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            alertDialog.dismiss();
                            Toast.makeText(getActivity(), "Nạp tiền thành công", Toast.LENGTH_SHORT).show();

                            // After a successful top-up the product picker is fetched again from
                            // the stored arProductRefs, so the user goes back to choosing a
                            // package.
                            apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());

                            // The soft keyboard is hidden for whichever view holds focus, since
                            // the code field can leave it open after the dialog closes.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int code) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            // A failed top-up keeps the dialog open and shows the server error
                            // text in place of the empty-code message.
                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };

                    TransactionApi.apiAddMoney("", EPGApplication.accountNumber, edtMaTheCao.getText().toString(), type,
                            getActivity(), listener, EPGApplication.token);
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
     * Refreshes the account info, then plays the stored service if any of arProductRefs appears in
     * arAccountInfo. If none match, the only effect is hiding the progress dialog, and errors are
     * only logged. It depends on service and arProductRefs having been set by onClick.
     */
    private void apiCheckAccountUIDToPlay() {

        AccountListener listener = new AccountListener() {

            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber,
                    String userUID, String mpId, String deviceUID) {
                hideProgressDialog();
                for (int i = 0; i < arProductRefs.size(); i++) {
                    // The first owned ref wins, and the break keeps the player from being started
                    // more than once.
                    if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                                service.getEditorial().getShortName());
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
        // The final argument is false here, while the lookup in onClick passes true.
        AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID,
                EPGApplication.deviceUID, EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, false);
    }

    private void apiPostVoucherUseVOD() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = la.inflate(R.layout.popup_purchase_svod, null);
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
                if ((edtMaTheCao.getText().toString()).matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    myProgressDialog.show();
                    TransactionListener listener = new TransactionListener() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            alertDialog.dismiss();
                            try {
                                String msg = jsonObject.getString("msg");
                                Utils.showAlert(getActivity(), msg);

                                apiCheckAccountUIDToPlay();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int code) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };
                    TransactionApi.apiPostVoucherUseVOD(EPGApplication.accountNumber, edtMaTheCao.getText().toString(),
                            edtMaKhuyenMai.getText().toString(), EPGApplication.tokenAPI, listener, getActivity());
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
     * Waits 2000 ms, then asks for the status of the transfer. On success it shows the server
     * message and rechecks ownership, and on error it shows the error text.
     */
    private void checkPaymentStatus(final String transferId) {
        myProgressDialog.show();
        final Timer swipeTimer = new Timer();
        // TimerTask runs on the timer's background thread, which is why the request is moved to
        // the UI thread with runOnUiThread.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Cancelling inside the task lets the timer's thread end after this single run.
                swipeTimer.cancel();
                Activity activity = getActivity();
                // If the fragment has been detached during the delay, getActivity() is null and
                // the status request is skipped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        TransactionListener transactionListener = new TransactionListener() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }

                                // optString returns an empty string when "msg" is absent, so this
                                // handler has no JSON exception path, unlike the other success
                                // handlers.
                                String msg = jsonObject.optString("msg");
                                Utils.showAlert(getActivity(), msg);
                                apiCheckAccountUIDToPlay();
                            }

                            @Override
                            public void onError(String errorCode, int code) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                Utils.showAlert(getActivity(), errorCode);

                            }
                        };
                        TransactionApi.apiGetPaymentStatus(transferId, transactionListener, getActivity());

                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a sign-in result the session values are copied from the returned extras into
        // EPGApplication and the navigation header is updated. The entitlement check is then
        // repeated for the channel that was tapped before sign-in.
        if (requestCode == Const.REQUESTCODE_SIGNIN) {
            if (resultCode == Activity.RESULT_OK) {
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
                // The avatar is replaced and loaded only when the extras carry one, so an earlier
                // value is otherwise kept.
                if (bundle.getString(Const.AVATAR) != null) {
                    EPGApplication.avatarFacebook = bundle.getString(Const.AVATAR);
                    Utils.loadImageURL(getActivity(), EPGApplication.avatarFacebook, MainActivityNavigationView.ivAvatar);
                }

                // This local list hides the field, and the refs are read directly from the stored
                // service. With refs [A, B] and owned [B], A misses at i = 0 (not the last), then
                // B matches and plays. With nothing owned, the channel alert appears at i = 1.
                List<String> arProductRefs = service.getTechnical().getProductRefs();
                if (arProductRefs != null && arProductRefs.size() > 0) {
                    for (int i = 0; i < arProductRefs.size(); i++) {
                        EPGLog.v("EPGApplication.arAccountInfo", String.valueOf(EPGApplication.arAccountInfo));
                        EPGLog.v("productRef", arProductRefs.get(i));
                        if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                                    service.getEditorial().getShortName());
                            Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                            Bundle bundleSuccess = new Bundle();
                            bundleSuccess.putParcelable("channel", service.getTechnical());
                            intent.putExtras(bundleSuccess);
                            startActivity(intent);
                            break;
                        } else {
                            if (i == arProductRefs.size() - 1) {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.channel_alert));
                            }
                        }
                    }
                } else {
                    // A channel with no product refs plays right after sign-in, without an
                    // ownership check.
                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                            service.getEditorial().getShortName());
                    Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                    Bundle bundleSuccess = new Bundle();
                    bundleSuccess.putParcelable("channel", service.getTechnical());
                    intent.putExtras(bundleSuccess);
                    startActivity(intent);
                }
                // The navigation list is redrawn after the sign-in changes the session fields and
                // header views.
                MainActivityNavigationView.navAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == Const.REQUESTCODE_PROMOTION) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful promotion only triggers the ownership recheck; playback follows
                // only if the account now owns one of the refs.
                apiCheckAccountUIDToPlay();
            }
        } else if (requestCode == Const.REQUESTCODE_PAYGATE) {
            if (resultCode == Activity.RESULT_OK) {
                String transferId;
                String transId;
                try {
                    // The callback URL is decoded as UTF-8 and split on '|', and its third field
                    // is taken as the transfer id; for example, "x|y|z" gives "z". The bar is
                    // escaped because split takes a regular expression.
                    transId = URLDecoder.decode(data.getStringExtra("urlCallback"), "UTF-8");
                    String[] arr = transId.split("\\|");
                    transferId = arr[2];
                    checkPaymentStatus(transferId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The Service comes from the cell's tag under R.string.glide_request_key and is kept in
        // the field for the asynchronous steps that follow.
        service = (Service) v.getTag(R.string.glide_request_key);
        Channel channel = service.getTechnical();
        // A null DRM id means no entitlement check: the channel plays at once, whether or not the
        // user is signed in.
        if (channel.getDrmId() == null) {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                    service.getEditorial().getShortName());
            Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("channel", service.getTechnical());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // DRM channels need a session token. Without one, the sign-in prompt below opens
            // SignInActivity, and its result continues in onActivityResult.
            if (EPGApplication.token != null) {
                arProductRefs = (ArrayList<String>) channel.getProductRefs();
                EPGLog.v("arProductRefs", String.valueOf(Utils.insertQuoteArray(arProductRefs)));
                if (arProductRefs != null && arProductRefs.size() > 0) {
                    // When owned products are already cached, the check runs locally. Otherwise
                    // the account info is fetched first and the same check runs in its callback.
                    if (EPGApplication.arAccountInfo != null && EPGApplication.arAccountInfo.size() > 0) {
                        // The loop plays on the first owned ref, and only when the last ref also
                        // misses does the product picker open. For example, with refs [A, B, C]
                        // and owned [C], i = 0 and 1 miss without being last, then i = 2 matches
                        // and plays.
                        for (int i = 0; i < arProductRefs.size(); i++) {
                            if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                                        service.getEditorial().getShortName());
                                Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("channel", service.getTechnical());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            } else {
                                if (i == arProductRefs.size() - 1) {
                                    apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
                                }
                            }
                        }
                    } else {
                        AccountListener listener = new AccountListener() {

                            @Override
                            public void onSuccess(String token, String tokenAPI, String accountUID,
                                    String accountNumber,
                                    String userUID, String mpId, String deviceUID) {
                                // Same check as above, but arAccountInfo is read only after the
                                // account call has returned.
                                for (int i = 0; i < arProductRefs.size(); i++) {
                                    if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                                Const.ACTION_PLAY, service.getEditorial().getShortName());
                                        Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("channel", service.getTechnical());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    } else {
                                        if (i == arProductRefs.size() - 1) {
                                            apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode) {
                                // An error here is only logged: the progress dialog is not touched
                                // and the user gets no prompt.
                                EPGLog.e("error get account info", errorCode);
                            }
                        };
                        AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber,
                                EPGApplication.userUID, EPGApplication.deviceUID, EPGApplication.token,
                                EPGApplication.tokenAPI, getActivity(), listener, true);
                    }
                } else {
                    // A DRM channel that lists no product refs plays right away for a signed-in
                    // user.
                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT, Const.ACTION_PLAY,
                            service.getEditorial().getShortName());
                    Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("channel", service.getTechnical());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                // The sign-in prompt's negative button only closes it, leaving service and the
                // grid unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Thông báo")
                        .setMessage(getActivity().getString(R.string.alert_signon))
                        .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(getActivity(), SignInActivity.class),
                                        Const.REQUESTCODE_SIGNIN);
                            }
                        }).setNegativeButton("Không", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
