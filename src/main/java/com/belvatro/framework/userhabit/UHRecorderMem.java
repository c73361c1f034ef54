/*
 * Records user-habit changes in five in-memory maps, one per entry type. Each change method
 * updates its map under the object's lock and then calls the onContentChanged hook. maps() fixes
 * the type order that getUHString and subclasses such as UHRecorderDB use to address the maps.
 * save and load store nothing here; load only clears mIsLoading.
 */
package com.belvatro.framework.userhabit;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的记录器。UHRecorderFG的条目类型0..4依次记入mapType1..5，
 * 每次变化都调用onContentChanged；save/load由子类实现存盘。
 */
public class UHRecorderMem implements IUHRecorder {
    /**
     * Type 0: a count per key, raised by 1 on each changeDataCount call.
     */
    Map<String, Integer> mapType1 = new HashMap<String, Integer>();
    /**
     * Type 1: 1 after an open and 0 after a close.
     */
    Map<String, Integer> mapType2 = new HashMap<String, Integer>();
    Map<String, String> mapType3 = new HashMap<String, String>();
    Map<String, Long> mapType4 = new HashMap<String, Long>();
    Map<String, String> mapType5 = new HashMap<String, String>();

    /**
     * Starts true and is set to false only by load, here or in a subclass.
     */
    boolean mIsLoading = true;

    private long mTime;

    @Override
    public synchronized boolean changeDataCount(String key) {
        Integer count = mapType1.get(key);
        // An absent key starts at 1; for example, three calls leave 3.
        mapType1.put(key, count == null ? 1 : count + 1);
        onContentChanged();
        return true;
    }

    @Override
    public boolean changeUHOpen(String key) {
        return changeUH(key, 1);
    }

    @Override
    public boolean changeUHClose(String key) {
        return changeUH(key, 0);
    }

    private synchronized boolean changeUH(String key, int open) {
        // Only the last state is kept, so an open followed by a close leaves 0.
        mapType2.put(key, open);
        onContentChanged();
        return true;
    }

    @Override
    public synchronized boolean changeSetDataCount(String key, String item) {
        // Replaces any earlier item stored under the key.
        mapType3.put(key, item);
        onContentChanged();
        return true;
    }

    @Override
    public boolean changeNumDataCount(String key, long num) {
        return changeNum(key, num, false);
    }

    @Override
    public boolean changeAccumulateNumDataCount(String key, long num) {
        return changeNum(key, num, true);
    }

    private synchronized boolean changeNum(String key, long num, boolean accumulate) {
        Long old = mapType4.get(key);
        // With accumulate the amount is added to the stored value, otherwise it replaces it. For
        // example, accumulating 42 on an absent key stores 42, accumulating 8 more gives 50, and a
        // plain change of 5 then stores 5.
        mapType4.put(key, accumulate && old != null ? old + num : num);
        onContentChanged();
        return true;
    }

    @Override
    public boolean changeContentDataCount(String key, String strContent) {
        return changeContent(key, strContent, false);
    }

    @Override
    public boolean changeAccumulateContentDataCount(String key, String strContent) {
        return changeContent(key, strContent, true);
    }

    // 累加时同名内容以","连接
    private synchronized boolean changeContent(String key, String strContent, boolean accumulate) {
        String old = mapType5.get(key);
        // For example, "a" followed by an accumulated "b" gives "a,b", while a plain "b" would
        // replace it.
        mapType5.put(key, accumulate && old != null ? old + "," + strContent : strContent);
        onContentChanged();
        return true;
    }

    @Override
    public synchronized boolean clear(long leaveDays) {
        mapType1.clear();
        mapType2.clear();
        mapType3.clear();
        mapType4.clear();
        mapType5.clear();
        return true;
    }

    @Override
    public boolean save() {
        return true;
    }

    @Override
    public boolean load() {
        mIsLoading = false;
        return true;
    }

    /**
     * dataType 0..4 对应 mapType1..5 的Json，其他为null
     */
    @Override
    public synchronized String getUHString(int dataType) {
        Map<String, ?>[] maps = maps();
        if (dataType < 0 || dataType >= maps.length) {
            return null;
        }
        // Serializes the live map with a new Gson on each call; for example, mapType1 holding
        // open_main with count 1 gives {"open_main":1}.
        return new Gson().toJson(maps[dataType]);
    }

    @Override
    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public synchronized boolean isEmpty() {
        return mapType1.isEmpty() && mapType2.isEmpty() && mapType3.isEmpty() && mapType4.isEmpty()
                && mapType5.isEmpty();
    }

    /**
     * Called inside the synchronized change methods, so an override runs while holding this
     * recorder's lock.
     */
    void onContentChanged() {
    }

    // 条目类型0..4对应的map
    Map<String, ?>[] maps() {
        // Builds a new array over the live maps, not copies, so writes through it change the
        // recorder; the index order here is the type number used everywhere else.
        return new Map[] { mapType1, mapType2, mapType3, mapType4, mapType5 };
    }
}
