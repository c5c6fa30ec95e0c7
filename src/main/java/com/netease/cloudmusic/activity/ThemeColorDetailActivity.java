/*
 * Lets the user choose a custom theme color. If a custom theme is already active, it starts from
 * the saved custom color and tint; otherwise it starts from the first preset. It shows the chosen
 * color behind a model image and hosts a color pager that cannot be swiped. The toolbar confirm
 * action saves the color and tint through ThemeColors and returns the color to the caller. Callers
 * launch the screen with start, which uses request code 10014, and read the "color" extra when the
 * result is RESULT_OK.
 */
package com.netease.cloudmusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.netease.cloudmusic.theme.ThemeColors;
import com.netease.cloudmusic.ui.SwipeDisableViewPager;
import com.netease.cloudmusic.ui.widget.ColorPicker;
import com.netease.cloudmusic.ui.widget.NovaRecyclerView;
import com.netease.cloudmusic.utils.StatUtils;

import java.util.Arrays;
import java.util.List;

public class ThemeColorDetailActivity
        extends BaseActivity2 {
    NovaRecyclerView list;
    ImageView modelView;
    SwipeDisableViewPager palette;
    ColorPicker colorPicker;

    /**
     * Fixed palette of ARGB ints; in this class its first entry is the starting color when the
     * active theme is not a custom one.
     */
    List<Integer> presetColors;
    /**
     * Current selection: confirm saves themeColor together with themeTint and returns themeColor
     * as the result.
     */
    int themeColor;
    int themeTint;

    private int savedColor;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setTitle(R.string.customColor);
        this.presetColors = Arrays.asList(new Integer[]{Integer.valueOf(-13552072),
                Integer.valueOf(-6543440),
                Integer.valueOf(-10011977),
                Integer.valueOf(-12627531),
                Integer.valueOf(-14575885),
                Integer.valueOf(-16728876),
                Integer.valueOf(-24576),
                Integer.valueOf(-4668160),
                Integer.valueOf(-7617718),
                Integer.valueOf(-11751600),
                Integer.valueOf(-16738680),
                Integer.valueOf(-689152),
                Integer.valueOf(-769226),
                Integer.valueOf(-1499549),
                Integer.valueOf(-4056997),
                Integer.valueOf(0)});

        // -2 marks a custom color theme whose colors are stored separately
        this.savedColor = ThemeColors.getCurrentThemeId();
        // When the active theme is not custom, color and tint both fall back to the same first
        // preset value.
        this.themeColor = (this.savedColor == -2 ? ThemeColors.getCustomColor() : ((Integer) this.presetColors.get(0)).intValue());
        this.themeTint = (this.savedColor == -2 ? ThemeColors.getCustomTint() : ((Integer) this.presetColors.get(0)).intValue());

        setContentView(R.layout.activity_theme_color_detail);
        this.modelView = ((ImageView) findViewById(R.id.model));
        this.palette = ((SwipeDisableViewPager) findViewById(R.id.palette));

        // DST_OVER draws the color under the image's own pixels, so the theme color shows only
        // through the transparent areas of the model.
        this.modelView.setColorFilter(this.themeColor, PorterDuff.Mode.DST_OVER);
        // Keeps two pages on each side of the current page alive.
        this.palette.setOffscreenPageLimit(2);
        this.palette.setAdapter(new ColorPagerAdapter(this));
    }

    public static void start(Activity paramActivity) {
        paramActivity.startActivityForResult(new Intent(paramActivity, ThemeColorDetailActivity.class), 10014);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // Item id 0 is the id onOptionsItemSelected checks for; show-as-action 2 keeps confirm
        // always visible in the toolbar.
        MenuItemCompat.setShowAsAction(paramMenu.add(0, 0, 0, R.string.confirm), 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == 0) {
            StatUtils.logEvent("f11c18");
            // The color is saved before setResult, so the stored custom color already matches the
            // returned extra when the caller handles the result.
            ThemeColors.saveCustomColor(this.themeColor, this.themeTint);
            Intent localIntent = new Intent();
            localIntent.putExtra("color", this.themeColor);
            setResult(-1, localIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }
}
