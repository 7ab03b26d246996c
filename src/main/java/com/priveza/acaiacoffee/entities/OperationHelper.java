/*
 * Codes stored in a log's operation field. Processing acts on CREATE, UPDATE and DELETE only.
 */
package com.priveza.acaiacoffee.entities;

public class OperationHelper {
    public static final String create = "CREATE";
    public static final String update = "UPDATE";
    public static final String delete = "DELETE";
    public static final String download = "DOWNLOAD";
}
