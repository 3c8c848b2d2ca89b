/*
 * Initialises QySdk from the host's init config and records in a shared flag whether init
 * succeeded; every loader checks that flag before loading. The privacy callbacks read the config
 * each time the SDK asks, and the static dirichlet methods return fixed values.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.QyCustomMade;
import com.mcto.sspsdk.QySdk;
import com.mcto.sspsdk.QySdkConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

public class TapIQYManagerHolder implements AdapterInitializer {

  /**
   * Static and read by all loaders in the package; it keeps its previous value until the SDK calls
   * back, then becomes true on success and false on failure.
   */
  static AtomicBoolean initSuccess = new AtomicBoolean(false);

  @Override
  public void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback) {
    QyCustomMade customMade = new QyCustomMade() {
      @Override
      public boolean alist() {
        return config.isCanGetInstallList();
      }

      @Override
      public String getOaid() {
        return config.getOaid();
      }

      @Override
      public boolean isCanUsePhoneIMEI() {
        return config.isCanUsePhoneState();
      }

      @Override
      public boolean isCanUsePhoneAndroidId() {
        return config.isCanUseAndroidId();
      }

      @Override
      public boolean isCanUsePhoneMacAddress() {
        return config.isCanUsePhoneMacAddress();
      }

      @Override
      public boolean isCanUsePhoneWifiSSID() {
        // The WiFi SSID permission follows the location flag, not a separate config field.
        return config.isCanUseLocation();
      }

      @Override
      public String getPersonalAdSwitch() {
        // The switches map in opposite directions: personal ads enabled give "0", disabled "1";
        // ADX enabled gives "1", disabled "0".
        return config.isPersonalServerAd() ? "0" : "1";
      }

      @Override
      public String getAdxAdSwitch() {
        return config.isAdxServerAd() ? "1" : "0";
      }

      @Override
      public boolean canUseNotification() {
        return config.isAllowShowNotify();
      }

      @Override
      public boolean canListeningBackground() {
        return config.isCanListeningInstall();
      }
    };

    QySdk.InitCallBack initCallBack = new QySdk.InitCallBack() {
      @Override
      public void success() {
        // The flag is set before the host callback runs, so a load started from onSuccess already
        // passes the init check.
        initSuccess.set(true);
        callback.onSuccess();
      }

      @Override
      public void fail(int code, String message) {
        initSuccess.set(false);
        callback.onFailure(code, message);
      }
    };

    QySdkConfig qySdkConfig = QySdkConfig.newAdConfig()
        .appId(config.getMediaId())
        .appName(config.getMediaName())
        .debug(config.isDebug())
        .qyCustomMade(customMade)
        .build();
    qySdkConfig.setForceRequestHttps(true);
    QySdk.init(context, qySdkConfig, initCallBack);
  }

  public static String dirichletActualPartnerVersion() {
    return "2.3.102";
  }

  public static int dirichletAdapterVersionRule() {
    return 0;
  }

  public static int dirichletCapabilityMask() {
    return 63;
  }

  public static int dirichletPartnerVersionRule() {
    return 0;
  }

  public static String dirichletPinnedPartnerVersion() {
    return "";
  }

  public static boolean dirichletPlatformSupported() {
    return true;
  }
}
