/*
 * Declares an empty class with no fields or methods.
 */
package com.priveza.coffeescale.recipe;

public class ImageIcon {
}
