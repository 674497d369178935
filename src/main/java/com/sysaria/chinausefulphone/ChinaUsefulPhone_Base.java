package com.sysaria.chinausefulphone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shared base for the list screens. It installs and opens the bundled database and holds the
 * lookup, call, dial and contact-saving helpers.
 */
public class ChinaUsefulPhone_Base extends ListActivity {

	public SQLiteDatabase db = null;
	public boolean db_init = false;
	////////////////////////////////////////////////////////////////
	// locale for determine using call or dial
	// zh for using call
	// others for using dial
	public String locale_str = null;

	public static final String TAG = "CUP";
	public static final int DATABASE_VERSION = 2;
	// the app's own databases folder, set by base_init from its context
	public String DATABASE_PATH = null;
	public String DATABASE_NAME = null;
	
	public String getTelById(long id) {
		Cursor cur = getPhoneLineById(id);
		// An unknown id gives an empty string, not null.
		String tel = cur != null ? cur.getString(cur.getColumnIndex("tel")) : "";
		if (cur != null) {
			cur.close();
		}
		return tel;
	}

	public String getPhoneNameById(long id) {
		Cursor cur = getPhoneLineById(id);
		String name = cur != null ? cur.getString(cur.getColumnIndex(getPhoneTitleName())) : "";
		if (cur != null) {
			cur.close();
		}
		return name;
	}

	/**
	 * Returns a cursor already moved to its first row, or null when no row has that id, so callers
	 * read columns without moving it. Callers close it.
	 */
	public Cursor getPhoneLineById(long id) {
		String sql = "SELECT * FROM phone WHERE _id = " + id;
		Cursor cur = db.rawQuery(sql, null);
		if (cur.moveToFirst()) {
			return cur;
		}
		cur.close();
		return null;
	}

	public String getCategoryNameById(long id) {
		String sql = "SELECT * FROM category WHERE _id = " + id;
		Cursor cur = db.rawQuery(sql, null);
		String name = "";
		if (cur.moveToFirst()) {
			name = cur.getString(cur.getColumnIndex(getCategoryTitleName()));
		}
		cur.close();
		return name;
	}

	public Cursor getPhoneListByCategory(long id) {
		// Rows with an empty title in the current language are left out, so an entry without that
		// translation is never listed.
		String sql = "SELECT * FROM phone WHERE _category = " + id + " AND " +getPhoneTitleName()+" != ''";
		return db.rawQuery(sql, null);
	}
	
	public Cursor getCategoryListById(long id) {
		String sql = "SELECT * FROM category WHERE _parent = " + id + " AND " +getCategoryTitleName()+" != ''";
		return db.rawQuery(sql, null);
	}

	/**
	 * The column depends on locale_str, giving "title_zh" or "title_en". It must not be called
	 * before base_init sets locale_str.
	 */
	public String getCategoryTitleName() {
		return "title_" + locale_str;
	}
	
	public String getPhoneTitleName() {
		return "title_" + locale_str;
	}

	// copies the bundled database into place when missing or of a different size
	public void db_install() {
		// only execute one time when application is initialing
		// so mark it immediately
		db_init = true;
		try {
			File DBdir = new File(DATABASE_PATH);
			if (!DBdir.exists()) {
				DBdir.mkdir();
			}
			File DBfile = new File(DATABASE_NAME);
			InputStream is = getResources().openRawResource(R.raw.phone);
			// The file is copied again when it is missing or its length differs from the bundled
			// resource's available byte count. An existing file of the same size is kept as is.
			if (!DBfile.exists() || DBfile.length() != is.available()) {
				FileOutputStream fos = new FileOutputStream(DATABASE_NAME);
				byte[] buffer = new byte[is.available()];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
			}
			is.close();
		} catch (Exception e) {
			// a failed copy is reported and leaves no truncated database to open
			Log.e(TAG, "db_install", e);
			new File(DATABASE_NAME).delete();
		}
	}

	public void base_init() {
		DATABASE_NAME = getDatabasePath("phone.db").getPath();
		DATABASE_PATH = getDatabasePath("phone.db").getParent();
		if (!db_init) {
			db_install();
		}
		if (locale_str == null) {
			locale_str = getResources().getConfiguration().locale.getLanguage();
			// Only Chinese maps to "zh" and every other language maps to "en", so only these two
			// title columns are ever read. This assumes a language code of at least two characters.
			if (locale_str.substring(0, 2).equals("zh")) {
				// zh-CN,zh-TW
				locale_str = "zh";
			} else {
				locale_str = "en";
			}
		}
		// Install runs first so the file exists before it is opened read-write.
		db = SQLiteDatabase.openDatabase(DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Activity Events
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the list's cursor, then the database, close with the screen
		((CursorAdapter) getListAdapter()).getCursor().close();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0 and 1 must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_about)
				.setIcon(R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, R.string.menu_exit)
				.setIcon(R.drawable.ic_menu_close_clear_cancel);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case 0:
			mAlertDialog(getString(R.string.menu_about),
					getString(R.string.about_msg));
			break;
		case 1:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	public void mAlertDialog(String msg_title, String msg_text) {
		new AlertDialog.Builder(this).setTitle(msg_title).setMessage(msg_text)
				.setPositiveButton(R.string.button_positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// using system call
	public void startCall(String tel) {
		// ACTION_CALL places the call at once and needs the call permission. ACTION_DIAL only
		// opens the dialer with the number filled in.
		Intent CallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tel));
		startActivity(CallIntent);
	}

	// using system dial
	public void startDial(String tel) {
		Intent DialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ tel));
		startActivity(DialIntent);
	}

	public void saveAsContacts(long PhoneLine, boolean Favorite) {
		ContentResolver cr = getContentResolver();

		ContentValues values = new ContentValues();
		Cursor thisphone = getPhoneLineById(PhoneLine);

		// The name comes from the current language's title column.
		String people_name = thisphone.getString(thisphone
				.getColumnIndex(getCategoryTitleName()));
		String people_number = thisphone.getString(thisphone
				.getColumnIndex("tel"));
		thisphone.close();
		values.put(Contacts.People.NAME, people_name);
		values.put(Contacts.People.NOTES, getString(R.string.create_by_china_useful_phone));
		if (Favorite) {
			values.put(Contacts.People.STARRED, 1);
		}
		// The phone row is inserted under the person URI returned here, so the person row must be
		// created first.
		Uri newPerson = cr.insert(Contacts.People.CONTENT_URI, values);
		Uri phoneUri = Uri.withAppendedPath(newPerson,
				Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_WORK);
		values.put(Contacts.People.Phones.NUMBER, people_number);
		cr.insert(phoneUri, values);
	}

	public void log(String str) {
		Log.i(TAG, str);
	}

	public void alert(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
