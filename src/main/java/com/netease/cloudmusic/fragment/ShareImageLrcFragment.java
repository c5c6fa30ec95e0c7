/*
 * Builds a lyric card from the intent's "lrc", "musicName" and "imageUrl" extras: a square image
 * as wide as the screen, plus the lyric and song name. The user can share the card, save it, or
 * restyle it with a picked image. The image shows a placeholder first, then the network bitmap, or
 * a bitmap decoded in onImageSelected after the camera button opens the chooser. Share and save
 * both refuse to run while imageMissing is true. Both draw the whole card container through
 * captureBitmap, which hides the camera button during the capture. Sharing hands an RGB_565
 * capture to PlayListMoreDialog, and saving passes an ARGB_8888 capture to SaveLrcImageTask.
 */
package com.netease.cloudmusic.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.ui.PlayListMoreDialog;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;

import org.image.loader.bitmap.callback.BitmapCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

public class ShareImageLrcFragment extends BaseFragment2 {

    private View container;
    private ScrollView scrollView;
    private RelativeLayout imagesContainer;
    PhotoView imageView;
    private int screenWidth;
    private TextView shareButton;
    private TextView saveButton;
    private ImageView cameraButton;
    /**
     * Stays true until a bitmap is actually set from the network or the chooser, so the
     * placeholder alone is never shared or saved; decode failures in onImageSelected set it back
     * to true.
     */
    boolean imageMissing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The card image is a square with the screen width as its side. The same width later sets
        // the lower bound of the decode width cap.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        View view = inflater.inflate(R.layout.fragment_shareimagelrc, null);
        this.container = view.findViewById(R.id.shareImageLrcContainer);
        scrollView = (ScrollView) view.findViewById(R.id.shareImageLrcRealContainer);
        // Top padding is the action bar height, plus the status bar height on API 19 and above,
        // and the scroll view is stretched to the full screen height.
        scrollView.setPadding(scrollView.getPaddingLeft(), NeteaseMusicUtils.getActionBarHeight(getActivity()) + (Build.VERSION.SDK_INT < 19 ? 0 : NeteaseMusicUtils.getStatusBarHeight(getActivity())), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        scrollView.getLayoutParams().height = NeteaseMusicUtils.getScreenHeight(getActivity());
        TextView tvLrc = (TextView) view.findViewById(R.id.shareImageLrcLrc);
        TextView tvMusicName = (TextView) view.findViewById(R.id.shareImageLrcMusicName);
        tvLrc.setText(getActivity().getIntent().getStringExtra("lrc"));
        tvMusicName.setText(getString(R.string.shareImageLrcMusicName, getActivity().getIntent().getStringExtra("musicName")));


        imagesContainer = (RelativeLayout) view.findViewById(R.id.shareImageLrcImgsContainer);

        imagesContainer.getLayoutParams().width = screenWidth;
        imagesContainer.getLayoutParams().height = screenWidth;

        imageView = (PhotoView) view.findViewById(R.id.shareImageLrcImg);
        // Stops the photo view from handing drags at its edges to the parent scroll view.
        imageView.setAllowParentInterceptOnEdge(false);


        shareButton = (TextView) view.findViewById(R.id.shareBtn);
        saveButton = (TextView) view.findViewById(R.id.saveBtn);
        shareButton.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.alb_btmtab_tab,
                R.drawable.alb_btmtab_tab_prs, -1, -1));
        saveButton.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.alb_btmtab_tab,
                R.drawable.alb_btmtab_tab_prs, -1, -1));


        shareButton.setTextColor(NeteaseMusicUtils.createColorStateList(getActivity(), getActivity().getResources().getColor(R.color.lrcShareSaveAndShareNormalColor), getActivity().getResources().getColor(R.color.lrcShareSaveAndSharePressedColor)
                , getActivity().getResources().getColor(R.color.lrcShareSaveAndSharePressedColor)));
        saveButton.setTextColor(NeteaseMusicUtils.createColorStateList(getActivity(), getActivity().getResources().getColor(R.color.lrcShareSaveAndShareNormalColor), getActivity().getResources().getColor(R.color.lrcShareSaveAndSharePressedColor)
                , getActivity().getResources().getColor(R.color.lrcShareSaveAndSharePressedColor)));

        imageView.setImageResource(R.drawable.placeholder_nact_pic);
        // Requests the image URL sized for a screenWidth square; the callback replaces the
        // placeholder and clears imageMissing.
        ImageLoader.load(
                NeteaseMusicUtils.getSizedImageUrl(getActivity().getIntent().getStringExtra("imageUrl"), screenWidth, screenWidth, 90), true, new BitmapLoadListener(this,
                new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bm, PlatformBitmapFactory factory, ExecutorSupplier executorSupplier) {
                        imageView.setImageBitmap(bm);
                        imageMissing = false;
                    }
                }));


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logEvent("g12634");
                // Sharing runs only when both ToastUtils checks pass; saving below skips them.
                if (!ToastUtils.isLoginRequired(getActivity()) && !ToastUtils.isOperationBlocked(getActivity())) {

                    if (imageMissing) {
                        ToastUtils.show(getActivity(), getString(R.string.saveShareLrcImageFail));
                        return;
                    }

                    // Sharing uses an opaque RGB_565 capture, which takes half the memory per
                    // pixel of the ARGB_8888 capture used for saving. A null result means
                    // captureBitmap has already shown an error toast.
                    Bitmap bitmap = captureBitmap(false);

                    if (bitmap != null) {
                        // The share text is formatted with the "id" extra, which defaults to 0
                        // when absent.
                        PlayListMoreDialog moreDialog = new PlayListMoreDialog(getActivity(), getString(R.string.shareImageLrcContent, getActivity().getIntent().getLongExtra("id", 0L)), -5, null);
                        moreDialog.setBitmap(bitmap);
                        moreDialog.show();
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logEvent("g12635");
                if (imageMissing) {
                    ToastUtils.show(getActivity(), getString(R.string.saveShareLrcImageFail));
                    return;
                }
                Bitmap bitmap = captureBitmap(true);
                if (bitmap != null) {
                    // The save task receives the capture together with this fragment and its
                    // activity.
                    new SaveLrcImageTask(ShareImageLrcFragment.this, getActivity()).doExecute(new Bitmap[]{bitmap});
                }
            }
        });


        cameraButton = (ImageView) view.findViewById(R.id.shareImageLrcCamera);
        cameraButton.setImageDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.lrc_icn_camera,
                R.drawable.lrc_icn_camera_prs, -1, -1));


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logEvent("g12633");
                showImageChooser(R.string.pleaseChangeImage);
            }
        });


        return view;
    }


    /**
     * @param hasAlpha 是否有透明通道
     */
    private Bitmap captureBitmap(boolean hasAlpha) {
        Bitmap bitmap = null;
        try {
            // The camera button is hidden so it is not drawn into the capture, and the finally
            // block shows it again whether drawing succeeds or fails.
            cameraButton.setVisibility(View.GONE);
            // The bitmap takes the container's laid-out size, so this must run after layout.
            // Before layout the size is zero and createBitmap throws, which the RuntimeException
            // branch turns into a toast.
            bitmap = Bitmap.createBitmap(container.getRight() - container.getLeft(),
                    container.getBottom() - container.getTop(),
                    hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            container.draw(c);
        } catch (OutOfMemoryError e) {
            // Running out of memory and runtime failures both end with a toast and a null return,
            // which both callers check.
            ToastUtils.show(getActivity(), R.string.shareImageLrcImageTooLarge);
            e.printStackTrace();
            bitmap = null;
        } catch (RuntimeException e) {
            ToastUtils.show(getActivity(), R.string.operatFail);
            e.printStackTrace();
            bitmap = null;
        } finally {
            cameraButton.setVisibility(View.VISIBLE);
        }
        return bitmap;
    }


    @Override
    public int getMaxImageHeight() {
        // The decode height cap in onImageSelected is three times the card image height dimension.
        return getResources().getDimensionPixelSize(R.dimen.shareImageLrcImageHeight) * 3;
    }


    @Override
    protected void onImageSelected(Uri uri, int orientation) {
        // Does nothing when the uri is null or isFragmentInvalid() reports true.
        if (uri != null && !isFragmentInvalid()) {
            InputStream inputStream = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the bounds, without allocating pixels. This consumes
                // the stream, so it is closed and reopened for the real decode.
                opts.inJustDecodeBounds = true;
                inputStream = getActivity().getContentResolver()
                        .openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, opts);
                closeQuietly(inputStream);
                int rawImageWidth = opts.outHeight;
                int rawImageHeight = opts.outWidth;
                if (orientation == 90 || orientation == 270) {
                    rawImageWidth = opts.outWidth;
                    rawImageHeight = opts.outHeight;
                }
                int outMaxHeight = getMaxImageHeight();
                // The width cap is the screen width but at least 640, so narrow screens still
                // decode as if 640 pixels wide.
                int outMaxWidth = screenWidth >= 640 ? screenWidth : 640;
                // Each ratio is floored, and a sample size is set only when one of them exceeds 1.
                // The smaller ratio is used, so the image shrinks less than the larger ratio would
                // allow. For example, ratios of 4 and 2 give inSampleSize 2, and ratios of 3 and 0
                // give 0, which BitmapFactory treats as 1.
                int sizeH = (int) Math.floor(rawImageWidth / (float) outMaxHeight);
                int sizeW = (int) Math.floor(rawImageHeight / (float) outMaxWidth);
                if (sizeH > 1 || sizeW > 1) {
                    if (sizeH > sizeW) {
                        opts.inSampleSize = sizeW;
                    } else {
                        opts.inSampleSize = sizeH;
                    }
                }
                opts.inJustDecodeBounds = false;
                inputStream = getActivity().getContentResolver().openInputStream(
                        uri);
                Bitmap tmpBmp = BitmapFactory.decodeStream(inputStream, null,
                        opts);
                // Positive orientations are applied by rotating around the bitmap centre with
                // filtering. The rotated result replaces the decoded bitmap only when createBitmap
                // produced a new object.
                if (orientation > 0 && tmpBmp != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, tmpBmp.getWidth() / 2.0f,
                            tmpBmp.getHeight() / 2.0f);
                    Bitmap regulated = Bitmap.createBitmap(tmpBmp, 0, 0,
                            tmpBmp.getWidth(), tmpBmp.getHeight(), matrix, true);
                    if (regulated != null && regulated != tmpBmp)// 如果处理成功
                    {
                        tmpBmp = regulated;
                    }
                }
                // Only a successful decode clears imageMissing.
                if (tmpBmp != null) {
                    imageMissing = false;
                }
                imageView.setImageBitmap(tmpBmp);
            } catch (FileNotFoundException e) {
                // A missing file or running out of memory marks the image missing and shows a
                // toast, and the finally block closes the stream inputStream currently refers to.
                e.printStackTrace();
                imageMissing = true;
                ToastUtils.show(getActivity(), R.string.operatFail);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                imageMissing = true;
                ToastUtils.show(getActivity(), R.string.operatFail);
            } finally {
                closeQuietly(inputStream);
            }
        }

    }

    /**
     * Closes a possibly null stream, logging an IOException instead of rethrowing it, so cleanup
     * cannot replace the outcome of the decode.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
