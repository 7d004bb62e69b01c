package com.zaltatro.game.cache.file;

import java.io.File;
import java.io.IOException;

/**
 * Operation on a {@link File}.
 *
 */
public interface FileOperation {

    /**
     * Executes the operation on {@link File} file.
     *
     * @param file the original file
     * @throws IOException if some error occurs during file execution
     */
    void execute(File file) throws IOException;
}
