package com.lenovo.music.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.ui.LeArrowView;

import java.util.BitSet;

/*
 * Cursor adapter whose items slide open a toolbar when their more button is clicked.
 */
public abstract class CursorSlideExpandableListAdapter extends SimpleCursorAdapter {
    /**
     * Expanded state is kept per list position, not per view, because bindView reuses the same row
     * views for different positions.
     */
    private int animationDuration;
    private int expandedPosition = -1;
    private SparseIntArray itemHeights = new SparseIntArray();
    private BitSet expandedPositions = new BitSet();
    private View expandedView;
    private View expandedButton;

    /** Gets the more button view. Should be overridden by the subclass. */
    public abstract View getMoreButton(View convertView);

    /**
     * Gets the item toolbar. Should be overridden by the subclass, so the subclass can figure out
     * what to put in the toolbar, or even change it based on the child position.
     */
    public abstract View getItemToolbar(View convertView);

    /** 构造方法 */
    protected CursorSlideExpandableListAdapter(Context context, int layout, Cursor c) {
        // No column mapping is given here; bindView is overridden and does not use the from/to
        // mapping.
        super(context, layout, c, new String[0], new int[0]);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        updateItemView(view, cursor.getPosition());
    }

    /** Convenience Method to get the animation duration */
    public int getAnimationDuration() {
        return animationDuration;
    }

    /** Updates the expand state of an item view for the given position */
    public void updateItemView(View childView, int groupPosition) {
        View moreButton = getMoreButton(childView);
        View itemToolbar = getItemToolbar(childView);
        // Measured before setupItem, which reads the toolbar's measured height on first display.
        itemToolbar.measure(childView.getWidth(), childView.getHeight());
        setupItem(moreButton, itemToolbar, groupPosition);
    }

    /** Sets up the animation when the More icon in a record list item is clicked */
    private void setupItem(View moreButton, final View itemToolbar, final int position) {
        // Handle position updates for views that were removed or added due to widgets that were
        // either expanded or collapsed by the user
        if (itemToolbar == expandedView && position != expandedPosition) {
            expandedView = null;
            expandedButton = null;
        }

        if (position == expandedPosition) {
            expandedView = itemToolbar;
            expandedButton = moreButton;
        }

        // Retrieve height for this entry.  These heights will be used to
        // calculate the deltas for animating the list items.
        final int height = itemHeights.get(position, -1);

        // If height is unknown (-1), this must be the initial display.
        // So calculate your deltas based on current rendering.
        if (height == -1) {
            // If initial display and is expanded...do nothing.  Otherwise you have to manually expand
            // without animations.
            itemHeights.put(position, itemToolbar.getMeasuredHeight());
            applyItemVisibility(itemToolbar, position);
        } else {
            // ...otherwise, ensure that visibility is set correctly for current positions.
            applyItemVisibility(itemToolbar, position);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation a = itemToolbar.getAnimation();

                // A click during a running animation is replayed when it ends. Toggling
                // mid-animation would read a half-changed visibility.
                if (a != null && a.hasStarted() && !a.hasEnded()) {
                    a.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            v.performClick();
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    itemToolbar.setAnimation(null);

                    boolean bExpanding = (itemToolbar.getVisibility() != View.VISIBLE);

                    if (bExpanding) {
                        expandedPositions.set(position, true);
                    } else {
                        expandedPositions.set(position, false);
                    }

                    if (bExpanding) {
                        // Only one row stays expanded: opening a new row collapses the previous
                        // one, animated if its view is still bound.
                        if (expandedPosition != -1 && expandedPosition != position) {
                            if (expandedView != null) {
                                animateToggle(expandedButton, expandedView, 1);
                            }

                            expandedPositions.set(expandedPosition, false);
                        }

                        expandedView = itemToolbar;
                        expandedButton = v;
                        expandedPosition = position;
                    } else if (expandedPosition == position) {
                        // -1 means no row is expanded.
                        expandedPosition = -1;
                    }

                    animateToggle(v, itemToolbar, bExpanding ? 0 : 1);
                }
            }
        });
    }

    /** Sets visibility of the item view based on if it should be expanded or not */
    private void applyItemVisibility(View itemToolbar, int position) {
        // The toolbar's parent must be a LinearLayout; any other params type fails this cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemToolbar.getLayoutParams();

        if (expandedPositions.get(position)) {
            itemToolbar.setVisibility(View.VISIBLE);
            params.bottomMargin = 0;
        } else {
            itemToolbar.setVisibility(View.GONE);
            // A collapsed toolbar gets a negative bottom margin equal to its height, e.g. 120 px
            // gives -120, so it takes no space.
            params.bottomMargin = 0 - itemHeights.get(position);
        }
    }

    /** This method animates the toggling of an item in the list; type 0 expands, 1 collapses */
    private void animateToggle(View buttonView, View itemToolbar, int type) {
        Animation a = new ExpandCollapseAnimation(itemToolbar, type);
        a.setDuration(getAnimationDuration());
        itemToolbar.startAnimation(a);

        if (buttonView != null) {
            // The button passed in must be a LeArrowView. The arrow animates with argument true
            // when expanding (type 0).
            LeArrowView arrowView = (LeArrowView) buttonView;
            arrowView.animate(type == 0);
        }
    }

    /** Read in a BitSet from a Parcel */
    private static BitSet readBitSet(Parcel src) {
        // Format: the count of set bits, then each set index in ascending order, e.g. bits {2, 5}
        // are read as 2, 2, 5.
        int cardinality = src.readInt();

        BitSet set = new BitSet();

        for (int i = 0; i < cardinality; i++) {
            set.set(src.readInt());
        }

        return set;
    }

    /** Writes out a Bitset to a Parcel */
    private static void writeBitSet(Parcel dest, BitSet set) {
        int nextSetBit = -1;

        dest.writeInt(set.cardinality());

        while ((nextSetBit = set.nextSetBit(nextSetBit + 1)) != -1) {
            dest.writeInt(nextSetBit);
        }
    }

    /** Saved expand state of the list items */
    static class SavedState extends View.BaseSavedState {
        private BitSet savedPositions = null;
        private int savedPosition = -1;

        /** Constructor */
        private SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
            savedPositions = readBitSet(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
            writeBitSet(out, savedPositions);

        }

        /** Interface constant */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
