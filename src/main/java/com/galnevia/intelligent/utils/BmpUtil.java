/*
 * Draws identification pictures for display panels described by ScreenType and turns them into
 * panel byte data through BmpData. The public getCleanBmp(Context, EslObj, int) picks one layout
 * method by screen type; each layout draws a QR code of the mac, a red version:battery line with
 * an A or B group letter, and a centred text block of group name, number, mac and name, and the
 * chosen bitmap is then encoded by the type's colour count. The other public helpers decode
 * resources without density scaling, write bitmaps as PNG files, draw two fixed sample backgrounds
 * and encode any bitmap for a screen type. Nothing is shared between calls except TAG, so the
 * methods can be called in any order.
 */
package com.galnevia.intelligent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.example.thirdlibrary.BmpData;
import com.galnevia.intelligent.R;
import com.galnevia.intelligent.obj.EslObj;
import com.sl.comm.EslSVInfo;
import com.sl.comm.ScreenType;
import com.yt.android.zxing.encode.EncodeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmpUtil {

    private static final String TAG = "BmpUtil";

    @SuppressLint("ResourceType")
    public static Bitmap getCleanBmp(Context context, String mac, int sversion, int groupId) {

        // Density factor: for example 2.0 gives 12 * 2.0 = 24 px text.
        float scale = context.getResources().getDisplayMetrics().density;

        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue scratchValue = new TypedValue();
        // The resource's own density goes into inTargetDensity and inScaled is off, so the decoded
        // bitmap keeps the file's pixel size and the pixel offsets below match it on any device.
        context.getResources().getValue(R.mipmap.ic_empty, scratchValue, true);
        options.inTargetDensity = scratchValue.density;
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_empty, options);
        // A Canvas needs a mutable bitmap, and a bitmap decoded from a resource is immutable
        // unless asked otherwise, so it is copied into a mutable ARGB_8888 one first.
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿
        paint.setFilterBitmap(true);
        paint.setDither(true);

        //画mac地址二维码
        Bitmap qrBmp = createQr(mac, Color.WHITE, Color.BLACK);
        // At the base picture's density, so the canvas draws the QR at its own size.
        qrBmp.setDensity(bmp.getDensity());
        // Left edge that centres the 300 px QR horizontally; for an 800 px wide base, (800 - 300)
        // / 2 = 250.
        int offCenter = (bmp.getWidth() - qrBmp.getWidth()) / 2;
        canvas.drawBitmap(qrBmp, offCenter, 40, paint);

        //画分组标记
        float size = 12.0F;
        float midSize = size * scale;
        int realS = (int) midSize;
        paint.setTextSize(realS);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline is 2 plus the font's descent times density; the text size is already scaled by
        // density, so the descent is multiplied by it a second time.
        float y = 2 + fontMetrics.bottom * scale;
        // A groupId of 0 gives "A"; every other value, negative ones included, gives "B".
        if (groupId == 0) {
            canvas.drawText("A", 2, y, paint);
        } else {
            canvas.drawText("B", 2, y, paint);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setARGB(0xff, 0xff, 0, 0);
        textPaint.setTextSize(realS);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        Rect rect = new Rect();
        // The newline makes StaticLayout break mac and version onto two lines.
        String text = mac + "\n" + sversion;
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Lines are centred within a fixed 800 px width from x 0, so they sit in the middle of the
        // picture only when it is 800 px wide; includepad adds font padding above and below.
        StaticLayout layout = new StaticLayout(text, textPaint, 800, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        // save and restore wrap the translate so the layout is drawn 350 px down and the canvas is
        // left unshifted afterwards.
        canvas.save();
        canvas.translate(0, 350);
        layout.draw(canvas);
        canvas.restore();

        return bmp;

    }

    /**
     * Layout for 880x528: the 800x480 picture centred on the larger panel, its 300 px QR at
     * (880-300)/2 = 290 and everything 24 px lower.
     */
    private static Bitmap getSubBmp880X528(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        // Blank white page sized by the screen type; createBitmap returns a mutable bitmap, so it
        // can be drawn on directly.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 290, 84, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The font is loaded from the assets on every call; createFromAsset throws a
        // RuntimeException if the asset is absent.
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        // The status line reads "version:battery". Battery is taken as a fraction and truncated to
        // a percent, so 0.876 gives ":87". Zero or a negative value gives ":---", and a disabled
        // version gives "---".
        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        // drawText takes the baseline as y, so 30 px text at y 30 touches the top edge.
        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            // The letter starts 30 px from the right edge so a single 30 px glyph fits inside the
            // page.
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        // The text block is "group:number", a newline, then "mac(name)". For example group "G",
        // number 12, mac "M1", name "Shelf" gives "G:12\nM1(Shelf)". A number of 0 or 1000 and
        // above is left out, which leaves "G:". An empty group name drops the whole first line,
        // and an empty name drops the brackets.
        String msg = "";
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 384;
        // Centred across the full width without font padding; lines longer than the width wrap.
        StaticLayout layout = new StaticLayout(msg, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // The opposite translate afterwards puts the canvas origin back, the same as a save and
        // restore pair.
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);

        return bmp;
    }

    /**
     * Layout for 800x480: the 300 px QR is centred at (800 - 300) / 2 = 250, 60 px down, so its
     * bottom edge is at 360, where the text block begins. The rest matches the 880x528 layout.
     */
    private static Bitmap getSubBmp800X480(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 250, 60, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        // Logs the raw battery fraction before it becomes a percent.
        Log.w(TAG, "bat = " + bat);
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 360;
        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;
    }

    /**
     * Layout for 400x300: a 200 px red QR at (400 - 200) / 2 = 100, 40 px down, with the text
     * block 220 px down in 30 px text rather than the 40 px used by the larger layouts.
     */
    private static Bitmap getSubBmp400x300(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        // createQr1 gives a 200 px QR; the x offset of 100 centres it only at that size.
        Bitmap qrBmp = createQr1(obj.mac, Color.WHITE, Color.RED);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 100, 40, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(30.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 220;

        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;

    }

    /**
     * Layout for 960x640: a 400 px QR at (960 - 400) / 2 = 280, 100 px down, so its bottom edge is
     * at 500, where the text block begins.
     */
    private static Bitmap getSubBmp960X640(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        Bitmap qrBmp = createQr2(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 280, 100, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 500;

        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;

    }

    /**
     * Layout for 1360x480: a 300 px QR at (1360 - 300) / 2 = 530, 60 px down, with the text block
     * 360 px down.
     */
    private static Bitmap getSubBmp1360X480(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 530, 60, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 360;

        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;

    }

    /**
     * Same positions as the 800x480 layout: a 300 px QR at x 250, y 60, with text 360 px down.
     */
    private static Bitmap getSubBmp800X480Y(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 250, 60, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 360;

        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;

    }


    /**
     * Layout for 600x448: a 300 px red QR at (600 - 300) / 2 = 150, 50 px down, with the text
     * block 340 px down.
     */
    private static Bitmap getSubBmp600X448C7(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.RED);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 150, 50, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 340;
        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;
    }

    /**
     * Same positions as the 800x480 layout: a 300 px QR at x 250, y 60, with text 360 px down.
     */
    private static Bitmap getSubBmp800X480C7(Context context, EslObj obj, int groupId) {
        ScreenType type = obj.getScreenType();
        int width = type.getWidth();
        int height = type.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.eraseColor(Color.WHITE);

        //画二维码
        Bitmap qrBmp = createQr(obj.mac, Color.WHITE, Color.BLACK);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(qrBmp, 250, 60, null);

        //画版本和电量
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/黑体.TTF");
        textPaint.setTypeface(font);    //创建矢量字体
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30.0f);

        double bat = obj.getBatter();
        EslSVInfo info = new EslSVInfo(obj.getSVersion());
        String desc = "";
        if (info.isEnable()) {
            desc += info.getVersion();
        } else {
            desc += "---";
        }
        if (bat <= 0) {
            desc += ":---";
        } else {
            desc += ":" + (int) (bat * 100);
        }

        canvas.drawText(desc, 20, 30, textPaint);

        if (groupId == 0) {
            canvas.drawText("A", width - 30, 30, textPaint);
        } else {
            canvas.drawText("B", width - 30, 30, textPaint);
        }

        //画文本
        textPaint.setTextSize(40.0f);
        String msg = "";
        Log.w(TAG, "组名： " + obj.groupName + " 序号：" + obj.number);
        if (!TextUtils.isEmpty(obj.groupName)) {
            msg += obj.groupName + ":";
            if (obj.number < 1000 && obj.number != 0) {
                msg += obj.number;
            }

            msg += "\n";
        }

        msg += obj.mac;
        if (!TextUtils.isEmpty(obj.name)) {
            msg += "(" + obj.name + ")";
        }

        int offy = 360;
        Log.w(TAG, "offy = " + offy);
        StaticLayout layout = new StaticLayout(msg, textPaint, type.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.translate(0, offy);
        layout.draw(canvas);
        canvas.translate(0, -offy);
        canvas.save();

        return bmp;

    }

    /**
     * Picks the layout by screen type and encodes it for the panel. Any type not listed leaves
     * bmp null, and the method then returns null.
     */
    @SuppressLint("ResourceType")
    public static byte[] getCleanBmp(Context context, EslObj obj, int groupId) {

        // A null obj throws here before any drawing is done.
        ScreenType type = obj.getScreenType();
        Log.w(TAG, type.getDesc());
        Bitmap bmp = null;
        // Screen types are compared by reference, one branch per supported layout.
        if (type == ScreenType.S880X528) {
            bmp = getSubBmp880X528(context, obj, groupId);
        } else if (type == ScreenType.S800X480) {
            bmp = getSubBmp800X480(context, obj, groupId);
        } else if (type == ScreenType.S400X300) {
            bmp = getSubBmp400x300(context, obj, groupId);
        } else if (type == ScreenType.S960X640) {
            bmp = getSubBmp960X640(context, obj, groupId);
        } else if (type == ScreenType.S1360X480) {
            bmp = getSubBmp1360X480(context, obj, groupId);
        } else if (type == ScreenType.S800X480Y) {
            bmp = getSubBmp800X480Y(context, obj, groupId);
        } else if (type == ScreenType.S600X448) {
            bmp = getSubBmp600X448C7(context, obj, groupId);
        } else if (type == ScreenType.S800X480C7) {
            bmp = getSubBmp800X480C7(context, obj, groupId);
        }

        if (bmp == null) return null;

        byte[] data;
        // Colour count 4 goes to getBmpFour and 7 to getBmpSeven; every other count, 3 included,
        // falls to getBmpThree.
        int color = type.getColor();
        if (color == 4) {
            data = BmpData.getBmpFour(bmp);
        } else if (color == 7) {
            data = BmpData.getBmpSeven(bmp);
        } else {
            data = BmpData.getBmpThree(bmp);
        }

        return data;
    }

    /**
     * A 300 px QR for the mac, drawn in the given colours. The layouts' x offsets are worked out
     * from this size, so changing it moves every QR off centre.
     */
    private static Bitmap createQr(String text, int background, int foreground) {
        return new EncodeHelper().encodeQr(text, 300, 300, background, foreground);
    }

    /**
     * A 200 px QR, used only by the 400x300 layout.
     */
    private static Bitmap createQr1(String text, int background, int foreground) {
        return new EncodeHelper().encodeQr(text, 200, 200, background, foreground);
    }

    /**
     * A 400 px QR, used only by the 960x640 layout.
     */
    private static Bitmap createQr2(String text, int background, int foreground) {
        return new EncodeHelper().encodeQr(text, 400, 400, background, foreground);
    }

    /**
     * Decodes a resource at its own density with scaling off, as getCleanBmp does, so the bitmap
     * has the file's exact pixel size.
     */
    public static Bitmap getBitmap(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue scratchValue = new TypedValue();
        context.getResources().getValue(id, scratchValue, true);
        options.inTargetDensity = scratchValue.density;
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    /**
     * Creates the parent folders and the file when the file is missing, then writes the bitmap as
     * PNG; the quality of 100 has no effect on lossless PNG.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // 保存失败时忽略
        }
    }

    /**
     * Writes the bitmap as a PNG in the root of external storage, named by the current time in
     * milliseconds, so two calls within the same millisecond write to the same file. The stream is
     * closed in finally. The File is returned even when the write failed, because it is created
     * before anything is written.
     */
    public static File bitmapChangeFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + ".png");
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Sample 800x480 background: white page, red band across the full width from y 140 to 360, a
     * black box at x 0 to 232, y 360 to 480, and bold white "NEXT" at 40 px with baseline 440,
     * inside that box.
     */
    public static Bitmap getTempBG800X480() {
        Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        Rect rect = new Rect(0, 140, 800, 360);
        c.drawRect(rect, paint);
        rect = new Rect(0, 360, 232, 480);
        paint.setColor(Color.BLACK);
        c.drawRect(rect, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        int offy = 440;
        c.drawText("NEXT", 60, offy, paint);
        c.save();
        return bmp;
    }

    /**
     * Sample 960x640 background: the red band runs from y 130 to 340 but only 800 px across,
     * leaving 160 px of white on the right. The black box spans x 0 to 230, y 340 to 640, with
     * "NEXT" at baseline 490 inside it.
     */
    public static Bitmap getTempBG960X640() {
        Bitmap bmp = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        Rect rect = new Rect(0, 130, 800, 340);
        c.drawRect(rect, paint);
        rect = new Rect(0, 340, 230, 640);
        paint.setColor(Color.BLACK);
        c.drawRect(rect, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        int offy = 490;
        c.drawText("NEXT", 60, offy, paint);
        c.save();
        return bmp;
    }

    /**
     * Encodes any bitmap for a screen type. A null bitmap gives null, but a null type throws
     * first, at getColor. The 880x528 type is always stretched to exactly 880x528 without
     * filtering and encoded as three-colour, whatever its colour count. Other types encode by
     * colour count 4, 7 or 3, and any other count returns null, whereas getCleanBmp falls back to
     * three-colour.
     */
    public static byte[] getBmpData(Bitmap bitmap, ScreenType type) {
        int color = type.getColor();
        Log.w(TAG, type.toString());
        byte[] data = null;
        if (bitmap == null) return null;
        if (type == ScreenType.S880X528) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 880, 528, false);
            data = BmpData.getBmpThree(bitmap);
        } else {
            if (color == 4) {
                data = BmpData.getBmpFour(bitmap);
            } else if (color == 7) {
                data = BmpData.getBmpSeven(bitmap);
            } else if (color == 3) {
                data = BmpData.getBmpThree(bitmap);
            }
        }

        return data;
    }

}
