/*
 * One unit of a network, filled by Gson from the configuration.
 */
package com.tellerix.model;

public class Unit {
    public String id;
    public String key;
}
