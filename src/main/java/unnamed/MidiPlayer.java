package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI播放器类
 * 提供基于MIDI格式的音乐播放功能
 *
 */
public class MidiPlayer {
	/** 音频流数组 */
    InputStream[] streams;
    /** MIDI播放器对象 */
    Player player;
    /** 当前音轨索引 */
    int trackIndex;
    /** 播放状态常量：开启 */
    static byte STATE_ON = 1;
    /** 播放状态常量：关闭 */
    static byte STATE_OFF = 0;
    /** 是否启用 */
    boolean enabled;
    /** 是否循环播放 */
    boolean looping;


    /**
     * 构造函数
     * 初始化MIDI播放器并加载指定的MIDI文件
     *
     * @param filePath MIDI文件路径
     */
    public MidiPlayer(String filePath){
        enabled = true;                 // 默认启用播放器
    	looping = true;                 // 默认启用循环播放
    	streams = null;                 // 初始化音频流数组
    	player = null;                  // 初始化播放器对象
    	trackIndex = -1;                // 初始化音轨索引
        // Any exception is swallowed, so player may stay null or may not be prefetched. Check it
        // before starting playback.
        try{
            // 创建输入流数组
            streams = new InputStream[1];
            // 从资源中获取MIDI文件输入流
            streams[0] = getClass().getResourceAsStream(filePath);
            // 创建播放器
            player = Manager.createPlayer(streams[0], "audio/midi");
            // 初始化播放器
            player.realize();
            // 设置循环次数（-1表示无限循环）
            player.setLoopCount(-1);
            // 预加载
            player.prefetch();
        }catch(Exception ex){
            // 忽略异常，静默处理加载失败的情况
        }
    }

    /** Starts (or resumes) the tune; a missing or unplayable file does nothing. */
    public void play() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception ex) {
        }
    }

    /** Stops the tune; play() starts it again. */
    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ex) {
        }
    }

    /** Releases the player. */
    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
