/*
 * Keeps one shared instance that writes 3G switch events into the stored 3G model and then passes
 * each event to every registered observer. An event with an empty appid sets the channel-wide
 * state. An event with an appid adds that app to, or removes it from, the restricted clients.
 */
package com.lenovo.pushservice.message;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.pushservice.message.server.event.LPReceiveModifyClient3GState;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.model.LPState3GModel;

import java.util.concurrent.CopyOnWriteArrayList;

public class LPState3GMonitor {
	
	Context mContext;
	LPLocalDataModel localDataModel;
	LPState3GModel state3GModel;
	
	/**
	 * Copy-on-write list, so an observer may unregister itself inside its callback without
	 * breaking the notify loop.
	 */
	CopyOnWriteArrayList<State3GObserver> observers = new CopyOnWriteArrayList<State3GObserver>();
	static LPState3GMonitor instance;
	
	private LPState3GMonitor(Context context) {
		mContext = context;
		localDataModel = LPLocalDataModel.getInstance(mContext);
		state3GModel = LPState3GModel.getInstance(mContext);
	}
	
	/**
	 * Synchronized so two first callers cannot build two instances; the context from the first
	 * call is kept and later contexts are ignored.
	 */
	public static synchronized LPState3GMonitor getInstance(Context context){
		if(instance == null) instance = new LPState3GMonitor(context);
		return instance;
	}
	
	/**
	 * 3g网络开关时调用
	 * @param state3gChangeEvent
	 */
	public void notifyState3gChange(LPReceiveModifyClient3GState state3gChangeEvent){
		if(state3gChangeEvent != null){
			// True only when the value equals SUPPORT_3G; any other value counts as 3G off.
			boolean state3GModify = state3gChangeEvent.state3G == LPState3GModel.SUPPORT_3G;
			
			if(TextUtils.isEmpty(state3gChangeEvent.appid)){
				LPState3GModel.getInstance(mContext).saveChannel3gState(state3gChangeEvent.state3G);
			}else{
				// 3G on removes the app from the restricted set, and 3G off adds it.
				if(state3GModify){
					state3GModel.removeRestrictClient(state3gChangeEvent.appid);
				}else{
					state3GModel.addRestrictClient(state3gChangeEvent.appid);
				}
			}
			
			// Observers run after the model is updated, so a callback that reads the model sees
			// the new state.
			for (State3GObserver observer : observers) {
				observer.onState3GChange(state3gChangeEvent.appid, state3GModify);
			}
		}
	}
	
	public void register(State3GObserver observer){
		// The contains check keeps each observer once, so a repeated register is ignored.
		if(observer != null && !observers.contains(observer)){
			observers.add(observer);
		}
	}
	
	public void unregister(State3GObserver observer){
		if(observer != null){
			observers.remove(observer);
		}
	}

	/**
	 * Told of a 3G switch change; an empty appid means the whole channel.
	 */
	public interface State3GObserver {
		void onState3GChange(String appid, boolean support3G);
	}
}
