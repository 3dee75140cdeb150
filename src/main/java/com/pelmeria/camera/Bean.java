/*
 * Plain field holders for camera screen settings, including string flags and a list of
 * aspect-ratio options.
 */
package com.pelmeria.camera;

import java.util.List;

public class Bean {
    public String tipText;
    public String showAlbumn;
    public String defaultCode;
    public String showClose;
    public String showExample;
    public List<RatiosBean> ratios;

    public static class RatiosBean {
        public String code;
        public String label;
        /**
         * RvAdapter draws an option as selected only when this equals 1.
         */
        public int index;
        /** JSON array of two integers, e.g. "[width,height]". */
        public String ratio;
        public String name;
        public String exampleImage;

    }
}
