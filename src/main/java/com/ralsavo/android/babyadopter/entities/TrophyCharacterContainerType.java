package com.ralsavo.android.babyadopter.entities;

/**
 * The egg a trophy character comes in. The value is the egg number of the egg resources, e.g.
 * EggFourBands uses egg3 and egg3_0 to egg3_3.
 */
public enum TrophyCharacterContainerType {
    EggBlueDots(1),
    EggGreenDots(2),
    EggFourBands(3),
    EggRed(4),
    EggGreenYellow(5),
    EggZigzag(6),
    EggFlowers(7);

    private final int value;

    TrophyCharacterContainerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
