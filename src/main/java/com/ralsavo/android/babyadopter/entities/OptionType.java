/*
 * The four store sections; each Option holds one as its type.
 */
package com.ralsavo.android.babyadopter.entities;

public enum OptionType {
    Socks,
    Clothes,
    Shoes,
    Hat
}
