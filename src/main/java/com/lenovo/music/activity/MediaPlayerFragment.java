/*
 * Abstract fragment base for media player screens, adding nothing to BaseFragment.
 */
package com.lenovo.music.activity;

public abstract class MediaPlayerFragment extends BaseFragment {
}
