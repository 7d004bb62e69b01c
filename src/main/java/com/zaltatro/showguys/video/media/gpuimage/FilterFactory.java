/*
 * Empty class that declares no members.
 */
package com.zaltatro.showguys.video.media.gpuimage;

public class FilterFactory {
}
