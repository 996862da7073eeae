/* Stand-in for the MP3 recorder library com.czt.mp3recorder under the obfuscated name b_2 that FeedBackActivity uses (a recording device that can't be had here): same as MP3Recorder; it hears nothing and on stop writes a short silent MP3 file. */
package com.czt.mp3recorder;

import java.io.File;

public class b_2 extends MP3Recorder {

    public b_2(File file) {
        super(file);
    }
}
