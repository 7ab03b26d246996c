/*
 * Holds one beans-table row: its id, bean name and creation time.
 */
package com.priveza.coffeescale.db;

public class BeanInfo {
    public int _id;
    public String bean_name;
    public String created_time;
}
