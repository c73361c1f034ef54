package meri.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meri.util.PhoneNumberUtil;
import tmsdk.common.module.aresengine.ContactEntity;

/**
 * Stand-in for the host app's contacts service, over the contacts that it holds; a contact's id is
 * its position from 1.
 */
public class PIMService {
	private final List<ContactEntity> mContacts = new ArrayList<ContactEntity>();

	public List<ContactEntity> getAllContactList(int type) {
		return getAllContactList(type, false);
	}

	public List<ContactEntity> getAllContactList(int type, boolean reload) {
		return new ArrayList<ContactEntity>(mContacts);
	}

	public ContactEntity getContactbyPhone(String phone, int type) {
		String number = PhoneNumberUtil.getFormatNumber(phone);
		for (ContactEntity c : mContacts) {
			if (PhoneNumberUtil.getFormatNumber(c.phonenum).equals(number)) {
				return c;
			}
		}
		return null;
	}

	public void addContact(String phone, String name) {
		ContactEntity c = new ContactEntity();
		c.phonenum = phone;
		c.name = name;
		mContacts.add(c);
	}

	public List<ContactEntity> getContactById(int contactId, int type) {
		if (contactId < 1 || contactId > mContacts.size()) {
			return null;
		}
		return Collections.singletonList(mContacts.get(contactId - 1));
	}

	public SparseArray<Bitmap> getContactAvatar(List<Integer> contactIdList, boolean big) {
		SparseArray<Bitmap> avatars = new SparseArray<Bitmap>();
		for (int id : contactIdList) {
			Bitmap b = getContactAvatar(id, big);
			if (b != null) {
				avatars.put(id, b);
			}
		}
		return avatars;
	}

	/** A plain square in one colour, 96 pixels wide when big, else 48; null for an unknown id. */
	public Bitmap getContactAvatar(int contactId, boolean big) {
		if (contactId < 1 || contactId > mContacts.size()) {
			return null;
		}
		int size = big ? 96 : 48;
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		return b;
	}
}
