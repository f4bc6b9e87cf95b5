/*
 * Immutable value for one clothes store option. The constructor stores the id, name, price and
 * section, and the getters return them unchanged.
 */
package com.ralsavo.android.babyadopter.entities;

/**
 * A clothes store option of one section (socks, clothes, shoes or hat).
 */
public class Option {

    private final int id;
    private final String name;
    private final int price;
    /**
     * The section the option belongs to, stored as given without checks.
     */
    private final OptionType type;

    public Option(int id, String name, int price, OptionType type) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public OptionType getType() {
        return type;
    }
}
