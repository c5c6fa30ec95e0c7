/*
 * Drives four image views, each playing its own looping frame animation. The frames are ten
 * drawables, map1 to map10, loaded by name. The constructor reads attributes for default or custom
 * mode, per-view comma-separated frame indexes and per-view durations. It then loads the drawables
 * and creates four empty AnimationDrawables. startAnimations fills those drawables with frames and
 * starts them, either from built-in index sequences or from the custom lists. stopAnimations halts
 * any that are running.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.music.MusicResources;
import com.lenovo.music.R;

import java.util.ArrayList;

public class FrameView extends LinearLayout {
	
	private Context context;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	
	private Drawable firstFrameDrawable;
	private Drawable secondFrameDrawable;
	private Drawable thirdFrameDrawable;
	private Drawable fourthFrameDrawable;

	private AnimationDrawable animation1;
	private AnimationDrawable animation2;
	private AnimationDrawable animation3;
	private AnimationDrawable animation4;
	
	private String[] customFrames1;
	private String[] customFrames2;
	private String[] customFrames3;
	private String[] customFrames4;
	
	/**
	 * Per-frame display time in milliseconds. It is 50 unless an attribute sets it, and default
	 * mode replaces it with defaultDuration.
	 */
	private int duration1 = 50;
	private int duration2 = 50;
	private int duration3 = 50;
	private int duration4 = 50;

	private int defaultDuration;
	
	private boolean useDefaultFrames = true;
	private ArrayList<Drawable> frameDrawables = new ArrayList<Drawable>();
	
	public FrameView(Context context) {
		this(context, null);
	} 
	
	public FrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		//load view layout
		LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.frames_view, this, true);
        
        defaultDuration = context.getResources().getInteger(R.integer.frame_defalt_duration);
        //load custom attributes
        int i;
		int count;
		// Iterates only over the attributes actually present in XML. Absent ones keep their field
		// defaults, and the custom frame arrays stay null.
		TypedArray templet = context.obtainStyledAttributes(attrs,  MusicResources.Styleable.FrameView);
		if (templet != null) {
			count = templet.getIndexCount();
			for (i = 0; i < count; i++) {
				int attr = templet.getIndex(i);
				switch (attr) {
				case MusicResources.Styleable.FrameView_doDefaultFrame:
					useDefaultFrames = templet.getBoolean(attr, true);
					break;
				case MusicResources.Styleable.FrameView_imageview01Frame:
					customFrames1 = parseFrames(templet.getString(attr));
					break;
				case MusicResources.Styleable.FrameView_imageview02Frame:
					customFrames2 = parseFrames(templet.getString(attr));
					break;
				case MusicResources.Styleable.FrameView_imageview03Frame:
					customFrames3 = parseFrames(templet.getString(attr));
					break;
				case MusicResources.Styleable.FrameView_imageview04Frame:
					customFrames4 = parseFrames(templet.getString(attr));
					break;
				case MusicResources.Styleable.FrameView_imageview01Duration:
					duration1 = templet.getInteger(attr, 50);
					break;
				case MusicResources.Styleable.FrameView_imageview02Duration:
					duration2 = templet.getInteger(attr, 50);
					break;
				case MusicResources.Styleable.FrameView_imageview03Duration:
					duration3 = templet.getInteger(attr, 50);
					break;
				case MusicResources.Styleable.FrameView_imageview04Duration:
					duration4 = templet.getInteger(attr, 50);
					break;
				}
			}
			templet.recycle();
		}
		
		// The drawables must be loaded before any animation is built, since both setup methods
		// index into frameDrawables.
		loadFrameDrawables();
		bindViews(view);
	}
	
	private void bindViews(View view) {
		// The animations start empty; frames are added only in startAnimations.
		animation1 = new AnimationDrawable();
		animation2 = new AnimationDrawable();
		animation3 = new AnimationDrawable();
		animation4 = new AnimationDrawable();
		
		imageView1 = (ImageView)view.findViewById(R.id.im_01);
		imageView2 = (ImageView)view.findViewById(R.id.im_02);
		imageView3 = (ImageView)view.findViewById(R.id.im_03);
		imageView4 = (ImageView)view.findViewById(R.id.im_04);
	}
	
	/**
	 * Splits on bare commas with no trimming, so each part must be a plain integer for
	 * Integer.parseInt in setupFrames. For example, "1, 2" yields " 2", which throws
	 * NumberFormatException.
	 */
	public String[] parseFrames(String raw) {
		return raw.split(",");
	}
	
	public void startAnimations(){
		if (useDefaultFrames) {
			// Each value is a 1-based index into frameDrawables and must be between 1 and 10.
			int mFirst[]  = {5,6,7,8,9,10,9,8,7,6,5,4,3,3,2,1,2,3,4,5,6,7,8,9,8,7,6,5,4,3,2,3,4,5,6,7,8,7,6,5};
			int mSecond[] = {5,6,7,6,5,4,3,2,1,2,3,4,5,6,7,8,9,10,9,8,7,6,5,6,7,6,5,4,3,2,1,2,3,4,5,6,7,8,9,10,8,7,6,5};
			int mThird[]  = {5,6,5,4,3,2,1,2,3,4,5,6,7,8,9,10,9,8,7,6,5,4,3,2,1,2,3,4,5};
			int mFourth[] = {4,5,6,7,8,9,10,9,8,7,6,5,4,3,2,1,2,3,4,5,6,7,8,9,8,7,6,5,4,3,2,1,2,3,4,5};
			
			duration1 = defaultDuration;
			duration2 = defaultDuration;
			duration3 = defaultDuration;
			duration4 = defaultDuration;
			
			setupDefaultFrames(mFirst,  animation1,firstFrameDrawable,  duration1 , imageView1);
	        setupDefaultFrames(mSecond, animation2,secondFrameDrawable, duration2 , imageView2);
	        setupDefaultFrames(mThird,  animation3,thirdFrameDrawable,  duration3 , imageView3);
	        setupDefaultFrames(mFourth, animation4,fourthFrameDrawable, duration4 , imageView4);
		} else {
			// Custom mode needs all four frame lists to be set in XML, because a null array fails
			// in setupFrames.
			setupFrames(customFrames1, animation1,firstFrameDrawable,  duration1 , imageView1);
	        setupFrames(customFrames2, animation2,secondFrameDrawable, duration2 , imageView2);
	        setupFrames(customFrames3, animation3,thirdFrameDrawable,  duration3 , imageView3);
	        setupFrames(customFrames4, animation4,fourthFrameDrawable, duration4 , imageView4);
		}
	}
	
	public void stopAnimations(){
		// The animations are created in the constructor, so these checks only skip ones that are
		// not running.
		if(animation1.isRunning()){
			animation1.stop();
		}
		if(animation2.isRunning()){
			animation2.stop();
		}
		if(animation3.isRunning()){
			animation3.stop();
		}
		if(animation4.isRunning()){
			animation4.stop();
		}
	}
	
	/**
	 * An index outside 1..10 reuses the previous frame's drawable; at the start, that is the
	 * drawable passed in. For example, "3,0,5" gives map3, map3, map5.
	 */
	private void setupFrames(String[] frames, AnimationDrawable animation, Drawable drawable,int duration, ImageView imgView) {
		for(int i=0;i<=(frames.length - 1); i++)  {
			String myValue = frames[i];
			int value = Integer.parseInt(myValue);
			if (value > 0 && value < 11) {
				drawable = frameDrawables.get(value - 1);
			}
			animation.addFrame(drawable, duration);
		}
		animation.setOneShot(false);
	   	imgView.setBackgroundDrawable(animation);
	   	// Stopping before start() makes the animation restart from its first frame if it was
	   	// already playing.
	   	if (animation.isRunning()){
	   		animation.stop();
	   	}
	   	animation.start();
	}
	
	private void setupDefaultFrames(int[] defaultFrame, AnimationDrawable animation, Drawable drawable, int duration,ImageView imgView){
        for(int i=0;i<=(defaultFrame.length - 1); i++) {
        	// There is no range check here, unlike setupFrames; an index of 0 or above 10 throws
        	// IndexOutOfBoundsException.
        	drawable = frameDrawables.get(defaultFrame[i] - 1);
    		animation.addFrame(drawable, duration);
        }
        animation.setOneShot(false);
        imgView.setBackgroundDrawable(animation);
        animation.start();
	}

	// loads the drawables map1..map10 as animation frames
	private void loadFrameDrawables() {
		// Declared outside the loop, so a failed lookup reuses the previous drawable, or null for
		// the first. This keeps the list at exactly ten entries, with index i - 1 still meaning
		// map i.
		Drawable drawable = null;
		for (int i = 1; i < 11; i++) {
			try {
				int drawableId = getResources().getIdentifier("map" + i, "drawable", context.getPackageName());
				drawable = getResources().getDrawable(drawableId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			frameDrawables.add(drawable);
		}
	}
}
