/*
 * Holds one row of the scale table, as filled by ScaleInfoDAO.
 */
package com.priveza.coffeescale.db;

public class ScaleInfo {
    public String scale_mac_id;
    public String scale_name;
}
