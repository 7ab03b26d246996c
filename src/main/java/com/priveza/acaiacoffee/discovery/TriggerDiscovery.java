/*
 * Declares an empty public class with no fields or methods.
 */
package com.priveza.acaiacoffee.discovery;

public class TriggerDiscovery {

}
