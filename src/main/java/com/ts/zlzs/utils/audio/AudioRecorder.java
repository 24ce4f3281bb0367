/*
 * Process-wide recorder that captures raw PCM with AudioRecord on a worker thread and writes it
 * out as a WAV file. start captures the current config, path and listener, then launches the
 * thread. stop only clears the volatile recording flag; the loop also ends at maxRecordTime or on
 * a read error. All audio is buffered in memory and then saved with a 44-byte header, and every
 * listener callback is posted to the main looper.
 */
package com.ts.zlzs.utils.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音器：用 AudioRecord 录 PCM，停止后存成 wav 文件（setRecordFilePath 给的路径）。<br>
 * 到了最长录音时间自动停止；状态回调给 AudioRecordBase。
 */
public class AudioRecorder {

    public static final int ERROR_INIT = 1;// 录音器初始化失败（没有录音权限或设备被占用）
    public static final int ERROR_READ = 2;// 读取录音数据失败

    private static AudioRecorder instance;
    private static Context appContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Default: source 1 (MediaRecorder.AudioSource.MIC), 16 kHz mono 16-bit, i.e. 32,000 bytes per
     * second.
     */
    private RecordConfig recordConfig = new RecordConfig(1, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private String recordFilePath;
    private long maxRecordTime = 60 * 1000;
    private int volumeInterval = 200;
    private AudioRecordBase statusListener;
    /**
     * Volatile because stop runs on the caller's thread while the worker loop reads the flag.
     */
    private volatile boolean recording;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public AudioRecorder setRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
        return this;
    }

    /**
     * @param maxRecordTime 最长录音时间，毫秒
     */
    public AudioRecorder setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
        return this;
    }

    /**
     * @param volumeInterval 回调音量的间隔，毫秒
     */
    public AudioRecorder setVolumeInterval(int volumeInterval) {
        this.volumeInterval = volumeInterval;
        return this;
    }

    public void setStatusListener(AudioRecordBase statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 开始录音（在子线程中录）
     */
    public void start() {
        // A second start while recording is ignored, including any new path or listener.
        if (recording) {
            return;
        }
        recording = true;
        // Captured into locals so setters called during recording do not change these three for
        // the running session; maxRecordTime and volumeInterval are still read live from the
        // fields.
        final RecordConfig config = recordConfig;
        final String filePath = recordFilePath;
        final AudioRecordBase listener = statusListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(config, filePath, listener);
            }
        }).start();
    }

    /**
     * 停止录音，保存文件
     */
    public void stop() {
        // Returns at once; the worker thread then saves the file and reports onFileSaveSuccess or
        // onFileSaveFailed, followed by onStopRecording.
        recording = false;
    }

    private void record(RecordConfig config, String filePath, final AudioRecordBase listener) {
        // getMinBufferSize returns a negative code for unsupported settings; the max with 2048
        // still gives a positive size, and the constructor or the state check then fails into
        // ERROR_INIT.
        int bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                    config.audioFormat, Math.max(bufferSize, 2048));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            // Clears the flag so start can be tried again; on this path no file is written and
            // onStopRecording is not sent.
            recording = false;
            post(listener, new Callback() {
                @Override
                public void run(AudioRecordBase l) {
                    l.onRecordError(ERROR_INIT, "录音器初始化失败");
                }
            });
            return;
        }
        post(listener, new Callback() {
            @Override
            public void run(AudioRecordBase l) {
                l.onStartRecording();
            }
        });

        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // The byte size is halved because the buffer holds 16-bit shorts, e.g. 2048 bytes give
        // 1024 samples.
        short[] buffer = new short[Math.max(bufferSize, 2048) / 2];
        long startTime = System.currentTimeMillis();
        long lastVolumeTime = 0;
        // With the default 60,000 ms the loop stops by itself after one minute, even if stop is
        // never called.
        while (recording && System.currentTimeMillis() - startTime < maxRecordTime) {
            final int read = audioRecord.read(buffer, 0, buffer.length);
            // After a read error the loop breaks, but the samples already collected are still
            // saved below.
            if (read < 0) {
                recording = false;
                post(listener, new Callback() {
                    @Override
                    public void run(AudioRecordBase l) {
                        l.onRecordError(ERROR_READ, "读取录音数据失败");
                    }
                });
                break;
            }
            long sum = 0;
            for (int i = 0; i < read; i++) {
                // Little-endian bytes, as WAV expects: sample 0x1234 is written as 0x34 then 0x12.
                pcm.write(buffer[i] & 0xff);
                pcm.write((buffer[i] >> 8) & 0xff);
                // Each square is at most 32768², which fits in an int; the running sum is a long.
                sum += buffer[i] * buffer[i];
            }
            // Copied because buffer is overwritten by the next read before the main thread runs
            // the callback.
            final short[] data = new short[read];
            System.arraycopy(buffer, 0, data, 0, read);
            post(listener, new Callback() {
                @Override
                public void run(AudioRecordBase l) {
                    l.onRecordData(data, read);
                }
            });
            long now = System.currentTimeMillis();
            // lastVolumeTime starts at 0, so the first non-empty read reports volume at once;
            // after that there is at most one report per volumeInterval.
            if (read > 0 && now - lastVolumeTime >= volumeInterval) {
                lastVolumeTime = now;
                // 均方根振幅换算成 0-100 的分贝值
                double rms = Math.sqrt(sum / (double) read);
                // e.g. rms 1000 gives 20*log10(1000) = 60; full-scale 16-bit audio (rms 32768)
                // reaches about 90, so 16-bit samples never hit the 100 cap.
                final int volume = rms < 1 ? 0 : (int) Math.min(100, 20 * Math.log10(rms));
                post(listener, new Callback() {
                    @Override
                    public void run(AudioRecordBase l) {
                        l.onVoiceVolume(volume);
                    }
                });
            }
        }
        // Cleared here too, so after a loop that ended by timeout, start can run again.
        recording = false;
        audioRecord.stop();
        audioRecord.release();

        // Saving runs on the worker thread; one posted callback then reports the save result and
        // then onStopRecording, in that order.
        final String error = saveWav(pcm.toByteArray(), config, filePath);
        post(listener, new Callback() {
            @Override
            public void run(AudioRecordBase l) {
                if (error == null) {
                    l.onFileSaveSuccess(filePath);
                } else {
                    l.onFileSaveFailed(error);
                }
                l.onStopRecording();
            }
        });
    }

    /**
     * 把 PCM 数据加上 wav 文件头写入文件
     *
     * @return 出错时的说明，成功为 null
     */
    private static String saveWav(byte[] pcm, RecordConfig config, String filePath) {
        if (filePath == null) {
            return "未设置录音文件路径";
        }
        // Any channel setting other than stereo is treated as mono, and any encoding other than
        // 8-bit as 16-bit.
        int channels = config.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bitsPerSample = config.audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        int byteRate = config.sampleRate * channels * bitsPerSample / 8;
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write("RIFF".getBytes("US-ASCII"));
            // The RIFF chunk size is the file size minus 8: the 36 header bytes after it plus the
            // data, e.g. 32,000 data bytes give 32,036.
            writeInt(out, 36 + pcm.length);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            // Format 1 is uncompressed PCM; the 16 written before it is the size of this fmt
            // block.
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, config.sampleRate);
            writeInt(out, byteRate);
            writeShort(out, channels * bitsPerSample / 8);
            writeShort(out, bitsPerSample);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, pcm.length);
            out.write(pcm);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the 32-bit value least significant byte first, e.g. 16 becomes the hex bytes 10 00 00
     * 00.
     */
    private static void writeInt(FileOutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static void writeShort(FileOutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private interface Callback {
        void run(AudioRecordBase listener);
    }

    /**
     * A null listener drops the event; otherwise the callback runs on the main looper in posting
     * order.
     */
    private void post(final AudioRecordBase listener, final Callback callback) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.run(listener);
            }
        });
    }

    /**
     * 录音参数：音源（MediaRecorder.AudioSource）、采样率、声道（AudioFormat.CHANNEL_IN_*）、编码（AudioFormat.ENCODING_PCM_*）
     */
    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
