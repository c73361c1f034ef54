package com.belvatro.framework.userhabit;

/**
 * 统计每天基本数据
 * 
 * 使用方法：
 * 由 UHRecorderFactory 创建。
 * FG进程中，只能使用 createFGRecorder，其他方法用save/load会有问题；
 * BG进程中，可使用 createDBRecorder 或 createDefaultRecorder，建议用前者。
 * load必须在任何change/get之前调用
 * 数据存盘通过save完成。由于时钟原因，不支持自动保存。
 * 
 */
public interface IUHRecorder {
    /**
     * 从底层文件 更新 受控
     * 
     * @param key
     * @return
     */
    public boolean changeUHOpen(String key);

    /**
     * 从底层文件 更新 受控
     * 
     * @param key
     * @return
     */
    public boolean changeUHClose(String key);

    /**
     * 更新默认次数数据1
     * 
     * @param key
     * @return
     */
    public boolean changeDataCount(String key);

    /**
     * 更新默认次数数据2
     * 
     * @param key
     * @param item
     * @return
     */
    public boolean changeSetDataCount(String key, String item);

    /**
     * 更新内容数据，同名计数1
     * 
     * @param key
     * @param strContent
     * @return
     */
    public boolean changeContentDataCount(String key, String strContent);

    /**
     * 更新内容数据，同名累加1
     * 
     * @param key
     * 
     * @param strContent
     * @return
     */
    public boolean changeAccumulateContentDataCount(String key, String strContent);

    /**
     * 更新 内容数据，同名计数2
     * 
     * @param key
     * @param num
     * @return
     */
    public boolean changeNumDataCount(String key, long num);

    /**
     * 更新 内容数据，同名累加2
     * 
     * @param key
     * @param num
     * @return
     */
    public boolean changeAccumulateNumDataCount(String key, long num);

    /**
     * 清除数据
     */
    public boolean clear(long leaveDays);

    /**
     * 保存到文件
     * 
     * @return
     */
    public boolean save();

    /**
     * 从文件读取
     * 
     * @return
     */
    public boolean load();

    /**
     * 将各种数据生成String
     * 
     * @param dataType 数据类型
     * @return String 要保存的信息
     */
    public String getUHString(int dataType);

    /**
     * 更新时间
     */
    public void setTime(long time);
    
    /**
     * The FG recorder answers this by asking the background plugin, unlike setTime, which it does
     * not support.
     */
    public long getTime();

    /**
     * The FG recorder always reports false, because its data is held in the background process.
     */
    public boolean isEmpty();
}
