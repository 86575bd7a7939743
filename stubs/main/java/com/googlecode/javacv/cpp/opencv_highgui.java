package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Replacement (stubs/) for the old javacv opencv_highgui: loads an image file as an 8-bit,
 * three-channel BGR image, as OpenCV's default colour load does.
 */
public class opencv_highgui {
	/** The image, or null when the file is missing or is no image. */
	public static IplImage cvLoadImage(String filename) {
		BufferedImage read;
		try {
			read = ImageIO.read(new File(filename));
		} catch (IOException e) {
			return null;
		}
		if (read == null)
			return null;
		IplImage image = IplImage.create(read.getWidth(), read.getHeight(), opencv_core.IPL_DEPTH_8U, 3);
		int i = 0;
		for (int y = 0; y < read.getHeight(); y++)
			for (int x = 0; x < read.getWidth(); x++) {
				int rgb = read.getRGB(x, y);
				image.data[i++] = (byte) rgb;
				image.data[i++] = (byte) (rgb >> 8);
				image.data[i++] = (byte) (rgb >> 16);
			}
		return image;
	}
}
