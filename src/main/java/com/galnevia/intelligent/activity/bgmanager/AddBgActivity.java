/*
 * Lets the user pick a gallery image and store it as a background picture sized for the current
 * tabletype. A tap on the add area or the preview either requests storage read permission or opens
 * the system picker, and onActivityResult keeps the resolved path in filePath and previews it. The
 * add button then checks that path (it exists, has a png or jpg format name, decodes, and matches
 * the tabletype dimensions exactly), writes the bitmap as PNG under config.getPicdir(), and
 * inserts a PicBgObj row through DBPic. filePath is the only state shared between picking and
 * saving, and an empty string means nothing has been chosen.
 */
package com.galnevia.intelligent.activity.bgmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.utils.FileUtil;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddBgActivity extends BaseActivity {


    private ImageView addBg, showImg;
    private Button btnUpload;
    private LinearLayout btnAddImg;

    /**
     * Absolute path of the picked image. It stays empty until a pick resolves a path and is reset
     * to empty when resolution fails; the add button treats empty as nothing chosen.
     */
    private String filePath = "";

    /**
     * Request code used for both the permission request and the gallery pick.
     */
    public static final int RC_CHOOSE_PHOTO = 2;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle bd) {
        setTitle(R.string.title_addbg);

        // Hands off to the no-argument init overload, which looks up the views and routes their
        // clicks to onClick.
        init();
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_add_bg;
    }

    private void init() {
        addBg = findViewById(R.id.add_bg_icon);
        addBg.setOnClickListener(this);

        btnUpload = findViewById(R.id.btn_add);
        btnUpload.setOnClickListener(this);

        showImg = findViewById(R.id.show_img);
        showImg.setOnClickListener(this);

        btnAddImg = findViewById(R.id.layout_add_bg);
        btnAddImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.layout_add_bg:
            case R.id.add_bg_icon:
                // Without storage read permission, this tap only issues the permission request.
                // The picker opens here only when the permission is already held.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_CHOOSE_PHOTO);
                } else {
                    choosePhoto();
                }
                break;
            // Tapping the preview picks a new image, with the same permission check as the add
            // area.
            case R.id.show_img:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_CHOOSE_PHOTO);
                } else {
                    choosePhoto();
                }
                break;
            case R.id.btn_add:
                if (filePath.equals("")) {
                    Toast.makeText(this, R.string.bg_select_pic, Toast.LENGTH_SHORT).show();
                } else {
                    File add_file = new File(filePath);
                    // Rejects a missing file, or one whose format name from FileUtil.getFormatName
                    // is neither png nor jpg. The comparison ignores case, so PNG and JPG also
                    // pass.
                    if (!add_file.exists() || !(FileUtil.getFormatName(add_file.getName()).equalsIgnoreCase("png") ||
                            FileUtil.getFormatName(add_file.getName()).equalsIgnoreCase("jpg"))) {
                        Toast.makeText(this, R.string.bg_err_type, Toast.LENGTH_SHORT).show();
                    } else {
                        // decodeFile yields null when the file cannot be decoded as an image, so a
                        // file with a png or jpg name but other content is still rejected. The
                        // break leaves the switch and skips the save.
                        Bitmap bmp = BitmapFactory.decodeFile(filePath);
                        if (bmp == null) {
                            Toast.makeText(this, R.string.bg_err_type, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        int WIDTH = bmp.getWidth();
                        int HEIGHT = bmp.getHeight();
                        // The dimensions must equal the tabletype exactly and no scaling is done.
                        // With a 400x300 tabletype, a 400x301 image is refused and the toast shows
                        // the required size.
                        if (WIDTH != tabletype.getWidth() || HEIGHT != tabletype.getHeight()) {
                            Toast.makeText(this, getString(R.string.bg_size, tabletype.getWidth(), tabletype.getHeight()), Toast.LENGTH_SHORT).show();
                        } else {
                            PicBgObj picBgObj = new PicBgObj();
                            picBgObj.setName(add_file.getName());
                            // The save path is the picture directory plus the file name with every
                            // dot removed, so photo.1.jpg is saved as photo1jpg. Two names that
                            // differ only in their dots map to the same file.
                            picBgObj.setSave_url(config.getPicdir() + picBgObj.getName().replace(".", ""));
                            picBgObj.setDefUse(tabletype.getType());
                            picBgObj.setW(tabletype.getWidth());
                            picBgObj.setH(tabletype.getHeight());
                            picBgObj.setLanguage(Config.is_EN);
                            picBgObj.setTime(UtilTime.getCMTime());
                            Log.w(TAG, picBgObj.getSave_url());

                            // The bitmap is re-encoded as PNG even when the source is jpg. PNG is
                            // lossless, so Android ignores the quality argument 100.
                            File saveFile = new File(picBgObj.getSave_url());
                            try {
                                FileOutputStream fos = new FileOutputStream(saveFile);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // On a write failure, the break exits the switch before
                                // DBPic.insert, so no row is added for this picture.
                                showAlertDial(R.string.bg_savefail);
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                                showAlertDial(R.string.bg_savefail);
                                break;
                            }

                            // The row is inserted only after the file has been written and closed
                            // without an exception.
                            DBPic.insert(db, picBgObj);
                            showAlertDial(R.string.bg_savesucc);
                        }
                    }
                }
                break;

        }
    }

    private void choosePhoto() {
        // ACTION_PICK on the external images collection opens a gallery picker. Its result arrives
        // in onActivityResult under RC_CHOOSE_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_CHOOSE_PHOTO:
                // With no result Intent, filePath and the preview keep their earlier values.
                if (data != null) {
                    filePath = FileUtil.getFilePathByUri(this, data.getData());
                    if (!TextUtils.isEmpty(filePath)) {
                        // Memory and disk caching are turned off so Glide reads the file afresh on
                        // every pick. The preview then takes the place of the add icon.
                        RequestOptions mRequestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(this).load(filePath).apply(mRequestOptions).into(showImg);
                        if (showImg.getVisibility() != View.VISIBLE) {
                            showImg.setVisibility(View.VISIBLE);
                        }
                        if (addBg.getVisibility() != View.GONE) {
                            addBg.setVisibility(View.GONE);
                        }
                    } else {
                        // A Uri that FileUtil cannot turn into a path clears filePath, so the add
                        // button prompts for a picture again. Any earlier preview stays on screen.
                        filePath = "";
                    }
                }
                break;
        }
    }
}
