/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.priveza.acaiacoffee.newbrewprint;

public class ReplayDoneEvent {

}
