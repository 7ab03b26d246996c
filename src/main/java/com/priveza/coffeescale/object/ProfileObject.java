/*
 * Holds one user's profile fields; the constructor sets id, icon, adventurer and name, leaving key
 * and website null.
 */
package com.priveza.coffeescale.object;

public class ProfileObject {
    public String key;
    public String id;
    public String icon;
    public String adventurer;
    public String name;
    public String website;

    public ProfileObject(String id, String icon, String adventurer,String name) {
        this.id = id;
        this.icon = icon;
        this.adventurer = adventurer;
        this.name = name;
    }

}
