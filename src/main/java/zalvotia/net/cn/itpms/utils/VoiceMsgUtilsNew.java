package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;

import android.content.Context;

import cn.net.zalvotia.tpmsservice.utils.Config;

import java.util.EnumMap;

/**
 * The main screen's voice messages: the bind prompt and the background notice. They are spoken
 * through VoiceMsgUtils, so they share its engine and follow VOICE_ALARM.
 */
public class VoiceMsgUtilsNew {

    private static VoiceMsgUtilsNew voiceMsgUtilsNew;

    private final Context context;

    private VoiceMsgUtilsNew(Context context) {
        this.context = context;
    }

    public static synchronized VoiceMsgUtilsNew getVoiceMsgUtils(Context context) {
        Context appContext = context.getApplicationContext();
        if (voiceMsgUtilsNew == null || voiceMsgUtilsNew.context != appContext) {
            voiceMsgUtilsNew = new VoiceMsgUtilsNew(appContext);
        }
        return voiceMsgUtilsNew;
    }

    /**
     * Asks to bind the tyres that have no sensor yet; says nothing when all four are bound.
     */
    public void playBindDevice() {
        EnumMap<Config.DevicePosition, String> deviceIdMap = new EnumMap<>(Config.DevicePosition.class);
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(context, "ADDRESS_LEFT_FRONT", "0"));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(context, "ADDRESS_LEFT_REAR", "0"));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(context, "ADDRESS_RIGHT_FRONT", "0"));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(context, "ADDRESS_RIGHT_REAR", "0"));
        VoiceMsgUtils voice = VoiceMsgUtils.getVoiceMsgUtils(context);
        voice.speak(voice.getBindMsg(deviceIdMap));
    }

    /**
     * Says that monitoring goes on in the background.
     */
    public void playBackground() {
        VoiceMsgUtils.getVoiceMsgUtils(context).speak(context.getString(R.string.voice_background));
    }
}
