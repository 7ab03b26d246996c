/*
 * Empty event with no fields; only its class carries meaning.
 */
package com.priveza.coffeescale.events;

public class ShowScanForScaleFragmentEvent {
    public ShowScanForScaleFragmentEvent() {

    }
}
