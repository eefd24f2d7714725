/*
 * Renders a template into bitmaps: a copy of its background, then one full-size layer per visible
 * text item, then an optional green selection frame. getBmp walks the items in index order and
 * asks getShowItem for each layer. getShowItem lays the text out inside the item's box with
 * StaticLayout, then repaints every non-transparent pixel in the text colour, so anti-aliased
 * edges become solid. showItem applies the same box, alignment and frame rules to text or image
 * items, drawing them straight onto a given canvas. Helpers turn bitmaps into Base64 JPEG text and
 * back, and read a raw resource into one string.
 */
package com.galnevia.intelligent.TempV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TempUtil {

    private static final String TAG = "TempUtils";

    /**
     * 获得模板的bitmap：背景加上各项内容，选中项画上边框
     */

    public static Bitmap getBmp(Canvas canvas, TempObj tempObj, int selected_index) {
        // Returns null when there is no template. Otherwise the result is a mutable ARGB_8888 copy
        // of the background, so the template's own background bitmap is not drawn on here.
        if (tempObj == null) {
            return null;
        }
        // 复制一份,这是一个背景
        Bitmap temp_bmp = tempObj.getBG().copy(Bitmap.Config.ARGB_8888, true);
        int bg_w = temp_bmp.getWidth();
        int bg_h = temp_bmp.getHeight();
        // With no canvas given, everything is drawn into the copy that is returned. With a canvas
        // given, the background, items and frame all go to that canvas, and the returned copy
        // holds only the background.
        if (canvas == null) {
            canvas = new Canvas(temp_bmp);
        } else {
            canvas.drawBitmap(temp_bmp, 0, 0, null);
        }
        // Items are read by index from 0 until getItemObj returns null. An item with showEn off
        // yields no layer and is skipped. Each layer is as large as the template, so it is drawn
        // at 0,0.
        for (int i = 0; ; i++) {
            TempItemObj temp_item = tempObj.getItemObj(i);
            if (temp_item == null) {
                break;
            } else {
                Bitmap show_item = getShowItem(tempObj, temp_item);
                if (null == show_item) {
                    continue;
                }
                canvas.drawBitmap(show_item, 0, 0, null);
            }
        }
        TextPaint pt = new TextPaint();
        // The point pairs trace the four edges of the selected box (top, right, bottom, then left)
        // as 3 px green lines. When getItemObj returns null for the index, no frame is drawn.
        TempItemObj item = tempObj.getItemObj(selected_index);
        if (item != null) {
            pt.setColor(0xff27cb1f);//设置画笔颜色
            pt.setStrokeWidth(3);//设置画笔宽度为3px
            float Left = item.left;
            float Top = item.top;
            float Right = item.right;
            float Bottom = item.bottom;
            float[] pts = new float[]{Left, Top, Right, Top, Right, Top, Right, Bottom, Right, Bottom
                    , Left, Bottom, Left, Bottom, Left, Top};
            canvas.drawLines(pts, pt);
        }
        canvas.save();
        return temp_bmp;


    }

    /**
     * 返回一个item的bitmap，文本按item的位置、大小绘制，
     * 不透明的像素统一设为文字颜色
     *
     * @param tempObj
     * @param item
     * @return
     */

    private static Bitmap getShowItem(TempObj tempObj, TempItemObj item) {
        // Returns null for hidden items, and the caller skips them. The layer is the template's
        // full width and height, cleared to fully transparent, so the text can be placed at the
        // item's own coordinates.
        if (!item.showEn) {
            return null;
        }
        int temp_w = tempObj.getW();
        int temp_h = tempObj.getH();
        Bitmap re_bmp = Bitmap.createBitmap(temp_w, temp_h, Bitmap.Config.ARGB_8888);
        re_bmp.eraseColor(0x00ffffff);
        Canvas canvas = new Canvas(re_bmp);
        float left = item.getLeft();
        float top = item.getTop();
        float right = item.getRight();
        float bottom = item.getBottom();
        TextPaint pt = new TextPaint();
        pt.setTextSize(item.getTextSize());//设置字体大小
        Typeface tf = tempObj.getTypeface(item.getFontName());
        pt.setTypeface(tf);//设置字体样式
        int textColor= item.getTextColor();
        pt.setColor(textColor);//设置字体颜色


        pt.setFakeBoldText(item.isBold()); // 设置是否为加粗

        String text = item.content;
        int text_pos = item.getTextPos();
        float right2 = item.getRight();
        float left2 = item.getLeft();
        float textLength = Layout.getDesiredWidth(item.content, pt);// 字的长度
        float text_h = item.getTextSize(); //字的高度, 此出文字大小等于高度

        //0 //水平左对齐 1：居中  2：右对齐
        Layout.Alignment al = Layout.Alignment.ALIGN_NORMAL;
        // Text position 0 keeps ALIGN_NORMAL, 1 centres, and 2 right-aligns within the box width.
        // Any other value stays at the normal alignment.
        if (text_pos == 0) {
            al = Layout.Alignment.ALIGN_NORMAL;
        } else if (text_pos == 1) {
            al = Layout.Alignment.ALIGN_CENTER;
        } else if (text_pos == 2) {
            al = Layout.Alignment.ALIGN_RIGHT;
        }

        // Text is laid out only for a box with positive width and height; otherwise the layer
        // stays empty but is still returned and drawn. The layout wraps at the box width truncated
        // to whole pixels, e.g. left 10.6 and right 110.2 give 99 px.
        if (item.right > item.left && item.bottom > item.top) {
            StaticLayout layout = new StaticLayout(item.content, pt,
                    (int) (item.right - item.left), al, 1.0F, 0.0F, false);
            // StaticLayout draws from 0,0, so translating to the box's top-left corner places the
            // text there, and the reverse translate puts the canvas back.
            canvas.translate(item.left, item.top);
            layout.draw(canvas);
            canvas.translate(-item.left, -item.top);
        }


        canvas.save();
        // Every pixel with any alpha is replaced by the full text colour, alpha included. An edge
        // pixel with alpha 0x40 becomes exactly textColor, so the glyphs lose their anti-aliasing.
        int[] pixels = new int[re_bmp.getWidth() * re_bmp.getHeight()];
        re_bmp.getPixels(pixels, 0, re_bmp.getWidth(), 0, 0, re_bmp.getWidth(), re_bmp.getHeight());
        for (int i = 0; i < re_bmp.getWidth() * re_bmp.getHeight(); i++) {
            int A = pixels[i] & 0xff000000;
            if (A != 0) {
                pixels[i] = textColor;
            }
        }

        // The recoloured pixels go into a new immutable bitmap of the same size.
        return Bitmap.createBitmap(pixels, re_bmp.getWidth(), re_bmp.getHeight(),
                Bitmap.Config.ARGB_8888);//使用改变色彩后的像素生成一个Bitmap

    }

    /**
     * 返回文本的bitmap
     * 根据提供的宽度，只给出有效的字体高
     *
     * @param pt   文本的画笔
     * @param w    实际的长度
     * @param item
     * @return
     */
    private static Bitmap getItemBmp(TextPaint pt, int w, TempItemObj item) {
        // Builds a bitmap w wide with one text-size-high row per line. With text size 24 and
        // content "a\nb\nc" it is 72 px tall. split drops trailing empty strings, so "a\n" gives
        // one row. w must be positive for createBitmap.
        String content = item.content;
        //将文字转换为行
        String[] text = content.split("\n");
        int textHeight = (int) item.getTextSize();
        Paint.FontMetrics fm = pt.getFontMetrics();
        int item_w = w;
        int item_h = textHeight * text.length;
        Bitmap re_Bitmap = Bitmap.createBitmap(item_w, item_h, Bitmap.Config.ARGB_8888);
        re_Bitmap.eraseColor(0x00ffff00);
        Canvas item_canvas = new Canvas(re_Bitmap);
        int text_pos = item.getTextPos();
        // 1 居中
        if (text_pos == 1) { //居中
            // setTextAlign changes the caller's paint, and the change stays after this method
            // returns.
            pt.setTextAlign(Paint.Align.CENTER);
            // The first baseline sits at textHeight minus half the font's descent: size 24 and
            // descent 6 give y = 21, then 45 and 69 for later rows. The same start is used for all
            // three alignments. x is the middle of the width, and CENTER alignment centres each
            // line on it.
            int y = (int) (textHeight - fm.descent / 2);
            for (int i = 0; i < text.length; i++) {
                item_canvas.drawText(text[i], item_w / 2, y, pt);
                y += textHeight;
            }

        } else if (text_pos == 2) {
            pt.setTextAlign(Paint.Align.RIGHT);
            int y = (int) (textHeight - fm.descent / 2);
            for (int i = 0; i < text.length; i++) {
                // With RIGHT alignment the x given is where each line ends, so passing the full
                // width puts the text flush right.
                item_canvas.drawText(text[i], item_w, y, pt);
                y += textHeight;
            }


        } else {
            pt.setTextAlign(Paint.Align.LEFT);
            int y = (int) (textHeight - fm.descent / 2);
            for (int i = 0; i < text.length; i++) {
                item_canvas.drawText(text[i], 0, y, pt);
                y += textHeight;
            }
        }
        item_canvas.save();

        int textColor = item.getTextColor();
        Matrix m = new Matrix();
        // font_lashen stretches the image vertically only: a factor of 1.5 turns a 72 px high
        // image into 108 px and leaves the width unchanged. Filtering smooths the scaled pixels
        // before the same alpha-to-text-colour pass used in getShowItem.
        m.postScale(1, (float) item.font_lashen);//垂直拉伸
        Bitmap re_Bitmap2 = Bitmap.createBitmap(re_Bitmap, 0, 0, item_w, item_h, m, true);
        int[] pixels = new int[re_Bitmap2.getWidth() * re_Bitmap2.getHeight()];
        re_Bitmap2.getPixels(pixels, 0, re_Bitmap2.getWidth(), 0, 0, re_Bitmap2.getWidth(),
                re_Bitmap2.getHeight());
        for (int i = 0; i < re_Bitmap2.getWidth() * re_Bitmap2.getHeight(); i++) {
            int A = pixels[i] & 0xff000000;
            if (A != 0) {
                pixels[i] = textColor;
            }
        }
        return Bitmap.createBitmap(pixels, re_Bitmap2.getWidth(), re_Bitmap2.getHeight(),
                Bitmap.Config.ARGB_8888);//使用改变色彩后的像素生成一个Bitmap

    }


    /**
     * 根据宽度w,计算字体的大小：从size开始逐步减小，直到文字宽度不超过w
     *
     * @param name
     * @param size
     * @param w
     * @param pt
     * @return
     */

    private static int getsize(String name, float size, float w, TextPaint pt) {
        // Shrinks the paint's text size one unit at a time until the text fits w, then returns the
        // last size. A width of zero or less returns size unchanged. The first measurement uses
        // whatever text size pt already has, not size, and pt keeps the final size afterwards.
        // Example: if the text measures 120 px and w is 100, the loop steps down through 29, 28
        // and so on until the measured width is at most 100.
        int font_size = (int) size;
        if (w <= 0) {
            return font_size;
        }
        float item_w = Layout.getDesiredWidth(name, pt);
        while (item_w > w) {     //判断字符串所占总宽度是否大于指定的宽度
            font_size--;
            pt.setTextSize(font_size);
            item_w = Layout.getDesiredWidth(name, pt);
        }
        return font_size;
    }

    /**
     * 在画布上绘制一项
     *
     * @param c
     * @param tempObj
     * @param item
     * @param showSelection 是否绘制选中框;
     */

    private static void showItem(Canvas c, TempObj tempObj, TempItemObj item, boolean showSelection) {
        // The bounds are read before the visibility check, and a hidden item returns with nothing
        // drawn. Type 0 is drawn as text; any other type is drawn as the image from getIcon.
        float orig_left = item.getLeft();
        float orig_top = item.getTop();
        float orig_right = item.getRight();
        float orig_bottom = item.getBottom();

        if (!item.isShow()) {
            return;
        }

        TextPaint pt = new TextPaint();
        if (item.getType() == 0) {
            Typeface tf = tempObj.getTypeface(item.getFontName());
            pt.setTypeface(tf);//设置字体样式

            //底色
            pt.setTextSize(item.getTextSize());
            int background_col = item.getBackgroud();
            // A background colour other than TempCon.Color_NONE fills the whole box before the
            // text is drawn over it.
            if (background_col != TempCon.Color_NONE) { //有背景色
                pt.setColor(background_col);
                RectF rectf = new RectF(orig_left, orig_top, orig_right, orig_bottom);
                c.drawRect(rectf, pt);
            }
            String item_text = item.getContent();
            pt.setColor(item.getTextColor());

            pt.setFakeBoldText(item.isBold()); // 设置是否为加粗
            Layout.Alignment al = Layout.Alignment.ALIGN_NORMAL;
            //0 //水平左对齐 1：居中 2：右对齐
            int pos = item.getTextPos();
            // Unlike getShowItem, position 2 uses ALIGN_OPPOSITE, which is right alignment for
            // left-to-right text.
            if (pos == 0) {
                al = Layout.Alignment.ALIGN_NORMAL;
            } else if (pos == 1) {
                al = Layout.Alignment.ALIGN_CENTER;
            } else if (pos == 2) {
                al = Layout.Alignment.ALIGN_OPPOSITE;
            }
            float text_size = item.getTextSize();
            float x = orig_left;
            float y = orig_top;

            int vertical = item.getVertical(); //垂直对其方式 0 上 1中 2 下
            // Vertical placement assumes one line of height text_size. Mode 1 centres it: top 100,
            // bottom 200 and size 20 give y = (200 + 100 - 20) / 2 = 140. Mode 2 puts it at bottom
            // minus size, which is 180. Other values keep the top.
            float text_w = orig_right - orig_left;
            //垂直对其方式 0 上 1中 2 下
            if (vertical == 1) {
                //中心
                y = (orig_bottom + y - text_size) / 2;
            } else if (vertical == 2) {
                y = orig_bottom - text_size;
            }
            // Lines wrap at the box width. Text taller than the box is not clipped and can run
            // past the bottom.
            StaticLayout mTextLayout = new StaticLayout(item_text, pt, (int) (text_w), al,
                    1.0F, 0.0F, false);

            c.translate(x, y);
            mTextLayout.draw(c);
            c.translate(-x, -y);
        } else {
            //需要设置图片
            //底色
            Bitmap bmp = item.getIcon();
            // An image item with no icon draws neither background nor image, though its frame and
            // selection are still drawn.
            if (bmp != null) {
                int background_col = item.getBackgroud();
                if (background_col != TempCon.Color_NONE) { //有背景色
                    pt.setStyle(Paint.Style.FILL);
                    pt.setColor(background_col);
                    RectF rectf = new RectF(item.getLeft(), item.getTop(), item.getRight(),
                            item.getBottom());
                    c.drawRect(rectf, pt);
                }
                // Show mode 1 rounds the icon's corners. The icon is drawn at its own pixel size
                // with its top-left at the box corner, so it is not scaled to fit the box.
                if (item.getBmpShowMode() == 1) { //圆角头像
                    bmp = ToRectangleBitmap(bmp, bmp.getWidth(), bmp.getHeight());
                }

                c.drawBitmap(bmp, orig_left, orig_top, pt);

            }
        }
        //需要设置线框
        int frameColor = item.getFrameColor();
        // A frame colour other than Color_NONE draws a 3 px rounded outline on the box, with
        // corner radii 20 by 15, the same radii used for icons.
        if (frameColor != TempCon.Color_NONE) {
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);//只描边
            mPaint.setColor(frameColor);//线框颜色
            mPaint.setStrokeWidth(3);//宽度
            RectF rect = new RectF(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
            int rx = 20; // 赋值x轴半径
            int ry = 15; // 赋值y轴半径
            c.drawRoundRect(rect, rx, ry, mPaint);

        }

        // The selection frame reuses pt, so it keeps the typeface and other settings from above.
        // Only the colour and stroke width are changed, and drawLines uses that width.
        if (showSelection) {
            {  //绘制线框
                float Left = item.getLeft();
                float Top = item.getTop();
                float Right = item.getRight();
                float Bottom = item.getBottom();
                pt.setColor(0xff27cb1f);//设置画笔颜色
                pt.setStrokeWidth(3);//设置画笔宽度为3px
                float[] pts = new float[]{Left, Top, Right, Top, Right, Top, Right, Bottom, Right, Bottom
                        , Left, Bottom, Left, Bottom, Left, Top};
                c.drawLines(pts, pt);
            }
        }
    }

    /**
     * 绘制矩形
     *
     * @param canvas
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @param paint
     */
    private static void drawRectangle(Canvas canvas, float minX, float minY, float maxX, float maxY, TextPaint paint) {
        // Sets the paint to the selection green and leaves it that way for the caller. Each edge
        // is drawn twice, the second line shifted one pixel, so the outline is about two pixels
        // thick.
        paint.setColor(0xff27cb1f);
        canvas.drawLine(minX, minY, maxX, minY, paint);
        canvas.drawLine(minX + 1, minY + 1, maxX - 1, minY + 1, paint);
        canvas.drawLine(maxX, minY, maxX, maxY, paint);
        canvas.drawLine(maxX - 1, minY, maxX - 1, maxY - 1, paint);
        canvas.drawLine(maxX, maxY, minX, maxY, paint);
        canvas.drawLine(maxX - 1, maxY - 1, minX - 1, maxY - 1, paint);
        canvas.drawLine(minX, maxY, minX, minY, paint);
        canvas.drawLine(minX - 1, maxY, minX - 1, minY, paint);
    }

    //图片裁剪成圆角
    public static Bitmap ToRectangleBitmap(Bitmap bitmap, int width, int height) {
        // The output is width by height and starts fully transparent. The rounded rectangle drawn
        // with the default opaque paint acts as a mask for the next step.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);


        Paint paint = new Paint();
        canvas.drawARGB(0, 0, 0, 0);
        RectF rect = new RectF(0, 0, width, height);
        int rx = 20; // 赋值x轴半径
        int ry = 15; // 赋值y轴半径
        canvas.drawRoundRect(rect, rx, ry, paint);
        // SRC_IN keeps the source bitmap only where the mask is opaque, so pixels outside the
        // rounded corners stay transparent. Using the same rect as source and destination copies
        // the bitmap's top-left width by height region without scaling.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final Rect rect_src = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, rect_src, rect_src, paint);
        return output;
    }

    /**
     * Compresses at JPEG quality 100, so any transparency is lost. Base64.DEFAULT breaks the
     * output text into lines.
     */
    public static String BitmapToBase64(Bitmap bit) {
        /*
         * Bitmap转换为String（base64）
         * */

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    /*
         * String（base64）转换为Bitmap
         * */
    public static Bitmap Base64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] bitmapArray;
        bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
    }

    /**
     * readLine drops line terminators, so the lines are joined with no separator: a file "a\nb"
     * gives "ab". On any exception the stack trace is printed and the text read so far, possibly
     * empty, is returned.
     */
    public static String getFileStr(Context context, int id) {
        String result = "";
        try {
            InputStream in = context.getResources().openRawResource(id);
            InputStreamReader ir = new InputStreamReader(in);
            BufferedReader input = new BufferedReader(ir);
            String line;//每行数据
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
