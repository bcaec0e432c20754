/*
 * Resizes an image by nearest neighbour, reading all source pixels once and returning a new RGB
 * image with alpha kept.
 */
package carracer3d;

import javax.microedition.lcdui.Image;

public final class ImageScaler {

	// nearest-neighbour scaling with 16.16 fixed point steps
	public static Image scale(Image image, int width, int height) {
		int srcWidth = image.getWidth();
		int srcHeight = image.getHeight();
		int[] srcPixels = new int[srcWidth * srcHeight];
		int[] scaledPixels = new int[width * height];
		image.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		// The 16.16 step is a source pixel per target pixel. For example, 176 to 88 wide gives
		// 2<<16, so target column 10 reads source column 20. width and height must be above zero.
		int stepRatioX = (srcWidth << 16) / width;
		int stepRatioY = (srcHeight << 16) / height;
		int pos = 0;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				scaledPixels[pos++] = srcPixels[srcWidth * (row * stepRatioY >> 16)
						+ (col * stepRatioX >> 16)];
			}
		}
		return Image.createRGBImage(scaledPixels, width, height, true);
	}
}
