package fr.solrivo.smartguide.data.beacon;

public interface BeaconMapListener {
    /**
     * Called with the detected beacon and its region's major; noBeaconDetected is called when
     * none is found.
     */
    void onBeaconDetected(Beacon beacon, int major);
    void noBeaconDetected();
}
