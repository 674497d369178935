/*
 * Drives the app through Robolectric the way a user would, starting from the launcher list and
 * checking what each screen shows and starts. The helpers are layered: open() builds the launcher,
 * taps a row with tap(), then builds the second screen from the intent the launcher started, so it
 * receives the "id" extra. rows() renders every adapter row to text, longPress() works the context
 * menu, and assertStarted() takes the next started intent, so each check consumes one start in
 * order. The tests cover English and Chinese listings, dial and call intents, contact inserts,
 * resources left open after destroy, the options menu, and how phone.db is reinstalled.
 */
package com.sysaria.chinausefulphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses the app from its launcher activity, as a user does, on the shipped phone.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaUsefulPhoneTest {

	private ChinaUsefulPhone start() {
		// setup() runs the create, start and resume steps, so onCreate has already set the list
		// adapter before any test reads the list.
		return Robolectric.buildActivity(ChinaUsefulPhone.class).setup().get();
	}

	// opens the category at position from the start screen
	private ChinaUsefulPhone_Second open(int position) {
		ChinaUsefulPhone main = start();
		tap(main, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ChinaUsefulPhone_Second.class, intent).setup().get();
	}

	private void tap(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// The row's item id is the cursor's _id, which the launcher forwards as the "id" extra; a
		// null view is passed because the launcher's handler reads only the id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	// long-presses a row and picks a context menu item; gives the menu's title
	private String longPress(ListActivity activity, int position, int item) {
		ListView list = activity.getListView();
		// The context menu is then read back as the latest AlertDialog, so its title and items can
		// be checked and clicked.
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		return shadowOf(menu).getTitle().toString();
	}

	// each row's text as its views show it
	private List<String> rows(ListActivity activity) {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as the convertView builds a fresh view for each position, so every row
			// is read, not only those laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			// Launcher rows use simple_list_item_1 and have no text2, so only the title is kept;
			// phone rows join title and number, e.g. "Directory inquiries 114".
			TextView number = row.findViewById(android.R.id.text2);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText()
					+ (number == null ? "" : " " + number.getText()));
		}
		return rows;
	}

	private void assertStarted(ListActivity activity, String action, String tel) {
		// getNextStartedActivity removes the intent it returns, so back-to-back calls check
		// successive starts; if nothing was started, getAction fails with a NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals("tel:" + tel, intent.getDataString());
	}

	@Test
	public void startListsCategoriesInEnglish() {
		List<String> categories = rows(start());
		System.out.println("ChinaUsefulPhone lists: " + categories);
		// the Chinese-only category is left out
		assertEquals(List.of("Emergency", "Public services", "Carriers", "Banks"), categories);
	}

	@Test
	public void categoryOpensItsPhones() {
		ChinaUsefulPhone_Second second = open(1);
		// The second row of the launcher list carries category _id 2.
		assertEquals(2L, second.getIntent().getLongExtra("id", 0));
		assertEquals("China Useful Phone - Public services", second.getTitle().toString());
		// the two Chinese-only numbers are left out
		assertEquals(List.of("Directory inquiries 114", "Weather forecast 12121",
				"Consumer complaints 12315", "Railway service 12306"), rows(second));
	}

	@Test
	public void tapDialsInEnglish() {
		ChinaUsefulPhone_Second second = open(0);
		tap(second, 2);
		assertStarted(second, Intent.ACTION_DIAL, "120");
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseListsChineseTitlesAndCalls() {
		// Under the zh qualifier the Chinese-only fifth category is listed as well, and position 4
		// opens it.
		assertEquals(List.of("紧急电话", "公共服务", "通信运营商", "银行", "政务热线"), rows(start()));
		ChinaUsefulPhone_Second second = open(4);
		assertEquals("China Useful Phone - 政务热线", second.getTitle().toString());
		assertEquals(List.of("市民热线 12345", "人社服务 12333"), rows(second));
		tap(second, 1);
		assertStarted(second, Intent.ACTION_CALL, "12333");
	}

	@Test
	public void contextMenuCallsDialsAndSavesContacts() {
		ChinaUsefulPhone_Second second = open(2);
		// Menu items 0 to 3 are call, dial, save as contact and add to favorites, in that order.
		assertEquals("China Mobile", longPress(second, 0, 0));
		assertStarted(second, Intent.ACTION_CALL, "10086");
		longPress(second, 0, 1);
		assertStarted(second, Intent.ACTION_DIAL, "10086");
		longPress(second, 0, 2);
		assertEquals("Saved China Mobile as contacts", ShadowToast.getTextOfLatestToast());
		longPress(second, 0, 3);
		assertEquals("Added China Mobile to favorites", ShadowToast.getTextOfLatestToast());

		// a person, then a work phone under it, for each save
		List<InsertStatement> inserts = shadowOf(second.getContentResolver()).getInsertStatements();
		// The two saves each insert a person and then its phone, giving four statements.
		assertEquals(4, inserts.size());
		for (int i = 0; i < 4; i += 2) {
			ContentValues person = inserts.get(i).getContentValues();
			assertEquals(Contacts.People.CONTENT_URI, inserts.get(i).getUri());
			assertEquals("China Mobile", person.getAsString(Contacts.People.NAME));
			assertEquals("Created by China Useful Phone", person.getAsString(Contacts.People.NOTES));
			// Only the favorites save (the pair at i == 2) sets STARRED to 1; a plain save leaves
			// it unset.
			assertEquals(i == 0 ? null : Integer.valueOf(1), person.getAsInteger(Contacts.People.STARRED));
			ContentValues phone = inserts.get(i + 1).getContentValues();
			String phoneUri = inserts.get(i + 1).getUri().toString();
			// The phone is inserted under the new person's URI with "/phones" appended.
			assertTrue(phoneUri.startsWith(Contacts.People.CONTENT_URI + "/") && phoneUri.endsWith("/phones"));
			assertEquals(Contacts.People.Phones.TYPE_WORK, (int) phone.getAsInteger(Contacts.People.Phones.TYPE));
			assertEquals("10086", phone.getAsString(Contacts.People.Phones.NUMBER));
		}
	}

	@Test
	public void lookupsAndClosedScreensLeaveNoCursorOrDatabaseOpen() {
		ActivityController<ChinaUsefulPhone> main = Robolectric.buildActivity(ChinaUsefulPhone.class).setup();
		tap(main.get(), 2);
		ActivityController<ChinaUsefulPhone_Second> second = Robolectric.buildActivity(
				ChinaUsefulPhone_Second.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		tap(second.get(), 0);
		longPress(second.get(), 0, 3);
		second.destroy();
		main.destroy();
		// An empty error list means nothing opened during the lookups and the favorites save was
		// reported as left unclosed.
		assertEquals(List.of(), ShadowCloseGuard.getErrors());
	}

	@Test
	public void optionsMenuAboutAndExit() {
		ChinaUsefulPhone main = start();
		shadowOf(main).clickMenuItem(0);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		assertEquals(main.getString(R.string.about_msg), shadowOf(about).getMessage().toString());
		assertEquals("OK", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void installKeepsSameSizeFileAndReplacesOther() throws Exception {
		ChinaUsefulPhone main = start();
		File installed = main.getDatabasePath("phone.db");
		long size = installed.length();
		// The update writes to the installed file itself; after closing, its length must match the
		// length recorded before the change.
		main.db.execSQL("UPDATE category SET title_en = 'Changed' WHERE _id = 4");
		main.db.close();
		assertEquals(size, installed.length());
		// A file of the same size is kept, so the edited title shows at position 3.
		ChinaUsefulPhone again = start();
		assertEquals("Changed", rows(again).get(3));
		again.db.close();

		// Appending a single byte in append mode changes the file size, so the next start replaces
		// it and "Banks" comes back.
		try (FileOutputStream out = new FileOutputStream(installed, true)) {
			out.write(0);
		}
		assertEquals("Banks", rows(start()).get(3));
	}
}
