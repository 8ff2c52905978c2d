/*
 * Stand-in for the Bluetooth beacon SDK's Beacon (that SDK is not served): one beacon seen by a
 * ranging scan, identified by its proximity UUID, major and minor.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    final UUID proximityUUID;
    final int major;
    final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public int getMinor() {
        return minor;
    }
}
