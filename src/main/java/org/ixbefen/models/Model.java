package org.ixbefen.models;

/**
 * Base of the data models.
 */
public abstract class Model {
}
