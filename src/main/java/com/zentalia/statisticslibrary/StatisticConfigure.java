/*
 * Collects app usage events and sends them to a statistics server, and uploads log files to Amazon
 * S3. init builds the single instance, which stores a device UUID in config and starts a timer:
 * the first tick runs after 10 s and later ticks every 15 minutes, each resending stored events
 * and re-registering the device. ReportRecord_now sends an event at once, storing it only if
 * sending fails; ReportRecord_delay stores events and sends them as one batch once 50 are stored.
 * The server's registration reply sets isCollect, which gates both event paths, and expired
 * credentials lead to reGetAwsMsg, which refreshes them and resends stored records. beginUpload
 * copies and encrypts a log file, zips it on a new thread and hands it to upload, which gets
 * temporary S3 credentials, sends the file and reports the result as an uploadLog event. All
 * working state is static and is set in init and the constructor, so init must run before any
 * other static method.
 */
package com.zentalia.statisticslibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EmailMsg;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.InitDeviceBean;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.bean.UploadLogData;
import com.zentalia.statisticslibrary.model.OnGetUpLoadMessageListener;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpEventListener;
import com.zentalia.statisticslibrary.model.OnUpEventsListener;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.StatisticsAESHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.StatisticsWiFiTools;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticConfigure {
    /**
     * Single instance, created once in init; the lifecycle callback reads it to send the
     * backgroundApp event.
     */
    private static StatisticConfigure instance = null;
    /**
     * Built in the constructor; device registration, event reports and upload credentials all go
     * through it, and reportrecords, reportRecord and upload skip the request while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static StatisticModel statisticModel;
    /**
     * Captured in the constructor; every config read and write, the lifecycle registration and the
     * S3 TransferUtility use it.
     */
    private static Application application;
    /**
     * Local store for unsent events and pending uploads; init creates a new one on every call,
     * even when the instance already exists.
     */
    private static StatisticsDBHelper statisticsDBHelper;
    /**
     * Sent with device registration and upload-credential requests, and used as a folder in the
     * log upload path; "unknow" when the lookup throws.
     */
    private static String appname;
    private static Gson gson;
    /**
     * Read only in the constructor, to take the version code.
     */
    private PackageInfo pi;
    /**
     * Set to 1 in the constructor and sent as a string in every event body and device
     * registration.
     */
    private static int formatVersion;
    private static String versionCode;
    private static final String TAG="StatisticConfigure";
    /**
     * Set true when a batch report starts and false when any batch callback returns;
     * ReportRecord_delay skips its 50-record check while it is true.
     */
    private static boolean isruning_reports;
    /**
     * Starts true and follows the collect value in the registration reply: 1 sets it true, any
     * other value sets it false. While false, ReportRecord_now and ReportRecord_delay neither
     * store nor send.
     */
    private static boolean isCollect=true;
    /**
     * Tags stored with each local record so queries can select immediate records apart from
     * buffered ones.
     */
    private static String report_type_now="now";
    private static String report_type_delay="delay";
    /**
     * True after the latest event came through ReportRecord_delay, false after ReportRecord_now;
     * reGetAwsMsg uses it to choose which stored records to resend.
     */
    private static boolean isCumulation;
    /**
     * Number of started but not yet stopped activities; a return to 0 means the app went to the
     * background.
     */
    private static int activityCount;
    /**
     * Sent inside each InitDeviceBean.
     */
    public static String sdkVersion="1.1";
    /**
     * Number of stored delayed records at which ReportRecord_delay sends them as one batch.
     */
    public static final int SAVE_COUNT=50;
    /**
     * 15 * 60 * 1000 = 900,000 ms, the 15-minute interval between timer ticks.
     */
    public static final long GET_FAIL_TIME=15*60*1000;
    /**
     * Private and reached only through init, so it runs at most once per process.
     */
    private StatisticConfigure(Application application) {
        this.application = application;
        statisticModel = new StatisticModel(application);
        gson = new Gson();
        PackageManager pm=application.getPackageManager();
        try {
            pi=pm.getPackageInfo(application.getPackageName(),PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        formatVersion=1;
        // Kept as a string because both InitDeviceBean constructors take it that way.
        versionCode=pi.versionCode+"";
        try {
            appname = ToolUtils.getLastPkgName(application);
        } catch (Exception e) {
            appname="unknow";
            e.printStackTrace();
        }
        Log.d(TAG, "appname=" + appname);
        // An empty stored UUID means the first launch: a new random hex value from
        // ToolUtils.randomHexString(16) is written and no openApp event is sent; later launches
        // send openApp here.
        String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        if (uuid.equals("")) {
            ToolUtils.WriteConfigData(application, "UUID_KEY", ToolUtils.randomHexString(16));//生成UUID

        } else {
            onAppStart();//启动时上报
        }
        // Registered after the UUID exists, so the backgroundApp event always has one to send.
        registerActivityLifecycleCallbacks();//注册生命周期回调
    }


    //获取资源文件的id
    public static int getResId(Application conText, String packgageName, String resName, String type) {
        // Resources.getIdentifier returns 0 when no resource matches the name, type and package.
        int resId = conText.getResources().getIdentifier(resName, type, packgageName);
        return resId;
    }

    /**
     * Repeat calls return the same instance, but the DB helper and the WiFi receiver registration
     * run again on each call.
     */
    public static StatisticConfigure init(Application application) {
        statisticsDBHelper = new StatisticsDBHelper(DBHelper.me(application));
        // Only the first call creates the instance and starts the timer; the first tick comes
        // after 10 * 1000 = 10,000 ms.
        if (instance == null) {
            instance = new StatisticConfigure(application);
            TimerHandler.postDelayed(myTimerRun, 10 * 1000);
        }
        if (application!=null) {
            StatisticsWiFiTools.getInstance().registerWiFiReceiver(application);
        }
        return instance;
    }

    /**
     * Registers this device and its device list with the server, skipping the request when nothing
     * changed since the last registration and ToolUtils.isExpire is false. The config key
     * DEVICELIST holds the last list sent: "null" for none, the JSON array otherwise, and the
     * default "no" when nothing was ever sent. Error and exception paths reset it to "", which
     * matches neither form, so the next timer tick sends again.
     */
    public static void initAppByDevices(String[] devices) {
        try {
            String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
            boolean expire = ToolUtils.isExpire(application);
            InitDeviceBean initDeviceBean;
            if (devices == null) {
                // A null list is skipped only when the last registration also had no devices; the
                // default "no" never equals "null", so the first call always sends.
                if (ToolUtils.ReadConfigStringData(application, "DEVICELIST", "no").equals("null") && (!expire)) {
                    LogUtils.d(TAG,"initAppByDevices  两次都是无设备不需要执行");
                    return;
                }
                initDeviceBean = new InitDeviceBean("android", versionCode, appname, Build.VERSION.RELEASE, Build.MODEL, uuid, formatVersion,sdkVersion);
                // Written before the reply arrives; the error callbacks below overwrite it so a
                // failed registration is not treated as done.
                ToolUtils.WriteConfigData(application, "DEVICELIST","null");
            } else {
                // Example: {"a","b"} becomes ["a","b"]; if DEVICELIST already holds exactly that
                // string and the data has not expired, the method returns without a request.
                String devicelist = gson.toJson(devices);
                if (devicelist.equals( ToolUtils.ReadConfigStringData(application, "DEVICELIST","no")) && (!expire)) {
                    LogUtils.d(TAG,"initAppByDevices  设备重复了不用执行");
                    return;
                }
                initDeviceBean = new InitDeviceBean("android", versionCode, appname, Build.VERSION.RELEASE, Build.MODEL, uuid, devices, formatVersion,sdkVersion);
                ToolUtils.WriteConfigData(application, "DEVICELIST",devicelist);
            }
            String deviceJson = gson.toJson(initDeviceBean);
            LogUtils.d(TAG, "jsonjson=" + deviceJson);
            statisticModel.initDevice(appname, deviceJson, uuid, new OnUpDeviceListener() {
                @Override
                public void onSuccess(DeviceBackData deviceBackData) {
                    try {
                        // Only a reply whose message contains "success" and has a data block
                        // changes isCollect or the saved server data.
                        if (deviceBackData != null && deviceBackData.getMessage() != null && deviceBackData.getMessage().contains("success")) {
                            DeviceBackData.ApiBean.DataBean data = deviceBackData.getApi().getData();
                            if (data!=null) {
                                if (data.getXZentaliaCollect()==1){
                                    isCollect=true;
                                }else {
                                    isCollect=false;
                                }
                                // Stores the reply data through ToolUtils.SaveAwsMsg for later
                                // requests.
                                ToolUtils.SaveAwsMsg(application, deviceBackData.getApi().getData());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed reply clears the stored list so the same registration is
                        // sent again on the next tick.
                        ToolUtils.WriteConfigData(application, "DEVICELIST", "");
                    }
                }


                @Override
                public void onError(String errorMsg) {
                    // Clearing the stored list makes the next initAppByDevices call resend instead
                    // of treating the list as unchanged.
                    ToolUtils.WriteConfigData(application, "DEVICELIST", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called when the server reports expired credentials; it registers again to fetch new data,
     * then resends stored events. The device list comes from config key DEVICELIST_KEY: an empty
     * value sends a registration without devices, otherwise it is parsed as a JSON string array.
     */
    public static void reGetAwsMsg(Object object) {
        try {
            String uuid= ToolUtils.ReadConfigStringData(application, "UUID_KEY","");
            InitDeviceBean initDeviceBean;
            if (ToolUtils.ReadConfigStringData(application, "DEVICELIST_KEY","").equals("")){
                initDeviceBean=new InitDeviceBean("android",versionCode,appname,Build.VERSION.RELEASE,Build.MODEL,uuid,formatVersion,sdkVersion);
            }else {
                String devicelist=ToolUtils.ReadConfigStringData(application,"DEVICELIST_KEY","");
                String[] strings=gson.fromJson(devicelist,new TypeToken<String[]>(){}.getType());
                initDeviceBean = new InitDeviceBean("android", versionCode, appname, Build.VERSION.RELEASE, Build.MODEL, uuid, strings, formatVersion,sdkVersion);
            }
            String json=gson.toJson(initDeviceBean);
            statisticModel.initDevice(appname, json, uuid, new OnUpDeviceListener() {
                @Override
                public void onSuccess(DeviceBackData data) {
                    try {
                        if (data!=null && data.getMessage()!=null && data.getMessage().contains("success")){
                            DeviceBackData.ApiBean.DataBean data1=data.getApi().getData();
                            if (data1!=null) {
                                if (data1.getXZentaliaCollect()==1){
                                    isCollect=true;
                                }else {
                                    isCollect=false;
                                }
                                ToolUtils.SaveAwsMsg(application,data.getApi().getData());
                                //获取到服务器数据后要马上上报一次
                                if (isCumulation) {
                                    //补发累计上报记录
                                    reportrecords(statisticsDBHelper.queryAllLocalEventData(report_type_delay));
                                } else {
                                    List<LocalEventData> localEventDatas = statisticsDBHelper.queryAllLocalEventData(report_type_now);
                                    // Example: three stored immediate records go as one batch, one
                                    // record goes through reportRecord alone, and zero sends
                                    // nothing.
                                    if (localEventDatas.size()>1) {
                                        reportrecords(localEventDatas);
                                    } else if (localEventDatas.size()==1) {
                                        reportRecord(localEventDatas.get(0));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 定时上报埋点数据
     */
    private static Handler TimerHandler = new Handler();
    /**
     * Each tick first resends stored events and pending uploads, then re-registers the device with
     * the list from DEVICELIST_KEY. TimerHandler uses the no-argument Handler constructor, so
     * ticks run on the Looper of the thread that first loaded this class.
     */
    private static Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            try {
                getFaliReport();
                // An empty value leads to a registration without devices; otherwise the stored
                // JSON array is parsed back to String[].
                String deviceList = ToolUtils.ReadConfigStringData(application, "DEVICELIST_KEY", "");
                if (deviceList.equals("")) {
                    initAppByDevices(null);
                } else {
                    String devices[] = gson.fromJson(deviceList, new TypeToken<String[]>() {
                    }.getType());
                    initAppByDevices(devices);
                }
            } catch (Exception e) {
                // Exceptions are caught so the reschedule below still runs and the timer never
                // stops.
                e.printStackTrace();
            }
            // Reschedules itself 15 minutes later; this repost is the only thing that keeps the
            // timer running.
            TimerHandler.postDelayed(this, GET_FAIL_TIME);
        }

    };

    /**
     * 监听app启动关闭
     */
    private void registerActivityLifecycleCallbacks() {
        // Nothing is registered when application is null, so openApp may still be sent but
        // backgroundApp never is.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Counts started activities so the app is seen as backgrounded only when the
                    // last one stops.
                    activityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    // Moving between activities keeps the count above 0, because the next one
                    // starts before the previous one stops, so backgroundApp goes out only when no
                    // activity is visible.
                    if (activityCount == 0 && instance != null) {
                        instance.onAppStop();//关闭时上报
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogUtils.i("WIFIRECEIVER",activityCount+"=activityCount");
                    // With no started activity left when one is destroyed, the WiFi receiver
                    // registered in init is removed; exceptions from that call are caught and
                    // logged.
                    if(activityCount==0){
                        LogUtils.i("WIFIRECEIVER","退出了");
                        try {
                            StatisticsWiFiTools.getInstance().unRegisterWiFiReceiver(application);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * 启动app时上报打开方式
     * 每次打开app立即上报
     */
    private void onAppStart() {
        // Sent at once and without data; it is skipped while isCollect is false.
        ReportRecord_now("openApp", null);
    }

    /**
     * 关闭app时上报关闭方式
     * 每次关闭app立即上报
     */
    private void onAppStop() {
        // Called from the lifecycle callback when the started-activity count drops to 0.
        ReportRecord_now("backgroundApp", null);
    }
    /************************************************************************************/
    /**                                  累计上报                                                                                 */
    /**               ps:事件记录本地保存，满50条上报一次                                                          */
    /***********************************************************************************/
    public static void ReportRecord_delay(String action, Map<String, String> data) {
        // Builds the event body (formatVersion, uuid, origin, currentTime, action and an optional
        // data map), stores it as JSON tagged delay with the current time in milliseconds as
        // report_date, and marks the buffered path as last used. Rows leave the store only after a
        // successful batch, so a failed batch stays stored for the next call or timer tick.
        try {
            String uuid= ToolUtils.ReadConfigStringData(application,"UUID_KEY","");
            if(isCollect){
                isCumulation=true;
                LocalEventData localEventData=new LocalEventData();
                Map<String,Object> body=new HashMap<>();
                body.put("formatVersion",formatVersion+"");
                body.put("uuid",uuid);
                body.put("origin", "android");
                body.put("currentTime",ToolUtils.getNowTime());
                body.put("action",action);
                if(data!=null){
                    body.put("data",data);
                }
                String json=gson.toJson(body);
                localEventData.setReport_content(json);
                localEventData.setReport_type(report_type_delay);
                localEventData.setReport_date(""+System.currentTimeMillis());
                statisticsDBHelper.addLocalEventData(localEventData);
                if (!isruning_reports) {
                    List<LocalEventData> list = statisticsDBHelper.queryAllLocalEventData(report_type_delay);
                    //如果本地保存50条就会自动上传
                    if (list.size() >= SAVE_COUNT) {
                        StatisticConfigure.reportrecords(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /************************************************************************************/
    /**                                  即时上报                                                                                 */
    /***********************************************************************************/
    /**
     * 此方法记录即时事件上报
     * @param action 事件名称
     * @param data 如果参数多可以表现在map
     */
    public static void ReportRecord_now(String action, Map<String, String> data) {
        // Builds the same body as ReportRecord_delay, tags it now and sends it at once without
        // storing it first; reportRecord stores it only when sending fails or credentials have
        // expired. Marks the immediate path as last used for reGetAwsMsg.
        try {
            if(isCollect){
                LocalEventData localEventData = new LocalEventData();
                isCumulation=false;
                Map<String, Object> body = new HashMap<>();
                body.put("formatVersion", formatVersion + "");
                body.put("uuid", ToolUtils.ReadConfigStringData(application, "UUID_KEY", ""));
                body.put("origin", "android");
                body.put("currentTime", ToolUtils.getNowTime());
                body.put("action", action);
                if (data != null) {
                    body.put("data", data);
                }
                String json = gson.toJson(body);
                localEventData.setReport_content(json);
                localEventData.setReport_type(report_type_now);
                localEventData.setReport_date("" + System.currentTimeMillis());
                reportRecord(localEventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report_content of every record in one request. Success removes each record from
     * the store by its report_date, expiry triggers reGetAwsMsg, and every callback clears the
     * running flag.
     */
    public static void reportrecords(final List<LocalEventData> localEventDatas) {
            isruning_reports=true;
            List<String> jsons=getSaveJsonsByLocalEvent(localEventDatas);
            if (statisticModel!=null) {
                statisticModel.reportEvents(jsons, new OnUpEventsListener() {
                    @Override
                    public void onSuccess(EventBackData data) {
                        LogUtils.d(TAG, "success");
                        for (final LocalEventData localEventData : localEventDatas) {
                            LogUtils.d("KKLLKKL", "localEventData.getReport_date()2=" + localEventData.getReport_date() + "content2=" + localEventData.getReport_content());
                            // Removal is keyed on report_date, the millisecond timestamp string
                            // set when the event was built.
                            statisticsDBHelper.removeLocalEventData(localEventData.getReport_date());
                        }
                        isruning_reports=false;
                    }

                    @Override
                    public void onExpire(List<String> expireMsg) {
                        reGetAwsMsg(expireMsg);
                        isruning_reports=false;
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtils.d(TAG, "errorMsg");
                        isruning_reports=false;
                    }
                });
            }
    }
    /**
     * Sends one event. Success removes any stored copy by report_date, which matters when the
     * record came from the store; an error stores it so the timer tick or reGetAwsMsg resends it
     * later.
     */
    private static void reportRecord(final LocalEventData localEventData) {
        if (statisticModel!=null) {
            statisticModel.reportEvent(localEventData.getReport_content(), new OnUpEventListener() {
                @Override
                public void onSuccess(EventBackData data) {
                    statisticsDBHelper.removeLocalEventData(localEventData.getReport_date());
                    LogUtils.d(TAG, "success");
                }

                @Override
                public void onError(String errorMsg) {
                    statisticsDBHelper.addLocalEventData(localEventData);
                    LogUtils.d(TAG, "error");
                }

                @Override
                public void onExpire(String expireMsg) {
                    // An expired token triggers reGetAwsMsg. After new credentials arrive, that
                    // method resends the events stored locally, so this event is stored first.
                    statisticsDBHelper.addLocalEventData(localEventData);
                    reGetAwsMsg(expireMsg);
                }
            });
        }
    }

    /**
     * Keeps the order of the input; an empty list gives an empty list.
     */
    private static List<String> getSaveJsonsByLocalEvent(List<LocalEventData> localEventDatas) {
        List<String> jsons = new ArrayList<>();
        for (int i = 0; i < localEventDatas.size(); i++) {
            jsons.add(localEventDatas.get(i).getReport_content());
        }
        return jsons;
    }
    /************************************************************************************/
    /**
     *                                  上传日志
     * params 中的键：
     * "FILE_PATH" 上传文件的地址，必填
     * "logType" 上传文件的分类
     * "uuid" 设备的uuid
     * "EMAIL_MSG" 邮件内容，可不填
     * 上传成功后 onSuccess 返回 confirmationId，失败时 onFaile 返回异常信息
     */
    public static void beginUpload(Map<String, String> params, final OnUpLoadLogListener onUpListener) {
        // The confirmationID is written into the caller's map before it is serialized, so the
        // upload request and the email metadata carry the same value. Copy and encryption run on
        // the calling thread; zipping and upload run on a new thread.
        try {
            final UploadLogData uploadLogData = new UploadLogData();
            // Math.random() is in [0, 1), so the cast gives 1 to 65535 and the hex text runs from
            // "1" to "ffff"; for example 6699 becomes "1a2b".
            params.put("confirmationID", Integer.toHexString((int)(1.0 + Math.random() * 65535.0)));
            uploadLogData.setUpload_params(gson.toJson(params));
            if (params.get("FILE_PATH") != null && !params.get("FILE_PATH").equals("")) {
                // Example: appname "app", uuid "u1", logType "t" and time 1000 give
                // AppDir/app/S3Logs/u1/t/1000, with the timestamp keeping each upload in its own
                // folder.
                final String fileLogPath = Constants.AppDir + File.separator + appname + File.separator + "S3Logs" + File.separator + params.get("uuid") + File.separator + params.get("logType") + File.separator + System.currentTimeMillis();

                final String zipPath = fileLogPath + File.separator + "zip" + File.separator + "log.zip";
                final String newFilePath = fileLogPath + File.separator + "encrypt" + File.separator;//加密后的log文件夹
                // The copy goes into the encrypt folder, and encryption works on those copied
                // files.
                boolean isCopy = ToolUtils.copy(params.get("FILE_PATH"), newFilePath);
                if (isCopy) {//复制文件
                    StatisticsAESHelper statisticsAESHelper = new StatisticsAESHelper();//加密复制文件
                    try {
                        statisticsAESHelper.encrypt(newFilePath);//加密
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Encryption failure is reported, and nothing is zipped or uploaded.
                        onUpListener.onFaile(new Exception("文件加密失败"));
                        return;
                    }
                    // Upload starts only when makeZIP returns true; an exception while zipping
                    // reaches the caller as onFaile.
                    Runnable run=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (ToolUtils.makeZIP(newFilePath, zipPath)) {
                                    uploadLogData.setUpload_file_path(zipPath);
                                    // times 0 marks the first attempt, which allows one retry and
                                    // email metadata.
                                    upload( uploadLogData, onUpListener, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onUpListener.onFaile(new Exception("文件压缩失败1"));
                            }
                        }
                    };
                    Thread thread=new Thread(run);
                    thread.start();

                }
            } else {
                onUpListener.onFaile(new Exception("上传文件路径不能为空！"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the zip at the path in uploadLogData; times is 0 on a first attempt and 1 on the
     * single retry. It first asks the server for an upload message carrying temporary credentials,
     * the bucket and the object key, then sends the file with TransferUtility and reports the
     * outcome as an uploadLog event.
     */
    public static void upload(final UploadLogData uploadLogData,final OnUpLoadLogListener onUpListener,final int times){
        final String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        if (statisticModel!=null) {
            if (appname==null){
                appname="unknow";
            }
            statisticModel.getUpMessage(appname, uploadLogData.getUpload_params(), uuid, new OnGetUpLoadMessageListener() {
                        @Override
                        public void onSuccess(final UpLoadMessage upLoadMessage) {
                            try {
                                // The three values are passed as access key, secret key and
                                // session token, in the order BasicSessionCredentials takes them.
                                BasicSessionCredentials credentialsProvider = new BasicSessionCredentials(upLoadMessage.getApi().getData().getId(), upLoadMessage.getApi().getData().getCert(), upLoadMessage.getApi().getData().getToken());
                                AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);//初始化
                                TransferUtility transferUtility = new TransferUtility(s3, application);//初始化
                                TransferObserver observer;
                                final File file = new File(uploadLogData.getUpload_file_path());
                                LogUtils.e(TAG,"----file.exists()----"+file.exists());
                                LogUtils.e(TAG,"----getUpload_file_path----"+uploadLogData.getUpload_file_path());

                                // A missing path or a directory fails at once and is reported with
                                // result "0".
                                if (file.exists()&&file.isFile()) {
                                    LogUtils.e(TAG,"----getUpload_file_path----"+uploadLogData.getUpload_file_path());
                                    final Map<String, String> MapParams = gson.fromJson(uploadLogData.getUpload_params(), new TypeToken<Map<String, String>>() {
                                    }.getType());
                                    // Email metadata goes only with a first attempt that has
                                    // EMAIL_MSG; a retry sends the bare file.
                                    if (MapParams.get("EMAIL_MSG") != null && times!=1) {
                                        try {
                                            ObjectMetadata metadata=convertEmailMsg(upLoadMessage, MapParams.get("confirmationID"), MapParams.get("EMAIL_MSG"));
                                            observer = transferUtility.upload(
                                                    upLoadMessage.getApi().getData().getBucketName(),     /* The bucket to upload to */
                                                    upLoadMessage.getApi().getData().getFileKey(),    /* The key for the uploaded object */
                                                    file,       /* The file where the data to upload exists */
                                                    metadata /* The email content */
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The caller gets onFaile here, yet the file still
                                            // uploads without metadata, so onSuccess can follow
                                            // later for the same upload.
                                            onUpListener.onFaile(new Exception("邮件内容格式有问题"));
                                            observer = transferUtility.upload(
                                                    upLoadMessage.getApi().getData().getBucketName(),     /* The bucket to upload to */
                                                    upLoadMessage.getApi().getData().getFileKey(),    /* The key for the uploaded object */
                                                    file       /* The file where the data to upload exists */
                                            );
                                        }
                                    } else {
                                        observer = transferUtility.upload(
                                                upLoadMessage.getApi().getData().getBucketName(),     /* The bucket to upload to */
                                                upLoadMessage.getApi().getData().getFileKey(),    /* The key for the uploaded object */
                                                file       /* The file where the data to upload exists */
                                        );
                                    }
                                    LogUtils.e(TAG,"----file----"+uploadLogData.getUpload_file_path());
                                    observer.setTransferListener(new TransferListener() {
                                        @Override
                                        public void onStateChanged(int id, TransferState state) {
                                            LogUtils.e(TAG,"--onStateChanged---state--"+state);
                                            // COMPLETED reports "1", deletes the zip, removes any
                                            // pending record stored under this file path and
                                            // returns the confirmationID to the caller.
                                            if (TransferState.COMPLETED == state) {
                                                //上传成功后返回
                                                reportUploadLogs("1", upLoadMessage.getApi().getData().getFileKey());
                                                file.delete();
                                                statisticsDBHelper.removeUploadData(uploadLogData.getUpload_file_path());//删除本地数据
                                                onUpListener.onSuccess(MapParams.get("confirmationID"));
                                            } else if (TransferState.FAILED == state) {
                                                onUpListener.onFaile(new Exception("log文件上传失败failed"));
                                                reportUploadLogs("0", upLoadMessage.getApi().getData().getFileKey());
                                                statisticsDBHelper.addUploadData(uploadLogData);
                                                if (times!=1) {
                                                    upload(uploadLogData,onUpListener,1);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                        }

                                        @Override
                                        public void onError(int id, Exception ex) {
                                            ex.printStackTrace();
                                            // The caller receives two onFaile calls here, first
                                            // the transfer exception and then a generic one.
                                            onUpListener.onFaile(ex);
                                            onUpListener.onFaile(new Exception("log文件上传失败error"));
                                            reportUploadLogs("0", upLoadMessage.getApi().getData().getFileKey());
                                        }
                                    });
                                } else {
                                    //文件不存在
                                    onUpListener.onFaile(new Exception("log文件找不到"));
                                    reportUploadLogs("0", upLoadMessage.getApi().getData().getFileKey());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while setting up the transfer, such as a missing
                                // field in the upload message, is passed to the caller.
                                onUpListener.onFaile(e);

                            }
                        }

                        @Override
                        public void onFaile(Exception e) {
                            // A failure to get credentials reaches the caller only; no uploadLog
                            // event is sent and nothing is stored for retry.
                            onUpListener.onFaile(e);
                        }
                    }

            );
        }

    }

    /**
     * Builds S3 user metadata from the email message. The metadata key names come from the
     * server's S3 metadata list: index 0 for content, 1 for subject and 2 for recipients. A JSON
     * parse error returns null; other exceptions go to the caller.
     */
    private static ObjectMetadata convertEmailMsg(UpLoadMessage upLoadMessage, String confirmationId, String emailmsg) {
        ObjectMetadata objectMetadata=null;
        try {
            Map<String, String> metadata=new HashMap<>();
            objectMetadata = new ObjectMetadata();
            String content=upLoadMessage.getApi().getData().getS3Metadata().get(0);
            String subject=upLoadMessage.getApi().getData().getS3Metadata().get(1);
            String mail2group=upLoadMessage.getApi().getData().getS3Metadata().get(2);
            // The "json=" prefix is removed before the rest is parsed as an EmailMsg.
            String contentJsonStr = emailmsg.replace("json=", "");
            EmailMsg emailMsg = gson.fromJson(contentJsonStr, EmailMsg.class);
            for (int i=0;i<emailMsg.getParameter().size();i++){
                EmailMsg.ParameterBean parameterBean=emailMsg.getParameter().get(i);
                if (parameterBean.getName().equals("content")){
                    // Example: id "1a2b" and content "hi" give
                    // "ConfirmationID:1a2b\n\nhi\n\n\nDownloadUri:|downloadUrl|" before encoding.
                    StringBuilder data =new StringBuilder("ConfirmationID:"+confirmationId+"\n\n");
                    String stringPlus = parameterBean.getValue()+"\n\n";
                    data.append(stringPlus);
                    String DownloadUri="|downloadUrl|";//下载地址占位符
                    data.append("\nDownloadUri:").append(DownloadUri);
                    // Base64 with NO_WRAP keeps the encoded value on a single line.
                    metadata.put(content,android.util.Base64.encodeToString((data).toString().getBytes(),android.util.Base64.NO_WRAP));//编码邮件的所有内容包括downloadurl
                }
                if (parameterBean.getName().equals("subject")){
                    metadata.put(subject,android.util.Base64.encodeToString(parameterBean.getValue().toString().getBytes(),android.util.Base64.NO_WRAP));
                }
                // An empty recipients value adds no metadata key.
                if (parameterBean.getName().equals("recipients")&&!parameterBean.getValue().equals("")){
                    metadata.put(mail2group,android.util.Base64.encodeToString(parameterBean.getValue().toString().getBytes(),android.util.Base64.NO_WRAP));
                }



            }
            objectMetadata.setUserMetadata(metadata);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            objectMetadata=null;
        }
        return objectMetadata;
    }

    /**
     * result is "1" after a completed transfer and "0" after a failure; the event goes through
     * ReportRecord_now, so it is dropped while isCollect is false.
     */
    private static void reportUploadLogs(String result, String fileKey) {
        String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        Map<String, String> data = new HashMap<>();
        data.put("uuid", uuid);
        data.put("fileKey", fileKey);
        data.put("result", result);
        ReportRecord_now("uploadLog", data);
    }
    /************************************************************/
    /*                       补报本地未上报的数据                                              */
    /***********************************************************/
    public static void getFaliReport(){
        // Runs at each timer tick. Stored immediate and buffered records go as two separate
        // batches without checking the running flag, and each pending upload is retried with times
        // 0 and a listener that ignores the result.
        LogUtils.d(TAG, "getFaliReport");
        List<LocalEventData> localEventDatas_now = statisticsDBHelper.queryAllLocalEventData(report_type_now);
        List<LocalEventData> localEventDatas_del = statisticsDBHelper.queryAllLocalEventData(report_type_delay);
        List<UploadLogData> uploadDatas=statisticsDBHelper.queryAllUploadData();
        if (localEventDatas_now.size() > 0) {
            StatisticConfigure.reportrecords(localEventDatas_now);
        }
        if (localEventDatas_del.size() > 0) {
            StatisticConfigure.reportrecords(localEventDatas_del);
        }
        for (int i = 0; i < uploadDatas.size(); i++) {
            StatisticConfigure.upload(uploadDatas.get(i), new OnUpLoadLogListener() {
                @Override
                public void onSuccess(String confirmationId) {
                }

                @Override
                public void onFaile(Exception e) {
                }
            },0);
        }
    }
}
