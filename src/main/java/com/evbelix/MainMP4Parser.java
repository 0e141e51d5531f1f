/*
 * Turns a raw PCM recording into AAC and muxes it with a raw H.264 stream into one MP4 file.
 * MP4Parser stores its arguments in static fields shared by the other methods and derives both
 * output paths. It then runs PcmToAAC and makeMP4 in that order, since the muxer reads the AAC
 * file the encoder writes. MainProtocol.VER_CHECK picks 44100 Hz or 8000 Hz audio in both the
 * encoder and the ADTS header, and also the video frame rate. A later call overwrites an earlier
 * call's static fields.
 */
package com.evbelix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.draviria.e100.utils.Logger;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class MainMP4Parser {

	private static String sVideoPath;
	private static String sAudioPath;
	private static int sVideoCh;
	private static String sOutFileName;
	private static String sOutAudioName;

	static void MP4Parser(String videopath, String audiopath, int videoch) {
		sVideoPath = videopath;
		sAudioPath = audiopath;
		sVideoCh = videoch;

		// Outputs sit next to the inputs, e.g. audio path rec.pcm gives rec.pcm.aac and video path
		// rec.h264 gives rec.h264.mp4.
		sOutAudioName = String.format("%s.aac", sAudioPath);
		sOutFileName = String.format("%s.mp4", sVideoPath);
		Logger.d("sVideoPath = " + sVideoPath);
		Logger.d("sAudioPath = " + sAudioPath);
		Logger.d("sVideoCh = " + sVideoCh);
		Logger.d("sOutAudioName = " + sOutAudioName);
		Logger.d("sOutFileName = " + sOutFileName);

		PcmToAAC();

		// makeMP4 runs even if encoding failed, since PcmToAAC only logs its errors.
		makeMP4();
	}

	/**
	 * Encodes the mono PCM file at sAudioPath with MediaCodec's AAC-LC encoder, alternating
	 * between filling free input buffers and draining ready output buffers, and writes each
	 * encoded frame behind a 7-byte ADTS header to sOutAudioName. It stops once an output buffer
	 * carries the end-of-stream flag, then closes both files and releases the codec.
	 */
	private static void PcmToAAC() {
		FileOutputStream outStream;
		MediaCodec codec = null; 
		MediaFormat encodeFormat;
		ByteBuffer[] inputBuffers, outputBuffers;
		ByteBuffer inputBuffer, outputBuffer;
		MediaCodec.BufferInfo bufferInfo;
		int outputBufferIndex, inputBufferIndex;
		int inputSize;
		byte[] chunkPCM;
		boolean mPCMFinish;

		double presentationTimeUs = 0;
		int totalInputSize = 0;

		File pcmFile = new File(sAudioPath);
		FileInputStream inPcmStream;

		try {
			inPcmStream = new FileInputStream(pcmFile);
			outStream = new FileOutputStream(sOutAudioName);

			encodeFormat = new MediaFormat();
			encodeFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");   
			encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);   
			encodeFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			// VER_CHECK 9 gives 44100 Hz at 16*8*1024 = 131072 bit/s; any other value gives 8000
			// Hz at 6*8*1024 = 49152 bit/s.
			if (MainProtocol.VER_CHECK == 9) {
				encodeFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
				encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 16*8*1024);
			} else {
				encodeFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
				encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 6*8*1024);
			}

			codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			codec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);   
			codec.start();
			inputBuffers  = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			bufferInfo    = new MediaCodec.BufferInfo();

			inputSize = 0;
			// mPCMFinish stays true while PCM input remains, and turns false once the
			// end-of-stream buffer is queued, after which the loop only drains output.
			mPCMFinish = true;

			chunkPCM = new byte[44100];

			while (true) {
				if (mPCMFinish == true) {
					// keep feeding input until no buffer is free or the PCM file ends
					while (true) {
						// The 1000 µs timeouts here and in dequeueOutputBuffer keep the loop from
						// blocking, so feeding and draining take turns.
						inputBufferIndex = codec.dequeueInputBuffer(1000);
						if (inputBufferIndex >= 0) {
							inputBuffer = inputBuffers[inputBufferIndex];
							inputBuffer.clear();

							// At end of file an empty buffer flagged END_OF_STREAM is queued so
							// the encoder flushes its last frames.
							int result = inPcmStream.read(chunkPCM, 0, inputBuffer.limit());
							if (result == -1) {
								mPCMFinish=false;
								codec.queueInputBuffer(inputBufferIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								break;
							} else {
								inputBuffer.put(chunkPCM, 0, result);
								totalInputSize += result;
								//prepare timestamp
								codec.queueInputBuffer(inputBufferIndex, 0, result, (long)presentationTimeUs, 0);
								// The stamp is computed after queueing, so each buffer carries the
								// time of the bytes before it. For example, 2048 bytes with
								// VER_CHECK 9 gives 1024 samples * 1e6 / 44100 = 23219.9 µs.
								if (MainProtocol.VER_CHECK == 9) {
									// Dividing bytes by 2.0 counts 16-bit mono samples.
									presentationTimeUs = totalInputSize / 2.0 * 1000000.0 / 44100.0;
								} else {
									presentationTimeUs = totalInputSize / 2.0 * 1000000.0 / 8000.0;
								}
							}
						} else {
							//no available buffer
							break;
						}
					}
				}

				outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
				// Negative results, such as a timeout or a format or buffer change notice, end
				// this drain loop.
				while (outputBufferIndex >= 0) {
					outputBuffer = outputBuffers[outputBufferIndex];
					int outBitsSize = bufferInfo.size;
					int outPacketSize = outBitsSize + 7; // 7 is ADTS size

					byte[] data = new byte[outPacketSize]; //space for ADTS header included
					addADTStoPacket(data, outPacketSize);
					outputBuffer.get(data, 7, outBitsSize);
					outputBuffer.position(bufferInfo.offset);

					codec.releaseOutputBuffer(outputBufferIndex, false);
					try {
						// A failed write is logged and that frame is dropped, while encoding
						// continues. Codec config data and an empty buffer are no audio frames.
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && outBitsSize > 0)
							outStream.write(data);
					} catch(Exception e) {
						e.printStackTrace();
					} catch(Error e) {
						e.printStackTrace();
					}

					outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
				}

				// The loop ends when the last dequeued output carries the end-of-stream flag,
				// alone or with others.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					inPcmStream.close();
					outStream.close();
					codec.stop();
					codec.release();
					break; 
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.e("111 e = " + e);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e("222 e = " + e);
		}
	}

	/**
	 * Writes a 7-byte ADTS header for AAC LC mono at the rate VER_CHECK selects; packetLen must
	 * include those 7 bytes. The length is split over bytes 3 to 5 as its top 2, middle 8 and low
	 * 3 bits. For packetLen 200: byte 3 gets 200 >> 11 = 0, byte 4 gets (200 & 0x7FF) >> 3 = 25,
	 * byte 5 gets ((200 & 7) << 5) + 0x1F = 31.
	 */
	private static void addADTStoPacket(byte[] packet, int packetLen) {
		int profile = 2; //AAC LC
		int freqIdx; // 4: 44100Hz ; 11: 8000Hz
		if (MainProtocol.VER_CHECK == 9) {
			Logger.e("Wanjae mp4 mMP3True O");
			freqIdx = 4;
		} else {
			Logger.e("Wanjae mp4 mMP3True X");
			freqIdx = 11;
		}
		int chanCfg = 1; //mono
		packet[0] = (byte)0xFF;
		packet[1] = (byte)0xF9;
		packet[2] = (byte)(((profile - 1) << 6) + (freqIdx << 2) +(chanCfg >> 2));
		packet[3] = (byte)(((chanCfg & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte)((packetLen & 0x7FF) >> 3);
		packet[5] = (byte)(((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte)0xFC;
	}

	/**
	 * Wraps the raw H.264 file and the ADTS file from PcmToAAC as mp4parser tracks, adds both to
	 * one Movie and writes the built MP4 to sOutFileName.
	 */
	private static void makeMP4() {
		H264TrackImpl h264Track = null;
		AACTrackImpl aacTrack = null;
		FileOutputStream fos = null;
		try {
			// Timescale 30 with a frame tick of 1 gives 30 frames per second when sVideoCh is 0 or
			// VER_CHECK is 9; otherwise 25.
			if (sVideoCh == 0) {
				h264Track = new H264TrackImpl(new FileDataSourceImpl(sVideoPath), "eng", 30, 1);
			} else if (MainProtocol.VER_CHECK == 9) {
				h264Track = new H264TrackImpl(new FileDataSourceImpl(sVideoPath), "eng", 30, 1);
			} else {
				h264Track = new H264TrackImpl(new FileDataSourceImpl(sVideoPath), "eng", 25, 1);
			}

			aacTrack = new AACTrackImpl(new FileDataSourceImpl(sOutAudioName));

			Movie movie = new Movie();
			movie.addTrack(h264Track);
			movie.addTrack(aacTrack);

			Container out = new DefaultMp4Builder().build(movie);

			File _MovieFile = new File(sOutFileName);
			fos = new FileOutputStream(_MovieFile);
			FileChannel fc = fos.getChannel();
			out.writeContainer(fc);
			fc.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The tracks hold their input files open until closed.
			try {
				if (h264Track != null) h264Track.close();
				if (aacTrack != null) aacTrack.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
