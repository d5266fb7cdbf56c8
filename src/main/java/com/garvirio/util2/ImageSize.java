/*
 * Shared target bounds, 800 by 480 pixels, used by the resizing image loaders.
 */
package com.garvirio.util2;

public class ImageSize {
	public static int width = 800;
	public static int height = 480;
}
