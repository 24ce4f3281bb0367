/*
 * Runs the speech pipelines of an Android service: hotword detection, offline grammar-based
 * recognition and online streaming recognizers, all fed from one AudioTask that copies captured
 * audio into per-consumer BlockingQueues. Callers configure it through init() or an onStartCommand
 * bundle (applyBundle), which copies assets into the work folder and stores the word lists and
 * request settings. init then compiles or reuses the offline grammar, rebuilding it when the MD5
 * of the lists changes, and creates online recognizers keyed by RecognizerType. Each start/stop
 * pair attaches or detaches its queue; a non-hotword queue suspends the hotword queue, and the
 * audio task shuts down when no queue remains. State changes are reported by posting Runnables to
 * the main thread.
 */
package com.torsazo.streaming;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.be.util.Md5FileUtil;
import com.torsazo.be.speech.hotword.HotwordDetector;
import com.torsazo.be.speech.hotword.HotwordLibrary;
import com.torsazo.be.speech.hotword.jni.HotwordNativeEngine;
import com.torsazo.be.speech.recognizer.OfflineEngine;
import com.torsazo.be.speech.recognizer.OfflineRecognizer;
import com.torsazo.be.speech.recognizer.RecognizerListener;
import com.torsazo.be.speech.recognizer.jni.ACTION_CODE;
import com.torsazo.be.speech.recognizer.jni.GrammarCompiler;
import com.torsazo.be.speech.recognizer.jni.WordList;
import com.torsazo.be.speech.vad.VadEngine;
import com.torsazo.streaming.online.AsrRecognizer;
import com.torsazo.streaming.online.BaseRecognizer;
import com.torsazo.streaming.online.OneboxRecognizer;
import com.torsazo.streaming.online.ResultListener;
import com.torsazo.streaming.online.SemanticRecognizer;
import com.torsazo.streaming.audio.AudioQueueListener;
import com.torsazo.streaming.audio.AudioTask;
import com.torsazo.streaming.audio.AudioTaskCallback;
import com.torsazo.streaming.debug.DebugConfig;
import com.torsazo.streaming.location.LocationHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Pattern;

public class SpeechService extends Service {

    /**
     * Holds the same three types for which initRecognizers creates a recognizer; RECORDING_ONLY is
     * not in it. The double-brace form builds an anonymous HashSet subclass filled at class load.
     */
    public static final HashSet LINKED_SET = new HashSet() {{
        add(SpeechService$RecognizerType.ASR);
        add(SpeechService$RecognizerType.ONEBOX);
        add(SpeechService$RecognizerType.SEMANTIC);
    }};
    /**
     * Filled by initOfflineGrammar, which maps GrammarCompiler.toKey(code) to each ACTION_CODE
     * constant. Every call re-puts the same keys, so repeated calls overwrite entries rather than
     * growing the map. It is static and therefore shared by every instance of the service.
     */
    static Map ACTION_CODE_MAP = new HashMap<>();

    public static final String HOTWORD_ACTION = "com.torsazo.broadcast.hotword";

    public static final String TAG = "SpeechService";
    /**
     * Keys read by applyBundle; each stored field is replaced only when its key is present in the
     * bundle.
     */
    public static final String PARAMS_KEY_WORK_FOLDER = "params_key_work_folder";
    public static final String PARAMS_KEY_CONTACT_LIST = "params_key_contact_list";
    public static final String PARAMS_KEY_APP_LIST = "params_key_app_list";
    public static final String PARAMS_KEY_VOICEACTION_LIST = "params_key_voiceaction_list";
    public static final String PARAMS_KEY_BOOT_STARTHOTWORD = "params_key_boot_starthotword";
    public static final String PARAMS_KEY_LOCATION = "params_key_location";
    public static final String PARAMS_KEY_USERID = "params_key_userid";
    public static final String PARAMS_KEY_CHANNEL = "params_key_channel";
    public static final String PARAMS_KEY_OUTPUT = "params_key_output";
    public static final String PARAMS_KEY_VERSIONCODE = "params_key_versioncode";

    /**
     * Parsed by LocationHelper and given to every new recognizer before a real location is known;
     * a later non-empty setLocation replaces it.
     */
    public static final String DEFAULT_LOCATION = ",,,,,,0,0";
    /**
     * Bound to the main looper in the constructor; every start/stop/cancel notification Runnable
     * is posted through it, so callbacks run on the UI thread whatever thread called the service.
     */
    Handler mainHandler;
    private ResultListener resultListener;
    private AudioQueueListener audioQueueListener;
    private AudioTaskCallback audioTaskCallback;

    /**------objects for hotword------ */
    private BlockingQueue hotwordQueue = new LinkedBlockingDeque();

    /**
     * Non-null only while a detector is live. startQueue and stopQueue test this to decide whether
     * the hotword queue must be suspended or restored around other consumers.
     */
    private HotwordDetector hotwordDetector;

    HotwordCallback hotwordCallback;

    private HotwordNativeEngine hotwordNative;
    /**
     * Set only after both the native library and HotwordLibrary load; if HotwordLibrary.load
     * throws, it stays false so the next startHotword retries initialization.
     */
    private boolean hotwordInitialized = false;

    /**------objects for offline Asr ------ */
    BlockingQueue offlineQueue = new LinkedBlockingDeque();
    /**
     * Non-null means an offline session is active: startOffline refuses to create a second one and
     * stopOffline resets it to null.
     */
    OfflineRecognizer offlineRecognizer;
    private VadEngine vadEngine;
    private RecognizerListener offlineListener;
    private GrammarCompiler grammarCompiler = null;
    private boolean onlineEnabled;
    private boolean offlineEnabled;
    boolean offlineIdle = true;
    /**
     * True after initOfflineGrammar succeeds; clearGraph resets it so the next startOffline
     * compiles the graph again.
     */
    private boolean graphReady = false;
    /**
     * Digest last read from md5sum.txt; it is loaded only while null, so the file is read on the
     * first initOfflineGrammar call.
     */
    private byte[] md5Cache = null;

    /** manages all the online recognizers */
    private Map recognizers = new HashMap<>();
    private String userId;

    /**
     * Created lazily by initAudioTask through startQueue and set back to null by stopAudioTask, so
     * code that calls audioTask methods must run after startQueue.
     */
    AudioTask audioTask;

    /** for online speech streamlining */
    BlockingQueue onlineQueue = new LinkedBlockingDeque();
    /**
     * Shared by online and offline starts; whichever start ran last owns it.
     */
    RecognizeCallback recognizeCallback;
    /** Session id of the last speech recognition. */
    String lastSessionId;
    /**
     * Guarded by the synchronized startHotword/stopHotword pair; volatile so readers outside those
     * locks see the latest value.
     */
    private volatile boolean hotwordRunning = false;

    /**
     * recognizerType and deviceType keep the values from the last startOnlineRecognition;
     * stopOnline and cancelSpeech use them to pick the recognizer, and while they are null neither
     * branch runs.
     */
    private SpeechService$RecognizerType recognizerType;
    private SpeechService$DeviceType deviceType;
    private String location;
    private String channel;
    private String output;
    private String versionCode;
    private boolean bootStartHotword;

    private String appList[];
    private String contactList[];
    private String voiceActionList[];

    /**
     * Drops every entry that contains at least one ASCII letter, because Pattern.matches must
     * match the whole string and the pattern accepts any string holding a letter. Example: "Bob2"
     * is skipped, "123" is kept. A null list yields an empty WordList.
     */
    private static WordList buildWordList(String[] list) {
        WordList wordList = new WordList();
        if (list != null) {
            for (String word : list) {
                if (Pattern.matches(".*[a-zA-Z]+.*", word)) {
                    if (DebugConfig.enabled) {
                        Log.d(TAG, "Skip contact: " + word);
                    }
                } else {
                    wordList.add(word);
                }
            }
        }
        return wordList;
    }

    /**
     * Only keys present in the bundle change state, and list fields are replaced only by non-null
     * arrays, so absent keys keep earlier values. workFolder is static, so changing it affects
     * every instance.
     */
    private void applyBundle(Bundle bundle) {
        String newworkfolder = null;
        String[] newcontact_list = null;
        String[] newapp_list = null;
        String[] newvoiceaction_list = null;

        if (bundle != null) {
            if (bundle.containsKey(PARAMS_KEY_WORK_FOLDER)) {
                newworkfolder = bundle.getString(PARAMS_KEY_WORK_FOLDER);
                // A trailing separator is needed because later paths are built by plain
                // concatenation, such as workFolder + ASSET_DIR.
                if (!newworkfolder.endsWith(File.separator)) {
                    newworkfolder = newworkfolder + File.separatorChar;
                }
                workFolder = newworkfolder;
            }
            /* copy assets */
            copyAssets();

            if (bundle.containsKey(PARAMS_KEY_BOOT_STARTHOTWORD)) {
                bootStartHotword = bundle.getBoolean(PARAMS_KEY_BOOT_STARTHOTWORD,
                        false);
            }
            if (bundle.containsKey(PARAMS_KEY_CONTACT_LIST)) {
                newcontact_list = bundle.getStringArray(PARAMS_KEY_CONTACT_LIST);
            }
            if (bundle.containsKey(PARAMS_KEY_APP_LIST)) {
                newapp_list = bundle.getStringArray(PARAMS_KEY_APP_LIST);
            }
            if (bundle.containsKey(PARAMS_KEY_VOICEACTION_LIST)) {
                newvoiceaction_list = bundle.getStringArray(PARAMS_KEY_VOICEACTION_LIST);
            }

            // A null array, from an absent key or a null value, keeps the previously stored list.
            if (newcontact_list != null)
                contactList = newcontact_list;
            if (newapp_list != null)
                appList = newapp_list;
            if (newvoiceaction_list != null)
                voiceActionList = newvoiceaction_list;
            if (bundle.containsKey(PARAMS_KEY_LOCATION)) {
                location = bundle.getString(PARAMS_KEY_LOCATION);
            }
            if (bundle.containsKey(PARAMS_KEY_USERID)) {
                userId = bundle.getString(PARAMS_KEY_USERID);
            }
            if (bundle.containsKey(PARAMS_KEY_CHANNEL)) {
                channel = bundle.getString(PARAMS_KEY_CHANNEL);
            }
            if (bundle.containsKey(PARAMS_KEY_OUTPUT)) {
                output = bundle.getString(PARAMS_KEY_OUTPUT);
            }
            if (bundle.containsKey(PARAMS_KEY_VERSIONCODE)) {
                versionCode = bundle.getString(PARAMS_KEY_VERSIONCODE);
            }
        }
        // Outside the bundle check, so a flag stored by an earlier bundle restarts hotword even
        // with a null bundle; startHotword returns early when detection is already running, and
        // this path passes no callback.
        if (bootStartHotword) {
            startHotword(null);
        }
    }

    /**
     * Copies text line by line; newLine writes the platform line separator, so line endings follow
     * the platform and the last line always ends with a separator.
     */
    private void copyLines(BufferedReader br, BufferedWriter bw)
            throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            bw.write(line);
            bw.newLine();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns closing them.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        int read = 0;
        byte[] bytes = new byte[1024];
        while ((read = in.read(bytes, 0, 1024)) != -1) {
            out.write(bytes, 0, read);
        }
    }

    /**
     * Acts only if the queue is currently attached. After removal it reverses startQueue's
     * suspension: when a non-hotword queue leaves an active task while a detector exists but its
     * queue is detached, the hotword queue is cleared, re-added and capture restarted. Example:
     * hotword running, online started, then stopOnline: onlineQueue is removed, hotwordQueue
     * returns, the count is 1 and the queue listener is dropped.
     */
    private void stopQueue(BlockingQueue queue) {
        if (audioTask != null && queue != null && audioTask.hasQueue(queue)) {
            if (DebugConfig.enabled) {
                Log.d(TAG, "stopQueue : " + queue);
            }
            audioTask.removeQueue(queue);
            // Restore the hotword queue once another queue is removed while hotword detection runs.
            if (!queue.equals(hotwordQueue) && audioTask.isActive() && hotwordDetector != null && !audioTask.hasQueue(hotwordQueue)) {
                // Clearing drops samples left in the queue from before it was detached, so the
                // detector resumes on fresh audio.
                hotwordQueue.clear();
                audioTask.addQueue(hotwordQueue);
                audioTask.startCapture();
            }
            // The queue listener is installed only for non-hotword consumers, so it is removed
            // once the hotword queue is the sole consumer.
            if (audioTask.hasQueue(hotwordQueue) && audioTask.queueCount() == 1) {
                audioTask.setQueueListener(null);
            }
            // While a detector exists the hotword queue has just been re-added, so the task is
            // shut down only when no consumer is left.
            if (audioTask.isActive() && audioTask.queueCount() == 0) {
                stopAudioTask();
            }
        }
    }

    /** ------Below functions are for grammar compilation------ */
    private boolean compileGrammar(String assetDir, String[] contactList,
            String[] appList, String[] voiceActionList) {
        // Checks that each required model file exists and returns false at the first missing one;
        // garbage.fst alone is optional. It then filters the lists, builds the compiler once and
        // compiles, producing HCLG.fst and words.txt and passing w2p.cache as the pronunciation
        // cache.
        boolean compile_ok;

        // The file.separator property gives the same separator as File.separator.
        if (!assetDir.endsWith(System.getProperty("file.separator")))
            assetDir = assetDir + System.getProperty("file.separator");
        String mdlFile = assetDir + "final.mdl";
        if (!new File(mdlFile).exists()) {
            if (DebugConfig.enabled) {
                Log.d(TAG, mdlFile + " doesn't exist!");
            }
            return false;
        }

        String grammarFile = assetDir + "grammar.fst";
        if (!new File(grammarFile).exists()) {
            if (DebugConfig.enabled) {
                Log.d(TAG, grammarFile + " doesn't exist!");
            }
            return false;
        }

        String baseWordsFile = assetDir + "base_words.txt";
        if (!new File(baseWordsFile).exists()) {
            if (DebugConfig.enabled) {
                Log.d(TAG, baseWordsFile + " doesn't exist!");
            }
            return false;
        }

        String garbageFile = assetDir + "garbage.fst";
        if (!new File(garbageFile).exists()) {
            if (DebugConfig.enabled) {
                Log.d(TAG, garbageFile + " doesn't exist!");
            }
            // A missing garbage.fst does not stop the compile; the compiler receives no garbage
            // file path instead.
            garbageFile = "";
        }

        String g2pFile = assetDir + "g2p.fst";
        if (!new File(g2pFile).exists()) {
            // From here on, missing files are logged with Log.e whatever the debug flag, unlike
            // the earlier checks.
            Log.e(TAG, g2pFile + " doesn't exist!");
            return false;
        }

        String dictFolder = assetDir + "dict";
        if (!new File(dictFolder).exists()) {
            Log.e(TAG, dictFolder + " doesn't exist!");
            return false;
        }

        String phonesList = assetDir + "phones.txt";
        if (!new File(phonesList).exists()) {
            Log.e(TAG, phonesList + " doesn't exist!");
            return false;
        }

        String HaFst = assetDir + "Ha.fst";
        if (!new File(HaFst).exists()) {
            Log.e(TAG, HaFst + " doesn't exist!");
            return false;
        }

        String ilabels = assetDir + "ilabels";
        if (!new File(ilabels).exists()) {
            Log.e(TAG, ilabels + " doesn't exist!");
            return false;
        }

        String tree = assetDir + "tree";
        if (!new File(tree).exists()) {
            Log.e(TAG, tree + " doesn't exist!");
            return false;
        }

        // These are outputs of the compile, so their absence is not checked.
        String HCLGFst = assetDir + "HCLG.fst";
        String wordsTxt = assetDir + "words.txt";
        String w2pCache = assetDir + "w2p.cache";

        // Each list goes through buildWordList, so entries containing ASCII letters never reach
        // the compiler.
        WordList voiceActionWordList = buildWordList(voiceActionList);
        WordList contactWordList = buildWordList(contactList);
        WordList appWordList = buildWordList(appList);

        // Built on the first compile with that call's paths and reused for the life of the
        // service, so later calls change only the arguments passed to compile().
        if (grammarCompiler == null) {
            if (DebugConfig.enabled) {
                Log.d(TAG, "=== Load word pron cache from file " + w2pCache);
            }
            grammarCompiler = new GrammarCompiler(
                    dictFolder, g2pFile, phonesList,
                    HaFst, mdlFile,
                    tree, ilabels,
                    w2pCache,
                    (float) 0.1,
                    DebugConfig.enabled ? DebugConfig.logLevel : 0
            );
        }

        /** compile the grammar graph */
        long startTime = System.currentTimeMillis();
        // Lists are passed as contact, app, voice action, an order unlike this method's parameter
        // order; a false result is returned to initOfflineGrammar, which then gives up.
        compile_ok = grammarCompiler.compile(
                contactWordList,
                appWordList,
                voiceActionWordList,
                garbageFile,
                grammarFile,
                baseWordsFile,
                HCLGFst,
                wordsTxt,
                w2pCache);
        if (DebugConfig.enabled) {
            Log.d(TAG, "=== Compile new grammar take "
                    + (System.currentTimeMillis() - startTime) + " ms");
        }

        if (!compile_ok) {
            if (DebugConfig.enabled) {
                Log.d(TAG, "Failed to compile grammar, probably because none of the contacts, apps and voice actions are usable.");
            }
        }
        return compile_ok;
    }

    /**
     * Computes the MD5 digest of the concatenated contact, app and voice action lists.
     */
    private byte[] computeMd5(String[] contactList, String[] appList, String[] voiceActionList) {
        // Null lists add nothing, so null and empty lists yield the same digest, while reordering
        // entries changes it. getBytes uses the platform default charset. If MD5 is unavailable
        // the method returns null, which initOfflineGrammar treats as a changed list.
        String tmp = "";
        StringBuilder value = new StringBuilder();
        if (contactList != null) {
            for (String contact : contactList) {
                value.append(contact);
            }
        }
        if (appList != null) {
            for (String app : appList) {
                value.append(app);
            }
        }
        if (voiceActionList != null) {
            for (String voiceAction : voiceActionList) {
                value.append(voiceAction);
            }
        }
        MessageDigest md;
        byte[] md5 = null;
        try {
            md = MessageDigest.getInstance("MD5");
            tmp = value.toString();
            md5 = md.digest(tmp.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /** ------Above functions are for grammar compilation------ */
    /** ------Below functions are for audio stream queue management------ */
    private void startQueue(BlockingQueue queue) {
        // Creates the audio task on first use, clears the queue to drop old samples and attaches
        // it. A non-hotword queue detaches the hotword queue and calls stopCapture, since the
        // detector and other consumers cannot share the audio; stopQueue restores it. Only
        // non-hotword consumers get audioQueueListener.
        if (audioTask == null) {
            initAudioTask();
        }
        if (audioTask != null && queue != null) {
            queue.clear();
            if (DebugConfig.enabled) {
                Log.d(TAG, "startQueue : " + queue);
            }
            audioTask.addQueue(queue);
            // Hotword Detector and other queue cannot co-exist.
            if (!queue.equals(hotwordQueue)
                    && hotwordDetector != null
                    && audioTask.hasQueue(hotwordQueue)) {
                hotwordQueue.clear();
                audioTask.removeQueue(hotwordQueue);
                audioTask.stopCapture();
            }
            if (!queue.equals(hotwordQueue)) {
                audioTask.setQueueListener(audioQueueListener);
            }
        }
    }

    /** ------Above functions are for audio stream queue management------ */
    /** ------Below functions are for offline asr------ */
    private void initVad() {
        // One VadEngine is created per service and handed to the audio task.
        if (vadEngine == null) {
            vadEngine = new VadEngineImpl(this);
        }
    }

    private void initAudioTask() {
        if (audioTask == null) {
            initVad();
            // The callback is attached before start(), so the task reports through
            // audioTaskCallback from its first run.
            audioTask = new AudioTask(this,
                    320, vadEngine);
            audioTask.setCallback(audioTaskCallback);
            audioTask.start();
        }
    }

    private void stopAudioTask() {
        // Only a running task is shut down; the field is then nulled so the next startQueue builds
        // a new task.
        if (audioTask != null && audioTask.isRunning()) {
            audioTask.shutdown();
            audioTask = null;
            if (DebugConfig.enabled) {
                Log.d(TAG, "audiotask stoped end");
            }
        }
    }

    private void initHotword() {
        if (!hotwordInitialized) {
            // An IOException from HotwordLibrary.load returns with the flag still false, leaving
            // hotwordNative unset.
            System.loadLibrary("hotword");
            try {
                HotwordLibrary.load();
            } catch (IOException e) {
                if (DebugConfig.enabled) {
                    Log.d(TAG, e.toString());
                }
                return;
            }
            hotwordNative = new HotwordNativeBinder(SpeechService.this);
            hotwordInitialized = true;
            if (DebugConfig.enabled) {
                Log.d(TAG, "Hotword detector is intialized!");
            }
        } else {
            if (DebugConfig.enabled) {
                Log.d(TAG, "Hotword detector tool has been initialized.");
            }
        }
    }

    /**
     * Static default under external storage, replaced by applyBundle; ASSET_DIR names both the
     * asset subfolder and the matching directory under workFolder.
     */
    public static String workFolder = "" + Environment.getExternalStorageDirectory()
            + File.separatorChar + "wenwen" + File.separatorChar;
    public static String ASSET_DIR = "torsazo_recognizer";
    public static String RECORDER_DIR = "recorder";
    public static String ONLINE_DIR = "online";

    /**
     * Lists the assets under ASSET_DIR, makes sure the target directory exists and copies each
     * entry. An IOException for one file is logged and the loop moves to the next file.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(ASSET_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File workDir = new File(workFolder + ASSET_DIR);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // available() of a freshly opened asset stream serves as the asset's length for
                // the size comparison.
                long assetLen = assetManager.open(ASSET_DIR + File.separatorChar + filename).available();
                File outFile = new File(workFolder + ASSET_DIR, filename);
                // skip an existing entry unless it is a file whose size differs from the asset
                if (outFile.exists() && (!outFile.isFile() || assetLen == outFile.length())) {
                    continue;
                }
                if (outFile.exists()) {
                    outFile.delete();
                }
                // contains rather than endsWith, so any name holding ".txt" or "config" anywhere
                // is copied as text; everything else is copied byte for byte.
                if (filename.contains(".txt") || filename.contains("config")) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                                    assetManager.open(ASSET_DIR + File.separatorChar + filename)));
                    outFile = new File(workFolder + ASSET_DIR, filename);
                    BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
                    copyLines(br, bw);
                    bw.flush();
                    br.close();
                    bw.close();
                } else {
                    in = assetManager.open(ASSET_DIR
                            + File.separatorChar + filename);
                    outFile = new File(workFolder + ASSET_DIR,
                            filename);
                    out = new FileOutputStream(outFile);
                    copyStream(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Error when copying assets " + filename, e.toString());
            }
        }
    }

    /**
     * Handler and listener wrappers exist before any start call, since startQueue and
     * initAudioTask read them.
     */
    public SpeechService() {
        mainHandler = new Handler(Looper.getMainLooper());
        resultListener = new ResultListenerImpl(this);
        audioQueueListener = new AudioQueueListenerImpl(this);
        audioTaskCallback = new AudioTaskCallbackImpl(this);
    }

    /**
     * Returns the same queue the service attaches for phone online recognition, not a copy.
     */
    public BlockingQueue getOnlineQueue() {
        return onlineQueue;
    }

    /**
     * Starts online recognition with the recognizer of the given type.
     */
    public synchronized void startOnlineRecognition(SpeechService$DeviceType deviceType,
                                             SpeechService$RecognizerType recognizerType,
                                             RecognizeCallback callback,
                                             String lastSessionId,
                                             BlockingQueue queue) {
        // Does nothing when online is disabled. On PHONE the service attaches onlineQueue and
        // feeds the recognizer from it. On WEARABLE, RECORDING_ONLY only attaches onlineQueue, and
        // other types read the caller's queue with no local capture. A type missing from the map
        // starts nothing.
        if (onlineEnabled) {
            // Clears the field; the parameter with the same name is what reaches the recognizer.
            this.lastSessionId = null;
            this.deviceType = deviceType;
            this.recognizerType = recognizerType;
            this.recognizeCallback = callback;
            if (this.deviceType == SpeechService$DeviceType.PHONE) {
                BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
                if (recognizer != null) {
                    startQueue(onlineQueue);
                    recognizer.start(onlineQueue, lastSessionId);
                }
            } else if (this.deviceType == SpeechService$DeviceType.WEARABLE) {
                // On wearable, RECORDING_ONLY only records audio.
                if (this.recognizerType == SpeechService$RecognizerType.RECORDING_ONLY) {
                    startQueue(onlineQueue);
                } else {
                    BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
                    if (recognizer != null) {
                        recognizer.start(queue, lastSessionId);
                    }
                }
            }
            // Posted whether or not a recognizer was found and started.
            mainHandler.post(new StartOnlineRunnable(this));
        }
    }

    /**
     * Returns at once if detection is running. startQueue must run before startCapture because it
     * is what creates audioTask. The callback is stored only when a new detector is made;
     * hotwordRunning is set true in both branches.
     */
    public synchronized void startHotword(final HotwordCallback rcb) {
        if (hotwordRunning) {
            return;
        }

        if (!hotwordInitialized) {
            initHotword();
        }
        if (hotwordDetector == null) {
            startQueue(hotwordQueue);
            audioTask.startCapture();
            hotwordCallback = rcb;
            hotwordDetector = new HotwordDetector(hotwordQueue, hotwordNative);
            hotwordDetector.init();
            hotwordDetector.start();
            if (DebugConfig.enabled) {
                Log.d(TAG, "Hotword detector is started!");
            }
        } else {
            if (DebugConfig.enabled) {
                Log.d(TAG, "Hotword detector is already started!");
            }
        }
        hotwordRunning = true;
    }

    /**
     * Does nothing when offline is disabled. With a null queue the service captures into
     * offlineQueue; otherwise the recognizer reads the caller's queue and no local capture is
     * attached. A second call while running only logs.
     */
    public void startOffline(RecognizeCallback callback, BlockingQueue blockingQueue) {
        if (!offlineEnabled) {
            return;
        }
        if (!graphReady) {
            // forceRebuild is true here, so a missing graph is always recompiled; the result is
            // not checked before the recognizer is created.
            initOfflineGrammar(workFolder + ASSET_DIR,
                    contactList,
                    appList,
                    voiceActionList,
                    true);
        }
        if (offlineRecognizer == null) {
            offlineIdle = false;
            if (blockingQueue == null) {
                startQueue(offlineQueue);
                offlineRecognizer = new OfflineRecognizer(offlineQueue, offlineListener);
            } else {
                offlineRecognizer = new OfflineRecognizer(blockingQueue, offlineListener);
            }
            this.recognizeCallback = callback;
            offlineRecognizer.start();
            mainHandler.post(new StartOfflineRunnable(this));
            if (DebugConfig.enabled) {
                Log.d(TAG, "offline Recognizer is started!");
            }
        } else {
            if (DebugConfig.enabled) {
                Log.w(TAG, "offline Recognizer is already started!");
            }
        }
    }

    /**
     * Stops the current online recognition.
     */
    public synchronized void stopOnline(boolean isSuccess) {
        // Mirrors startOnlineRecognition: on PHONE the queue is detached before the recognizer
        // stops, so no more audio is enqueued. isSuccess is passed through, and StopOnlineRunnable
        // is posted even when nothing matched.
        if (this.deviceType == SpeechService$DeviceType.PHONE) {
            BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
            if (recognizer != null) {
                stopQueue(onlineQueue);
                recognizer.stop(isSuccess);
            }
        } else if (this.deviceType == SpeechService$DeviceType.WEARABLE) {
            // On wearable, RECORDING_ONLY only records audio.
            if (this.recognizerType == SpeechService$RecognizerType.RECORDING_ONLY) {
                stopQueue(onlineQueue);
            } else {
                BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
                if (recognizer != null) {
                    recognizer.stop(isSuccess);
                }
            }
        }
        mainHandler.post(new StopOnlineRunnable(this));
    }

    /**
     * Deletes HCLG.fst and words.txt and marks the graph not ready, so the next startOffline
     * recompiles. Returns true only when neither file exists afterwards; files already absent
     * count as success.
     */
    public boolean clearGraph(String assetDir) {
        if (!assetDir.endsWith(System.getProperty("file.separator"))) {
            assetDir = assetDir + System.getProperty("file.separator");
        }
        String HCLGFile = assetDir + "HCLG.fst";
        String wordsFile = assetDir + "words.txt";

        File grammar = new File(HCLGFile);
        if (grammar.exists()) {
            grammar.delete();
        }

        File words = new File(wordsFile);
        if (words.exists()) {
            words.delete();
        }

        graphReady = false;
        if (!words.exists() && !grammar.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the online recognizers that don't exist yet and applies the stored settings.
     */
    public boolean initRecognizers(String jsgf, String grammar, String recorder) {
        // Only missing types are created, so repeated calls keep existing instances;
        // clearRecognizers empties the map to allow a rebuild. ASR and SEMANTIC take the grammar
        // argument, ONEBOX takes jsgf, and all get the same timeouts, streaming, punctuation and
        // default location.
        if (recognizers.get(SpeechService$RecognizerType.ASR) == null) {
            AsrRecognizer asrRecognizer = new AsrRecognizer(this, grammar, resultListener, recorder);
            asrRecognizer.setParam(LocationHelper.parse(DEFAULT_LOCATION));
            asrRecognizer.setConnectTimeout(10000);
            asrRecognizer.setReadTimeout(10000);
            asrRecognizer.setStreaming(true);
            asrRecognizer.setPunctuation(true);
            asrRecognizer.setParam("11500");
            recognizers.put(SpeechService$RecognizerType.ASR, asrRecognizer);
        }
        if (recognizers.get(SpeechService$RecognizerType.SEMANTIC) == null) {
            SemanticRecognizer semanticRecognizer = new SemanticRecognizer(this, grammar, resultListener, recorder);
            semanticRecognizer.setParam(LocationHelper.parse(DEFAULT_LOCATION));
            semanticRecognizer.setConnectTimeout(10000);
            semanticRecognizer.setReadTimeout(10000);
            semanticRecognizer.setStreaming(true);
            semanticRecognizer.setPunctuation(true);
            semanticRecognizer.setParam("11500");
            recognizers.put(SpeechService$RecognizerType.SEMANTIC, semanticRecognizer);
        }
        if (recognizers.get(SpeechService$RecognizerType.ONEBOX) == null) {
            OneboxRecognizer oneboxRecognizer = new OneboxRecognizer(this, jsgf, resultListener, recorder);
            oneboxRecognizer.setParam(LocationHelper.parse(DEFAULT_LOCATION));
            oneboxRecognizer.setConnectTimeout(10000);
            oneboxRecognizer.setReadTimeout(10000);
            oneboxRecognizer.setStreaming(true);
            oneboxRecognizer.setPunctuation(true);
            oneboxRecognizer.setParam("11500");
            recognizers.put(SpeechService$RecognizerType.ONEBOX, oneboxRecognizer);
        }
        // Pushes stored values to the recognizers, including ones just created; each setter
        // ignores null or empty values.
        setLocation(location);
        setChannel(channel);
        setOutput(output);
        setUserId(userId);
        setVersionCode(versionCode);
        return true;

    }

    /**
     * Applies the bundle, then initializes the offline grammar and/or the online recognizers.
     */
    public boolean init(String jsgf, String grammar, String recorder, boolean enableOffline,
            boolean enableOnline, Bundle bundle) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "init bundle : " + bundle);
        }
        // The bundle is applied before the grammar is built so the work folder and word lists are
        // in place. Example: with both enabled and a failed offline compile, && short-circuits and
        // no online recognizer is created. With neither enabled nothing is initialized and false
        // is returned.
        if (bundle != null) {
            applyBundle(bundle);
        }
        offlineEnabled = enableOffline;
        onlineEnabled = enableOnline;
        if (enableOffline && enableOnline) {
            return initOfflineGrammar(workFolder + ASSET_DIR,
                    contactList,
                    appList,
                    voiceActionList,
                    true)
                    && initRecognizers(jsgf, grammar, recorder);
        } else if (enableOffline) {
            return initOfflineGrammar(workFolder + ASSET_DIR,
                    contactList,
                    appList,
                    voiceActionList,
                    true);
        } else if (enableOnline) {
            return initRecognizers(jsgf, grammar, recorder);
        } else {
            return false;
        }
    }

    /**
     * Loads the offline grammar; it is recompiled when forced, when the graph
     * files are missing or when the lists have changed.
     */
    public boolean initOfflineGrammar(String assetDir, String[] contact_list,
            String[] applist, String[] voiceactionlist, boolean forceRebuild) {
        // Loads the engine library, rebuilds ACTION_CODE_MAP and compares the lists' digest with
        // the cached one, writing a new md5sum.txt on a change. It compiles when forced, when a
        // graph file is missing or when the lists changed, and returns false on a failed compile
        // without setting graphReady.
        boolean compile_ok;
        byte[] md5 = null;

        System.loadLibrary("engine");
        // Initialize map for Action codes.
        ACTION_CODE[] constants = ACTION_CODE.class.getEnumConstants();
        for (int i = 0; i < constants.length; ++i) {
            ACTION_CODE_MAP.put(GrammarCompiler.toKey(constants[i]), constants[i]);
        }
        if (!assetDir.endsWith(System.getProperty("file.separator"))) {
            assetDir = assetDir + System.getProperty("file.separator");
        }
        String HCLGFile = assetDir + "HCLG.fst";
        String wordsFile = assetDir + "words.txt";
        String md5file = assetDir + "md5sum.txt";
        if (md5Cache == null)
            md5Cache = Md5FileUtil.readMd5(md5file);
        md5 = computeMd5(contact_list, applist, voiceactionlist);

        boolean generategraph = false;
        // A missing cache or digest forces a rebuild. Example: two 16-byte digests differing in
        // one byte set generategraph; the loop compares every byte without stopping early.
        if (md5Cache == null || md5 == null || md5.length != md5Cache.length) {
            generategraph = true;
        } else {
            for (int i = 0; i < md5.length; i++) {
                if (md5[i] != md5Cache[i]) {
                    generategraph = true;
                }
            }
        }

        if (generategraph) {
            Md5FileUtil.writeMd5(md5, md5file);
            if (DebugConfig.enabled) {
                Log.d(TAG, "new contact or new app or new voice actions is found, rebuild the graph");
            }
        }

        if (forceRebuild
            || !new File(HCLGFile).exists()
            || !new File(wordsFile).exists() || generategraph == true /* new contact list, rebuild the HCLG.fst */) {

            compile_ok = compileGrammar(assetDir, contact_list, applist,
                    voiceactionlist);
            if (!compile_ok) {
                Log.i(TAG, "Failed to compile grammar! No recognizer is initialized");
                return false;
            }
        } else {
            if (DebugConfig.enabled) {
                Log.i(TAG, "Use the already existed model!");
            }
        }
        // Runs whether the graph was just compiled or reused.
        OfflineEngine.init(assetDir);

        offlineListener = new OfflineRecognizerListener(this);
        graphReady = true;
        if (DebugConfig.enabled) {
            Log.d(TAG, "Recognizer is intialized!");
        }
        return true;
    }

    /** Cancel streaming no matter it is wearable or not. */
    public synchronized void cancelSpeech() {
        // With debugging on, the full call stack is logged. onlineQueue is detached first for
        // every device type, including wearables that never attached it; stopQueue ignores queues
        // that are not attached. A wearable recording-only session is cancelled through
        // CancelRecorderRunnable.
        if (DebugConfig.enabled) {
            Log.d(TAG, "online cancelSpeech");
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                Log.w(TAG, "cancelSpeech : " + stackTrace[i]);
            }
        }
        stopQueue(onlineQueue);
        if (this.deviceType == SpeechService$DeviceType.PHONE) {
            BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
            if (recognizer != null) {
                recognizer.cancel();
            }
        } else if (this.deviceType == SpeechService$DeviceType.WEARABLE) {
            if (this.recognizerType == SpeechService$RecognizerType.RECORDING_ONLY) {
                mainHandler.post(new CancelRecorderRunnable(this));
            } else {
                BaseRecognizer recognizer = (BaseRecognizer) recognizers.get(this.recognizerType);
                if (recognizer != null) {
                    recognizer.cancel();
                }
            }
        }

    }

    /**
     * Empty values are ignored. The stored value is parsed and pushed to every existing
     * recognizer, and initRecognizers applies it to ones created later.
     */
    public void setLocation(String location) {
        if (!TextUtils.isEmpty(location)) {
            this.location = location;
            Iterator iter = recognizers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                BaseRecognizer recognizer = (BaseRecognizer) entry.getValue();
                recognizer.setParam(LocationHelper.parse(location));
            }
        }
    }

    /**
     * Detaches offlineQueue first; stopQueue ignores it when the session ran on a caller's queue.
     * Posts StopOfflineRunnable only when a recognizer was running.
     */
    public synchronized void stopOffline() {
        stopQueue(offlineQueue);
        if (offlineRecognizer != null) {
            offlineRecognizer.stop();
            offlineRecognizer = null;
            mainHandler.post(new StopOfflineRunnable(this));
            if (DebugConfig.enabled) {
                Log.d(TAG, "offline stop recognizer!");
            }
        }
    }

    /**
     * Only the ONEBOX recognizer receives output; the value is also stored for initRecognizers.
     */
    public void setOutput(String output) {
        if (!TextUtils.isEmpty(output)) {
            this.output = output;
            OneboxRecognizer recognizer = (OneboxRecognizer) recognizers.get(SpeechService$RecognizerType.ONEBOX);
            if (recognizer != null) {
                recognizer.setOutput(output);
            }
        }
    }

    /**
     * Detaches the hotword queue, then clears the callback before releasing the detector. Setting
     * the detector to null stops stopQueue from restoring its queue later.
     */
    public synchronized void stopHotword() {
        if (hotwordRunning) {
            stopQueue(hotwordQueue);
            if (hotwordDetector != null) {
                if (DebugConfig.enabled) {
                    Log.d(TAG, "Waiting for detector to finish!");
                }
                hotwordCallback = null;
                hotwordDetector.release();
                hotwordDetector = null;
                if (DebugConfig.enabled) {
                    Log.d(TAG, "Successfully stop hotword detector!");
                }
            }
            hotwordRunning = false;
        }
    }

    /**
     * Only the ONEBOX recognizer receives channel; the value is stored for later initRecognizers
     * calls.
     */
    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
            OneboxRecognizer recognizer = (OneboxRecognizer) recognizers.get(SpeechService$RecognizerType.ONEBOX);
            if (recognizer != null) {
                recognizer.setChannel(channel);
            }
        }
    }

    /**
     * Pushed to every existing recognizer; the stored value reaches recognizers created later
     * through initRecognizers.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
            Iterator iter = recognizers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                BaseRecognizer recognizer = (BaseRecognizer) entry.getValue();
                recognizer.setUserId(userId);
            }
        }
    }

    /**
     * After this, stop and cancel calls find no recognizer until initRecognizers builds all three
     * again.
     */
    public boolean clearRecognizers() {
        this.recognizers.clear();
        return true;
    }

    /**
     * The raw string goes to the same setParam(String) overload that initRecognizers uses for its
     * fixed parameter.
     */
    public void setVersionCode(String versionCode) {
        if (!TextUtils.isEmpty(versionCode)) {
            this.versionCode = versionCode;
            Iterator iter = recognizers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                BaseRecognizer recognizer = (BaseRecognizer) entry.getValue();
                recognizer.setParam(this.versionCode);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "onBind ");
        }
        // Each bind gets a new SpeechBinder wrapping this service.
        return new SpeechBinder(this);
    }

    @Override
    public void onCreate() {
        if (DebugConfig.enabled) {
            Log.d(TAG, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        if (DebugConfig.enabled) {
            Log.d(TAG, "onDestroy");
        }
        // Hotword and offline stops detach their queues first; stopAudioTask then shuts down the
        // task, even if an online queue is still attached.
        this.stopHotword();
        this.stopOffline();
        stopAudioTask();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "onStartCommand startid:" + startId);
        }
        // Extras are applied like an init bundle; START_NOT_STICKY tells the system not to
        // recreate the service after it is killed.
        this.applyBundle(intent.getExtras());
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "onUnbind ");
        }
        return super.onUnbind(intent);
    }

}
