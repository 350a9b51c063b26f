/*
 * Wraps a set of account, purchase and payment endpoints of a remote service as static methods
 * that post form parameters and report back through a caller-supplied listener. Each call method
 * fills a RequestParams with its arguments plus the shared key (most also add a caller token),
 * attaches an anonymous AsyncHttpClientListener, and passes both to AsyncHttpClientApi.postApi
 * with one of the URL fields below. A JSON object reply is reduced to its success, msg and code
 * fields, and the caller gets onSuccess with the whole object or onError with msg and code.
 * Transport failures and unreadable replies turn into a fixed per-endpoint message with code 0.
 * Two helpers map a VOD type name to a numeric string and build an Intent for the payment gateway
 * page.
 */
package com.norsato.epg.rest;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.norsato.epg.WebRssActivity;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.PurchaseListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionApi {

    /**
     * Root that every endpoint URL below is built from. The fields are public, static and not
     * final, and each one is concatenated once when the class initializes, so assigning a new
     * URL_BASE later does not change the URLs already built from it.
     */
    public static String URL_BASE = ServiceUrl.host("https://id.ottservice.example/vod/api/ott/");
    /**
     * Each endpoint URL is URL_BASE followed by a path name exactly as written here, including its
     * upper or lower case, since the server path is taken from this text as is.
     */
    public static String URL_PURCHASE = URL_BASE+"purchaseItem";
    public static String URL_ADD_MONEY = URL_BASE+"addMoney";
    public static String URL_GET_TRANSACTION = URL_BASE+"getTransaction";
    public static String URL_GET_ACCOUNT_DETAIL = URL_BASE+"getAccountDetail";
    public static String URL_GET_PAYMENT_METHODS = URL_BASE+"getPaymentMethods";
    public static String URL_ADD_PRODUCT_TO_ACCOUNT = URL_BASE+"AddProductToAccount";
    public static String URL_POST_VOUCHER_USE_VOD = URL_BASE+"PostVoucherUseVOD";
    public static String URL_UPDATE_SUBSCRIPTION_PUBLIC = URL_BASE+"UpdateSubscriptionPublic";
    public static String URL_UPDATE_USER_HYBRID = URL_BASE+"UpdateUserHybrid";
    public static String URL_UPDATE_USER_ACCOUNT = URL_BASE+"UpdateUserAccount";
    public static String URL_KIEMTRA_THIETBI_HYBRID = URL_BASE+"Kiemtrathietbihybrid";
    public static String URL_GET_PAYMENT_STATUS = URL_BASE+"GetPaymentStatus";

    /**
     * Sent as the "key" parameter on every request in this class, including the four calls that
     * send no token.
     */
    private static String key = "YOUR_API_KEY";
    /**
     * Code passed to onError whenever no server code is available, that is on a transport failure
     * or when the reply lacks one of the fields read in onSuccess.
     */
    private static int errorCodeDefault = 0;

    /**
     * Posts a purchase of one item for an account. Unlike the other calls it reports through a
     * PurchaseListener, whose onError also receives the "money" field of the reply. The type
     * argument is sent as given; convertTypeVOD below is one way a caller can produce a numeric
     * type value.
     */
    public static void apiPurchaseItem(String editorialId, String ProductId, String accountNumber, String type, Context context, final PurchaseListener listener, String token) {
        // Parameter names such as "ProductId" keep their mixed case because the server reads them
        // by those exact names.
        RequestParams params = new RequestParams();
        params.put("editorialId", editorialId);
        params.put("ProductId", ProductId);
        params.put("accountNumber", accountNumber);
        params.put("type", type);
        params.put("token", token);
        params.put("key", key);

        // Of the six callbacks, only the JSON object success and onFailure forward anything to the
        // caller; the others are left empty, so a reply that arrives as an array or as a bare
        // status code never reaches the listener.
        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg, money;
                try {
                    // Reads "success" as text so that a string or boolean value is handled alike:
                    // "TRUE" lowercases to "true", passes the check, and parseBoolean
                    // (case-insensitive) gives true; any other text such as "yes" or "1" gives
                    // false. A missing key makes org.json's getString throw JSONException, which
                    // goes to the catch below.
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    // All four fields are read before the branch, so a reply missing "msg", "code"
                    // or "money" goes to the catch and is reported as an error even when "success"
                    // is true.
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    // A literal JSON null comes back from getString as the text "null" and is
                    // mapped to 0; otherwise the text is parsed as an int, so "12" gives 12.
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    // Only read for this endpoint; the money value goes out with the error so the
                    // caller can show it next to the failure message.
                    money = (jsonObject.getString("money")!=null)?jsonObject.getString("money"):"";
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code,money);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i giao d\u1ecbch", errorCodeDefault,"");
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            // The error text from the transport layer is dropped; the caller always gets the same
            // fixed message and code 0, so a network failure and a rejected reply without fields
            // look the same to it.
            @Override
            public void onFailure(String error) {
                listener.onError("L\u1ed7i giao d\u1ecbch", errorCodeDefault,"");
            }
        };
        // Results come back only through the listener; the method itself returns nothing.
        AsyncHttpClientApi.postApi(URL_PURCHASE, params, asyncHttpClientListener, context);
    }

    /**
     * Posts a top-up of an account balance. The mathecao value is forwarded under that parameter
     * name, and failures report message and code only, with no money field.
     */
    public static void apiAddMoney(String money, String accountNumber, String mathecao, String type, Context context, final TransactionListener listener, String token) {
        RequestParams params = new RequestParams();
        params.put("money", money);
        params.put("accountNumber", accountNumber);
        params.put("mathecao", mathecao);
        params.put("type", type);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            // Same parsing as in apiPurchaseItem except that "money" is not read, so only
            // "success", "msg" and "code" must be present for the reply to be parsed.
            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        // With success false, the server's own msg and code are passed through
                        // unchanged.
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i n\u1ea1p ti\u1ec1n", errorCodeDefault);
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
                listener.onError("L\u1ed7i n\u1ea1p ti\u1ec1n", errorCodeDefault);
            }
        };
        // Shared pattern for the rest of this class: each call posts to its own URL, and its error
        // callbacks differ only in the fixed message used.
        AsyncHttpClientApi.postApi(URL_ADD_MONEY, params, asyncHttpClientListener, context);
    }


    /**
     * Asks for an account's transaction history; limit is passed as a string and sent unchanged,
     * so any bound on its value is left to the server.
     */
    public static void apiGetTransaction(String accountNumber, String limit, Context context, final TransactionListener listener, String token) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("limit", limit);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    // A successful reply is handed over whole; reading the history entries out of
                    // it is left to the listener.
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i l\u1ea5y l\u1ecbch s\u1eed giao d\u1ecbch", errorCodeDefault);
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
                listener.onError("L\u1ed7i l\u1ea5y l\u1ecbch s\u1eed giao d\u1ecbch", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_GET_TRANSACTION, params, asyncHttpClientListener, context);
    }

    /**
     * Fetches details for one account, using the same success, msg and code handling as the calls
     * above.
     */
    public static void apiGetAccountDetail(String accountNumber, Context context, final TransactionListener listener, String token) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i l\u1ea5y th\u00f4ng tin t\u00e0i kho\u1ea3n", errorCodeDefault);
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
                listener.onError("L\u1ed7i l\u1ea5y th\u00f4ng tin t\u00e0i kho\u1ea3n", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_GET_ACCOUNT_DETAIL, params, asyncHttpClientListener, context);
    }

    /**
     * Fetches the payment methods for an account; the reply object is passed to the listener as it
     * arrives.
     */
    public static void apiGetPaymentMethods(String accountNumber, Context context, final TransactionListener listener, String token) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i l\u1ea5y ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n", errorCodeDefault);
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
                listener.onError("L\u1ed7i l\u1ea5y ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_GET_PAYMENT_METHODS, params, asyncHttpClientListener, context);
    }

    /**
     * Adds a product to an account with an optional promotion code. Note the argument order
     * differs from the earlier calls: token and listener come before context.
     */
    public static void apiAddProductToAccount(String accountNumber, String ProductId, String PromotionCode, String token, final TransactionListener listener, Context context) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("ProductId", ProductId);
        params.put("PromotionCode", PromotionCode);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                // Logs the full reply before any field is read, so even replies that end in the
                // catch below are visible in the log.
                EPGLog.v("jsonObj", String.valueOf(jsonObject));
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        // a msg of "True" is also treated as success
                        if(msg.equals("True")){
                            listener.onSuccess(jsonObject);
                        }else{
                            // The match on "True" above is exact and case-sensitive, so a msg of
                            // "true" or "TRUE" still ends here as an error.
                            listener.onError(msg,code);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i mua phim SVOD", errorCodeDefault);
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
                listener.onError("L\u1ed7i mua phim SVOD", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_ADD_PRODUCT_TO_ACCOUNT, params, asyncHttpClientListener, context);
    }

    /**
     * Redeems a card code, together with an optional promotion code, against an account. The
     * response handling matches apiGetTransaction apart from the fixed message.
     */
    public static void apiPostVoucherUseVOD(String accountNumber, String CardCode, String PromotionCode, String token, final TransactionListener listener, Context context) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        // CardCode and PromotionCode are sent under these capitalized names, matching the spelling
        // used by the server parameters.
        params.put("CardCode", CardCode);
        params.put("PromotionCode", PromotionCode);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i n\u1ea1p th\u1ebb mua SVOD", errorCodeDefault);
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
                listener.onError("L\u1ed7i n\u1ea1p th\u1ebb mua SVOD", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_POST_VOUCHER_USE_VOD, params, asyncHttpClientListener, context);
    }

    /**
     * Sends three device or subscription fields, SubAnalog, SettopboxHD and SmartCardHD, for an
     * account in a single request.
     */
    public static void apiUpdateSubscriptionPublic(String accountNumber, String PromotionCode, String SubAnalog,  String SettopboxHD,
                                                   String SmartCardHD, String token, final TransactionListener listener, Context context) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("PromotionCode", PromotionCode);
        params.put("SubAnalog", SubAnalog);
        params.put("SettopboxHD", SettopboxHD);
        params.put("SmartCardHD", SmartCardHD);
        params.put("token", token);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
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
                listener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_UPDATE_SUBSCRIPTION_PUBLIC, params, asyncHttpClientListener, context);
    }

    /**
     * Links a login id and password to an account. No token is sent here; the request carries only
     * the three arguments and the key.
     */
    public static void apiUpdateUserHybrid(String accountNumber, String userloginId, String userpassword, final TransactionListener transactionListener, Context context) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("userloginId", userloginId);
        // The password goes into the form body under "userpassword" exactly as passed in.
        params.put("userpassword", userpassword);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        transactionListener.onSuccess(jsonObject);
                    } else {
                        transactionListener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    transactionListener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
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
                transactionListener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_UPDATE_USER_HYBRID, params, asyncHttpClientListener, context);

    }

    /**
     * Sets the login id for an account, again without a token. Its error messages are the same
     * fixed text as apiUpdateUserHybrid and apiUpdateSubscriptionPublic, so the message alone does
     * not tell these three calls apart.
     */
    public static void apiUpdateUserAccount(String accountNumber, String userloginId, final TransactionListener transactionListener, Context context) {
        RequestParams params = new RequestParams();
        params.put("accountNumber", accountNumber);
        params.put("userloginId", userloginId);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        transactionListener.onSuccess(jsonObject);
                    } else {
                        transactionListener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    transactionListener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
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
                transactionListener.onError("L\u1ed7i c\u1eadp nh\u1eadt m\u00e3 h\u1ee3p \u0111\u1ed3ng/m\u00e3 \u0111\u1ea7u thu/s\u1ed1 th\u1ebb", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_UPDATE_USER_ACCOUNT, params, asyncHttpClientListener, context);
    }

    /**
     * Checks a smart card and casn pair; no account number or token is sent, only the two values
     * and the key.
     */
    public static void apiKiemTraThietBiHybrid(String smartCard, String casn, final TransactionListener transactionListener, Context context) {
        RequestParams params = new RequestParams();
        params.put("smartCard", smartCard);
        params.put("casn", casn);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        transactionListener.onSuccess(jsonObject);
                    } else {
                        transactionListener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    transactionListener.onError("L\u1ed7i ki\u1ec3m tra thi\u1ebft b\u1ecb Hybrid", errorCodeDefault);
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
                transactionListener.onError("L\u1ed7i ki\u1ec3m tra thi\u1ebft b\u1ecb Hybrid", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_KIEMTRA_THIETBI_HYBRID, params, asyncHttpClientListener, context);
    }

    /**
     * The transferId argument goes out under the name "NorsaToTransferId"; no token is sent.
     */
    public static void apiGetPaymentStatus(String transferId, final TransactionListener transactionListener, Context context) {
        // Unlike every other call, the request carries a single value plus the key, so it can be
        // sent with nothing but the transfer id the caller already holds.
        RequestParams params = new RequestParams();
        params.put("NorsaToTransferId", transferId);
        params.put("key", key);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean success;
                int code;
                String msg;
                try {
                    success = (jsonObject.getString("success")!=null)&&(jsonObject.getString("success").toLowerCase().equals("true")||jsonObject.getString("success").toLowerCase().equals("false"))?Boolean.parseBoolean(jsonObject.getString("success")):false;
                    msg =(jsonObject.getString("msg")!=null)?jsonObject.getString("msg"):"";
                    code =(jsonObject.getString("code")!=null)&&!jsonObject.getString("code").equals("null")?Integer.parseInt(jsonObject.getString("code")):0;
                    if (success) {
                        transactionListener.onSuccess(jsonObject);
                    } else {
                        transactionListener.onError(msg,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Status lookups that fail to parse are reported with the same fixed message
                    // and code 0 as transport failures below.
                    transactionListener.onError("L\u1ed7i thanh to\u00e1n", errorCodeDefault);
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
                transactionListener.onError("L\u1ed7i thanh to\u00e1n", errorCodeDefault);
            }
        };
        AsyncHttpClientApi.postApi(URL_GET_PAYMENT_STATUS, params, asyncHttpClientListener, context);
    }

    /**
     * Maps a VOD type name to the numeric string the server uses: "subscription" gives "2" and
     * "single" gives "1".
     */
    public static String convertTypeVOD(String type){
        String typeConvert = null;
        // Matching is exact and case-sensitive, so "Single" or "SUBSCRIPTION" match no case.
        switch (type){
            case "subscription": typeConvert = "2";
            break;
            case "single": typeConvert = "1";
            break;
        }
        // Any type other than the two names leaves typeConvert at its initial null, and callers
        // receive null.
        return typeConvert;
    }

    /**
     * Builds, but does not start, an Intent that opens WebRssActivity on the payment gateway page;
     * the caller decides when to launch it.
     */
    public static Intent goToPayGate(String accountNumber, String productId, String price, Context context) {
        Intent browserIntent = new Intent(context, WebRssActivity.class);
        // The account number is appended directly after ServiceUrl.urlPayGate, so that base must
        // end where the account value belongs. For accountNumber "A1", productId "7" and price
        // "50" the extra becomes urlPayGate + "A1&productId=7&price=50", with values inserted as
        // given.
        browserIntent.putExtra("url", ServiceUrl.urlPayGate+
                accountNumber+"&productId="+productId+"&price="+price);
        // WebRssActivity reads the page address from the "url" extra set above.
        return browserIntent;
    }
}
