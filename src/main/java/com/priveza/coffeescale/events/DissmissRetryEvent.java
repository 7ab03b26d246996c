/*
 * Empty marker type with no data, distinguished only by its class.
 */
package com.priveza.coffeescale.events;

public class DissmissRetryEvent {

}
