package com.googlecode.javacv;

import org.bytedeco.javacv.Frame;

/**
 * Replacement (stubs/) for the old javacv FrameGrabber, which no registry serves: the members
 * that CreateVideoService calls. {@link FFmpegFrameGrabber} hands them on to org.bytedeco.javacv.
 */
public abstract class FrameGrabber {
	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	/** The next decoded frame, or null at the end of the input. */
	public abstract Frame grabFrame() throws Exception;

	public abstract int getAudioChannels();

	public abstract int getSampleRate();
}
