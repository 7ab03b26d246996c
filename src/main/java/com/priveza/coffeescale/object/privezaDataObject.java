/*
 * Declares an empty abstract base type with no members.
 */
package com.priveza.coffeescale.object;

public abstract class privezaDataObject {
}
