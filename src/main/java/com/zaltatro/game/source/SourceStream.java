package com.zaltatro.game.source;

/**
 * Sequential data stream.
 *
 */
public interface SourceStream {

    /**
     * Reads data into {@code buffer}.
     *
     * @param buffer buffer for read data
     * @throws ProxyException if some error happened
     */
    int read(byte[] buffer) throws ProxyException;

    /**
     * Reads from this source.
     *
     * @throws ProxyException if some error happened
     */
    int read() throws ProxyException;

    /**
     * Moves this source to {@code position}.
     *
     * @param position position
     * @throws ProxyException if some error happened
     */
    void seek(int position) throws ProxyException;

    /**
     * Closes this source
     *
     * @throws ProxyException if some error happened
     */
    void close() throws ProxyException;
}
