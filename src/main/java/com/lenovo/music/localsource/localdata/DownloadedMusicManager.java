/*
 * Serves the downloaded-track list through a lazily created singleton that chooses its backing
 * source at construction. The source types reported by MusicSourceRegistry are mapped onto the two
 * lookup keys used by the sync and async getters, and each key resolved to SYTEM gets the shared
 * MediaStoreVisibleSource. Both getters wrap that source in a LocalLoader that yields an empty
 * MusicList2 when the loader reports INVALID_SD. The async getter also registers its listener in
 * the inherited listeners collection.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.common.MusicSourceRegistry.SourceType;
import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.listener.TrackSource;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractVisibleSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreVisibleSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取已下载音乐列表的类
 */
public class DownloadedMusicManager  extends LocalDataBase implements TrackSource {

	private static final String TAG = DownloadedMusicManager.class.getSimpleName();

	private Map<String, SourceType> dbTypes;
	/**
	 * Maps each lookup key to the shared source; it holds both keys or neither, because
	 * initDbTypes always gives both keys the same type.
	 */
	private Map<String, AbstractVisibleSource> modules;

	private static volatile DownloadedMusicManager instance = null;
	/**
	 * Double-checked locking on the volatile field: the unlocked read serves later calls, and the
	 * recheck inside the lock stops two first callers from each building an instance. If the
	 * constructor throws, instance stays null and the next call tries again.
	 */
	protected static DownloadedMusicManager getInstance(Context context){
		if(instance!=null){
			return instance;
		}else{
			synchronized (DownloadedMusicManager.class) {
				if(instance==null){
					instance = new DownloadedMusicManager(context);
				}
			}
		}
		return instance;
	}

	@Override
	public MusicList2 getTracks() {
		MusicList2 mTrackList;
		// An empty module map, as when the registry reports only LOCAL, yields an empty list
		// without creating a loader.
		if (modules!=null && modules.size() > 0 ){
			final AbstractVisibleSource module = modules.get("getDownloadedMusicList");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork,
						Status errorCode) {
					// On INVALID_SD the source isn't queried and an empty list stands in for the
					// result.
					if(errorCode == Status.INVALID_SD){
						return new MusicList2();
					}
					return module.getTracks();
				}
			};
			mTrackList = (MusicList2) loader.loadSync();
		}else{
			mTrackList = new MusicList2();
		}
		return mTrackList;
	}

	/**
	 * A null listener does nothing. Otherwise the loaded list goes to onTracksChanged when the
	 * loader calls back, and the listener is then registered. With no modules, the listener is
	 * registered but gets no result from this call.
	 */
	public void getDownloadedMusicListAsync(final TrackListener listener){
		if(listener!=null){
			if (modules!=null && modules.size() > 0 ){
				final AbstractVisibleSource module = modules.get("getDownloadedMusicListAsync");
				LocalLoader loader = new LocalLoader(mContext) {
					@Override
					public BaseResult createResult(boolean isWork,
							Status errorCode) {
						if(errorCode == Status.INVALID_SD){
							return new MusicList2();
						}
						return module.getTracks();
					}
				};
				loader.loadAsync(new Callback() {
					@Override
					public void onResult(BaseResult baseObject) {
						listener.onTracksChanged((MusicList2)baseObject);
					}
				});

			}
			listeners.add(listener);
		}
	}

	private DownloadedMusicManager(Context context) {
		this.mContext = context; 
		initModules();
	}

	/**
	 * A null or empty registry list throws DataInitException, which propagates out of the
	 * constructor and getInstance. Only entries resolved to SYTEM get a module: a registry list of
	 * just [LOCAL] maps both keys to LOCAL and leaves modules empty, while [LOCAL, SYTEM] maps
	 * both keys to SYTEM and fills both.
	 */
	private void initModules() throws DataInitException{
		List<SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();
		if(null == mSupportDBTypes || mSupportDBTypes.isEmpty()){
			throw new DataInitException("Init support db type failed.");
		}else{
			initDbTypes(mSupportDBTypes);
			modules = new HashMap<String, AbstractVisibleSource>(); 
			for(Map.Entry<String, SourceType> entry : dbTypes.entrySet()){
				if(entry.getValue() != SourceType.LOCAL && entry.getValue() == SourceType.SYTEM){
					AbstractVisibleSource module = MediaStoreVisibleSource.getInstance(mContext);
					modules.put(entry.getKey(), module);
				}
			}
		}
	}

	/**
	 * Exactly one supported type is used for both keys; any longer list falls back to SYTEM for
	 * both keys, whatever it contains.
	 */
	private void initDbTypes(List<SourceType> supportDBTypes) {
		dbTypes = new HashMap<String, SourceType>();
		if(supportDBTypes.size() == 1){
			dbTypes.put("getDownloadedMusicList", supportDBTypes.get(0));
			dbTypes.put("getDownloadedMusicListAsync", supportDBTypes.get(0));
		}else{
			dbTypes.put("getDownloadedMusicList", SourceType.SYTEM);
			dbTypes.put("getDownloadedMusicListAsync", SourceType.SYTEM);
		}
	}
}
