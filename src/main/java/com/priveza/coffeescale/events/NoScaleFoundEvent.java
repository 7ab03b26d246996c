/*
 * Carries one public string field that starts as the fixed value "noscale".
 */
package com.priveza.coffeescale.events;

public class NoScaleFoundEvent {
    public String noscale = "noscale";
}
