package com.lenovo.lenovoabout.update.base;

/**
 * Variant of the device build, read from system properties. These give AboutConfig its defaults
 * for keys never stored.
 */
public class BuildFlags {

    /** Builds for outside China ("ro.lenovo.region" other than prc). */
    public static boolean isRow() {
        String region = DeviceProperties.getProperty("ro.lenovo.region", "prc");
        return !"prc".equalsIgnoreCase(region);
    }

    /** China Mobile builds ("ro.lenovo.operator" = cmcc). */
    public static boolean isCmcc() {
        return "cmcc".equalsIgnoreCase(DeviceProperties.getProperty("ro.lenovo.operator", ""));
    }

    /** CTA test builds ("ro.lenovo.cta" = true). */
    public static boolean isCta() {
        return "true".equalsIgnoreCase(DeviceProperties.getProperty("ro.lenovo.cta", "false"));
    }

    /** Background data is allowed unless a CTA build says otherwise. */
    public static boolean isBackgroundDataEnabled() {
        return !isCta();
    }
}
