/*
 * Runs logcat as a child process on a named background thread and appends each output line to the
 * app log files through LogFileManager. The reader field doubles as the started flag, so repeated
 * start commands to the same instance start one capture. onDestroy kills the process and clears
 * both fields.
 */
package com.syvetix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvetix.b.LogFileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures the logcat lines of the followed tags into the app log files while it runs, when the
 * {@link DebugInfoItem} asks for the system log ({@code isbWriteSysFilterLog}). Started and stopped
 * by {@link DebugLog#startLogcat} and {@link DebugLog#stopLogcat}.
 */
public class LogCatService extends Service {

    private Process process;
    private Thread reader;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugInfoItem config = DebugLog.getConfig();
        if (reader == null && config != null && config.isbWriteSysFilterLog()
                && config.getAppLogDirPath().length() > 0) {
            startCapture(config);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void startCapture(DebugInfoItem config) {
        final List<String> command = new ArrayList<String>();
        command.add("logcat");
        command.add("-v");
        command.add("time");
        List<String> tags = config.getmTags();
        if (tags != null && !tags.isEmpty()) {
            for (String tag : tags) {
                // Each followed tag is logged at verbose and the trailing *:S silences every other
                // tag; with no tags no filter is added and all tags are captured.
                command.add(tag + ":V");
            }
            command.add("*:S");
        }
        final LogFileManager fileManager = new LogFileManager(config.getAppLogDirPath());
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // redirectErrorStream merges logcat's error output into the same stream, so
                    // its errors land in the log files too. process is set on the reader thread,
                    // so onDestroy sees it only once the thread has started it.
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips line ends, so one is added back to each line.
                        fileManager.writeLog(line + "\n");
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "LogCatService");
        reader.start();
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        reader = null;
        super.onDestroy();
    }
}
