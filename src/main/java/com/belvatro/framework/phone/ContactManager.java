/*
 * Reads and edits the device contacts for a plugin, mostly by handing each call to a PIM service
 * fetched from the plugin context. Two methods instead query the system contacts provider
 * directly, through a storage service's database wrapper. getAllContactList fills in any missing
 * names by calling lookupNameOrNull once per unnamed contact. That lookup matches numbers only
 * after both sides pass through the same formatter. Errors in the direct provider queries are
 * swallowed, so callers get null or no effect rather than an exception.
 */
package com.belvatro.framework.phone;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Collections;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.service.PIMService;
import meri.service.StorageService;
import meri.service.SysDBService;
import meri.util.PhoneNumberUtil;

import tmsdk.common.module.aresengine.ContactEntity;

/**
 * 联系人管理
 * 
 * 
 */
public class ContactManager {

    /**
     * 获得全部联系人组成列表
     * 
     * @return
     */
    public static List<ContactEntity> getAllContactList(PluginContext piContext) {
        // 所有联系人ContactEntity的List
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        // If this call gives null or an empty list, the request is repeated with an extra true
        // flag, and the second result is used even if it is also empty.
        List<ContactEntity> cList = pimService.getAllContactList(1);
        if (cList == null || cList.size() == 0) {
            cList = pimService.getAllContactList(1, true);
        }
        if (cList != null) {
            for (ContactEntity c : cList) {
                // Only entries with a null or empty name trigger a provider query, one per such
                // contact; the lookup may return null, so the name can stay null.
                if (TextUtils.isEmpty(c.name)) {
                    c.name = lookupNameOrNull(piContext, c.phonenum);
                }
            }
            return cList;
        }
        // An immutable empty list is returned instead of null, so callers can loop over the result
        // directly but must not add to it.
        return Collections.emptyList();
    }

    /**
     * 
     * @param piContext
     * @param phone
     * @return
     */
    public static ContactEntity getContactByPhone(PluginContext piContext, String phone) {
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        // The service result is returned unchanged; unlike the list methods, no null substitution
        // happens here.
        return pimService.getContactbyPhone(phone, 1);
    }

    /**
     * 
     * @param piContext
     * @param phoneNum
     * @param name
     */
    public static void addContact(PluginContext piContext, String phoneNum, String name) {
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        pimService.addContact(phoneNum, name);

    }

    /**
     * 
     * @param piContext
     * @param name
     */
    public static void deleteContact(PluginContext piContext, String name) {
        // Any Throwable from fetching the service, querying or deleting is caught and ignored, so
        // a failed delete is silent.
        try {
            StorageService storageService = (StorageService) piContext
                    .getMeriService(9);
            SysDBService mySysDBService = storageService.getSysDBService();
            // Selects the _ID of raw contacts whose display name equals name exactly; the name is
            // bound as a selection argument, not concatenated.
            Cursor c = mySysDBService.query(RawContacts.CONTENT_URI, new String[] { Contacts._ID }, Contacts.DISPLAY_NAME
                    + "=?", new String[] { name }, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // Only the first row's id is kept: the raw-contact delete removes every
                        // row with this name, but data rows are removed for this one id only.
                        int id = c.getInt(0);
                        mySysDBService
                                .delete(RawContacts.CONTENT_URI, Contacts.DISPLAY_NAME + "=?", new String[] { name });
                        // The id is turned into a string because selection arguments are strings.
                        mySysDBService.delete(Data.CONTENT_URI, Contacts.Data.RAW_CONTACT_ID + "=?",
                                new String[] { id + "" });
                    }
                } finally {
                    c.close();
                }
                c = null;
            }
        } catch (Throwable e) {
            // 捕获
        }
    }

    /**
     * 根据Id取得指定联系人
     * 
     * @param contactId
     * @return
     */
    public static List<ContactEntity> getContactById(PluginContext piContext, int contactId) {
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        // Null from the service becomes an immutable empty list; a non-null list is returned as
        // given.
        List<ContactEntity> cList = pimService.getContactById(contactId, 1);
        if (cList != null) {
            return cList;
        }
        return Collections.emptyList();
    }

    /**
     * 获取一组联系人的头像文件
     * 
     * @param piContext
     * @param contactIdList 联系人的id
     * @param big
     * @return
     */
    public static SparseArray<Bitmap> getContactAvatar(PluginContext piContext, List<Integer> contactIdList,
            boolean big) {
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        return pimService.getContactAvatar(contactIdList, big);
    }

    /**
     * 获得联系人头像
     * 
     * @param piContext 上下文环境
     * @param contactId 联系人ID
     * @return 头像bitmap
     */
    public static Bitmap getContactAvatar(PluginContext piContext, int contactId, boolean big) {
        PIMService pimService = (PIMService) piContext.getMeriService(16);
        return pimService.getContactAvatar(contactId, big);
    }

    /**
     * 根据号码取得其所对应的联系人姓名
     * 
     * @param piContext
     * @param phone
     * @return
     */
    public static String lookupNameOrNull(PluginContext piContext, String phone) {
        // The phone number is URI-encoded and appended to the phone-lookup filter URI, so the
        // provider narrows the rows first; the loop then keeps only rows that match after
        // formatting.
        String projection[] = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
        // 搜索的内容
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = null;
        try {
            StorageService storageService = (StorageService) piContext
                    .getMeriService(9);
            SysDBService mySysDBService = storageService.getSysDBService();
            cursor = mySysDBService.query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            int name_i = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            int number_i = cursor.getColumnIndex(PhoneLookup.NUMBER);

            // If the provider lacks either column, no name can be read, so null is returned.
            if (name_i == -1 || number_i == -1) {
                return null;
            }

            String name, number, numberInput;
            while (cursor.moveToNext()) {
                number = cursor.getString(number_i);
                name = cursor.getString(name_i);
                numberInput = PhoneNumberUtil.getFormatNumber(number);
                // The stored number and the query are both normalized by getFormatNumber and
                // compared for equality; an empty formatted stored number never matches, and the
                // first matching row's name is returned, even if that name is null.
                if (!TextUtils.isEmpty(numberInput) && numberInput.equals(PhoneNumberUtil.getFormatNumber(phone))) {
                    return name;
                }
            }

            // No row matched after formatting.
            return null;
        } catch (Throwable e2) {
            // 捕获
        } finally {
            // Closing has its own guard so an IllegalStateException on close cannot escape; lookup
            // errors were already turned into a null result by the catch above.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (IllegalStateException e) {
            }
        }
        // Reached only after a Throwable was caught during the lookup.
        return null;
    }
}
