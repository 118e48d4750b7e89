/*
 * Loads the native "encrypt" library when the class is first used, makes a random 16-digit decimal
 * key string, and passes text plus key to a native encryption routine.
 */
package com.yf.smart.weloopx.data;

import java.security.SecureRandom;
import java.util.Random;

public class EncryptUtil {

    static{
        System.loadLibrary("encrypt");
    }
    public EncryptUtil(){

    }

    public String keyString(){
        String temp = new String();
        int k = 16;
        for (int i = 0; i < k; i++) {
            Random r = new SecureRandom();
            // nextInt(10) yields 0 to 9, so the modulo by 11 and the plus 0 leave the digit
            // unchanged.
            int j = r.nextInt(10)%(10-0+1) +0;
            temp = temp + Integer.toString(j);
        }
        return temp;
    }

    /**
     * Implemented in the loaded native library.
     */
    public  native String getEncryptStr(String str,String key);
}
