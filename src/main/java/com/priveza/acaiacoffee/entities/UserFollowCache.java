/*
 * Sugar record storing one target user id per row.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class UserFollowCache extends SugarRecord<UserFollowCache> {
    public String targetuserid;
}
