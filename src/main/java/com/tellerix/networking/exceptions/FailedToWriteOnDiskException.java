package com.tellerix.networking.exceptions;

/**
 * A download's body could not be written to its file.
 */
public class FailedToWriteOnDiskException extends Exception {
}
