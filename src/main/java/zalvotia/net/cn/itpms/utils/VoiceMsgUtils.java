package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import cn.net.zalvotia.tpmsservice.utils.Config;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Speaks the app's voice messages with TextToSpeech: alarms, the bind prompt and the tyre swap.
 * One engine is made per application; texts wait until it is ready. Nothing is spoken while the
 * VOICE_ALARM setting is off.
 */
public class VoiceMsgUtils {

    private static final String TAG = "VoiceMsgUtils";

    /** Battery level the tyre view shows as low: 2.2 V or less. */
    private static final double LOW_VOLTAGE = 2.2;

    private static VoiceMsgUtils voiceMsgUtils;

    private final Context context;
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private final List<String> pending = new ArrayList<>();
    private int utteranceId = 0;

    private VoiceMsgUtils(Context context) {
        this.context = context;
    }

    public static synchronized VoiceMsgUtils getVoiceMsgUtils(Context context) {
        Context appContext = context.getApplicationContext();
        if (voiceMsgUtils == null || voiceMsgUtils.context != appContext) {
            if (voiceMsgUtils != null && voiceMsgUtils.textToSpeech != null) {
                voiceMsgUtils.textToSpeech.shutdown();
            }
            voiceMsgUtils = new VoiceMsgUtils(appContext);
        }
        return voiceMsgUtils;
    }

    /**
     * The prompt naming the unbound tyres ("0" or no id), or null when all four are bound.
     */
    public String getBindMsg(EnumMap<Config.DevicePosition, String> deviceIdMap) {
        List<String> unbound = new ArrayList<>();
        for (Config.DevicePosition position : Config.DevicePosition.values()) {
            String id = deviceIdMap.get(position);
            if (id == null || "0".equals(id)) {
                unbound.add(getTyreName(position));
            }
        }
        if (unbound.isEmpty()) {
            return null;
        }
        return context.getString(R.string.voice_bind_prompt, TextUtils.join(", ", unbound));
    }

    /**
     * Says that the two tyres have swapped sensors. Nothing is said when both are the same tyre.
     */
    public void switchState(Config.DevicePosition position1, Config.DevicePosition position2) {
        if (position1 == position2) {
            return;
        }
        speak(context.getString(R.string.voice_switch, getTyreName(position1), getTyreName(position2)));
    }

    /**
     * The alarm for a tyre naming its faults (no signal, high or low pressure, high temperature,
     * leak, low battery), or null when the state is normal.
     */
    public String getAlarmMsg(Config.DevicePosition position, TyreState state) {
        List<String> faults = new ArrayList<>();
        if (state.isNoSignal()) {
            faults.add(context.getString(R.string.voice_fault_no_signal));
        }
        if (state.isHighPressure()) {
            faults.add(context.getString(R.string.voice_fault_high_pressure));
        }
        if (state.isLowPressure()) {
            faults.add(context.getString(R.string.voice_fault_low_pressure));
        }
        if (state.isHighTemp()) {
            faults.add(context.getString(R.string.voice_fault_high_temp));
        }
        if (state.isLeak()) {
            faults.add(context.getString(R.string.voice_fault_leak));
        }
        if (state.getVoltage() != null && state.getVoltage() <= LOW_VOLTAGE) {
            faults.add(context.getString(R.string.voice_fault_low_battery));
        }
        if (faults.isEmpty()) {
            return null;
        }
        return context.getString(R.string.voice_alarm, getTyreName(position), TextUtils.join(", ", faults));
    }

    /**
     * Speaks the text after what is being said, once the engine is ready. Nothing is spoken while
     * VOICE_ALARM is off.
     */
    public void speak(String text) {
        if (text == null || !(boolean) SPUtils.get(context, "VOICE_ALARM", true)) {
            return;
        }
        L.i(TAG, "speak: " + text);
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        ready = true;
                        for (String waiting : pending) {
                            say(waiting);
                        }
                    } else {
                        L.e(TAG, "TextToSpeech init failed: " + status);
                    }
                    pending.clear();
                }
            });
        }
        if (ready) {
            say(text);
        } else {
            pending.add(text);
        }
    }

    /**
     * Stops what is being said and drops the texts still waiting.
     */
    public void stop() {
        pending.clear();
        if (textToSpeech != null && ready) {
            textToSpeech.stop();
        }
    }

    private void say(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, TAG + (++utteranceId));
    }

    private String getTyreName(Config.DevicePosition position) {
        switch (position) {
            case LEFT_FRONT:
                return context.getString(R.string.voice_left_front);
            case LEFT_REAR:
                return context.getString(R.string.voice_left_rear);
            case RIGHT_FRONT:
                return context.getString(R.string.voice_right_front);
            default:
                return context.getString(R.string.voice_right_rear);
        }
    }
}
