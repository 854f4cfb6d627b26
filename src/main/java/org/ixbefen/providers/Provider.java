package org.ixbefen.providers;

import java.io.Serializable;

/**
 * Class that represents a provider
 */
public class Provider implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Providers start out available.
	 */
	private boolean available=true;
}
