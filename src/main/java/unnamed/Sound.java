package unnamed;

/**
 * Background music on top of MidiPlayer: one MIDI tune at a time, looping. Channel 1 is the music;
 * GameScreen.soundOn is the music switch.
 */
public class Sound {
    /** The tune now loaded, or null. */
    private MidiPlayer music;
    /** Path of that tune. */
    private String musicPath;

    public Sound() {
    }

    /** Loads the tune at path (unless it is already loaded) and starts it from where it stands. */
    public void playMusic(String path) {
        if (music == null || !path.equals(musicPath)) {
            if (music != null) {
                music.close();
            }
            music = new MidiPlayer(path);
            musicPath = path;
        }
        setChannel((byte) 1, (byte) 1);
    }

    /** Channel 1: on 0 stops the music, on 1 starts it again while GameScreen.soundOn is set. */
    public void setChannel(byte channel, byte on) {
        if (channel != 1 || music == null) {
            return;
        }
        if (on == 1 && GameScreen.soundOn) {
            music.play();
        } else {
            music.stop();
        }
    }
}
