/*
 * Shows the signed-in account and lets the user edit it: name, contact details, balance, owned
 * products, age-rating setting, top-up and logout. onCreateView inflates the layout, binds every
 * widget through the init methods, and then calls loadData. loadData fills in what is known
 * locally and calls apiGetAccountDetail, whose callback writes the balance, the contact fields and
 * the owned-product list. Every click goes through the single onClick switch keyed by view id.
 * Each action either opens another activity with a request code that onActivityResult handles, or
 * starts a network call whose listener updates views and often calls apiGetAccountDetail again.
 * State is shared through static fields on EPGApplication (tokens, account ids, rating value) and
 * through the product lists and contact strings held as fields here.
 */
package com.norsato.epg.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.PromotionActivity;
import com.norsato.epg.R;
import com.norsato.epg.TransactionActivity;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.adapter.ProductRecyclerViewAdapter;
import com.norsato.epg.adapter.PurchaseProductAdapter;
import com.norsato.epg.listener.AccountInfoListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Product;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.PreferenceServiceApi;
import com.norsato.epg.rest.ProductApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of every tappable view, so each action passes through the
 * onClick switch; the focus-change method it also implements has an empty body.
 */
public class AccountDetailFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private RecyclerView recyclerViewProductList;
    /**
     * Icon typeface built from the bundled font asset in initViews; it has to exist before
     * initTextView applies it to every icon label.
     */
    private Typeface tf;
    private TextView tvUserName;
    private EditText edtUserName;
    private ImageView ivEditUserName;
    private ImageView ivAvatar;
    private TextView tvLichSuGiaoDichIcon;
    private TextView tvNapTienIcon;
    private TextView tvSoDuIcon;
    private TextView tvDoiMatKhauIcon;
    private TextView tvLogOutIcon;
    private TextView tvPlus;
    private TextView tvAccountNumber;
    private TextView tvMaThietBi;

    // Layout
    private LinearLayout llNhomTuoi;
    private LinearLayout llNapTien;
    private LinearLayout llLichSuGiaoDich;
    private LinearLayout llAddProduct;
    private LinearLayout llLogOut;

    // Information
    private TextView tvLastName;
    private TextView tvEditLastName;
    private TextView tvFirstName;
    private TextView tvEditFirstName;
    private TextView tvSoThe;
    private TextView tvEditSoThe;
    private TextView tvSoDienThoai;
    private TextView tvEditSoDienThoai;
    private TextView tvEmail;
    private TextView tvEditEmail;
    private EditText edtLastName;
    private EditText edtFirstName;
    private EditText edtSoThe;
    private EditText edtSoDienThoai;
    private EditText edtEmail;

    private TextView tvProductError;
    private TextView tvHienThiTuoi;
    private TextView tvSoDuChiTiet;
    private TextView tvLichSuGiaoDich;
    private TextView tvTutorialSTB;

    /**
     * Origin keys of purchased items of type "PLG", filled by apiGetByAccountUID; that method only
     * appends, and the list is emptied only by apiGetAccountDetail with isRecall false.
     */
    private ArrayList<String> arProductVOD = new ArrayList<String>();
    /**
     * Origin keys of purchased items of type "PKG"; when both key lists hold entries,
     * apiGetProduct fetches these first with type "btv" and then chains to the VOD keys.
     */
    private ArrayList<String> arProductBTV = new ArrayList<String>();
    /**
     * Rows with keys "ProductTitle" and "EndPurchase", built up by apiGetProduct across its btv
     * and vod calls and handed to ProductRecyclerViewAdapter once the chain ends.
     */
    private ArrayList<HashMap<String, String>> arProducts = new ArrayList<HashMap<String, String>>();
    /**
     * Rows with keys "productName", "id", "productPrice" and "isPurchased", collected over the btv
     * call and then the vod call of apiGetProductToPurchase and shown together in the purchase
     * dialog.
     */
    private ArrayList<HashMap<String, String>> arProductsToPurchase = new ArrayList<HashMap<String, String>>();

    /**
     * Contact values as last returned by the account-detail call; showUpdateAlert resends them
     * unchanged next to the single edited value, because apiUpdateContactInfo takes all four at
     * once.
     */
    private String phoneNumber = "";
    private String email = "";
    private String firstName = "";
    private String lastName = "";

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_account_detail, container, false);
        // initViews must come before loadData, because loadData writes into the view fields that
        // initViews binds; the layout is inflated with attachToRoot false because the fragment
        // machinery attaches the returned view itself.
        initViews(rootView);
        loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under a fixed name each time the fragment resumes, which includes
        // coming back from the promotion, transaction or payment activities.
        EPGApplication.getInstance().trackScreenView("Account Detail Fragment");
    }

    private void loadData() {
        // Hien thi gioi han tuoi
        switch (Integer.parseInt(EPGApplication.ratingValue)) {
            case 1:
                tvHienThiTuoi.setText("Mọi lứa tuổi");
                break;
            case 14:
                tvHienThiTuoi.setText("Trên 13 tuổi");
                break;
            case 17:
                tvHienThiTuoi.setText("Trên 16 tuổi");
                break;
            case 19:
                tvHienThiTuoi.setText("Trên 18 tuổi");
                break;
            case 122:
                tvHienThiTuoi.setText("Hiện tất cả");
                break;
            default:
                break;
        }

        // Mode 0 is MODE_PRIVATE; this same preferences file is cleared of its session keys on
        // logout. ACCOUNTNAME is not among the keys logout clears, and a missing key gives null,
        // which both views show as empty text.
        SharedPreferences pref = getActivity().getSharedPreferences(Const.SIGNON, 0);

        String username = pref.getString(Const.ACCOUNTNAME, null);
        edtUserName.setText(username);
        tvUserName.setText(username);

        // Hien thi so hop dong
        tvAccountNumber.setText("Số hợp đồng: " + EPGApplication.accountNumber);
        tvMaThietBi.setText("Mã thiết bị: " + EPGApplication.mpId);
        // isRecall is false here, so once the details arrive the four cached product lists are
        // cleared as well.
        apiGetAccountDetail(EPGApplication.accountNumber, getActivity(), false);
    }

    private void initViews(View rootView) {
        // The icon font is loaded first because initTextView sets it on the icon labels.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons.ttf");
        initLayout(rootView);
        initTextView(rootView);
        initInputText(rootView);
        initEditView(rootView);
        initRecylerView(rootView);
        initImageView(rootView);
    }

    private void initLayout(View view) {
        // Each row is wired to this fragment's onClick, where its view id picks the action.
        llAddProduct = (LinearLayout) view.findViewById(R.id.llAddProduct);
        llAddProduct.setOnClickListener(this);

        llNhomTuoi = (LinearLayout) view.findViewById(R.id.llNhomTuoi);
        llNhomTuoi.setOnClickListener(this);
        llNapTien = (LinearLayout) view.findViewById(R.id.llNapTien);
        llNapTien.setOnClickListener(this);
        llLichSuGiaoDich = (LinearLayout) view.findViewById(R.id.llLichSuGiaoDich);
        llLichSuGiaoDich.setOnClickListener(this);

        llLogOut = (LinearLayout) view.findViewById(R.id.llLogOut);
        llLogOut.setOnClickListener(this);
    }

    private void initTextView(View view) {
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvLastName = (TextView) view.findViewById(R.id.tvLastName);
        tvEditLastName = (TextView) view.findViewById(R.id.tvEditLastName);
        tvFirstName = (TextView) view.findViewById(R.id.tvFirstName);
        tvEditFirstName = (TextView) view.findViewById(R.id.tvEditFirstName);
        tvSoThe = (TextView) view.findViewById(R.id.tvSoThe);
        tvEditSoThe = (TextView) view.findViewById(R.id.tvEditSoThe);
        tvSoDienThoai = (TextView) view.findViewById(R.id.tvSoDienThoai);
        tvEditSoDienThoai = (TextView) view.findViewById(R.id.tvEditSoDienThoai);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvEditEmail = (TextView) view.findViewById(R.id.tvEditEmail);
        tvPlus = (TextView) view.findViewById(R.id.tvPlus);
        tvNapTienIcon = (TextView) view.findViewById(R.id.tvNapTienIcon);
        tvLichSuGiaoDichIcon = (TextView) view.findViewById(R.id.tvLichSuGiaoDichIcon);
        tvSoDuIcon = (TextView) view.findViewById(R.id.tvSoDuIcon);
        tvDoiMatKhauIcon = (TextView) view.findViewById(R.id.tvDoiMatKhauIcon);
        tvLogOutIcon = (TextView) view.findViewById(R.id.tvLogOutIcon);

        tvHienThiTuoi = (TextView) view.findViewById(R.id.tvHienThiTuoi);
        tvSoDuChiTiet = (TextView) view.findViewById(R.id.tvSoDuChiTiet);
        tvLichSuGiaoDich = (TextView) view.findViewById(R.id.tvLichSuGiaoDich);
        tvProductError = (TextView) view.findViewById(R.id.tvProductError);
        tvTutorialSTB = (TextView) view.findViewById(R.id.tvTutorialSTB);

        tvAccountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
        tvMaThietBi = (TextView) view.findViewById(R.id.tvMaThietBi);

        // Each icon label uses tf, so its single escaped character is drawn as a glyph from the
        // icon font rather than as ordinary text.
        tvLastName.setTypeface(tf);
        tvEditLastName.setTypeface(tf);
        tvFirstName.setTypeface(tf);
        tvEditFirstName.setTypeface(tf);
        tvSoThe.setTypeface(tf);
        tvEditSoThe.setTypeface(tf);
        tvSoDienThoai.setTypeface(tf);
        tvEditSoDienThoai.setTypeface(tf);
        tvEmail.setTypeface(tf);
        tvEditEmail.setTypeface(tf);
        tvPlus.setTypeface(tf);
        tvNapTienIcon.setTypeface(tf);
        tvLichSuGiaoDichIcon.setTypeface(tf);
        tvSoDuIcon.setTypeface(tf);
        tvDoiMatKhauIcon.setTypeface(tf);
        tvLogOutIcon.setTypeface(tf);

        // Every tvEdit label gets the same character, so the five edit controls look alike; the
        // label before each one carries its own character.
        tvLastName.setText(StringEscapeUtils.unescapeJava("\ue8a6"));
        tvEditLastName.setText(StringEscapeUtils.unescapeJava("\ue254"));
        tvFirstName.setText(StringEscapeUtils.unescapeJava("\ue8a6"));
        tvEditFirstName.setText(StringEscapeUtils.unescapeJava("\ue254"));
        tvSoThe.setText(StringEscapeUtils.unescapeJava("\ue870"));
        tvEditSoThe.setText(StringEscapeUtils.unescapeJava("\ue254"));
        tvSoDienThoai.setText(StringEscapeUtils.unescapeJava("\ue324"));
        tvEditSoDienThoai.setText(StringEscapeUtils.unescapeJava("\ue254"));
        tvEmail.setText(StringEscapeUtils.unescapeJava("\ue0e1"));
        tvEditEmail.setText(StringEscapeUtils.unescapeJava("\ue254"));
        tvPlus.setText(StringEscapeUtils.unescapeJava("\ue145"));
        tvNapTienIcon.setText(StringEscapeUtils.unescapeJava("\ue227"));
        tvLichSuGiaoDichIcon.setText(StringEscapeUtils.unescapeJava("\ue889"));
        tvSoDuIcon.setText(StringEscapeUtils.unescapeJava("\ue84f"));
        tvDoiMatKhauIcon.setText(StringEscapeUtils.unescapeJava("\ue0da"));
        tvLogOutIcon.setText(StringEscapeUtils.unescapeJava("\ue890"));

        // Only the edit labels are clickable, not the icon labels beside them; tvEditSoThe opens
        // the promotion screen instead of unlocking an input.
        tvEditLastName.setOnClickListener(this);
        tvEditFirstName.setOnClickListener(this);
        tvEditSoThe.setOnClickListener(this);
        tvEditSoDienThoai.setOnClickListener(this);
        tvEditEmail.setOnClickListener(this);

        // When a social avatar URL is stored, these name rows are hidden here and their inputs in
        // initInputText, so the first-name and last-name edit paths can't be reached.
        if (EPGApplication.avatarFacebook != null){
            tvLastName.setVisibility(View.GONE);
            tvEditLastName.setVisibility(View.GONE);
            tvFirstName.setVisibility(View.GONE);
            tvEditFirstName.setVisibility(View.GONE);
        }

    }

    private void initInputText(View view) {
        edtUserName = (EditText) view.findViewById(R.id.edtUserName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtSoThe = (EditText) view.findViewById(R.id.edtSoThe);
        edtSoDienThoai = (EditText) view.findViewById(R.id.edtSoDienThoai);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);

        // Inputs start disabled with a fully transparent background, so they read as plain text;
        // the first tap on an edit control enables one and sets alpha 255, and confirming in
        // showUpdateAlert restores both.
        edtUserName.setEnabled(false);
        edtLastName.setEnabled(false);
        edtFirstName.setEnabled(false);
        edtSoThe.setEnabled(false);
        edtSoDienThoai.setEnabled(false);
        edtEmail.setEnabled(false);

        edtUserName.getBackground().setAlpha(0);
        edtLastName.getBackground().setAlpha(0);
        edtFirstName.getBackground().setAlpha(0);
        edtSoThe.getBackground().setAlpha(0);
        edtSoDienThoai.getBackground().setAlpha(0);
        edtEmail.getBackground().setAlpha(0);

        if (EPGApplication.avatarFacebook != null){
            edtLastName.setVisibility(View.GONE);
            edtFirstName.setVisibility(View.GONE);
        }
    }

    private void initEditView(View view) {
        ivEditUserName = (ImageView) view.findViewById(R.id.ivEditUserName);
        ivEditUserName.setOnClickListener(this);
    }

    private void initRecylerView(View view) {
        recyclerViewProductList = (RecyclerView) view.findViewById(R.id.recyclerViewProductList);

        // Setup Layout Manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewProductList.setLayoutManager(mLayoutManager);
        recyclerViewProductList.setHasFixedSize(true);
    }

    private void initImageView(View view) {
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        // The avatar view keeps the image from the layout unless a social avatar URL has been
        // stored.
        if (EPGApplication.avatarFacebook != null){
            Utils.loadImageURL(getActivity(), EPGApplication.avatarFacebook, ivAvatar);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onClick(View v) {
        // Each edit case is a two-tap toggle. The first tap unlocks and focuses the input. A tap
        // while it is enabled asks for confirmation through showUpdateAlert, with a type code that
        // selects which contact value is sent.
        switch (v.getId()) {
            case R.id.ivEditUserName:
                if (!edtUserName.isEnabled()) {
                    edtUserName.setEnabled(true);
                    edtUserName.getBackground().setAlpha(255);
                    edtUserName.requestFocus();
                } else {
                    // Type 0 matches no case in showUpdateAlert, so confirming a new user name
                    // only locks the input again and sends nothing.
                    showUpdateAlert("Cập nhật user mới?", edtUserName, 0);
                }
                break;
            case R.id.tvEditLastName:
                if (!edtLastName.isEnabled()) {
                    edtLastName.setEnabled(true);
                    edtLastName.getBackground().setAlpha(255);
                    edtLastName.requestFocus();
                } else {
                    showUpdateAlert("Cập nhật họ mới?", edtLastName, 3);
                }
                break;
            case R.id.tvEditFirstName:
                if (!edtFirstName.isEnabled()) {
                    edtFirstName.setEnabled(true);
                    edtFirstName.getBackground().setAlpha(255);
                    edtFirstName.requestFocus();
                } else {
                    showUpdateAlert("Cập nhật tên mới?", edtFirstName, 4);
                }
                break;
            case R.id.tvEditEmail:
                if (!edtEmail.isEnabled()) {
                    edtEmail.setEnabled(true);
                    edtEmail.getBackground().setAlpha(255);
                    edtEmail.requestFocus();
                } else {
                    showUpdateAlert("Cập nhật địa chỉ email mới?", edtEmail, 2);
                }
                break;
            case R.id.tvEditSoDienThoai:
                if (!edtSoDienThoai.isEnabled()) {
                    edtSoDienThoai.setEnabled(true);
                    edtSoDienThoai.getBackground().setAlpha(255);
                    edtSoDienThoai.requestFocus();
                } else {
                    showUpdateAlert("Cập nhật số điện thoại mới?", edtSoDienThoai, 1);
                }
                break;
            case R.id.tvEditSoThe:
                Intent intentPromo = new Intent(getActivity(), PromotionActivity.class);
                // The result comes back to onActivityResult under REQUESTCODE_PROMOTION; only
                // RESULT_OK reloads the account details.
                startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
                break;
            case R.id.llAddProduct:
                // The progress dialog opened here is closed by apiGetProductToPurchase only when
                // its second fetch (vod) succeeds, or when either fetch fails.
                showProgressDialog();
                // An empty id with "btv" starts the chain; the btv callback requests "vod" itself
                // before it builds the dialog.
                apiGetProductToPurchase("", "btv");
                break;
            case R.id.llNapTien:
                // Lists the payment methods; choosing one opens either the card popup or the
                // payment gateway.
                apiGetPaymentMethods(EPGApplication.accountNumber);
                break;
            case R.id.llLichSuGiaoDich:
                Intent i = new Intent(getActivity(), TransactionActivity.class);
                // Hands the current text of the history label to the next screen as the
                // "transaction" extra.
                i.putExtra("transaction", tvLichSuGiaoDich.getText().toString());
                startActivity(i);
                break;
            case R.id.llNhomTuoi:
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                // Labels are added in the same order as the codes in the which-switch below, so
                // dialog row i maps to the code under case i.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.select_dialog_singlechoice);
                arrayAdapter.add("Mọi lứa tuổi");
                arrayAdapter.add("Trên 13 tuổi");
                arrayAdapter.add("Trên 16 tuổi");
                arrayAdapter.add("Trên 18 tuổi");
                arrayAdapter.add("Hiện tất cả");

                builderSingle.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String paramValue = "";

                                // Example: tapping the third row gives which 2, so paramValue
                                // becomes "17"; an index outside 0 to 4 would leave it empty.
                                switch (which) {
                                    case 0:
                                        paramValue = "1";
                                        break;
                                    case 1:
                                        paramValue = "14";
                                        break;
                                    case 2:
                                        paramValue = "17";
                                        break;
                                    case 3:
                                        paramValue = "19";
                                        break;
                                    case 4:
                                        paramValue = "122";
                                        break;
                                    default:
                                        break;
                                }
                                // The label below changes at once, before the server answers;
                                // EPGApplication.ratingValue changes only after the write succeeds
                                // and the follow-up list read returns.
                                apiGetParentalList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, paramValue);
                                tvHienThiTuoi.setText(arrayAdapter.getItem(which));
                            }
                        });
                builderSingle.show();
                break;

            case R.id.llLogOut:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Thông báo")
                        .setMessage("Bạn muốn đăng xuất khỏi tài khoản này?")
                        .setPositiveButton("Đăng xuất", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // In-memory session fields are cleared first, then the stored
                                // copies in the sign-on preferences.
                                EPGApplication.token = null;
                                EPGApplication.tokenAPI = null;
                                EPGApplication.accountUID = null;
                                EPGApplication.userUID = null;
                                EPGApplication.avatarFacebook = null;

                                SharedPreferences pref = getActivity().getSharedPreferences(Const.SIGNON, 0);
                                SharedPreferences.Editor editor = pref.edit();
                                // In SharedPreferences, putString with a null value removes the
                                // key; commit writes synchronously, so the keys are gone before
                                // the screen is left.
                                editor.putString(Const.ACCOUNTUID, null);
                                editor.putString(Const.USERUID, null);
                                editor.putString(Const.PASSWORD, null);
                                editor.putString(Const.TOKEN, null);
                                editor.putString(Const.TOKENAPI, null);
                                editor.putString(Const.AVATAR, null);

                                editor.commit();

                                //Back to default parental
                                EPGApplication.ratingValue = "122";

                                // A Parse session is logged out only if one exists.
                                ParseUser currentUser = ParseUser.getCurrentUser();
                                if (currentUser != null) {
                                    ParseUser.logOut();
                                }

                                // Sets the navigation drawer's static views directly so they show
                                // the logged-out state; onBackPressed then leaves this screen.
                                MainActivityNavigationView.llFacebookInfo.setVisibility(View.GONE);
                                MainActivityNavigationView.llLogin.setVisibility(View.VISIBLE);
                                MainActivityNavigationView.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                                MainActivityNavigationView.navAdapter.notifyDataSetChanged();
                                getActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                // The negative button only closes the dialog and changes no state.
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout inside the existing root view after a configuration change, so every
        // field is bound again and loadData runs again, including a fresh account-detail request.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        // With a non-null root and no attach flag, inflate attaches the new views to viewGroup and
        // returns viewGroup itself, so initViews searches the newly added children.
        View subview = inflater.inflate(R.layout.fragment_account_detail, viewGroup);
        initViews(subview);
        loadData();
    }

    /**
     * Finds this device's rating record among the account's preference entries and updates it, or
     * creates one when none exists. The record name is "PARENTAL_RATING" followed by
     * EPGApplication.deviceUID, so each device keeps its own rating.
     */
    private void apiGetParentalList(final String accountUID, final String userUID, final String token, final String paramValue) {
        PreferenceServiceListener listener = new PreferenceServiceListener() {
            // Hold the matched record's attributes between reading them from the list and passing
            // them to the update or create call.
            String paramName, domain, uid, paramType, modifiedDate;
            boolean hasParentalRating = false;

            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                try {
                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultListItem = result.getJSONObject(i);

                            // Only the first entry with this device's name is used; break stops
                            // the scan there.
                            if (resultListItem.optString("paramName").equals("PARENTAL_RATING" + EPGApplication.deviceUID)) {
                                hasParentalRating = true;

                                paramName = resultListItem.optString("paramName");
                                domain = resultListItem.optString("domain");
                                paramType = resultListItem.optString("paramType");
                                uid = String.valueOf(resultListItem.optString("uid"));
                                modifiedDate = String.valueOf(resultListItem.optString("modifiedDate"));

                                // The uid and modifiedDate read from the list are sent back so the
                                // update targets that exact record.
                                apiUpdateParentalList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token);
                                break;
                            }
                        }

                        // Both cases, a non-empty list without a match and an empty list, end in
                        // apiCreateParental with domain "JOIN-IN" and type "Long".
                        if (!hasParentalRating) {
                            paramName = "PARENTAL_RATING" + EPGApplication.deviceUID;
                            domain = "JOIN-IN";
                            paramType = "Long";
                            apiCreateParental(accountUID, domain, userUID, paramName, paramValue, token);
                        }
                    } else {
                        paramName = "PARENTAL_RATING" + EPGApplication.deviceUID;
                        domain = "JOIN-IN";
                        paramType = "Long";
                        apiCreateParental(accountUID, domain, userUID, paramName, paramValue, token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode) {
                // A failed read is only logged; nothing is written, and the label set in onClick
                // keeps the new choice.
                EPGLog.e("error get favorite volley", errorCode);
            }

            @Override
            public void onSuccess(String resultCode, int result) {
            }
        };

        PreferenceServiceApi.apiGetList(accountUID, userUID, token, listener, getActivity());
    }

    /**
     * Creates the rating record. On resultCode "0" it shows a success toast and reads the list
     * again to copy the stored value into EPGApplication.ratingValue; any other code, or an error,
     * shows the failure toast.
     */
    private void apiCreateParental(String accountUID, String domain, String userUID, String paramName, String paramValue, String token) {
        PreferenceServiceListener listener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, int result) {
                // apiCreateList answers with the new record's uid
                onSuccess(resultCode, (JSONArray) null);
            }

            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Toast.makeText(getActivity(), "Thay đổi thành công", Toast.LENGTH_SHORT).show();
                    PreferenceServiceListener listener1 = new PreferenceServiceListener() {
                        boolean hasParentalRating = false;

                        @Override
                        public void onSuccess(String resultCode, JSONArray result) {
                            try {
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject resultListItem = result.getJSONObject(i);

                                        if (resultListItem.optString("paramName").equals("PARENTAL_RATING" + EPGApplication.deviceUID)) {
                                            hasParentalRating = true;
                                            int paramValue = Integer.parseInt(resultListItem.optString("paramValue"));
                                            EPGApplication.ratingValue = String.valueOf(paramValue);
                                            break;
                                        }
                                    }
                                    if (!hasParentalRating)
                                        EPGApplication.ratingValue = "122";
                                } else {
                                    EPGApplication.ratingValue = "122";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorCode) {

                        }

                        @Override
                        public void onSuccess(String resultCode, int result) {
                        }
                    };

                    // Uses the current session fields from EPGApplication, not the arguments
                    // passed to apiCreateParental.
                    PreferenceServiceApi.apiGetList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, listener1, getActivity());
                } else {
                    Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };
        PreferenceServiceApi.apiCreateList(accountUID, domain, userUID, paramName, paramValue, "Long", token, listener, getActivity());
    }

    /**
     * Writes the new value into an existing record that the uid and modifiedDate identify. Success
     * handling mirrors apiCreateParental, including the follow-up list read that refreshes
     * EPGApplication.ratingValue.
     */
    private void apiUpdateParentalList(String uid, String accountUID, String domain, String userUID, String paramName, String paramValue,
                                       String paramType, String modifiedDate, String token) {
        PreferenceServiceListener listener = new PreferenceServiceListener() {
            @Override
            public void onSuccess(String resultCode, int result) {
            }

            @Override
            public void onSuccess(String resultCode, JSONArray result) {
                if (resultCode.equals("0")) {
                    Toast.makeText(getActivity(), "Thay đổi thành công", Toast.LENGTH_SHORT).show();

                    PreferenceServiceListener listener1 = new PreferenceServiceListener() {
                        boolean hasParentalRating = false;

                        @Override
                        public void onSuccess(String resultCode, JSONArray result) {
                            try {
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject resultListItem = result.getJSONObject(i);
                                        if (resultListItem.optString("paramName").equals("PARENTAL_RATING" + EPGApplication.deviceUID)) {
                                            hasParentalRating = true;
                                            int paramValue = Integer.parseInt(resultListItem.optString("paramValue"));

                                            EPGApplication.ratingValue = String.valueOf(paramValue);
                                            break;
                                        }
                                    }
                                    if (!hasParentalRating)
                                        EPGApplication.ratingValue = "122";
                                } else {
                                    EPGApplication.ratingValue = "122";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorCode) {

                        }

                        @Override
                        public void onSuccess(String resultCode, int result) {

                        }
                    };

                    PreferenceServiceApi.apiGetList(EPGApplication.accountUID, EPGApplication.userUID, EPGApplication.token, listener1, getActivity());
                } else {
                    Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(getActivity(), "Thay đổi không thành công", Toast.LENGTH_SHORT).show();
            }
        };

        // Logs the value being sent at verbose level before the request.
        EPGLog.v("paramValue", paramValue);

        PreferenceServiceApi.apiUpdateList(uid, accountUID, domain, userUID, paramName, paramValue, paramType, modifiedDate, token, listener, getActivity());
    }

    /**
     * Fetches the balance, contact details and products for the contract number, using
     * EPGApplication.tokenAPI. With isRecall false it also empties the four cached product lists
     * after applying the response; with true (after a card top-up or a contact update) it keeps
     * them.
     */
    private void apiGetAccountDetail(final String accountNumber, final Context context, final boolean isRecall) {
        showProgressDialog();
        TransactionListener listener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    JSONArray products;
                    String currentBalance = jsonObject.optString("currentBalance");

                    boolean updateStatus;

                    // updateStatus is true only when the field reads "true" in any letter case;
                    // any other text, including the empty string optString returns for a missing
                    // key, yields false. When it is true, the card-number row and its tutorial
                    // text are hidden.
                    if (jsonObject.optString("updatestatus") != null) {
                        updateStatus = jsonObject.optString("updatestatus").toLowerCase().equals("true") || jsonObject.optString("updatestatus").toLowerCase().equals("false") ?
                                Boolean.parseBoolean(jsonObject.optString("updatestatus")) : false;

                    } else {
                        updateStatus = false;
                    }

                    if (updateStatus) {
                        tvSoThe.setVisibility(View.GONE);
                        tvEditSoThe.setVisibility(View.GONE);
                        edtSoThe.setVisibility(View.GONE);
                        tvTutorialSTB.setVisibility(View.GONE);
                    }
                    // currentBalance must be an integer string; it is formatted by
                    // Utils.formatNumber and then given the currency suffix.
                    tvSoDuChiTiet.setText(Utils.formatNumber(Integer.parseInt(currentBalance)) + " VNĐ");
                    phoneNumber = jsonObject.optString("phoneNumber");

                    // Each contact input is written only when its value is non-empty, so an empty
                    // server value leaves the input's earlier text. The field still stores the
                    // empty value, and later contact updates send it.
                    if (phoneNumber != null && phoneNumber.length() > 0) {
                        edtSoDienThoai.setText(phoneNumber);
                    }

                    email = jsonObject.optString("email");

                    if (email != null && email.length() > 0) {
                        edtEmail.setText(email);
                    }

                    firstName = jsonObject.optString("firstName");
                    if (firstName != null && firstName.length() > 0) {
                        edtFirstName.setText(firstName);
                    }

                    lastName = jsonObject.optString("lastName");
                    if (lastName != null && lastName.length() > 0) {
                        edtLastName.setText(lastName);
                    }

                    // getJSONArray throws when "products" is missing; the catch then skips the
                    // product list and the cache clearing, but the balance and contact values
                    // above are already applied.
                    products = jsonObject.getJSONArray("products");

                    if (products != null && products.length() > 0) {
                        String productTitle;
                        String endPurchase;
                        String status;
                        boolean IsActive;

                        // This list is local to the block and separate from the field of the same
                        // name; the clearing further down acts on the field.
                        ArrayList<HashMap<String, String>> arProducts = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);

                            status = product.getString("status");

                            // Only products whose status reads "true" in any case are listed. An
                            // array with no active item still makes the list visible with zero
                            // rows and doesn't switch to the error text.
                            IsActive = status != null &&
                                    (status.toLowerCase().equals("true") || status.toLowerCase().equals("false")) ?
                                    Boolean.parseBoolean(status) : false;

                            if (IsActive) {
                                productTitle = product.optString("name");
                                // The date is shown as the server sends it, whereas apiGetProduct
                                // converts a unix time.
                                endPurchase = product.optString("date");

                                HashMap<String, String> m = new HashMap<String, String>();
                                m.put("ProductTitle", productTitle);
                                m.put("EndPurchase", endPurchase);
                                arProducts.add(m);
                            }
                        }

                        ProductRecyclerViewAdapter adapter =
                                new ProductRecyclerViewAdapter(getActivity(), arProducts);
                        recyclerViewProductList.setAdapter(adapter);
                        recyclerViewProductList.setVisibility(View.VISIBLE);

                    } else {
                        recyclerViewProductList.setVisibility(View.GONE);
                        tvProductError.setVisibility(View.VISIBLE);
                    }

                    // A fresh load drops the cached owned and purchasable product rows, so the
                    // next fetch chains start from empty lists.
                    if (!isRecall) {
                        arProductBTV.clear();
                        arProductVOD.clear();
                        arProducts.clear();
                        arProductsToPurchase.clear();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, int code) {
                hideProgressDialog();
                // The error text is shown both as a toast and in place of the balance.
                Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
                tvSoDuChiTiet.setText(errorCode);
            }
        };

        TransactionApi.apiGetAccountDetail(accountNumber, context, listener, EPGApplication.tokenAPI);
    }

    /**
     * Shows the payment methods in a dialog, authenticating with EPGApplication.token rather than
     * tokenAPI. Only the types "card" and "vnpay" react to a tap; any other type leaves the dialog
     * open.
     */
    private void apiGetPaymentMethods(final String accountNumber) {
        myProgressDialog.show();

        TransactionListener listener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }

                ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<HashMap<String, String>>();

                try {
                    JSONArray method = jsonObject.getJSONArray("method");
                    // An empty array shows no dialog, and the progress dialog is already closed
                    // above; a missing "method" key throws and is caught the same way.
                    if (method != null && method.length() > 0) {
                        for (int i = 0; i < method.length(); i++) {
                            JSONObject methodItem = method.getJSONObject(i);

                            String id = methodItem.optString("id");
                            String name = methodItem.optString("name");
                            String type = methodItem.optString("type");

                            HashMap<String, String> m = new HashMap<String, String>();
                            m.put("id", id);
                            m.put("name", name);
                            m.put("type", type);

                            arPaymentMethod.add(m);
                        }

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        final ListView listPaymentMethod = new ListView(getActivity());
                        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arPaymentMethod);

                        LayoutInflater headerListDialog = getActivity().getLayoutInflater();
                        View headerPaymentMethod = headerListDialog.inflate(R.layout.header_purchase_listview, null);
                        TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                        tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        tvHeaderListDialog.setText("Chọn phương thức thanh toán");
                        // addHeaderView with isSelectable false makes the header unclickable, but
                        // it still takes position 0, which is why the click handler subtracts one.
                        listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                        listPaymentMethod.setAdapter(adapter);
                        builderSingle.setView(listPaymentMethod);

                        final Dialog dialog = builderSingle.create();
                        dialog.show();

                        listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position - 1 skips the list header
                                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                String typeId = item.get("id");
                                String type = item.get("type");

                                if (type.equals("card")) {
                                    dialog.dismiss();
                                    // The method's id is passed on, and the card-code popup opens.
                                    apiAddMoney(typeId);
                                } else if (type.equals("vnpay")) {
                                    dialog.dismiss();
                                    // The gateway activity's result returns under
                                    // REQUESTCODE_PAYGATE; the product argument is empty here,
                                    // whereas the purchase dialog passes a product id.
                                    startActivityForResult(TransactionApi.goToPayGate(accountNumber, "", "", getActivity()),
                                            Const.REQUESTCODE_PAYGATE);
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
        TransactionApi.apiGetPaymentMethods(accountNumber, getActivity(), listener, EPGApplication.token);
    }

    @SuppressLint("InflateParams")
    private void apiAddMoney(String type) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.popup_addmoney, null);

        final EditText edtMaTheCao = (EditText) layout
                .findViewById(R.id.edtMaTheCao);

        final TextView tvCheckMaTheCao = (TextView) layout
                .findViewById(R.id.tvCheckMaTheCao);

        TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

        dialog.setView(layout);
        final android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string; a code of spaces alone is still
                // sent.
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

                            alertDialog.dismiss();
                            Toast.makeText(getActivity(), "Nạp tiền thành công", Toast.LENGTH_SHORT).show();
                            // isRecall true keeps the cached product lists while the balance is
                            // refreshed.
                            apiGetAccountDetail(EPGApplication.accountNumber, getActivity(), true);

                            // Hides the keyboard only when some view still has focus, since a
                            // window token is needed.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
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
                            "", EPGApplication.tokenAPI, listener, getActivity());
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
     * Reads the account's current purchases and sorts their origin keys into the VOD and BTV
     * lists, then calls apiGetProduct for whichever list is non-empty, BTV first. It is called
     * only after a code purchase succeeds in apiPostVoucherUseVOD.
     */
    private void apiGetByAccountUID(String accountUID, String token, Context context) {
        // The query is built by concatenation; accountUID and token are appended without URL
        // encoding.
        String url = ServiceUrl.GetByAccountUID + "arg0=" + accountUID
                + "&arg1=CURRENT&locale=vi_vn&token=" + token;

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray result = jsonObject.getJSONArray("result");
                    if (result != null && result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultItem = result.getJSONObject(i);

                            String purchasedItemOriginKey = resultItem
                                    .optString("purchasedItemOriginKey");

                            String purchasedItemType = resultItem.optString("purchasedItemType");
                            String purchaseType = resultItem.optString("purchaseType");
                            resultItem.optString("creationDate");

                            // Items with purchaseType "IMPULSE" are skipped, as are types other
                            // than "PLG" and "PKG"; keys are appended, so repeated calls add
                            // duplicates unless apiGetAccountDetail has cleared the lists.
                            if (!purchaseType.equals("IMPULSE")) {
                                if (purchasedItemType.equals("PLG")) {
                                    arProductVOD.add(purchasedItemOriginKey);
                                } else if (purchasedItemType.equals("PKG")) {
                                    arProductBTV.add(purchasedItemOriginKey);
                                }
                            }
                        }

                        // When both lists hold keys, only the BTV fetch starts here; apiGetProduct
                        // chains to the VOD keys after it.
                        if (arProductBTV.size() > 0) {
                            apiGetProduct(String.valueOf(Utils.insertQuoteArray(arProductBTV)), "btv");
                        } else if (arProductVOD.size() > 0) {
                            apiGetProduct(String.valueOf(Utils.insertQuoteArray(arProductVOD)), "vod");
                        } else {
                            recyclerViewProductList.setVisibility(View.GONE);
                            tvProductError.setVisibility(View.VISIBLE);
                        }

                    } else {
                        recyclerViewProductList.setVisibility(View.GONE);
                        tvProductError.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A parse error, like a request failure or an empty result, falls back to the
                    // error text in place of the list.
                    e.printStackTrace();
                    recyclerViewProductList.setVisibility(View.GONE);
                    tvProductError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode) {
            }

            @Override
            public void onFailure(String error) {
                EPGLog.e("Error get current context", "co loi khi apiGetCurrentContext");
                recyclerViewProductList.setVisibility(View.GONE);
                tvProductError.setVisibility(View.VISIBLE);
            }
        };

        AsyncHttpClientApi.getApi(url, asyncHttpClientListener, getActivity());
    }

    /**
     * Fetches product details for a set of keys and adds those with a price to arProducts. A "btv"
     * call with VOD keys pending calls itself once more with "vod"; the vod call, or a btv call
     * with no VOD keys, publishes the list.
     */
    private void apiGetProduct(String id, final String type) {
        ProductListener listener = new ProductListener() {

            @Override
            public void onProductSuccess(List<Product> productArr) {
                for (int i = 0; i < productArr.size(); i++) {
                    Product product = productArr.get(i);
                    String TitleForProduct = product.getTitleForProduct();
                    // getEndPurchase must be a unix-time string that parses as long; it is turned
                    // into date text for display.
                    String endPurchase = Utils.convertUnixTimeToDate(Long
                            .parseLong(product.getPrice().getEndPurchase()));

                    // Products whose price value is "0" are left out of the owned list.
                    if (!product.getPrice().getValue().equals("0")) {
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("ProductTitle", TitleForProduct);
                        m.put("EndPurchase", endPurchase);
                        arProducts.add(m);
                    }
                }

                if (type.equals("btv") && arProductVOD.size() > 0) {
                    apiGetProduct(Utils.insertQuoteArray(arProductVOD).toString(), "vod");
                } else {
                    if (arProducts != null && arProducts.size() > 0) {
                        ProductRecyclerViewAdapter adapter = new ProductRecyclerViewAdapter(getActivity(), arProducts);
                        recyclerViewProductList.setAdapter(adapter);
                    } else {
                        recyclerViewProductList.setVisibility(View.GONE);
                        tvProductError.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onProductFailure(String errorCode) {
                // A failed fetch is only logged; the list and the error text stay as they were.
                EPGLog.e("bbbbbbbbbbbbbbb", errorCode);
            }
        };

        ProductApi.getListProducts(id, type, listener, getActivity());
    }

    /**
     * Builds the purchase dialog from two fetches, btv then vod. The list is cleared only at the
     * start of a btv call, so the vod results append to the btv results.
     */
    private void apiGetProductToPurchase(String id, final String type) {
        if (arProductsToPurchase != null && arProductsToPurchase.size() > 0 && type.equals("btv")) {
            arProductsToPurchase.clear();
        }

        ProductListener listener = new ProductListener() {

            @Override
            public void onProductSuccess(List<Product> productArr) {
                for (int i = 0; i < productArr.size(); i++) {
                    Product product = productArr.get(i);
                    String id = product.getId();
                    String TitleForProduct = product.getTitleForProduct();
                    String productPrice;

                    // The price value is parsed as int; when it equals Const.OVER_PRICE, the price
                    // text becomes the account_detail_price_over string, and the click handler
                    // compares against that text to send the user to the promotion screen.
                    if (Integer.parseInt(product.getPrice().getValue()) != Const.OVER_PRICE) {
                        productPrice = Utils.formatNumber(Integer.parseInt(product.getPrice().getValue())) + " " + product.getPrice().getCurrency();
                    } else {
                        productPrice = getActivity().getResources().getString(R.string.account_detail_price_over);
                    }

                    String subDuration = "";
                    // A duration is appended only when both the ratio and the billing unit are
                    // present; for example title "Basic" with ratio "3" gives "Basic - 3 "
                    // followed by the unit text from Utils.convertEnglishToVietnameseTimeUnit.
                    if (product.getPrice().getSubscriptionDurationRatio() != null &&
                            product.getPrice().getBillingTimeUnit() != null) {
                        subDuration = product.getPrice().getSubscriptionDurationRatio() + " "
                                + Utils.convertEnglishToVietnameseTimeUnit(product.getPrice().getBillingTimeUnit());
                    }

                    String productType = product.getType();

                    String isPurchased = "false";

                    // Only products of type "subscription" with a non-zero price are offered.
                    if (productType.equals("subscription")) {
                        if (!product.getPrice().getValue().equals("0")) {
                            HashMap<String, String> m;

                            m = new HashMap<String, String>();
                            if (subDuration.equals("")) {
                                m.put("productName", TitleForProduct);
                            } else {
                                m.put("productName", TitleForProduct + " - " + subDuration);
                            }
                            m.put("id", id);
                            m.put("productPrice", productPrice);

                            // Xac nhan san pham da mua
                            if (EPGApplication.arAccountInfo != null) {
                                for (int j = 0; j < EPGApplication.arAccountInfo.size(); j++) {
                                    if (id.equals(EPGApplication.arAccountInfo.get(j))) {
                                        isPurchased = "true";
                                        break;
                                    }
                                }
                            }
                            m.put("isPurchased", isPurchased);
                            arProductsToPurchase.add(m);
                        }
                    }
                }

                // The btv pass chains to vod, and only the vod pass closes the progress dialog and
                // shows the dialog, so the dialog holds the rows from both passes.
                if (type.equals("btv")) {
                    apiGetProductToPurchase("", "vod");
                } else {
                    hideProgressDialog();
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                    final ListView listPaymentMethod = new ListView(getActivity());
                    ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.gray));
                    listPaymentMethod.setDivider(divider);
                    listPaymentMethod.setDividerHeight(1);

                    LayoutInflater headerListDialog = getActivity().getLayoutInflater();
                    View headerPaymentMethod = headerListDialog.inflate(R.layout.header_purchase_listview, null);
                    TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                    tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    tvHeaderListDialog.setText("Gói dịch vụ");
                    listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                    final PurchaseProductAdapter adapter = new PurchaseProductAdapter(getActivity(), arProductsToPurchase);
                    listPaymentMethod.setAdapter(adapter);
                    builderSingle.setView(listPaymentMethod);

                    final Dialog dialog = builderSingle.create();
                    dialog.show();

                    listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position - 1 skips the list header
                            HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                            String s = item.get("id");
                            String isPurchased = item.get("isPurchased");
                            final String productPrice = item.get("productPrice");
                            // Tapping an already-purchased row does nothing, and the dialog stays
                            // open.
                            if (isPurchased.equals("false")) {
                                dialog.dismiss();

                                // Over-price rows ask for confirmation and then open the promotion
                                // screen, whose RESULT_OK reloads the details.
                                if (productPrice.equals(getActivity().getResources().getString(R.string.account_detail_price_over))) {
                                    Utils.showAlertWithChoose(getActivity(), productPrice,
                                            new DialogListener() {
                                                @Override
                                                public void onPositive(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent intentPromo = new Intent(getActivity(), PromotionActivity.class);
                                                    startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
                                                }

                                                @Override
                                                public void onNegative(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    // s is the product id sent to the gateway; the outcome returns
                                    // through onActivityResult under REQUESTCODE_PAYGATE.
                                    startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber,
                                            s, "", getActivity()), Const.REQUESTCODE_PAYGATE);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onProductFailure(String errorCode) {
                // Either fetch failing closes the progress dialog and shows no purchase dialog.
                hideProgressDialog();
                EPGLog.e("loi lay list product", errorCode);
            }
        };

        ProductApi.getListProducts(id, type, listener, getActivity());
    }

    /**
     * Code-purchase popup taking a card code and a promotion code. On success it shows the
     * server's msg and rebuilds the owned list through apiGetByAccountUID; on error the popup
     * stays open with the message under the input.
     */
    private void apiPostVoucherUseVOD() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.popup_purchase_svod, null);

        final EditText edtMaTheCao = (EditText) layout
                .findViewById(R.id.edtMaTheCao);

        final EditText edtMaKhuyenMai = (EditText) layout
                .findViewById(R.id.edtMaKhuyenMai);

        final TextView tvCheckMaTheCao = (TextView) layout
                .findViewById(R.id.tvCheckMaTheCao);

        TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

        dialog.setView(layout);
        final android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (edtMaTheCao.getText().toString().matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    showProgressDialog();
                    TransactionListener listener = new TransactionListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            hideProgressDialog();

                            alertDialog.dismiss();
                            String msg = jsonObject.optString("msg");
                            Utils.showAlert(getActivity(), msg);

                            apiGetByAccountUID(EPGApplication.accountUID,
                                    EPGApplication.token, getActivity());

                            // Hides the keyboard left over from typing into the popup.
                            Utils.hiddenKeyboard(getActivity());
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
                Utils.hiddenKeyboard(getActivity());
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends all four contact values. Success shows the server's msg and reloads the details with
     * isRecall true, so the inputs and the stored strings pick up the saved values.
     */
    private void apiUpdateContactInfo(String firstName, String lastName, String phone, String email) {
        showProgressDialog();

        AccountInfoListener accountInfoListener = new AccountInfoListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();

                String msg = jsonObject.optString("msg");
                Utils.showAlert(getActivity(), msg);

                apiGetAccountDetail(EPGApplication.accountNumber, getActivity(), true);
            }

            @Override
            public void onError(String errorCode, int code) {
                hideProgressDialog();
                Utils.showAlert(getActivity(), errorCode);
            }
        };

        AccountApi.apiUpdateContactInfo(EPGApplication.accountNumber, firstName, lastName, phone, email, accountInfoListener, getActivity());
    }

    /**
     * Type codes: 1 sends the input as phone, 2 as email, 3 as last name, 4 as first name; the
     * other values come from the strings last loaded. Example: type 2 sends firstName, lastName
     * and phoneNumber as loaded, plus the edited text as the email. Cancelling leaves the input
     * enabled for further editing.
     */
    private void showUpdateAlert(String message, final EditText editText, final int type) {
        Utils.showAlertWithChoose(getActivity(), message,
                new DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The input is locked again before the request is sent, whatever the
                        // request's outcome.
                        editText.setEnabled(false);
                        editText.getBackground().setAlpha(0);

                        switch (type) {
                            case 1:
                                apiUpdateContactInfo(firstName, lastName, editText.getText().toString(), email);
                                break;
                            case 2:
                                apiUpdateContactInfo(firstName, lastName, phoneNumber, editText.getText().toString());
                                break;
                            case 3:
                                apiUpdateContactInfo(firstName, edtLastName.getText().toString(), phoneNumber, email);
                                break;
                            case 4:
                                apiUpdateContactInfo(edtFirstName.getText().toString(), lastName, phoneNumber, email);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onNegative(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Waits 2000 ms on a Timer thread, then asks the server for the transfer's status on the UI
     * thread; success shows the server's msg and reloads the details with isRecall false.
     */
    private void checkPaymentStatus(final String transferId) {
        myProgressDialog.show();

        final Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its only task lets its background thread end after
                // this single run.
                swipeTimer.cancel();
                android.app.Activity activity = getActivity();
                // The fragment may have been detached during the delay; then the check is skipped
                // entirely.
                if (activity == null) {
                    return;
                }
                // The request and its listener run on the main thread because the listener touches
                // dialogs and views.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        TransactionListener transactionListener = new TransactionListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }

                                String msg = jsonObject.optString("msg");
                                Utils.showAlert(getActivity(), msg);

                                apiGetAccountDetail(EPGApplication.accountNumber, getActivity(), false);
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
        }, 2000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful promotion can change the contract number, so the label is redrawn and the
        // details reloaded without the cached lists.
        if (requestCode == Const.REQUESTCODE_PROMOTION) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                tvAccountNumber.setText("Số hợp đồng: " + EPGApplication.accountNumber);
                apiGetAccountDetail(EPGApplication.accountNumber, getActivity(), false);
            }
        } else if (requestCode == Const.REQUESTCODE_PAYGATE){
            if (resultCode == android.app.Activity.RESULT_OK) {
                try {
                    // data must carry the "urlCallback" extra; it is decoded as UTF-8 before
                    // splitting, so percent-encoded separators become literal "|". split takes a
                    // regex, where a bare | means alternation, hence the escape; for example
                    // "a|b|T1" gives list[2] = "T1".
                    String urlCallback = URLDecoder.decode(data.getStringExtra("urlCallback"), "UTF-8");
                    String []list = urlCallback.split("\\|");

                    // The third "|"-separated field is the transfer id
                    checkPaymentStatus(list[2]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
