package com.tellerix.networking.exceptions;

/**
 * A download gave no body.
 */
public class FailedLinkException extends Exception {
}
