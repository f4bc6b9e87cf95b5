package com.ralsavo.android.babyadopter.entities;

/**
 * One action of a list in Constants: a care action (award, drawable, sound, steps animation
 * layout) or a main action (a button layout in resId, a sound, no award and no steps layout).
 */
public class Action {

    private final int id;
    private final String name;
    private final int award;
    private final int resId;
    private final int soundResId;
    private final int stepsLayoutResId;

    public Action(int id, String name, int award, int resId, int soundResId, int stepsLayoutResId) {
        this.id = id;
        this.name = name;
        this.award = award;
        this.resId = resId;
        this.soundResId = soundResId;
        this.stepsLayoutResId = stepsLayoutResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAward() {
        return award;
    }

    public int getResId() {
        return resId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public int getStepsLayoutResId() {
        return stepsLayoutResId;
    }
}
