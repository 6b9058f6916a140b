/*
 * Holds the maps receive permission name as a string constant.
 */
package com.gartalin.devicebee.dubaitaxi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.gmapsv2practise.permission.MAPS_RECEIVE";
    }
}
