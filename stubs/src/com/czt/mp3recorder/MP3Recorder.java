/* Stand-in for the MP3 recorder library com.czt.mp3recorder (a recording device that can't be had here): lets the app's code run; it hears nothing and on stop writes a short silent MP3 file. */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** Silent frames written on stop: 10 x 1152 samples at 44.1 kHz, about a quarter second. */
    private static final int FRAME_COUNT = 10;
    /** MPEG-1 Layer III, no CRC, 128 kbit/s, 44.1 kHz, no padding, mono. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
    /** 144 * 128000 / 44100, rounded down (no padding). */
    private static final int FRAME_LENGTH = 417;

    private final File file;
    private FileOutputStream out;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** Current volume: always 0 (silence). */
    public int getVolume() {
        return 0;
    }

    /** Starts recording: opens the output file. */
    public void start() throws IOException {
        if (out != null) {
            return;
        }
        // This only opens the file and captures no sound, unlike the library, whose start begins
        // recording from the microphone.
        out = new FileOutputStream(file);
    }

    /** Stops recording: writes a few silent MP3 frames to the file and closes it. */
    public void stop() {
        FileOutputStream stream = out;
        if (stream == null) {
            return;
        }
        out = null;
        byte[] frame = new byte[FRAME_LENGTH];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try {
            for (int i = 0; i < FRAME_COUNT; i++) {
                stream.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
