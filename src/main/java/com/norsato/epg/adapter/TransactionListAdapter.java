/*
 * Lists purchase transactions. Each row shows a poster sized from the entry's own width and
 * height, plus product name, transaction id, price, purchase date and expiry date. Tapping a row
 * opens VodDetailActivity for that entry's id and passes the whole transaction list along.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> arTransaction;
	Context context;

	public TransactionListAdapter(Context context, ArrayList<HashMap<String, String>> arTransaction) {
		this.context = context;
		this.arTransaction = arTransaction;
	}

	@Override
	public int getCount() {
		return arTransaction.size();
	}

	@Override
	public Object getItem(int position) {
		return arTransaction.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each call inflates a new row and ignores convertView, so no view is recycled; the annotation
	 * silences the lint warning about that.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.transaction_list_item, parent, false);

		// The "width" and "height" values are used directly as pixel sizes and must be integer
		// strings; a missing key makes parseInt throw NumberFormatException.
		int widthThumb = Integer.parseInt(arTransaction.get(position).get("width"));
		int heightThumb = Integer.parseInt(arTransaction.get(position).get("height"));

		ImageView ivPosterTransaction = (ImageView) itemView.findViewById(R.id.ivPosterTransaction);
		// The cast requires the poster's parent in transaction_list_item to be a RelativeLayout;
		// the params object is edited in place and set back so the new size takes effect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPosterTransaction.getLayoutParams();
		params.width = widthThumb;
		params.height = heightThumb;
		ivPosterTransaction.setLayoutParams(params);

		TextView tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
		TextView tvTransactionId = (TextView) itemView.findViewById(R.id.tvTransactionId);
		TextView tvTransactionMoney = (TextView) itemView.findViewById(R.id.tvTransactionMoney);
		TextView tvTransactionDate = (TextView) itemView.findViewById(R.id.tvTransactionDate);
		TextView tvExpireddate = (TextView) itemView.findViewById(R.id.tvExpireddate);

		Utils.loadImageURL(context, arTransaction.get(position).get("thumb"), ivPosterTransaction);
		tvProductName.setText(arTransaction.get(position).get("productName"));
		tvTransactionId.setText("Mã giao dịch: " + arTransaction.get(position).get("transactionId"));
		// The price is parsed as an int before formatting, so a value with a decimal point, or one
		// above Integer.MAX_VALUE, throws.
		tvTransactionMoney.setText(
				"Giá: " + Utils.formatNumber(Integer.parseInt(arTransaction.get(position).get("transactionMoney"))) + " VNĐ");
		tvTransactionDate.setText("Ngày mua: " + arTransaction.get(position).get("transactionDate"));
		tvExpireddate.setText("Ngày hết hạn: " + arTransaction.get(position).get("expireddate"));

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, VodDetailActivity.class);
				i.putExtra("id", arTransaction.get(position).get("id"));
				// seriesRef is always sent empty here, whereas the horizontal playlist adapter
				// copies it from the tapped entry.
				i.putExtra("seriesRef", "");
				i.putExtra("arPlaylist", arTransaction);
				context.startActivity(i);
			}
		});

		return itemView;
	}
}
