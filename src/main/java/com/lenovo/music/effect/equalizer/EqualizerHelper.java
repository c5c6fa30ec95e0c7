package com.lenovo.music.effect.equalizer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.text.TextUtils;
import android.util.Log;
import android.util.MathUtils;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicPreferences;

import java.util.concurrent.ConcurrentHashMap;

public class EqualizerHelper {

    private static final String logTag = EqualizerHelper.class.getSimpleName();

    public static final int[] bandLevelRange = new int[] { -1500, 1500 };
    /**
     * Accepted range for the left/right balance passed to setVolume.
     */
    public static final int[] volumeRange = new int[] { -100, 100 };

    /**
     * The Equalizer for each active audio session.
     */
    private static final ConcurrentHashMap<Integer, Equalizer> equalizers =
            new ConcurrentHashMap<Integer, Equalizer>(16, 0.75f, 2);

    /**
     * The BassBoost for each active audio session.
     */
    private static final ConcurrentHashMap<Integer, BassBoost> bassBoosts =
            new ConcurrentHashMap<Integer, BassBoost>(16, 0.75f, 2);

    /**
     * The Virtualizer for each active audio session.
     */
    private static final ConcurrentHashMap<Integer, Virtualizer> virtualizers =
            new ConcurrentHashMap<Integer, Virtualizer>(16, 0.75f, 2);

    /**
     * Serializes the restore threads started by initEqualizer.
     */
    private static final Object lock = new Object();

    /**
     * Balance values in this range are treated as centred by getSoundVolume.
     */
    public static final int[] presetVolumeRange = new int[] { -3, 3 };
    private static int volume;

    public static boolean debugEnabled = false;

    private static boolean effectsInitialized = false;

    /**
     * Each preset holds five band gains, from band 0 to band 4. The key is the string stored under
     * "audio_effect_preset" and must stay unique so getEffectType can match it.
     */
    public enum EffectPreset {
        NORMAL("NORMAL", R.string.audio_effect_normal, R.drawable.ic_effect_putong,
               new int[]{300, 0, 0, 0, 300}),
        ROCK("ROCK", R.string.audio_effect_rock, R.drawable.ic_effect_yaogun,
             new int[]{500, 300, -100, 300, 500}),
        POP("POP", R.string.audio_effect_pop, R.drawable.ic_effect_liuxing,
            new int[]{-100, 200, 500, 100, -200}),
        JAZZ("JAZZ", R.string.audio_effect_jazz, R.drawable.ic_effect_jueshi,
             new int[]{400, 200, -200, 200, 500}),
        CLASSICAL("CLASSICAL", R.string.audio_effect_classical, R.drawable.ic_effect_gudian,
                  new int[]{500, 300, -200, 400, 400}),
        DANCE("DANCE", R.string.audio_effect_dance, R.drawable.ic_effect_wuqu,
              new int[]{600, 0, 200, 400, 100}),
        FOLK("FOLK", R.string.audio_effect_folk, R.drawable.ic_effect_minyao,
             new int[]{300, 0, 0, 200, -100}),
        HIP_HOP("HIP_HOP", R.string.audio_effect_hip_hop, R.drawable.ic_effect_xiha,
                new int[]{500, 300, 0, 100, 300}),
        HEAVY_METAL("HEAVY_METAL", R.string.audio_effect_heavy_metal,
                    R.drawable.ic_effect_zhongjinshu, new int[]{400, 100, 900, 300, 0}),
        VOICE("VOICE", R.string.audio_effect_vocal, R.drawable.ic_effect_rensheng,
              new int[]{0, 300, 600, 900, 0}),
        CUSTOM("CUSTOM", R.string.audio_effect_custom, R.drawable.ic_effect_zidingyi,
               new int[]{0, 0, 0, 0, 0});

        private String presetKey;
        private int nameResId;
        private int iconResId;
        private int[] bandLevels;

        EffectPreset(String sKey, int strResId, int drawableResId, int[] values) {
            presetKey = sKey;
            nameResId = strResId;
            iconResId = drawableResId;
            bandLevels = values;
        }

        public String getKey() {
            return presetKey;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        /**
         * Only CUSTOM is changed at runtime, in setCustomEffect. The array is kept without
         * copying.
         */
        public void setBandLevels(int[] values) {
            bandLevels = values;
        }

        public int[] getBandLevels() {
            return bandLevels;
        }
    }

    private EqualizerHelper() {
    }

    /**
     * Enabled the Effect to the specific audio session id.
     *
     * @param isEnabled    true or false
     * @param audioSession the unique id of audio session id
     * @Description: 打开或关闭 均衡器
     */
    public static void setEffectEnabled(Context context, boolean isEnabled, int audioSession) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setEffectEnabled()] <isEnabled=" + isEnabled
                    + ", audioSession=" + audioSession + ">");
        }

        try {
            if (isEnabled) {
                Equalizer equalizerEffect = getOrCreateEqualizer(audioSession);
                if (equalizerEffect != null) {
                    equalizerEffect.setEnabled(isEnabled);
                    EffectPreset effectType = getEffectType(context);
                    int[] bandLevels = effectType == EffectPreset.CUSTOM
                            ? getCustomEffect(context) : effectType.getBandLevels();
                    // Exactly five bands are written, so every preset array must hold at least
                    // five entries. Each gain is narrowed to short before it is passed to
                    // setBandLevel.
                    final int numCenterFreqs = 5;

                    for (short band = 0; band < numCenterFreqs; band++) {
                        int gain = bandLevels[band];
                        equalizerEffect.setBandLevel(band, (short) gain);
                    }
                }
            } else {
                Equalizer equalizerEffect = getEqualizer(audioSession);
                if (equalizerEffect != null) {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // instance. The instance is then disabled and released in any case.
                    equalizers.remove(audioSession, equalizerEffect);
                    equalizerEffect.setEnabled(false);
                    equalizerEffect.release();
                }
            }

            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            boolean mIsHeadsetOn = audioManager.isWiredHeadsetOn()
                    || audioManager.isBluetoothA2dpOn();

            // Balance applies only when a wired or Bluetooth A2DP headset is on. Disabling the
            // effect resets both channels to unity gain.
            if (isEnabled && mIsHeadsetOn) {
                float[] soundVolume = getSoundVolume(context);
                applyVolume(context, soundVolume, mIsHeadsetOn);
            } else if (mIsHeadsetOn) {
                applyVolume(context, getUnityVolume(), mIsHeadsetOn);
            }

            // The preference is stored after the hardware changes, and the broadcast is sent last
            // so listeners read the new state.
            MusicPreferences.putBoolean(context, "equalizer_enabled", isEnabled);

            sendEffectChangedBroadcast(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the are enabled.
     *
     * @return true if the effect is enabled; False otherwise.
     * 是否 打开 均衡器
     */
    public static boolean isEffectEnabled(Context context) {
        return MusicPreferences.getBooleanOrDefault(context, "equalizer_enabled", false);
    }

    /**
     * Applies the given preset to the audio session and stores it.
     *
     * @param effectType the new effect
     */
    public static void setEffectType(Context context, EffectPreset effectType, int audioSession) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setEffectType()] <effectType=" + effectType
                    + ", audioSession=" + audioSession + ">");
        }

        try {
            // Applying a preset also enables the equalizer, whatever the stored enabled flag says.
            Equalizer equalizerEffect = getOrCreateEqualizer(audioSession);
            if (equalizerEffect != null) {
                equalizerEffect.setEnabled(true);

                int[] bandLevels = effectType == EffectPreset.CUSTOM
                        ? getCustomEffect(context) : effectType.getBandLevels();
                final int numCenterFreqs = 5;
                for (short band = 0; band < numCenterFreqs; band++) {
                    int gain = bandLevels[band];
                    equalizerEffect.setBandLevel(band, (short) gain);
                }
            }

            MusicPreferences.putString(context, "audio_effect_preset", effectType.getKey());

            sendEffectChangedBroadcast(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the stored effect preset.
     *
     * @return The stored preset, or NORMAL if none is stored
     */
    public static EffectPreset getEffectType(Context context) {
        String effectTypeKey = MusicPreferences.getString(context, "audio_effect_preset");
        // An empty or unrecognized key falls through to NORMAL, which is also the result for a
        // stored "NORMAL".
        if (!TextUtils.isEmpty(effectTypeKey)) {
            if (EffectPreset.ROCK.getKey().equals(effectTypeKey)) {
                return EffectPreset.ROCK;
            } else if (EffectPreset.POP.getKey().equals(effectTypeKey)) {
                return EffectPreset.POP;
            } else if (EffectPreset.JAZZ.getKey().equals(effectTypeKey)) {
                return EffectPreset.JAZZ;
            } else if (EffectPreset.CLASSICAL.getKey().equals(effectTypeKey)) {
                return EffectPreset.CLASSICAL;
            } else if (EffectPreset.DANCE.getKey().equals(effectTypeKey)) {
                return EffectPreset.DANCE;
            } else if (EffectPreset.FOLK.getKey().equals(effectTypeKey)) {
                return EffectPreset.FOLK;
            } else if (EffectPreset.HIP_HOP.getKey().equals(effectTypeKey)) {
                return EffectPreset.HIP_HOP;
            } else if (EffectPreset.HEAVY_METAL.getKey().equals(effectTypeKey)) {
                return EffectPreset.HEAVY_METAL;
            } else if (EffectPreset.VOICE.getKey().equals(effectTypeKey)) {
                return EffectPreset.VOICE;
            } else if (EffectPreset.CUSTOM.getKey().equals(effectTypeKey)) {
                return EffectPreset.CUSTOM;
            }
        }

        return EffectPreset.NORMAL;
    }

    /**
     * Resets the effect values to 0
     */
    public static void resetEffect(Context context, int audioSession) {
        // Resetting stores all-zero custom levels and does not change the stored preset key.
        setCustomEffect(context, new int[]{0, 0, 0, 0, 0}, audioSession);
    }

    /**
     * Sets the band levels manually for all 5 bands and stores them as the custom preset.
     *
     * @param effectValues 每个频段的值
     */
    public static void setCustomEffect(Context context, int[] effectValues, int audioSession) {
        // The log line reads indexes 0 to 4 outside the try block, so effectValues needs at least
        // five entries.
        if (debugEnabled) {
            LogHelper.info(logTag, "[setCustomEffect()] <effectValues=["
                    + effectValues[0] + ", " + effectValues[1] + ", "
                    + effectValues[2] + ", " + effectValues[3] + ", " + effectValues[4] + "]"
                    + ">");
        }

        try {
            Equalizer equalizerEffect = getOrCreateEqualizer(audioSession);

            if (equalizerEffect != null) {
                // Applying custom levels also enables the equalizer. Unlike setEffectType, no
                // change broadcast is sent.
                equalizerEffect.setEnabled(true);

                final int numCenterFreqs = 5;
                for (short band = 0; band < numCenterFreqs; band++) {
                    int gain = effectValues[band];
                    equalizerEffect.setBandLevel(band, (short) gain);
                }
            }

            // The values are stored comma-joined, for example {300, 0, -100, 0, 200} becomes
            // "300,0,-100,0,200". getCustomEffect parses this format back.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < effectValues.length; i++) {
                sb.append(effectValues[i]);
                if (i + 1 < effectValues.length) {
                    sb.append(",");
                }
            }
            // The preference is written even when no Equalizer could be created, so the values are
            // kept for a later restore.
            MusicPreferences.putString(context, "audio_effect_custom", sb.toString());

            // This keeps the caller's array itself, not a copy, in the shared CUSTOM constant. Any
            // later change to that array changes what CUSTOM returns.
            EqualizerHelper.EffectPreset.CUSTOM.setBandLevels(effectValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the custom preset (All 5 values)
     *
     * @return An int array containing the 5 values.
     */
    public static int[] getCustomEffect(Context context) {
        String effect = MusicPreferences.getString(context, "audio_effect_custom");
        int[] effectValues = new int[]{0, 0, 0, 0, 0};
        if (!TextUtils.isEmpty(effect)) {
            final String[] intArr = effect.split(",");
            // A missing string or a stored value count other than five leaves all five bands at 0.
            // A non-numeric entry makes parseInt throw NumberFormatException, which is not caught
            // here.
            if (intArr.length == effectValues.length) {
                for (int i = 0; i < intArr.length; i++) {
                    effectValues[i] = Integer.parseInt(intArr[i]);
                }
            }
        }

        return effectValues;
    }

    /**
     * Gets the Equalizer for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the Equalizer object if found; null otherwise.
     * @Description: 获取均衡器
     */
    public static Equalizer getEqualizer(int audioSession) {
        Equalizer equalizerEffect = equalizers.get(audioSession);

        return (equalizerEffect);
    }

    /**
     * Gets the Equalizer for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the Equalizer object if found or have been created; null otherwise.
     * @Description: 创建一个新的 均衡器
     */
    public static Equalizer getOrCreateEqualizer(int audioSession) {
        Equalizer equalizerEffect = getEqualizer(audioSession);
        if (equalizerEffect == null) {
            try {
                // Priority 0 is passed to the effect constructor.
                Equalizer newEqualizerEffect = new Equalizer(0, audioSession);
                // If another thread registered an Equalizer for this session first, putIfAbsent
                // returns that one, so every caller shares a single instance per session and the
                // newly built one is never stored.
                equalizerEffect = equalizers.putIfAbsent(audioSession, newEqualizerEffect);
                if (equalizerEffect == null) {
                    equalizerEffect = newEqualizerEffect;
                } else {
                    newEqualizerEffect.release();
                }
            } catch (IllegalArgumentException e) {
                LogHelper.error(logTag, "[getEqualizerEffect()] <" + e + ">");
            } catch (UnsupportedOperationException e) {
                LogHelper.error(logTag, "[getEqualizerEffect()] <" + e + ">");
            } catch (RuntimeException e) {
                LogHelper.error(logTag, "[getEqualizerEffect()] <" + e + ">");
            }
        }

        return (equalizerEffect);
    }

    /**
     * Opens an audio session and restores the stored effect configs for it.
     */
    public static void openSession(Context context, int audioSession) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[openSession()] <audioSession=" + audioSession + ">");
        }

        initEqualizer(context, audioSession);
    }

    /**
     * Closes a session and releases the Equalizer
     */
    public static void closeSession(Context context, int audioSession) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[closeSession()] <audioSession=" + audioSession + ">");
        }

        try {
            // The Equalizer, BassBoost and Virtualizer for the session are all released here.
            Equalizer equalizerEffect = equalizers.remove(audioSession);
            if (equalizerEffect != null) {
                equalizerEffect.release();
            }
            BassBoost bassBoostEffect = bassBoosts.remove(audioSession);
            if (bassBoostEffect != null) {
                bassBoostEffect.release();
            }
            Virtualizer virtualizerEffect = virtualizers.remove(audioSession);
            if (virtualizerEffect != null) {
                virtualizerEffect.release();
            }

            // Clearing the flag lets the next initEqualizer call apply the stored configuration
            // again.
            effectsInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the bass boost for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the bass boost object if found; null otherwise.
     * @Description: 获取重低音
     */
    private static BassBoost getBassBoost(int audioSession) {
        BassBoost bassBoostEffect = bassBoosts.get(audioSession);

        return (bassBoostEffect);
    }

    /**
     * Gets the bass boost for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the bass boost object if found or have been created; null otherwise.
     * @Description: 获取一个新的 重低音
     */
    private static BassBoost getOrCreateBassBoost(int audioSession) {
        BassBoost bassBoostEffect = getBassBoost(audioSession);
        if (bassBoostEffect == null) {
            try {
                // If another thread stored a BassBoost first, putIfAbsent returns it, and that
                // shared instance is used. Any failure returns null.
                BassBoost newBassBoostEffect = new BassBoost(0, audioSession);
                bassBoostEffect = bassBoosts.putIfAbsent(audioSession, newBassBoostEffect);
                if (bassBoostEffect == null) {
                    bassBoostEffect = newBassBoostEffect;
                }
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "BassBoost: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "BassBoost: " + e);
            } catch (RuntimeException e) {
                Log.e(logTag, "BassBoost: " + e);
            }
        }

        return (bassBoostEffect);
    }

    /**
     * Enabled Bass Effect to the specific audio session id.
     *
     * @param audioSession the unique id of audio session id
     * @param isEnabled    true or false
     * @param isHeadsetOn  whether a wired or bluetooth headset is connected
     * @Description: 打开或关闭 重低音
     */
    public static void setBassEffectEnabled(Context context, int audioSession, boolean isEnabled,
                                             boolean isHeadsetOn) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setBassEffectEnabled()] <audioSession="
                    + audioSession + ", isEnabled=" + isEnabled
                    + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        if (isHeadsetOn) {
            BassBoost bassBoost = getOrCreateBassBoost(audioSession);
            if (bassBoost != null) {
                bassBoost.setEnabled(isEnabled);
                // The stored value is what the effect reports after setEnabled, so the preference
                // follows the actual state rather than the requested one.
                boolean tEnabled = bassBoost.getEnabled();
                MusicPreferences.putBoolean(context, "audio_bass_enabled", tEnabled);
                return;
            }
        }

        // With no headset, or when no BassBoost could be created, the requested value is stored
        // unapplied for a later restore.
        MusicPreferences.putBoolean(context, "audio_bass_enabled", isEnabled);
    }

    /**
     * Checks if the Bass Effect are enabled.
     *
     * @return true if the effect is enabled; False otherwise.
     * @Description: 是否 开启 重低音
     */
    public static boolean isBassEffectEnabled(Context context) {
        return MusicPreferences.getBooleanOrDefault(context, "audio_bass_enabled", false);
    }

    /**
     * Set Bass Strength to the specific audio session id.
     *
     * @param audioSession the unique id of audio session id
     * @param strength     0~1000,
     * @param isHeadsetOn  whether a wired or bluetooth headset is connected
     */
    public static void setBassStrength(Context context, int audioSession, int strength,
                                        boolean isHeadsetOn) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setBassStrength()] <audioSession="
                    + audioSession + ", strength=" + strength
                    + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        // Strength outside 0 to 1000 is ignored silently, and nothing is stored.
        if (strength < 0 || strength > 1000) {
            return;
        }

        if (isHeadsetOn) {
            BassBoost bassBoost = getOrCreateBassBoost(audioSession);
            if (bassBoost != null) {
                try {
                    int value = 0;

                    bassBoost.setStrength((short) strength);
                    // The rounded strength the effect reports is stored, which may differ from the
                    // requested value.
                    value = bassBoost.getRoundedStrength();

                    MusicPreferences.putInt(context, "audio_bass_strength", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a headset, the value is stored only. It is already in range, so the short
            // cast leaves it unchanged.
            MusicPreferences.putInt(context, "audio_bass_strength", (short) strength);
        }
    }

    /**
     * 获取 重低音 程度
     */
    public static int getBassStrength(Context context, int audioSession) {
        int strength = MusicPreferences.getIntOrDefault(context, "audio_bass_strength", 0);

        return (strength);
    }

    /**
     * Gets the Virtualizer for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the Virtualizer object if found; null otherwise.
     */
    private static Virtualizer getVirtualizer(int audioSession) {
        Virtualizer virtualizerEffect = virtualizers.get(audioSession);

        return (virtualizerEffect);
    }

    /**
     * Gets the Virtualizer for the unique audio session id.
     *
     * @param audioSession the audio session ID.
     * @return the Virtualizer object if found or have been created; null otherwise.
     * @Description: 获取一个新的 环绕音
     */
    private static Virtualizer getOrCreateVirtualizer(int audioSession) {
        Virtualizer virtualizerEffect = getVirtualizer(audioSession);
        if (virtualizerEffect == null) {
            try {
                // If another thread stored a Virtualizer first, putIfAbsent returns it, and that
                // shared instance is used. Any failure returns null.
                Virtualizer newVirtualizerEffect = new Virtualizer(0, audioSession);
                virtualizerEffect = virtualizers.putIfAbsent(audioSession, newVirtualizerEffect);
                if (virtualizerEffect == null) {
                    virtualizerEffect = newVirtualizerEffect;
                }
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Virtualizer: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Virtualizer: " + e);
            } catch (RuntimeException e) {
                Log.e(logTag, "Virtualizer: " + e);
            }
        }

        return (virtualizerEffect);
    }

    /**
     * Enabled Virtualizer Effect to the specific audio session id.
     *
     * @param audioSession the unique id of audio session id
     * @param isEnabled    true or false
     * @param isHeadsetOn  whether a wired or bluetooth headset is connected
     */
    public static void setAroundEffectEnabled(Context context, int audioSession,
                                               boolean isEnabled, boolean isHeadsetOn) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setAroundEffectEnabled()] <audioSession="
                    + audioSession + ", isEnabled=" + isEnabled
                    + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        if (isHeadsetOn) {
            Virtualizer virtualizer = getOrCreateVirtualizer(audioSession);
            if (virtualizer != null) {
                virtualizer.setEnabled(isEnabled);
                // The stored value is what the effect reports after setEnabled, so the preference
                // follows the actual state.
                boolean tEnabled = virtualizer.getEnabled();
                MusicPreferences.putBoolean(context, "audio_around_enabled", tEnabled);
                return;
            }
        }

        // With no headset, or when no Virtualizer could be created, the requested value is stored
        // unapplied.
        MusicPreferences.putBoolean(context, "audio_around_enabled", isEnabled);
    }

    /**
     * Checks if the Virtualizer Effect are enabled.
     *
     * @return true if the effect is enabled; False otherwise.
     * @Description: 是否打开 环绕立体声
     */
    public static boolean isAroundEffectEnabled(Context context) {
        return MusicPreferences.getBooleanOrDefault(context, "audio_around_enabled", false);
    }

    /**
     * Set Virtualizer Strength to the specific audio session id.
     *
     * @param audioSession the unique id of audio session id
     * @param strength     0~1000,
     * @param isHeadsetOn  whether a wired or bluetooth headset is connected
     */
    public static void setAroundStrength(Context context, int audioSession, int strength,
                                          boolean isHeadsetOn) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setAroundStrength()] <audioSession="
                    + audioSession + ", strength=" + strength
                    + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        // Strength outside 0 to 1000 is ignored silently, and nothing is stored.
        if (strength < 0 || strength > 1000) {
            return;
        }

        if (isHeadsetOn) {
            Virtualizer virtualizer = getOrCreateVirtualizer(audioSession);
            if (virtualizer != null) {
                try {
                    int value = 0;

                    virtualizer.setStrength((short) strength);
                    // The rounded strength the effect reports is stored, which may differ from the
                    // requested value.
                    value = virtualizer.getRoundedStrength();

                    MusicPreferences.putInt(context, "audio_around_strength", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            MusicPreferences.putInt(context, "audio_around_strength", (short) strength);
        }
    }

    /**
     * 获取环绕立体声 强度
     */
    public static int getAroundStrength(Context context, int audioSession) {
        int strength = MusicPreferences.getIntOrDefault(context, "audio_around_strength", 0);

        return (strength);
    }

    /**
     * Load left and right sound volume.
     */
    public static void loadVolume(Context context) {
        volume = MusicPreferences.getIntOrDefault(context, "audio_volume", 0);
    }

    /**
     * Get the current left/right balance value.
     *
     * @return the balance value as loaded or last set
     */
    public static int getVolume(Context context) {
        // This returns the in-memory value, which stays 0 until loadVolume or setVolume has run.
        return volume;
    }

    /**
     * Set left and right sound volume.
     *
     * @param volumeArr   left and right channel volume
     * @param isHeadsetOn true:use stereo sound; false:use mono sound(non-stereo)
     */
    public static void applyVolume(Context context, float[] volumeArr, boolean isHeadsetOn) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setVolume()] <volumeArr[0]=" + volumeArr[0]
                    + ", volumeArr[1]=" + volumeArr[1] + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        // isHeadsetOn is used only in the log. volumeArr must hold left and right gains at indexes
        // 0 and 1.
        MusicProxy.setVolume(volumeArr[0], volumeArr[1]);
    }

    /**
     * Set left and right sound volume.
     *
     * @param volume      Sounds from two earphones can be adjusted to the volume of the left and
     *                    right ears respectively. 左右声道范围为-100 ~ 100
     * @param isHeadsetOn whether a wired or bluetooth headset is connected
     * @param persistence true:persistence, false:Not preservation. (Persistence means that this value
     *                    will be available permanently)
     */
    public static void setVolume(Context context, int volume, boolean isHeadsetOn,
                                  boolean persistence) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[setVolume()] <volume=" + volume
                    + ", isHeadsetOn=" + isHeadsetOn + ">");
        }

        // Out-of-range balance is ignored, and neither the field nor the preference changes.
        if (volume < volumeRange[0] || volume > volumeRange[1]) {
            return;
        }

        // Without persistence the value lives only in memory until saveVolume writes it.
        if (persistence) {
            MusicPreferences.putInt(context, "audio_volume", volume);
        }

        EqualizerHelper.volume = volume;

        // The new value is used only when a headset is connected. Otherwise it waits for the next
        // getSoundVolume call.
        if (isHeadsetOn) {
            float[] volumeArr = getSoundVolume(context);
            applyVolume(context, volumeArr, isHeadsetOn);
        }
    }

    /**
     * Save sound volume to preference.
     */
    public static void saveVolume(Context context) {
        MusicPreferences.putInt(context, "audio_volume", volume);
    }

    /**
     * 获得原始音量值
     */
    public static float[] getUnityVolume() {
        return new float[]{1.0f, 1.0f};
    }

    /**
     * Get left and right sound volume.
     *
     * @return float[] float[0], float[1] to represent the left channel and right channel
     * volume respectively.
     */
    public static float[] getSoundVolume(Context context) {
        float[] volumeArr;

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Headset state is read here, not passed in, so a headset removed since the caller checked
        // gives unity gain.
        boolean isHeadsetOn = audioManager.isWiredHeadsetOn()
                || audioManager.isBluetoothA2dpOn();

        if (!isHeadsetOn) {
            volumeArr = getUnityVolume();
        } else {
            int intVolume = getVolume(context);
            volumeArr = new float[2];
            // Balance values from -3 to 3 count as centred and give unity gain on both channels.
            if (intVolume >= presetVolumeRange[0] && intVolume <= presetVolumeRange[1]) {
                volumeArr = getUnityVolume();
            } else if (intVolume < 0) {
                volumeArr[0] = 1.0f;
                volumeArr[1] = 1.0f - MathUtils.abs(intVolume) / 100.0f;
            } else {
                volumeArr[0] = 1.0f - MathUtils.abs(intVolume) / 100.0f;
                volumeArr[1] = 1.0f;
            }

            if (debugEnabled) {
                LogHelper.info(logTag, "[getVolume()] <intVolume=" + intVolume
                        + ", volumeArr[0]=" + volumeArr[0] + ", volumeArr[1]="
                        + volumeArr[1] + ">");
            }
        }

        return (volumeArr);
    }

    /**
     * Interface method for restoring that the effect configs.
     *
     * @param audioSession the unique id of audio session id
     */
    public static void initEqualizer(final Context context, final int audioSession) {
        if (debugEnabled) {
            LogHelper.info(logTag, "[initEqualizer()] <audioSession=" + audioSession
                    + ">");
        }

        // Session ids of 0 or below are skipped, so no effects are restored for them.
        if (audioSession > 0) {
            // The restore runs on a new thread, so openSession returns before any effect is
            // applied.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock serializes concurrent restores. The effectsInitialized check lets
                    // only the first restore run until closeSession clears the flag. The flag is
                    // global rather than per session.
                    synchronized (lock) {
                        // When the equalizer preference is off, nothing is restored here, and that
                        // includes bass, surround and balance.
                        if (!effectsInitialized && isEffectEnabled(context)) {
                            try {
                                EffectPreset effectType = getEffectType(context);
                                // CUSTOM is rebuilt from the stored string because the enum
                                // constant starts each process with all-zero levels.
                                if (effectType == EffectPreset.CUSTOM) {
                                    int[] customEffect = getCustomEffect(context);
                                    setCustomEffect(context, customEffect, audioSession);
                                } else {
                                    setEffectType(context, effectType, audioSession);
                                }

                                AudioManager audioManager = (AudioManager) context
                                        .getSystemService(Context.AUDIO_SERVICE);
                                boolean isHeadsetOn = audioManager.isWiredHeadsetOn()
                                        || audioManager.isBluetoothA2dpOn();

                                int bassStrength = getBassStrength(context, audioSession);
                                setBassStrength(context, audioSession, bassStrength, isHeadsetOn);

                                int aroudStrength = getAroundStrength(
                                        context, audioSession);
                                setAroundStrength(context, audioSession, aroudStrength, isHeadsetOn);

                                float[] soundVolume = getSoundVolume(context);
                                applyVolume(context, soundVolume, isHeadsetOn);

                                // The flag is set only after every step has finished without an
                                // exception, so a failed restore is attempted again on the next
                                // open.
                                effectsInitialized = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 音效变化通知广播
     */
    private static void sendEffectChangedBroadcast(Context context) {
        // Listeners are notified only by this action string, which carries no extras.
        final Intent intent = new Intent("com.lenovo.music.effect.changed");
        context.sendBroadcast(intent);
    }
}
