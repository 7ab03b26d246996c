/*
 * Declares an empty class with no fields, constructor logic or methods.
 */
package com.priveza.acaiacoffee.events;

public class UpdateListEvent {

}
