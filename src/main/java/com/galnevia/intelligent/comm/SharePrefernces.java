package com.galnevia.intelligent.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 功能：用于存储简单key-value数据类
 * 注意：建议使用一个SharePreference名字空间,这样便于管理
 */
public class SharePrefernces {

    //读取名字空间
    private SharedPreferences sPrefer;

    /**
     * 简单构造函数
     *
     * @param context context
     * @param keyName 指定名字空间
     */
    public SharePrefernces(Context context, String keyName) {
        // The file belongs to this app alone.
        sPrefer = context.getSharedPreferences(keyName, Context.MODE_PRIVATE);
    }

    /**
     * 写入String类型key
     *
     * @param key    key
     * @param value  value
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor e = sPrefer.edit();
        e.putString(key, value);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored;
        // every setter here does the same.
        e.commit();
    }

    /**
     * 读取String类型key
     *
     * @param key    key
     * @param defValue defValue
     */
    public String getString(String key, String defValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return sPrefer.getString(key, defValue);
    }

    /**
     * 写入Int类型key
     *
     * @param key   key
     * @param value value
     */
    public void setInt(String key, int value) {
        SharedPreferences.Editor e = sPrefer.edit();
        e.putInt(key, value);
        e.commit();
    }

    /**
     * 读取key的Int类型数据
     *
     * @param key   key
     * @param defValue defValue
     */
    public int getInt(String key, int defValue) {
        return sPrefer.getInt(key, defValue);
    }

    /**
     * 写入Float类型key
     *
     * @param key   key
     * @param value value
     */
    public void setFloat(String key, float value) {
        SharedPreferences.Editor e = sPrefer.edit();
        e.putFloat(key, value);
        e.commit();
    }

    /**
     * 读取Float类型key
     *
     * @param key   key
     * @param defValue defValue
     */
    public float getFloat(String key, float defValue) {
        return sPrefer.getFloat(key, defValue);
    }

    /**
     * 写入Boolean类型key
     *
     * @param key   key
     * @param value value
     */
    public void setBoolean(String key, Boolean value) {
        // A null value throws NullPointerException on unboxing. The same holds for setLong, and
        // for null defaults in getBoolean and getLong.
        SharedPreferences.Editor e = sPrefer.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    /**
     * 读取Boolean类型key
     *
     * @param key   key
     * @param defValue defValue
     */
    public Boolean getBoolean(String key, Boolean defValue) {
        return sPrefer.getBoolean(key, defValue);
    }

    /**
     * 写入Long类型key
     *
     * @param key   key
     * @param value value
     */
    public void setLong(String key, Long value) {
        SharedPreferences.Editor e = sPrefer.edit();
        e.putLong(key, value);
        e.commit();
    }

    /**
     * 读取key的long类型数据
     *
     * @param key   key
     * @param defValue defValue
     */
    public Long getLong(String key, Long defValue) {
        return sPrefer.getLong(key, defValue);
    }

    /**
     * 写入object类型key
     * @param key   key
     * @param value value
     */
    public void setObject(String key, Object value) {
        // The value must be Serializable. Otherwise the NotSerializableException is caught and
        // printed, and nothing is written.
        SharedPreferences.Editor editor = sPrefer.edit();
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        ObjectOutputStream out;
        try {
            out = new ObjectOutputStream(byteArray);
            out.writeObject(value);
            // Base64.DEFAULT inserts line breaks; getObject decodes with the same flag, which
            // accepts them.
            String valueBase64 = new String(Base64.encode(byteArray.toByteArray(), Base64.DEFAULT));
            editor.putString(key, valueBase64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取object类型key
     * @param key   key
     */
    public Object getObject(String key) {
        Object object = null;
        String valueBase64 = sPrefer.getString(key, "");
        // A missing key and a stored empty string both return null.
        if (valueBase64.length() == 0) {
            return object;
        }
        // Text that is not valid Base64 throws IllegalArgumentException, which is not caught here.
        ByteArrayInputStream byteArray = new ByteArrayInputStream(Base64.decode(valueBase64.getBytes(), Base64.DEFAULT));
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(byteArray);
            // Returns null on I/O errors or when the stored class can no longer be found. Changing
            // a stored class in a way that breaks serialization compatibility makes earlier values
            // unreadable.
            object = in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }



    /**
     * 清除该名字空间所有KEY
     */
    public void clearAll() {
        SharedPreferences.Editor e = sPrefer.edit();
        e.clear();
        e.commit();
    }
}
