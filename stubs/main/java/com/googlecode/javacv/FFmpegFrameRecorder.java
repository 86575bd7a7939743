package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;

/**
 * Replacement (stubs/) for the old javacv FFmpegFrameRecorder: encodes through
 * org.bytedeco.javacv.FFmpegFrameRecorder. Codec ids are those of the FFmpeg the caller was
 * written for, where MPEG-4 was 13; they are translated to the current FFmpeg's ids.
 */
public class FFmpegFrameRecorder {
	static final int OLD_CODEC_ID_MPEG4 = 13;

	private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight) {
		this(filename, imageWidth, imageHeight, 0);
	}

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight,
				audioChannels);
	}

	public void setSampleRate(int sampleRate) {
		recorder.setSampleRate(sampleRate);
	}

	public void setVideoCodec(int codecId) {
		recorder.setVideoCodec(codecId == OLD_CODEC_ID_MPEG4 ? avcodec.AV_CODEC_ID_MPEG4 : codecId);
	}

	public void setVideoBitrate(int bitrate) {
		recorder.setVideoBitrate(bitrate);
	}

	public void setFrameRate(double frameRate) {
		recorder.setFrameRate(frameRate);
	}

	public void start() throws Exception {
		recorder.start();
	}

	public void stop() throws Exception {
		recorder.stop();
	}

	/** Encodes one 8-bit BGR image as the next video frame. */
	public boolean record(IplImage image) throws Exception {
		ByteBuffer pixels = ByteBuffer.allocateDirect(image.data.length).put(image.data);
		pixels.flip();
		// The format is always BGR24 at 8 bits, whatever depth() and nChannels() say; javacv picks
		// the format from the channel count.
		return recorder.recordImage(image.width(), image.height(), Frame.DEPTH_UBYTE,
				image.nChannels(), image.width() * image.nChannels(), avutil.AV_PIX_FMT_BGR24, pixels);
	}

	/** Encodes a grabbed frame; the null that a grabber gives at its end adds nothing. */
	public void record(Frame frame) throws Exception {
		if (frame != null)
			recorder.record(frame);
	}
}
