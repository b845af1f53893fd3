/*
 * Holds one shared set of logging settings in an eagerly created static instance: a root log
 * directory, a debug switch, two filter-log flags and a list of tags. Callers set the root path
 * first; the path getters then derive the App and Crash subdirectories from it, returning an empty
 * string until it is set.
 */
package com.syvetix;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 存放基础信息
 */
public class DebugInfoItem implements Serializable
{
    private static DebugInfoItem mInstance=new DebugInfoItem();

    private static final String AppLogDirName="App";
    private static final String CrashLogDirName="Crash";

    private String rootLogPath="";
    private boolean bDebug=true; //是否开启debug开关
    private boolean bWriteSysFilterLog=false; //是否写入过滤日志
    private boolean bWriteUserFilterLog=false;
    private List<String> mTags=new ArrayList<>();

    private DebugInfoItem()
    {

    }

    public static DebugInfoItem getmInstance() {
        return mInstance;
    }

    public void setRootLogPath(String rootLogPath) {
        this.rootLogPath = rootLogPath;
    }

    public String getAppLogDirPath(){
        if(TextUtils.isEmpty(rootLogPath)){
            return "";
        }
        // Takes the last character of the root path so a separator is added only when missing,
        // e.g. "/sdcard/log" gives "/sdcard/log/App" and "/sdcard/log/" gives "/sdcard/log/App".
        String endChar=rootLogPath.length()==1?rootLogPath:rootLogPath.substring(rootLogPath.length()-1);
        if(endChar.contains(File.separator)){
            return rootLogPath+AppLogDirName;
        }else{
            return rootLogPath+File.separator+AppLogDirName;
        }
    }

    public String getCrashLogDirPath(){
        if(TextUtils.isEmpty(rootLogPath)){
            return "";
        }
        // Uses the same last-character check as the App path, so both folders sit side by side
        // under the root.
        String endChar=rootLogPath.length()==1?rootLogPath:rootLogPath.substring(rootLogPath.length()-1);
        if(endChar.contains(File.separator)){
            return rootLogPath+CrashLogDirName;
        }else{
            return rootLogPath+File.separator+CrashLogDirName;
        }
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public void setbDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public boolean isbWriteSysFilterLog() {
        return bWriteSysFilterLog;
    }

    public void setbWriteSysFilterLog(boolean bWriteSysFilterLog) {
        this.bWriteSysFilterLog = bWriteSysFilterLog;
    }

    public boolean isbWriteUserFilterLog() {
        return bWriteUserFilterLog;
    }

    public void setbWriteUserFilterLog(boolean bWriteUserFilterLog) {
        this.bWriteUserFilterLog = bWriteUserFilterLog;
    }

    public List<String> getmTags() {
        return mTags;
    }

    public void setmTags(List<String> mTags)
    {
        // Stores the caller's list as given, which may be null.
        this.mTags = mTags;
    }

    public void addLogTag(String tag)
    {
        // Rebuilds the list when setmTags was given null; duplicate tags are not filtered.
        if(mTags==null)
        {
            mTags=new ArrayList<>();
        }

        mTags.add(tag);
    }
}
