/*
 * Shows a RecyclerView of products, each with a title and, when "EndPurchase" is non-empty, an
 * "(End …)" line. ViewHolder sets the title up once as a single-line marquee. onBindViewHolder
 * then fills the text for a position.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ViewHolder> {
	
	/**
	 * This is an inner, non-static class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductName;
        public TextView tvProductEnd;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            // Selection, marquee ellipsizing and single-line mode together let a long product
            // title scroll.
            tvProductName.setSelected(true);
            tvProductName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvProductName.setSingleLine(true);
            tvProductEnd = (TextView) itemView.findViewById(R.id.tvProductEnd);
            
        }
    }
	
	private Context context;
	private ArrayList<HashMap<String, String>> arProducts;
	
	public ProductRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>>arProducts) {
		this.context = context;
		this.arProducts = arProducts;
	}
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.tvProductName.setText(arProducts.get(position).get("ProductTitle"));
		// "EndPurchase" must be present, or equals throws. An empty value hides the end view, and
		// any other value X shows "(End X)".
		if (!arProducts.get(position).get("EndPurchase").equals(""))holder.tvProductEnd.setText("(End " + arProducts.get(position).get("EndPurchase") + ")");
		else holder.tvProductEnd.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return arProducts.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recyclerview_product_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

}
