package com.ralsavo.android.orangetree.entities;

/**
 * Values are single bits, so a character's type can be tested with type & value.
 */
public enum CharacterType {
    White(1),
    Black(2);

    private final int value;

    CharacterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
