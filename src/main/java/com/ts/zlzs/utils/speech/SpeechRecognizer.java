/*
 * Wraps one shared cloud speech recognizer and drives it from the microphone, from byte arrays or
 * from audio files. The setters write engine parameters, and the start methods open one session at
 * a time. The session listener then forwards volume, dictation or translation results, and errors
 * to the most recently supplied callback. Dictation pieces are merged by their sn field into a
 * running text. For long files, a background thread either cuts the audio by duration into WAV
 * segments or slices the bytes into 800 KB chunks, and recognizes them one after another. Each
 * piece starts the next from its last result or error, and progress is posted through a Handler to
 * the file listener.
 */
package com.ts.zlzs.utils.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback, the result map, the result buffer and segmentIndex are single fields, so only one
 * recognition, or one file run, can be in progress at a time.
 */
public class SpeechRecognizer {


    //是否启用翻译
    private boolean translateEnabled;
    //是否启用标点
    private boolean punctuationEnabled;
    // 口音所对应的下标
    private final String[] accents = new String[]{"mandarin", "cantonese", "en_us"};
    // 音频格式
    private final String[] audioFormats = new String[]{"wav", "pcm"};
    //错误码
    public final int initErrorCode = -1;// 初始化识别对象失败
    /**
     * Both codes are negative and are passed through the same onError paths as the engine's own
     * start codes; a missing cut segment reports fileErrorCode - 1, that is -3.
     */
    public final int fileErrorCode = -2;//音频文件读取错误
    // 用HashMap存储听写结果
    private HashMap<String, String> resultsBySn = new LinkedHashMap<>();
    //单例
    private static SpeechRecognizer instance;
    //语音识别对象
    private com.iflytek.cloud.SpeechRecognizer recognizer;
    //初始化监听
    private IatInitListener initListener;
    //识别监听
    private RecognizeCallback callback;
    //开始识别的返回码
    int startResult;
    /**
     * The ordinal of each language is used as an index into accents, so MANDARIN maps to
     * "mandarin" and CANTONESE to "cantonese"; EN_US is handled on its own path in setLanguage.
     */
    public enum RecognitionLanguage {
        MANDARIN,//普通话
        CANTONESE,//粤语
        EN_US//英语
    }

    // 引擎类型
    private String engineType = SpeechConstant.TYPE_CLOUD;

    //------------------文件大语音识别-------------------
    private File audioFile;//大音频文件
    /**
     * Set by cutAudio after cutting; recognizeNextSegment stops advancing once segmentIndex
     * reaches it.
     */
    private int segmentCount;//分段数量
    private final String audioDir = Environment.getExternalStorageDirectory() + "/jky/zlzs/Audio/";//存放文件的根路径
    /**
     * With %1$d filled by the segment index, segment 0 becomes cutAudioFiles/myIat0.wav, segment 1
     * becomes myIat1.wav, and so on.
     */
    private String segmentPathPattern = audioDir + "cutAudioFiles/" + "myIat%1$d.wav";//分段时候的路径及命名格式
    /**
     * Starts at -1 because both recognizeNextSegment and recognizeNextChunk increment it before
     * use, so the first piece read is index 0.
     */
    int segmentIndex;//正在识别的分段文件的下标
    private int segmentSeconds = 30;//分割成多少秒的音频
    /**
     * Milliseconds as returned by AudioUtils.getDuration; it is compared against segmentSeconds *
     * 1000.
     */
    private long audioDuration;//大音频的时长
    RecognizeListener fileListener;


    /**
     * 构造函数
     */
    public SpeechRecognizer() {
        startResult = 0;
        // -1 means no segment or chunk has been started yet.
        segmentIndex = -1;
    }

    /**
     * 获取实例
     */
    public static SpeechRecognizer getInstance() {
        // Double-checked creation, so threads calling at the same time still receive one shared
        // object.
        if (instance == null) {
            synchronized (SpeechRecognizer.class) {
                if (instance == null) {
                    instance = new SpeechRecognizer();
                }
            }
        }
        return instance;
    }


    /**
     * 语音识别初始化
     *
     * @param context      上下文环境
     * @param initListener 初始化监听
     */
    public SpeechRecognizer init(Context context, IatInitListener initListener) {
        // Stored before creating the engine so the onInit callback and later isRecognizerReady
        // checks can report through it.
        this.initListener = initListener;
        recognizer = com.iflytek.cloud.SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int i) {
                // When no init listener was given, neither the result nor resetParam is run from
                // this callback.
                if (SpeechRecognizer.this.initListener != null) {
                    if (i != ErrorCode.SUCCESS) {
                        SpeechRecognizer.this.initListener.onIatInitError(i,
                                "初始化失败，错误码：" + i + ",详情查看：http://www.xfyun.cn/doccenter/faq?go=contitle66");
                    } else {
                        SpeechRecognizer.this.initListener.onIatInitSuccess();
                        // Default parameters are only written once the engine reports success,
                        // because setParameter needs a ready recognizer.
                        resetParam();//重置参数
                    }
                }
            }
        });
        // Returns the static singleton field rather than this, which keeps the fluent setters
        // chained on the shared object.
        return instance;
    }

    /**
     * 检查是否初始化
     *
     * @return true 已初始化  false 未初始化
     */
    private boolean isRecognizerReady() {
        // Every public operation starts with this check, so before init they do nothing except
        // report initErrorCode (-1) to the init listener, if one exists.
        if (recognizer == null) {
            if (initListener != null) {
                initListener.onIatInitError(initErrorCode, "未初始化，请先调用init初始化语音识别");
            }
            return false;
        }
        return true;
    }


    //---------------------------识别监听------------------------------
    private RecognizerListener recognizerListener = new RecognizerListener() {
        // Session listener passed to every startListening call; it reads the callback field at
        // event time, so each event goes to whichever callback the last start method stored.
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            if (callback != null) {
                callback.onRecordVolumeChanged(volume, bytes);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            //第一次有效语音被识别
            if (callback != null) {
                callback.onBeginOfRecord();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (callback != null) {
                callback.onSpeechFinish();
            }
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            if (callback != null) {
                // The branch follows translateEnabled at the time a result arrives, not at the
                // time the session started.
                if (translateEnabled) {//如果是翻译
                    String[] strs = parseTransResults(result);
                    // Element 0 is the parsed "src" text and element 1 is the "dst" text from
                    // parseTransResults.
                    callback.onRecognizeTransResult(strs[0], strs[1], isLast);
                } else {
                    // Returns the whole text merged so far, not just this piece, so callers can
                    // show it directly.
                    String text = accumulateResult(result);
                    callback.onRecognizeResult(text, isLast);
                }

            }
        }

        @Override
        public void onError(SpeechError speechError) {
            if (callback != null) {
                callback.onError(speechError.getErrorCode(), speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    //----------------------设置语音识别参数-----------------------------

    /**
     * 重置语音识别参数
     * - 引擎类型、语种、方言、VAD前端点长度、VAD后端点长度、标点符号、音频格式和保存路径
     */
    public void resetParam() {
        // Clearing PARAMS first drops everything set earlier, including language, translation and
        // VAD values, before the defaults below are written.
        if (!isRecognizerReady()) return;
        // 清空参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
        // 设置返回结果格式
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        //开启翻译
        if (translateEnabled) {
            recognizer.setParameter("asr_sch", "1");//开启翻译
            recognizer.setParameter("addcap", "translate");//开启翻译
            recognizer.setParameter("trssrc", "its");//开启翻译
        }
        //设置语音
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // The default is Mandarin Chinese; use setLanguage afterwards to change it.
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        //设置翻译源语言
        //orilang    待翻译的源语言
        //translang  翻译后的结果语言
        if (translateEnabled) {
            // The translation direction is only written when translation was already on, so
            // setTranslateEnable must come before resetParam or setLanguage for this to take
            // effect.
            recognizer.setParameter("orilang", "cn");
            recognizer.setParameter("translang", "en");
        }

        // A 4000 ms front endpoint and a 1000 ms back endpoint are the defaults; the file modes
        // later raise both to 9999 ms.
        recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each recognition writes its audio to msc/iat.wav on external storage unless
        // setAudioFormatAndPath changes it.
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }


    /**
     * 是否开启翻译识别
     *
     * @param enabled true 开启   false 关闭
     * @return 该类的实例
     */
    public SpeechRecognizer setTranslateEnable(boolean enabled) {
        if (!isRecognizerReady()) return instance;
        // Remembered so that the session listener chooses translation parsing and setLanguage
        // writes the source and target languages.
        this.translateEnabled = enabled;
        if (translateEnabled) {
            recognizer.setParameter("asr_sch", "1");//开启翻译
            recognizer.setParameter("addcap", "translate");//开启翻译
            recognizer.setParameter("trssrc", "its");//开启翻译
        } else {//关闭翻译
            // Disabling only resets asr_sch; addcap and trssrc keep their earlier values until the
            // next resetParam clears them.
            recognizer.setParameter("asr_sch", "0");//关闭翻译
        }
        return instance;
    }

    /**
     * 设置识别语言
     *
     * @param language 识别语言 MANDARIN  CANTONESE  EN_US
     * @return 该类的实例
     */
    public SpeechRecognizer setLanguage(RecognitionLanguage language) {
        if (!isRecognizerReady()) return instance;
        // English clears the accent, and when translation is on it translates English to Chinese;
        // every other language is Chinese with the accent from the table, translated to English.
        if (language.equals(RecognitionLanguage.EN_US)) {//英语
            recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
            // 设置语言区域
            recognizer.setParameter(SpeechConstant.ACCENT, null);
            //设置翻译语言
            if (translateEnabled) {
                recognizer.setParameter("orilang", "en");//英语
                recognizer.setParameter("translang", "cn");//中文
            }
        } else {//其他中文
            recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            //设置口音
            recognizer.setParameter(SpeechConstant.ACCENT, accents[language.ordinal()]);
            //设置翻译语言
            if (translateEnabled) {
                recognizer.setParameter("orilang", "cn");//中文
                recognizer.setParameter("translang", "en");//英语
            }
        }
        return instance;
    }

    /**
     * 设置VAD前端点,即开始说话前的允许最长的等待时间
     *
     * @param ms 毫秒
     * @return 该类的实例
     */
    public SpeechRecognizer setVAD_BOS(long ms) {
        if (!isRecognizerReady()) return instance;
        // The value is written as a decimal string in milliseconds, for example 9999 becomes
        // "9999".
        recognizer.setParameter(SpeechConstant.VAD_BOS, String.valueOf(ms));
        return instance;
    }

    /**
     * 设置VAD后端点,即说话后静音检测时间 ，
     * 静音时间长于设置的值后将自动结束语音识别
     *
     * @param ms 毫秒
     * @return 该类的实例
     */
    public SpeechRecognizer setVAD_EOS(long ms) {
        if (!isRecognizerReady()) return instance;
        recognizer.setParameter(SpeechConstant.VAD_EOS, String.valueOf(ms));
        return instance;
    }


    /**
     * 是否启用标点
     *
     * @param enabled true开启  false关闭
     * @return 该类的实例
     */
    public SpeechRecognizer setPunctuationEnable(boolean enabled) {
        if (!isRecognizerReady()) return instance;
        // Stored in the field, but only the ASR_PTT parameter written here affects the engine.
        this.punctuationEnabled = enabled;
        if (punctuationEnabled) {
            recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        } else {
            recognizer.setParameter(SpeechConstant.ASR_PTT, "0");
        }
        return instance;
    }

    /**
     * 设置识别后音频格式和路径
     *
     * @param format 格式  wav    pcm
     * @param path   保存路径
     * @return 该类的实例
     */
    public SpeechRecognizer setAudioFormatAndPath(AudioFormat format, String path) {
        if (!isRecognizerReady()) return instance;
        // Both formats set the same save path; only the format string differs.
        if (format.equals(AudioFormat.WAV)) {
            recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
            recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, path);
        } else if (format.equals(AudioFormat.PCM)) {
            recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
            recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, path);
        }
        return instance;
    }

    public enum AudioFormat {
        WAV, PCM
    }


    //-----------------------------语音识别-------------------------

    /**
     * 开始说话识别
     */
    public void startRecord(RecognizeCallback callback) {
        if (!isRecognizerReady()) return;
        this.callback = callback;
        // Clearing merged dictation pieces keeps text from an earlier session out of this one.
        resultsBySn.clear();
        // Source "1" takes audio from the microphone, whereas the stream and file methods use "-1"
        // and push bytes with writeAudio.
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "1");//从麦克风读取语音数据
        // The return code is kept in startResult, but this method does not check it.
        startResult = recognizer.startListening(recognizerListener);
    }

    /**
     * 停止说话，结束录音
     */
    public void stopRecord() {
        if (!isRecognizerReady()) return;
        recognizer.stopListening();
    }

    /**
     * 开始从音频流识别
     *
     * @param bytes    语音数据
     * @param callback 识别监听
     */
    public void startStreamRecognize(byte[] bytes, RecognizeCallback callback) {
        if (!isRecognizerReady()) return;
        this.callback = callback;
        resultsBySn.clear();
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        startResult = recognizer.startListening(recognizerListener);
        // A nonzero start code is reported to the callback, and no audio is written.
        if (startResult != 0) {
            if (this.callback != null) {
                this.callback.onError(startResult, "识别失败,错误码：" + startResult);
            }
        } else {
            if (bytes != null) {
                // 写入音频数据
                recognizer.writeAudio(bytes, 0, bytes.length);
                // 写入音频流之后，通知识别库音频数据写入完毕，无需继续等待音频输入。
                recognizer.stopListening();
            } else {
                // Cancelling ends the started session so it does not wait for audio that will
                // never come, and the null data is then reported as fileErrorCode.
                recognizer.cancel();
                if (this.callback != null) {
                    this.callback.onError(fileErrorCode, "读取音频流失败,音频数据为空");
                }
            }
        }
    }

    /**
     * 从音频文件识别语音
     *
     * @param file     音频文件
     * @param callback 识别监听
     */
    public void startFileRecognize(File file, RecognizeCallback callback) {
        if (!isRecognizerReady()) return;
        this.callback = callback;
        // The existence check comes before the result map is cleared and the session is started,
        // so a missing file only produces an error on the given callback.
        if (!file.exists()) {
            callback.onError(fileErrorCode, "音频文件不存在");
            return;
        }
        resultsBySn.clear();
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        startResult = recognizer.startListening(recognizerListener);
        if (startResult != 0) {
            if (this.callback != null) {
                this.callback.onError(startResult, "识别失败,错误码：" + startResult);
            }
        } else {
            // The file is read fully into memory; a read failure returns null and is reported like
            // empty stream data.
            byte[] bytes = readFileBytes(file);
            if (bytes != null) {
                // 写入音频数据
                recognizer.writeAudio(bytes, 0, bytes.length);
                // 写入音频流之后，通知识别库音频数据写入完毕，无需继续等待音频输入。
                recognizer.stopListening();
            } else {
                recognizer.cancel();
                if (this.callback != null) {
                    this.callback.onError(fileErrorCode, "读取音频流失败,音频数据为空");
                }
            }
        }
    }

    /**
     * 读取文件并转为byte[]
     *
     * @param f 文件
     * @return byte[]
     */
    private byte[] readFileBytes(File f) {
        FileInputStream in;
        ByteArrayOutputStream out;
        int len;
        // Reads in 1000-byte steps and collects them in a growing buffer, so the returned array
        // holds the whole file.
        byte[] buf = new byte[1000];
        try {
            in = new FileInputStream(f);
            out = new ByteArrayOutputStream(1000);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so null here always means the file could not be opened
        // or read.
        return null;
    }

    /**
     * 开始从音频流识别,连续多次
     *
     * @param dataList 语音数据数组
     * @param callback 识别监听
     */
    public void startStreamRecognize(ArrayList<byte[]> dataList, RecognizeCallback callback) {
        if (!isRecognizerReady()) return;
        this.callback = callback;
        resultsBySn.clear();
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        startResult = recognizer.startListening(recognizerListener);
        if (startResult != 0) {
            if (this.callback != null) {
                this.callback.onError(startResult, "识别失败,错误码：" + startResult);
            }
        } else {
            if (dataList != null && dataList.size() > 0) {
                // Each array is written in list order within the same session, so the engine
                // treats them as one continuous stream ending at stopListening.
                for (int i = 0; i < dataList.size(); i++) {
                    // 写入音频数据
                    recognizer.writeAudio(dataList.get(i), 0, dataList.get(i).length);
                }
                // 写入音频流之后，通知识别库音频数据写入完毕，无需继续等待音频输入。
                recognizer.stopListening();
            } else {
                // A null or empty list cancels the session and reports fileErrorCode.
                recognizer.cancel();
                if (this.callback != null) {
                    this.callback.onError(fileErrorCode, "读取音频流失败,音频数据为空");
                }
            }
        }
    }


    /**
     * 取消识别
     */
    public void cancelRecognize() {
        if (!isRecognizerReady()) return;
        recognizer.cancel();
    }

    /**
     * 解析翻译结果
     *
     * @param result 结果
     * @return 原文和译文
     */
    private String[] parseTransResults(RecognizerResult result) {
        // Both values are parsed from the same JSON result string, one looking up "src" and the
        // other "dst".
        String strSrc = ResultParser.parseTransResult(result.getResultString(), "src");
        String strDst = ResultParser.parseTransResult(result.getResultString(), "dst");
        return new String[]{strSrc, strDst};
    }

    /**
     * 解析听写结果，并按sn拼接已有结果
     *
     * @param result 结果
     * @return 拼接后的识别文本
     */
    private String accumulateResult(RecognizerResult result) {
        // The sn field numbers each partial result; storing it as a key lets a later piece with
        // the same sn replace its text in place.
        String text = ResultParser.parseIatResult(result.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            // If the JSON cannot be parsed, sn stays null and the text is stored under the null
            // key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultsBySn.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        // The map keeps insertion order, so pieces with sn 1, 2 and 3 are joined as
        // text1+text2+text3 even if sn 2 is later replaced.
        for (String key : resultsBySn.keySet()) {
            resultBuffer.append(resultsBySn.get(key));
        }
        return resultBuffer.toString();
    }


    //----------------------------从文件大语音识别-------------------------

    /**
     * 分段识别大文件的音频
     *
     * @param file 文件
     * @param fileListener 监听
     * @param segmentSeconds 分段的时候每一段几秒
     */
    public void startFileSegmentRecognize(File file ,int segmentSeconds, RecognizeListener fileListener){
        this.fileListener=fileListener;
        // This checks the file before the init check, so a bad path is reported to the file
        // listener as a final error (true) with empty text.
        if (!file.exists()||!file.isFile()) {
            if (fileListener != null) {
                fileListener.onFileRecognizeError("", fileErrorCode, true);
            }
            return;
        }
        if (!isRecognizerReady()) return;
        // Removes files cut by an earlier run so the segment folder only holds the new segments.
        clearDirectory(new File(audioDir + "cutAudioFiles/"));
        this.audioFile = file;
        this.segmentSeconds = segmentSeconds;
        segmentIndex = -1;
        // One buffer collects the text of all segments; each progress message carries the whole
        // text so far.
        resultBuffer = new StringBuffer("");
        // Raising both endpoints to 9999 ms keeps silences within a segment from ending its
        // session early.
        setVAD_EOS(9999);
        setVAD_BOS(9999);
        //获取文件的时长
        audioDuration = AudioUtils.getDuration(audioFile.getAbsolutePath());
        // Cutting and recognizing run off the calling thread; results come back through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recognizeFileInSegments();
            }
        }).start();
    }

    /**
     * 识别文件，时长超过分段长度时先分段再逐段识别
     */
    private void recognizeFileInSegments() {
        // With 30-second segments the limit is 30000 ms, so a 25000 ms file is recognized in one
        // pass and is never cut.
        if (audioDuration <= segmentSeconds * 1000) {
            startFileRecognize(audioFile, new RecognizeCallback() {
                @Override
                public void onBeginOfRecord() {

                }

                @Override
                public void onSpeechFinish() {

                }

                @Override
                public void onRecordVolumeChanged(int volume, byte[] data) {

                }

                @Override
                public void onRecognizeResult(String text, boolean isLast) {
                    // Only the last piece is appended, because accumulateResult has already merged
                    // earlier pieces into this text.
                    if (isLast) {
                        resultBuffer.append(text);
                        Message message = new Message();
                        message.what = 0;
                        // obj true marks the message as the final one for the file.
                        message.obj = true;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onRecognizeTransResult(String srcText, String dstText, boolean isLast) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = true;
                    message.arg1 = errorCode;
                    // The handler passes arg2 to the file listener as the error code; arg1 holds
                    // the same value.
                    message.arg2 = errorCode;
                    handler.sendMessage(message);

                }
            });
        } else {
            // Segmentation must finish before recognition starts, because recognizeNextSegment
            // reads segmentCount set by cutAudio.
            cutAudio(audioFile);
            recognizeNextSegment();
        }
    }

    /**
     * 清空文件夹下的文件
     *
     * @param dir 文件夹
     */
    private void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // Files are deleted and subfolders are cleared recursively; the subfolders themselves
            // are kept.
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    clearDirectory(f);
                }
            }
        }
    }

    /**
     * 裁剪音频文件
     *
     * @param file 要裁剪的音频
     */
    private void cutAudio(File file) {
        // A missing source is reported as a non-final error, and no segments are cut.
        if (!file.exists()) {
            if (fileListener != null) {
                fileListener.onFileRecognizeError("", fileErrorCode, false);
            }
            return;
        }
        File myAudio = new File(audioDir, "cutAudioFiles");
        if (!myAudio.exists())//如果文件夹不存在
        {
            myAudio.mkdirs();//创建文件夹
        }

        int i = 0;
        // For a 75000 ms file and 30 s segments, the loop cuts 0 to 30000 and 30000 to 60000, then
        // stops because 90000 is not below 75000.
        while ((i + 1) * segmentSeconds * 1000 < audioDuration) {
            AudioUtils.cut(file.getAbsolutePath(),
                    String.format(segmentPathPattern, i),
                    i * segmentSeconds * 1000,
                    (i + 1) * segmentSeconds * 1000);
            i++;
        }
        //剩下的最后一段
        AudioUtils.cut(file.getAbsolutePath(),
                String.format(segmentPathPattern, i),
                i * segmentSeconds * 1000,
                (int) audioDuration);
        i++;
        segmentCount = i;
    }

    /**
     * 识别下一段
     */
    private void recognizeNextSegment() {
        // Advances first, so the first call after a reset to -1 handles segment 0; once the index
        // passes segmentCount, nothing more is started.
        segmentIndex++;
        if (segmentIndex < segmentCount) {
            final File file = new File(String.format(segmentPathPattern, segmentIndex));
            if (!file.exists()) {
                if (fileListener != null) {
                    // A missing segment file reports fileErrorCode - 1 (-3) as non-final and stops
                    // the chain, because no further segment is started.
                    fileListener.onFileRecognizeError("", fileErrorCode - 1, false);
                }
                return;
            }
            startFileRecognize(file, new RecognizeCallback() {
                @Override
                public void onBeginOfRecord() {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Message message = new Message();
                    message.what = 1;
                    // The error is final only for the last segment index, for example index 2 when
                    // there are 3 segments.
                    if (segmentIndex >= segmentCount - 1) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                    }
                    message.arg1 = errorCode;
                    message.arg2 = errorCode;
                    handler.sendMessage(message);
                    // An error still moves on to the next segment, so one failed piece does not
                    // stop the rest of the file.
                    recognizeNextSegment();//识别下一段

                }

                @Override
                public void onRecognizeResult(String text, boolean isLast) {
                    if (isLast) {
                        resultBuffer.append(text);
                        Message message = new Message();
                        message.what = 0;
                        if (segmentIndex >= segmentCount - 1) {
                            message.obj = true;
                        } else {
                            message.obj = false;
                        }
                        handler.sendMessage(message);
                        // Each segment opens its own session only after the previous one delivered
                        // its last result, so sessions never overlap on the shared recognizer.
                        recognizeNextSegment();//识别下一段
                    }
                }

                @Override
                public void onRecognizeTransResult(String srcText, String dstText, boolean isLast) {

                }

                @Override
                public void onSpeechFinish() {

                }

                @Override
                public void onRecordVolumeChanged(int volume, byte[] data) {

                }
            });
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructed
     * this object, and file listener calls happen there rather than on the worker threads.
     */
    Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (fileListener != null) {
                            // what 0 carries the accumulated text and, in obj, whether this was
                            // the last piece.
                            fileListener.onFileRecognized(resultBuffer.toString(), (boolean) msg.obj);
                        }
                        break;
                    case 1:
                        if (fileListener != null) {
                            // what 1 passes the text so far together with the error code from
                            // arg2.
                            fileListener.onFileRecognizeError(resultBuffer.toString(), msg.arg2, (boolean) msg.obj);
                        }
                        break;
                }
            }
        };

    //----------------------------从文件语音识别-------------------------

    private StringBuffer resultBuffer;//文件语音识别结果
    private List<byte[]> audioChunks;//文件语音块数据
    /**
     * This map is created for each chunk run, but chunk text is added only to resultBuffer.
     */
    private Map<Integer, String> resultMap;//文件语音识别结果  key为chunk的下标

    /**
     * 从音频文件识别语音，并输出到监听
     *
     * @param file         音频文件
     * @param fileListener 监听
     */
    public void startFileRecognize(File file, RecognizeListener fileListener) {
        // Unlike the segment mode, a missing path or a directory returns here without notifying
        // the listener.
        if (!file.exists()||!file.isFile()) {
            return;
        }
        if (!isRecognizerReady()) return;
        this.audioFile = file;
        this.fileListener = fileListener;
        this.audioChunks = new ArrayList<>();
        this.resultMap = new HashMap<>();
        resultBuffer = new StringBuffer("");
        // Shares segmentIndex with the segment mode; here it counts chunks.
        segmentIndex = -1;
        setVAD_EOS(9999);
        setVAD_BOS(9999);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading and splitting the file runs on the worker thread, not the caller's.
                recognizeChunks();
            }
        }).start();
    }

    /**
     * 识别音频块
     */
    private void recognizeChunks() {
        if (!isRecognizerReady()) return;
        // 每个文件块为800KB的大小
        audioChunks.addAll(splitFileIntoChunks(audioFile, 819200));
        // An empty list starts nothing, so the listener receives no message at all.
        if (audioChunks.size() > 0) {
            recognizeNextChunk();
        }
    }


    /**
     * 把文件拆分成多个byte[]
     *
     * @param file      文件
     * @param fileChunk 每块文件的大小
     * @return 多个byte[]，文件不存在或是文件夹时为null
     */
    private List<byte[]> splitFileIntoChunks(File file, int fileChunk) {
        List<byte[]> chunks = null;
        List<byte[]> v = new ArrayList<>(); // holds x number of byte[]
        // Each chunk is filled by up to cnt reads of a 1024-byte buffer, 800 reads for 819200
        // bytes.
        int cnt = fileChunk / 1024;
        byte[] buffer = new byte[1024];
        if (file.exists() && !file.isDirectory()) {
            // One extra slot is always added, so a 2000000-byte file gives 2 + 1 = 3 chunks of
            // about 819200, 819200 and 361600 bytes, and a length that is an exact multiple ends
            // with an empty chunk.
            int fileNum = (int) file.length() / fileChunk + 1;
            ByteArrayOutputStream[] bOutStream = new ByteArrayOutputStream[fileNum];
            for (int k = 0; k < fileNum; k++) {
                bOutStream[k] = new ByteArrayOutputStream(fileChunk);
            }
            InputStream is;
            try {
                is = new FileInputStream(file);
                int count = 0;
                for (int j = 0; j < fileNum; j++) {
                    int i = 0; // int i used to count bytes for each file
                    // The count check comes before the read, so stopping at cnt does not consume
                    // bytes that belong to the next chunk.
                    while (i < cnt
                            && (count = is.read(buffer)) != -1) {
                        bOutStream[j].write(buffer, 0, count);
                        i++;
                    }
                    // A chunk whose stream is already at its end is added as an empty array.
                    v.add(bOutStream[j].toByteArray());
                    bOutStream[j].close();
                }
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an I/O error the chunks read so far are still returned; null is returned only
            // for a missing file or a directory.
            chunks = v;
        }
        return chunks;
    }


    /**
     * 识别下一个块
     */
    private void recognizeNextChunk() {
        if (audioChunks != null && !audioChunks.isEmpty()) {
            segmentIndex++;
            if (segmentIndex < audioChunks.size()) {
                // Each chunk is sent as a separate stream session, so text that spans a chunk
                // boundary is recognized in two parts.
                startStreamRecognize(audioChunks.get(segmentIndex), new RecognizeCallback() {
                    @Override
                    public void onBeginOfRecord() {
                    }

                    @Override
                    public void onSpeechFinish() {
                    }

                    @Override
                    public void onRecordVolumeChanged(int volume, byte[] data) {
                    }

                    @Override
                    public void onRecognizeResult(String text, boolean isLast) {
                        if (isLast) {
                            resultBuffer.append(text);
                            Message message = new Message();
                            message.what = 0;
                            // A message is final only when the current index is the last chunk
                            // index, for example index 2 of 3 chunks.
                            if (segmentIndex >= audioChunks.size() - 1) {
                                message.obj = true;
                            } else {
                                message.obj = false;
                            }
                            handler.sendMessage(message);
                            // The next chunk starts only from the final result of this one, which
                            // keeps the sessions in order.
                            recognizeNextChunk();
                        }
                    }

                    @Override
                    public void onRecognizeTransResult(String srcText, String dstText, boolean isLast) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Message message = new Message();
                        message.what = 1;
                        if (segmentIndex >= audioChunks.size() - 1) {
                            message.obj = true;
                        } else {
                            message.obj = false;
                        }
                        message.arg1 = errorCode;
                        message.arg2 = errorCode;
                        handler.sendMessage(message);
                        // An error also advances to the next chunk, and the error message is final
                        // only for the last chunk.
                        recognizeNextChunk();

                    }
                });
            }
        }
    }


}
