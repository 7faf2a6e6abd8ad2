package com.fenlarix.dreamyworldphotoframes;

public class MyConstants {

    // Every frame URL begins with it.
    public static String FRAMES_SERVER = "https://frames.example";

    // One place a frame, in frame order: 0 to 4 are bundled, the others come from the frames server.
    public static final String[] locations = {
            "Alpine Lake", "Sahara Dunes", "Norwegian Fjord", "Bamboo Forest", "Tuscan Hills",
            "Niagara Falls", "Grand Canyon", "Lavender Fields", "Northern Lights", "Maldives Beach"
    };
}
