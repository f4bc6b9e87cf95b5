package com.ralsavo.android.particles;

/**
 * Only the type of a field that Utils declares and never uses.
 */
public class ParticleSystem {
}
