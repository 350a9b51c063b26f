/*
 * Lists payment methods in an AdapterView, one text row per map showing its "name" value. getItem
 * returns the whole map for the clicked position.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentMethodAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<HashMap<String,String>> arPaymentMethod;
	
	public PaymentMethodAdapter(Context context, ArrayList<HashMap<String,String>> arPaymentMethod){
		this.context = context;
		this.arPaymentMethod = arPaymentMethod;
	}

	@Override
	public int getCount() {
		// The caller's list is held directly, so its size is read live.
		return arPaymentMethod.size();
	}

	@Override
	public Object getItem(int position) {
		return arPaymentMethod.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * The lint warning is suppressed because convertView is ignored and a new row is inflated on
	 * every call.
	 */
	@Override @SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.payment_method_item, parent, false);
		final TextView tvPaymentMethodName = (TextView) view.findViewById(R.id.tvPaymentMethodName);
		tvPaymentMethodName.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		// A missing "name" key leaves the row's text empty.
		tvPaymentMethodName.setText(arPaymentMethod.get(position).get("name"));
		return view;
	}

}
