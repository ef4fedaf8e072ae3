package com.tellerix.model;

/**
 * Envelope of every ad server reply. init asks for a new configuration: 1 now, 2 after the next
 * ad opens.
 */
public class ApiResponse<T> {
    public T response;
    public int init;
}
