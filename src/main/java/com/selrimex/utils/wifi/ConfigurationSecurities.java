package com.selrimex.utils.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

/**
 * Wi-Fi security kinds: reads them from scan results and saved networks, and sets a new
 * network's configuration up for one.
 */
public class ConfigurationSecurities {

    static final String OPEN = "Open";
    static final String WEP = "WEP";
    static final String PSK = "PSK";
    static final String EAP = "EAP";

    public static ConfigurationSecurities newInstance() {
        return new ConfigurationSecurities();
    }

    /**
     * The security an access point announces in its capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"
     * gives "PSK"; no WEP, PSK/SAE or EAP entry gives "Open".
     */
    public String getScanResultSecurity(ScanResult scanResult) {
        String cap = scanResult.capabilities;
        if (cap == null) {
            return OPEN;
        }
        if (cap.contains(WEP)) {
            return WEP;
        } else if (cap.contains(PSK) || cap.contains("SAE")) {
            return PSK;
        } else if (cap.contains(EAP)) {
            return EAP;
        }
        return OPEN;
    }

    public boolean isOpenNetwork(String security) {
        return OPEN.equals(security);
    }

    /** The security of a saved network, with the same names as getScanResultSecurity. */
    @SuppressWarnings("deprecation")
    String getWifiConfigurationSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        if (config.wepKeys[0] != null) {
            return WEP;
        }
        return OPEN;
    }

    /**
     * Sets the key management and key of a new network configuration for the given security.
     * A WEP key of 10, 26 or 58 hex digits is used as hex, any other as text.
     */
    @SuppressWarnings("deprecation")
    void setupSecurity(WifiConfiguration config, String security, String password) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        if (WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            if (!TextUtils.isEmpty(password)) {
                int length = password.length();
                if ((length == 10 || length == 26 || length == 58)
                        && password.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = '"' + password + '"';
                }
            }
            config.wepTxKeyIndex = 0;
        } else if (PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            if (!TextUtils.isEmpty(password)) {
                if (password.length() == 64 && password.matches("[0-9A-Fa-f]*")) {
                    config.preSharedKey = password;
                } else {
                    config.preSharedKey = '"' + password + '"';
                }
            }
        } else if (EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }
}
