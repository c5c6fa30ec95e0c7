/*
 * Runs a background job as an AsyncTask with an optional, delayed progress dialog, then reports
 * the outcome as a toast or a summary dialog. onPreExecute builds the dialog from a ProgressConfig
 * and starts a service in this package. doInBackground calls the subclass's computeResult with the
 * token, and onPostExecute passes the returned code to handleResult. handleResult reports the
 * outcome, stops the service, dismisses the dialog and finally hands the code to onTaskResult. The
 * dismissed flag, set by the dialog's listeners, suppresses the report once the user has closed
 * the dialog.
 */
package com.lenovo.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;

import java.lang.ref.WeakReference;

public abstract class PersistTask<Params, Progress> extends AsyncTask<Params, Progress, Integer> {
    /**
     * Held weakly so the task does not keep the dialog alive; it stays null when no dialog was
     * built.
     */
    private WeakReference<LeProgressDialog> dialogRef;
    private ProgressConfig params;
    private Context context;
    private Runnable showRunnable;
    private boolean showResult = true;
    private int selectedCount = 0;
    private boolean cancelable = true;
    /**
     * Bound to the looper of the thread that constructs the task; the delayed show runnables run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Set by the dialog's cancel button or dismiss listener; once true, handleResult shows no
     * toast or summary.
     */
    private boolean dismissed;


    /**
     * Passed unchanged to computeResult and onTaskResult.
     */
    private int token;

    public PersistTask(Context context, ProgressConfig params, Boolean showResult,int token) {
        this.context = context;
        this.params = params;
        this.showResult = showResult;
        this.token = token;
    }

    @Override
    protected final void onPreExecute() {
        LeProgressDialog mDialog;
        mDialog = createProgressDialog();
        if (mDialog != null) {
            dialogRef = new WeakReference<LeProgressDialog>(mDialog);
        }
        // The service is started here and stopped in handleResult.
        Intent intent = new Intent();
        intent.setAction("com.lenovo.music.utils.EmptyService");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    private LeProgressDialog createProgressDialog() {
        LeProgressDialog mDialog = null;
        // Null params or style -1 means no dialog; a style other than 1 or 0 builds a dialog that
        // is never scheduled to show.
        if (params != null && params.getProgressStyle() != -1) {

            mDialog = new LeProgressDialog(context);
            // horizontal progress
            if (params.getProgressStyle() == 1) {

                mDialog.setProgressStyle(params.getProgressStyle());

                if (params.getMaxValue() != 0) {
                    mDialog.setIcon(params.getMaxValue());
                }
                if (params.getProgress() != 0) {
                    mDialog.setTitle(params.getProgress());
                }
                if (params.getMessage() != null) {
                    mDialog.setMessage(params.getMessage());
                }

                // A secondary progress that is not positive leaves the dialog's max at 0 and only
                // logs an error.
                if (params.getSecondaryProgress() > 0) {
                    mDialog.setMax(params.getSecondaryProgress());
                } else {
                    mDialog.setMax(0);
                    Log.e("MusicPersistTask", "Error: You can't set Max Progress value !");
                }

                if (params.getIncrement() < 1) {
                    mDialog.setProgress(1);
                    Log.e("MusicPersistTask", "Error: You set progress value is wrong !   processValue="
                            + params.getIncrement());
                }

                mDialog.setProgress(0);
                if (cancelable) {
                    final LeProgressDialog dialog = mDialog;
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.dialog_cancel_button_text),
                            new DialogInterface.OnClickListener() {
                                // The button disables itself against further taps, and setting
                                // dismissed silences the result report.
                                public void onClick(DialogInterface dialog1, int whichButton) {
                                    dialog.getButton(whichButton).setClickable(false);
                                    dismissed = true;
                                }
                            });
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissed = true;
                        }
                    });
                    // Touching outside or pressing back cancels the dialog, which also dismisses
                    // it and so sets dismissed.
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                        }
                    });
                } else {
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(false);
                }
                final LeProgressDialog dialog = mDialog;
                showRunnable = new Runnable() {

                    @Override
                    public void run() {

                        dialog.show();

                    }
                };
                // Shown only after 300 ms; a job that finishes sooner removes this runnable in
                // dismissDialog, so no dialog appears.
                handler.postDelayed(showRunnable, 300);

            // spinner with a custom loading view
            } else if (params.getProgressStyle() == 0) {
                params.setProgressStyle(0);
                View contents = View.inflate(context, R.layout.online_progress_dialog_view, null);
                ImageView mLoadingImgView = (ImageView) contents
                        .findViewById(R.id.loading_img);
                mLoadingImgView.setImageResource(R.drawable.loading_sel);
                AnimationDrawable mLoadingViewAnim = (AnimationDrawable) mLoadingImgView
                        .getDrawable();
                mLoadingViewAnim.start();

                TextView mLoadingText = (TextView) contents
                        .findViewById(R.id.loading_text);
                if (params.getMessage() != null) {
                    mLoadingText.setText(params.getMessage());

                } else {
                    mLoadingText
                            .setText(R.string.progress_dialog_loading);

                }
                if (cancelable) {
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            dismissed = true;
                        }
                    });
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                        }
                    });
                } else {
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(false);
                }
                final LeProgressDialog dialog = mDialog;
                showRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The show is skipped when the Activity is finishing; any other failure
                        // while showing is printed and ignored.
                        if (context instanceof Activity){
                            Activity activity = (Activity) context;
                            if (activity.isFinishing()) {
                                return;
                            }
                        }

                        try {
                            dialog.show();
                            // The content view is set after show, replacing the dialog's own
                            // layout with the inflated loading view.
                            dialog.setContentView(contents);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(showRunnable, 300);
            }
        }
        return mDialog;
    }

    @Override
    public final Integer doInBackground(Params... params) {
        // Arguments given to execute are ignored; only the token reaches computeResult.
        return computeResult(token);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected final void handleResult(Integer result) {
        if (showResult && !dismissed) {
            logMessage("[ ManageSimMessages.onPostExecute ] <result=" + result + ">");
            // A missing config falls back to ProgressConfig(0) for its text resources.
            if (params == null) {
                params = new ProgressConfig(0);
            }
            // 3001 reports success with a toast and 3002 reports failure; any other code shows
            // nothing.
            if (result == 3001) {
                ToastUtils.show(context, params.getSuccessTextResId());
            } else if (result == 3002) {
                // The summary dialog appears only for a cancelable config whose positive secondary
                // progress is at least selectedCount; e.g. 10 and 7 give 7 successes and 3
                // failures.
                if (!params.isCancelable() || params.getSecondaryProgress() < selectedCount || params.getSecondaryProgress() == 0) {
                    ToastUtils.show(context, params.getFailureTextResId());
                } else {
                    // this need more view to show result .
                    int success = selectedCount;
                    int fail = params.getSecondaryProgress() - selectedCount;
                    String sMessage = context.getResources().getString(params.getSuccessCountTextResId()) + success + "\n"
                            + context.getResources().getString(params.getFailureCountTextResId()) + fail;
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(R.string.multi_delete);
                    myDialog.setMessage(sMessage);
                    myDialog.setPositiveButton(R.string.dialog_ok_button_text, null);
                    myDialog.show();
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction("com.lenovo.music.utils.EmptyService");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
        // The dialog is dismissed even when no result was reported, and before the subclass
        // callback runs.
        dismissDialog();
        onTaskResult(result,token);
    }

    private void dismissDialog() {
        if (dialogRef == null) {
            return;
        }
        LeProgressDialog progressDialog = dialogRef.get();
        if (progressDialog != null) {
            try {
                // Removing the pending show runnable keeps a dialog that is not yet shown from
                // appearing after the task ends.
                if (showRunnable != null && handler != null) {
                    handler.removeCallbacks(showRunnable);
                }
                // Exceptions thrown while dismissing are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }

    /** Override this method to do background computing. */
    public abstract Integer computeResult(int token);

    /**
     * Called on the UI thread after the dialog is dismissed, with the same token that
     * computeResult received.
     */
    public abstract void onTaskResult(Integer result, int token);

    /**
     * Read only in createProgressDialog, so it must be set before execute runs onPreExecute.
     */
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Logs at info level under the MusicPersistTask tag through LogHelper.notice.
     */
    public static void logMessage(String logContent) {
        LogHelper.notice("MusicPersistTask", logContent);
    }

}
