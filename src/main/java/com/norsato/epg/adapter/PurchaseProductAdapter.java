/*
 * Lists products for purchase, one row per map showing its "productName", a scrolling
 * "productPrice" and a marker when "isPurchased" is "true". getItem returns the whole map.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseProductAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<HashMap<String,String>> arProducts;
	
	public PurchaseProductAdapter(Context context, ArrayList<HashMap<String,String>> arProducts){
		this.context = context;
		this.arProducts = arProducts;
	}

	@Override
	public int getCount() {
		return arProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return arProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched and a new row inflated on every call; convertView is ignored.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.product_item, parent, false);
		final TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
		tvProductName.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		tvProductName.setText(arProducts.get(position).get("productName"));
		final TextView tvProductPrice = (TextView) view.findViewById(R.id.tvProductPrice);
		tvProductPrice.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		tvProductPrice.setText(arProducts.get(position).get("productPrice"));
		// Single-line marquee ellipsizing plus selection lets a long price scroll instead of
		// wrapping.
		tvProductPrice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvProductPrice.setSingleLine(true);
		tvProductPrice.setSelected(true);
		
		final TextView tvDaMua = (TextView) view.findViewById(R.id.tvDaMua);
		// Only the exact string "true" shows the marker; any other value leaves the visibility the
		// layout defines. A missing "isPurchased" key throws here.
		if (arProducts.get(position).get("isPurchased").equals("true")){
			tvDaMua.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

}
