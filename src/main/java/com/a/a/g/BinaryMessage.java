package com.a.a.g;

/**
 * Describes the binary message.
 */
public interface BinaryMessage extends Addressable {
}
