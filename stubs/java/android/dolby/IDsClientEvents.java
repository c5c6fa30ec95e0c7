// Stand-in for the ROM's Dolby DS client event interface (android.dolby.IDsClientEvents), which
// only some devices ship. It declares the callbacks that DsClient (the stand-in beside it) sends.
package android.dolby;

public interface IDsClientEvents {
    void onClientConnected();

    void onClientDisconnected();

    void onDsOn(boolean on);

    void onProfileSelected(int profile);

    void onProfileSettingsChanged(int profile);

    void onProfileNameChanged(int profile, String name);

    void onEqSettingsChanged(int profile, int preset);
}
