/*
 * Holds one Discovery row, the brewprint, bean stash and coffee shot it links to, and a photo URL.
 * DiscoveryObjectParseFactory fills in the linked objects and the URL.
 */
package com.priveza.discovery;

import com.parse.ParseObject;

public class DiscoveryObject {

    public static final String field_brewprint = "brewprint";
    public static final String field_beanstash = "beanStash";
    public static final String field_coffeeshot = "coffeeshot";

    public ParseObject discoveryParseObject;
    public ParseObject beanStashe;
    public ParseObject brewPrint;
    public ParseObject coffeeShot;
    public String photo_url = "";

    public DiscoveryObject(ParseObject discoveryParseObject, String photo_url){
        this.discoveryParseObject = discoveryParseObject;
        this.photo_url = photo_url;
    }
}
