/*
 * Fetches product entries of one kind, vod or btv, optionally restricted to a list of ids, and
 * hands them to ProductListener. getListProducts builds the query with buildChannelUrl, sends a
 * GET, and uses Moshi to deserialise the JSON object reply into Products, passing on its product
 * list. Any exception during that parse is reported through onProductFailure with a fixed message.
 * HTTP failures pass the client's error text.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Products;
import com.norsato.epg.utils.ServiceUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductApi {

    public static void getListProducts(String id, String type,
                                         final ProductListener listener, Context context) {
        try {
            String url = buildChannelUrl(id, type);

            EPGLog.v("url", url);

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    EPGLog.v("response", String.valueOf(response));
                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Products> jsonAdapter = moshi.adapter(Products.class);
                        // The reply goes back to text and is read again by Moshi. A new Moshi
                        // instance is built for every response.
                        Products products = jsonAdapter.fromJson(response.toString());
                        listener.onProductSuccess(products.getProducts());
                    } catch (Exception e) {
                        EPGLog.e("Class:ChannelApi-Method:getListProducts >>>>> ", "Lỗi xử lý chuỗi json trong phương thức getListProducts của lớp ProductApi");
                        e.printStackTrace();
                        listener.onProductFailure("Lỗi xử lý chuỗi json");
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
                    EPGLog.e("error", error);
                    listener.onProductFailure(error);
                }
            };
            AsyncHttpClientApi.getApi(url, asyncHttpClientListener, context);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static String buildChannelUrl(String id, String type) throws UnsupportedEncodingException {
        StringBuilder encodeUrl = null;
        // type chooses the base URL: vod selects GetProductsVOD and btv selects GetProductsBTV.
        if (type.equals("vod")) {
            encodeUrl = new StringBuilder(ServiceUrl.GetProductsVOD);
        } else if (type.equals("btv")) {
            encodeUrl = new StringBuilder(ServiceUrl.GetProductsBTV);
        }
        // id is spliced unquoted into the $in clause, so it must already be JSON array text.
        // Example: id ["a","b"] gives {"id":{"$in":["a","b"]},"locale":"vi_VN"}, URL-encoded. An
        // empty id drops the id clause and asks for every product of the type.
        if(!id.equals("")) {
            encodeUrl.append(URLEncoder.encode("{\"id\":{\"$in\":" + id + "},\"locale\":\"vi_VN\"}", "UTF-8"));
        } else {
            encodeUrl.append(URLEncoder.encode("{\"locale\":\"vi_VN\"}", "UTF-8"));
        }
        // At most 9999 products come back, each trimmed to the listed fields. The sort parameter
        // is left without a value.
        encodeUrl.append("&limit=9999&fields=");
        encodeUrl.append(URLEncoder.encode("[\"startPurchase\",\"endValidity\",\"startValidity\",\"isSOCU\",\"price\",\"title\",\"endPurchase\",\"businessProductRefs\",\"impulsive\",\"ordering\",\"TitleForProduct\",\"provider\",\"ProfileName\",\"locale\",\"type\",\"id\"]", "UTF-8"));
        encodeUrl.append("&sort=");
        return encodeUrl.toString();
    }

}
