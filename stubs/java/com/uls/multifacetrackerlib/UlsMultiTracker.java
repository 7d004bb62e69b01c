package com.uls.multifacetrackerlib;

import android.content.Context;

/**
 * Stand-in for the ULSee multi-face tracker (a closed, licensed SDK). There is no licence here:
 * activate always refuses, and an unactivated tracker finds no faces.
 */
public class UlsMultiTracker {

    public enum ImageDataType {
        NV21
    }

    public enum UlsTrackerInterfaceType {
        NV21_BYTEARRAY
    }

    public UlsMultiTracker(Context context, int maxFaces, UlsTrackerInterfaceType type) {
    }

    public boolean activate(String key) {
        return false;
    }

    public void initialise() {
    }

    public void setHighPrecision(boolean highPrecision) {
    }

    public void setSticky(boolean sticky) {
    }

    public void setTrackMode(UlsTrackerMode mode) {
    }

    public void setTrackerConfidenceThreshold(float track, float detect) {
    }

    public void setScaleDownFactor(int factor) {
    }

    public void findFacesAndAdd(byte[] data, int width, int height, int degree, ImageDataType type) {
    }

    /**
     * The number of faces tracked in the frame: none without activation.
     */
    public int update(byte[] data, int width, int height, ImageDataType type) {
        return 0;
    }

    public float[] getShape(int face) {
        return new float[0];
    }

    public float[] getTranslationInImage(int face) {
        return new float[0];
    }

    public float[] getRotationAngles(int face) {
        return new float[0];
    }

    public float[] getPupils(int face) {
        return new float[0];
    }

    public void dispose() {
    }
}
