/*
 * Swaps the drawables that HorizontalScrollView, ScrollView, AbsListView and ViewPager paint when
 * pulled past their content. Each apply method returns early unless the platform version is in the
 * supported range and both arguments are non-null, and it also skips views whose over-scroll mode
 * is OVER_SCROLL_NEVER. It loads the two replacement drawables once into static fields shared by
 * all calls, reads the view's two private edge-effect objects by reflection, and writes the
 * drawables into each object's mGlow and mEdge fields. Reflection failures are caught and printed,
 * and any assignments made before the failure stay in place.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.lenovo.music.R;

import java.lang.reflect.Field;

/**
 * Replaces the over-scroll edge and glow drawables of scrolling views via reflection.
 */
public class OverScrollHelper
{

    private static boolean supportsEdgeEffect()
    {
        // Edge effects are skipped below API 9, and also when the version string cannot be parsed
        // (see getSdkVersion). From API 21 on, EdgeEffect has no mGlow/mEdge drawables to replace.
        return getSdkVersion() >= 9 && getSdkVersion() < 21;
    }

    private static int getSdkVersion()
    {
        int sdkVersion = 0;
        try {
            // Integer.valueOf throws NumberFormatException for both a null and a non-numeric
            // string, and that is the only exception caught here.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**OverScroll Drawable*/
    private static Drawable edgeDrawable;
    /**
     * Both drawables are loaded by the first call that reaches the load step and are reused for
     * every later view. They therefore come from the first caller's resources, and the same
     * Drawable instances are shared by every patched edge.
     */
    private static Drawable glowDrawable;
    /**
     * Field names are looked up on HorizontalScrollView itself, so the view passed in must be one
     * or a subclass; otherwise Field.get throws IllegalArgumentException, which the catch below
     * absorbs.
     */
    public static void applyHorizontalEdgeEffect(Context context , View scrollView){
        final String FIELD_EDGEEFFECT_LEFT = "mEdgeGlowLeft";
        final String FIELD_EDGEEFFECT_RIGHT = "mEdgeGlowRight";
        
    	if(!supportsEdgeEffect() || context == null || scrollView == null){
            return;
        }
    	
        // With OVER_SCROLL_NEVER the method does nothing, not even loading the drawables.
        if (scrollView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
            if (edgeDrawable == null && context != null) {
                edgeDrawable = context.getResources().getDrawable(R.drawable.overscroll_edge);
            }
            if (glowDrawable == null && context != null) {
                glowDrawable = context.getResources().getDrawable(R.drawable.overscroll_glow);
            }
            try {
                // Class.forName on a class's own name yields that same Class object, and
                // getDeclaredField searches only that class, not its superclasses.
                Class<?> c = Class.forName(HorizontalScrollView.class.getName());
                Field egLeft = c.getDeclaredField(FIELD_EDGEEFFECT_LEFT);
                Field egRight = c.getDeclaredField(FIELD_EDGEEFFECT_RIGHT);
                egLeft.setAccessible(true);
                egRight.setAccessible(true);
                
                Object egtObject = egLeft.get(scrollView);
                Object egbObject = egRight.get(scrollView);
                // The runtime class of the stored edge object is used, so mGlow and mEdge must be
                // declared directly on it, or NoSuchFieldException is thrown and caught. A null
                // stored object makes getClass throw NullPointerException, which is caught as
                // well.
                Class<?> ct = Class.forName(egtObject.getClass().getName());
                Field mGlow = ct.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egtObject, glowDrawable);
                Field mEdge = ct.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egtObject, edgeDrawable);

                // The right edge is patched only after the left one succeeds, so a failure here
                // leaves the left edge already changed.
                Class<?> cb = Class.forName(egbObject.getClass().getName());
                mGlow = cb.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egbObject, glowDrawable);

                mEdge = cb.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egbObject, edgeDrawable);

            } catch (Exception e) {
                // Exceptions are printed and swallowed, so callers get no signal that patching
                // failed.
                e.printStackTrace();
            }
        }
    	
    }  	
    /**
     * Follows the same steps as applyHorizontalEdgeEffect, but reads ScrollView's top and bottom
     * edge fields.
     */
    public static  void applyScrollViewEdgeEffect(Context context, View scrollView)
    {
        final String FIELD_EDGEEFFECT_TOP = "mEdgeGlowTop";
        final String fIELD_EDGEEFFECT_BOTTOM = "mEdgeGlowBottom";

        if (!supportsEdgeEffect() || context == null || scrollView == null) {
            return;
        }
        if (scrollView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
            if (edgeDrawable == null && context != null) {
                edgeDrawable = context.getResources().getDrawable(R.drawable.overscroll_edge);
            }
            if (glowDrawable == null && context != null) {
                glowDrawable = context.getResources().getDrawable(R.drawable.overscroll_glow);
            }

            try {
                Class<?> c = Class.forName(ScrollView.class.getName());
                Field egTop = c.getDeclaredField(FIELD_EDGEEFFECT_TOP);
                Field egBottom = c.getDeclaredField(fIELD_EDGEEFFECT_BOTTOM);
                egTop.setAccessible(true);
                egBottom.setAccessible(true);
                Object egtObject = egTop.get(scrollView);
                Object egbObject = egBottom.get(scrollView);
                Class<?> ct = Class.forName(egtObject.getClass().getName());
                Field mGlow = ct.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egtObject, glowDrawable);
                Field mEdge = ct.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egtObject, edgeDrawable);

                Class<?> cb = Class.forName(egbObject.getClass().getName());
                mGlow = cb.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egbObject, glowDrawable);

                mEdge = cb.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egbObject, edgeDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the fields declared on AbsListView, so any subclass instance, such as a ListView or
     * GridView, works with the same lookup.
     */
    public static  void applyAbsListViewEdgeEffect(Context context, View absListView)
    {
        final String FIELD_EDGEEFFECT_TOP = "mEdgeGlowTop";
        final String fIELD_EDGEEFFECT_BOTTOM = "mEdgeGlowBottom";

        if (!supportsEdgeEffect() || context == null || absListView == null) {
            return;
        }
        if (absListView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
            if (edgeDrawable == null && context != null) {
                edgeDrawable = context.getResources().getDrawable(R.drawable.overscroll_edge);
            }
            if (glowDrawable == null && context != null) {
                glowDrawable = context.getResources().getDrawable(R.drawable.overscroll_glow);
            }

            try {
                Class<?> c = Class.forName(AbsListView.class.getName());
                Field egTop = c.getDeclaredField(FIELD_EDGEEFFECT_TOP);
                Field egBottom = c.getDeclaredField(fIELD_EDGEEFFECT_BOTTOM);
                egTop.setAccessible(true);
                egBottom.setAccessible(true);
                Object egtObject = egTop.get(absListView);
                Object egbObject = egBottom.get(absListView);
                Class<?> ct = Class.forName(egtObject.getClass().getName());
                Field mGlow = ct.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egtObject, glowDrawable);
                Field mEdge = ct.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egtObject, edgeDrawable);

                Class<?> cb = Class.forName(egbObject.getClass().getName());
                mGlow = cb.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egbObject, glowDrawable);

                mEdge = cb.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egbObject, edgeDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each ViewPager edge holds a wrapper object, so this method reaches one level deeper.
     * mLeftEdge and mRightEdge hold wrappers whose mEdgeEffect field holds the object that carries
     * mGlow and mEdge.
     */
    public static  void applyViewPagerEdgeEffect(Context context, View viewPager)
    {
        final String FIELD_EDGEEFFECT_LEFT = "mLeftEdge";
        final String FIELD_EDGEEFFECT_RIGHT = "mRightEdge";
        final String FIELD_EDGEEFFECT = "mEdgeEffect";

        if (!supportsEdgeEffect() || context == null || viewPager == null) {
            return;
        }

        if (viewPager.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
            if (edgeDrawable == null && context != null) {
                edgeDrawable = context.getResources().getDrawable(R.drawable.overscroll_edge);
            }
            if (glowDrawable == null && context != null) {
                glowDrawable = context.getResources().getDrawable(R.drawable.overscroll_glow);
            }

            try {
                // This is the support-library ViewPager imported above; a view of any other class
                // fails Field.get, and the catch absorbs the error.
                Class<?> c = Class.forName(ViewPager.class.getName());
                Field egLeft = c.getDeclaredField(FIELD_EDGEEFFECT_LEFT);
                Field egRight = c.getDeclaredField(FIELD_EDGEEFFECT_RIGHT);
                egLeft.setAccessible(true);
                egRight.setAccessible(true);

                Object egcomptlObject = egLeft.get(viewPager);
                Object egcomptrObject = egRight.get(viewPager);
                
                Class<?> egcompt_l_c = Class.forName(egcomptlObject.getClass().getName());
                Field effect = egcompt_l_c.getDeclaredField(FIELD_EDGEEFFECT);
                effect.setAccessible(true);
                // eglObject is the inner edge effect for the left side, and egrObject below is its
                // counterpart for the right side.
                Object eglObject = effect.get(egcomptlObject);
                
                Class<?> cl = Class.forName(eglObject.getClass().getName());
                Field mGlow = cl.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(eglObject, glowDrawable);
                Field mEdge = cl.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(eglObject, edgeDrawable);
                
                Class<?> egcompt_r_c = Class.forName(egcomptrObject.getClass().getName());
                effect = egcompt_r_c.getDeclaredField(FIELD_EDGEEFFECT);
                effect.setAccessible(true);
                Object egrObject = effect.get(egcomptrObject);
                
                Class<?> cr = Class.forName(egrObject.getClass().getName());
                mGlow = cr.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                mGlow.set(egrObject, glowDrawable);

                mEdge = cr.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                mEdge.set(egrObject, edgeDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
