package com.a.a.g;

/**
 * Adds nothing to Addressable; instances only carry an address.
 */
public interface Message2 extends Addressable {
}
