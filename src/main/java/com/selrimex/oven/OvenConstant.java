/*
 * Static constants for the oven feature: command key and value codes, list-type and status flags,
 * string keys and an SSID pattern. There are also two helpers. getCommandModeIndex turns a
 * bake-mode value code into its position in COMMAND_MODE_ARRAY, which lines up with the
 * COMMAND_MODE_*_INDEX constants. getTimeIndex turns an hours:minutes string into a minute count,
 * with null or a zero total mapped to 1. The class keeps no mutable state.
 */
package com.selrimex.oven;

public class OvenConstant {

    /**
     * Element order fixes the mode indexes: 0 BARBECUE_UP, 1 BARBECUE_DOWN, 2 BARBECUE_FULL, 3
     * THAW, 4 FERMENTATION, matching the index constants below. The referenced strings are
     * compile-time constants, so this forward reference still yields non-null entries.
     */
    public static final String[] COMMAND_MODE_ARRAY = new String[]{

            OvenConstant.COMMAND_VALUE_BAKE_MODE_BARBECUE_UP,
            OvenConstant.COMMAND_VALUE_BAKE_MODE_BARBECUE_DOWN,
            OvenConstant.COMMAND_VALUE_BAKE_MODE_BARBECUE_FULL,
            OvenConstant.COMMAND_VALUE_BAKE_MODE_THAW,
            OvenConstant.COMMAND_VALUE_BAKE_MODE_FERMENTATION
    };

    /**
     * Linear scan that calls equals on the array element, so a null or unknown value falls through
     * to -1 instead of throwing. For example, COMMAND_VALUE_BAKE_MODE_THAW yields 3.
     */
    public static int getCommandModeIndex(String value){

        for (int i = 0; i < COMMAND_MODE_ARRAY.length; i++) {
            if (COMMAND_MODE_ARRAY[i].equals(value)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits on the colon and returns hours*60+minutes, e.g. "1:30" gives 90 and "1:30:00" also
     * gives 90 because extra parts are ignored. Null input or a zero total such as "0:00" gives 1.
     * Text without a colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    public static int getTimeIndex(String commandTime) {

        if (commandTime != null) {
            String[] times = commandTime.split(":");
            int hours = Integer.valueOf(times[0]);
            int minutes = Integer.valueOf(times[1]);
            return (hours * 60 + minutes == 0) ? 1 : hours * 60 + minutes;
        }
        return 1;
    }

    public static final int COMMAND_MODE_BARBECUE_UP_INDEX = 0;
    public static final int COMMAND_MODE_BARBECUE_DOWN_INDEX = 1;
    public static final int COMMAND_MODE_BARBECUE_FULL_INDEX = 2;
    public static final int COMMAND_MODE_THAW_INDEX = 3;
    public static final int COMMAND_MODE_FERMENTATION_INDEX = 4;

    /**
     * Regex: "u-ov" followed by exactly four characters, each a lowercase a to f or a digit,
     * because the nested brackets form a single class. For example, "u-ova3f0" matches, but
     * uppercase letters do not.
     */
    public static final String WIFI_PATTEN = "u-ov[[a-f][0-9]]{4}";

    public static final int DEVICE_TYPE_OVEN = 30;

    public static final String NICK_NAME = "nick_name";

    public static final String WIZARD_RESULT = "wizard_result";

    public static final String START_SDK_IP = "127.0.0.1";

    public static final String CONFIG_AP_PASSWORD = "config_ap_password";

    public static final String CONFIG_AP_SSID = "config_ap_ssid";

    public static final String ORIGINAL_AP_SSID = "original_ap_ssid";

    public static final String DEVICE_MAC = "device_mac";

    public static final String DEVICE_SSID = "device_ssid";

    public static final String BAKE_CONFIG = "bake_config";

    public static final String OVEN_LIST_TYPE = "oven_list_type";

    /**
     * The three list-type codes 0x100, 0x101 and 0x102 are distinct from each other and from the
     * 0x10 to 0x12 status codes below, so values from the two groups never collide.
     */
    public static final int OVEN_LIST_TYPE_DEFAULT = 0x100;

    public static final int OVEN_LIST_TYPE_PICK_RUNNING_OVEN = 0x101;

    public static final int OVEN_LIST_TYPE_PICK_OVEN = 0x102;

    public static final int OVEN_STATUS_RUNNING = 0x10;

    public static final int OVEN_STATUS_IDLE = 0x11;

    public static final int OVEN_STATUS_END = 0x12;

    /**
     * Many COMMAND_VALUE_* constants below carry the same string as the matching COMMAND_KEY_* one
     * (power, start, pause, idle, light, fan, roll fork), so either name matches the same code.
     */
    public static final String COMMAND_KEY_OVEN_IDLE = "20v006";// 空闲健

    public static final String COMMAND_KEY_OVEN_START = "20v003";// 启动

    public static final String COMMAND_KEY_OVEN_PAUSE = "20v004";//暂停

    public static final String COMMAND_KEY_POWER_ON = "20v001";// 开机

    public static final String COMMAND_KEY_POWER_OFF = "20v002";// 关机

    public static final String COMMAND_KEY_LIGHT_ON = "20v009";//开灯

    public static final String COMMAND_KEY_LIGHT_OFF = "20v00a";//关灯

    public static final String COMMAND_KEY_BAKE_STATUS = "60v002";

    public static final String COMMAND_KEY_FAN_START = "20v020";//风扇开

    public static final String COMMAND_KEY_FAN_STOP = "20v021";//风扇关

    public static final String COMMAND_VALUE_FAN_START = "20v020";//风扇开

    public static final String COMMAND_VALUE_FAN_STOP = "20v021";//风扇关

    public static final String COMMAND_KEY_BAKE_TEMPERATURE = "20v00g";

    public static final String COMMAND_KEY_BAKE_TIME = "20v00f";

    public static final String COMMAND_KEY_GROUP_BAKE_TIME = "20v00q";

    public static final String COMMAND_KEY_GROUP_FOOD_WEIGHT = "20v00U";

    public static final String COMMAND_KEY_GROUP_CUR_BAKE_TEMPERATURE = "20v024";// 温度
    public static final String COMMAND_KEY_BAKE_MODE = "20v00e";
    public static final String COMMAND_KEY_GROUP_BAKE_TEMPERATURE = "20v00F";
    public static final String COMMAND_KEY_GROUP_BAKE_UP_TEMPERATURE = "20v025";// 上温度
    public static final String COMMAND_KEY_GROUP_BAKE_DOWN_TEMERATURE = "20v026";
    /**
     * Plain group numbers, unlike the coded keys around them.
     */
    public static final String COMMAND_KEY_GROUP_1 = "1";
    public static final String COMMAND_KEY_GROUP_2 = "2";
    public static final String COMMAND_KEY_GROUP_3 = "3";
    public static final String COMMAND_KEY_GROUP_NUM = "20v00o";
    public static final String COMMAND_KEY_GROUP_FAN_OPEN = "20v019";
    public static final String COMMAND_VALUE_GROUP_FAN_OPEN = "30v002";
    public static final String COMMAND_KEY_GROUP_CHASSIS_OPEN = "20v01o";// 箱门打开状态
    public static final String COMMAND_VALUE_GROUP_CHASSIS_OPEN = "30v002";
    /**
     * On and off share key 20v027. The state is told apart only by the paired value,
     * COMMAND_VALUE_LONG_LIGHT_ON (30v002) or COMMAND_VALUE_LONG_LIGHT_OFF (30v001).
     */
    public static final String COMMAND_KEY_LONG_LIGHT_ON = "20v027";// 开启时长灯
    public static final String COMMAND_KEY_LONG_LIGHT_OFF = "20v027";
    public static final String COMMAND_KEY_ROLL_FORK = "20v022";// 烧烤叉启动
    public static final String COMMAND_KEY_STOP_ROLL_FORK = "20v023";// 叉关闭
    public static final String COMMAND_VALUE_POWER_ON = "20v001";
    public static final String COMMAND_VALUE_POWER_OFF = "20v002";
    public static final String COMMAND_VALUE_OVEN_START = "20v003";

    /**
     * Same string as COMMAND_VALUE_GROUP_FAN_OPEN, COMMAND_VALUE_GROUP_CHASSIS_OPEN and
     * COMMAND_VALUE_LONG_LIGHT_ON, so 30v002 is only meaningful together with its key.
     */
    public static final String COMMAND_VALUE_BAKE_RUNNING = "30v002";

    public static final String COMMAND_VALUE_BAKE_END = "30v001";

    public static final String COMMAND_VALUE_OVEN_PAUSE = "20v004";
    public static final String COMMAND_VALUE_OVEN_IDLE = "20v006";
    public static final String COMMAND_VALUE_LIGHT_ON = "20v009";
    public static final String COMMAND_VALUE_LIGHT_OFF = "20v00a";
    public static final String COMMAND_VALUE_LONG_LIGHT_OFF = "30v001";
    public static final String COMMAND_VALUE_LONG_LIGHT_ON = "30v002";
    public static final String COMMAND_VALUE_ROLL_FORK = "20v022";
    public static final String COMMAND_VALUE_STOP_ROLL_FORK = "20v023";

    //commandValue原始烤箱订单值
    public static final String COMMAND_VALUE_BAKE_MODE_BARBECUE_UP = "30v0Me";//上烤
    /**
     * A new bake mode must also be added to COMMAND_MODE_ARRAY with a matching index constant, or
     * getCommandModeIndex returns -1 for it.
     */
    public static final String COMMAND_VALUE_BAKE_MODE_BARBECUE_DOWN = "30v0Mg";//下烤
    public static final String COMMAND_VALUE_BAKE_MODE_BARBECUE_FULL = "30v0Mf";//全烤
    public static final String COMMAND_VALUE_BAKE_MODE_THAW = "30v0Ma";
    public static final String COMMAND_VALUE_BAKE_MODE_FERMENTATION = "30v0Mb";

}
