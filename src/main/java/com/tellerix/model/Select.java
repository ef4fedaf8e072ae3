package com.tellerix.model;

import java.util.List;

/**
 * The server's choice among the cached units: network ids, the first one is shown.
 */
public class Select {
    public List<String> networks;
}
