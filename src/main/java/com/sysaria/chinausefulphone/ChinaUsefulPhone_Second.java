/*
 * Shows the phones of one category as a two-line list and turns a tap or a context-menu choice
 * into a call, a dial or a new contact. onCreate must run base_init first, because that opens the
 * database and fixes locale_str. The category id from the starting intent then picks the rows.
 * Each row's _id comes back from the list as the item id, and every later lookup uses it. The base
 * class closes the list's cursor and the database when the screen is destroyed.
 */
package com.sysaria.chinausefulphone;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ChinaUsefulPhone_Second extends ChinaUsefulPhone_Base {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		base_init();

		// get category id
		long category_id = this.getIntent().getExtras().getLong("id");
		// append category name to activity title
		this.setTitle(this.getTitle() + " - "
				+ this.getCategoryNameById(category_id));

		// Only rows with a non-empty title in the current language are listed. Their _id column
		// lets the adapter report each row's _id as the item id.
		Cursor phones = this.getPhoneListByCategory(category_id);
		String[] from = new String[] { getPhoneTitleName(), "tel" };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

		SimpleCursorAdapter listItemAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, phones, from, to);

		setListAdapter(listItemAdapter);

		// register the list for context menus
		getListView().setOnCreateContextMenuListener(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String telnumber = getTelById(id);
		// base_init leaves locale_str as "zh" or "en": Chinese places the call at once, and any
		// other language opens the dialer first.
		if (locale_str == "zh") {
			startCall(telnumber);
		} else {
			startDial(telnumber);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Use the phone name as context menu title
		menu.setHeaderTitle(this.getPhoneNameById(info.id));
		// Add Menu Item
		menu.add(0, 0, 0, R.string.menu_call);
		menu.add(0, 1, 1, R.string.menu_edit_before_call);
		menu.add(0, 2, 2, R.string.menu_save_as_contacts);
		menu.add(0, 3, 3, R.string.menu_add_to_favorites);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 0: {
			String telnumber = getTelById(info.id);
			startCall(telnumber);
			return true;
		}
		// "Edit before call" opens the dialer so the number can be changed.
		case 1: {
			String telnumber = getTelById(info.id);
			startDial(telnumber);
			return true;
		}
		case 2:
			saveAsContacts(info.id, false);
			alert(String.format(getString(R.string.saved_s_as_contacts),
					getPhoneNameById(info.id)));
			return true;
		// The same insert as case 2, but the new contact is also starred.
		case 3:
			saveAsContacts(info.id, true);
			alert(String.format(getString(R.string.added_s_to_favorites),
					getPhoneNameById(info.id)));
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}
}
