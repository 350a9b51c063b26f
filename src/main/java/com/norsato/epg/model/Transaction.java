/*
 * Runs a top-up flow made entirely of dialogs. A confirm dialog comes first. If the user accepts,
 * the payment methods are fetched and shown in a list. Picking a method of type "card" opens a
 * popup where the user types a card code, which is then submitted. One MyProgressDialog passed in
 * by the caller is shown before each network request and closed in each success and error
 * callback. The account number and token sent with every request are read from EPGApplication's
 * static fields.
 */
package com.norsato.epg.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.customview.MyProgressDialog;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    /**
     * Returns as soon as the confirm dialog is shown. The network request starts only when the
     * positive button is pressed, and the negative button just closes the dialog.
     */
    private void apiGetPaymentMethods(String accountNumber, final Activity activity, final MyProgressDialog myProgressDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Tài khoản bạn không đủ tiền. Vui lòng nạp tiền");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog appears before the request is sent. Both callbacks close it
                // only if it is still showing, so a second dismiss cannot happen.
                myProgressDialog.show();
                TransactionListener listener = new TransactionListener() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                        }
                        // Each payment method becomes a map with the keys id, name and type, and
                        // PaymentMethodAdapter displays these maps.
                        final ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<HashMap<String, String>>();
                        try {
                            // getJSONArray throws JSONException when "method" is missing. The
                            // catch below only logs it, so no chooser appears, although the
                            // progress dialog has already been closed above.
                            JSONArray method = jsonObject.getJSONArray("method");
                            if (method != null) {
                                // If the array is empty, no chooser dialog is built and the user
                                // gets no further feedback.
                                if (method.length() > 0) {
                                    for (int i = 0; i < method.length(); i++) {
                                        JSONObject methodItem = method.getJSONObject(i);
                                        // getString throws if any entry lacks id, name or type,
                                        // and that drops the whole list, not only the bad entry.
                                        String id = methodItem.getString("id");
                                        String name = methodItem.getString("name");
                                        String type = methodItem.getString("type");
                                        HashMap<String, String> m = new HashMap<String, String>();
                                        m.put("id", id);
                                        m.put("name", name);
                                        m.put("type", type);
                                        arPaymentMethod.add(m);
                                    }
                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                                    ListView listPaymentMethod = new ListView(activity);
                                    View headerPaymentMethod = activity.getLayoutInflater().inflate(R.layout.header_purchase_listview, null);
                                    TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                                    tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                    tvHeaderListDialog.setText("Chọn phương thức thanh toán");
                                    // Passing false makes the header row unselectable, but it
                                    // still takes list position 0.
                                    listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);
                                    final PaymentMethodAdapter adapter = new PaymentMethodAdapter(activity, arPaymentMethod);
                                    listPaymentMethod.setAdapter(adapter);
                                    builderSingle.setView(listPaymentMethod);
                                    // The dialog is kept in a final local variable so that the
                                    // item click handler below can close it after a card method is
                                    // chosen.
                                    final Dialog dialog = builderSingle.create();
                                    dialog.show();
                                    listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // -1 because the header view takes position 0
                                            HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                            String typeId = item.get("id");
                                            String type = item.get("type");
                                            // A "card" type closes the chooser and opens the code
                                            // popup with that method's id. A "vnpay" type only
                                            // shows an alert and leaves the chooser open. Any
                                            // other type does nothing.
                                            if (type.equals("card")) {
                                                dialog.dismiss();
                                                apiAddMoney(typeId, activity, myProgressDialog, 1);
                                            } else if (type.equals("vnpay")) {
                                                Utils.showAlert(activity, activity.getString(R.string.function_alert));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorCode, int errorCodeCode) {
                        if (myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                        }
                        Utils.showAlert(activity, errorCode);
                    }
                };
                // The request uses the account number stored in EPGApplication and its session
                // token.
                TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, activity, listener, EPGApplication.token);
            }
        }).setNegativeButton("Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void apiAddMoney(final String type, final Activity activity, final MyProgressDialog myProgressDialog, final int typeWorkflow) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_addmoney, null);
        final EditText edtMaTheCao = (EditText) layout.findViewById(R.id.edtMaTheCao);
        final TextView tvCheckMaTheCao = (TextView) layout.findViewById(R.id.tvCheckMaTheCao);
        final TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

        dialog.setView(layout);
        // The OK and cancel controls are TextViews from the layout, not built-in dialog buttons,
        // so tapping them does not close the dialog by itself. That lets validation and server
        // errors appear inside the popup.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string. Input of two spaces does not
                // match, so it passes this check and is sent as is.
                if (edtMaTheCao.getText().toString().matches("")) {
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
                            // On success the popup closes, a toast confirms the top-up, and the
                            // keyboard is hidden if some view still has focus.
                            alertDialog.dismiss();
                            Toast.makeText(activity, "Nạp tiền thành công", Toast.LENGTH_SHORT).show();
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int errorCodeCode) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            // On error the popup stays open and shows the message under the field,
                            // so the user can correct the code and tap OK again.
                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };
                    // The code is read from the field again at send time, so it is the same text
                    // that passed the empty check just above.
                    TransactionApi.apiAddMoney("", EPGApplication.accountNumber, edtMaTheCao.getText().toString(), type, activity, listener, EPGApplication.token);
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
}
