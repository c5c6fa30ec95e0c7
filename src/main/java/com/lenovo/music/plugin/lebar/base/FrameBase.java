/*
 * Runs the actions registered from the view's event string and reports each action's progress. The
 * constructors register the actions (init, then fireEvent). onExecute starts one, either an
 * animation or a scroll. computeScroll drives a running scroll. Each start also schedules a
 * delayed handler message that reports the action's finish if nothing else has. The entity's
 * "status" gates every report: 1 leads to onDone and notifyStart, and any non-zero value leads to
 * onFinish and notifyDone. Only one scroller is held at a time. release and clearActions remove
 * this view's actions from the shared EventRegistry.
 */
package com.lenovo.music.plugin.lebar.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lenovo.music.MusicResources;

import java.util.ArrayList;

/**
 * Runs actions on child views: type "1" plays a view animation and type "2" scrolls a view.
 * Progress goes to the onStart/onDone/onFinish hooks and to the entity's notifyStart/notifyDone.
 * The frame-layout twin of RelativeBase; it also answers the offsets a scroll action leaves open
 * (onQueryValue).
 */
public class FrameBase extends FrameLayout implements ActionExecutor{

	/**
	 * Stays -1 until init assigns IdGenerator.nextId(). It prefixes every action key
	 * ("id_actionid"), so two views that use the same action ids do not collide in the shared
	 * registry.
	 */
	protected int actionIdentifier = -1;
	
	private String eventStr = null;
	/**
	 * Set back to true on attach and on detach, so onFirstLayout runs once after every attach, not
	 * once per instance.
	 */
	private boolean firstLayout = true;

	public int getActionIdentifier() {
		return actionIdentifier;
	}

	public String getEventStr() {
		return eventStr;
	}

	public void setEventStr(String aEventStr) {
		this.eventStr = aEventStr;
	}
	
	private AScroller scroller;
	
	public AScroller getScroller() {
		return scroller;
	}

	public FrameBase(Context context) {
		super(context);
		init();
	}

	public FrameBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The event string is read before init() because init calls fireEvent. The one-argument
		// constructor leaves eventStr null, so that form registers nothing.
		TypedArray ta = context.obtainStyledAttributes(attrs, MusicResources.Styleable.leBar);
		eventStr = ta.getString(MusicResources.Styleable.leBar_aEvent);
		ta.recycle();
		init();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	private volatile Handler handler;
	
	private void init() {
		handler = new Handler(){
			public void handleMessage(Message msg) {
				synchronized (this) {
				    // Message 1 is the fallback end of an animation action. An action still at
				    // status 1 first gets its done and start reports, and any non-zero status then
				    // gets the finish reports.
				    if(msg.what == 1){
				    	Bundle bundle = msg.getData();
				    	String eventid = bundle.getString("eventid");
				    	String identifier = bundle.getString("actiondentifier");
				    	String actionid = bundle.getString("actionid");
				    	// The entity is looked up again by id, so an action removed from the
				    	// registry in the meantime is skipped. The key is identifier and action id
				    	// joined by "_".
				    	ActionEntity entity = EventRegistry.getInstance().findAction(eventid, identifier + "_" + actionid);
				    	if(entity != null){
				    		if(entity.getInt("status") == 1){
				    			onDone(entity);
								entity.notifyStart();
				    		}
				    		if(entity.getInt("status") != 0){
				    		    onFinish(entity);
							    entity.notifyDone();
				    		}
				    	}
				    }else if(msg.what == 2){
				    	Bundle bundle = msg.getData();
				    	String eventid = bundle.getString("eventid");
				    	String identifier = bundle.getString("actiondentifier");
				    	String actionid = bundle.getString("actionid");
				    	ActionEntity entity = EventRegistry.getInstance().findAction(eventid, identifier + "_" + actionid);
				    	if(entity != null && entity.getInt("status") == 2){
				    		onFinish(entity);
						    entity.notifyDone();
				    	}
				    }
				}
			}
		};
		// The list must exist before fireEvent, because triggerEvent calls addAction once for each
		// action it registers.
		actions = new ArrayList<EventAction>();
		actionIdentifier = IdGenerator.nextId();
		
		fireEvent();
	}
	
	public void setFirstLayout(boolean isFristLayout){
		this.firstLayout = isFristLayout;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(firstLayout){
			firstLayout = false;
			onFirstLayout();
		}
	}
	
	/**
	 * 支持 1-渐变动画 2-平移动画两种动作的切换
	 */
	public void onExecute(ActionEntity entity){
		synchronized (this) {
			if(entity != null){
				String type = entity.getString("actiontype");
				if("1".equals(type)){
					// A pending message 1 means the earlier run of this entity has not reported
					// its end. That end is reported now and the message removed, so the restart
					// does not produce a second report later.
					if(handler.hasMessages(1, entity)){
						handler.removeMessages(1, entity);
						if(entity.getInt("status") == 1){
	        				onDone(entity);
							entity.notifyStart();
	        			}
	        			if(entity.getInt("status") != 0){
	        				onFinish(entity);
	        				entity.notifyDone();
	        			}
					}
					String idname = entity.getString("viewid");
        			View view = findViewById(ResourceUtil.getIdByName(idname));
        			if(view != null){
        				view.clearAnimation();
        			}else {
        				onStart(entity);
        				onDone(entity);
        				entity.notifyStart();
	    				onFinish(entity);
					    entity.notifyDone();
					    return;
        			}
        			
    				// Status 1 marks the action as started; both the animation listener and the
    				// delayed message check it before reporting.
    				entity.put("status", 1);
    				onStart(entity);
					String name = entity.getString("actionxml");
					// With no animation name the action ends right after onStart.
					if(name == null){
						onDone(entity);
						entity.notifyStart();
	    				onFinish(entity);
					    entity.notifyDone();
					    return;
					}
		        	Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimIdByName(name));
		        	animation.setAnimationListener(new EntityAnimationListener(entity, new EntityCallback() {
						@Override
						public void onStart(ActionEntity en) {
							if(en != null && en.getInt("status") == 1){
								FrameBase.this.onDone(en);
								en.notifyStart();
							}
						}
						
						@Override
						public void onDone(ActionEntity en) {
							if(en != null){
							    if(en.getInt("status") == 1){
							        FrameBase.this.onDone(en);
								    en.notifyStart();
								    
							    }
							    if(en.getInt("status") != 0){
							        FrameBase.this.onFinish(en);
							        en.notifyDone();
							    }
							}
						}
					}));
		        	view.startAnimation(animation);
		        	// The fallback fires after duration plus start offset plus the 30 ms added in
		        	// scheduleMessage. For example, 300 ms with a 100 ms offset fires after 430
		        	// ms.
		        	scheduleMessage(entity, 1, (animation.getDuration()+animation.getStartOffset() ));
				}else if("2".equals(type)){
					if(handler.hasMessages(2, entity)){
						handler.removeMessages(2, entity);
						if(entity.getInt("status") == 2){
	        				onFinish(entity);
	        				entity.notifyDone();
	        			}
					}
					// Starting a scroll aborts any scroll already running. It reports that
					// scroll's finish if its status is non-zero, then drops it.
					if(scroller != null){
						scroller.abortAnimation();
						if((scroller.getEntity() != null) &&
								(scroller.getEntity().getInt("status") != 0)){
							onFinish(scroller.getEntity());
		        			scroller.getEntity().notifyDone();
						}
						scroller.release();
						scroller = null;
					}
					entity.put("status", 1);
					onStart(entity);
					onDone(entity);
					entity.notifyStart();
					// Each offset written as a key is first set to 0, then onQueryValue may
					// overwrite it.
					ActionHelper.execute(this, entity);
					// A zero distance on both axes ends the action at once, with no scroller and
					// no message.
					if(entity.getInt("value_dx") == 0 &&
							entity.getInt("value_dy") == 0){
						onFinish(entity);
						entity.notifyDone();
					}else{
						String idname = entity.getString("viewid");
			            String interpolator = entity.getString("actioninterpolator");
			            scroller = new AScroller(getContext(), ActionHelper.getInterpolator(interpolator),
			            		findViewById(ResourceUtil.getIdByName(idname)), entity);
			            scroller.startScroll(entity.getInt("value_fx"), entity.getInt("value_fy"),
							    entity.getInt("value_dx"), entity.getInt("value_dy"),
							    entity.getInt("actionduration"));
				    	scheduleMessage(entity, 2, entity.getInt("actionduration"));
					}
				    invalidate();
				}
			}
		}
	}
	
	private void scheduleMessage(ActionEntity entity, int what, long time){
		// The entity goes in as the message's obj, so hasMessages and removeMessages with (what,
		// entity) find it. The bundle carries the ids so the handler looks the entity up again in
		// the registry.
		Message msg = Message.obtain(handler, what, entity);
		Bundle bundle = new Bundle();
		bundle.putString("eventid", entity.getString("eventid"));
		bundle.putString("actiondentifier", entity.getString("actiondentifier"));
		bundle.putString("actionid", entity.getString("actionid"));
		msg.setData(bundle);
    	handler.sendMessageDelayed(msg, ( 30 + time ));
	}
	
	ArrayList<EventAction> actions;
	
	/**
	 * Each event and key pair is recorded so clearActions can later remove it from the registry.
	 */
	public void addAction(String eid, String aid){
		actions.add(new EventAction(eid, aid));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		firstLayout = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		firstLayout = true;
	}
	
	public void onFirstLayout(){
		
	}
	
	public void onStart(ActionEntity en){
		
	}
	
	public void onDone(ActionEntity en){
		
	}
	
	public void onFinish(ActionEntity en){
		
	}
	
	public void onEvent(ActionEntity entity, String type){
	}
	
	/**
	 * Fills the value the action left open under destKey ("key_dy" gives "value_dy").
	 */
	public void onQueryValue(ActionEntity entity, String destKey){
	}
	
	public void fireEvent(){
		if(eventStr != null){
			ActionHelper.triggerEvent(this, eventStr);
		}
	}
	
	public void release(){
		eventStr = null;
		// clearActions runs before actions is nulled, because it iterates that list.
		clearActions();
		actions = null;
        handler = null;
        scroller = null;
	}
	
	public void clearActions(){
        if(actions != null && actions.size() > 0){
        	 for (EventAction action : actions) {
        		 EventRegistry.getInstance().removeAction(action.eventId, action.actionId);
 			}
        	 actions.clear();
        }
	}
	
	@Override
	public final void computeScroll() {
		if(scroller != null){
		    if (scroller.computeScrollOffset()) {
			    if(scroller.getView() != null){
				    scroller.getView().scrollTo(scroller.getCurrX(), scroller.getCurrY());
			    }
			    postInvalidate();
		    }else{
		    	if((scroller.getEntity() != null) &&
						(scroller.getEntity().getInt("status") != 0)){
					onFinish(scroller.getEntity());
        			scroller.getEntity().notifyDone();
				}
		    	scroller.release();
		    	scroller = null;
		    }
		}
	}
	
}
