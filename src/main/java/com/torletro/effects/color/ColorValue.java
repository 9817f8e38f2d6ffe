package com.torletro.effects.color;

/**
 * A colour pattern effect value: one ARGB colour.
 */
public class ColorValue {
    public int color;
}
