/*
 * Holds styleable lookup tables for custom views and themes. Each int[] lists attribute resource
 * ids, and each int constant named after an array plus an attribute is a position in that array. A
 * TypedArray obtained with one of these arrays is read at those positions, so an array and its
 * index constants must always change together. Every array keeps its ids in ascending order, which
 * the platform's styled-attribute lookup expects. The class holds constants only and has no
 * behaviour.
 */
package com.lenovo.lenovoabout;

/**
 * Final, so it cannot be subclassed; all content sits in the nested Styleable class.
 */
public final class ResourceIds {
	/**
	 * Index constants appear ordered by name rather than by position, so read a constant's value
	 * to find its slot, never its place in the listing.
	 */
	public static final class Styleable {
		/**
		 * Four ids, so the valid indexes for this table run from 0 to 3, matching the four
		 * constants below it.
		 */
		public static final int[] ABListItemView = {2130771968, 2130771969, 2130771970, 2130771971};
		/**
		 * Worked example: reading index 2 of a TypedArray built from ABListItemView gives the
		 * attribute whose id is the third array entry, 2130771970.
		 */
		public static final int ABListItemView_abShowArrow = 2;
		public static final int ABListItemView_abShowSummary = 3;
		public static final int ABListItemView_abSummary = 1;
		public static final int ABListItemView_abTitle = 0;
		/**
		 * Nineteen ids; the AboutTheme_ index constants below cover 0 to 18 once each, with no
		 * gaps or repeats, so inserting an id shifts every later index.
		 */
		public static final int[] AboutTheme = {2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990,
			2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
			2130771999, 2130772000, 2130772001, 2130772002, 2130772003};
		/**
		 * A separate table of 13 ids with its own index range, 0 to 12; all its ids are smaller
		 * than the first AboutTheme id, which keeps each table sorted on its own.
		 */
		public static final int[] AboutTheme_ActionBar = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
			2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
		/**
		 * These AboutTheme_ActionBar_ constants are positions in the 13-entry table above, not in
		 * AboutTheme.
		 */
		public static final int AboutTheme_ActionBar_abActionBarBackground = 1;
		public static final int AboutTheme_ActionBar_abActionBarTitleTextColor = 2;
		public static final int AboutTheme_ActionBar_abBackButton = 3;
		public static final int AboutTheme_ActionBar_abBackButtonBackground = 4;
		public static final int AboutTheme_ActionBar_abIsStatusBarDarkIcon = 11;
		public static final int AboutTheme_ActionBar_abIsTintStatusBar = 12;
		public static final int AboutTheme_ActionBar_abStatusBarTintColor = 0;
		public static final int AboutTheme_ActionBar_fbAddFeedbackBtn = 9;
		public static final int AboutTheme_ActionBar_fbAddFeedbackBtnBackground = 10;
		public static final int AboutTheme_ActionBar_fbMyFeedbackBtn = 5;
		public static final int AboutTheme_ActionBar_fbMyFeedbackBtnBackground = 6;
		public static final int AboutTheme_ActionBar_fbPersonalInfoBtn = 7;
		public static final int AboutTheme_ActionBar_fbPersonalInfoBtnBackground = 8;
		/**
		 * AboutTheme_actionBarBackground and AboutTheme_ActionBar_abActionBarBackground both equal
		 * 1 but point into different arrays, so each must be used only with its own table.
		 */
		public static final int AboutTheme_actionBarBackground = 1;
		public static final int AboutTheme_actionBarTitleTextColor = 2;
		public static final int AboutTheme_appNameTextColor = 5;
		public static final int AboutTheme_backButton = 13;
		public static final int AboutTheme_backButtonBg = 14;
		public static final int AboutTheme_cmccPromptTextColor = 15;
		public static final int AboutTheme_copyrightBackground = 11;
		public static final int AboutTheme_copyrightTextColor = 10;
		public static final int AboutTheme_listViewDivider = 7;
		public static final int AboutTheme_listViewSummaryTextColor = 9;
		public static final int AboutTheme_listViewTextColor = 8;
		public static final int AboutTheme_mainBackground = 4;
		public static final int AboutTheme_mainDivider = 3;
		public static final int AboutTheme_mainDividerHeight = 17;
		public static final int AboutTheme_padLandRightBackground = 18;
		public static final int AboutTheme_statusBarTintColor = 0;
		public static final int AboutTheme_tableItemViewDivider = 12;
		public static final int AboutTheme_tableItemViewDividerHeight = 16;
		public static final int AboutTheme_versionNameTextColor = 6;
		/**
		 * Seven ids, indexed 0 to 7 exclusive by the CirclePageIndicator_ constants that follow.
		 */
		public static final int[] CirclePageIndicator = {2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
			2130772044, 2130772045};
		public static final int CirclePageIndicator_centered = 0;
		public static final int CirclePageIndicator_fillColor = 1;
		public static final int CirclePageIndicator_orientation = 2;
		public static final int CirclePageIndicator_radius = 3;
		public static final int CirclePageIndicator_snap = 4;
		public static final int CirclePageIndicator_strokeColor = 5;
		public static final int CirclePageIndicator_strokeWidth = 6;
		/**
		 * One-entry tables such as this have 0 as their only valid index.
		 */
		public static final int[] CustomAbsSpinner = {2130772095};
		public static final int CustomAbsSpinner_entries = 0;
		/**
		 * Eighteen ids, and the DragSortListView_ constants use each index from 0 to 17 exactly
		 * once.
		 */
		public static final int[] DragSortListView = {2130772048, 2130772049, 2130772050, 2130772051, 2130772052,
			2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
			2130772061, 2130772062, 2130772063, 2130772064, 2130772065};
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_use_default_controller = 17;
		/**
		 * Eleven ids; the DragTap_ constants cover indexes 0 to 10.
		 */
		public static final int[] DragTap = {2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
			2130772072, 2130772073, 2130772074, 2130772075, 2130772076};
		public static final int DragTap_calIds = 10;
		public static final int DragTap_closeButtonId = 9;
		public static final int DragTap_contentId = 7;
		public static final int DragTap_leftEndColor = 3;
		public static final int DragTap_leftFrontColor = 2;
		public static final int DragTap_maxDis = 1;
		public static final int DragTap_menuId = 6;
		public static final int DragTap_openButtonId = 8;
		public static final int DragTap_rightEndColor = 5;
		public static final int DragTap_rightFrontColor = 4;
		public static final int DragTap_scrollTime = 0;
		/**
		 * Twelve ids; the DrawableTextView_ constants cover indexes 0 to 11, with text at 0 and
		 * textStyle last at 11.
		 */
		public static final int[] DrawableTextView = {2130772077, 2130772078, 2130772079, 2130772080, 2130772081,
			2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088};
		public static final int DrawableTextView_alignment = 5;
		public static final int DrawableTextView_background = 3;
		public static final int DrawableTextView_gravity = 8;
		public static final int DrawableTextView_imageBg = 7;
		public static final int DrawableTextView_imageHeight = 10;
		public static final int DrawableTextView_imageSrc = 6;
		public static final int DrawableTextView_imageWidth = 9;
		public static final int DrawableTextView_padding = 4;
		public static final int DrawableTextView_text = 0;
		public static final int DrawableTextView_textColor = 1;
		public static final int DrawableTextView_textSize = 2;
		public static final int DrawableTextView_textStyle = 11;
		/**
		 * Five ids, indexed 0 to 4 by the EcoGallery_ constants.
		 */
		public static final int[] EcoGallery = {2130772089, 2130772090, 2130772091, 2130772092, 2130772093};
		public static final int EcoGallery_animationDuration = 1;
		public static final int EcoGallery_gravitys = 0;
		public static final int EcoGallery_offsetx = 4;
		public static final int EcoGallery_spacing = 3;
		public static final int EcoGallery_unselectedAlpha = 2;
		/**
		 * Thirty ids, the largest table here; the FeedbackTheme_ constants below cover every index
		 * from 0 to 29 once.
		 */
		public static final int[] FeedbackTheme = {2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
			2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
			2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
			2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033,
			2130772034};
		public static final int FeedbackTheme_addFeedbackBtn = 21;
		public static final int FeedbackTheme_fbActionBarBackground = 1;
		public static final int FeedbackTheme_fbActionBarTitleTextColor = 2;
		public static final int FeedbackTheme_fbBackButton = 17;
		public static final int FeedbackTheme_fbBackButtonBg = 18;
		public static final int FeedbackTheme_fbIMBackground = 12;
		public static final int FeedbackTheme_fbIMInfoBackground = 13;
		public static final int FeedbackTheme_fbIcSendSelector = 25;
		public static final int FeedbackTheme_fbLineColor = 8;
		public static final int FeedbackTheme_fbListEmptyTextTimeColor = 16;
		public static final int FeedbackTheme_fbListItemSelector = 27;
		public static final int FeedbackTheme_fbListItemTextColor = 14;
		public static final int FeedbackTheme_fbListItemTextTimeColor = 15;
		public static final int FeedbackTheme_fbListViewLineColor = 9;
		public static final int FeedbackTheme_fbMoreButton = 26;
		public static final int FeedbackTheme_fbMyfeedbackTimeTextColor = 10;
		public static final int FeedbackTheme_fbStatusBarTintColor = 0;
		public static final int FeedbackTheme_fbTextColorOpposite = 11;
		public static final int FeedbackTheme_fbTipTextColor = 5;
		public static final int FeedbackTheme_feedbackIcAddPic = 22;
		public static final int FeedbackTheme_listItemSelector = 29;
		public static final int FeedbackTheme_moreButton = 28;
		public static final int FeedbackTheme_myFeedbackBtn = 20;
		public static final int FeedbackTheme_personalInfoBtn = 19;
		public static final int FeedbackTheme_shapeCornerLine = 7;
		public static final int FeedbackTheme_submitBtnBackgroundColor = 24;
		public static final int FeedbackTheme_submitBtnTextColor = 23;
		public static final int FeedbackTheme_titleBarBackground = 3;
		public static final int FeedbackTheme_titleBarBackgroundOpposite = 6;
		public static final int FeedbackTheme_titleNameTextColor = 4;
		/**
		 * Nine ids; doDefaultFrame is at 0, frames at 1 to 4 and durations at 5 to 8.
		 */
		public static final int[] FrameView = {2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102,
			2130772103, 2130772104, 2130772105};
		public static final int FrameView_doDefaultFrame = 0;
		public static final int FrameView_imageview01Duration = 5;
		public static final int FrameView_imageview01Frame = 1;
		public static final int FrameView_imageview02Duration = 6;
		public static final int FrameView_imageview02Frame = 2;
		public static final int FrameView_imageview03Duration = 7;
		public static final int FrameView_imageview03Frame = 3;
		public static final int FrameView_imageview04Duration = 8;
		public static final int FrameView_imageview04Frame = 4;
		/**
		 * Single entry, read at index 0.
		 */
		public static final int[] LeOnlineRecommendAlbumItemView = {2130772107};
		public static final int LeOnlineRecommendAlbumItemView_isLargeView = 0;
		/**
		 * Twelve ids, indexed 0 to 11 by the PagerSlidingTabStrip_ constants.
		 */
		public static final int[] PagerSlidingTabStrip = {2130772120, 2130772121, 2130772122, 2130772123, 2130772124,
			2130772125, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131};
		public static final int PagerSlidingTabStrip_dividerColor = 2;
		public static final int PagerSlidingTabStrip_dividerPadding = 5;
		public static final int PagerSlidingTabStrip_indicatorColor = 0;
		public static final int PagerSlidingTabStrip_indicatorHeight = 3;
		public static final int PagerSlidingTabStrip_indicatorPaddingLeftRight = 7;
		public static final int PagerSlidingTabStrip_scrollOffset = 8;
		public static final int PagerSlidingTabStrip_shouldExpand = 10;
		public static final int PagerSlidingTabStrip_tabBackground = 9;
		public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_textAllCaps = 11;
		public static final int PagerSlidingTabStrip_underlineColor = 1;
		public static final int PagerSlidingTabStrip_underlineHeight = 4;
		/**
		 * These ids lie in a different numeric range from the app tables, and the constants carry
		 * an android_ prefix; eight entries, indexes 0 to 7.
		 */
		public static final int[] ProgressBar = {16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071,
			16843072};
		public static final int ProgressBar_android_max = 2;
		public static final int ProgressBar_android_maxHeight = 1;
		public static final int ProgressBar_android_maxWidth = 0;
		public static final int ProgressBar_android_minHeight = 7;
		public static final int ProgressBar_android_minWidth = 6;
		public static final int ProgressBar_android_progress = 3;
		public static final int ProgressBar_android_progressDrawable = 5;
		public static final int ProgressBar_android_secondaryProgress = 4;
		/**
		 * Two ids in the same range as ProgressBar: thumb at 0, thumbOffset at 1.
		 */
		public static final int[] SeekBar = {16843074, 16843075};
		public static final int SeekBar_android_thumb = 0;
		public static final int SeekBar_android_thumbOffset = 1;
		/**
		 * Twelve ids; the SlidingMenu_ constants cover indexes 0 to 11.
		 */
		public static final int[] SlidingMenu = {2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113,
			2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119};
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		/**
		 * Single id, read at index 0 through Theme_android_disabledAlpha.
		 */
		public static final int[] Theme = {16842803};
		public static final int Theme_android_disabledAlpha = 0;
		public static final int[] UpdateActivityTheme = {2130772004};
		public static final int UpdateActivityTheme_defaultTextColor = 0;
		/**
		 * Four ids; the ViewPagerIndicator_ constants cover indexes 0 to 3.
		 */
		public static final int[] ViewPagerIndicator = {2130772035, 2130772036, 2130772037, 2130772038};
		public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_tabPageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_tabPageIndicatorStyleForArtist = 3;
		public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
		/**
		 * Two ids: adsorbableLayoutId at 0 and adsorbableFuns at 1.
		 */
		public static final int[] adsorbableListView = {2130772046, 2130772047};
		public static final int adsorbableListView_adsorbableFuns = 1;
		public static final int adsorbableListView_adsorbableLayoutId = 0;
		public static final int[] leBar = {2130772106};
		public static final int leBar_aEvent = 0;

	}
}
