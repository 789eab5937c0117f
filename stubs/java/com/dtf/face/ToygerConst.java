// Stand-in for the face/OCR SDK (com.dtf.face), which no registry serves: only what elnedor uses.
package com.dtf.face;

public class ToygerConst {
    public static class ZcodeConstants {
        public static final String ZCODE_OSS_TOKEN_INVALID = "ZCODE_OSS_TOKEN_INVALID";
    }
}
