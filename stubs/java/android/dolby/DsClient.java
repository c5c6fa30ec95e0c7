// Stand-in for the ROM's Dolby DS client (android.dolby.DsClient), which only some devices ship.
// It keeps the effect state in the process: binding connects at once, and selecting a profile or
// switching the effect on or off is stored and reported to the event listener.
package android.dolby;

import android.content.Context;

public class DsClient {
    private static final String[] PROFILE_NAMES = {"Movie", "Music", "Game", "Voice", "Custom 1", "Custom 2"};

    private IDsClientEvents listener;
    private boolean bound;
    private boolean dsOn = true;
    private int selectedProfile = 0;

    public void setEventListener(IDsClientEvents listener) {
        this.listener = listener;
    }

    public boolean bindDsService(Context context) {
        bound = true;
        if (listener != null) {
            listener.onClientConnected();
        }
        return true;
    }

    public void unBindDsService(Context context) {
        if (bound) {
            bound = false;
            if (listener != null) {
                listener.onClientDisconnected();
            }
        }
    }

    public int getSelectedProfile() {
        checkBound();
        return selectedProfile;
    }

    public void setSelectedProfile(int profile) {
        checkBound();
        if (profile < 0 || profile >= PROFILE_NAMES.length) {
            throw new IllegalArgumentException("profile " + profile);
        }
        selectedProfile = profile;
        if (listener != null) {
            listener.onProfileSelected(profile);
        }
    }

    public String[] getProfileNames() {
        checkBound();
        return PROFILE_NAMES.clone();
    }

    public void setDsOn(boolean on) {
        checkBound();
        dsOn = on;
        if (listener != null) {
            listener.onDsOn(on);
        }
    }

    private void checkBound() {
        if (!bound) {
            throw new IllegalStateException("DsClient is not bound");
        }
    }
}
