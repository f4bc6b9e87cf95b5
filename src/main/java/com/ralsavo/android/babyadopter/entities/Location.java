package com.ralsavo.android.babyadopter.entities;

/**
 * A place of the game. getResId() gives the string resource of its title; the raw resource is its
 * background sound.
 */
public class Location {

    private final int id;
    private final String name;
    private final int stringResId;
    private final int rawResId;

    public Location(int id, String name, int stringResId, int rawResId) {
        this.id = id;
        this.name = name;
        this.stringResId = stringResId;
        this.rawResId = rawResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return stringResId;
    }
}
