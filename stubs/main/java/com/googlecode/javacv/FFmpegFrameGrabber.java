/*
 * Calls go to org.bytedeco.javacv's grabber; old javacv's class offered many more members.
 */
package com.googlecode.javacv;

import org.bytedeco.javacv.Frame;

/**
 * Replacement (stubs/) for the old javacv FFmpegFrameGrabber: decodes a media file through
 * org.bytedeco.javacv.FFmpegFrameGrabber.
 */
public class FFmpegFrameGrabber extends FrameGrabber {
	private final org.bytedeco.javacv.FFmpegFrameGrabber grabber;

	public FFmpegFrameGrabber(String filename) {
		grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(filename);
	}

	public void start() throws Exception {
		grabber.start();
	}

	public void stop() throws Exception {
		grabber.stop();
	}

	public void release() throws Exception {
		grabber.release();
	}

	public Frame grabFrame() throws Exception {
		return grabber.grabFrame();
	}

	public int getAudioChannels() {
		return grabber.getAudioChannels();
	}

	public int getSampleRate() {
		return grabber.getSampleRate();
	}
}
