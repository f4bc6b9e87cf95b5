/*
 * Defines the two reasons a purchase attempt can be refused.
 */
package com.ralsavo.android.orangetree;

// Custom enums
public enum FailureType {
    NotEnoughPoints,
    AlreadyPurchased
}
