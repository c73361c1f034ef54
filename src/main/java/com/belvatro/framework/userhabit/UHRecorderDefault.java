/*
 * Keeps user-habit counters in the five maps inherited from UHRecorderMem and stores them as one
 * file. Each change reported through onContentChanged sets a dirty flag. save turns the maps into
 * Gson JSON, encrypts it unless debug logging is on, and rewrites the file only when dirty. load
 * reverses this, keeps the current map for any field missing from the file, and clears mIsLoading.
 */
package com.belvatro.framework.userhabit;

import com.belvatro.framework.system.MyLog;
import com.belvatro.framework.utils.SslUtileExt;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;

public class UHRecorderDefault extends UHRecorderMem {
    static final String FILE_NAME = "uh";

    String mFilePath;

    private boolean mContentChanged = false;

    /**
     * With debug logging on, dir is ignored and a fixed external-storage directory is used; either
     * way the file name is appended with no separator, so dir must end with one.
     */
    public UHRecorderDefault(String dir) {
        if (MyLog.isDEBUG()) {
            mFilePath = "/sdcard/com.belvatro.security/";
        } else {
            mFilePath = dir;
        }

    }

    @Override
    public boolean clear(long leaveDays) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(fileName()).delete();
        mContentChanged = false;
        return super.clear(leaveDays);
    }

    @Override
    public boolean save() {
        // Locking on this stops save and load from overlapping on the maps or the file.
        synchronized (this) {
            if (mContentChanged) {
                Gson g = new Gson();

                AllUH uh = new AllUH();
                uh.mapType1 = mapType1;
                uh.mapType2 = mapType2;
                uh.mapType3 = mapType3;
                uh.mapType4 = mapType4;
                uh.mapType5 = mapType5;

                String json = g.toJson(uh);

                // 调试方便
                if (!MyLog.isDEBUG()) {
                    // Encryption is skipped in debug mode so the file stays readable JSON; if
                    // encryption throws, the plain JSON is written instead.
                    try {
                        json = SslUtileExt.getInstance().data_to_encrypt(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The old file is deleted before writing; if the write fails, the exception is
                    // printed and the dirty flag is still cleared, so those changes are not
                    // written until the next change.
                    File f = new File(fileName());
                    if (f.exists()) {
                        f.delete();
                    }
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(json.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContentChanged = false;
            }
        }
        return true;
    }

    @Override
    public boolean load() {
        synchronized (this) {
            String filePath = fileName();
            File f = new File(filePath);
            // False is returned only when no file exists; read, decrypt or parse failures still
            // return true.
            if (!f.exists()) {
                return false;
            }

            try (FileReader fr = new FileReader(f)) {
                char[] buf = new char[(int) f.length()];
                // f.length() counts bytes, so buf holds every char; read returns how many there are.
                int len = fr.read(buf);
                if (len > 0) {
                    String json = new String(buf, 0, len);

                    // 调试方便
                    if (!MyLog.isDEBUG()) {
                        try {
                            // Decryption gets the number of chars read; if it throws, the raw text
                            // is parsed as JSON.
                            json = SslUtileExt.getInstance().data_to_decrypt(json, len);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (json != null) {
                        Gson g = new Gson();
                        AllUH uh = g.fromJson(json, AllUH.class);
                        // json接收失败的数据不影响mapType初始化的技巧
                        mapType1 = uh.mapType1 != null ? uh.mapType1 : mapType1;
                        mapType2 = uh.mapType2 != null ? uh.mapType2 : mapType2;
                        mapType3 = uh.mapType3 != null ? uh.mapType3 : mapType3;
                        mapType4 = uh.mapType4 != null ? uh.mapType4 : mapType4;
                        mapType5 = uh.mapType5 != null ? uh.mapType5 : mapType5;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 如果是load那mIsLoading就置成false
        mIsLoading = false;
        // mIsLoading is cleared even after a failed read or parse, but not when the file is
        // missing, because that path returns earlier.
        return true;
    }

    /**
     * The field names set the JSON keys, so renaming a field makes older files give null for that
     * map, and the current map is kept.
     */
    private static class AllUH {
        Map<String, Integer> mapType1;

        Map<String, Integer> mapType2;

        Map<String, String> mapType3;

        Map<String, Long> mapType4;

        Map<String, String> mapType5;
    }

    String fileName() {
        return mFilePath + FILE_NAME;
    }

    /**
     * Every change the parent reports marks the content dirty, so the next save writes the file.
     */
    @Override
    void onContentChanged() {
        super.onContentChanged();
        mContentChanged = true;
    }
}
