/*
 * Abstract base for decoders that adds nothing to ICodec.
 */
package com.zaltatro.showguys.video.codec;

public abstract class Decorder implements ICodec {
}
