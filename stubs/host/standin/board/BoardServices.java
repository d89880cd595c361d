package standin.board;

import android.app.Application;

/**
 * Registers every stand-in of the board's services that the maker's client libraries talk to,
 * for one Robolectric run, and keeps them at hand. (SettingsHost, the settings app, is a client
 * and needs no registration.)
 */
public final class BoardServices {
    public final InputFilterHost inputFilter;
    public final BSqServiceHost bSq;
    public final UpdateServiceHost update;
    public final NoTouchRegionHost noTouchRegion;
    public final PersistenceStorageHost persistenceStorage;
    public final CommandBarApp commandBar;
    public final LockScreenStatusService lockScreen;
    public final AdvancedSettingsHost advancedSettings;
    public final HomeScreenHost homeScreen;

    private BoardServices(Application application) {
        inputFilter = InputFilterHost.install(application);
        bSq = BSqServiceHost.install(application);
        update = UpdateServiceHost.install(application);
        noTouchRegion = NoTouchRegionHost.install(application);
        persistenceStorage = PersistenceStorageHost.install(application);
        commandBar = CommandBarApp.install(application);
        lockScreen = LockScreenStatusService.install(application);
        advancedSettings = AdvancedSettingsHost.install(application);
        homeScreen = HomeScreenHost.install(application);
    }

    public static BoardServices install(Application application) {
        return new BoardServices(application);
    }
}
