package com.taldarel;

public final class Manifest{
    public static final class permission
    {
        /**
         * Permission name string for cloud-to-device messages.
         */
        public static final String C2D_MESSAGE= "com.example.trainerapp.permission.C2D_MESSAGE";
    }
}
