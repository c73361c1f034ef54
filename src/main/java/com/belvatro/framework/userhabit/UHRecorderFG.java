/*
 * Records user-habit events in a foreground process by wrapping each change in a UHItem and
 * sending it in a Bundle to a back plugin through AFPBase, without reading a reply. Only getTime
 * expects an answer, which it reads from an output Bundle filled by the handler. save, load,
 * clear, getUHString and setTime throw UnsupportedOperationException, so callers of this recorder
 * may only use the change methods, getTime and isEmpty.
 */
package com.belvatro.framework.userhabit;

import android.os.Bundle;

import com.belvatro.framework.base.AFPBase;
import com.belvatro.framework.common.CtSecurityConst;

// 前台进程的记录器，把数据转发给后台插件处理
public class UHRecorderFG implements IUHRecorder {
    AFPBase mAfp;

    public UHRecorderFG(AFPBase afp) {
        mAfp = afp;
    }

    @Override
    public boolean changeUHOpen(String key) {
        // Open and close send the same item type and differ only in the value "1" or "0"; the last
        // flag is true only in the two accumulate methods.
        sendToBg(new UHItem(1, key, "1", false));
        return true;
    }

    @Override
    public boolean changeUHClose(String key) {
        sendToBg(new UHItem(1, key, "0", false));
        return true;
    }

    @Override
    public boolean changeDataCount(String key) {
        sendToBg(new UHItem(0, key, "1", false));
        return true;
    }

    @Override
    public boolean changeSetDataCount(String key, String item) {
        sendToBg(new UHItem(2, key, item, false));
        return true;
    }

    @Override
    public boolean changeContentDataCount(String key, String strContent) {
        sendToBg(new UHItem(4, key, strContent, false));
        return true;
    }

    @Override
    public boolean changeAccumulateContentDataCount(String key, String strContent) {
        sendToBg(new UHItem(4, key, strContent, true));
        return true;
    }

    @Override
    public boolean changeNumDataCount(String key, long num) {
        // The number travels as a decimal string inside the item, so 42 is sent as "42".
        sendToBg(new UHItem(3, key, "" + num, false));
        return true;
    }

    @Override
    public boolean changeAccumulateNumDataCount(String key, long num) {
        sendToBg(new UHItem(3, key, "" + num, true));
        return true;
    }

    @Override
    public boolean clear(long leaveDays) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean save() {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean load() {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public String getUHString(int dateType) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public long getTime() {
        // Sends a time request and reads the long from the output bundle; if the handler leaves it
        // unset, getLong gives 0.
        Bundle b = uhBundle(CtSecurityConst.UserHabitRequest_UHTime);
        Bundle out = new Bundle();
        mAfp.sendRequestToHandleByBackPlugin(CtSecurityConst.PiCtSecurityId, b, out);
        return out.getLong(CtSecurityConst.UserHabitTime);
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, since nothing is kept locally.
        return false;
    }

    /**
     * Passing null as the output bundle means no reply is read, and every change method returns
     * true whether or not delivery succeeds.
     */
    private void sendToBg(UHItem item) {
        Bundle b = uhBundle(CtSecurityConst.UserHabitRequest_UHItem);
        b.putParcelable(CtSecurityConst.UserHabitItem, item);
        mAfp.sendRequestToHandleByBackPlugin(CtSecurityConst.PiCtSecurityId, b, null);
    }

    private Bundle uhBundle(int type) {
        Bundle b = new Bundle();
        b.putInt(CtSecurityConst.UserHabitRequest, type);
        return b;
    }
}
