package unnamed;

import java.io.File;

/**
 * Single-method supplier of a File, usable as a lambda target.
 */
public interface FileSupplier {

	/**
	 * @return the file
	 */
	File getFile();
}
