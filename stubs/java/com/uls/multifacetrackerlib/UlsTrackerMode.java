package com.uls.multifacetrackerlib;

/**
 * Stand-in for the ULSee multi-face tracker SDK's tracking modes (a closed SDK).
 */
public enum UlsTrackerMode {
    TRACK_COMBINED
}
