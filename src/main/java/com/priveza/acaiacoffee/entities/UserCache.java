/*
 * Sugar record caching a user's name and icon value by userid.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class UserCache extends SugarRecord<UserCache> {
    public String userid;
    public String username;
    public String usericon;
}
