// Stand-in for the Tencent crash-report SDK (not served): told when a crash is handled.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    byte[] getCrashExtraData(boolean isNative, String errorType, String errorMessage, String stackTrace, int pid,
            long processExitTime);

    String getCrashExtraMessage(boolean isNative, String errorType, String errorMessage, String stackTrace, int pid,
            long processExitTime);

    void onCrashHandleStart(boolean isNative);

    boolean onCrashHandleEnd(boolean isNative);

    boolean onCrashSaving(boolean isNative, String errorType, String errorMessage, String stackTrace, int pid,
            long processExitTime, String sdkVersion, String sdkId, String userId);
}
