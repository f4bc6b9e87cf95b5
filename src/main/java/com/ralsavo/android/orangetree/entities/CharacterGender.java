/*
 * The two genders a Character can carry.
 */
package com.ralsavo.android.orangetree.entities;

public enum CharacterGender {
    Female,
    Male
}
