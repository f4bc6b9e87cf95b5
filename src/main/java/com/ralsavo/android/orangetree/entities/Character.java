/*
 * Holds one adoptable character as immutable data: every field is final and set once by the
 * constructor. Readers get the id, name, type bits, gender and the description and underwear
 * resource ids through getters.
 */
package com.ralsavo.android.orangetree.entities;

/**
 * A character the player can adopt. The type is a bit set of CharacterType values. The mask,
 * apron, hat and layout resources follow the character's id.
 */
public class Character {

    private final int id;
    private final String name;
    private final int type;
    private final CharacterGender gender;
    private final int underwearDrawableResId;
    private final int descriptionResId;
    private final int nakedEyesOnlyLayoutResId;
    private final int maskResId;
    private final int apronResId;
    private final int hatResId;

    /**
     * Stores each argument as given, with no checks, so a null name or gender and any resource id
     * are kept unchanged.
     */
    public Character(int id, String name, int type, CharacterGender gender, int underwearDrawableResId,
            int descriptionResId, int nakedEyesOnlyLayoutResId, int maskResId, int apronResId, int hatResId) {
        this.id = id;
        this.name = name;
        // Bits combine with OR: type 3 (1 | 2) makes the character both White and Black, and
        // getType() & 2 is nonzero for it.
        this.type = type;
        this.gender = gender;
        this.underwearDrawableResId = underwearDrawableResId;
        this.descriptionResId = descriptionResId;
        this.nakedEyesOnlyLayoutResId = nakedEyesOnlyLayoutResId;
        this.maskResId = maskResId;
        this.apronResId = apronResId;
        this.hatResId = hatResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public CharacterGender getGender() {
        return gender;
    }

    public int getDescriptionResourceId() {
        return descriptionResId;
    }

    public int getUnderwearDrawableResourceId() {
        return underwearDrawableResId;
    }
}
