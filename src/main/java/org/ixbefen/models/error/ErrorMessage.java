/*
 * Holds a private list of Error objects, starting as an empty ArrayList.
 */
package org.ixbefen.models.error;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage {
	private List<Error> errors=new ArrayList<Error>();
}
