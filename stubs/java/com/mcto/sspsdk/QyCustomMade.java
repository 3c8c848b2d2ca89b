// Stand-in for the iQIYI ad SDK: the host's privacy settings.
package com.mcto.sspsdk;

public abstract class QyCustomMade {
    public abstract boolean alist();

    public abstract String getOaid();

    public abstract boolean isCanUsePhoneIMEI();

    public abstract boolean isCanUsePhoneAndroidId();

    public abstract boolean isCanUsePhoneMacAddress();

    public abstract boolean isCanUsePhoneWifiSSID();

    public abstract String getPersonalAdSwitch();

    public abstract String getAdxAdSwitch();

    public abstract boolean canUseNotification();

    public abstract boolean canListeningBackground();
}
