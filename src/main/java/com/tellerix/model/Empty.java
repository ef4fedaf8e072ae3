/*
 * Response type of the click and shown replies; it has no fields.
 */
package com.tellerix.model;

public class Empty {
}
