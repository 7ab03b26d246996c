/*
 * Carries one beanStash ParseObject as an event payload; the field is public and can be
 * reassigned.
 */
package com.garravio.beanstash;

import com.parse.ParseObject;

public class BeanStashLocalStickyEvent {
    public ParseObject beanStashParseObject;

    public BeanStashLocalStickyEvent(ParseObject beanStashParseObject) {
        this.beanStashParseObject = beanStashParseObject;
    }
}
