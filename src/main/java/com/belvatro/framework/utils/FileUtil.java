/*
 * Finds a sibling process by reading /proc, and marks processes with empty files named
 * /data/tyu_<pid>. getRemotePid gets the pid list by looking up Process.getPids through
 * reflection. It names each pid with getProcessName, which reads its cmdline through the two
 * readFile overloads. It returns the first pid whose name is the package name plus ":remote_main",
 * or -1. hasFileMark and createFileMark share the mark path.
 */
package com.belvatro.framework.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class FileUtil {
    /** 读文件时单块buffer的大小*/
    private static final int BYTE_BUFFER_SIZE = 256;

    /**
     * 根据进程ID创建标记文件
     */
    public static void createFileMark(int aPid) {
        File rFileMark = new File("/data/tyu_" + aPid);
        if (!rFileMark.exists()) {
            try {
                rFileMark.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static int getRemotePid(Context context){
        
    	int	remotePid = -1;
        try {
            /**通过反射Process.getPids()方法可以获取到所有进程的pid*/
            Method mt = android.os.Process.class.getDeclaredMethod("getPids", String.class, int[].class);
            // Any exception here is caught and -1 is returned, including a failed reflective
            // lookup or a null array reaching pidList.length.
            int[] pidList = (int[]) mt.invoke(null, "/proc", null);
            for (int i = 0; i < pidList.length; i++) {
                int pid = pidList[i];
                String name= getProcessName(pid);
                //判断是否为需要获取的进程
                if (null!=name && name.equals(context.getPackageName()
                		+":remote_main")){
                    return pid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return remotePid;
    	
    }

    public static String getProcessName(int pid) {
        String processName = null;
        try {
            /**多进程情况下，可以根据进程名从/proc目录下可以获取到进程的相关信息*/
            if (null == processName) //读取proc文件获取进程名
            {
                // cmdline holds NUL-separated arguments, so cutting at the first NUL leaves only
                // the process name. The result is null if the file can't be read.
                processName = readFile("/proc/" + pid + "/cmdline", '\0');
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 根据进程ID判断是否有标记文件
     * true:有，false:没有
     */
    public static boolean hasFileMark(int aPid) {
        // This is a check-and-set. The first call for a pid returns false and creates the mark, so
        // later calls return true if creation succeeded.
        File tag = new File("/data/tyu_" + aPid);
        boolean rIsMarked = false;
        if (tag.exists()) {
            Log.w(tag.getAbsoluteFile().toString(), "has marked");
            rIsMarked = true;
        } else {
            Log.w(tag.getAbsoluteFile().toString(), "has no mark");
            createFileMark(aPid);
        }

        return rIsMarked;
    }

    public static byte[] readFile(String fileName) {
        // Create a buffer and a stream to read with
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(BYTE_BUFFER_SIZE);
        byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
            int len = -1;
            // read returns -1 at end of file, which ends the loop. Any exception returns null, and
            // the stream is closed either way.
            while ((len = is.read(buffer)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
        } // ok to ignore
        catch (Exception e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteBuffer.toByteArray();
    }

    public static String readFile(String fileName, char endBit) {
        byte[] b = readFile(fileName);
        if (b == null) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Bytes are signed, so only endBit values 0 to 127 can match. With no match, the whole
            // content is decoded with the default charset.
            if (endBit == b[i]) {
                return new String(b, 0, i);
            }
        }
        return new String(b);
    }

}
