/*
 * Runs ContactManager's lookups, avatars and deletion through a Host's front PluginContext against
 * the Contacts provider, which is registered at ContactsContract's authority. The provider holds
 * only rows put into Contacts.rows, and its insert stores nothing, so contacts added with
 * addContact are not among those rows.
 */
package com.belvatro.framework.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.SparseArray;

import com.belvatro.framework.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tmsdk.common.module.aresengine.ContactEntity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
	/** The device's contacts provider: rows of id, name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so rows outlast a single test; each row is id, name and number.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				// A phone lookup returns name and number of every row, whatever was asked. Any
				// other query returns the ids of rows whose name equals the first argument.
				if (uri.getPath().startsWith("/phone_lookup")) {
					c.addRow(new Object[] { row[1], row[2] });
				} else if (row[1].equals(args[0])) {
					c.addRow(new Object[] { row[0] });
				}
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			rows.removeIf(row -> uri.getPath().startsWith("/raw_contacts") && row[1].equals(args[0]));
			return before - rows.size();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsThroughTheHostServices() {
		PluginContext pc = new Host().frontContext;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows.add(new Object[] { 7, "Ann", "+86 138 0000 0001" });
		// Ann's digits without the country code or spaces, and no name; the listing still starts
		// with Ann.
		ContactManager.addContact(pc, "13800000001", "");
		ContactManager.addContact(pc, "13900000002", "Bob");

		List<ContactEntity> all = ContactManager.getAllContactList(pc);
		assertEquals("Ann", all.get(0).name);
		assertEquals("Bob", all.get(1).name);
		// The dashed number still finds Bob, so that punctuation is ignored.
		assertEquals("Bob", ContactManager.getContactByPhone(pc, "139-0000-0002").name);
		assertEquals("Bob", ContactManager.getContactById(pc, 2).get(0).name);
		assertTrue(ContactManager.getContactById(pc, 9).isEmpty());
		// true gives a 96-pixel-wide avatar and false a 48-pixel one. In the list call, id 9 has
		// no contact and is left out of the array.
		assertEquals(96, ContactManager.getContactAvatar(pc, 1, true).getWidth());
		SparseArray<Bitmap> avatars = ContactManager.getContactAvatar(pc, List.of(2, 9), false);
		assertEquals(1, avatars.size());
		assertEquals(48, avatars.get(2).getWidth());

		assertNull(ContactManager.lookupNameOrNull(pc, "10086"));
		ContactManager.deleteContact(pc, "Ann");
		assertTrue(Contacts.rows.isEmpty());
		assertNull(ContactManager.lookupNameOrNull(pc, "13800000001"));
	}
}
