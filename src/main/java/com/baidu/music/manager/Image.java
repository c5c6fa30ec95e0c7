/*
 * Wraps a Bitmap with a reference count so that it can be shown in several ImageViews and freed
 * only once no view holds it. renderTo stores the Image in the view's tag under a resource id,
 * releases whatever Image the tag held before and counts the new holder, while release decrements
 * the count. recycle marks the bitmap for freeing and frees it at once if unreferenced; otherwise
 * each later release retries until the count reaches zero. The object can be parcelled with its
 * count and recycled flag.
 */
package com.baidu.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.music.R;
import com.baidu.utils.ImageUtils2;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

public class Image implements Parcelable {
    private static final String TAG = "ImageClass";

    private String mDigest;
    private Bitmap mBitmap;
    /**
     * Number of views whose tag holds this Image; finalize sets it to -1, which renderTo treats as
     * dead.
     */
    private int mReferenceCount;
    private boolean mRecycled;
    /**
     * Set by recycle, and makes each later release call recycle again.
     */
    private boolean mNeedRecycle;

    private Image(Bitmap bitmap, String digest) {
        mBitmap = bitmap;
        mDigest = digest;
    }

    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Returns null for a null or already recycled bitmap, so callers must check the result.
     */
    public static Image create(Bitmap bitmap, String digest) {
    	if(bitmap == null || bitmap.isRecycled()){
    		return null;
    	}
        return new Image(bitmap, digest);
    }
    
    public static Image create(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new Image(bitmap);
    }

    public String getDigest() {
        return mDigest;
    }

    public synchronized void renderTo(ImageView iv) {
        renderTo(iv, R.id.img_tag);
    }

    public synchronized void renderTo(ImageView iv, int tag) {
    	LogUtil.debug(TAG, " iv == null : " + (iv == null));
    	LogUtil.debug(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
    	LogUtil.debug(TAG, " mRecycled : " + mRecycled);
    	
        // A negative count or a recycled bitmap means the Image must not be drawn any more.
        if (iv == null || mReferenceCount < 0) {
            return;
        }
        if(mRecycled){
        	return;
        }
        Image preImg = getTagImage(iv, tag);
        LogUtil.debug(TAG, mBitmap + " renderTo : "+ iv);
		// Re-rendering into a view that already holds this Image refreshes the bitmap but leaves
		// the count unchanged, so the count tracks distinct views.
		if (preImg == this) {
			LogUtil.debug(TAG, "already rendered : " + preImg);
			iv.setImageBitmap(mBitmap);
			return;
		}
		
        // Releases the Image the view showed before. For example, if image A sits in two views
        // (count 2) and one of them renders B, A drops to 1 and B rises to 1.
        if (preImg != null) {
        	preImg.release();
        }
        
        iv.setImageBitmap(mBitmap);
		iv.setTag(tag, this);

        mReferenceCount++;
		LogUtil.debug(TAG, "render mReferenceCount = " + mReferenceCount+" "+mBitmap);
    }

    public synchronized void renderToListView(ListView lv, Object ivTag, int tag) {
        if (lv == null || ivTag == null) {
            return;
        }
        // If no view with that tag is found, iv is null and renderTo returns without effect.
        ImageView iv = getImageViewByTag(lv, ivTag);
        renderTo(iv, tag);
    }

    public Image revise(int w, int h, int roundx, boolean isCrop,
            boolean isScale, boolean isBitmapRecycle) {
    	LogUtil.debug(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
    	if (this.mBitmap != null) {
        	LogUtil.debug(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
        }
        if (this.mBitmap == null || this.mBitmap.isRecycled()) {
            return null;
        }
        LogUtil.debug(TAG, "revise to width : " + w + " height : " + h);
        Bitmap tmp = ImageUtils2.reviseBitmap(this.mBitmap, w, h, roundx,
                isCrop, isScale, isBitmapRecycle);
        // When reviseBitmap hands back the same Bitmap, it is copied so that the new Image does
        // not share, and later recycle, this Image's bitmap.
        if (tmp == this.mBitmap) {
            tmp = ImageUtils2.copyBitmap(this.mBitmap);
        }
        return Image.create(tmp);
    }

    public int getWidth() {
        // 0 stands for no usable bitmap.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return mBitmap.getWidth();
    }

    public int getHeight() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return mBitmap.getHeight();
    }

    public void save(String path) {
        if (this.mBitmap == null || this.mBitmap.isRecycled() || StringUtils.isBlank(path)) {
            return;
        }
        ImageUtils2.saveToFile(mBitmap, path, 80, false);
    }

    public synchronized void release() {
        if (mReferenceCount > 0) {
            mReferenceCount--;
        }
        // Example: the count is 2 and recycle() was already called. The first release gives 1 and
        // recycle still waits; the second gives 0 and the bitmap is freed.
        if(mNeedRecycle){
        	recycle();
        }
        LogUtil.debug(TAG, "release mReferenceCount = " + mReferenceCount+" "+mBitmap);
    }
    
    public synchronized void recycle() {
    	mNeedRecycle = true;
        // Freeing is deferred while any view still references the bitmap.
        if (mReferenceCount <= 0 && this.mBitmap != null) {
            ImageUtils2.recycle(this.mBitmap);
            mRecycled = true;
        }
        LogUtil.debug(TAG, " recycle mReferenceCount = " + mReferenceCount+" "+mBitmap);
    }

    /**
     * Returns the Image kept under tag in the view, or null when the view is null, the tag is
     * empty or it holds some other type.
     */
    private Image getTagImage(ImageView iv, int tag) {
        Image preImg = null;
        if (iv == null) {
            return preImg;
        }
        Object obj = iv.getTag(tag);
        if (obj != null) {
            try {
                preImg = (Image) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
                preImg = null;
            } catch (Exception e) {
                e.printStackTrace();
                preImg = null;
            }
        }
        return preImg;
    }

    private ImageView getImageViewByTag(ListView lv, Object tag) {
        ImageView iv = null;
        try {
            if (lv != null && tag != null) {
                iv = (ImageView) lv.findViewWithTag(tag);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            iv = null;
        } catch (Exception e) {
            e.printStackTrace();
            iv = null;
        }
        return iv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR. mNeedRecycle is not written,
        // so a restored Image starts without a pending recycle.
        dest.writeString(mDigest);
        dest.writeInt(mReferenceCount);
        dest.writeInt(mRecycled?1 : 0);
        dest.writeParcelable(mBitmap, flags);
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the bitmap and marks the object dead so that renderTo ignores it.
        ImageUtils2.recycle(mBitmap);
        mReferenceCount = -1;
        mRecycled = true;
        super.finalize();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            String digest = in.readString();
            int ref = in.readInt();
			boolean isRecycled = (in.readInt() == 1);
    		Bitmap bitmap = in.readParcelable(Image.class.getClassLoader());
            // create returns null for a null or recycled bitmap; in that case the count and flag
            // are not restored and null is returned.
            Image ret = Image.create(bitmap,digest);
            if(ret != null){
            	ret.mReferenceCount = ref;
            	ret.mRecycled = isRecycled;
            }
            return ret;
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

	public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isRecycled(){
    	return mRecycled;
    }
}
