/*
 * One network of the configuration; Config finds its units by id.
 */
package com.tellerix.model;

import java.util.List;

public class Network {
    public String id;
    public String name;
    public String pubId;
    public String key;
    public List<Unit> units;
}
