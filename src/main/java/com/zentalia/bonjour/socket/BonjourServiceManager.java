/*
 * Finds devices that advertise one DNS-SD service type and reports each one to the registered
 * callback, lookup and lost listeners. A browse feeds serviceFound, which uses a cached database
 * record when allowed and otherwise resolves the service, then queries its host address. From
 * there the device is either reported at once or reported only after a long-lived socket connects,
 * as chosen by the static BonjourConfig flags. Browsing can be paused and resumed by background,
 * foreground and Wi-Fi events. DeviceStore keeps the devices known before a pause, and on resume
 * each one is either seen again or reported lost.
 */
package com.zentalia.bonjour.socket;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;
import com.zentalia.bonjour.config.BonjourConfig;
import com.zentalia.bonjour.db.DeviceDatabase;
import com.zentalia.bonjour.log.Logger2;
import com.zentalia.bonjour.model.ServiceInfo;
import com.zentalia.bonjour.model.ServiceInfo.ServiceInfoBuilder;
import com.zentalia.bonjour.store.ConnectionStore;
import com.zentalia.bonjour.store.DeviceStore;
import com.zentalia.bonjour.store.LostServiceTimer;
import com.zentalia.bonjour.wifi.WifiReceiver;
import com.zentalia.bonjour.wifi.WifiStateListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the WifiStateListener for the WifiReceiver it registers in start, so a Wi-Fi drop pauses
 * browsing in the same way as going to the background.
 */
public class BonjourServiceManager implements WifiStateListener {

  private DNSSD dnssd;
  /**
   * Handle of the active browse; the start paths refuse to browse again while it is set or running
   * is true.
   */
  private DNSSDService browseService;

  /**
   * Maps a service name to the uuid from its TXT record, or an empty string when there is none, so
   * that a later serviceLost event, which carries no TXT data, can still report the uuid.
   */
  private Map<String, String> uuidByName = new HashMap();
  private Map<String, ServiceInfo> devicesByName = new HashMap();

  /**
   * Every listener checks this flag, so results that arrive after stopBrowsing cleared it are
   * dropped instead of re-adding devices.
   */
  private boolean running = false;
  private String serviceType = "_zentalia._tcp";
  /**
   * The no-argument Handler binds to the looper of the thread that builds the manager, so the
   * delayed lost events run on that thread.
   */
  private Handler handler = new Handler();
  private Application application;
  private DeviceCallback callback;
  private KnownDeviceLookup listener;
  private ServiceLostListener lostListener;
  private DeviceDatabase database;

  private LostServiceTimer lostServiceTimer;

  /**
   * 1 means foreground and 0 means background; Wi-Fi events are ignored while it is 0.
   */
  private int foreground = 1;
  BroadcastReceiver wifiReceiver;
  /**
   * 1 means connected and 0 means disconnected. It starts at 1, so a first "connected" broadcast
   * after registering is treated as a repeat and ignored.
   */
  private int wifiConnected = 1;

  /**
   * Requires the Application context because the Wi-Fi receiver is later registered on it; any
   * other context throws IllegalArgumentException.
   */
  public BonjourServiceManager(Context context, DeviceCallback callback) {
    if (context == null || !(context instanceof Application)) {
      throw new IllegalArgumentException("Context must be your ApplicationContext");
    }
    this.application = (Application) context;
    this.callback = callback;
    // One specific brand and model uses the library's embedded daemon; every other device binds to
    // the bindable one.
    if (Build.BRAND.equals("samsung") && Build.MODEL.equals("SM-C7100")) {
      dnssd = new DNSSDEmbedded(context, 0L);
    } else {
      dnssd = new DNSSDBindable(context);
    }
    // The database exists only when databaseCache is on at construction time; handleFound and
    // queryRecord use it under the same flag.
    if (BonjourConfig.databaseCache) {
      database = new DeviceDatabase(context);
    }
  }

  public void setLogListener(Logger2.LogListener logListener) {
    Logger2.setLogListener(logListener);
  }

  /**
   * Does nothing while a browse is already active; otherwise it replaces the default service type,
   * starts browsing and then registers the Wi-Fi receiver.
   */
  public void start(final String serviceType) {
    if (dnssd == null || browseService != null || running) {
      return;
    }
    this.serviceType = serviceType;
    Logger2.log("LPServiceManager", threadTag() + "start...");
    browse("start ");
    registerWifiReceiver();
  }

  public void stop() {
    // Cleans up even when browsing was already paused by background or Wi-Fi loss; calling stop
    // twice is harmless.
    if (dnssd == null) {
      return;
    }
    Logger2.log("LPServiceManager", threadTag() + "stop...");
    if (browseService != null && running) {
      stopBrowsing();
    }
    // Only stop clears DeviceStore; the background and Wi-Fi pauses keep it so that the resume
    // paths can check those devices.
    this.devicesByName.clear();
    DeviceStore.clear();
    this.uuidByName.clear();
    if (BonjourConfig.longConnection) {
      ConnectionStore.clear();
    }
    unregisterWifiReceiver();
  }

  /**
   * running is cleared before the stop call, so listener callbacks still in flight are already
   * dropped.
   */
  private synchronized void stopBrowsing() {
    running = false;
    try {
      browseService.stop();
      browseService = null;
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.log("LPServiceManager", threadTag() + "stop Exception:" + e.getLocalizedMessage());
    }
  }

  /**
   * The tag travels through resolve, queryRecord, handleFound and connect. Only the resume tags "
   * foreground " and " wificonnected " make those steps ask the lost-service timer about recovery.
   */
  private synchronized void browse(final String tag) {
    running = true;
    try {
      browseService = dnssd.browse(serviceType, new BrowseListener() {
        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
          if (!running) {
            return;
          }
          // Uses contains rather than equals, so a regType that carries extra text around the
          // requested type still matches.
          if (!regType.contains(serviceType)) {
            return;
          }
          // Holds only the browse data at this point; host, port, uuid and address are added by
          // resolve and queryRecord.
          ServiceInfo builder = new ServiceInfoBuilder(flags, ifIndex, serviceName, regType, domain).build();
          Logger2.log("LPServiceManager", threadTag() + tag + hashCode() + " serviceFound: " + serviceName);
          devicesByName.put(serviceName, builder);
          if (BonjourConfig.databaseCache) {
            handleFound(tag, builder);
          } else {
            resolve(tag, builder);
          }
        }

        @Override
        public void serviceLost(DNSSDService browser, final int flags, final int ifIndex, final String serviceName, final String regType, final String domain) {
          if (BonjourConfig.ignoreByebye) {
            // ignore byebye
            Logger2.log("LPServiceManager", threadTag() + "ignore received byebye, return.");
            return;
          }
          if (!running) {
            return;
          }
          if (!regType.contains(serviceType)) {
            return;
          }
          // The work is deferred by 500 ms, and the uuid and Wi-Fi state are read when it runs. A
          // loss that coincides with a Wi-Fi drop inside that window is therefore skipped instead
          // of reported.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              String uuid = uuidByName.get(serviceName);
              ServiceInfo serviceBuilder = new ServiceInfoBuilder(flags, ifIndex, serviceName, regType, domain).uuid(uuid).build();
              if (BonjourConfig.wifiMonitor && wifiConnected == 0) {
                Logger2.log("LPServiceManager", threadTag() + "wifi disconnected, return... (serviceLost: " + serviceName + "   uuid:" + serviceBuilder.getUuid() + ")");
                return;
              }
              Logger2.log("LPServiceManager", threadTag() + "serviceLost: " + serviceName + "   uuid:" + serviceBuilder.getUuid());
              if (callback != null) callback.onServiceLost(serviceBuilder);
              if (lostListener != null) lostListener.onServiceLost(serviceBuilder);
              if (BonjourConfig.longConnection) {
                ConnectionStore.remove(serviceName);
              }
              DeviceStore.remove(serviceName);
              devicesByName.remove(serviceName);
            }
          }, 500);
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
          Logger2.log("LPServiceManager", threadTag() + "operationFailed errorCode:" + errorCode + "  " + service.toString());
        }
      });
    } catch (DNSSDException e) {
      e.printStackTrace();
      Logger2.log("LPServiceManager", threadTag() + "browse DNSSDException: " + e.getLocalizedMessage());
      running = false;
    }
  }

  /**
   * A database hit whose update time passes isFresh skips both resolve and the address query, and
   * the stored record is used as the found device; a miss goes through resolve.
   */
  private void handleFound(String tag, ServiceInfo builder) {
    ServiceInfo dbService = database.query(builder);
    if (dbService == null || !isFresh(dbService.getUpdateTime())) {
      resolve(tag, builder);
    } else {
      Logger2.log("LPServiceManager", threadTag() + "service from database: " + dbService.toString());
      // Stores the uuid here as well, because this path bypasses resolve, which is where
      // uuidByName is normally filled.
      uuidByName.put(dbService.getServiceName(), dbService.getUuid());
      if (BonjourConfig.longConnection) {
        //启动长连接，长连接成功后再回调
        connect(tag, dbService);
      } else {
        //短链接，认为已连成功
        if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
          if (lostServiceTimer != null) {
            ServiceInfo serviceInfo = lostServiceTimer.markFound(dbService);
            if (serviceInfo != null) {
              if (callback != null) {
                callback.onServiceRecovered(dbService);
              }
            }
          }
        }
        DeviceStore.put(dbService.getServiceName(), dbService);
        if (callback != null) {
          callback.onServiceFound(dbService);
        }
        if (listener != null) {
          listener.onServiceFound(dbService);
        }
      }
    }
  }

  /**
   * Each call gets its own listener with its own flag, so only the first result or failure of that
   * resolve is acted on and later ones are ignored.
   */
  private synchronized void resolve(final String tag, final ServiceInfo info) {
    if (dnssd == null || !running) {
      return;
    }
    try {
      dnssd.resolve(info.getFlags(), info.getIfIndex(), info.getServiceName(), info.getRegType(), info.getDomain(), new ResolveListener() {
        private AtomicBoolean resolved = new AtomicBoolean(false);

        @Override
        public void serviceResolved(DNSSDService dnssdService, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord) {
          if (resolved.compareAndSet(false, true)) {
            String uuid = "";
            // A missing TXT record or a missing uuid key leaves the uuid as an empty string rather
            // than null.
            if (txtRecord != null && txtRecord.containsKey("uuid")) {
              uuid = txtRecord.get("uuid");
            }
            uuidByName.put(info.getServiceName(), uuid);
            ServiceInfo resolvedInfo = new ServiceInfoBuilder(info)
                .fullName(fullName)
                .hostName(hostName)
                .port(port)
                .txtRecord(txtRecord)
                .uuid(uuid)
                .build();
            Logger2.log("LPServiceManager", threadTag() + tag + hashCode() + " serviceResolved: " + resolvedInfo.getServiceName() + " " + resolvedInfo.getPort() + " uuid:" + resolvedInfo.getUuid());
            // Resolve yields only a host name and port, so the address is fetched next with the
            // same tag.
            queryRecord(tag, resolvedInfo);
          }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
          if (resolved.compareAndSet(false, true)) {
            Logger2.log("LPServiceManager", threadTag() + "resolve operationFailed errorCode:" + errorCode + "  " + service.toString());
          }
        }
      });
    } catch (DNSSDException e) {
      e.printStackTrace();
      Logger2.log("LPServiceManager", threadTag() + "resolve Exception:" + e.getLocalizedMessage());
    }
  }

  private synchronized void queryRecord(final String tag, final ServiceInfo info) {
    // probe record - IP address
    if (dnssd == null || !running) {
      return;
    }
    info.getFlags();
    info.getRrtype();
    info.getRrclass();
    try {
      // Looks up the resolved host name's address record, as the existing comment notes, again
      // keeping only the first answer or failure.
      dnssd.queryRecord(0, info.getIfIndex(), info.getHostName(), 1, 1, new QueryListener() {
        private AtomicBoolean answered = new AtomicBoolean(false);

        @Override
        public void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
          if (answered.compareAndSet(false, true)) {
            String host = "";
            try {
              // rdata holds the raw address bytes; if they are not a valid address length, host
              // stays empty and the device is still reported.
              host = InetAddress.getByAddress(rdata).getHostAddress();
            } catch (UnknownHostException e) {
              e.printStackTrace();
              Logger2.log("LPServiceManager", threadTag() + tag + hashCode() + " getByAddress Exception: " + e.getLocalizedMessage());
            }
            ServiceInfoBuilder serviceInfoBuilder = new ServiceInfoBuilder(info);
            // Stamps the current time so that a saved record carries the age that isFresh is given
            // on the cached path.
            serviceInfoBuilder.fullName(fullName).rrtype(rrtype).rrclass(rrclass).rdata(rdata).ttl(ttl).ip(host).updateTime(new Date());
            ServiceInfo serviceInfo = serviceInfoBuilder.build();
            Logger2.log("LPServiceManager", threadTag() + tag + hashCode() + " queryAnswered: " + serviceInfo.getServiceName() + " " + serviceInfo.getPort() + " uuid:" + serviceInfo.getUuid() + " ip:" + serviceInfo.getIp());
            if (BonjourConfig.databaseCache) {
              database.save(serviceInfo);
            }
            if (BonjourConfig.longConnection) {
              //启动长连接，长连接成功后再回调
              connect(tag, serviceInfo);
            } else {
              //短链接，认为已连成功
              if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
                if (lostServiceTimer != null) {
                  ServiceInfo lostServiceInfo = lostServiceTimer.markFound(serviceInfo);
                  if (lostServiceInfo != null) {
                    if (callback != null) {
                      callback.onServiceRecovered(serviceInfo);
                    }
                  }
                }
              }
              DeviceStore.put(serviceInfo.getServiceName(), serviceInfo);
              if (callback != null) {
                callback.onServiceFound(serviceInfo);
              }
              if (listener != null) {
                listener.onServiceFound(serviceInfo);
              }
            }
          }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
          if (answered.compareAndSet(false, true)) {
            Logger2.log("LPServiceManager", threadTag() + "queryRecord operationFailed errorCode: " + errorCode + "  " + service.toString());
          }
        }
      });
    } catch (DNSSDException e) {
      e.printStackTrace();
      Logger2.log("LPServiceManager", threadTag() + "queryRecord Exception: " + e.getLocalizedMessage());
    }
  }

  /**
   * The device is reported found only in onConnected, not when connect is called, so a device that
   * never connects is never reported in long-connection mode.
   */
  private void connect(final String tag, final ServiceInfo info) {
    String host = info.getIp();
    final int port = info.getPort();
    final String key = host + ":" + port;
    UartClient connection = new UartClient(host, port, new HeartbeatListener() {

        @Override
        public void onError(Exception e, int code) {
          Logger2.log("LPServiceManager", threadTag() + info.getUuid() + " | " + key + " | uuid:" + info.getUuid() + " | error:" + code + " | " + e.getLocalizedMessage());
        }

        @Override
        public void onConnected(UartClient uartClient) {
          Logger2.log("LPServiceManager", threadTag() + key + " connectionSuccessful");
          //长连接持久化管理
          if (BonjourConfig.longConnection) {
            ConnectionStore.put(info.getServiceName(), uartClient);
          }
          DeviceStore.put(info.getServiceName(), info);
          if (callback != null) {
            callback.onServiceFound(info);
          }
          if (listener != null) {
            listener.onServiceFound(info);
          }
        }

        @Override
        public void onMessage(String s) {
          String parsedTime = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
        }

        @Override
        public void onHeartbeatTimeout() {
          // A heartbeat timeout does not remove the device here; it asks the daemon to recheck the
          // record, and any removal comes through serviceLost.
          Logger2.log("LPServiceManager", threadTag() + key + " heartbeatTimeout");
          reconfirm(info);
        }
    });
    connection.connect();
  }

  /**
   * Reuses the full name, record type, class and rdata captured by queryRecord or loaded from the
   * database for this device.
   */
  private synchronized void reconfirm(ServiceInfo info) {
    if (dnssd != null) {
      dnssd.reconfirmRecord(info.getFlags(), info.getIfIndex(), info.getFullName(), info.getRrtype(), info.getRrclass(), info.getRdata());
    }
  }

  /**
   * Called on resume, before browsing restarts, for every device still held in DeviceStore from
   * before the pause.
   */
  public void reconfirmAll() {
    List<ServiceInfo> serviceInfos = DeviceStore.getAll();
    if (serviceInfos == null || serviceInfos.size() <= 0) {
      return;
    }
    for (int i = 0; i < serviceInfos.size(); i++) {
      ServiceInfo info = serviceInfos.get(i);
      Logger2.log("LPServiceManager", threadTag() + "reconfirmRecord: " + info.getServiceName());
      reconfirm(info);
    }
  }

  private String threadTag() {
    return "(Thread ID:" + Thread.currentThread().getId() + ") ";
  }

  private boolean isFresh(Date date) {
    return true;
  }

  /**
   * The foreground flag is set before the guard, so Wi-Fi events see it even when browsing is
   * already running. Long-connection mode probes each stored device with a socket; otherwise a
   * 5-second lost check is scheduled and every record is reconfirmed, then browsing starts with
   * the foreground tag.
   */
  public void startForeground() {
    foreground = 1;
    if (dnssd == null || browseService != null || running) {
      return;
    }
    Logger2.log("LPServiceManager", threadTag() + "runningForeGround...");
    if (BonjourConfig.longConnection) {
      checkReady(" foreground ");
    } else {
      scheduleLostCheck(" foreground ");
      reconfirmAll();
    }
    browse(" foreground ");
  }

  /**
   * Keeps DeviceStore and uuidByName so that startForeground can check the same devices later.
   */
  public void enterBackground() {
    foreground = 0;
    if (dnssd == null || browseService == null || !running) {
      return;
    }
    Logger2.log("LPServiceManager", threadTag() + "runningBackGround...");
    stopBrowsing();
    devicesByName.clear();
    if (BonjourConfig.longConnection) {
      ConnectionStore.clear();
    }
  }

  /**
   * Any earlier timer is cancelled first. A snapshot of DeviceStore is handed to a new timer, and
   * devices passed to markFound during the next 5000 ms are treated as seen. When the task runs,
   * every device in getLostServices is reported lost and removed. If the store is empty, no timer
   * exists, so no recovered callbacks fire.
   */
  private void scheduleLostCheck(final String tag) {
    if (lostServiceTimer != null) {
      lostServiceTimer.cancel();
      lostServiceTimer = null;
    }
    List<ServiceInfo> serviceInfos = DeviceStore.getAll();
    if (serviceInfos != null && serviceInfos.size() > 0) {
      lostServiceTimer = new LostServiceTimer(serviceInfos);
      lostServiceTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          List<ServiceInfo> lostList = lostServiceTimer.getLostServices();
          if (lostList != null && lostList.size() > 0) {
            for (ServiceInfo lostInfo : lostList) {
              Logger2.log("LPServiceManager", threadTag() + lostInfo.getServiceName() + " lost before" + tag + "...");
              //告知服务lost
              if (callback != null) {
                callback.onServiceLost(lostInfo);
              }
              if (lostListener != null) {
                lostListener.onServiceLost(lostInfo);
              }
              DeviceStore.remove(lostInfo.getServiceName());
              devicesByName.remove(lostInfo.getServiceName());
            }
          } else {
            Logger2.log("LPServiceManager", threadTag()  + "No service lost before" + tag + "...");
          }
        }
      }, 5000);
    }
  }

  /**
   * Opens a test connection to the stored address of each known device. Success may report
   * recovery through the existing timer, and an error reports the device lost and removes it from
   * every store.
   */
  private void checkReady(final String tag) {
    List<ServiceInfo> serviceInfos = DeviceStore.getAll();
    if (serviceInfos == null) {
      return;
    }
    for (int i = 0; i < serviceInfos.size(); i++) {
      final ServiceInfo serviceInfo = serviceInfos.get(i);
      String host = serviceInfo.getIp();
      final int port = serviceInfo.getPort();
      final String key = host + ":" + port;
      LinkTestClient linkTestClient = new LinkTestClient(host, port, new LinkCallback() {
        @Override
        public void onConnected(LinkTestClient linkTestClient) {
          Logger2.log("LPServiceManager", threadTag()  + key + " " + tag + " service ready");
          if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
            if (lostServiceTimer != null) {
              ServiceInfo found = lostServiceTimer.markFound(serviceInfo);
              if (found != null) {
                if (callback != null) {
                  callback.onServiceRecovered(serviceInfo);
                }
              }
            }
          }
        }

        @Override
        public void onError(Exception e, int code) {
          String name = serviceInfo.getServiceName();
          Logger2.log("LPServiceManager", threadTag() + " " + tag + " serviceLost: " + name + " | " + key + " | uuid:" + serviceInfo.getUuid() + " | error:" + code + " | " + e.getLocalizedMessage());
          //告知服务lost
          if (callback != null) {
            callback.onServiceLost(serviceInfo);
          }
          if (lostListener != null) {
            lostListener.onServiceLost(serviceInfo);
          }
          if (BonjourConfig.longConnection) {
            ConnectionStore.remove(name);
          }
          DeviceStore.remove(name);
          devicesByName.remove(name);
        }
      });
      linkTestClient.connect();
    }
  }

  /**
   * The receiver is registered only when wifiMonitor is on; when it is off, Wi-Fi changes never
   * reach this manager.
   */
  private void registerWifiReceiver() {
    if (BonjourConfig.wifiMonitor) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
      filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      // The receiver is made on start when none is registered and dropped again on stop.
      if (wifiReceiver == null) {
        wifiReceiver = new WifiReceiver(this);
      }
      application.registerReceiver(wifiReceiver, filter);
    }
  }

  /**
   * Unregisters only the receiver this manager created, and clears it so that the next start
   * builds a new one.
   */
  private void unregisterWifiReceiver() {
    if (BonjourConfig.wifiMonitor && wifiReceiver != null) {
      application.unregisterReceiver(wifiReceiver);
      wifiReceiver = null;
    }
  }

  /**
   * Ignored in the background, because browsing is already paused there; the wifiConnected check
   * turns repeated broadcasts into a single pause.
   */
  @Override
  public void onWifiDisconnected() {
    if (foreground == 0) {
      Logger2.log("LPServiceManager", threadTag() + "app background Wi-Fi disconnected, return...");
      return;
    }
    if (wifiConnected == 0) {
      Logger2.log("LPServiceManager", threadTag() + "Wi-Fi already disconnected, return...");
      return;
    }
    wifiConnected = 0;
    Logger2.log("LPServiceManager", threadTag() + "Wi-Fi disconnected...");
    stopForWifi();
  }

  @Override
  public void onWifiConnected(String ssid) {
    if (foreground == 0) {
      Logger2.log("LPServiceManager", threadTag() + "app background Wi-Fi connected to " + ssid + ", return...");
      return;
    }
    if (wifiConnected == 1) {
      Logger2.log("LPServiceManager", threadTag() + "Wi-Fi already connected to " + ssid + ", return...");
      return;
    }
    wifiConnected = 1;
    Logger2.log("LPServiceManager", threadTag() + "Wi-Fi connected to " + ssid);
    startForWifi();
  }

  /**
   * Pauses like enterBackground but leaves the foreground flag alone, and keeps DeviceStore so
   * that startForWifi can check the devices again.
   */
  public void stopForWifi() {
    if (dnssd == null || browseService == null || !running) {
      return;
    }
    Logger2.log("LPServiceManager", threadTag() + "runningWifiDisconnected...");
    stopBrowsing();
    devicesByName.clear();
    if (BonjourConfig.longConnection) {
      ConnectionStore.clear();
    }
  }

  /**
   * The same resume sequence as startForeground, but with the " wificonnected " tag, so the log
   * lines and recovery checks name the cause.
   */
  public void startForWifi() {
    if (dnssd == null || browseService != null || running) {
      return;
    }
    Logger2.log("LPServiceManager", threadTag() + "runningWifiConnected...");
    if (BonjourConfig.longConnection) {
      checkReady(" wificonnected ");
    } else {
      scheduleLostCheck(" wificonnected ");
      reconfirmAll();
    }
    browse(" wificonnected ");
  }

  /**
   * Writes static flags, so the change applies to every manager and takes effect the next time
   * each flag is read; a null config leaves every flag unchanged.
   */
  public void applyConfig(BonjourConfig config) {
    if (config != null) {
      BonjourConfig.longConnection = config.isLongConnection();
      BonjourConfig.wifiMonitor = config.isWifiMonitor();
      BonjourConfig.databaseCache = config.isDatabaseCache();
      BonjourConfig.ignoreByebye = config.isIgnoreByebye();
    }
  }
}
