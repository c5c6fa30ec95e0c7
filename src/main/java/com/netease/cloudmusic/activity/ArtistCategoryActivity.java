/*
 * Shows the artist category screen from its own layout under a fixed title; start brings a running
 * instance forward instead of stacking another.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.music.R;

public class ArtistCategoryActivity extends FollowAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_category);
        setTitle(R.string.headerArtistCategory);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ArtistCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
