/*
 * Supplies the game's fixed catalogue data and tuning numbers through instance getters and public
 * fields. Each getter builds and returns a new array of entity objects: characters, outfit
 * options, per-location furniture, tools, actions, tree growth steps, locations, image-name pairs
 * and trophy characters. Display text is looked up from app resources when a getter is called.
 * Item and trophy ids are single bits, so any set of them can be OR-ed into one int or long
 * without overlap. A Constants object can only be created once the application context is
 * available, because the resources handle is read during construction.
 */
package com.ralsavo.android.orangetree;

import android.content.res.Resources;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;
import com.ralsavo.android.babyadopter.entities.ResourceTuple;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;
import com.ralsavo.android.orangetree.entities.CharacterGender;
import com.ralsavo.android.orangetree.entities.CharacterType;

/**
 * Every member here is an instance member, neither static nor final, so each Constants object
 * holds its own copy of every value, and code holding that object can change a field for it alone.
 */
public class Constants {

    /**
     * Uses no translated strings, so the names are literals and this method does not depend on the
     * res field. Each entry pairs an id from 1 to 4 with a CharacterType converted to its int by
     * getValue(), a gender, and resource ids whose numeric suffix matches the character id.
     */
    public com.ralsavo.android.orangetree.entities.Character[] getCharacterList() {
        com.ralsavo.android.orangetree.entities.Character[] result = { new com.ralsavo.android.orangetree.entities.Character(1, "Judith", CharacterType.White.getValue(), CharacterGender.Female, R.drawable.char_1_0_0_0_0_a, R.string.char1desc, R.layout.char_nakedeyesonly1, R.drawable.mask1, R.drawable.apron1, R.drawable.hat1),
                                new com.ralsavo.android.orangetree.entities.Character(2, "Maya", CharacterType.Black.getValue(), CharacterGender.Female, R.drawable.char_2_0_0_0_0_a, R.string.char2desc, R.layout.char_nakedeyesonly2, R.drawable.mask2, R.drawable.apron2, R.drawable.hat2),
                                new com.ralsavo.android.orangetree.entities.Character(3, "Tom", CharacterType.White.getValue(), CharacterGender.Male, R.drawable.char_3_0_0_0_0_a, R.string.char3desc, R.layout.char_nakedeyesonly3, R.drawable.mask3, R.drawable.apron3, R.drawable.hat3),
                                new com.ralsavo.android.orangetree.entities.Character(4, "Michael", CharacterType.Black.getValue(), CharacterGender.Male, R.drawable.char_4_0_0_0_0_a, R.string.char4desc, R.layout.char_nakedeyesonly4, R.drawable.mask4, R.drawable.apron4, R.drawable.hat4) };
        // A new array of new objects is built on every call, so a caller can reorder or replace
        // entries without affecting later callers.
        return result;
    }

    /**
     * Runs as part of construction, before any constructor body, even though it sits below
     * getCharacterList in the text. If MyApp.getContext() returns null, calling getResources
     * throws here and the object cannot be built. Every getter below reads its labels through this
     * field on each call rather than storing them.
     */
    private final Resources res = MyApp.getContext().getResources();

    /**
     * Each of the three outfit lists holds a single option with id 1, tagged with its OptionType.
     * The numeric third argument is 0 here, and 299 and 499 for clothes and shoes.
     */
    public Option[] getSocksOptionList() {
        Option[] result = { new Option(1, res.getString(R.string.socks1), 0, OptionType.Socks) };
        return result;
    }

    public Option[] getClothesOptionList() {
        Option[] result = { new Option(1, res.getString(R.string.clothes1), 299, OptionType.Clothes) };
        return result;
    }

    public Option[] getShoesOptionList() {
        Option[] result = { new Option(1, res.getString(R.string.shoes1), 499, OptionType.Shoes) };
        return result;
    }

    /**
     * Ids are successive powers of two, from 1 << 0 = 1 up to 1 << 14 = 16384, and each drawable
     * name ends with its id (item1, item2, item4 … item16384). A set of items therefore fits in
     * the low 15 bits of an int, with no two items sharing a bit. A sixteenth item would take 1 <<
     * 15 and a drawable named to match.
     */
    public Item[] getRoomItemList() {
        Item[] result
                = { new Item(1 << 0, res.getString(R.string.bed), 0, R.drawable.item1),
                    new Item(1 << 1, res.getString(R.string.rug), 99, R.drawable.item2),
                    new Item(1 << 2, res.getString(R.string.clock), 299, R.drawable.item4),
                    new Item(1 << 3, res.getString(R.string.shelf), 399, R.drawable.item8),
                    new Item(1 << 4, res.getString(R.string.tabouret), 299, R.drawable.item16),
                    new Item(1 << 5, res.getString(R.string.table), 699, R.drawable.item32),
                    new Item(1 << 6, res.getString(R.string.lamp), 99, R.drawable.item64),
                    new Item(1 << 7, res.getString(R.string.filecabinet), 299, R.drawable.item128),
                    new Item(1 << 8, res.getString(R.string.chair), 599, R.drawable.item256),
                    new Item(1 << 9, res.getString(R.string.plant), 99, R.drawable.item512),
                    new Item(1 << 10, res.getString(R.string.basket), 99, R.drawable.item1024),
                    new Item(1 << 11, res.getString(R.string.cdplayer), 199, R.drawable.item2048),
                    new Item(1 << 12, res.getString(R.string.kalimba), 399, R.drawable.item4096),
                    new Item(1 << 13, res.getString(R.string.marimba), 399, R.drawable.item8192),
                    new Item(1 << 14, res.getString(R.string.acousticguitar), 999, R.drawable.item16384) };
        return result;
    }

    /**
     * Uses the same bit-id scheme as the room list, with its own drawables. Its ids overlap those
     * of the other locations, so an id identifies an item only together with the list it came
     * from.
     */
    public Item[] getBasementItemList() {
        Item[] result
                = { new Item(1 << 0, res.getString(R.string.washer), 0, R.drawable.basementitem1),
                    new Item(1 << 1, res.getString(R.string.stepladder), 275, R.drawable.basementitem2),
                    new Item(1 << 2, res.getString(R.string.fireextinguisher), 299, R.drawable.basementitem4),
                    new Item(1 << 3, res.getString(R.string.workbench), 399, R.drawable.basementitem8),
                    new Item(1 << 4, res.getString(R.string.chair), 199, R.drawable.basementitem16),
                    new Item(1 << 5, res.getString(R.string.vacuumcleaner), 299, R.drawable.basementitem32),
                    new Item(1 << 6, res.getString(R.string.bike), 599, R.drawable.basementitem64),
                    new Item(1 << 7, res.getString(R.string.safe), 299, R.drawable.basementitem128),
                    new Item(1 << 8, res.getString(R.string.dryer), 499, R.drawable.basementitem256),
                    new Item(1 << 9, res.getString(R.string.whiteboard), 199, R.drawable.basementitem512),
                    new Item(1 << 10, res.getString(R.string.fan), 254, R.drawable.basementitem1024),
                    new Item(1 << 11, res.getString(R.string.clock), 299, R.drawable.basementitem2048),
                    new Item(1 << 12, res.getString(R.string.scooter), 299, R.drawable.basementitem4096),
                    new Item(1 << 13, res.getString(R.string.trashcan), 199, R.drawable.basementitem8192),
                    new Item(1 << 14, res.getString(R.string.toolcase), 599, R.drawable.basementitem16384) };
        return result;
    }

    /**
     * The two chairs share one translated label, so " 1" and " 2" are appended to tell them apart.
     * The suffix is added at call time, after whatever the localized word is.
     */
    public Item[] getDeckItemList() {
        Item[] result
                = { new Item(1 << 0, res.getString(R.string.roses), 0, R.drawable.deckitem1),
                    new Item(1 << 1, res.getString(R.string.beachumbrella), 350, R.drawable.deckitem2),
                    new Item(1 << 2, res.getString(R.string.kettlegrill), 299, R.drawable.deckitem4),
                    new Item(1 << 3, res.getString(R.string.table), 299, R.drawable.deckitem8),
                    new Item(1 << 4, res.getString(R.string.chair) + " 1", 199, R.drawable.deckitem16),
                    new Item(1 << 5, res.getString(R.string.nestbox), 99, R.drawable.deckitem32),
                    new Item(1 << 6, res.getString(R.string.fridge), 599, R.drawable.deckitem64),
                    new Item(1 << 7, res.getString(R.string.bench), 299, R.drawable.deckitem128),
                    new Item(1 << 8, res.getString(R.string.patioheater), 399, R.drawable.deckitem256),
                    new Item(1 << 9, res.getString(R.string.cactus), 275, R.drawable.deckitem512),
                    new Item(1 << 10, res.getString(R.string.dog), 499, R.drawable.deckitem1024),
                    new Item(1 << 11, res.getString(R.string.telescope), 699, R.drawable.deckitem2048),
                    new Item(1 << 12, res.getString(R.string.trashcan), 199, R.drawable.deckitem4096),
                    new Item(1 << 13, res.getString(R.string.chair) + " 2", 199, R.drawable.deckitem8192),
                    new Item(1 << 14, res.getString(R.string.boat), 1999, R.drawable.deckitem16384) };
        return result;
    }

    /**
     * Holds only one tool, with id 1 << 0 = 1, so a bitmask of tools from this list is either 0 or
     * 1.
     */
    public Item[] getToolList() {
        Item[] result
                = { new Item(1 << 0, res.getString(R.string.juicer), 599, R.drawable.tool1) };
        return result;
    }

    /**
     * Care action ids run from 1 to 8 and then jump to 23 and 24, so an id cannot be used as an
     * array position: with ten entries, index 8 holds id 23. Every entry carries 5 as its third
     * value. That equals CARE_AWARD_DEFAULT but is written separately, so changing the field
     * leaves these entries unchanged. Each action's drawable, raw sound and steps layout all carry
     * the action's own id as their suffix.
     */
    public Action[] getCareActionList() {
        Action[] result
                = { new Action(1, res.getString(R.string.actionMrkp1), 5, R.drawable.action1, R.raw.sound_action1, R.layout.action1_steps),
                    new Action(2, res.getString(R.string.actionMrkp2), 5, R.drawable.action2, R.raw.sound_action2, R.layout.action2_steps),
                    new Action(3, res.getString(R.string.actionMrkp3), 5, R.drawable.action3, R.raw.sound_action3, R.layout.action3_steps),
                    new Action(4, res.getString(R.string.actionMrkp4), 5, R.drawable.action4, R.raw.sound_action4, R.layout.action4_steps),
                    new Action(5, res.getString(R.string.actionMrkp5), 5, R.drawable.action5, R.raw.sound_action5, R.layout.action5_steps),
                    new Action(6, res.getString(R.string.actionMrkp6), 5, R.drawable.action6, R.raw.sound_action6, R.layout.action6_steps),
                    new Action(7, res.getString(R.string.actionMrkp7), 5, R.drawable.action7, R.raw.sound_action7, R.layout.action7_steps),
                    new Action(8, res.getString(R.string.actionMrkp8), 5, R.drawable.action8, R.raw.sound_action8, R.layout.action8_steps),
                    new Action(23, res.getString(R.string.actionMrkp23), 5, R.drawable.action23, R.raw.sound_action23, R.layout.action23_steps),
                    new Action(24, res.getString(R.string.actionMrkp24), 5, R.drawable.action24, R.raw.sound_action24, R.layout.action24_steps) };
        return result;
    }

    /**
     * Fills the Action constructor differently from the care list. Here the fourth slot, which
     * care actions fill with a drawable, holds a layout. The last slot, where care actions pass a
     * steps layout, is 0, so readers of these entries must treat a zero there as no layout.
     */
    public Action[] getMainActionList() {
        Action[] result
                = { new Action(1, res.getString(R.string.mainActionMrkp1), 0, R.layout.mainaction1, R.raw.otree_water, 0),
                    new Action(2, res.getString(R.string.mainActionMrkp2), 0, R.layout.mainaction2, R.raw.otree_harvest, 0),
                    new Action(3, res.getString(R.string.mainActionMrkp3), 0, R.layout.mainaction3, R.raw.otree_juice, 0),
                    new Action(4, res.getString(R.string.mainActionMrkp4), 0, R.layout.mainaction4, R.raw.otree_sell, 0) };
        return result;
    }

    /**
     * Growth steps use plain sequential ids 1 to 7, not bits, so each id is its array index plus
     * one. Every step carries 0 as its third value.
     */
    public Item[] getTreeStepList() {
        Item[] result
                = { new Item(1, res.getString(R.string.treestep1), 0, R.drawable.tree_step1),
                    new Item(2, res.getString(R.string.treestep2), 0, R.drawable.tree_step2),
                    new Item(3, res.getString(R.string.treestep3), 0, R.drawable.tree_step3),
                    new Item(4, res.getString(R.string.treestep4), 0, R.drawable.tree_step4),
                    new Item(5, res.getString(R.string.treestep5), 0, R.drawable.tree_step5),
                    new Item(6, res.getString(R.string.treestep6), 0, R.drawable.tree_step6),
                    new Item(7, res.getString(R.string.treestep7), 0, R.drawable.tree_step7) };
        return result;
    }

    /**
     * Location ids are 135 to 137, but the array is ordered basement, deck, bedroom, so look
     * locations up by id rather than by index. Each entry has a fixed English key next to its
     * translated string resource.
     */
    public Location[] getLocationList() {
        Location[] result
                = { new Location(136, "Basement", R.string.strBasement, R.raw.bckg_basement),
                    new Location(137, "Deck", R.string.strDeck, R.raw.bckg_deck),
                    new Location(135, "Bedroom", R.string.strRoom, R.raw.bckg_room) };
        return result;
    }

    /**
     * Holds seven egg designs with four images each, 28 tuples in all, ordered design by design
     * and frame 0 to 3 within a design. The tuple for design d and frame f therefore sits at index
     * (d − 1) × 4 + f; for example, egg3_2 is at (3 − 1) × 4 + 2 = 10. Each string is the exact
     * name of the drawable beside it, so renaming one means renaming the other.
     */
    public ResourceTuple[] getEggResourceList() {
        ResourceTuple[] result =
                { new ResourceTuple(R.drawable.egg1_0, "egg1_0"),
                    new ResourceTuple(R.drawable.egg1_1, "egg1_1"),
                    new ResourceTuple(R.drawable.egg1_2, "egg1_2"),
                    new ResourceTuple(R.drawable.egg1_3, "egg1_3"),
                    new ResourceTuple(R.drawable.egg2_0, "egg2_0"),
                    new ResourceTuple(R.drawable.egg2_1, "egg2_1"),
                    new ResourceTuple(R.drawable.egg2_2, "egg2_2"),
                    new ResourceTuple(R.drawable.egg2_3, "egg2_3"),
                    new ResourceTuple(R.drawable.egg3_0, "egg3_0"),
                    new ResourceTuple(R.drawable.egg3_1, "egg3_1"),
                    new ResourceTuple(R.drawable.egg3_2, "egg3_2"),
                    new ResourceTuple(R.drawable.egg3_3, "egg3_3"),
                    new ResourceTuple(R.drawable.egg4_0, "egg4_0"),
                    new ResourceTuple(R.drawable.egg4_1, "egg4_1"),
                    new ResourceTuple(R.drawable.egg4_2, "egg4_2"),
                    new ResourceTuple(R.drawable.egg4_3, "egg4_3"),
                    new ResourceTuple(R.drawable.egg5_0, "egg5_0"),
                    new ResourceTuple(R.drawable.egg5_1, "egg5_1"),
                    new ResourceTuple(R.drawable.egg5_2, "egg5_2"),
                    new ResourceTuple(R.drawable.egg5_3, "egg5_3"),
                    new ResourceTuple(R.drawable.egg6_0, "egg6_0"),
                    new ResourceTuple(R.drawable.egg6_1, "egg6_1"),
                    new ResourceTuple(R.drawable.egg6_2, "egg6_2"),
                    new ResourceTuple(R.drawable.egg6_3, "egg6_3"),
                    new ResourceTuple(R.drawable.egg7_0, "egg7_0"),
                    new ResourceTuple(R.drawable.egg7_1, "egg7_1"),
                    new ResourceTuple(R.drawable.egg7_2, "egg7_2"),
                    new ResourceTuple(R.drawable.egg7_3, "egg7_3") };
        return result;
    }

    /**
     * Pairs drawable ids with their names for clothes, shoes and socks in two variants each. The
     * names have the shape the formatters below produce: String.format(SOCKS_RES_FORMATTER, 2, 1)
     * gives optn_socks_2_1.
     */
    public ResourceTuple[] getClothesOptionResourceList() {
        ResourceTuple[] result =
                { new ResourceTuple(R.drawable.optn_clothes_1_1, "optn_clothes_1_1"),
                    new ResourceTuple(R.drawable.optn_clothes_2_1, "optn_clothes_2_1"),
                    new ResourceTuple(R.drawable.optn_shoes_1_1, "optn_shoes_1_1"),
                    new ResourceTuple(R.drawable.optn_shoes_2_1, "optn_shoes_2_1"),
                    new ResourceTuple(R.drawable.optn_socks_1_1, "optn_socks_1_1"),
                    new ResourceTuple(R.drawable.optn_socks_2_1, "optn_socks_2_1") };
        return result;
    }

    /**
     * Trophy ids are long bit flags from 1L << 0 to 1L << 23, so the 24 trophies take bits 0 to
     * 23. The 1L matters for shifts of 32 and above: an int shift by 32 wraps around to 1. Each
     * trophy's name string and drawable carry the id value as their suffix, so 1L << 2 uses
     * trophy4name. The egg resources always follow the container type: BlueDots egg1, GreenDots
     * egg2, FourBands egg3, Red egg4, GreenYellow egg5, Zigzag egg6, Flowers egg7. The sixth
     * argument is either 0 or a steps layout.
     */
    public TrophyCharacter[] getTrophyCharacterList() {
        TrophyCharacter[] result =
                { new TrophyCharacter(1L << 0, "mister casper", TrophyCharacterContainerType.EggFourBands, 0, 100, 0, R.string.trophy1name, R.drawable.trophycharacter1_0, R.string.egg3, R.drawable.egg3_0),
                    new TrophyCharacter(1L << 1, "mister zachary", TrophyCharacterContainerType.EggGreenDots, 0, 100, 0, R.string.trophy2name, R.drawable.trophycharacter2_0, R.string.egg2, R.drawable.egg2_0),
                    new TrophyCharacter(1L << 2, "lucretia", TrophyCharacterContainerType.EggFourBands, 0, 200, 0, R.string.trophy4name, R.drawable.trophycharacter4_0, R.string.egg3, R.drawable.egg3_0),
                    new TrophyCharacter(1L << 3, "bekky", TrophyCharacterContainerType.EggGreenYellow, 500, 200, 0, R.string.trophy8name, R.drawable.trophycharacter8_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 4, "miss anna eleanor", TrophyCharacterContainerType.EggGreenYellow, 600, 250, 0, R.string.trophy16name, R.drawable.trophycharacter16_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 5, "miss ellen loise", TrophyCharacterContainerType.EggZigzag, 1000, 100, 0, R.string.trophy32name, R.drawable.trophycharacter32_0, R.string.egg6, R.drawable.egg6_0),
                    new TrophyCharacter(1L << 6, "millard", TrophyCharacterContainerType.EggGreenDots, 0, 200, 0, R.string.trophy64name, R.drawable.trophycharacter64_0, R.string.egg2, R.drawable.egg2_0),
                    new TrophyCharacter(1L << 7, "thelma catherine", TrophyCharacterContainerType.EggGreenYellow, 700, 100, R.layout.trophycharacter128_steps, R.string.trophy128name, R.drawable.trophycharacter128_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 8, "mister brown", TrophyCharacterContainerType.EggGreenDots, 0, 100, 0, R.string.trophy256name, R.drawable.trophycharacter256_0, R.string.egg2, R.drawable.egg2_0),
                    new TrophyCharacter(1L << 9, "chester", TrophyCharacterContainerType.EggFourBands, 0, 250, R.layout.trophycharacter512_steps, R.string.trophy512name, R.drawable.trophycharacter512_0, R.string.egg3, R.drawable.egg3_0),
                    new TrophyCharacter(1L << 10, "kevin", TrophyCharacterContainerType.EggZigzag, 2600, 300, R.layout.trophycharacter1024_steps, R.string.trophy1024name, R.drawable.trophycharacter1024_0, R.string.egg6, R.drawable.egg6_0),
                    new TrophyCharacter(1L << 11, "mamie", TrophyCharacterContainerType.EggFlowers, 4500, 300, 0, R.string.trophy2048name, R.drawable.trophycharacter2048_0, R.string.egg7, R.drawable.egg7_0),
                    new TrophyCharacter(1L << 12, "miss daisy", TrophyCharacterContainerType.EggFlowers, 5000, 150, 0, R.string.trophy4096name, R.drawable.trophycharacter4096_0, R.string.egg7, R.drawable.egg7_0),
                    new TrophyCharacter(1L << 13, "miss caroline lavinia", TrophyCharacterContainerType.EggRed, 400, 150, R.layout.trophycharacter8192_steps, R.string.trophy8192name, R.drawable.trophycharacter8192_0, R.string.egg4, R.drawable.egg4_0),
                    new TrophyCharacter(1L << 14, "wilson brothers", TrophyCharacterContainerType.EggRed, 800, 200, 0, R.string.trophy16384name, R.drawable.trophycharacter16384_0, R.string.egg4, R.drawable.egg4_0),
                    new TrophyCharacter(1L << 15, "miss elizabeth ann", TrophyCharacterContainerType.EggGreenYellow, 1200, 200, 0, R.string.trophy32768name, R.drawable.trophycharacter32768_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 16, "theodore", TrophyCharacterContainerType.EggGreenYellow, 1400, 150, 0, R.string.trophy65536name, R.drawable.trophycharacter65536_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 17, "warren", TrophyCharacterContainerType.EggRed, 900, 100, 0, R.string.trophy131072name, R.drawable.trophycharacter131072_0, R.string.egg4, R.drawable.egg4_0),
                    new TrophyCharacter(1L << 18, "doctor grover", TrophyCharacterContainerType.EggBlueDots, 0, 250, 0, R.string.trophy262144name, R.drawable.trophycharacter262144_0, R.string.egg1, R.drawable.egg1_0),
                    new TrophyCharacter(1L << 19, "joe joe", TrophyCharacterContainerType.EggZigzag, 2300, 100, R.layout.trophycharacter524288_steps, R.string.trophy524288name, R.drawable.trophycharacter524288_0, R.string.egg6, R.drawable.egg6_0),
                    new TrophyCharacter(1L << 20, "claudia", TrophyCharacterContainerType.EggBlueDots, 0, 100, 0, R.string.trophy1048576name, R.drawable.trophycharacter1048576_0, R.string.egg1, R.drawable.egg1_0),
                    new TrophyCharacter(1L << 21, "miss sarah angelica", TrophyCharacterContainerType.EggGreenYellow, 1200, 200, R.layout.trophycharacter2097152_steps, R.string.trophy2097152name, R.drawable.trophycharacter2097152_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 22, "mister fillmore", TrophyCharacterContainerType.EggGreenYellow, 2000, 200, 0, R.string.trophy4194304name, R.drawable.trophycharacter4194304_0, R.string.egg5, R.drawable.egg5_0),
                    new TrophyCharacter(1L << 23, "quincy", TrophyCharacterContainerType.EggGreenYellow, 1800, 200, 0, R.string.trophy8388608name, R.drawable.trophycharacter8388608_0, R.string.egg5, R.drawable.egg5_0) };
        return result;
    }

    // ==== non-static fields

    public int MIN_WATER_COUNT = 3;

    // points one orange brings
    public int POINTS_PER_ORANGE = 1;

    // points one bottle brings
    public int POINTS_PER_BOTTLE = 8;

    // how many oranges needed to make one bottle
    public int ORANGES_PER_BOTTLE = 5;

    // points tree watering brings
    public int POINTS_PER_WATERING = 5;

    public int MAX_SCORE_NODELAY_WATER = 18;

    /**
     * Fifteen minutes is 900 seconds, or 900,000 ms when compared against millisecond timestamps.
     */
    public int MINUTES_TO_WAIT_BEFORE_WATER = 15;

    // min oranges to harvest
    public int MIN_ORANGES_HARVESTED = 50;

    // max oranges to harvest
    public int MAX_ORANGES_HARVESTED = 60;

    // minutes to wait care actions
    public int CARE_DELAY_MINUTES = 4;

    // default award for care activities
    public int CARE_AWARD_DEFAULT = 5;

    /**
     * Reads as a 24-hour clock, since 21 would be out of range on a 12-hour one; the hours from 6
     * to 21 span 15 hours.
     */
    public int MORNING_HOUR = 6;

    public int EVENING_HOUR = 21;

    /**
     * Holds the same 50 as EGG_CRACK_AWARD but as a separate field, so each award can be tuned on
     * its own.
     */
    public int ADOPT_AWARD = 50;

    public int MAX_KARMA_SHOW_HAND = 200;

    // egg crack delay in seconds
    public int EGG_CRACK_DELAY_SECONDS = 3600;

    /**
     * The egg crack delay above, 3600 seconds, is one hour; times 1000 it is 3,600,000 ms, which
     * still fits in an int.
     */
    public int EGG_CRACK_AWARD = 50;

    /**
     * Must equal an id in getLocationList, where 135 is the bedroom entry, so renumbering the
     * locations means changing this as well.
     */
    public int DEFAULT_LOCATION_ID = 135;

    public int NEP_MAX_COUNT_IAP_TRIGGER = 3;

    // max number rate-prompts you can see
    public int RATE_PROMPT_COUNT_MAX = 3;

    // xp required to see a rate-prompt
    public int RATE_PROMPT_XP_MIN = 200;

    // socks resource id formatter
    public String SOCKS_RES_FORMATTER = "optn_socks_%d_%d";
    // clothe resource id formatter
    public String CLOTHES_RES_FORMATTER = "optn_clothes_%d_%d";
    // shoes resource id formatter
    public String SHOES_RES_FORMATTER = "optn_shoes_%d_%d";
    // hat resource id formatter
    public String HAT_RES_FORMATTER = "optn_hat_%d_%d";

    /**
     * Equals the number of *_RES_FORMATTER fields above, so adding or removing a section means
     * changing this count and the formatters together.
     */
    public int ClothesSectionCount = 4; // socks, clothes, shoes, hat

    /**
     * Base address for the bedroom background images. It ends partway through a file name with no
     * separator, so callers must append the rest of the name directly. The three prefixes differ
     * only in their folder and name stem.
     */
    public String PRFX_ROOM_BCK
            = "https://s3.amazonaws.com/images.vendor.example/apps/orangetree/rooms/room2/1500x902/room";

    public String PRFX_BASEMENT_BCK
            = "https://s3.amazonaws.com/images.vendor.example/apps/orangetree/rooms/basement/1131x680/basement";

    public String PRFX_DECK_BCK
            = "https://s3.amazonaws.com/images.vendor.example/apps/orangetree/rooms/deck/1131x680/deck";

    // preference keys
    public String PREFS_NAME = "OTREE_DATA";
    /**
     * Each string is the key a value is saved and read under. Changing one means a value already
     * kept under the old string is no longer found.
     */
    public String PREFS_XP = "XP";
    public String PREFS_SCORE = "SCORE";
    public String PREFS_STORED_MEMORY = "STORED_MEMORY";
    public String PREFS_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    public String PREFS_RATE_PROMPT_COUNT = "RATE_PROMPT_COUNT";
    public String PREFS_NEP_COUNT = "NEP_COUNT";

    /**
     * Each tutorial has its own key, and the keys must stay distinct, or two tutorials would read
     * and write the same flag.
     */
    public String PREFS_TUTORIAL_FULL_PLAYED = "TUTORIAL_FULL_PLAYED";

    public String PREFS_TUTORIAL_EARN_PLAYED = "TUTORIAL_EARN_PLAYED";

    public String PREFS_TUTORIAL_SPEND_PLAYED = "TUTORIAL_SPEND_PLAYED";
    public String PREFS_TUTORIAL_MINI_PLAYED = "TUTORIAL_MINI_PLAYED";
    public String PREFS_TUTORIAL_IAP_PLAYED = "TUTORIAL_IAP_PLAYED";
    public String PREFS_LAST_IAP_TIME = "LAST_IAP_TIME";

    // 24 hours in milliseconds
    public long ALARM_MILLIS = 24 * 60 * 60 * 1000;

    public String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    public String ADMOB_INTERST_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public String ADMOB_REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";

    /**
     * 300 seconds is five minutes, or 300,000 ms.
     */
    public int REWARD_ADS_EARN_DELAY_SECONDS = 300;

    /**
     * Converting this to milliseconds in int arithmetic would overflow: 30 × 86,400,000 =
     * 2,592,000,000, which exceeds Integer.MAX_VALUE. Do that conversion in long.
     */
    public int IAP_PURCHASE_NO_ADS_DAYS = 30;

    public String PRIVACY_POLICY_URL
            = "http://vendor.example/legal/privacy_policy_gplay_otree.html";
}
