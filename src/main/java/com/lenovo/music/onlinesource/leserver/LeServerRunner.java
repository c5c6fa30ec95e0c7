/*
 * Hands one HTTP call to JobRunner as a Job2 that wraps CoverManager.request. The job's execute
 * step stores the reply in the job. Its onFinished step then forwards that reply to the
 * ResponseCallback, if one was given.
 */
package com.lenovo.music.onlinesource.leserver;

import android.util.Log;

import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

public class LeServerRunner {
	public static void execute(final String url,final com.lenovo.music.onlinesource.leserver.RequestParams params, final String httpMethod, final ResponseCallback listener){

		
		Job2 job = new Job2() {
			// Stays null if the request throws, so the callback then receives null. This includes
			// a null reply, because the NullPointerException from logging it is caught.
			String response = null;
			
			@Override
			protected void execute(){
				Log.d("TAG", "AsyncLeServerRunner start!\n");
				try {
					System.out.print(url);
					response = CoverManager.request(url, params, httpMethod);
					Log.d("Job", "resp = " + response.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onFinished(){
				super.onFinished();
				if(listener != null){
					listener.onResponse(response);
				}
				Log.d("TAG", " AsyncLeServerRunner end!\n");
			}
		};
		JobRunner.submit(job);
	}

}
