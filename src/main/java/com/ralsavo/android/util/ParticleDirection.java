package com.ralsavo.android.util;

/**
 * How particles and flying texts move away from their start point.
 */
public enum ParticleDirection {
    Disperse
}
