package com.norsato.epg.listener;

import android.content.DialogInterface;

/**
 * Button callbacks for a two-button dialog. which is the DialogInterface button id.
 */
public interface DialogListener {
	/*
	 * @param dialog
	 * 
	 * @param which
	 * 
	 * @return void Hàm thực hiện được gọi khi nhấn vào nút positive
	 */
	public void onPositive(DialogInterface dialog, int which);

	/*
	 * @param dialog
	 * 
	 * @param which
	 * 
	 * @return void Hàm thực hiện được gọi khi nhấn vào nút negative
	 */
	public void onNegative(DialogInterface dialog, int which);
}
