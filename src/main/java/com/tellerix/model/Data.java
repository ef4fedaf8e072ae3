/*
 * Reply of the config call; Gson fills the private config field.
 */
package com.tellerix.model;

public class Data {
    private Config config;

    public Config getConfig() {
        return config;
    }
}
