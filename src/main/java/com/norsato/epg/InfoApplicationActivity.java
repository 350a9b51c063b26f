/*
 * Info screen with a solid toolbar whose title comes from the "infoapp" intent extra and whose up
 * arrow closes the screen.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class InfoApplicationActivity extends BaseActivity {


    Intent i;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoapp);
		
		i = getIntent();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(i.getStringExtra("infoapp"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean useCustomToolbar() {
		// With a solid toolbar, ivToolbar stays unset, so the image toolbar methods must not be
		// called here.
		return false;
	}
}
