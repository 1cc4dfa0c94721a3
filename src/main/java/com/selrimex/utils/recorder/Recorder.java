/*
 * Records microphone audio with three threads. A capture thread reads 16-bit mono PCM into pooled
 * buffers and queues them. A writer thread drains the queue into a raw file, then copies it into a
 * WAV file behind a 44-byte header. An encoder thread reads the raw file as it grows and passes
 * its samples to MP3Recorder, writing the result to the file given to startRecord. Shutdown
 * cascades: capture clears isRecording when it stops, the writer clears isSaveFileing after the
 * WAV copy, and the encoder ends after that.
 */
package com.selrimex.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.selrimex.utils.recorder.media.pool.SimplePool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class Recorder {
	public static final String TAG = "Recorder";
	public static final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	public final static int EFFECT_ORIG = 0;
	public final static int EFFECT_MEOW = 1;
	public final static int EFFECT_LOW = 2;
	public final static int EFFECT_QUICK = 3;
	public final static int EFFECT_ECHO = 4;
	// voice volume message
	private static final int MESSAGE_VOICE_VOLUME = 0;

	/**
	 * Destination of the WAV copy; the next path holds the headerless PCM that both the writer and
	 * encoder threads use.
	 */
	public static final String NewAudioName = new File(Environment.getExternalStorageDirectory(), "new.wav").getPath();
	public static final String AudioName = new File(Environment.getExternalStorageDirectory(), "love.raw").getPath();

	/**
	 * Starts at 44100 but createAudioRecord overwrites it with the last rate it tried, and the WAV
	 * header and MP3Recorder.init read it afterwards.
	 */
	public static int sampleRateInHz = 44100;
	/**
	 * Tried in this order until an AudioRecord initializes.
	 */
	private int[] sampleRates = new int[]{44100, 22050, 11025, 8000};
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
		};
	};
	/**
	 * Capture buffer length in milliseconds, used by createAudioRecord.
	 */
	private static final int TIMER_INTERVAL = 120;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Consumes mQueue while capture runs or chunks remain, so data queued just before isRecording
	 * went false is still written; then builds the WAV copy and clears isSaveFileing, which lets
	 * the encoder finish.
	 */
	class FileWriteThread extends Thread {
		public void run() {

			try {
				File file = new File(AudioName);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					while (isRecording || !mQueue.isEmpty()) {
						DataEnc task = null;
						synchronized (mQueue) {
							if (mQueue.isEmpty()) {
								try {
									// The timed wait releases the queue lock and wakes on the
									// capture thread's notify or after 100 ms, so the loop
									// condition is rechecked even when no more data arrives.
									mQueue.wait(100);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}

							} else {
								task = mQueue.poll();
							}
						}
						if (task != null) {
							fos.write(task.data, 0, task.size);
							// Hands the buffer back to mBufPool once its bytes are on disk.
							mBufPool.recycle(task.data);
						}
					}
					copyWaveFile(AudioName, NewAudioName);
					// Cleared here and in the IOException branch, so a write error still lets the
					// encoder loop end.
					isSaveFileing = false;
				} catch (IOException e) {
					e.printStackTrace();
					isSaveFileing = false;
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Reads the raw PCM file while the writer thread is still appending to it, converting each
	 * chunk to samples for MP3Recorder.encode, then flushes and closes MP3Recorder; isRunning plus
	 * notify let stopRecord wait for it.
	 */
	class Mp3EncodeThread extends Thread {

		private boolean isRunning;
		private File mRecordFile;

		public Mp3EncodeThread(File recordFile) {
			mRecordFile = recordFile;
		}

		public boolean isRunning() {
			return isRunning;
		}

		@Override
		public void run() {
			// The whole body holds this thread's monitor, and sleep does not release it, so
			// stopRecord cannot enter its block on this object while encoding is under way.
			synchronized (this) {

				isRunning = true;

				final int bufferSize = 65536;
				int test = 2;

				// At 44100 Hz this is 7200 + 44100*2*1*5*2*1.25 = 7200 + 1102500 = 1109700 bytes,
				// room for one 65536-byte read, which becomes 32768 samples.
				byte[] mp3buffer = new byte[(int) (7200 + (sampleRateInHz
						* test * 1 * (5) * 2) * 1.25)];

				try {
					File file = new File(AudioName);
					FileInputStream fis = new FileInputStream(file);

					FileOutputStream fos = new FileOutputStream(mRecordFile);

					try {
						MP3Recorder.init(sampleRateInHz, 1, sampleRateInHz, 16);
						byte[] audiodata = new byte[bufferSize];
						int readSize = 0;
						boolean saving;
						try {
							do {
								// The flag is sampled before the read, so after it is seen false
								// one more read is made; the loop ends only once a read returns
								// nothing, which picks up bytes written just before the WAV copy
								// finished.
								saving = isSaveFileing;
								readSize = fis.read(audiodata);
								if (readSize > 0) {
									short[] buffer = byte2short(audiodata, readSize);
									int encodedSize = MP3Recorder.encode(buffer, null,
											buffer.length, mp3buffer);
									if (encodedSize != 0) {
										fos.write(mp3buffer, 0, encodedSize);
									}
								} else {
									// Nothing new in the file yet; the pause gives the writer
									// thread time to append more.
									sleep(500);
								}
							} while (saving || readSize > 0);
							// flush puts its remaining output into mp3buffer and returns its
							// length, which is appended when nonzero.
							int flushResult = MP3Recorder.flush(mp3buffer);
							if (flushResult != 0) {
								fos.write(mp3buffer, 0, flushResult);
							}

							MP3Recorder.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								fos.close();
							}
							if (fis != null) {
								fis.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				isRunning = false;
				notify();
			}
		}

	}
	/**
	 * Static, like lockObject, so the guard in startRecord and stopRecord applies across all
	 * Recorder instances.
	 */
	private static boolean recordIsRunning = false;
	private static Object lockObject = new Object();

	public void startRecord(File recordFile) {
		synchronized (lockObject) {
			if (recordIsRunning) {
				return;
			}
			recordIsRunning = true;
			try {

				// New threads are built only when there is no capture thread or the previous one
				// has ended; otherwise the call only sets recordIsRunning.
				if (mAudioRecordThread == null
						|| mAudioRecordThread.getState() == Thread.State.TERMINATED) {
					// A fresh queue each time, so no chunks from an earlier recording reach the
					// new raw file.
					mQueue = new LinkedList<DataEnc>();
					mAudioRecordThread = new AudioRecordThread(recordFile);
					mMp3EncodeThread = new Mp3EncodeThread(recordFile);

					FileWriteThread fwt = new FileWriteThread();

					// The raw file is emptied before any thread starts, because the encoder begins
					// reading it at once.
					File file = new File(AudioName);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();

					// Both flags must be true before the threads start, since the writer and
					// encoder loops end once they see them false.
					isRecording = true;
					isSaveFileing = true;
					mMp3EncodeThread.setPriority(Thread.MIN_PRIORITY);
					mAudioRecordThread.setPriority(Thread.MAX_PRIORITY);
					mAudioRecordThread.start();
					mMp3EncodeThread.start();
					fwt.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Blocks the caller: asks the capture thread to end, polls every 100 ms until its isRunning
	 * turns false, does the same for the encoder, and only then clears recordIsRunning.
	 */
	public void stopRecord() {
		
		synchronized (lockObject) {
			if (recordIsRunning) {
				if (mAudioRecordThread != null
						&& mAudioRecordThread.getState() != Thread.State.TERMINATED) {
					// setmRecord also notifies, so a capture thread waiting while paused wakes and
					// sees it must stop.
					mAudioRecordThread.setmRecord(false);
				}
				if (mAudioRecordThread != null) {
					synchronized (mAudioRecordThread) {
						while (mAudioRecordThread.isRunning()) {
							try {
								mAudioRecordThread.wait(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Dropping the reference lets the next startRecord build new threads.
				mAudioRecordThread = null;
				if (mMp3EncodeThread != null) {
					synchronized (mMp3EncodeThread) {
						while (mMp3EncodeThread.isRunning()) {
							try {
								mMp3EncodeThread.wait(100);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
						}
					}
				}
				
				recordIsRunning = false;
			}
		}
		
	}

	/**
	 * A missing or finished capture thread counts as not paused, and a finished one is dropped.
	 */
	public boolean isRecordPause() {
		if (mAudioRecordThread != null
				&& mAudioRecordThread.getState() != Thread.State.TERMINATED) {
			return mAudioRecordThread.ismRecordPause();
		} else {
			mAudioRecordThread = null;
		}
		return false;
	}

	/**
	 * Toggles pause; resuming notifies the capture thread, which waits while paused.
	 */
	public void pauseRecorder() {
		if (mAudioRecordThread != null
				&& mAudioRecordThread.getState() != Thread.State.TERMINATED) {
			mAudioRecordThread.setmRecordPause(!mAudioRecordThread
					.ismRecordPause());
		} else {
			mAudioRecordThread = null;
		}
	}

	/**
	 * Estimates loudness from one byte every 1000 bytes. For a 3000-byte read whose bytes at 0,
	 * 1000 and 2000 have absolute values 10, 20 and 30, v is 60 and the volume is 60*1000/3000 =
	 * 20; the division is on ints, so any fraction is lost before the cast.
	 */
	private void sendVolumeMessage(byte[] buffer, int bufferReadResult) {
		int v = 0;
		// 每隔 1000 个字节取一个值，累加其绝对值
		for (int i = 0; i < bufferReadResult; i += 1000) {
			v += Math.abs(buffer[i]);
		}

		// 绝对值之和按数据总长度折算，得到音量大小。
		if (bufferReadResult == 0) {
			// An empty read sends no message and avoids dividing by zero below.
			return;
		}

		float volumn = (float) (v * 1000 / bufferReadResult);

		Message msg = mHandler.obtainMessage(MESSAGE_VOICE_VOLUME);
		msg.obj = volumn;
		mHandler.sendMessage(msg);
	}

	private AudioRecordThread mAudioRecordThread;
	private Mp3EncodeThread mMp3EncodeThread;
	private boolean isRecording = false;
	private boolean isSaveFileing = false;
    /**
     * Created by the capture thread in run with 10 buffers of the capture buffer size; the writer
     * thread returns buffers to it.
     */
    private BufPool mBufPool;
    
    /**
     * One queued chunk: a pooled buffer and how many of its bytes the read filled, which may be
     * fewer than its length.
     */
    private class DataEnc {
        public byte[] data;
        public int size;
        public DataEnc(byte[] d, int s){
            data = d;
            size = s;
        }
    }
    private Queue<DataEnc> mQueue ;
    
    
    /**
     * Supplies byte arrays of mBufSize bytes each through create.
     */
    private class BufPool extends SimplePool<byte[]>{
        private int mBufSize = 0;
        public BufPool(int size, int bufSize) {
            super(size);
            mBufSize = bufSize;
            init();
        }
        protected byte[] create() {
            return new byte[mBufSize];
        }
    }
	private class AudioRecordThread extends Thread {
		private AudioRecord mAudioRecord = null;
		private boolean isAudioRunning = false;
		private int audioSource = MediaRecorder.AudioSource.MIC;
		private int bufferSizeInBytes = 0;

		private boolean mRecordPause = false;
		/**
		 * Starts true: run records until setmRecord(false) is called.
		 */
		private boolean mRecording = true; 
		AudioRecordThread(File recordFile) {

		}

		public synchronized boolean ismRecordPause() {
			return mRecordPause;
		}

		public synchronized  void setmRecordPause(boolean mRecordPause) {
			this.mRecordPause = mRecordPause;
			if (!mRecordPause) {
				notify();
			}
		}

		public synchronized  boolean isRecord() {
			return mRecording;
		}

		public synchronized  void setmRecord(boolean isRecord) {
			this.mRecording = isRecord;
			notify();
		}

		/**
		 * At 44100 Hz, 120 ms gives 5292 frames and 5292*2*16*1/8 = 21168 bytes, raised to
		 * AudioRecord.getMinBufferSize when that is larger. If the record fails to initialize, the
		 * next lower rate is tried, down to 8000; sampleRateInHz ends as the last rate tried even
		 * if none worked.
		 */
		private void createAudioRecord() {
			int i = 0;
			do {
				int framePeriod = sampleRates[i] * TIMER_INTERVAL / 1000;
				bufferSizeInBytes = framePeriod * 2 * 16 * 1 / 8;

				if (bufferSizeInBytes < AudioRecord.getMinBufferSize(
						sampleRates[i], channelConfig, audioFormat)) {
					bufferSizeInBytes = AudioRecord.getMinBufferSize(
							sampleRates[i], channelConfig, audioFormat);
				}
				sampleRateInHz = sampleRates[i];
				mAudioRecord = new AudioRecord(audioSource, sampleRates[i],
						channelConfig, audioFormat, bufferSizeInBytes);
				i++;
			} while ((i < sampleRates.length)
					&& (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED));

		}

		public boolean isRunning() {
			return isAudioRunning;
		}

		public void run() {
			isAudioRunning = true;
			
			// Builds the AudioRecord and a buffer pool sized to the chosen buffer when no usable
			// record exists yet.
			if (mAudioRecord == null || mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				createAudioRecord();
				mBufPool = new BufPool(10, bufferSizeInBytes);
			}
			
			
			// If no rate initialized, nothing is captured and the thread goes straight to
			// shutdown.
			if (mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				mAudioRecord.startRecording();
				writeDataTOFile();//写数据
			}
			// Cleared on both paths so the writer thread drains the queue and finishes.
			isRecording = false;
			
			// isAudioRunning is cleared under this monitor and notified, which is what stopRecord
			// waits for.
			synchronized (this) {
				isAudioRunning = false;
				notify();
			}
		}

		private void writeDataTOFile() {				
			long tsA = System.currentTimeMillis();
			try {
				while (isRecord()) {

					if (ismRecordPause()) {
						synchronized (this) {
							try {
								// No timeout: only setmRecordPause(false) or setmRecord wakes it.
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// The buffer stays out of the pool until the writer thread has written it, or
					// is recycled below when the read yields nothing.
					byte[] audiodata = mBufPool.get(-1);

					int readsize = mAudioRecord.read(audiodata, 0,
							audiodata.length);

					if (readsize > 0) {

						synchronized (mQueue) {

							mQueue.add(new DataEnc(audiodata, readsize));
							mQueue.notify();
						}
					} else {
						mBufPool.recycle(audiodata);
					}

				}
			} finally {
				// Runs even if reading throws, so the AudioRecord is still stopped and released.
				long tsB = System.currentTimeMillis();
				long elapsed = tsB - tsA;
				closeRecord();
			}


		}

		/**
		 * Stops only an initialized record, then releases it and clears the field, so a later run
		 * creates a new one.
		 */
		private void closeRecord() {
			if (mAudioRecord != null) {
				if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					mAudioRecord.stop();
				}
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
	}

	
	/**
	 * Multi-byte fields are written least significant byte first. For mono 44100 Hz with 88200
	 * data bytes: totalDataLen 88236, byteRate 88200, block align 1*16/8 = 2.
	 */
	private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt ' 子块
		header[12] = 'f'; // 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';// 过渡字节
		// 数据大小
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 编码方式 1 为 PCM 编码格式
		header[20] = 1; // format = 1
		header[21] = 0;
		// 通道数
		header[22] = (byte) channels;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 块对齐字节数
		header[32] = (byte) (channels * 16 / 8);
		header[33] = 0;
		// 每个样本的数据位数
		header[34] = 16;
		header[35] = 0;
		// Data chunk
		header[36] = 'd';// data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}

	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// 36 is the 44-byte header minus the 8 bytes of the RIFF id and size fields, so the RIFF
		// size counts everything after them.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = sampleRateInHz;
		int channels = 1;
		// Bytes per second: 16 bits * 44100 * 1 channel / 8 = 88200.
		long byteRate = 16 * sampleRateInHz * channels / 8;
		byte[] data = new byte[8192];
		int readSize;
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			// The data size is the whole raw file's length, taken before copying.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;

			writeWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, channels, byteRate);
			while ((readSize = in.read(data)) != -1) {
				out.write(data, 0, readSize);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将pcm转化为short
	 * 
	 * @param b
	 *            pcm数据
	 * @param len
	 *            pcm长度
	 * @return short[]
	 */
	private short[] byte2short(byte[] b, int len) {
		int sLength;
		// An odd length rounds up, e.g. 5 bytes give 3 shorts.
		if (len % 2 == 0) {
			sLength = len / 2;
		} else {
			sLength = len / 2 + 1;
		}
		short[] s = new short[sLength];
		int sIndex = 0;
		// 小端序：低字节在前
		for (int iLoop = 0; iLoop < len; iLoop += 2) {
			// Bytes 0x34 then 0x12 combine to 0x1234; masking with 0xff stops a negative low
			// byte's sign from filling the upper bits.
			s[sIndex] = (short) ((b[iLoop] & 0xff) | (b[iLoop + 1] & 0xff) << 8);
			sIndex++;
		}
		return s;
	}
	
}
