package fr.solrivo.smartguide.data.beacon;

public interface BeaconMapListener {
    /**
     * Called with the detected beacon and its distance; noBeaconDetected is called when none is
     * found.
     */
    void onBeaconDetected(Beacon beacon, int distance);
    void noBeaconDetected();
}
