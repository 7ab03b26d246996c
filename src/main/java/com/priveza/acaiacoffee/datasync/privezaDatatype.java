/*
 * Holds two mutable static strings naming the beanstash and brewprint kinds.
 */
package com.priveza.acaiacoffee.datasync;

public class privezaDatatype {
    public static String beanstash = "beanstash";
    public static String brewprint = "brewprint";

}
