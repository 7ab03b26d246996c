package com.priveza.newrecipe;

/**
 * Posted when the stored brewprints changed, so the lists showing them query the database again.
 */
public class ReloadBrewingPrintEvent {
}
