/*
 * Immutable record of one trophy character. The constructor stores all ten values as given,
 * without checks, and each getter returns one field unchanged.
 */
package com.ralsavo.android.babyadopter.entities;

/**
 * A character hatched from an egg. The id is a single bit of a long, so owned trophies fit in one
 * long mask. resourceAnimationId is a steps layout, or 0 when the trophy has none.
 */
public class TrophyCharacter {

    /**
     * Kept as a long so the single-bit ids can use up to 64 positions, where an int mask would
     * give only 32.
     */
    private final long id;
    private final String humanName;
    /**
     * Selects the egg. Its getValue() is the egg number used to find the egg resources.
     */
    private final TrophyCharacterContainerType containerType;
    private final int minimumXp;
    private final int award;
    private final int resourceAnimationId;
    /**
     * The resource ids fall into two groups: the trophy's name and static drawable, and the egg's
     * description and drawable.
     */
    private final int resourceTrophyNameId;
    private final int resourceTrophyStaticDrawableId;
    private final int resourceEggDescriptionId;
    private final int resourceEggDrawableId;

    /**
     * Arguments follow the field order. award and minimumXp are plain ints, and no range is
     * enforced here.
     */
    public TrophyCharacter(long id, String humanName, TrophyCharacterContainerType containerType,
            int minimumXp, int award, int resourceAnimationId, int resourceTrophyNameId,
            int resourceTrophyStaticDrawableId, int resourceEggDescriptionId, int resourceEggDrawableId) {
        this.id = id;
        this.humanName = humanName;
        this.containerType = containerType;
        this.minimumXp = minimumXp;
        this.award = award;
        this.resourceAnimationId = resourceAnimationId;
        this.resourceTrophyNameId = resourceTrophyNameId;
        this.resourceTrophyStaticDrawableId = resourceTrophyStaticDrawableId;
        this.resourceEggDescriptionId = resourceEggDescriptionId;
        this.resourceEggDrawableId = resourceEggDrawableId;
    }

    public long getId() {
        return id;
    }

    public String getHumanName() {
        return humanName;
    }

    public TrophyCharacterContainerType getContainerType() {
        return containerType;
    }

    public int getMinimumXp() {
        return minimumXp;
    }

    public int getAward() {
        return award;
    }

    public int getResourceAnimationId() {
        return resourceAnimationId;
    }

    public int getResourceTrophyNameId() {
        return resourceTrophyNameId;
    }

    public int getResourceTrophyStaticDrawableId() {
        return resourceTrophyStaticDrawableId;
    }

    public int getResourceEggDescriptionId() {
        return resourceEggDescriptionId;
    }

    public int getResourceEggDrawableId() {
        return resourceEggDrawableId;
    }
}
