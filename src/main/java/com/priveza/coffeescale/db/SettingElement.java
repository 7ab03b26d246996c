/*
 * Holds one settings row. The two constants are the column names that SettingElementDAO writes and
 * queries.
 */
package com.priveza.coffeescale.db;

public class SettingElement {
    public static final String field_setting_name = "setting_name";
    public static final String field_setting_value = "setting_value";
    public String setting_name;
    public String value;

    public SettingElement() {
    }
}
