package com.sysaria.chinausefulphone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The launcher screen: lists the top-level categories and opens the tapped one.
 */
public class ChinaUsefulPhone extends ChinaUsefulPhone_Base {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base_init();

		Cursor categories = this.getCategoryListById(0);
		String[] from = new String[] { getCategoryTitleName() };
		int[] to = new int[] { android.R.id.text1 };

		SimpleCursorAdapter listItemAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, categories, from, to);

		setListAdapter(listItemAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the category's _id
		Intent intent = new Intent(this, ChinaUsefulPhone_Second.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
}
