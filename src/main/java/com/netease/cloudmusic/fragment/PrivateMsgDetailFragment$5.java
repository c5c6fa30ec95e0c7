package com.netease.cloudmusic.fragment;

import android.os.AsyncTask;

class PrivateMsgDetailFragment$5 implements Runnable {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$5(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // Does nothing once the activity is gone or finishing.
        if (this.fragment.getActivity()==null||(this.fragment.getActivity().isFinishing()))
        {
            return;
        }
        else {
            // Only a RUNNING refresh blocks a new one. A task that is still pending or has
            // finished is replaced.
            if ((this.fragment.refreshTask == null) || (this.fragment.refreshTask.getStatus() != AsyncTask.Status.RUNNING)) {
                this.fragment.refreshTask = new LoadMessagesTask(this.fragment, this.fragment.getActivity(), true);
                this.fragment.refreshTask.start();
            }
        }
    }
}
