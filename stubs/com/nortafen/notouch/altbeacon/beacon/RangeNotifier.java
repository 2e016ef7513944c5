// Stand-in for the repackaged BLE beacon library (altbeacon): ranging callback.
package com.nortafen.notouch.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
