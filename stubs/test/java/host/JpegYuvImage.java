package host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host part under Robolectric (stubs/, test side): Robolectric has no JPEG encoder for YuvImage,
 * so compressToJpeg wrote nothing. This shadow converts the NV21 data inside the rectangle to RGB
 * and writes a real JPEG with javax.imageio, as the device's encoder would.
 */
@Implements(YuvImage.class)
public class JpegYuvImage {
	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// A YUY2 image gives false in this stub, whereas Android encodes YUY2 as well.
		if (image.getYuvFormat() != ImageFormat.NV21)
			return false;
		byte[] yuv = image.getYuvData();
		int width = image.getWidth();
		int frameSize = width * image.getHeight();
		BufferedImage rgb = new BufferedImage(rectangle.width(), rectangle.height(),
				BufferedImage.TYPE_INT_RGB);
		// Android throws IllegalArgumentException for a rectangle not inside the image, but this
		// stub makes no such check before indexing.
		for (int y = rectangle.top; y < rectangle.bottom; y++) {
			for (int x = rectangle.left; x < rectangle.right; x++) {
				int luma = yuv[y * width + x] & 0xff;
				int chroma = frameSize + (y / 2) * width + (x & ~1);
				int v = (yuv[chroma] & 0xff) - 128;
				int u = (yuv[chroma + 1] & 0xff) - 128;
				int r = clamp(luma + 1.402 * v);
				int g = clamp(luma - 0.344 * u - 0.714 * v);
				int b = clamp(luma + 1.772 * u);
				rgb.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
			}
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = writers.next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality / 100f);
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgb, null, null), param);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
