package com.melroro.ycwy;

public final class Manifest {
    public final static class permission {
        /**
         * Each value starts with the com.melroro.ycwy package prefix and must stay identical
         * wherever it is declared.
         */
        public static final String JPUSH_MESSAGE = "com.melroro.ycwy.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.melroro.ycwy.permission.MIPUSH_RECEIVE";
    }
}
