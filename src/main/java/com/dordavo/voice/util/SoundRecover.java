/*
 * Records 16 kHz mono 16-bit microphone audio on a background thread straight into a WAV file.
 * StartRecord opens the file with a placeholder header of zero length. PauseRecord ends the thread
 * and releases the AudioRecord but keeps the file and its write position. A later StartRecord
 * makes a fresh AudioRecord that appends where writing stopped. StopRecod rewrites the header with
 * the byte count gathered in dataLength and closes the file; the three control methods are
 * synchronized with one another.
 */
package com.dordavo.voice.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音工具类：从麦克风录制 16000Hz 单声道 16位 PCM，写入录音目录下的一个 WAV 文件（按开始时间命名）。
 * StartRecord 开始，暂停后再次 StartRecord 继续写同一个文件；StopRecod 写好文件头并结束文件。
 * 计时在录音线程上回调，不创建 Handler，可在任意线程上构造。
 */
public class SoundRecover {

	private static final int SAMPLE_RATE = 16000;
	/** 每秒的字节数：16000 个采样 × 2 字节 **/
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

	private Context context;
	private AudioRecord mAudioRecord;
	private Thread mRecordThread;
	private volatile boolean isRecording = false;
	/** 正在写的文件，StopRecod 后为 null **/
	private RandomAccessFile mOutput;
	private File mRecordFile;
	/** 已写入的 PCM 字节数 **/
	private long dataLength = 0;
	/** 已录的整秒数（按写入的采样计算，暂停不计） **/
	public volatile int count = 0;

	private onSoundRecoverStateListener mListener;

	public interface onSoundRecoverStateListener {
		void onCountDown(int time);
	}

	public SoundRecover(Context context) {
		this.context = context;
	}

	public void setSoundRecoverStateListener(onSoundRecoverStateListener listener) {
		this.mListener = listener;
	}

	/**
	 * 开始录音；暂停后调用则继续写同一个文件
	 */
	public synchronized void StartRecord() {
		if (isRecording) {
			return;
		}
		try {
			// Only a null file starts a new recording; after a pause mOutput is still open, so
			// this block is skipped and dataLength and count carry on.
			if (mOutput == null) {
				File dir = new File(getRootFile(context), "record");
				dir.mkdirs();
				// The name has one-second resolution: two recordings started within the same
				// second get the same name, and setLength(0) empties the file already there.
				String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
						.format(new Date());
				mRecordFile = new File(dir, name + ".wav");
				mOutput = new RandomAccessFile(mRecordFile, "rw");
				mOutput.setLength(0);
				// The placeholder header leaves the file pointer at byte 44, so the samples the
				// thread writes follow it.
				writeHeader(mOutput, 0);
				dataLength = 0;
				count = 0;
				if (mListener != null) {
					// This call runs on the caller's thread, unlike the per-second calls made from
					// the recording thread.
					mListener.onCountDown(0);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("录音文件创建失败", e);
		}
		// The buffer is at least 3200 bytes (0.1 s), the size of each read below.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
				BYTES_PER_SECOND / 10);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A microphone that cannot be opened shows up as an uninitialised AudioRecord; it is
		// released before throwing so a later StartRecord can try again, while the file stays
		// open.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.release();
			mAudioRecord = null;
			throw new RuntimeException("录音初始化失败");
		}
		mAudioRecord.startRecording();
		isRecording = true;
		// The thread reads through this local copy, because PauseRecord sets the field to null.
		final AudioRecord record = mAudioRecord;
		// 每次读 0.1 秒，暂停和结束时最多多等这么久
		final byte[] buffer = new byte[BYTES_PER_SECOND / 10];
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRecording) {
					int read = record.read(buffer, 0, buffer.length);
					if (read > 0) {
						try {
							mOutput.write(buffer, 0, read);
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
						dataLength += read;
						// Whole seconds of audio: after ten reads of 3200 bytes dataLength is
						// 32000 and seconds becomes 1, so the listener gets 1 once, on this
						// thread.
						int seconds = (int) (dataLength / BYTES_PER_SECOND);
						if (seconds > count) {
							count = seconds;
							if (mListener != null) {
								mListener.onCountDown(seconds);
							}
						}
					}
				}
			}
		}, "SoundRecover");
		mRecordThread.start();
	}

	/**
	 * 暂停录音，文件保持打开
	 */
	public synchronized void PauseRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			// Waiting for the loop to end before stop and release keeps the thread from reading a
			// released AudioRecord; each read returns within about 0.1 s.
			mRecordThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		mRecordThread = null;
		try {
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mAudioRecord.release();
		mAudioRecord = null;
	}

	/**
	 * 结束录音：写入 RIFF/data 长度并关闭文件
	 */
	public synchronized void StopRecod() {
		// Ends the thread first, so dataLength is final when the header is written; on a paused
		// recorder this call does nothing.
		PauseRecord();
		if (mOutput != null) {
			try {
				// writeHeader seeks back to byte 0, so only the header is overwritten and the
				// samples stay.
				writeHeader(mOutput, dataLength);
				mOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutput = null;
		}
	}

	/**
	 * @return 最近一次录音的文件
	 */
	public File getRecordFile() {
		return mRecordFile;
	}

	/**
	 * 44 字节的 WAV 文件头（PCM 16000Hz 单声道 16位）
	 */
	private static void writeHeader(RandomAccessFile out, long dataLength)
			throws IOException {
		byte[] header = new byte[44];
		writeString(header, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus the
		// data: 10 s of audio is 320000 bytes, and this stores 320036.
		writeInt(header, 4, (int) (36 + dataLength));
		writeString(header, 8, "WAVE");
		writeString(header, 12, "fmt ");
		writeInt(header, 16, 16);
		// Audio format 1 (PCM), then 1 channel; the block align of 2 and the 16 bits per sample
		// below match one 16-bit mono sample.
		writeShort(header, 20, 1);
		writeShort(header, 22, 1);
		writeInt(header, 24, SAMPLE_RATE);
		writeInt(header, 28, BYTES_PER_SECOND);
		writeShort(header, 32, 2);
		writeShort(header, 34, 16);
		writeString(header, 36, "data");
		writeInt(header, 40, (int) dataLength);
		out.seek(0);
		out.write(header);
	}

	private static void writeString(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			// Takes the low byte of each char, enough for the ASCII chunk tags.
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void writeInt(byte[] b, int offset, int value) {
		// Little-endian, as WAV requires: 16000 (0x3E80) is stored as 0x80, 0x3E, 0, 0.
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void writeShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}

	private static File getRootFile(Context context) {
		File file = context.getExternalFilesDir(null);
		// Falls back to internal storage when external storage is unavailable, so recordings and
		// the tts directory share one root.
		if (file == null) {
			file = context.getFilesDir();
		}
		return file;
	}

	/**
	 * @return 转写结果文本的缓存目录
	 */
	public static String getTTSCacheFile(Context context) {
		File dir = new File(getRootFile(context), "tts");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
