/*
 * Contract for returning the files found in a given directory as a raw List.
 */
package app.files;

import java.io.File;
import java.util.List;

public interface FileLister {
    List listFiles(File directory);
}
