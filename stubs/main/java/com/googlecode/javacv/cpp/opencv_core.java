package com.googlecode.javacv.cpp;

/**
 * Replacement (stubs/) for the old javacv opencv_core: the image type and the three operations
 * that CreateVideoService calls, in plain Java on 8-bit images with interleaved channels (BGR).
 */
public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {
		private final int width;
		private final int height;
		private final int depth;
		private final int nChannels;
		/** Rows top to bottom, each width * nChannels bytes. */
		public byte[] data;

		IplImage(int width, int height, int depth, int nChannels, byte[] data) {
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.nChannels = nChannels;
			this.data = data;
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels, new byte[width * height * channels]);
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int depth() {
			return depth;
		}

		public int nChannels() {
			return nChannels;
		}

		public void release() {
			data = null;
		}
	}

	/** dst(row r, column c) = src(row c, column r); dst is src.height() wide. */
	public static void cvTranspose(IplImage src, IplImage dst) {
		int n = src.nChannels;
		byte[] out = new byte[src.data.length];
		for (int y = 0; y < src.height; y++)
			for (int x = 0; x < src.width; x++)
				System.arraycopy(src.data, (y * src.width + x) * n, out, (x * src.height + y) * n, n);
		// dst's size goes unchecked and unchanged; OpenCV rejects a dst that is not src.height()
		// by src.width().
		dst.data = out;
	}

	/** flipMode 0 flips top to bottom, above 0 left to right, below 0 both; src may be dst. */
	public static void cvFlip(IplImage src, IplImage dst, int flipMode) {
		int n = src.nChannels;
		byte[] out = new byte[src.data.length];
		for (int y = 0; y < src.height; y++) {
			int toY = flipMode <= 0 ? src.height - 1 - y : y;
			for (int x = 0; x < src.width; x++) {
				int toX = flipMode != 0 ? src.width - 1 - x : x;
				System.arraycopy(src.data, (y * src.width + x) * n, out, (toY * src.width + toX) * n, n);
			}
		}
		dst.data = out;
	}

	public static void cvReleaseImage(IplImage image) {
		image.release();
	}
}
