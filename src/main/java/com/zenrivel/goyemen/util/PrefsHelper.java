/*
 * Stores app settings and session values in the private "GO" SharedPreferences file through static
 * methods. The constructor must run first, because it sets the static preferences and editor that
 * every other method uses, and each new instance replaces them. Saves go through that one editor
 * and commit synchronously, while Delete clears the whole file with apply, which writes in the
 * background.
 */
package com.zenrivel.goyemen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsHelper {

    public static SharedPreferences preferences_slid;
    public static SharedPreferences.Editor editor_slid;

    public PrefsHelper(Context context) {
        preferences_slid = context.getSharedPreferences("GO", Context.MODE_PRIVATE);
        editor_slid = preferences_slid.edit();
    }

    public static void Delete() {
        preferences_slid.edit().clear().apply();
    }

    public static void START(boolean b) {
        editor_slid.putBoolean("START", b);
        editor_slid.commit();
    }

    public static void LOGIN(boolean b) {
        editor_slid.putBoolean("LOGINN", b);
        editor_slid.commit();
    }

    /**
     * Shar_id_clint writes a String under the same "ID" key, so whichever ran last decides the
     * stored type, and reading it with the other getter throws ClassCastException.
     */
    public static void Save_UID(long a) {
        editor_slid.putLong("ID", a);
        editor_slid.commit();
    }

    public static void Save_Phone(String a) {
        editor_slid.putString("Phone", a);
        editor_slid.commit();
    }

    public static void Save_Type(String a) {
        editor_slid.putString("Type", a);
        editor_slid.commit();
    }

    public static void Save_Name(String a) {
        editor_slid.putString("Name", a);
        editor_slid.commit();
    }

    public static void Save_Token(String a) {
        editor_slid.putString("Token", a);
        editor_slid.commit();
    }

    public static void Shar_Login(boolean b) {
        editor_slid.putBoolean("Login", b);
        editor_slid.commit();
    }

    public static void Shar_P(String a) {
        editor_slid.putString("P", a);
        editor_slid.commit();
    }

    public static void Shar_Acc_Fav(int a) {
        editor_slid.putInt("AC", a);
        editor_slid.commit();
    }

    public static void Shar_id_clint(String s) {
        editor_slid.putString("ID", s);
        editor_slid.commit();
    }


    public static void Shar_LF(int s) {
        editor_slid.putInt("LF", s);
        editor_slid.commit();
    }

    public static void Shar_LT(int s) {
        editor_slid.putInt("LT", s);
        editor_slid.commit();
    }

    public static void Shar_LTC(int s) {
        editor_slid.putInt("LTC", s);
        editor_slid.commit();
    }

    public static void Shar_LFC(int s) {
        editor_slid.putInt("LFC", s);
        editor_slid.commit();
    }

    /**
     * Writes each entry as an int under its own key and commits once. A key such as "LF"
     * overwrites the value that key's single setter wrote, and a null map value throws on
     * unboxing.
     */
    public static void Save_Learn(Map<String, Integer> map) {
        for (String key : map.keySet()) {
            editor_slid.putInt(key, map.get(key));
        }
        editor_slid.commit();
    }

    public static void Shar_Curr(int s) {
        editor_slid.putInt("CU", s);
        editor_slid.commit();
    }

    public static void Shar_Pre_Lang(String s) {
        editor_slid.putString("LANG", s);
        editor_slid.commit();
    }

    public static void Save_Step(int s) {
        editor_slid.putInt("Step", s);
        editor_slid.commit();
    }

    public static void Save_Step2(int s) {
        editor_slid.putInt("Step2", s);
        editor_slid.commit();
    }

}
