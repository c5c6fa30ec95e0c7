/*
 * Pager adapter that builds player fragments from a list of names and relays page changes. The add
 * methods append names, and their order fixes each page's position. getItem creates the fragment
 * for a name once and caches it by position. onPageSelected records the position, toggles the main
 * activity's slide menu and forwards to the registered PageChangeListeners, as the scroll
 * callbacks also do.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lenovo.music.MusicApp;
import com.lenovo.music.activity.PageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
    
    /**
     * Each add call appends without clearing, so calling both add methods yields five pages. The
     * cache is keyed by position, so changing names after fragments exist leaves stale entries.
     */
    private ArrayList<String> fragmentNames = new ArrayList<String>();  
    /**
     * May be null; getItem registers the default fragment with it only when it is set.
     */
    ContentPanel contentPanel;
    private List<PageChangeListener> scrollListeners = new ArrayList<PageChangeListener>();
    private Map<Integer, Fragment> fragmentCache = null; 
    /**
     * Updated only by onPageSelected; it stays 0 until the first selection.
     */
    int currentPosition;
    
    
    public int getCurrentPosition() {
		return currentPosition;
	}

	public ViewPagerAdapter(ContentPanel contentPanel,FragmentManager fragmentManager) {
        super(fragmentManager);  
        this.contentPanel = contentPanel;
        fragmentCache = new HashMap<Integer, Fragment>();
    }  

    public void addArtistFragmentNames() {
    	fragmentNames.add("MediaPlayerArtistFragment");  
    	fragmentNames.add("MediaPlayerDefaltFragment");  
    	fragmentNames.add("MediaPlayerLrcFragment"); 
    }
    
    public void addDefaultFragmentNames() {
    	fragmentNames.add("MediaPlayerDefaltFragment");  
    	fragmentNames.add("MediaPlayerLrcFragment");  
    }
    
    /**
     * Listeners receive scroll and selection callbacks in the order they were added.
     */
    public void addScrollListener(PageChangeListener scrollListener) {
		scrollListeners.add(scrollListener);
	}
    
	@Override
	public void onPageScrollStateChanged(int state) {
		for(PageChangeListener scrollListener : scrollListeners) {
			scrollListener.onPageScrollStateChanged(state);
		}
	}

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    	for (PageChangeListener scrollListener : scrollListeners) {
            scrollListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
       
    	currentPosition = position;
    	// With more than one page, false goes to MusicApp.getMainActivity().setSlideMenuEnabled for any page but the first.
    	// Otherwise it gets true. Example: with 3 pages, selecting 2 passes false and selecting 0
    	// passes true.
    	if(getCount() > 1) {
    		if(currentPosition > 0) {
        		MusicApp.getMainActivity().setSlideMenuEnabled(false);    		
        	} else {
        		MusicApp.getMainActivity().setSlideMenuEnabled(true);   
        	}
    	} else {
    		MusicApp.getMainActivity().setSlideMenuEnabled(true);   
    	}
    	for(PageChangeListener listener : scrollListeners) {
    	    listener.onPageSelected(position);
    	}

    }

    /**
     * Returns the cached fragment if there is one; otherwise the name is matched
     * case-insensitively. An unrecognised name returns null and is not cached, and a position past
     * the end of the list throws IndexOutOfBoundsException from get.
     */
    @Override
    public Fragment getItem(int position) {  
    	   Fragment result = null;
    	   if(fragmentCache.get(position) != null ) {
    		   return fragmentCache.get(position);
    	   }
    	  
    	   if ("MediaPlayerLrcFragment".equalsIgnoreCase(fragmentNames.get(position))) {
               result = MPLrcFragment.newInstance(contentPanel, position);
               fragmentCache.put(position, result);
           } else if ("MediaPlayerDefaltFragment".equalsIgnoreCase(fragmentNames.get(position))) {
               result = MPDefaltFragment.newInstance(contentPanel, position);
               // The content panel keeps a reference to the default fragment, which is set only
               // when that fragment is first created here.
               if (contentPanel != null) {
                   contentPanel.setMPDefaltFragment((MPDefaltFragment) result);
               }
               fragmentCache.put(position, result);
           } else if("MediaPlayerArtistFragment".equalsIgnoreCase(fragmentNames.get(position))) {
        	   result = MPArtistFragment.newInstance(position);
        	   fragmentCache.put(position, result);
           } 
    	   
    	   return result;  
    }  
      
    @Override  
    public int getCount() {  
        return fragmentNames.size();  
    }
    
}
