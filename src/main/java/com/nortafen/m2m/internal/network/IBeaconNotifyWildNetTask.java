/*
 * Changes only the path. The body, request and parsing come from IBeaconNotifyNetTask.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.data.Constants_BuildGenerated;

/**
 * Reports beacons seen outside every known region: the same report as ranged beacons, to its own
 * path.
 */
public class IBeaconNotifyWildNetTask extends IBeaconNotifyNetTask {

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.IBEACON_NOTIFYWILD_PATH;
    }
}
