/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.priveza.coffeescale.events;

public class DismissAutoScanFragmentEvent {
}
